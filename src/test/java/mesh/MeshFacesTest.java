package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class MeshFacesTest
{
	private static void assertVec(float[] expected, VecFloat v)
	{
		assertEquals(expected.length, v.size());
		for (int i = 0; i < expected.length; i++)
		{
			assertEquals("at " + i, expected[i], v.get(i), 1e-6f);
		}
	}

	@Test
	public void facesAndCorners()
	{
		// two triangles and a one-index face; the missing final -1 is added
		MeshFaces m = new MeshFaces(new VecInt(new int[] {0, 1, 2, -1, 2, 1, 3, -1, 4}));
		assertEquals(3, m.getNumberOfFaces());
		assertEquals(2, m.getNumberOfTriangles());
		assertFalse(m.isTri());
		assertEquals(5, m.getNumberOfVertices());
		assertEquals(7, m.getNumberOfCorners());
		assertEquals(5, m.getFaceCoordIndexCorner(1, 2));
		assertEquals(6, m.getCorner(1, 3));
		assertEquals(2, m.getFaceNextCoordIndex(1, 3));
		assertEquals(3, m.getFacePrevCoordIndex(1, 2));
		assertTrue(m.isFaceEdge(1, 1, 3));
		assertFalse(m.isFaceEdge(1, 3, 1));
		// per-corner values: an index of the same layout, or the corner number when there is none
		assertEquals(9, m.getFaceOtherCoordIndex(1, 2, new VecInt(new int[] {5, 6, 7, -1, 8, 8, 9, -1, 5, -1})));
		assertEquals(5, m.getFaceOtherCoordIndex(1, 2, new VecInt()));
		MeshFaces q = new MeshFaces(new VecInt(new int[] {0, 1, 2, 3, -1}));
		assertTrue(q.isQuad());
		assertEquals(2, q.getNumberOfTriangles());
	}

	@Test
	public void dualFaceOfTheOnlyInnerVertex()
	{
		// a tetrahedron without its face (1 2 3): only vertex 0 has no boundary edge
		MeshFaces m = new MeshFaces(new VecInt(new int[] {0, 2, 1, -1, 0, 1, 3, -1, 0, 3, 2, -1}));
		VecInt dual = new VecInt();
		m.appendDualFaces(null, dual);
		assertEquals(4, dual.size());
		assertEquals(0, dual.get(0));
		assertEquals(2, dual.get(1));
		assertEquals(1, dual.get(2));
		assertEquals(-1, dual.get(3));
	}

	@Test
	public void normalsFollowCounterClockwiseOrder()
	{
		VecFloat xyz = new VecFloat(new float[] {0, 0, 0, 2, 0, 0, 2, 2, 0, 0, 2, 0, 0, 0, 2});
		// a square, counter-clockwise seen from +z, and a triangle, counter-clockwise seen from -y
		MeshFacesGeometry g = new MeshFacesGeometry(new MeshFaces(new VecInt(new int[] {0, 1, 2, 3, -1, 0, 1, 4, -1})));
		VecFloat n = new VecFloat();
		g.appendFaceNormals(xyz, n);
		assertVec(new float[] {0, 0, 1, 0, -1, 0}, n);
		float[] raw = new float[3];
		g.computeFaceNormal(xyz, 0, raw, false);
		assertArrayEquals(new float[] {0, 0, 8}, raw, 1e-6f);
		VecFloat vn = new VecFloat();
		g.appendVertexNormals(xyz, vn);
		float s = (float) Math.sqrt(80);
		assertVec(new float[] {0, -4 / s, 8 / s, 0, -4 / s, 8 / s, 0, 0, 1, 0, 0, 1, 0, -1, 0}, vn);
		VecFloat c = new VecFloat();
		g.appendMarkedFaceCentroids(xyz, c, new boolean[] {false, true});
		assertVec(new float[] {2 / 3f, 0, 2 / 3f}, c);
	}
}
