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
        tSEView1.centerView();
    }

    private void initComponents() {
        tSEView1 = new TSEView();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jLabel2 = new JLabel();
        jSpinner1 = new JSpinner();
        jLabel3 = new JLabel();
        jTextField2 = new JTextField();
        jLabel4 = new JLabel();
        jTextField3 = new JTextField();

        setTitle(ResourceBundle.getBundle("properties/taylor").getString("windowTitle"));


        /* tSEView1 */
        tSEView1.setModel(model);
        GroupLayout tSEView1Layout = new GroupLayout(tSEView1);
        tSEView1.setLayout(tSEView1Layout);
        tSEView1Layout.setHorizontalGroup(
                tSEView1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 406, Short.MAX_VALUE));
        tSEView1Layout.setVerticalGroup(
                tSEView1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 406, Short.MAX_VALUE));


        /* jLabel1 */
        jLabel1.setText(ResourceBundle.getBundle("properties/taylor").getString("pointLabel"));


        /* jTextField1 */
        jTextField1.setColumns(5);
        // Holds the expansion point; typed text is parsed by JEP, so expressions such as pi/2 are
        // accepted.
        jTextField1.setText("" + model.getPoint());
        jTextField1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });


        /* jLabel2 */
        jLabel2.setText(ResourceBundle.getBundle("properties/taylor").getString("termsLabel"));


        /* jSpinner1 */
        jSpinner1.setModel(new SpinnerNumberModel(model.getNumberOfTerms(), 1, 16, 1));
        jSpinner1.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                jSpinner1StateChanged(evt);
            }
        });


        /* jLabel3 */
        jLabel3.setText(ResourceBundle.getBundle("properties/taylor").getString("functionLabel"));


        /* jTextField2 */
        jTextField2.setForeground(new Color(0, 0, 255));
        jTextField2.setText(model.getFunction());
        jTextField2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jTextField2ActionPerformed(evt);
            }
        });


        /* jLabel4 */
        jLabel4.setText(ResourceBundle.getBundle("properties/taylor").getString("seriesLabel"));


        /* jTextField3 */
        jTextField3.setEditable(false);
        jTextField3.setForeground(new Color(255, 0, 0));
        jTextField3.setText(this.buildSeries());


        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(12, 12, 12).add(layout.createParallelGroup(GroupLayout.LEADING).add(2, jLabel4).add(2, jLabel1).add(2, jLabel3)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(jTextField1, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jLabel2).add(12, 12, 12).add(jSpinner1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).add(jTextField3, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE).add(jTextField2, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)).addContainerGap()).add(tSEView1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(2, layout.createSequentialGroup().add(tSEView1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(jTextField2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(jTextField3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(jSpinner1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(jTextField1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(jLabel1)).addContainerGap()));

        pack();
    }

    /**
     * Respond to update of x0 field.
     * 
     * The update runs in a separate thread.
     *
     * @param evt ActionEvent passed in by jTextField1
     */
    private void jTextField1ActionPerformed(java.awt.event.ActionEvent evt) {
        new Thread(new Runnable() {

            public void run() {
                // Parse and update run on the new thread, not the event thread. The parser is
                // shared, so one thread at a time parses and reads its value.
                synchronized (jep) {
                    jep.parseExpression(jTextField1.getText());
                    // On a parse error the point stays unchanged.
                    if (!jep.hasError()) {
                        model.setPoint(jep.getValue());
                    }
                }
                // Written back either way, on the event thread, so the field always shows the
                // point as a number, e.g. "2*3" becomes "6.0".
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        jTextField1.setText("" + model.getPoint());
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
     * @param evt ChangeEvent passed in by jSpinner1
     */
    private void jSpinner1StateChanged(ChangeEvent evt) {
        new Thread(new Runnable() {

            public void run() {
                // A false return means the model refused the count; the dialog and the spinner
                // are then changed on the event thread.
                if (!model.setNumberOfTerms((Integer) jSpinner1.getValue())) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            showError();
                            // Resetting the spinner fires this listener again with the model's
                            // current count.
                            jSpinner1.setValue(model.getNumberOfTerms());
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
     * @param evt ActionEvent passed in by jTextField2
     */
    private void jTextField2ActionPerformed(java.awt.event.ActionEvent evt) {
        new Thread(new Runnable() {

            public void run() {
                // A false return means the model refused the function; its error text is shown.
                final boolean accepted = model.setFunction(jTextField2.getText());
                // The dialog and the fields are changed on the event thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (!accepted) {
                            showError();
                        }
                        // The field always ends up showing the model's function, valid input or
                        // not.
                        jTextField2.setText(model.getFunction());
                        // The spinner is set from the model's term count after setFunction.
                        jSpinner1.setValue(model.getNumberOfTerms());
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
                jTextField3.setText(buildSeries());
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
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSpinner jSpinner1;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private TSEView tSEView1;
}
