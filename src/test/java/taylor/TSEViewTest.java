/*
 * Checks the graph by painting the view into a 400 by 400 image and finding the curves by colour.
 * A pixel counts as blue when its blue channel exceeds its red by more than 100, and as red the
 * other way round; blue is the function's curve. One test drags the graph, another shift-drags
 * from the y axis to stretch y alone, and the last compares the corner text showing the cursor
 * position against the same string drawn by hand.
 */
package taylor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/**
 * The graph, painted into an image; with sin(x) about 0 at 400 by 400 pixels, a unit is 40 pixels
 * and the origin is at (200, 200).
 */
public class TSEViewTest {

    private TSEView view;

    @Before
    public void setUp() {
        view = new TSEView();
        view.setModel(new TSEModel());
        view.setSize(400, 400);
        view.centerView();
    }

    /**
     * @return the view painted on white
     */
    private BufferedImage paint() {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
        return image;
    }

    /**
     * @return the topmost row of the column whose pixel is mostly blue, or -1
     */
    private static int blueRow(BufferedImage image, int x) {
        for (int y = 0; y < image.getHeight(); y++) {
            Color c = new Color(image.getRGB(x, y));
            if (c.getBlue() - c.getRed() > 100) {
                return y;
            }
        }
        return -1;
    }

    private void mouse(int id, int x, int y, int modifiers) {
        // dispatchEvent hands the event to the view's listeners at once on this thread, so the
        // next paint already sees its effect; the event time is 0 and the click count 1.
        view.dispatchEvent(new MouseEvent(view, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void dragMovesBothCurves() {
        BufferedImage before = paint();
        // Counting mostly red pixels shows the second curve is drawn too, not only the blue
        // function.
        int red = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                Color c = new Color(before.getRGB(x, y));
                red += c.getRed() - c.getBlue() > 100 ? 1 : 0;
            }
        }
        assertTrue(red > 100);
        // sin(-2) is about -0.91, 36 pixels below the origin
        assertEquals(236, blueRow(before, 120), 1);

        // Dragging by (50, 30) shifts the whole graph 50 pixels right and 30 down, so column 120
        // moves to column 170 and its blue row grows by 30.
        mouse(MouseEvent.MOUSE_PRESSED, 200, 200, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, 250, 230, 0);
        assertEquals(blueRow(before, 120) + 30, blueRow(paint(), 170));
    }

    @Test
    public void shiftDragFromTheYAxisStretchesOnlyY() {
        // The press is on the y axis, 100 pixels above the origin; dragging it to 150 pixels above
        // stretches y only.
        mouse(MouseEvent.MOUSE_PRESSED, 200, 100, InputEvent.SHIFT_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, 200, 50, InputEvent.SHIFT_DOWN_MASK);
        // 150 / 100 times the height gives 60 pixels a unit; sin(-2) is 55 pixels below the origin
        assertEquals(254, blueRow(paint(), 120), 1);
    }

    @Test
    public void cursorPositionIsShownInGraphCoordinates() {
        // (300, 100) is 100 pixels right of and above the origin, that is 2.5 units each way at 40
        // pixels a unit.
        mouse(MouseEvent.MOUSE_MOVED, 300, 100, 0);
        BufferedImage shown = paint();

        BufferedImage expected = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = expected.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 400);
        // The expected text is drawn antialiased in the view's colour and font, so the pixels
        // match only if the view draws it the same way.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(view.getForeground());
        g.setFont(view.getFont());
        g.drawString(String.format("(%.2f,%.2f)", 2.5, 2.5), 4, 392);
        g.dispose();
        // Only the box around the text near the lower left corner is compared, so the curves
        // elsewhere in the image don't matter.
        for (int x = 3; x < 150; x++) {
            for (int y = 375; y < 397; y++) {
                assertEquals(expected.getRGB(x, y), shown.getRGB(x, y));
            }
        }
    }
}
