/*
 * Checks that a final polyline with no closing -1 still counts as a polyline.
 */
package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class PolylinesTest
{
	@Test
	public void lastPolylineWithoutMinusOneIsCounted()
	{
		Polylines p = new Polylines(new VecInt(new int[] {0, 1, 2, -1, 4, 3}));
		assertEquals(2, p.getNumberOfPolylines());
		assertEquals(2, p.getNumberOfPolylineIndices(1));
	}
}
