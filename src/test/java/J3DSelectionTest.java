/*
 * Checks canvas picking, the SELECTION card's buttons, edge and face CUT, vertex matches between
 * shapes and indexed line colours on one J3DPGP that start() opens with fin.wrl. Card buttons are
 * reached through their private fields by reflection and fired with ActionEvents on the event
 * queue. Popup modes are chosen by checking a CheckboxMenuItem and dispatching its ItemEvent, and
 * clicks are press and release pairs at screen points from the viewpoint's transformCoord. Results
 * come back as WrlSelection labels, where a value of at least 0 marks a selected element, or as
 * canvas pixels polled until they match. The app and card are shared, so each test loads its own
 * file first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import img.Img;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import mesh.VecFloat;

import org.junit.BeforeClass;
import org.junit.Test;

import wrl.WrlIndexedFaceSet;
import wrl.WrlSelection;
import wrl.WrlShape;

/** Canvas picking, the SELECTION card, CUT, matches and line colours, as the program joins them; needs a display (xvfb-run -a). */
public class J3DSelectionTest {

    static File dir;
    static J3DPGP app;
    /**
     * Looked up once after start; every later fileChosen keeps using it, so the tests rely on
     * loading a file leaving the same card in place.
     */
    static J3DPanelSelection card;

    /**
     * Both strings stop before their closing bracket so FIN can append points and faces; every
     * user closes them with " ]".
     */
    static final String CUBE = "coord Coordinate { point [ -1 -1 -1, 1 -1 -1, 1 1 -1, -1 1 -1, -1 -1 1, 1 -1 1, 1 1 1, -1 1 1";
    static final String FACES = "coordIndex [ 0 3 2 1 -1, 4 5 6 7 -1, 0 1 5 4 -1, 1 2 6 5 -1, 2 3 7 6 -1, 3 0 4 7 -1";
    // the cube (faces 0-5), a fin on its edge 0-1 (face 6: edge 0-1 has 3 faces), a triangle touching
    // the fin only at its tip 8 (face 7: two fans at 8), and a triangle apart (face 8)
    static final String FIN = "Shape { geometry IndexedFaceSet { " + CUBE + ", 0 -3 -3, -1 -5 -3, 1 -5 -3, 5 5 5, 6 5 5, 5 6 5 ] }\n "
        + FACES + ", 0 1 8 -1, 8 9 10 -1, 11 12 13 -1 ] } }\n";
    /**
     * One colour per vertex, a red ramp from 0 at vertex 0 to .7 at vertex 7, so vertex 5 has red
     * .5.
     */
    static final String COLORED_CUBE = "Shape { geometry IndexedFaceSet { " + CUBE + " ] }\n " + FACES + " ]\n"
        + " color Color { color [ 0 0 0, .1 0 0, .2 0 0, .3 0 0, .4 0 0, .5 0 0, .6 0 0, .7 0 0 ] } } }\n";

    static String file(String name, String scene) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), ("#VRML V2.0 utf8\n" + scene).getBytes());
        return f.getPath();
    }

    /**
     * c itself is tested first; when a child's subtree holds a match, that subtree is searched a
     * second time to return it.
     */
    static Component find(Component c, Class<?> k) {
        if (k.isInstance(c)) return c;
        if (c instanceof Container)
            for (Component d : ((Container) c).getComponents())
                if (find(d, k) != null) return find(d, k);
        return null;
    }

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("j3dsel").toFile();
        String fin = file("fin.wrl", FIN);
        J3DPGP.main(new String[] { fin });
        // Comparing the buffer name with the path given to main keeps the loop from taking another
        // J3DPGP frame open in the same JVM.
        for (Frame f : Frame.getFrames())
            if (f.getComponentCount() > 0 && f.getComponent(0) instanceof J3DPGP
                && fin.equals(((J3DPGP) f.getComponent(0)).getBufferName())) app = (J3DPGP) f.getComponent(0);
        card = (J3DPanelSelection) find(app, J3DPanelSelection.class);
    }

    static void load(String path) throws Exception {
        EventQueue.invokeAndWait(() -> app.fileChosen(0, path));
    }

    static WrlSelection sel() {
        return app.getWrl().getSelection();
    }

    // presses a button of the SELECTION card: "VERTICES_REGULAR" is _button_SELECT_VERTICES_REGULAR
    static void press(String name) throws Exception {
        // STEPS buttons have no SELECT_ part: "STEPS_MORE" reads _button_STEPS_MORE, and
        // "EDGES_CUT" reads _button_SELECT_EDGES_CUT; a wrong name throws NoSuchFieldException.
        java.lang.reflect.Field f = J3DPanelSelection.class.getDeclaredField("_button_" + (name.startsWith("STEPS") ? "" : "SELECT_") + name);
        f.setAccessible(true);
        Button b = (Button) f.get(card);
        EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    // the selected elements of the labels WrlSelection returns (a label >= 0 for each selected one)
    static String selected(int[] s) {
        // Labels { -1, 3, 0, -1 } give "1 2"; with nothing selected the result is the empty
        // string.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length; i++)
            if (s[i] >= 0) b.append(b.length() > 0 ? " " : "").append(i);
        return b.toString();
    }

    static int edges() {
        int n = 0;
        for (int e : sel().getSelectedEdges()) n += e >= 0 ? 1 : 0;
        return n;
    }

    // the canvas popup item menu > item
    static void menu(String menu, String item) throws Exception {
        // The canvas vars object is cast to the popup menu itself. Only an item under a submenu
        // with the given label is checked and its ItemEvent dispatched; labels that match nothing
        // change nothing.
        PopupMenu p = (PopupMenu) app.getJ3DCanvas1().getJ3DCanvasVars();
        for (int i = 0; i < p.getItemCount(); i++)
            if (p.getItem(i).getLabel().equals(menu)) {
                Menu m = (Menu) p.getItem(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    MenuItem c = m.getItem(j);
                    if (c.getLabel().equals(item))
                        EventQueue.invokeAndWait(() -> {
                            ((CheckboxMenuItem) c).setState(true);
                            c.dispatchEvent(new ItemEvent((CheckboxMenuItem) c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
                        });
                }
            }
    }

    // screen x, y, z of a scene point in canvas 1
    static int[] pixel(float x, float y, float z) {
        // p[2] is the screen depth, and the tests take the smaller value as nearer the viewer.
        VecFloat v = new VecFloat();
        v.pushBack(x, y, z);
        int[] p = new int[3];
        app.getJ3DCanvas1().getViewpoint().transformCoord(v, p);
        return p;
    }

    /**
     * Press and release at one point with no drag between them, both carrying the same shift or
     * ctrl mask.
     */
    static void click(int[] p, int modifiers) throws Exception {
        J3DCanvas c = app.getJ3DCanvas1();
        EventQueue.invokeAndWait(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, modifiers, p[0], p[1], 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, modifiers, p[0], p[1], 1, false, MouseEvent.BUTTON1));
        });
    }

    // waits for the canvas picture to show color near p
    static boolean shows(int[] p, int color) throws Exception {
        // Looks at the 3x3 block around p with alpha masked off, up to 100 times at 50 ms, about 5
        // s, before returning false.
        for (int t = 0; t < 100; t++) {
            Img img = app.getJ3DCanvas1().getImgScreen();
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    if ((img.get(p[0] + dx, p[1] + dy) & 0xffffff) == color) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void picksTheNearestVertexAndFace() throws Exception {
        load(file("cube.wrl", "Shape { geometry IndexedFaceSet { " + CUBE + " ] }\n " + FACES + " ] } }\n"));
        VecFloat c = ((WrlIndexedFaceSet) ((WrlShape) app.getWrl().getChildren()[0]).getGeometry()).getCoordValue();
        int near = 0;
        // The front vertex is the one with the smallest depth. A shift-click on its pixel must
        // select exactly it, and a ctrl-click must clear it again.
        for (int v = 1; v < 8; v++)
            if (pixel(c.get(3 * v), c.get(3 * v + 1), c.get(3 * v + 2))[2] < pixel(c.get(3 * near), c.get(3 * near + 1), c.get(3 * near + 2))[2]) near = v;
        int[] p = pixel(c.get(3 * near), c.get(3 * near + 1), c.get(3 * near + 2));
        menu("SELECT", "VERTICES");
        Thread.sleep(300);
        click(p, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("" + near, selected(sel().getSelectedVertices()));
        click(p, InputEvent.CTRL_DOWN_MASK);
        assertEquals("", selected(sel().getSelectedVertices()));

        // the face whose centre is nearest
        menu("SELECT", "FACES");
        Thread.sleep(300);
        // Centres in FACES order: face 0 (0 3 2 1) lies at z=-1, face 1 at z=1, then y=-1, x=1,
        // y=1 and x=-1.
        int[][] centre = { pixel(0, 0, -1), pixel(0, 0, 1), pixel(0, -1, 0), pixel(1, 0, 0), pixel(0, 1, 0), pixel(-1, 0, 0) };
        int front = 0;
        for (int f = 1; f < 6; f++)
            if (centre[f][2] < centre[front][2]) front = f;
        click(centre[front], InputEvent.SHIFT_DOWN_MASK);
        assertEquals("" + front, selected(sel().getSelectedFaces()));
    }

    @Test
    public void selectionOperationsOnAMeshWithBoundaryAndSingularities() throws Exception {
        load(file("fin.wrl", FIN));
        // from vertex 9: one step reaches 8 and 10, CONNECTED the mesh without the apart triangle
        sel().setVertexIndex(9);
        // Rows depend on their order, since each starts from what the earlier rows left. For
        // instance, VERTICES_INVERT of 0-10 gives 11 12 13, and the later ERODE drops 0 and 1 from
        // the boundary set.
        String[][] cases = {
            // button, the selected faces or vertices afterwards (the number of edges for E); each adds to the selection
            { "FACES_REGULAR", "1 4" },
            { "FACES_SINGULAR", "0 1 2 3 4 5 6 7" },
            { "FACES_BOUNDARY", "0 1 2 3 4 5 6 7 8" },
            { "EDGES_REGULAR", "11" },
            { "VERTICES_DILATE", "8 9 10" },
            { "VERTICES_CONNECTED", "0 1 2 3 4 5 6 7 8 9 10" },
            { "VERTICES_INVERT", "11 12 13" },
            { "VERTICES_CLEAR", "" },
            { "VERTICES_SINGULAR", "0 1 8" },
            { "VERTICES_BOUNDARY", "0 1 8 9 10 11 12 13" },
            { "VERTICES_ERODE", "8 9 10 11 12 13" },
            { "VERTICES_REGULAR", "2 3 4 5 6 7 8 9 10 11 12 13" },
        };
        for (String[] c : cases) {
            press(c[0]);
            // Vertex rows read vertex labels and face rows face labels, while edge rows compare
            // only the count from edges(); the button name is the assertion message.
            int[] s = c[0].startsWith("V") ? sel().getSelectedVertices()
                : c[0].startsWith("F") ? sel().getSelectedFaces() : null;
            String got = s != null ? selected(s) : "" + edges();
            assertEquals(c[0], c[1], got);
        }
        // DELETE the faces at vertices 0 and 1: the faces 1, 4, 7 and 8 stay
        press("FACES_INVERT");
        press("VERTICES_INVERT");
        press("VERTICES_DELETE");
        assertEquals(4, app.getWrl().getNumberOfFaces());
    }

    @Test
    public void cutsThroughAnEdgePathAndAroundSelectedFaces() throws Exception {
        load(file("colored.wrl", COLORED_CUBE));
        // the path 4-5-6 on the closed cube: 5 splits in two, its 2 edges become 4 boundary edges
        WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) ((WrlShape) app.getWrl().getChildren()[0]).getGeometry();
        // Edges are chosen by the indices the face set's edge table gives for the vertex pairs 4-5
        // and 5-6.
        sel().setEdgeIndex(ifs.getEdges().getIndexEdge(4, 5));
        sel().setEdgeIndex(ifs.getEdges().getIndexEdge(5, 6));
        press("EDGES_CUT");
        // One new vertex, index 8, copies vertex 5, giving 9 points and 27 colour values. At
        // offset 24 are the copied red .5 and the x of 1 from (1,-1,1).
        assertEquals(9, ifs.getNumberOfCoord());
        assertEquals(27, ifs.getColorValue().size());
        assertEquals(.5f, ifs.getColorValue().get(24), 0f);
        assertEquals(1f, ifs.getCoordValue().get(24), 0f);
        press("EDGES_BOUNDARY");
        assertEquals(4, edges());
        assertTrue(app.getWarningStatus());

        // F CUT around the top face detaches it: its 4 vertices are copied, 8 boundary edges
        load(file("colored.wrl", COLORED_CUBE));
        sel().setFaceIndex(1);
        press("FACES_CUT");
        // The top face 4 5 6 7 gets four new vertices, 8 + 4 = 12, and the face count stays 6. The
        // 8 boundary edges are the 4 of the loose face plus the 4 around the hole.
        assertEquals(12, app.getWrl().getNumberOfCoord());
        assertEquals(6, app.getWrl().getNumberOfFaces());
        press("EDGES_BOUNDARY");
        assertEquals(8, edges());
        press("FACES_CLEAR");
        sel().setFaceIndex(1);
        // After the cut face 1 shares no vertex with the rest, so CONNECTED from it selects only
        // itself.
        press("FACES_CONNECTED");
        assertEquals("1", selected(sel().getSelectedFaces()));
    }

    @Test
    public void drawsAMatchBetweenTwoShapesAndIndexedLineColors() throws Exception {
        // The second shape sits under a Transform moving it 4 in x, so its vertex 0 at (-3,-1,0)
        // is drawn at (1,-1,0).
        load(file("two.wrl", "Shape { geometry IndexedFaceSet { coord Coordinate { point [ -3 -1 0, -1 -1 0, -1 1 0, -3 1 0 ] }"
            + " coordIndex [ 0 1 2 3 -1 ] } }\n"
            + "Transform { translation 4 0 0 children [ Shape { geometry IndexedFaceSet {"
            + " coord Coordinate { point [ -3 -1 0, -1 -1 0, -1 1 0, -3 1 0 ] } coordIndex [ 0 1 2 3 -1 ] } } ] }\n"));
        menu("PAINT", "ALL VERTICES");
        menu("SELECT", "MATCHES");
        Thread.sleep(300);
        // vertex 1 of the first shape (-1 -1 0) to vertex 0 of the second (1 -1 0 once moved)
        click(pixel(-1, -1, 0), InputEvent.SHIFT_DOWN_MASK);
        click(pixel(1, -1, 0), InputEvent.SHIFT_DOWN_MASK);
        VecFloat m = sel().getMatchesIndexedLineSet().getCoordValue();
        // Match ends are stored in scene coordinates after the transform, six floats per match,
        // with the first end first.
        assertEquals("-1.0 -1.0 0.0 1.0 -1.0 0.0", m.get(0) + " " + m.get(1) + " " + m.get(2) + " " + m.get(3) + " " + m.get(4) + " " + m.get(5));
        // The midpoint of a drawn match shows 0xff7f3f.
        assertTrue(shows(pixel(0, -1, 0), 0xff7f3f));
        // a second match (-1 1 0) to (1 1 0), then ctrl-clicks on both ends of the first (drawn over them) remove it
        click(pixel(-1, 1, 0), InputEvent.SHIFT_DOWN_MASK);
        click(pixel(1, 1, 0), InputEvent.SHIFT_DOWN_MASK);
        assertTrue(shows(pixel(0, 1, 0), 0xff7f3f));
        click(pixel(-1, -1, 0), InputEvent.CTRL_DOWN_MASK);
        click(pixel(1, -1, 0), InputEvent.CTRL_DOWN_MASK);
        // One match is left, and its first end's y of 1 shows that it is the second match.
        assertEquals(1, sel().getMatchesIndexedLineSet().getCoordValue().size() / 6);
        assertEquals(1f, sel().getMatchesIndexedLineSet().getCoordValue().get(1), 0f);
        assertTrue(shows(pixel(0, -1, 0), 0xffffff));
        assertTrue(shows(pixel(0, 1, 0), 0xff7f3f));

        // two polylines, colorIndex [ 1 0 ]: the first green, the second red
        load(file("lines.wrl", "Shape { geometry IndexedLineSet { coord Coordinate { point [ -2 -1 0, 2 -1 0, -2 1 0, 2 1 0 ] }"
            + " coordIndex [ 0 1 -1, 2 3 -1 ] colorPerVertex FALSE color Color { color [ 1 0 0, 0 1 0 ] } colorIndex [ 1 0 ] } }\n"));
        assertTrue(shows(pixel(0, -1, 0), 0x00ff00));
        assertTrue(shows(pixel(0, 1, 0), 0xff0000));
    }

    @Test
    public void edgeDilateAndErodeTakeSTEPSPasses() throws Exception {
        // with STEPS 2 the singular edge 0-1 grows to all edges but 6-7, 9-10 and the apart triangle, and erodes back
        load(file("fin.wrl", FIN));
        press("EDGES_SINGULAR");
        // STEPS_LESS follows the erode because the card and its STEPS value are shared with later
        // tests.
        press("STEPS_MORE");
        press("EDGES_DILATE");
        int dilated = edges();
        press("EDGES_ERODE");
        press("STEPS_LESS");
        // Dilating the single singular edge 0-1 twice reaches 15 edges, and eroding twice leaves
        // exactly one.
        assertEquals(15, dilated);
        assertEquals(1, edges());
    }
}
