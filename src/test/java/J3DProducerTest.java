import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.function.IntPredicate;

import mesh.VecFloat;

import org.junit.BeforeClass;
import org.junit.Test;

/** The picture the renderer draws for small scenes loaded by the program, read back pixel by pixel; needs a display (xvfb-run -a). */
public class J3DProducerTest {

    static File dir;
    static J3DPGP app;

    /**
     * A square of side 2 in the plane z = 0, listed counter-clockwise as seen from +z, so
     * coordIndex [ 0 1 2 3 -1 ] faces the viewer at home and [ 0 3 2 1 -1 ] faces away.
     */
    static final String QUAD = "coord Coordinate { point [ -1 -1 0, 1 -1 0, 1 1 0, -1 1 0 ] }";
    /**
     * VRML lists PixelTexture texels bottom row first, so texture coordinate (0, 0) is 0xFF0000
     * and (1, 1) is 0xFFFF00, the last texel.
     */
    static final String TEXTURE = "appearance Appearance { texture PixelTexture { image 2 2 3 0xFF0000 0x00FF00 0x0000FF 0xFFFF00 } }\n";

    static String file(String name, String scene) throws Exception {
        File f = new File(dir, name);
        // The VRML 2.0 header line comes first; the scenes here are plain ASCII, so the default
        // charset of getBytes does not matter.
        Files.write(f.toPath(), ("#VRML V2.0 utf8\n" + scene).getBytes());
        return f.getPath();
    }

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("j3dpro").toFile();
        String first = file("first.wrl", "Shape { geometry IndexedFaceSet { " + QUAD + " coordIndex [ 0 1 2 3 -1 ] } }\n");
        // main opens its own frame; the J3DPGP is found by the file it loaded, so other frames are
        // passed over. If none matches, app stays null and every test fails.
        J3DPGP.main(new String[] { first });
        for (Frame f : Frame.getFrames())
            if (f.getComponentCount() > 0 && f.getComponent(0) instanceof J3DPGP
                && first.equals(((J3DPGP) f.getComponent(0)).getBufferName())) app = (J3DPGP) f.getComponent(0);
    }

    // loads the scene with BACKFACES OFF
    static void show(String name, String scene) throws Exception {
        String path = file(name, scene);
        // Loading, the flag and refresh run on the event thread. The picture may still be drawn
        // later, so readers poll with color.
        EventQueue.invokeAndWait(() -> {
            app.fileChosen(0, path);
            app.getJ3DCanvas1().getJ3DCanvasVars().setBackfacesOff();
            app.getJ3DCanvas1().refresh();
        });
    }

    // screen x, y, z of a scene point
    static int[] pixel(float x, float y, float z) {
        VecFloat v = new VecFloat();
        v.pushBack(x, y, z);
        int[] p = new int[3];
        // p gets screen x, screen y and a depth; a smaller depth is nearer the viewer, as the
        // picking test assumes.
        app.getJ3DCanvas1().getViewpoint().transformCoord(v, p);
        return p;
    }

    // the pixel where the scene point is drawn, once it is as expected or after 5 s
    static int color(float x, float y, float z, IntPredicate expected) throws Exception {
        return color(pixel(x, y, z), 0, expected);
    }

    // the pixel at p, or the first within dy rows of it that is as expected, once one is or after 5 s
    static int color(int[] p, int dy, IntPredicate expected) throws Exception {
        int c = -1;
        // 100 tries of 50 ms give the 5 s limit. The sleep comes first so the renderer gets time
        // before the first read. If nothing matches, the last pixel read is returned.
        for (int t = 0; t < 100 && !expected.test(c); t++) {
            Thread.sleep(50);
            for (int y = p[1] - dy; y <= p[1] + dy && !expected.test(c); y++)
                c = app.getJ3DCanvas1().getImgScreen().get(p[0], y) & 0xffffff;
        }
        return c;
    }

    @Test
    public void nearerFaceHidesTheFartherAndFrontFacesShowWithBackfacesOff() throws Exception {
        // red at z=1 (lower left), blue at z=-1 (upper right), both counter-clockwise seen from +z
        show("two.wrl", "Shape { appearance Appearance { material Material { diffuseColor 1 0 0 } } geometry IndexedFaceSet {"
            + " coord Coordinate { point [ -1 -1 1, .5 -1 1, .5 .5 1, -1 .5 1 ] } coordIndex [ 0 1 2 3 -1 ] } }\n"
            + "Shape { appearance Appearance { material Material { diffuseColor 0 0 1 } } geometry IndexedFaceSet {"
            + " coord Coordinate { point [ -.5 -.5 -1, 1 -.5 -1, 1 1 -1, -.5 1 -1 ] } coordIndex [ 0 1 2 3 -1 ] } }\n");
        // Red spans -1..0.5 and blue -0.5..1, so both cover the origin and the nearer red must
        // win. Only blue covers (.75, .75).
        assertEquals(0xff0000, color(0, 0, 1, c -> c == 0xff0000));
        assertEquals(0x0000ff, color(.75f, .75f, -1, c -> c == 0x0000ff));
        // not mirrored: +x to the right, +y up
        int[] p = pixel(-.75f, -.75f, 1);
        assertTrue(p[0] < app.getJ3DCanvas1().getViewpoint().getWidth() / 2);
        // Screen rows grow downward, so a point below the centre (y = -0.75) has a row greater
        // than half the height.
        assertTrue(p[1] > app.getJ3DCanvas1().getViewpoint().getHeight() / 2);
    }

    @Test
    public void eachCornerGetsItsColorPerVertex() throws Exception {
        show("colors.wrl", "Shape { geometry IndexedFaceSet { " + QUAD + " coordIndex [ 0 1 2 3 -1 ]"
            + " color Color { color [ 1 0 0, 1 0 0, 0 1 0, 0 1 0 ] } colorPerVertex TRUE } }\n");
        // The red byte is c >> 16 because c is already masked to 24 bits; c >= 0 rules out the -1
        // that color starts from.
        IntPredicate green = c -> c >= 0 && (c >> 16) < ((c >> 8) & 0xff);
        // The bottom corners are red and the top ones green, so near the bottom-left corner the
        // interpolated colour is still mostly red.
        assertTrue(green.negate().test(color(-.9f, -.9f, 0, green.negate())));
        assertTrue(green.test(color(-.9f, .9f, 0, green)));
    }

    @Test
    public void textureCoordinateOneGivesTheLastTexelAndBackfacesOffHidesTexturedBackFaces() throws Exception {
        show("texture.wrl", "Shape { " + TEXTURE + " geometry IndexedFaceSet { " + QUAD + " coordIndex [ 0 1 2 3 -1 ]"
            + " texCoord TextureCoordinate { point [ 0 0, 1 0, 1 1, 0 1 ] } } }\n");
        // x = .5, y = 1 gives s = .75, t = 1, which lies in the top-right texel.
        assertEquals(0xffff00, color(.5f, 1, 0, c -> c == 0xffff00));
        // x = 1, y = -.5 gives s = 1, t = .25, which lies in the bottom-right texel.
        assertEquals(0x00ff00, color(1, -.5f, 0, c -> c == 0x00ff00));
        // the same quad turned away from the viewer
        show("back.wrl", "Shape { " + TEXTURE + " geometry IndexedFaceSet { " + QUAD + " coordIndex [ 0 3 2 1 -1 ]"
            + " texCoord TextureCoordinate { point [ 0 0, 1 0, 1 1, 0 1 ] } } }\n");
        // The reversed order makes the quad clockwise from +z; with BACKFACES OFF only the white
        // background shows at its centre.
        assertEquals(0xffffff, color(0, 0, 0, c -> c == 0xffffff));
    }

    @Test
    public void normalsAreDrawnOutOfTheFrontSide() throws Exception {
        show("normals.wrl", "Shape { geometry IndexedFaceSet { " + QUAD + " coordIndex [ 0 1 2 3 -1 ] } }\n");
        J3DViewpoint vp = app.getJ3DCanvas1().getViewpoint();
        // app is shared by every test in the class, so the normals flag and the view are put back
        // even when the assertion fails.
        try {
            EventQueue.invokeAndWait(() -> {
                app.getJ3DCanvas1().getJ3DCanvasVars().setPaintNormals(true);
                vp.mouseDown(vp.getWidth() / 2, vp.getHeight() / 2);
                // A drag from the centre turns the view. Seen head on, the normal (0 0 1) would
                // shrink to a single pixel.
                vp.mouseDrag(vp.getWidth() / 2 + vp.getHeight() / 9, vp.getHeight() / 2);
                app.getJ3DCanvas1().refresh();
            });
            // half way along the face normal (0 0 1), whose length is the OPTIONS factor 0.25 (to a pixel or two)
            assertEquals(0x0000c0, color(pixel(0, 0, .125f), 2, c -> c == 0x0000c0));
        } finally {
            EventQueue.invokeAndWait(() -> {
                app.getJ3DCanvas1().getJ3DCanvasVars().setPaintNormals(false);
                // goHome resets the turned view so later pixel positions match pixel().
                vp.goHome();
            });
        }
    }

    @Test
    public void aSharedAppearanceGivesItsMaterialToTheShapeThatUsesIt() throws Exception {
        // DEF/USE shares one Appearance node, so both halves must come out red.
        show("shared.wrl", "Shape { appearance DEF A Appearance { material Material { diffuseColor 1 0 0 } } geometry IndexedFaceSet {"
            + " coord Coordinate { point [ -1 -1 0, 0 -1 0, 0 1 0, -1 1 0 ] } coordIndex [ 0 1 2 3 -1 ] } }\n"
            + "Shape { appearance USE A geometry IndexedFaceSet {"
            + " coord Coordinate { point [ 0 -1 0, 1 -1 0, 1 1 0, 0 1 0 ] } coordIndex [ 0 1 2 3 -1 ] } }\n");
        assertEquals(0xff0000, color(-.5f, 0, 0, c -> c == 0xff0000));
        assertEquals(0xff0000, color(.5f, 0, 0, c -> c == 0xff0000));
    }

    @Test
    public void paintedVerticesAndTheSelectionBoxShowTheirOwnColors() throws Exception {
        // colours per vertex and, as loaded, normals per face: two triangles, so corners and vertices differ
        show("paint.wrl", "Shape { geometry IndexedFaceSet { " + QUAD + " coordIndex [ 0 1 2 -1 0 2 3 -1 ]"
            + " color Color { color [ 1 0 0, 1 0 0, 0 1 0, 0 1 0 ] } colorPerVertex TRUE } }\n");
        J3DCanvasVars vars = app.getJ3DCanvas1().getJ3DCanvasVars();
        try {
            EventQueue.invokeAndWait(() -> {
                vars.setPaintSelectionBox(true);
                app.getJ3DCanvas1().refresh();
            });
            // red stripes on the odd rows of the faces
            assertEquals(0xff0000, color(pixel(.5f, -.5f, 0), 1, c -> c == 0xff0000));
            EventQueue.invokeAndWait(() -> {
                vars.setPaintSelectionBox(false);
                // Vertices alone, with faces off, so the pixel at the corner is the vertex mark
                // and not the face beneath it.
                vars.setPaintVertices(true);
                vars.setPaintFaces(false);
                app.getJ3DCanvas1().refresh();
            });
            // the mixed bindings give no colour per vertex: the vertex colour, not a corner's
            assertEquals(0x000000, color(-1, 1, 0, c -> c == 0x000000));
        } finally {
            EventQueue.invokeAndWait(() -> {
                vars.setPaintVertices(false);
                vars.setPaintFaces(true);
            });
        }
    }
}
