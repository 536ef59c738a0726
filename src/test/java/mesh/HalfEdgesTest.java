package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class HalfEdgesTest
{
	@Test
	public void twinsAcrossASharedEdge()
	{
		// corners 0..2 and 4..6; the half-edge of corner 1 is 1->2, of corner 4 is 2->1
		HalfEdges h = new HalfEdges(0, new VecInt(new int[] {0, 1, 2, -1, 2, 1, 3, -1}));
		assertEquals(4, h.getNumberOfVertices());
		assertEquals(2, h.getNumberOfFaces());
		assertEquals(4, h.getNumberOfBoundaryHalfEdges());
		assertEquals(2, h.getNumberOfRegularHalfEdges());
		assertEquals(4, h.getTwinCorner(1));
		assertEquals(1, h.getTwinCorner(4));
		assertTrue(h.isBoundary(0));
		assertEquals(0, h.getNextCorner(2));
		assertEquals(6, h.getPrevCorner(4));
		assertEquals(1, h.getFace(5));
		assertEquals(3, h.getFaceVertex(1, 2));
	}

	@Test
	public void nonManifoldVertexIsSplit()
	{
		// vertex 0 joins two faces that share no edge: its second fan gets the new vertex 5
		HalfEdges h = new HalfEdges(0, new VecInt(new int[] {1, 0, 2, -1, 0, 3, 4, -1}));
		assertEquals(6, h.getNumberOfVertices());
		assertEquals(0, h.getFaceVertex(0, 1));
		assertEquals(5, h.getFaceVertex(1, 0));
		assertEquals(0, h.getOldVertex(4));
	}
}
