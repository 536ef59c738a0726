package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class TetraIsoSurfaceTest
{
	private VecFloat _coord = new VecFloat();
	private VecInt _coordIndex = new VecInt();
	private VecInt _colorIndex = new VecInt();

	private void contour(float v0, float v1, float v2, float v3) throws InterruptedException
	{
		TetraMesh t = new TetraMesh();
		t.getCoord().pushBack(new float[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1});
		t.getTetrahedra().pushBack(0, 1, 2, 3);
		t.getValues().pushBack(new float[] {v0, v1, v2, v3});
		VecInt axis = new VecInt();
		axis.pushBack(0);
		VecFloat level = new VecFloat();
		level.pushBack(0.25f);
		VecFloat color = new VecFloat();
		TetraIsoSurface s = new TetraIsoSurface(t, axis, level, TetraIsoSurface.Inside.LT,
			_coord, _coordIndex, color, _colorIndex);
		s.start();
		s.join();
		assertTrue(t.getDone());
		assertEquals(18, color.size());
	}

	private void assertInts(int[] expected, VecInt v)
	{
		assertEquals(expected.length, v.size());
		for (int i = 0; i < expected.length; i++)
		{
			assertEquals(expected[i], v.get(i));
		}
	}

	@Test
	public void oneTetrahedronOneLevel() throws InterruptedException
	{
		// one vertex inside: a triangle on its three edges, at a quarter of each
		contour(0, 1, 1, 1);
		float[] tri = {0.25f, 0, 0, 0, 0.25f, 0, 0, 0, 0.25f};
		assertEquals(tri.length, _coord.size());
		for (int i = 0; i < tri.length; i++)
		{
			assertEquals(tri[i], _coord.get(i), 1e-6f);
		}
		assertInts(new int[] {0, 1, 2, -1}, _coordIndex);
		assertInts(new int[] {0}, _colorIndex);
		// two vertices inside: a quad on the four edges that join inside and outside
		contour(0, 0, 1, 1);
		assertEquals(12, _coord.size());
		assertInts(new int[] {0, 1, 3, 2, -1}, _coordIndex);
	}
}
