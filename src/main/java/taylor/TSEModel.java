package taylor;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.lsmp.djep.djep.DJep;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;

/**
 * Holds a function of x, the expansion point and the number of terms, and the Taylor series they
 * give. The setters compute on the caller's thread, one at a time; the getters and the evaluate
 * methods never wait for them and always see a whole series.
 */
public class TSEModel {

    /**
     * Largest derivative, in parse tree nodes, that a series may use. A derivative can be about
     * eight times the size of the one it comes from, so this keeps each step to a few seconds.
     */
    private static final int MAX_DERIVATIVE_SIZE = 300000;

    private final EventListenerList listenerList = new EventListenerList();
    // Differentiates and evaluates the derivatives, only under this model's lock.
    private final DJep djep = createParser();
    // Evaluates the function for any thread, only under its own lock.
    private final DJep evaluator = createParser();
    private Node functionNode;	// the function as parsed by evaluator
    private List<Node> derivatives;	// of the function so far, starting with the function itself
    private volatile String function;
    private volatile double point;
    private volatile double[] coeffs;	// of x^0 to x^(n-1), n being the number of terms
    private volatile boolean loading;
    private volatile Change lastChange;
    private volatile String error;

    /**
     * Create the model with its first series: sin(x) about 0 with 4 terms.
     */
    public TSEModel() {
        update(Change.FUNCTION, "sin(x)", 0, 4);
    }

    /**
     * Create a parser set up as the frame sets up its own, with x as its only variable and the
     * rules to differentiate the standard functions.
     *
     * @return the new parser
     */
    private static DJep createParser() {
        DJep jep = new DJep();
        jep.setImplicitMul(true);
        jep.addStandardConstants();
        jep.addStandardFunctions();
        // The rules are parsed in x, which is not yet declared.
        jep.setAllowUndeclared(true);
        jep.addStandardDiffRules();
        jep.setAllowUndeclared(false);
        jep.addVariable("x", 0);
        return jep;
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Tell every listener that the model changed, on the calling thread.
     */
    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }

    public String getFunction() {
        return function;
    }

    /**
     * Expand a new function. If its derivatives grow too large for the current number of terms,
     * the number of terms is lowered to what they reach.
     *
     * @param function expression in x
     * @return false if it doesn't parse or can't be differentiated
     */
    public synchronized boolean setFunction(String function) {
        return update(Change.FUNCTION, function, point, getNumberOfTerms());
    }

    public double getPoint() {
        return point;
    }

    /**
     * Expand the function about a new point.
     *
     * @param point the expansion point
     */
    public synchronized void setPoint(double point) {
        update(Change.POINT, function, point, getNumberOfTerms());
    }

    public int getNumberOfTerms() {
        return coeffs.length;
    }

    /**
     * Change the number of terms of the series.
     *
     * @param numberOfTerms the new count
     * @return false if a derivative it needs would pass the size bound
     */
    public synchronized boolean setNumberOfTerms(int numberOfTerms) {
        return update(Change.TERMS, function, point, numberOfTerms);
    }

    /**
     * @return why the last refused change was refused
     */
    public String getError() {
        return error;
    }

    /**
     * @param i power of x
     * @return coefficient of x^i in the series multiplied out
     */
    public double getSeriesCoeff(int i) {
        return coeffs[i];
    }

    /**
     * @param x value of x
     * @return the function's value at x, NaN where it has no real value
     */
    public double evaluateFunction(double x) {
        synchronized (evaluator) {
            return evaluate(evaluator, functionNode, x);
        }
    }

    /**
     * @param x value of x
     * @return the series' value at x
     */
    public double evaluateSeries(double x) {
        double[] c = coeffs;
        double value = 0;
        for (int i = c.length - 1; i >= 0; i--) {
            value = value * x + c[i];
        }
        return value;
    }

    /**
     * @return true while a series is computed
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * @return the kind of the last change made or tried
     */
    public Change getLastChange() {
        return lastChange;
    }

    /**
     * Compute the series of a function about a point with a number of terms and make them the
     * model's, telling the listeners as the computation starts and as it ends. On a refusal the
     * model stays as it was and getError() says why. Runs under this model's lock.
     *
     * @param change kind of the change
     * @param function expression in x
     * @param point expansion point
     * @param terms number of terms; for a new function, lowered to what its derivatives reach
     * @return false if the function doesn't parse or can't be differentiated, or if a change of
     *         terms asks for more than the derivatives reach
     */
    private boolean update(Change change, String function, double point, int terms) {
        List<Node> list = derivatives;
        if (!function.equals(this.function)) {
            Node node = djep.parseExpression(function);
            if (djep.hasError()) {
                error = djep.getErrorInfo();
                return false;
            }
            list = new ArrayList<Node>();
            list.add(node);
        }
        lastChange = change;
        loading = true;
        fireStateChanged();
        try {
            // Differentiated at least once, so a function that can't be is refused whatever
            // the count.
            while (list.size() < Math.max(terms, 2)) {
                Node next = djep.simplify(djep.differentiate(list.get(list.size() - 1), "x"));
                if (size(next) > MAX_DERIVATIVE_SIZE) {
                    break;
                }
                list.add(next);
            }
            if (list.size() < terms) {
                if (change == Change.TERMS) {
                    error = ResourceBundle.getBundle("properties/taylor").getString("tooManyTerms");
                    return false;
                }
                terms = list.size();
            }
            // Taylor coefficients f^(k)(point) / k! of (x - point)^k
            double[] taylor = new double[terms];
            double factorial = 1;
            for (int k = 0; k < terms; k++) {
                factorial *= Math.max(k, 1);
                taylor[k] = evaluate(djep, list.get(k), point) / factorial;
            }
            // Multiply out by Horner's rule: c = c * (x - point) + taylor[k]
            double[] c = new double[terms];
            for (int k = terms - 1; k >= 0; k--) {
                for (int i = terms - 1; i > 0; i--) {
                    c[i] = c[i - 1] - point * c[i];
                }
                c[0] = taylor[k] - point * c[0];
            }
            synchronized (evaluator) {
                functionNode = evaluator.parseExpression(function);
            }
            derivatives = list;
            this.function = function;
            this.point = point;
            coeffs = c;
            return true;
        } catch (ParseException e) {
            error = e.getMessage();
            return false;
        } finally {
            loading = false;
            fireStateChanged();
        }
    }

    /**
     * @param jep parser that parsed the expression
     * @param node the parsed expression
     * @param x value of x
     * @return the expression's value at x, NaN where it has no real value
     */
    private static double evaluate(DJep jep, Node node, double x) {
        try {
            jep.setVarValue("x", x);
            Object value = jep.evaluate(node);
            return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
        } catch (ParseException e) {
            return Double.NaN;
        }
    }

    /**
     * @param node root of a parse tree
     * @return number of nodes in the tree
     */
    private static int size(Node node) {
        int size = 1;
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            size += size(node.jjtGetChild(i));
        }
        return size;
    }
}
