package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class PolylinesTest
{
	@Test
	public void coordIndexIsSplitAtMinusOne()
	{
		VecInt ci = new VecInt(new int[] {0, 1, 2, -1, 4, 3});
		Polylines p = new Polylines(ci);
		assertEquals(2, p.getNumberOfPolylines());
		assertEquals(3, p.getNumberOfPolylineIndices(0));
		assertEquals(2, p.getNumberOfPolylineIndices(1));
		assertEquals(3, p.getPolylineCoordIndex(1, 1));
		assertEquals(5, p.getNumberOfVertices());
		p.setPolylineCoordIndex(1, 0, 7);
		assertEquals(7, ci.get(4));
		assertEquals(-1, ci.getBack());
		assertEquals(0, new Polylines(new VecInt()).getNumberOfPolylines());
	}
}
