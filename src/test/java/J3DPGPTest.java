/*
 * Starts the whole program through J3DPGP.main on a cube file in a temporary folder, then drives
 * it as a user would. Each file operation is issued through fileChosen on the AWT event thread,
 * and buttons are pressed by dispatching action events to them. Results are checked on the
 * program's own state (buffer name, vertex count, label texts, the scene written back as text) and
 * on canvas pixels polled until the picture settles. The app, folder and cube path are static and
 * shared by all tests, so each test first loads the model it works on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import img.Img;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import wrl.WrlTetraMeshIsoSurface;

/** The program as main starts it; needs a display (xvfb-run -a). */
public class J3DPGPTest {

    static File dir;
    static J3DPGP app;
    static String cube;

    /**
     * Writes the bytes into the temporary folder and returns the path, so each test input is a
     * real file the program opens by name.
     */
    static String file(String name, byte[] b) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), b);
        return f.getPath();
    }

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("j3dpgp").toFile();
        cube = file("cube.wrl", ("#VRML V2.0 utf8\nShape { geometry IndexedFaceSet {\n"
            + " coord Coordinate { point [ -1 -1 -1, 1 -1 -1, 1 1 -1, -1 1 -1, -1 -1 1, 1 -1 1, 1 1 1, -1 1 1 ] }\n"
            + " coordIndex [ 0 3 2 1 -1, 4 5 6 7 -1, 0 1 5 4 -1, 1 2 6 5 -1, 2 3 7 6 -1, 3 0 4 7 -1 ] } }\n").getBytes());
        J3DPGP.main(new String[] { cube });
        // The application frame is recognised by its first component being a J3DPGP.
        for (Frame f : Frame.getFrames())
            if (f.getComponentCount() > 0 && f.getComponent(0) instanceof J3DPGP) app = (J3DPGP) f.getComponent(0);
        assertEquals(cube, app.getBufferName());
    }

    static void run(int op, String path) throws Exception {
        // invokeAndWait runs the operation on the event thread and returns once it has finished;
        // op 0 loads, as the assertions in load show.
        EventQueue.invokeAndWait(() -> app.fileChosen(op, path));
    }

    static Img img() {
        return app.getJ3DCanvas1().getImgScreen();
    }

    // the canvas picture once it differs from prev (if any) and is steady
    static Img rendered(Img prev) throws Exception {
        // Polls up to 50 times every 100 ms, about five seconds. A picture counts once two
        // consecutive polls agree and, when prev is given, it differs from prev; on timeout the
        // last poll is returned anyway.
        Img last = img();
        for (int t = 0; t < 50; t++) {
            Thread.sleep(100);
            Img now = img();
            if (same(now, last) && (prev == null || !same(now, prev))) return now;
            last = now;
        }
        return last;
    }

    static boolean same(Img a, Img b) {
        // Compares over the width and height of a only.
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++)
                if (a.get(x, y) != b.get(x, y)) return false;
        return true;
    }

    static void labels(Component c, StringBuilder s) {
        if (c instanceof Label) s.append(((Label) c).getText()).append('\n');
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) labels(k, s);
    }

    static String scene() {
        StringWriter s = new StringWriter();
        app.getWrl().write(new PrintWriter(s));
        return s.toString();
    }

    // loads path; the scene reaches the buffer name, the SCENE GRAPH labels and the canvas,
    // each model framed on its own bounding box (drawn around the canvas centre)
    static void load(String path, String node, int nV, boolean drawn) throws Exception {
        // Taken before loading so that rendered waits for the new picture instead of returning the
        // old one.
        Img prev = img();
        run(0, path);
        assertEquals(path, app.getBufferName());
        assertEquals(nV, app.getWrl().getNumberOfCoord());
        StringBuilder s = new StringBuilder();
        labels(app, s);
        assertTrue(s.toString(), s.toString().contains(node));
        Img now = rendered(prev);
        int w = now.getWidth(), h = now.getHeight();
        boolean centre = false;
        // Looks at the 7 by 7 block around the centre, e.g. x 197 to 203 on a 400-wide canvas, and
        // compares each pixel with the corner pixel (0, 0), taken as background.
        for (int x = w / 2 - 3; x <= w / 2 + 3; x++)
            for (int y = h / 2 - 3; y <= h / 2 + 3; y++) centre |= now.get(x, y) != now.get(0, 0);
        assertEquals(path, drawn, centre);
    }

    @Test
    public void loadsEachKind() throws Exception {
        load(file("a.ply2", "4\n2\n10 10 0\n14 10 0\n14 14 0\n10 14 0\n3 0 1 2\n3 0 2 3\n".getBytes()),
             "IndexedFaceSet", 4, true);
        load(file("b.txt", ("#Inventor V2.0 ascii\nSeparator {\n Coordinate3 { point [ -20 -20 5, -18 -20 5, -19 -18 5 ] }\n"
             + " IndexedFaceSet { coordIndex [ 0 1 2 -1 ] }\n}\n").getBytes()), "IndexedFaceSet", 3, true);
        load(file("c.hhm", "Vertex 1 100 0 0\nVertex 2 104 0 0\nVertex 3 104 1 0\nVertex 4 100 1 0\nFace 1 1 2 3\nFace 2 1 3 4\n".getBytes()),
             "IndexedFaceSet", 4, true);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (double v : new double[] { 5, 5, 5, 0, 0, 1, 6, 6, 6, 0, 0, 1, 7, 7, 7, 0, 0, 1 })
            d.writeLong(Long.reverseBytes(Double.doubleToLongBits(v)));
        load(file("d.bpa", b.toByteArray()), "IndexedFaceSet", 3, true);
        // a tetra mesh in a file named .wrl (as TetraMeshWriter names it): no surface drawn yet
        load(file("e.wrl", ("#TETRAMESH V1.0\nTetraMesh {\n tetrahedra [ 0 1 2 3 ]\n"
             + " coord Coordinate { point [ 0 0 0, 1 0 0, 0 1 0, 0 0 1 ] }\n"
             + " property Value { binding PER_VERTEX dimension 1 data [ 0 1 2 3 ] }\n}\n").getBytes()),
             "TetraMeshIsoSurface", 0, false);
        // The iso-surface node is found in the scene under that name, and its mesh holds the
        // single tetrahedron from the file.
        assertEquals(1, ((WrlTetraMeshIsoSurface) app.getWrl().use("TetraMeshIsoSurface")).getTetraMesh().getNumberOfTetrahedra());
        // Loading the cube last leaves the program on the model it started with.
        load(cube, "IndexedFaceSet", 8, true);
    }

    @Test
    public void savesAndExports() throws Exception {
        run(0, file("f.ply2", "3\n1\n0 0 0\n1 0 0\n0 1 0\n3 0 1 2\n".getBytes()));
        String before = scene();
        // Saving as saved.txt must produce saved.wrl, with the extension replaced by .wrl.
        run(7, new File(dir, "saved.txt").getPath());
        File saved = new File(dir, "saved.wrl");
        assertEquals("#VRML V2.0 utf8", Files.readAllLines(saved.toPath()).get(0));
        run(0, saved.getPath());
        // Reloading the saved file must give back exactly the same scene text.
        assertEquals(before, scene());
        // a name without an extension in a folder with a dot in its name
        File folder = new File(dir, "v1.2");
        folder.mkdir();
        // The dot in the folder name must not be taken for an extension, so .wrl is appended to
        // scene.
        run(7, new File(folder, "scene").getPath());
        assertEquals("#VRML V2.0 utf8", Files.readAllLines(new File(folder, "scene.wrl").toPath()).get(0));

        J3DViewpoint vp = app.getViewpoint();
        run(12, new File(dir, "cam").getPath());
        List<String> cam = Files.readAllLines(new File(dir, "cam").toPath());
        assertEquals("VMATRIX " + vp.getWidth() + " " + vp.getHeight(), cam.get(0));
        float[] m = new float[12];
        vp.getCoordTransformMatrixCopy(m);
        // The third line of the file holds entries 4 to 7 of the 12-float viewpoint matrix, each
        // after a space.
        assertEquals(" " + m[4] + " " + m[5] + " " + m[6] + " " + m[7], cam.get(2));

        Img img = rendered(null);
        int w = img.getWidth(), h = img.getHeight();
        run(13, new File(dir, "p.eps").getPath());
        List<String> eps = Files.readAllLines(new File(dir, "p.eps").toPath());
        assertEquals("%!PS-Adobe-3.0 EPSF-3.0", eps.get(0));
        assertEquals("%%BoundingBox: 0 0 " + w + " " + h, eps.get(1));
        // The hex rows follow the colorimage line, and this picks the middle one.
        String row = eps.get(eps.indexOf("{currentfile line readhexstring pop} false 3 colorimage") + 1 + h / 2);
        // Six hex digits per pixel, so a 400-wide canvas gives 2400 characters and the middle
        // pixel starts at character 1200.
        assertEquals(6 * w, row.length());
        assertEquals(String.format("%06x", img.get(w / 2, h / 2) & 0xffffff), row.substring(w / 2 * 6, w / 2 * 6 + 6));

        run(14, new File(dir, "p.jpg").getPath());
        BufferedImage jpg = ImageIO.read(new File(dir, "p.jpg"));
        assertEquals(w, jpg.getWidth());
        assertEquals(h, jpg.getHeight());
        int a = jpg.getRGB(w / 2, h / 2), e = img.get(w / 2, h / 2);
        // JPEG is lossy, so each of blue, green and red (bits 0, 8 and 16) may differ from the
        // canvas by up to 23.
        for (int k = 0; k < 24; k += 8)
            assertTrue(Math.abs((a >> k & 255) - (e >> k & 255)) < 24);
    }

    // presses the buttons of that label
    static void press(Component c, String label) throws Exception {
        // Every button in the tree with that label is pressed, each on the event thread.
        if (c instanceof Button && ((Button) c).getLabel().equals(label))
            EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label)));
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) press(k, label);
    }

    @Test
    public void aSaveAsThatWritesNothingKeepsTheWarning() throws Exception {
        run(0, cube);
        // After SMOOTH the warning status is on, and neither failed save below may clear it.
        press(app, "SMOOTH");
        assertTrue(app.getWarningStatus());
        // The folder does not exist, so the file cannot even be opened.
        run(7, new File(dir, "no/such/dir/x.wrl").getPath());
        assertTrue(app.getWarningStatus());
        // a full disk: the file opens but its writes fail
        File full = new File(dir, "full.wrl");
        // The symbolic link needs a system that has /dev/full, such as Linux.
        Files.createSymbolicLink(full.toPath(), new File("/dev/full").toPath());
        run(7, full.getPath());
        assertTrue(app.getWarningStatus());
    }
}
