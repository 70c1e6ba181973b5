/*
 * Checks TSEModel directly on the test thread, with no window. The tests cover an expansion about
 * a nonzero point multiplied out into powers of x, and the listener calls around a change. They
 * also cover refusals that leave the function and coefficients untouched, and the size bound on
 * derivatives, which lowers the terms for a new function but refuses a change of terms.
 */
package taylor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The model's rules: expansion, refusals and the bound on the derivatives.
 */
public class TSEModelTest {

    private final TSEModel model = new TSEModel();

    /**
     * @return the series' coefficients
     */
    private double[] coeffs() {
        double[] c = new double[model.getNumberOfTerms()];
        for (int i = 0; i < c.length; i++) {
            c[i] = model.getSeriesCoeff(i);
        }
        return c;
    }

    @Test
    public void seriesAboutANonzeroPointIsMultipliedOut() {
        final List<Boolean> loading = new ArrayList<Boolean>();
        // Each accepted setter calls the listener twice, loading as it starts and not loading as
        // it ends, so two setters give the four entries checked below.
        model.addChangeListener(e -> loading.add(model.isLoading()));
        assertTrue(model.setFunction("x^2"));
        model.setPoint(1);
        // (x-1)^2 + 2(x-1) + 1
        assertArrayEquals(new double[] {0, 0, 1, 0}, coeffs(), 1e-12);
        assertEquals(9, model.evaluateSeries(3), 1e-12);
        assertEquals(Change.POINT, model.getLastChange());
        assertEquals(List.of(true, false, true, false), loading);

        assertTrue(model.setFunction("ln(x)"));
        // ln has no real value at -1, so evaluateFunction gives NaN instead of throwing.
        assertTrue(Double.isNaN(model.evaluateFunction(-1)));
    }

    @Test
    public void refusalsLeaveTheModelAsItWas() {
        double[] before = coeffs();
        // Each is refused a different way: an unclosed parenthesis, an undeclared variable y, and
        // %, whose error message must name the %.
        for (String function : new String[] {"sin(x", "x+y", "x%2"}) {
            assertFalse(function, model.setFunction(function));
            assertEquals("sin(x)", model.getFunction());
            assertArrayEquals(before, coeffs(), 0);
        }
        assertTrue(model.getError().contains("%"));
        assertFalse(model.isLoading());
    }

    @Test
    public void derivativesPastTheBoundLowerOrRefuseTheTerms() {
        assertTrue(model.setNumberOfTerms(16));
        // The derivatives of 1/(1+x^2) pass the bound after 8 terms, so the 16 asked for are
        // lowered to 8, giving 1 - x^2 + x^4 - x^6 + 0x^7.
        assertTrue(model.setFunction("1/(1+x^2)"));
        assertEquals(8, model.getNumberOfTerms());
        assertEquals(-1, model.getSeriesCoeff(6), 1e-9);

        // A change of terms past what the derivatives reach is refused rather than lowered.
        assertFalse(model.setNumberOfTerms(9));
        assertEquals(8, model.getNumberOfTerms());
        assertEquals("1/(1+x^2)", model.getFunction());
    }
}
