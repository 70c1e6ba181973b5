package taylor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.nfunk.jep.JEP;

/**
 * Main window holding the function, point and term inputs, the graph view and the series text,
 * which it rebuilds whenever the model changes.
 */
public class TSEFrame extends JFrame implements ChangeListener {

    private JEP jep;
    private TSEModel model = new TSEModel();

    public TSEFrame() {
        model.addChangeListener(this);

        // initialize JEP
        jep = new JEP();
        jep.setImplicitMul(true); // 5x = 5 * x
        jep.addStandardConstants();
        jep.addStandardFunctions();

        initComponents();
        // Runs after pack() so the view already has a nonzero size; centerView divides that size
        // into ten units per axis.
        view.centerView();
    }

    private void initComponents() {
        view = new TSEView();
        pointLabel = new JLabel();
        pointField = new JTextField();
        termsLabel = new JLabel();
        termsSpinner = new JSpinner();
        functionLabel = new JLabel();
        functionField = new JTextField();
        seriesLabel = new JLabel();
        seriesField = new JTextField();

        setTitle(ResourceBundle.getBundle("properties/taylor").getString("windowTitle"));


        /* view */
        view.setModel(model);
        GroupLayout viewLayout = new GroupLayout(view);
        view.setLayout(viewLayout);
        viewLayout.setHorizontalGroup(
                viewLayout.createParallelGroup(GroupLayout.LEADING).add(0, 406, Short.MAX_VALUE));
        viewLayout.setVerticalGroup(
                viewLayout.createParallelGroup(GroupLayout.LEADING).add(0, 406, Short.MAX_VALUE));


        /* pointLabel */
        pointLabel.setText(ResourceBundle.getBundle("properties/taylor").getString("pointLabel"));


        /* pointField */
        pointField.setColumns(5);
        // Holds the expansion point; typed text is parsed by JEP, so expressions such as pi/2 are
        // accepted.
        pointField.setText("" + model.getPoint());
        pointField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                pointFieldActionPerformed(evt);
            }
        });


        /* termsLabel */
        termsLabel.setText(ResourceBundle.getBundle("properties/taylor").getString("termsLabel"));


        /* termsSpinner */
        termsSpinner.setModel(new SpinnerNumberModel(model.getNumberOfTerms(), 1, 16, 1));
        termsSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                termsSpinnerStateChanged(evt);
            }
        });


        /* functionLabel */
        functionLabel.setText(ResourceBundle.getBundle("properties/taylor").getString("functionLabel"));


        /* functionField */
        functionField.setForeground(Color.BLUE);
        functionField.setText(model.getFunction());
        functionField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                functionFieldActionPerformed(evt);
            }
        });


        /* seriesLabel */
        seriesLabel.setText(ResourceBundle.getBundle("properties/taylor").getString("seriesLabel"));


        /* seriesField */
        seriesField.setEditable(false);
        seriesField.setForeground(Color.RED);
        seriesField.setText(this.buildSeries());


        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(12, 12, 12).add(layout.createParallelGroup(GroupLayout.LEADING).add(2, seriesLabel).add(2, pointLabel).add(2, functionLabel)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(pointField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(termsLabel).add(12, 12, 12).add(termsSpinner, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).add(seriesField, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE).add(functionField, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)).addContainerGap()).add(view, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(2, layout.createSequentialGroup().add(view, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(functionLabel).add(functionField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(seriesLabel).add(seriesField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(termsLabel).add(termsSpinner, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(pointField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(pointLabel)).addContainerGap()));

        pack();
    }

    /**
     * Respond to update of x0 field.
     * 
     * The update runs in a separate thread.
     *
     * @param evt ActionEvent passed in by pointField
     */
    private void pointFieldActionPerformed(ActionEvent evt) {
        new Thread(new Runnable() {

            public void run() {
                // Parse and update run on the new thread, not the event thread. The parser is
                // shared, so one thread at a time parses and reads its value.
                synchronized (jep) {
                    jep.parseExpression(pointField.getText());
                    // On a parse error the point stays unchanged.
                    if (!jep.hasError()) {
                        model.setPoint(jep.getValue());
                    }
                }
                // Written back either way, on the event thread, so the field always shows the
                // point as a number, e.g. "2*3" becomes "6.0".
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        pointField.setText("" + model.getPoint());
                    }
                });
            }
        }).start();
    }

    /**
     * Respond to change of number of terms in series.
     * 
     * The update runs in a separate thread.
     *
     * @param evt ChangeEvent passed in by termsSpinner
     */
    private void termsSpinnerStateChanged(ChangeEvent evt) {
        new Thread(new Runnable() {

            public void run() {
                // A false return means the model refused the count; the dialog and the spinner
                // are then changed on the event thread.
                if (!model.setNumberOfTerms((Integer) termsSpinner.getValue())) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            showError();
                            // Resetting the spinner fires this listener again with the model's
                            // current count.
                            termsSpinner.setValue(model.getNumberOfTerms());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Respond to change of function field.
     * 
     * The update runs in a separate thread.
     *
     * @param evt ActionEvent passed in by functionField
     */
    private void functionFieldActionPerformed(ActionEvent evt) {
        new Thread(new Runnable() {

            public void run() {
                // A false return means the model refused the function; its error text is shown.
                final boolean accepted = model.setFunction(functionField.getText());
                // The dialog and the fields are changed on the event thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (!accepted) {
                            showError();
                        }
                        // The field always ends up showing the model's function, valid input or
                        // not.
                        functionField.setText(model.getFunction());
                        // The spinner is set from the model's term count after setFunction.
                        termsSpinner.setValue(model.getNumberOfTerms());
                    }
                });
            }
        }).start();
    }
    
    /**
     * Show an error message, i.e., the last error in model.getError().
     */
    private void showError() {
        JOptionPane.showMessageDialog(this,
                model.getError(),
                ResourceBundle.getBundle("properties/taylor").getString("errorWindowTitle"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Generate a string representing the model's polynomial
     * @return string representing polynomial
     */
    private String buildSeries() {
        // Terms with zero coefficients are left out, and an all-zero series prints as "0.0".
        // Example: coefficients 0, 1, 0, -0.16667 give "1E0 * x^1 -1.667E-1 * x^3".
        StringBuffer sb = new StringBuffer();
        DecimalFormat df = new DecimalFormat("0.###E0");

        int i;
        // Empty body: the loop only finds the first nonzero coefficient.
        for (i = 0; i < model.getNumberOfTerms() && model.getSeriesCoeff(i) == 0; i++);
        if (i == model.getNumberOfTerms()) {
            sb.append("0.0");
        } else {
            // The first printed term has no leading sign, and the constant term has no "* x^0".
            if (i == 0) {
                sb.append(df.format(model.getSeriesCoeff(i)));
            } else {
                sb.append(df.format(model.getSeriesCoeff(i)) + " * x^" + i);
            }
            // Skip the term just printed so the next loop does not repeat it.
            i++;
        }
        for (; i < model.getNumberOfTerms(); i++) {
            if (model.getSeriesCoeff(i) != 0) {
                // Positive terms get " +"; negative ones take their minus from the formatted
                // number.
                sb.append((model.getSeriesCoeff(i) > 0 ? " +" : " ") + df.format(model.getSeriesCoeff(i)) + " * x^" + i);
            }
        }
        return sb.toString();
    }

    /**
     * Model listener; runs on whichever thread changed the model, and sets the series text on the
     * event thread.
     */
    public void stateChanged(ChangeEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                seriesField.setText(buildSeries());
            }
        });
    }

    /**
     * Entry point for running outside an applet; closing the window exits the JVM.
     */
    public static void main(String[] args) {
        TSEFrame frame = new TSEFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
    private JLabel pointLabel;
    private JLabel termsLabel;
    private JLabel functionLabel;
    private JLabel seriesLabel;
    private JSpinner termsSpinner;
    private JTextField pointField;
    private JTextField functionField;
    private JTextField seriesField;
    private TSEView view;
}
