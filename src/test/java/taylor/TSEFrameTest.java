/*
 * Drives the window's inputs as a user would and reads the series it shows in its one read-only
 * text field. setUp builds a fresh frame and tells its spinner and three text fields apart by
 * type, editability and the text they start with. Each test then changes one input, fires it, and
 * polls the series text, which appears only once the computation ends on another thread. The last
 * test builds the applet the same way AppletHost does and checks that its frame is shown.
 */
package taylor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The window's jobs, through its fields and spinner as a user drives them.
 */
public class TSEFrameTest {

    private TSEFrame frame;
    private JTextField function, point, series;
    private JSpinner terms;

    /**
     * Build the window as main does and find its inputs by what they show at start.
     */
    @Before
    public void setUp() {
        frame = new TSEFrame();
        for (Component c : frame.getContentPane().getComponents()) {
            if (c instanceof JSpinner) {
                terms = (JSpinner) c;
            } else if (c instanceof JTextField) {
                JTextField field = (JTextField) c;
                // The only field the user can't edit is the series output; of the editable ones,
                // the one holding sin(x) is the function and the other is the point.
                if (!field.isEditable()) {
                    series = field;
                } else if (field.getText().equals("sin(x)")) {
                    function = field;
                } else {
                    point = field;
                }
            }
        }
        // The starting series is sin(x) about 0 with 4 terms, x - x^3/6; 1/6 shows as 1.667E-1,
        // and the zero coefficients of x^0 and x^2 don't appear at all.
        assertEquals("1E0 * x^1 -1.667E-1 * x^3", series.getText());
    }

    @After
    public void tearDown() {
        frame.dispose();
    }

    /**
     * Wait for the worker thread to write the series text.
     */
    private void assertSeries(String expected) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds; if the text never matches, the final
        // assertEquals reports what was shown instead.
        for (int i = 0; i < 200 && !series.getText().equals(expected); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, series.getText());
    }

    @Test
    public void enteringAFunctionShowsItsSeries() throws InterruptedException {
        // setText alone starts no computation; postActionEvent below does, as pressing Enter
        // would.
        function.setText("exp(x)");
        // The worker writes the function back into its field, which only the event thread may do.
        final List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        function.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }

            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        function.postActionEvent();
        assertSeries("1E0 +1E0 * x^1 +5E-1 * x^2 +1.667E-1 * x^3");
        // JTextComponent.setText replaces the text as a removal followed by an insertion, so the
        // write-back gives exactly two events, and every one must have come on the event thread.
        for (int i = 0; i < 200 && onEventThread.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, onEventThread.size());
        assertFalse(onEventThread.contains(false));
    }

    @Test
    public void enteringAPointExpandsAboutIt() throws InterruptedException {
        point.setText("pi/2");
        point.postActionEvent();
        // About a = pi/2 the series is 1 - (x-a)^2/2 - cos(a)(x-a)^3/6, multiplied out: 1 - a^2/2
        // = -0.2337, a = 1.571, and the tiny x^3 coefficient comes from cos(pi/2) not being
        // exactly 0 in doubles.
        assertSeries("-2.337E-1 +1.571E0 * x^1 -5E-1 * x^2 -1.021E-17 * x^3");
    }

    @Test
    public void changingTheTermsChangesTheSeries() throws InterruptedException {
        // The sixth term adds x^5/120 = 8.333E-3, while the x^4 coefficient is zero and doesn't
        // appear.
        terms.setValue(6);
        assertSeries("1E0 * x^1 -1.667E-1 * x^3 +8.333E-3 * x^5");
    }

    @Test
    public void appletShowsTheWindow() {
        TSEApplet applet = new TSEApplet();
        applet.init();
        applet.showFrame();
        // The applet owns its own frame, which tearDown doesn't dispose, so it is disposed here.
        assertTrue(applet.frame.isVisible());
        applet.frame.dispose();
    }
}
