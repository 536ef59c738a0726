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
		assertEquals(9, g.getNumberOfEdges());
		boolean[] seen = new boolean[9];
		int n = 0;
		for (int v = 0; v < 7; v++)
		{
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
		assertArrayEquals(new int[] {2, 4, 5, 3, 2, 2, 0}, g.getVertexOrderArray());
	}

	@Test
	public void edgeFaces()
	{
		GraphFaces g = new GraphFaces(faces(), 6);
		GraphEdge singular = g.getEdge(1, 2);
		int e = singular.getIndex();
		assertEquals(3, g.getNumberOfEdgeFaces(e));
		assertEquals(0, g.getEdgeFace(e, 0));
		assertEquals(1, g.getEdgeFace(e, 1));
		assertEquals(3, g.getEdgeFace(e, 2));
		assertEquals(-1, g.getEdgeFace(e, 3));
		assertFalse(g.isRegularEdge(singular));
		assertEquals(-1, g.getOtherEdgeFace(singular, 0));

		GraphEdge regular = g.getEdge(3, 2);
		assertTrue(g.isRegularEdge(regular));
		assertEquals(2, g.getOtherEdgeFace(regular, 1));
		assertEquals(1, g.getOtherEdgeFace(regular, 2));
		assertEquals(-1, g.getOtherEdgeFace(regular, 0));

		GraphEdge boundary = g.getEdge(0, 1);
		assertEquals(1, g.getNumberOfEdgeFaces(boundary.getIndex()));
		assertEquals(0, g.getEdgeFace(boundary.getIndex()));
		assertFalse(g.isRegularEdge(boundary));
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

	@Test
	public void insertedEdgesKeepTheirIndex()
	{
		// as TetraIsoSurface uses it: the index is the number of the vertex made on the edge
		Graph g = new Graph(3);
		g.insertEdge(2, 0, 7);
		g.insertEdge(0, 2, 8);
		assertEquals(1, g.getNumberOfEdges());
		assertEquals(7, g.getEdge(0, 2).getIndex());
		Graph o = new Graph(true);
		o.insertEdge(1, 0);
		assertNotNull(o.getEdge(1, 0));
		assertNull(o.getEdge(0, 1));
		assertNull(o.getInverseEdge(o.getEdge(1, 0)));
	}

	@Test
	public void edgeLengths()
	{
		Graph g = new Graph(new VecInt(new int[] {0, 1, 2, -1}), 3);
		float[] xyz = {0, 0, 0, 3, 0, 0, 3, 4, 0};
		float[] len = g.computeEdgeLengthArray(xyz);
		assertEquals(3f, len[g.getIndexEdge(0, 1)], 1e-6f);
		assertEquals(4f, len[g.getIndexEdge(1, 2)], 1e-6f);
		assertEquals(5f, len[g.getIndexEdge(2, 0)], 1e-6f);
		assertEquals(4f, g.computeMeanEdgeLength(xyz), 1e-6f);
	}
}
