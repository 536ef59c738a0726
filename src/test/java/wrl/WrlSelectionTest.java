/*
 * Checks that a middle shape without geometry does not shift the vertex or polyline indices of the
 * shape after it.
 */
package wrl;

import static org.junit.Assert.*;

import org.junit.Test;

public class WrlSelectionTest {

	@Test
	public void shapeWithoutGeometryKeepsTheIndicesOfTheShapesAfterIt() {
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
		// The selection is queried only after makeSelection has built it.
		wrl.makeSelection();
		WrlSelection sel = wrl.getSelection();

		assertEquals(0, sel.getNumberOfVertices(1));
		// Shape 0 has four vertices and shape 1 none, so shape 2 starts at 4+0=4.
		assertEquals(4, sel.getFirstVertex(2));
		// Shape 2 holds vertices 4 to 6.
		assertEquals(2, sel.getShapeFromVertex(5));
		// Only shape 2 has polylines, so polyline 1 is its second.
		assertEquals(2, sel.getShapeFromPolyline(1));
	}
}
