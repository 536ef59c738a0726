/*
 * Checks triangle counting in MeshFaces and the face normals, vertex normals and centroids that
 * MeshFacesGeometry computes from a flat xyz array.
 */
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
	public void faceOfFewerThanThreeIndicesHasNoTriangle()
	{
		// two triangles and a one-index face
		MeshFaces m = new MeshFaces(new VecInt(new int[] {0, 1, 2, -1, 2, 1, 3, -1, 4, -1}));
		// The one-index face adds no triangle.
		assertEquals(2, m.getNumberOfTriangles());
	}

	@Test
	public void normalsFollowCounterClockwiseOrder()
	{
		// Points 0 to 4 are (0,0,0), (2,0,0), (2,2,0), (0,2,0) and (0,0,2).
		VecFloat xyz = new VecFloat(new float[] {0, 0, 0, 2, 0, 0, 2, 2, 0, 0, 2, 0, 0, 0, 2});
		// a square, counter-clockwise seen from +z, and a triangle, counter-clockwise seen from -y
		MeshFacesGeometry g = new MeshFacesGeometry(new MeshFaces(new VecInt(new int[] {0, 1, 2, 3, -1, 0, 1, 4, -1})));
		VecFloat n = new VecFloat();
		g.appendFaceNormals(xyz, n);
		// For the triangle, (2,0,0) × (0,0,2) = (0,-4,0), which normalises to (0,-1,0).
		assertVec(new float[] {0, 0, 1, 0, -1, 0}, n);
		float[] raw = new float[3];
		g.computeFaceNormal(xyz, 0, raw, false);
		// Unnormalised, the square's normal has length 8, twice its area of 4.
		assertArrayEquals(new float[] {0, 0, 8}, raw, 1e-6f);
		VecFloat vn = new VecFloat(new float[] {7});   // appended after what is already there
		g.appendVertexNormals(xyz, vn);
		float s = (float) Math.sqrt(80);
		// Vertices 0 and 1 lie in both faces and get (0,0,8) + (0,-4,0) = (0,-4,8), divided by
		// √80.
		assertVec(new float[] {7, 0, -4 / s, 8 / s, 0, -4 / s, 8 / s, 0, 0, 1, 0, 0, 1, 0, -1, 0}, vn);
		VecFloat c = new VecFloat();
		g.appendMarkedFaceCentroids(xyz, c, new boolean[] {false, true});
		// Only face 1 is marked: its centroid is ((0+2+0)/3, 0, (0+0+2)/3).
		assertVec(new float[] {2 / 3f, 0, 2 / 3f}, c);
	}
}
