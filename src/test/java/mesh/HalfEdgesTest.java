package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class HalfEdgesTest
{
	@Test
	public void nonManifoldVertexIsSplit()
	{
		// vertex 0 joins two faces that share no edge: its second fan gets the new vertex 5
		HalfEdges h = new HalfEdges(0, new VecInt(new int[] {1, 0, 2, -1, 0, 3, 4, -1}));
		// There are five input vertices plus the one made by the split.
		assertEquals(6, h.getNumberOfVertices());
		assertEquals(5, h.getFaceVertex(1, 0));
	}

	@Test
	public void twinsAcrossTheSharedEdgeAndNoneOnTheBorder()
	{
		// corner 1 (1 -> 2) and corner 4 (2 -> 1) share the edge; corner 0 (0 -> 1) is on the border
		HalfEdges h = new HalfEdges(0, new VecInt(new int[] {0, 1, 2, -1, 2, 1, 3, -1}));
		assertEquals(1, h.getTwinCorner(4, 1));
		// Corner 1 starts at vertex 1; its twin, corner 4, starts at vertex 2.
		assertEquals(2, h.getTwinVertex(1));
		// A border corner has no twin and gives -1.
		assertEquals(-1, h.getTwinVertex(0));
	}
}
