import taylor.TSEApplet;

/**
 * Stands in for the browser's applet host, which no current JDK has: it creates the applet,
 * calls init() and then showFrame(), as the page would.
 */
public class AppletHost {

    /**
     * Start the program through TSEApplet.
     */
    public static void main(String[] args) {
        TSEApplet applet = new TSEApplet();
        applet.init();
        applet.showFrame();
    }
}
