/*
 * Checks the edge graph GraphFaces builds from -1-terminated faces: the edge count, walking each
 * vertex's edges, lookup in either vertex order, per-vertex degrees and empty input.
 */
package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class GraphFacesTest
{
	// faces 0:(0 1 2) 1:(1 3 2) 2:(2 3 4) 3:(1 2 5); edge 1-2 has three faces, 2-3 two, 0-1 one; vertex 6 is unused
	private static VecInt faces()
	{
		return new VecInt(new int[] {0, 1, 2, -1, 1, 3, 2, -1, 2, 3, 4, -1, 1, 2, 5, -1});
	}

	@Test
	public void eachEdgeIsVisitedOnceWithItsNumber()
	{
		GraphFaces g = new GraphFaces(faces(), 7);
		// The faces give the nine distinct edges 0-1, 0-2, 1-2, 1-3, 2-3, 3-4, 2-4, 1-5 and 2-5.
		assertEquals(9, g.getNumberOfEdges());
		boolean[] seen = new boolean[9];
		int n = 0;
		for (int v = 0; v < 7; v++)
		{
			// Each edge appears under exactly one vertex, as its vertex 0, so the walks over all
			// vertices add up to nine edges.
			for (GraphEdge e = g.getFirstEdge(v); e != null; e = g.getNextEdge(e))
			{
				assertEquals(v, e.getVertex(0));
				assertFalse(seen[e.getIndex()]);
				seen[e.getIndex()] = true;
				n++;
			}
		}
		assertEquals(9, n);
		assertEquals(g.getEdge(1, 2).getIndex(), g.getEdge(2, 1).getIndex());
		assertNull(g.getEdge(0, 3));
		assertTrue(g.getOneEdge(5).isVertex(5));
		assertNull(g.getOneEdge(6));
		assertNull(g.getFirstEdge(6));
		// Entries are vertex degrees: for example, vertex 2 meets 0, 1, 3, 4 and 5, which gives 5,
		// and the unused vertex 6 gives 0.
		assertArrayEquals(new int[] {2, 4, 5, 3, 2, 2, 0}, g.getVertexOrderArray());
	}

	@Test
	public void emptyFaceListGivesNoEdges()
	{
		GraphFaces g = new GraphFaces(new VecInt(), 3);
		assertEquals(0, g.getNumberOfEdges());
		assertNull(g.getFirstEdge(0));
		assertNull(g.getOneEdge(2));
		assertEquals(0, g.getNumberOfEdgeFaces(0));
	}
}
