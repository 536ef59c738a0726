/*
 * Reads VRML 2.0 text with WrlReaderWrl on its own thread into a WrlSceneGraph. It checks node
 * types, field values and DEF/USE links, then writes the graph with WrlWriter and reads it back to
 * the same tree. A second write must give the same text. Other tests cover malformed and cut-off
 * files, scene counts, show flags, bounding boxes, a Transform's matrix and a normal carried
 * through a scaled Transform.
 */
package wrl;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import mesh.BBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WrlReaderWrlTest {

  /**
   * Each test gets a fresh temporary folder, so reusing file names such as in.wrl across tests is
   * harmless.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The seven top-level nodes are WorldInfo, Viewpoint, PointLight, Group G, Transform T and two
   * Shapes. M is defined twice, and S1, A, M and C are reused with USE.
   */
  static final String VRML = "#VRML V2.0 utf8\n"
    + "WorldInfo { title \"T\\\\\" info [ \"a\" \"\" \"b\" ] }\n"
    + "Viewpoint { position 0 0 5 description \"front\" }\n"
    + "PointLight { location 1 2 3 on FALSE }\n"
    + "DEF G Group { children [ DEF S1 Shape {\n"
    + " appearance DEF A Appearance {\n"
    + "  material DEF M Material { diffuseColor 1 0 0 emissiveColor 0 0 1 }\n"
    + "  texture PixelTexture { image 2 1 3 0xFF0000 0x00FF00 repeatT FALSE }\n"
    + "  textureTransform TextureTransform { rotation 0.5 } }\n"
    + " geometry IndexedFaceSet {\n"
    + "  coord DEF C Coordinate { point [ 0 0 0, 1 0 0, 0 1 0 ] } coordIndex [ 0 1 2 -1 ]\n"
    + "  normal Normal { vector [ 0 0 1 ] } normalPerVertex FALSE\n"
    + "  color Color { color [ 1 0 0 ] } colorPerVertex FALSE\n"
    + "  texCoord TextureCoordinate { point [ 0 0, 1 0, 0 1 ] } } } ] }\n"
    + "DEF T Transform { translation 1 2 3 rotation 0 0 1 1.5 children [\n"
    + " Switch { whichChoice 1 choice [\n"
    + "  Shape { appearance Appearance { material USE M texture ImageTexture { url \"a.png\" repeatT FALSE } }\n"
    + "   geometry IndexedLineSet { coord Coordinate { point [ 0 0 0 1 1 1 ] } coordIndex [ 0 1 -1 ] } }\n"
    + "  Shape { appearance USE A geometry PointSet { coord Coordinate { point [ 2 2 2 ] } } } ] }\n"
    + " USE S1 ] }\n"
    + "Shape { appearance Appearance { material DEF M Material { diffuseColor 0 1 0 }\n"
    + "  texture MovieTexture { url \"my movie.mpg\" loop FALSE repeatT FALSE } }\n"
    + " geometry PointSet { coord Coordinate { point [ 0 0 0 ] } } }\n"
    + "Shape { appearance Appearance { material USE M } geometry IndexedFaceSet { coord USE C coordIndex [ 0 2 1 -1 ] } }\n";

  File file(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
  }

  /**
   * getDone is asserted even for the malformed files below, so a failed read must still mark the
   * graph done.
   */
  static WrlSceneGraph read(File f) throws Exception {
    WrlSceneGraph wrl = new WrlSceneGraph();
    try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(f))) {
      WrlReaderWrl reader = new WrlReaderWrl(wrl, is);
      reader.start();
      reader.join();
    }
    assertTrue(wrl.getDone());
    return wrl;
  }

  /**
   * WrlWriter writes the file on its own thread. The text returned is what the next read and the
   * final comparison use.
   */
  String write(WrlSceneGraph wrl, String name) throws Exception {
    File f = new File(tmp.getRoot(), name + ".wrl");
    WrlWriter writer = new WrlWriter(wrl, f.getPath(), null);
    writer.start();
    writer.join();
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  /**
   * The same checks serve the original read, the read with an unterminated final comment and the
   * read-back of the written text.
   */
  static void check(WrlSceneGraph wrl) {
    assertEquals(7, wrl.getNumberOfChildren());
    WrlWorldInfo info = (WrlWorldInfo)wrl.getChild(0);
    // Both backslashes stay as written, and the quote after them closes the title.
    assertEquals("T\\\\", info.getTitle());  // an escaped backslash ends the string
    // The empty string "" counts as one of the three entries.
    assertEquals(3, info.getInfo().size());
    assertEquals("front", ((WrlViewpoint)wrl.getChild(1)).getDescription());
    assertEquals(5f, ((WrlViewpoint)wrl.getChild(1)).getPosition()[2], 0f);
    WrlPointLight light = (WrlPointLight)wrl.getChild(2);
    assertFalse(light.getOn());
    assertEquals(3f, light.getLocation()[2], 0f);

    WrlGroup g = (WrlGroup)wrl.getChild(3);
    assertEquals("G", g.getName());
    WrlShape s1 = (WrlShape)g.getChild(0);
    WrlAppearance a = (WrlAppearance)s1.getAppearance();
    WrlMaterial m1 = (WrlMaterial)a.getMaterial();
    assertArrayEquals(new float[] { 1, 0, 0 }, m1.getDiffuseColor(), 0f);
    assertArrayEquals(new float[] { 0, 0, 1 }, m1.getEmissiveColor(), 0f);
    WrlPixelTexture pix = (WrlPixelTexture)a.getTexture();
    assertEquals(2, pix.getImg().getWidth());
    // The PixelTexture image is 2 by 1 with three components. Pixel 1 is compared without its
    // alpha byte.
    assertEquals(0x00FF00, pix.getImg().get(1, 0) & 0xFFFFFF);
    assertEquals("TRUE", pix.getFieldValue(2));
    // Field 3 reads FALSE, as repeatT was given in the file. Field 2 was not given and reads TRUE.
    assertEquals("FALSE", pix.getFieldValue(3));
    assertTrue(a.getTextureTransform() instanceof WrlTextureTransform);
    WrlIndexedFaceSet ifs = (WrlIndexedFaceSet)s1.getGeometry();
    assertEquals("C", ifs.getCoord().getName());
    assertEquals(3, ifs.getNumberOfCoord());
    // The count of 4 includes the closing -1.
    assertEquals(4, ifs.getCoordIndex().size());
    assertEquals(1, ifs.getNumberOfNormal());
    assertEquals(1, ifs.getNumberOfColor());
    assertEquals(3, ifs.getNumberOfTexCoord());
    assertFalse(ifs.getNormalPerVertex());

    WrlTransform t = (WrlTransform)wrl.getChild(4);
    assertArrayEquals(new float[] { 1, 2, 3 }, t.getTranslation(), 0f);
    assertEquals(1.5f, t.getRotationAngle(), 0f);
    WrlSwitch sw = (WrlSwitch)t.getChild(0);
    assertEquals(1, sw.getWhichChoice());
    assertEquals(2, sw.getNumberOfChildren());
    // USE S1 becomes a WrlUse that points at the same Shape object as the first child of G.
    assertSame(s1, ((WrlUse)t.getChild(1)).getUse());
    WrlShape c0 = (WrlShape)sw.getChild(0);
    WrlAppearance a0 = (WrlAppearance)c0.getAppearance();
    assertSame(m1, ((WrlUse)a0.getMaterial()).getUse());
    WrlImageTexture img = (WrlImageTexture)a0.getTexture();
    assertEquals("a.png", img.getUrl().get(0));
    assertEquals("FALSE", img.getFieldValue(3));
    WrlIndexedLineSet ils = (WrlIndexedLineSet)c0.getGeometry();
    assertEquals(2, ils.getNumberOfCoord());
    assertEquals(3, ils.getCoordIndex().size());
    WrlShape c1 = (WrlShape)sw.getChild(1);
    // Appearance A reused under the Switch resolves to the very object defined in S1.
    assertSame(a, ((WrlUse)c1.getAppearance()).getUse());
    assertEquals(1, ((WrlPointSet)c1.getGeometry()).getNumberOfCoord());

    // a later DEF M replaces the first for the USE M after it
    WrlAppearance a5 = (WrlAppearance)((WrlShape)wrl.getChild(5)).getAppearance();
    // This Shape defines M again, and the USE M in the last Shape must resolve to this new node,
    // not to m1.
    WrlMaterial m2 = (WrlMaterial)a5.getMaterial();
    assertArrayEquals(new float[] { 0, 1, 0 }, m2.getDiffuseColor(), 0f);
    WrlMovieTexture mov = (WrlMovieTexture)a5.getTexture();
    assertEquals("my movie.mpg", mov.getUrl().get(0));
    assertFalse(mov.getLoop());
    assertTrue(mov.getRepeatS());
    assertFalse(mov.getRepeatT());
    WrlAppearance a6 = (WrlAppearance)((WrlShape)wrl.getChild(6)).getAppearance();
    assertSame(m2, ((WrlUse)a6.getMaterial()).getUse());
    // Coordinates reached through USE C still count as three.
    assertEquals(3, ((WrlIndexedFaceSet)((WrlShape)wrl.getChild(6)).getGeometry()).getNumberOfCoord());
  }

  @Test
  public void readWriteReadBack() throws Exception {
    WrlSceneGraph wrl = read(file("in.wrl", VRML));
    check(wrl);
    check(read(file("end.wrl", VRML + "# a last comment, no newline")));
    String text = write(wrl, "out");
    WrlSceneGraph back = read(file("back.wrl", text));
    check(back);
    // Writing the read-back graph must reproduce the text byte for byte, so a read and write round
    // trip is stable.
    assertEquals(text, write(back, "out2"));
  }

  /**
   * The timeout turns a reader that never ends on bad input into a failure.
   */
  @Test(timeout = 10000)
  public void malformedFileFailsAndDiscardsTheGraph() throws Exception {
    // Reading this file fails, and the WorldInfo read before the Shape with a Box is not kept
    // either.
    WrlSceneGraph wrl = read(file("bad.wrl",
      "#VRML V2.0 utf8\nWorldInfo { }\nGroup { children [ Shape { geometry Box { } } ] }\n"));
    assertEquals(0, wrl.getNumberOfChildren());
    // A file without the VRML header gives no children.
    assertEquals(0, read(file("nohead.wrl", "WorldInfo { }\n")).getNumberOfChildren());
    // files cut off inside a skipped node or a string list end the reader
    assertEquals(0, read(file("cut1.wrl", "#VRML V2.0 utf8\nBackground { skyColor [ 0 0 1")).getNumberOfChildren());
    // This file, like the one cut inside Background, ends inside a string list, yet the reader
    // ends with an empty graph.
    assertEquals(0, read(file("cut2.wrl", "#VRML V2.0 utf8\nWorldInfo { info [ \"a\"")).getNumberOfChildren());
  }

  @Test
  public void sceneGraphCountsShowAndBBox() throws Exception {
    WrlSceneGraph wrl = read(file("two.wrl", "#VRML V2.0 utf8\n"
      + "Shape { geometry IndexedFaceSet { coord Coordinate { point [ 0 0 0, 1 0 0, 0 1 0, 1 1 0 ] }"
      + " coordIndex [ 0 1 3 2 -1 ] color Color { color [ 1 0 0 ] } colorPerVertex FALSE } }\n"
      + "Transform { translation 10 0 0 scale 2 2 2 children [ Shape { geometry IndexedFaceSet {"
      + " coord Coordinate { point [ 0 0 0, 1 0 0, 0 0 1 ] } coordIndex [ 0 1 2 -1 ] } } ] }\n"));
    // The shapes have 4 + 3 = 7 coordinates and one face each. The first face is a quad, so the
    // scene is not a triangle mesh.
    assertEquals(2, wrl.getNumberOfShapes());
    assertEquals(7, wrl.getNumberOfCoord());
    assertEquals(2, wrl.getNumberOfFaces());
    assertFalse(wrl.isTriangleMesh());
    assertTrue(wrl.hasColors());  // the first shape has colours, the last has none

    WrlTransform t = (WrlTransform)wrl.getChild(1);
    // After showInvert the Transform is hidden and the first Shape still shows. showAll shows the
    // Transform again.
    wrl.showInvert();
    assertFalse(t.getShow());
    assertTrue(wrl.getChild(0).getShow());
    wrl.showAll();
    assertTrue(t.getShow());

    BBox bb = wrl.makeBBox();  // world coordinates
    assertArrayEquals(new float[] { 0, 0, 0 }, bb.getMin(), 0f);
    // Scale 2 then translation 10 maps the triangle to (10,0,0), (12,0,0) and (10,0,2). Together
    // with the square this gives max (12,1,2).
    assertArrayEquals(new float[] { 12, 1, 2 }, bb.getMax(), 0f);
    wrl.updateBBoxes();        // a Transform's bbox is in its own frame
    // The children span 1 in x, 0 in y and 1 in z, before the scale and translation are applied.
    assertArrayEquals(new float[] { 1, 0, 1 }, t.getBboxSize(), 0f);
  }

  @Test
  public void matrixOfTransform() {
    WrlTransform t = new WrlTransform();
    t.getCenter()[0] = 1;
    t.getScale()[0] = 2; t.getScale()[1] = 2; t.getScale()[2] = 2;
    t.getTranslation()[1] = 5;
    t.setRotationAngle((float)(Math.PI / 2));  // about 0 0 1
    float[] q = new float[3];
    new WrlMatrix(t).transformPoint(new float[] { 2, 0, 0 }, q);
    // From (2,0,0): subtract the centre to get (1,0,0), scale to (2,0,0), rotate 90° about z to
    // (0,2,0), add the centre to get (1,2,0), then add the translation to reach (1,7,0).
    assertArrayEquals(new float[] { 1, 7, 0 }, q, 1e-5f);
  }

  @Test
  public void useNodesAndScaledNormals() throws Exception {
    WrlSceneGraph wrl = read(file("in.wrl", VRML));
    // After adding missing materials, the Switch's second Shape still holds its appearance as a
    // WrlUse.
    wrl.addMissingMaterialNodes();  // through appearance USE A and material USE M
    WrlShape c1 = (WrlShape)((WrlSwitch)((WrlTransform)wrl.getChild(4)).getChild(0)).getChild(1);
    assertTrue(c1.getAppearance() instanceof WrlUse);

    wrl = read(file("tri.wrl", "#VRML V2.0 utf8\n"
      + "Transform { scale 1 2 1 children [ Shape { geometry DEF F IndexedFaceSet {"
      + " coord Coordinate { point [ 0 0 0, 1 0 0, 0 1 0 ] } coordIndex [ 0 1 2 -1 ] } } ] }\n"
      + "Shape { geometry USE F }\n"));
    // Both Shapes draw the same triangle F, so every face is a triangle.
    assertTrue(wrl.isTriangleMesh());
    // the plane x + y = 1 scaled by 2 in y is x + y/2 = 1
    wrl.makeSelection();
    float[] n = new float[3];
    float s = (float)Math.sqrt(0.5), r = (float)Math.sqrt(0.2);
    WrlSelection sel = wrl.getSelection();
    // The scale (1,2,1) carries the normal (s,s,0) to (s, s/2, 0). Its length is s·√1.25, so it
    // normalises to (2/√5, 1/√5, 0) = (2r, r, 0).
    sel.getMatrix(sel.getShapeIndex(wrl.use("F"))).transformNormal(new float[] { s, s, 0 }, n);
    assertArrayEquals(new float[] { 2 * r, r, 0 }, n, 1e-5f);
  }
}
