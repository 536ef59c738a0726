package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class BBoxTest
{
	@Test
	public void flatAxesArePadded()
	{
		// flat along z: padded by 5% of the smallest non-zero half side (1)
		BBox b = new BBox(3, new float[] {0, 0, 1}, new float[] {2, 4, 1}, false);
		// Half sides are 1 and 2, so z grows by 5% of 1, which is 0.05, each way.
		assertArrayEquals(new float[] {0, 0, 0.95f}, b.getMin(), 1e-6f);
		assertArrayEquals(new float[] {2, 4, 1.05f}, b.getMax(), 1e-6f);
		// a single point: by 0.05 on each axis, so that the view has a size to scale to
		b = new BBox(3, new float[] {1, 1, 1}, new float[] {1, 1, 1}, false);
		assertArrayEquals(new float[] {0.95f, 0.95f, 0.95f}, b.getMin(), 1e-6f);
		assertArrayEquals(new float[] {1.05f, 1.05f, 1.05f}, b.getMax(), 1e-6f);
	}

	@Test
	public void setMinAndMaxMoveCenterAndCorners()
	{
		BBox b = new BBox(2);
		b.setMax(new float[] {2, 4});
		b.setMin(new float[] {-2, 0});
		assertArrayEquals(new float[] {0, 2}, b.getCenter(), 1e-6f);
		// Corners are stored flat, two values each: corner 3 starts at index 2 * 3 = 6, so index 7
		// is its y.
		assertEquals(2, b.getCoord(6), 1e-6f);     // corner 3 = (max x, max y)
		assertEquals(4, b.getCoord(7), 1e-6f);
		assertEquals(-2, b.getCoord(0), 1e-6f);    // corner 0 = (min x, min y)
	}
}
