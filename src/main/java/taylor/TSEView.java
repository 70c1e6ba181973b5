package taylor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.text.AttributedString;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Plots the model's function in blue and its series in red. A value v maps to pixel xres * v + tx,
 * with y flipped so larger values are drawn higher.
 */
public class TSEView extends JPanel implements ChangeListener {

    private TSEModel model;
    private int tx, ty;	// pixel coords of function origin
    private double xres, yres;	// pixels per unit
    private int mouseX, mouseY;

    public TSEView() {
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEtchedBorder());
        DrawingMouseListener listener = new DrawingMouseListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
        addMouseWheelListener(listener);
        addComponentListener(new ComponentAdapter() {

            // Both sizes are zero before the first layout, so the first resize only records the
            // size.
            private int width = getWidth();
            private int height = getHeight();

            /**
             * Fix up the view when the panel is resized so that the same
             * region of the graph stays visible.
             * 
             * @param e ComponentEvent passed in
             */
            @Override
            public void componentResized(ComponentEvent e) {
                if (width > 0 && height > 0 && getWidth() > 0 && getHeight() > 0) {
                    // Scaling resolution and origin by the same ratio keeps the visible value
                    // range. Example: width 400 to 800 takes xres 40 to 80 and tx 200 to 400. The
                    // compound assignment truncates tx and ty back to int.
                    xres *= 1.0 * getWidth() / width;
                    yres *= 1.0 * getHeight() / height;
                    tx *= 1.0 * getWidth() / width;
                    ty *= 1.0 * getHeight() / height;
                    repaint();
                }
                width = getWidth();
                height = getHeight();
            }
        });
    }

    public TSEModel getModel() {
        return model;
    }

    public void setModel(TSEModel model) {
        // A null model is ignored. The old model's listener is removed so this view stops
        // following it.
        if (model != null) {
            if (this.model != null) {
                this.model.removeChangeListener(this);
            }
            this.model = model;
            this.model.addChangeListener(this);
            repaint();
        }
    }

    public void centerView() {
        // center the view on the expansion point of the function
        // and set pixels-per-unit values
        xres = this.getWidth() / 10.0;
        yres = this.getHeight() / 10.0;
        tx = (int) (this.getWidth() / 2 - xres * model.getPoint());
        ty = (int) (this.getHeight() / 2 + yres * model.evaluateFunction(model.getPoint()));
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (model != null) {
            // While the model is loading, a message is drawn instead of the curves.
            if (!model.isLoading()) {
                drawAxes(g2);
                drawMousePosition(g2);

                g2.setColor(Color.BLUE);
                g2.setStroke(new BasicStroke(1.25f));
                plotFunction(g2, false);

                g2.setColor(Color.RED);
                g2.setStroke(new BasicStroke());
                plotFunction(g2, true);
            } else {
                AttributedString ats = new AttributedString(ResourceBundle.getBundle("properties/taylor").getString("loadingMessage"));
                ats.addAttribute(TextAttribute.FONT, new Font("Monospaced", Font.BOLD, 12));
                g2.drawString(ats.getIterator(), this.getWidth() / 2, this.getHeight() / 2);
            }
        }
    }

    /**
     * Draw the x- and y- axes, complete with tick marks, on the graph.
     *
     * @param g2 Graphics
     */
    private void drawAxes(Graphics2D g2) {
        // The x-axis is drawn only when y = 0 falls inside the panel.
        if (ty > 0 && ty < getHeight()) {
            g2.draw(new Line2D.Float(0, ty, getWidth(), ty));
            // figure out how often to put a tick mark on the axis
            int step = (int) Math.ceil(100.0 / xres);	// at least 100px apart
            // figure out leftmost tick mark
            int first = (int) Math.ceil(rx(0));
            // Java's % keeps the dividend's sign. Example with step 3: -7 becomes -6, still inside
            // the panel, while 7 becomes 6, just left of the edge.
            first -= first % step;	// make first a multiple of step
            for (int i = 0; dx(first + i * step) < getWidth(); i++) {
                tickX(first + i * step, g2);
            }
        }
        if (tx > 0 && tx < getWidth()) {
            g2.draw(new Line2D.Float(tx, 0, tx, getHeight()));
            // figure out how often to put a tick mark on the axis
            int step = (int) Math.ceil(100.0 / yres);	// at least 100px apart
            // figure out bottom tick mark
            int first = (int) Math.ceil(ry(getHeight() - 1));
            first -= first % step;	// make first a multiple of step
            for (int i = 0; dy(first + i * step) > 0; i++) {
                tickY(first + i * step, g2);
            }
        }
    }

    private void drawMousePosition(Graphics2D g2) {
        g2.drawString("(" + String.format("%.2f", rx(mouseX)) + "," + String.format("%.2f", ry(mouseY)) + ")", 4, getHeight() - 8);
    }

    /**
     * Draw a tick mark on the x-axis for integer x.
     * @param x coordinate to place the label under
     * @param g2 Graphics
     */
    private void tickX(int x, Graphics2D g2) {
        g2.draw(new Line2D.Float(dx(x), ty - 3, dx(x), ty + 3));
        g2.drawString(String.format("%d", x), dx(x) + 2, ty + 12);
    }

    /**
     * Draw a tick mark on the y-axis for integer y.
     * @param y coordinate to place the label next to
     * @param g2 Graphics
     */
    private void tickY(int y, Graphics2D g2) {
        g2.draw(new Line2D.Float(tx - 3, dy(y), tx + 3, dy(y)));
        g2.drawString(String.format("%d", y), tx + 2, dy(y) + 12);
    }

    /**
     * Plot the function being represented by this.model onto the graph.
     * @param g2 Graphics
     * @param taylor false = actual function, true = Taylor series representation
     */
    private void plotFunction(Graphics2D g2, boolean taylor) {
        GeneralPath p = new GeneralPath();
        // loop through pixels, plotting function value at that pixel
        p.moveTo(0, taylor ? dy(model.evaluateSeries(rx(0))) : dy(model.evaluateFunction(rx(0))));
        // One sample per pixel column, joined by straight segments, so a jump in the function is
        // drawn as a near-vertical line.
        for (int x = 1; x < getWidth(); x++) {
            p.lineTo(x, taylor ? dy(model.evaluateSeries(rx(x))) : dy(model.evaluateFunction(rx(x))));
        }
        g2.draw(p);
    }

    /**
     * Reverse transformation: pixel to value in the x-direction.
     * @param x pixel coordinate
     */
    private double rx(int x) {
        return (x - tx) / xres;
    }

    /**
     * Direct transformation: value to pixel in the x-direction.
     * @param x value to convert
     */
    private float dx(double x) {
        return (float) (xres * x + tx);
    }

    /**
     * Reverse transformation: pixel to value in the y-direction.
     * @param y pixel coordinate
     */
    private double ry(int y) {
        return -(y - ty) / yres;
    }

    /**
     * Direct transformation: value to pixel in the y-direction.
     * @param y value to convert
     */
    private float dy(double y) {
        return (float) (-yres * y + ty);
    }

    public void stateChanged(ChangeEvent e) {
        // Changes to the function or point recentre the view. Term changes and loading only
        // repaint, so the user's pan and zoom survive.
        if (!model.isLoading() && model.getLastChange() != Change.TERMS) {
            // The model may call from another thread; the view is moved on the event thread.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    centerView();
                }
            });
        } else {
            repaint();
        }
    }

    /**
     * A plain drag pans the graph. A shift-drag stretches both resolutions about the origin, and
     * the wheel zooms about the cursor.
     */
    private class DrawingMouseListener extends MouseAdapter implements MouseMotionListener, MouseWheelListener {

        private int startTx, startTy;
        private double startXres, startYres;
        private int startX, startY;
        private boolean stretching;

        @Override
        public void mousePressed(MouseEvent e) {
            startTx = tx;
            startTy = ty;
            startXres = xres;
            startYres = yres;
            startX = e.getX();
            startY = e.getY();
            // The mode is fixed at press. Releasing shift during a stretch freezes the scale, and
            // pressing shift during a pan does not start one.
            stretching = e.isShiftDown();
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            setCursor(Cursor.getDefaultCursor());
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (e.isShiftDown() && stretching) {
                // Scales by the cursor's distance from the axis now, relative to that distance at
                // press. Example: twice as far doubles xres. Crossing to the other side of the
                // axis gives a negative value, which is clamped to 1. A coordinate that has not
                // moved keeps its resolution, even when pressed on the axis, where the ratio is 0/0.
                xres = e.getX() == startX ? startXres : startXres * (e.getX() - tx) / (startX - tx);
                yres = e.getY() == startY ? startYres : startYres * (e.getY() - ty) / (startY - ty);
                // Resolution is kept between 1 and 10000 pixels per unit.
                if (xres < 1.0) {
                    xres = 1.0;
                } else if (xres > 10000) {
                    xres = 10000;
                }
                if (yres < 1.0) {
                    yres = 1.0;
                } else if (yres > 10000) {
                    yres = 10000;
                }
            } else if (!stretching) {
                tx = startTx + (e.getX() - startX);
                ty = startTy + (e.getY() - startY);
            }
            mouseX = e.getX();
            mouseY = e.getY();
            repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            mouseX = e.getX();
            mouseY = e.getY();
            repaint();
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // x and y are the graph coordinates under the cursor
            // before zooming
            double x = rx(e.getX());
            double y = ry(e.getY());
            // Each notch changes the scale by 5%. Rotation 1 gives ×0.95 and -1 gives ×1.05; at 20
            // notches or more the factor drops to zero or below and is clamped to 1.
            xres *= 1 - e.getWheelRotation() * 0.05;
            yres *= 1 - e.getWheelRotation() * 0.05;

            // clamp the resolution to its allowed range
            if (xres < 1.0) {
                xres = 1.0;
            } else if (xres > 10000) {
                xres = 10000;
            }
            if (yres < 1.0) {
                yres = 1.0;
            } else if (yres > 10000) {
                yres = 10000;
            }
            // reposition the graph so that x and y are still on the same
            // pixel
            tx -= (int) (dx(x) - e.getX());
            ty -= (int) (dy(y) - e.getY());
            repaint();
        }
    }
}
