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
		assertEquals(6, h.getNumberOfVertices());
		assertEquals(5, h.getFaceVertex(1, 0));
	}
}
