/*
 * Builds the graph window in init and keeps it hidden until showFrame makes it visible.
 */
package taylor;

import javax.swing.JApplet;

public class TSEApplet extends JApplet {
    TSEFrame frame;

    @Override
    public void init() {
        frame = new TSEFrame();
    }
    
    public void showFrame() {
        frame.setVisible(true);
    }
}
