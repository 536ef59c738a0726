/*
 * Runs TetraMeshReader on its own thread, which fills the TetraMesh of a WrlTetraMeshIsoSurface.
 * The mesh is built from text, written by TetraMeshWriter and read back. A header with no
 * TetraMesh node gives an empty mesh.
 */
package mesh;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

import wrl.WrlSceneGraph;
import wrl.WrlTetraMeshIsoSurface;

public class TetraMeshReaderTest {

	/**
	 * Waits at most five seconds for the reader thread, so a reader that never ends fails the test
	 * and does not hang it.
	 */
	private static TetraMesh read(InputStream is) throws Exception {
		WrlTetraMeshIsoSurface tmis = new WrlTetraMeshIsoSurface();
		Thread t = new TetraMeshReader(new WrlSceneGraph(), tmis, new BufferedInputStream(is));
		t.start();
		t.join(5000);
		assertFalse("reader still running", t.isAlive());
		return tmis.getTetraMesh();
	}

	/**
	 * Index 7 is the last vertex of the second tetrahedron. Coord index 14 = 3·4 + 2 is the z of
	 * vertex 4. The ten floats are five values of dimension 2.
	 */
	private static void assertMesh(TetraMesh tm) {
		assertEquals(2, tm.getNumberOfTetrahedra());
		assertEquals(4, tm.getTetrahedra().get(7));
		assertEquals(5, tm.getNumberOfVertices());
		assertEquals(1.5f, tm.getCoord().get(14), 0f);
		assertEquals(2, tm.getDimensionValues());
		assertEquals(5, tm.getNumberOfValues());
		assertArrayEquals(new float[] { 0, 1, 1, 2, 2, 3, 3, 4, -4, 5 },
			Arrays.copyOf(tm.getValues().getArray(), 10), 0f);
	}

	@Test
	public void writtenMeshReadsBack() throws Exception {
		TetraMesh tm = read(new ByteArrayInputStream((TetraMesh.HEADER + "\n# a comment\n"
			+ "TetraMesh {\n debug FALSE\n tetrahedra [ 0 1 2 3, 1 2 3 4 ]\n"
			+ " coord Coordinate { point [ 0 0 0, 1 0 0, 0 1 0, 0 0 1, 1 1 1.5 ] }\n"
			+ " property Value { binding PER_VERTEX dimension 2\n"
			+ "  data [ 0 1, 1 2, 2 3, 3 4, -4 5 ] }\n}\n").getBytes()));

		// written by TetraMeshWriter (to <name>.wrl) and read back
		File f = File.createTempFile("tetra", ".tm");
		// The writer takes the .tm path but writes the .wrl beside it, so only the .tm name is
		// needed and that file is deleted.
		File wrl = new File(f.getPath().replaceAll("\\.tm$", ".wrl"));
		f.delete();
		wrl.deleteOnExit();
		new TetraMeshWriter(tm, f.getPath(), null).run();
		assertTrue(tm.getDone());
		try (InputStream is = new FileInputStream(wrl)) {
			assertMesh(read(is));
		}
	}

	@Test
	public void headerWithoutTetraMeshEndsWithAnEmptyMesh() throws Exception {
		assertEquals(0, read(new ByteArrayInputStream((TetraMesh.HEADER + "\nGroup { }\n").getBytes()))
			.getNumberOfVertices());
	}
}
