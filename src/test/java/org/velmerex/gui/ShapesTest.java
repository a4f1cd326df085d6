/*
 * Checks the outline of two marker shapes by flattening each path and collecting the rounded
 * vertices it visits, then asserting which points must appear.
 */
package org.velmerex.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The marker shapes as Java2D draws them: the box or circle, then the X across it. */
public class ShapesTest {

    /**
     * Flattening to within 0.5 turns curves into straight segments, so each remaining segment ends
     * at c[0], c[1]; rounding to whole numbers and using a set merges vertices the path revisits.
     */
    static Set<String> points(Shape shape) {
        Set<String> points = new HashSet<String>();
        double[] c = new double[6];
        for (PathIterator it = shape.getPathIterator(null, 0.5); !it.isDone(); it.next())
            if (it.currentSegment(c) != PathIterator.SEG_CLOSE)
                points.add((int) Math.round(c[0]) + "," + (int) Math.round(c[1]));
        return points;
    }

    @Test
    public void xRectangleCarriesItsXCornerToCorner() {
        Set<String> points = points(new XRectangle(20, 10));
        for (String corner : new String[] {"-10,-5", "10,5", "-10,5", "10,-5"})
            assertTrue(points.toString(), points.contains(corner));
        // Exactly four distinct points means both diagonals run between the corners and add no
        // vertex of their own.
        assertTrue(points.size() == 4);
    }

    @Test
    public void crossCircleCarriesItsCrossAcross() {
        Set<String> points = points(new CrossCircle(20, 10));
        for (String end : new String[] {"0,-5", "0,5", "-10,0", "10,0"})
            assertTrue(points.toString(), points.contains(end));
        // Every vertex, curve points included, must stay within 5 of the horizontal axis.
        for (String point : points)
            assertTrue(point, Math.abs(Integer.parseInt(point.split(",")[1])) <= 5);
    }
}
