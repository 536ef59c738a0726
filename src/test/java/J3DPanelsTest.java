/*
 * Drives the ISOCURVES, OPTIMIZATION, ISOSURFACES, SCENE GRAPH and COLORS cards of one running
 * J3DPGP. It finds AWT components in the container tree, sets their text and calls their listeners
 * directly on the test thread. Each test writes its scene to a temporary file and loads it through
 * the shared app. It then reads results back from the scene graph, the cards' text fields or the
 * canvas image. start() finds the app once for the class, so every test loads its own scene first.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;

import mesh.VecFloat;
import mesh.VecInt;

import org.junit.BeforeClass;
import org.junit.Test;

import wrl.WrlIndexedFaceSet;
import wrl.WrlIndexedLineSet;
import wrl.WrlNode;
import wrl.WrlSceneGraphTraversal;
import wrl.WrlShape;

// The ISOCURVES, OPTIMIZATION, ISOSURFACES and COLORS cards of a running J3DPGP (needs a display: xvfb-run).
public class J3DPanelsTest {

    /**
     * Set once by start() and shared by every test; if no frame's first child is a J3DPGP it stays
     * null, and every test then fails on it.
     */
    static J3DPGP app;

    // an octahedron with vertex 0 at (x0,0,0)
    static final String OCTA = "#VRML V2.0 utf8\nShape { geometry IndexedFaceSet {\n"
        + " coord Coordinate { point [ %s 0 0, -1 0 0, 0 1 0, 0 -1 0, 0 0 1, 0 0 -1 ] }\n"
        + " coordIndex [ 0 2 4 -1 2 1 4 -1 1 3 4 -1 3 0 4 -1 2 0 5 -1 1 2 5 -1 3 1 5 -1 0 3 5 -1 ] } }\n";

    @BeforeClass
    public static void start() {
        J3DPGP.main(new String[0]);
        // main gets no arguments, so the program opens without a file; the loop takes the last
        // frame, in getFrames order, whose first child is a J3DPGP.
        for (Frame f : Frame.getFrames())
            if (f.getComponentCount() > 0 && f.getComponent(0) instanceof J3DPGP) app = (J3DPGP)f.getComponent(0);
    }

    static void load(String text) throws Exception {
        File f = File.createTempFile("j3d", ".wrl");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        app.load(f.getPath());
    }

    /**
     * Depth-first in component order, searching a child's subtree before its later siblings; c
     * itself is never tested, and null means no descendant is a k.
     */
    static <T> T find(Container c, Class<T> k) {
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) return k.cast(x);
            T t = (x instanceof Container) ? find((Container)x, k) : null;
            if (t != null) return t;
        }
        return null;
    }

    // the text field on the row of a label
    static TextField field(Container p, String label) {
        // A field goes with a label only when both have the same y, so this relies on the layout
        // putting them on one row. The label must match exactly, spaces included, and null comes
        // back if either is missing.
        for (Component l : p.getComponents())
            if (l instanceof Label && ((Label)l).getText().equals(label))
                for (Component t : p.getComponents())
                    if (t instanceof TextField && t.getY() == l.getY()) return (TextField)t;
        return null;
    }

    static void fire(Component c, ActionListener[] ls) {
        for (ActionListener l : ls) l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
    }

    static void type(Container p, String label, String text) {
        TextField t = field(p, label);
        t.setText(text);
        fire(t, t.getActionListeners());
    }

    static void press(Container p, String label) {
        for (Component b : p.getComponents())
            if (b instanceof Button && ((Button)b).getLabel().equals(label)) {
                fire(b, ((Button)b).getActionListeners());
                return;
            }
    }

    static float d2(VecFloat c, int i, int j) {
        // Squared distance between points i and j of a flat x y z array: (0.5,0.5,0) and
        // (0.5,0,0.5) give 0.25 + 0.25 = 0.5.
        float d = 0;
        for (int k = 0; k < 3; k++) d += (c.get(3 * i + k) - c.get(3 * j + k)) * (c.get(3 * i + k) - c.get(3 * j + k));
        return d;
    }

    static String text(Container p, String label) { return field(p, label).getText().trim(); }

    static WrlNode[] geometries(Class<?> k) {
        java.util.List<WrlNode> l = new java.util.ArrayList<WrlNode>();
        WrlSceneGraphTraversal t = new WrlSceneGraphTraversal(app.getWrl());
        for (WrlNode n; (n = t.getCurrentNode()) != null; t.advance())
            if (n instanceof WrlShape && k.isInstance(((WrlShape)n).getGeometry())) l.add(((WrlShape)n).getGeometry());
        return l.toArray(new WrlNode[0]);
    }

    @Test
    public void isoCurvesCutFacesIntoClosedAndOpenPolylinesAndNextComputeReplacesThem() throws Exception {
        // the octahedron and an open square of two triangles at z=5, cut at x=0.5
        load(String.format(OCTA, "1") + "Shape { geometry IndexedFaceSet { coord Coordinate { point "
             + "[ 0 0 5, 1 0 5, 1 1 5, 0 1 5 ] } coordIndex [ 0 1 2 -1 0 2 3 -1 ] } }\n");
        J3DPanelIsoCurves p = find(app, J3DPanelIsoCurves.class);
        assertEquals("1.0", text(p, "MAX"));
        press(p, "COMPUTE");
        // Only octahedron vertex 0 at (1,0,0) lies past x=0.5, so its four edges are cut at their
        // midpoints, such as (0.5,0.5,0) on edge 0-2. In the square the edges 0-1 and 2-3 and the
        // diagonal 0-2 cross the level.
        WrlIndexedLineSet ils = (WrlIndexedLineSet)geometries(WrlIndexedLineSet.class)[0];
        VecFloat c = ils.getCoordValue();
        VecInt ci = ils.getCoordIndex();
        assertEquals("2", text(p, "POLYLINES"));
        assertEquals(4 + 3, c.size() / 3);       // one point per cut edge, the diagonal shared
        for (int i = 0; i < c.size() / 3; i++) assertEquals(0.5f, c.get(3 * i), 1e-6f);
        // open polyline first (3 points), then the closed one (4 points, back to the first)
        assertEquals(3 + 1 + 5 + 1, ci.size());
        assertEquals(ci.get(4), ci.get(8));
        // Neighbouring midpoints such as (0.5,0.5,0) and (0.5,0,0.5) are 0.5 apart squared, while
        // opposite ones such as (0.5,0.5,0) and (0.5,-0.5,0) are 1 apart.
        for (int k = 4; k < 8; k++) assertEquals(0.5f, d2(c, ci.get(k), ci.get(k + 1)), 1e-6f);   // around, not across
        // a bad level is ignored; a new level refills the same line set
        type(p, "VALUE", "abc");
        assertEquals(7, ils.getCoordValue().size() / 3);
        // At -0.5 only vertex 1 at x=-1 lies below, giving one closed loop around it, and the
        // square, with x from 0 to 1, is not cut; ils was read before, so the same node must be
        // refilled.
        type(p, "VALUE", "-0.5");
        assertEquals(1, geometries(WrlIndexedLineSet.class).length);
        assertEquals("1", text(p, "POLYLINES"));
        assertEquals(-0.5f, ils.getCoordValue().get(0), 1e-6f);
    }

    @Test
    public void smoothingStepMovesVerticesToTheirNeighboursMean() throws Exception {
        load(String.format(OCTA, "2"));
        J3DPanelOptimization p = find(app, J3DPanelOptimization.class);
        assertEquals("12", text(p, "EDGES"));
        float before = Float.parseFloat(text(p, "MEAN LENGTH"));
        type(p, "LAMBDA", "0.5");
        type(p, "STEPS", "x");                  // ignored: one step
        press(p, "SMOOTH");
        VecFloat x = ((WrlIndexedFaceSet)geometries(WrlIndexedFaceSet.class)[0]).getCoordValue();
        // Every vertex moves from the old positions by lambda times its neighbours' mean minus
        // itself. Vertex 0 (2,0,0) has mean 0 and goes to 1, and vertex 1 goes from -1 to -0.5.
        // Vertex 2 (0,1,0), with neighbours 0, 1, 4 and 5 averaging (0.25,0,0), goes to
        // (0.125,0.5,0), which uses vertex 0's old x of 2.
        float[] expected = { 1, 0, 0, -0.5f, 0, 0, 0.125f, 0.5f, 0 };
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], x.get(i), 1e-6f);
        assertTrue(Float.parseFloat(text(p, "MEAN LENGTH")) < before);
    }

    @Test
    public void isoSurfaceOfOneTetrahedronLiesOnTheLevel() throws Exception {
        // value 0 is x+y+z, value 1 is y+z: one vertex inside, then two
        load("#TETRAMESH V1.0\nTetraMesh { tetrahedra [ 0 1 2 3 ]\n coord Coordinate { point [ 0 0 0 1 0 0 0 1 0 0 0 1 ] }\n"
             + " property Value { binding PER_VERTEX dimension 2 data [ 0 0 1 0 1 1 1 1 ] } }\n");
        J3DPanelIsoSurfaces p = find(app, J3DPanelIsoSurfaces.class);
        // The face set is looked up by its DEF name once, before the loop, so both passes check
        // this same node.
        WrlIndexedFaceSet ifs = (WrlIndexedFaceSet)app.getWrl().use("TetraMeshIsoSurface");
        for (int f = 0; f < 2; f++) {
            type(p, "VALUE", "0.5");
            VecFloat c = ifs.getCoordValue();
            // The values come in pairs per vertex: dimension 0 is 0,1,1,1 and dimension 1 is
            // 0,0,1,1. Level 0.5 therefore cuts three edges, a triangle, on the first pass and
            // four, one quadrilateral, on the pass after UP.
            assertEquals(3 + f, c.size() / 3);
            assertEquals(1, ifs.getNumberOfFaces());
            for (int i = 0; i < c.size() / 3; i++) assertEquals(0.5f, (f == 0 ? c.get(3 * i) : 0) + c.get(3 * i + 1) + c.get(3 * i + 2), 1e-6f);
            // In the quadrilateral, sides such as (0,0.5,0) to (0,0,0.5) are 0.5 apart squared,
            // but a diagonal such as (0,0.5,0) to (0.5,0,0.5) is 0.75, so 0.6 rejects a crossed
            // corner order.
            for (int i = 0; i < c.size() / 3; i++) assertTrue(d2(c, ifs.getCoordIndex().get(i), ifs.getCoordIndex().get((i + 1) % (3 + f))) < 0.6f);
            press(p, "UP");
        }
    }

    @Test
    public void isoSurfaceCardDoesNothingWithoutATetraMesh() throws Exception {
        load(String.format(OCTA, "1"));
        J3DPanelIsoSurfaces p = find(app, J3DPanelIsoSurfaces.class);
        press(p, "COMPUTE");
        type(p, "VALUE", "0.5");
        assertTrue(app.getWrl().getDone());
    }

    @Test
    public void sceneGraphFieldsShowTheTransformTurnedByADrag() throws Exception {
        // The index found in the unformatted OCTA still fits the formatted text, because %s comes
        // after the word Shape.
        load("#VRML V2.0 utf8\nTransform { children [ " + String.format(OCTA, "1").substring(OCTA.indexOf("Shape")) + " ] }\n");
        J3DPanelSceneGraph p = find(app, J3DPanelSceneGraph.class);
        p.selectComponent(find(find(p, SlidingList.class), Label.class));      // the Transform
        WrlNode t = p.getSelectedWrlNode();
        String before = t.getFieldValue(5);
        J3DCanvas c = app.getJ3DCanvas1();
        int x = c.getWidth() / 2, y = c.getHeight() / 2;
        // invokeAndWait returns only after the canvas has handled the press, the 50-pixel drag to
        // the left and the release on the event queue.
        EventQueue.invokeAndWait(() -> {
            for (int[] e : new int[][] { { MouseEvent.MOUSE_PRESSED, x }, { MouseEvent.MOUSE_DRAGGED, x - 50 }, { MouseEvent.MOUSE_RELEASED, x - 50 } })
                c.dispatchEvent(new MouseEvent(c, e[0], 0, 0, e[1], y, 1, false, MouseEvent.BUTTON1));
        });
        assertNotEquals(before, t.getFieldValue(5));
        TextField rotation = null;
        for (Component r : ((Container)((Container)p.getComponent(3)).getComponent(0)).getComponents())   // SELECTED NODE's rows
            if (r instanceof LabelTextField && field((Container)r, "  rotation") != null) rotation = field((Container)r, "  rotation");
        assertEquals(t.getFieldValue(5), rotation.getText());
    }

    @Test
    public void colourTypedIntoColorsCardRepaintsTheCanvas() throws Exception {
        load(String.format(OCTA, "1"));
        J3DPanelColors colors = find(app, J3DPanelColors.class);
        ColorPanel bg = null;
        for (Component c : colors.getComponents())
            if (c instanceof ColorPanel && find((ColorPanel)c, Label.class).getText().equals("BACKGROUND")) bg = (ColorPanel)c;
        TextField red = find(bg, TextField.class);
        waitForPixel(0xffffffff);
        Thread.sleep(1000);                     // the repaint of the load is over
        red.setText("0");
        // Red 0, with green and blue still full from white, gives 0xff00ffff, which the card
        // reports at once and the canvas shows after its repaint.
        fire(red, red.getActionListeners());
        assertEquals(0xff00ffff, colors.getBackgroundColor());
        waitForPixel(0xff00ffff);
    }

    static void waitForPixel(int argb) throws Exception {
        // Polls up to 50 times at 100 ms, about 5 s, then asserts anyway, so a timeout fails
        // showing the pixel actually seen.
        for (int i = 0; i < 50 && app.getJ3DCanvas1().getImgScreen().get(1, 1) != argb; i++) Thread.sleep(100);
        assertEquals(argb, app.getJ3DCanvas1().getImgScreen().get(1, 1));
    }
}
