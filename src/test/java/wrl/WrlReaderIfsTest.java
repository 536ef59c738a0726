/*
 * Runs WrlReaderIfs on its own thread for the Inventor and HHM formats and checks the single
 * IndexedFaceSet it builds: coordinates, faces, per-face colours, normals, texture coordinates and
 * material fields. It also checks that an Inventor file with no Separator, or with nothing after
 * the header, leaves the graph with no children.
 */
package wrl;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class WrlReaderIfsTest {

	/**
	 * A reader still running after five seconds fails the test instead of hanging it.
	 */
	private static void read(Thread reader) throws Exception {
		reader.start();
		reader.join(5000);
		assertFalse("reader still running", reader.isAlive());
	}

	private static BufferedInputStream in(String s) {
		return new BufferedInputStream(new ByteArrayInputStream(s.getBytes()));
	}

	/**
	 * Each successful read must give exactly one Shape holding an IndexedFaceSet.
	 */
	private static WrlIndexedFaceSet ifs(WrlSceneGraph wrl) {
		assertEquals(1, wrl.getNumberOfChildren());
		return (WrlIndexedFaceSet)((WrlShape)wrl.getChild(0)).getGeometry();
	}

	private static void assertVec(float[] expected, mesh.VecFloat v) {
		assertArrayEquals(expected, java.util.Arrays.copyOf(v.getArray(), v.size()), 0f);
	}

	private static void assertVec(int[] expected, mesh.VecInt v) {
		int[] a = new int[v.size()];
		for (int i = 0; i < a.length; i++) a[i] = v.get(i);
		assertArrayEquals(expected, a);
	}

	/**
	 * SQUARE and TWO_TRIANGLES are the unit square and its split along the diagonal 0-2, which
	 * both formats must produce.
	 */
	private static final float[] SQUARE = { 0,0,0, 1,0,0, 1,1,0, 0,1,0 };
	private static final int[] TWO_TRIANGLES = { 0,1,2,-1, 0,2,3,-1 };

	@Test
	public void inventor() throws Exception {
		WrlSceneGraph wrl = new WrlSceneGraph();
		// PER_FACE material binding gives one diffuse colour per face and colorPerVertex false.
		// PER_VERTEX_INDEXED normal binding gives normalPerVertex true, with one shared normal.
		read(new WrlReaderIfs(wrl, in("#Inventor V2.0 ascii\n\nSeparator {\n"
			+ " Material { ambientColor 0.1 0.1 0.1 diffuseColor [ 1 0 0, 0 0 1 ]\n"
			+ "  specularColor 0.5 0.5 0.5 emissiveColor 0 0 0.25 shininess 0.75 transparency 0.5 }\n"
			+ " MaterialBinding { value PER_FACE }\n"
			+ " Coordinate3 { point [ 0 0 0, 1 0 0, 1 1 0, 0 1 0 ] }\n"
			+ " Normal { vector [ 0 0 1 ] }\n NormalBinding { value PER_VERTEX_INDEXED }\n"
			+ " IndexedFaceSet { coordIndex [ 0, 1, 2, -1, 0, 2, 3, -1 ] normalIndex [ 0 0 0 -1 0 0 0 -1 ] }\n}\n"),
			WrlReaderIfs.IFSR_LOAD_IV));
		WrlShape sh = (WrlShape)wrl.getChild(0);
		WrlIndexedFaceSet ifs = ifs(wrl);
		assertVec(SQUARE, ifs.getCoordValue());
		assertVec(TWO_TRIANGLES, ifs.getCoordIndex());
		assertVec(new float[] { 1,0,0, 0,0,1 }, ifs.getColorValue());
		assertFalse(ifs.getColorPerVertex());
		assertVec(new float[] { 0,0,1 }, ifs.getNormalValue());
		assertVec(new int[] { 0,0,0,-1, 0,0,0,-1 }, ifs.getNormalIndex());
		assertTrue(ifs.getNormalPerVertex());
		WrlMaterial m = (WrlMaterial)((WrlAppearance)sh.getAppearance()).getMaterial();
		assertArrayEquals(new float[] { 0.5f,0.5f,0.5f }, m.getSpecularColor(), 0f);
		assertArrayEquals(new float[] { 0,0,0.25f }, m.getEmissiveColor(), 0f);
		// Shininess and transparency are checked as their text field values.
		assertEquals("0.75", m.getFieldValue(4));       // shininess
		assertEquals("0.5", m.getFieldValue(6));        // transparency

		// no Separator up to the end of the file: the reader fails and ends
		read(new WrlReaderIfs(wrl, in("#Inventor V2.0 ascii\nCoordinate3 { point [ 0 0 0 ] }\n"),
			WrlReaderIfs.IFSR_LOAD_IV));
		// The same graph held one shape after the first read and has none after this failed one.
		assertEquals(0, wrl.getNumberOfChildren());
		// nothing after the header, not even its newline
		read(new WrlReaderIfs(wrl, in(WrlReaderIfs.IV_HEADER), WrlReaderIfs.IFSR_LOAD_IV));
		assertEquals(0, wrl.getNumberOfChildren());
	}

	@Test
	public void hhm() throws Exception {
		WrlSceneGraph wrl = new WrlSceneGraph();
		// Vertex and face ids start at 1 and become 0-based indices, so Face 1 1 2 3 gives 0 1 2.
		// Each face's rgb becomes one colour with its own colorIndex entry. Corner 3 2 gives
		// vertex 3 a uv only within face 2.
		read(new WrlReaderIfs(wrl, in(
			  "Vertex 1 0 0 0 {wid=1 normal=(0 0 1) uv=(0 0)}\n"
			+ "Vertex 2 1 0 0 {wid=2 normal=(0 0 1) uv=(1 0)}\n"
			+ "Vertex 3 1 1 0\nVertex 4 0 1 0\n"
			+ "Face 1 1 2 3 {matid=0 rgb=(1 0 0)}\nFace 2 1 3 4 {matid=1 rgb=(0 0 1)}\n"
			+ "Corner 3 2 {wid=3 normal=(0 0 1) uv=(1 1)}\n"),
			WrlReaderIfs.IFSR_LOAD_HHM));
		WrlIndexedFaceSet ifs = ifs(wrl);
		assertVec(SQUARE, ifs.getCoordValue());
		assertVec(TWO_TRIANGLES, ifs.getCoordIndex());
		assertVec(new float[] { 1,0,0, 0,0,1 }, ifs.getColorValue());
		assertVec(new int[] { 0, 1 }, ifs.getColorIndex());
		assertFalse(ifs.getColorPerVertex());
		// Entries are the uv of vertex 1, the uv of vertex 2, then the corner uv.
		assertVec(new float[] { 0,0, 1,0, 1,1 }, ifs.getTexCoordValue());
		// vertex uv for vertices 0 and 1, corner uv for vertex 2 in face 1
		assertVec(new int[] { 0,1,-1,-1, 0,2,-1,-1 }, ifs.getTexCoordIndex());
	}
}
