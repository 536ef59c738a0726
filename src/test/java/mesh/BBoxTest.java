package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class BBoxTest
{
	@Test
	public void boxOfPointsWithFlatAxisPadded()
	{
		// flat along z: padded by 5% of the smallest non-zero half side (1)
		BBox b = new BBox(3, new VecFloat(new float[] {0, 0, 1, 2, 4, 1, 1, 1, 1}), false);
		assertArrayEquals(new float[] {0, 0, 0.95f}, b.getMin(), 1e-6f);
		assertArrayEquals(new float[] {2, 4, 1.05f}, b.getMax(), 1e-6f);
		// wireframe: 8 corners, 12 edges each along one axis
		assertEquals(24, b.getCoord().size());
		assertEquals(36, b.getCoordIndex().size());
		for (int e = 0; e < 12; e++)
		{
			assertEquals(1, Integer.bitCount(b.getCoordIndex(3 * e) ^ b.getCoordIndex(3 * e + 1)));
			assertEquals(-1, b.getCoordIndex(3 * e + 2));
		}
		assertEquals(2f, b.getCoord(3 * 7), 0f);
		assertEquals(4f, b.getCoord(3 * 7 + 1), 0f);
	}

	@Test
	public void cubeSubBoxAndSteps()
	{
		BBox b = new BBox(3, new VecFloat(new float[] {0, 0, 0, 2, 4, 2}), true);
		assertArrayEquals(new float[] {-1, 0, -1}, b.getMin(), 1e-6f);
		assertArrayEquals(new float[] {3, 4, 3}, b.getMax(), 1e-6f);
		BBox s = b.makeSubBox(1);
		assertArrayEquals(new float[] {0, 1, 0}, s.getMin(), 1e-6f);
		assertArrayEquals(new float[] {2, 3, 2}, s.getMax(), 1e-6f);
		b.indxInc(0);
		assertEquals(3f, b.getMin(0), 1e-6f);
		assertEquals(7f, b.getCoord(3), 1e-6f);   // the wireframe moves along
		b.indxDec(0);
		assertEquals(-1f, b.getMin(0), 1e-6f);
	}
}
