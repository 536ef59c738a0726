package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class TetraIsoSurfaceTest
{
	@Test
	public void eachLevelCutsTheEdgesAtItsOwnVertices()
	{
		// one tetrahedron, value 0 at the origin and 1 at the other corners: levels 0.25 then 0.5
		TetraMesh tm = new TetraMesh();
		tm.getTetrahedra().pushBack(new VecInt(new int[] {0, 1, 2, 3}));
		tm.getCoord().pushBack(new float[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1});
		tm.getValues().pushBack(new float[] {0, 1, 1, 1});
		VecFloat coord = new VecFloat();
		VecInt coordIndex = new VecInt();
		new TetraIsoSurface(tm, new VecInt(new int[] {0, 0}), new VecFloat(new float[] {0.5f, 0.25f}),
			TetraIsoSurface.Inside.LT, coord, coordIndex, new VecFloat(), new VecInt()).run();
		// Only the three edges from the origin cross each level: 2 levels * 3 vertices * 3 floats
		// = 18.
		assertEquals(18, coord.size());
		// Index 4 is the first vertex of the second face, after three indices and a -1.
		assertEquals(0.5f, coord.get(3 * coordIndex.get(4)) + coord.get(3 * coordIndex.get(4) + 1)
			+ coord.get(3 * coordIndex.get(4) + 2), 1e-6f);   // a vertex of the second face lies on x+y+z = 0.5
	}
}
