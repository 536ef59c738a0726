package wrl;

import static org.junit.Assert.*;

import org.junit.Test;

public class WrlSelectionTest {

	@Test
	public void indexMappingAndSelection() {
		// shape 0: two triangles; shape 1: no geometry; shape 2: two polylines
		WrlIndexedFaceSet ifs = new WrlIndexedFaceSet();
		ifs.getCoordValue().pushBack(new float[] { 0,0,0, 1,0,0, 1,1,0, 0,1,0 });
		ifs.getCoordIndex().pushBack(new int[] { 0,1,2,-1, 0,2,3,-1 });
		WrlIndexedLineSet ils = new WrlIndexedLineSet();
		ils.getCoordValue().pushBack(new float[] { 0,0,1, 1,0,1, 1,1,1 });
		ils.getCoordIndex().pushBack(new int[] { 0,1,-1, 1,2,-1 });
		WrlShape[] sh = { new WrlShape(), new WrlShape(), new WrlShape() };
		sh[0].setGeometry(ifs);
		sh[2].setGeometry(ils);
		WrlSceneGraph wrl = new WrlSceneGraph();
		for (WrlShape s : sh) wrl.appendChild(s);
		wrl.makeSelection();
		WrlSelection sel = wrl.getSelection();

		assertEquals(3, sel.getNumberOfShapes());
		assertEquals(7, sel.getNumberOfVertices());
		assertEquals(5, sel.getNumberOfEdges());
		assertEquals(2, sel.getNumberOfFaces());
		assertEquals(2, sel.getNumberOfPolylines());
		assertEquals(0, sel.getNumberOfVertices(1));
		assertEquals(4, sel.getFirstVertex(2));
		assertEquals(2, sel.getShapeFromVertex(5));
		assertEquals(1, sel.getShapeVertexFromVertex(5));
		assertEquals(0, sel.getShapeFromEdge(4));
		assertEquals(1, sel.getShapeFaceFromFace(1));
		assertEquals(2, sel.getShapeFromPolyline(1));
		assertEquals(1, sel.getShapePolylineFromPolyline(1));
		assertEquals(0, sel.getShapeIndex(ifs));
		assertEquals(2, sel.getShapeIndex(ils));
		assertSame(sh[2], sel.getShape(2));

		sel.selectAllVertices(2);
		String v = "";
		for (int i = 0; i < 7; i++) v += sel.isSelectedVertex(i) ? 1 : 0;
		assertEquals("0000111", v);
		sel.invertAllVertices();
		v = "";
		for (int i = 0; i < 7; i++) v += sel.isSelectedVertex(i) ? 1 : 0;
		assertEquals("1111000", v);
		sel.invertAllEdges();
		sel.selectFace(1);
		sel.selectPolyline(1);
		sel.clear(0);
		assertFalse(sel.isSelectedVertex(0) || sel.isSelectedEdge(4) || sel.isSelectedFace(1));
		assertTrue(sel.isSelectedPolyline(1));
		sel.clear();
		assertFalse(sel.isSelectedPolyline(1));
	}
}
