package wrl;

/**
 * Each shape owns a half-open range of indices for vertices, edges, faces and polylines, from
 * getFirstX up to but not including getLastX. A shape with first vertex 4 and last vertex 7 owns
 * vertices 4, 5 and 6. Per-shape and total counts are documented as counts before additions, so
 * elements added later may not be in them.
 */
public interface  WrlSelectionPublic
{
/* NAVIGATION */

/** get the total number of shapes in the current Wrl.
    @return the number of shapes.
**/
public int getNumberOfShapes();

/** get the first vertex from the vertex indexing mapping for shape.
    @param sh index of the shape >= 0.
    @return the index to the first vertex.
**/
public int getFirstVertex( int sh );

/** get the last vertex from the vertex indexing mapping for shape.
    @param sh index of the shape >= 0.
    @return the index to the last vertex. This is one beyond the actual last
      vertex index.
**/
public int getLastVertex( int sh );

/** get the total number of vertices before vertex addition for shape.
 * The actual number of vertices may be larger because of vertices added.
    @param sh index of the shape >= 0.
    @return the number of vertices.
**/
public int getNumberOfVertices( int sh );

/** get the total number of vertices for all of the shapes.
 * The actual number of vertices may be larger because of vertices added.
    @return the total number of vertices.
**/
public int getNumberOfVertices();

/** get the first edge from the edge indexing mapping for shape.
    @param sh index of the shape >= 0.
    @return the index to the first edge.
**/
public int getFirstEdge( int sh );

/** get the last edge from the edge indexing mapping for shape.
    @param sh index of the shape >= 0.
    @return the index to the last edge. This is one beyond the actual last
      edge index.
**/
public int getLastEdge( int sh );

/** get the total number of edges before edge addition for shape.
 * The actual number of edges may be larger because of edges added.
    @param sh index of the shape >= 0.
    @return the number of edges.
**/
public int getNumberOfEdges( int sh );

/** get the total number of edges for all of the shapes.
 * The actual number of edges may be larger because of edges added.
    @return the total number of edges.
**/
public int getNumberOfEdges();

/** get the first polyline from the polyline indexing mapping for shape.
    @param sh index of the shape >= 0.
    @return the index to the first polyline.
**/
public int getFirstPolyline( int sh );

/** get the last polyline from the polyline indexing mapping for shape.
    @param sh index of the shape >= 0.
    @return the index to the last polyline. This is one beyond the actual last
      polyline index.
**/
public int getLastPolyline( int sh );

/** get the total number of polylines before polyline addition for shape.
 * The actual number of polylines may be larger because of polylines added.
    @param sh index of the shape >= 0.
    @return the number of polylines.
**/
public int getNumberOfPolylines( int sh );

/** get the total number of polylines for all of the shapes.
 * The actual number of polylines may be larger because of polylines added.
    @return the total number of polylines.
**/
public int getNumberOfPolylines();

/** get the first face from the face indexing mapping for shape.
    @param sh index of the shape >= 0.
    @return the index to the first face.
**/
public int getFirstFace( int sh );

/** get the last face from the face indexing mapping for shape.
    @param sh index of the shape >= 0.
    @return the index to the last face. This is one beyond the actual last
      face index.
**/
public int getLastFace( int sh );

/** get the total number of faces before face addition for shape.
 * The actual number of faces may be larger because of faces added.
    @param sh index of the shape >= 0.
    @return the number of faces.
**/
public int getNumberOfFaces( int sh );

/** get the total number of faces for all of the shapes. 
 * The actual number of faces may be larger because of faces added.
    @return the total number of faces.
**/
public int getNumberOfFaces();

/** get the transformation matrices for the selection mapping to
 * key (pebble).
    @param sh index of the shape >= 0.
    @return the transformation matrices.
**/
public WrlMatrix getMatrix( int sh );

/** get the shape node for a shape index.
    @param sh index of the shape >= 0.
    @return the node.
**/
public WrlShape getShape( int sh );

/** get the index for a shape node.
    @param s node of a shape.
    @return the index.
**/
public int getShapeIndex( WrlNode s );


/**
 * Shape indices passed to the other methods refer to the shapes of the graph set here.
 */
public void setWrl( WrlSceneGraph wrl );


/* CLEARS */

/** clear selection for a shape.
    @param sh index of the shape >= 0.
**/
public void clear( int sh );

/** clear selection for all shapes.
**/
public void clear();

/** clear the selections for vertices in range.
 * @param first start of range.
 * @param last end of range. This is one beyond the last vertex.
**/
public void clearVertices( int first, int last );

/** clear the selections for all vertices.
**/
public void clearAllVertices();

/** clear the vertex selections for a shape.
    @param sh index of the shape >= 0.
**/
public void clearAllVertices( int sh );

/** clear the selections for edges in range.
 * @param first start of range.
 * @param last end of range. This is one beyond the last edge.
**/
public void clearEdges( int first, int last );

/** clear the selections for all edges.
**/
public void clearAllEdges();

/** clear the edge selections for a shape.
    @param sh index of the shape >= 0.
**/
public void clearAllEdges( int sh );

/** clear the selections for faces in range.
 * @param first start of range.
 * @param last end of range. This is one beyond the last face.
**/
public void clearFaces( int first, int last );

/** clear the selections for all faces.
**/
public void clearAllFaces();

/** clear the face selections for a shape.
    @param sh index of the shape >= 0.
**/
public void clearAllFaces( int sh );

/** clear the selections for polylines in range.
 * @param first start of range.
 * @param last end of range. This is one beyond the last polyline.
**/
public void clearPolylines( int first, int last );

/** clear the selections for all polylines.
**/
public void clearAllPolylines();

/** clear the polyline selections for a shape.
    @param sh index of the shape >= 0.
**/
public void clearAllPolylines( int sh );

/** SELECTS */
/* convenience functions */

/** select the vertices in range.
 * @param first start of range.
 * @param last end of range. This is one beyond the last vertex.
**/
public void selectVertices( int first, int last );

/** select all the vertices.
**/
public void selectAllVertices();

/** select all the vertices for a shape.
    @param sh index of the shape >= 0.
**/
public void selectAllVertices( int sh );

/** select the edges in range.
 * @param first start of range.
 * @param last end of range. This is one beyond the last edge.
**/
public void selectEdges( int first, int last );

/** select all the edges.
**/
public void selectAllEdges();

/** select all the edges for a shape.
    @param sh index of the shape >= 0.
**/
public void selectAllEdges( int sh );

/** select the faces in range.
 * @param first start of range.
 * @param last end of range. This is one beyond the last face.
**/
public void selectFaces( int first, int last );

/** select all the faces.
**/
public void selectAllFaces();

/** select all the faces for a shape.
    @param sh index of the shape >= 0.
**/
public void selectAllFaces( int sh );

/** select the polylines in range.
 * @param first start of range.
 * @param last end of range. This is one beyond the last polyline.
**/
public void selectPolylines( int first, int last );

/** select all the polylines.
**/
public void selectAllPolylines();

/** select all the polylines for a shape.
    @param sh index of the shape >= 0.
**/
public void selectAllPolylines( int sh );

/** INVERTS */
/** invert the vertex selection.
 * @param first start of range.
 * @param last end of range. This is one beyond the last vertex.
**/
public void invertVertices(  int first, int last );

/** invert all the vertex selection.
**/
public void invertAllVertices();

/** invert all the vertex selection for a shape.
    @param sh index of the shape >= 0.
**/
public void invertAllVertices( int sh );

/** invert the edge selection.
 * @param first start of range.
 * @param last end of range. This is one beyond the last edge.
**/
public void invertEdges(  int first, int last );

/** invert all the edge selection.
**/
public void invertAllEdges();

/** invert all the edge selection for a shape.
    @param sh index of the shape >= 0.
**/
public void invertAllEdges( int sh );

/** invert the face selection.
 * @param first start of range.
 * @param last end of range. This is one beyond the last face.
**/
public void invertFaces(  int first, int last );

/** invert all the face selection.
**/
public void invertAllFaces();

/** invert all the face selection for a shape.
    @param sh index of the shape >= 0.
**/
public void invertAllFaces( int sh );

/** invert the polyline selection.
 * @param first start of range.
 * @param last end of range. This is one beyond the last polyline.
**/
public void invertPolylines(  int first, int last );

/** invert all the polyline selection.
**/
public void invertAllPolylines();

/** invert all the polyline selection for a shape.
    @param sh index of the shape >= 0.
**/
public void invertAllPolylines( int sh );

/**
 * getNumberOfVertices() is documented as a count before vertices were added, so it may differ from
 * the value set here once vertices are added.
 */
public void setNumberOfVertices( int n );

/** VERTEX */
public boolean isSelectedVertex( int i );
/**
 * These are global vertex indices, the same kind that isSelectedVertex takes. getShapeFromVertex
 * and getShapeVertexFromVertex turn them back into a shape and a shape-local index.
 */
public int[] getSelectedVertices();

public int getClearVertexIndex();
public void setClearVertexIndex( int i );

public int getDefaultVertexIndex();
public void setDefaultVertexIndex( int i );
public void newDefaultVertexIndex();

// global index of vertex to shape indices
public int getVertexIndex( int i );

public void setVertexIndex( int i );

/**
 * These act on one global vertex, while the range forms above take a half-open span of the same
 * indices. Global and shape-local indices convert both ways. If shape 1 starts at global vertex 4,
 * getVertexIndex(1, 2) gives 6, and global 6 gives shape 1 and shape vertex 2.
 */
public void selectVertex( int i );
public void clearVertexIndex( int i );
public void invertVertexIndex( int i );

// shape index / vertex index to global index
public int getVertexIndex( int shapeIndex, int i );

// global vertex index to shape
public int getShapeFromVertex( int i );

// global vertex index to shape vertex index
public int getShapeVertexFromVertex( int i );


/** EDGE */

public void setNumberOfEdges( int n );

/**
 * Edges follow the same scheme as vertices: global indices, half-open ranges, and the same
 * conversions between shape-local and global indices.
 */
public boolean isSelectedEdge( int i );
public int[] getSelectedEdges();

public int getClearEdgeIndex();
public void setClearEdgeIndex( int i );

public int getDefaultEdgeIndex();
public void setDefaultEdgeIndex( int i );
public void newDefaultEdgeIndex();

// global index of edge to shape indices
public int getEdgeIndex( int i );

public void setEdgeIndex( int i );

public void selectEdge( int i );
public void clearEdgeIndex( int i );
public void invertEdgeIndex( int i );

// shape index / edge index to global index
public int getEdgeIndex( int shapeIndex, int i );

// global edge index to shape
public int getShapeFromEdge( int i );

// global edge index to shape edge index
public int getShapeEdgeFromEdge( int i );


/** FACE */

public void setNumberOfFaces( int n );

/**
 * Faces follow the same scheme as vertices and edges.
 */
public boolean isSelectedFace( int i );
public int[] getSelectedFaces();

public int getClearFaceIndex();
public void setClearFaceIndex( int i );

public int getDefaultFaceIndex();
public void setDefaultFaceIndex( int i );
public void newDefaultFaceIndex();

// global index of face to shape indices
public int getFaceIndex( int i );

public void setFaceIndex( int i );

public void selectFace( int i );
public void clearFaceIndex( int i );
public void invertFaceIndex( int i );

// shape index / face index to global index
public int getFaceIndex( int shapeIndex, int i );

// global face index to shape
public int getShapeFromFace( int i );

// global face index to shape face index
public int getShapeFaceFromFace( int i );



/** POLYLINE */

public void setNumberOfPolylines( int n );

/**
 * Polylines follow the same scheme as vertices, edges and faces.
 */
public boolean isSelectedPolyline( int i );
public int[] getSelectedPolylines();

public int getClearPolylineIndex();
public void setClearPolylineIndex( int i );

public int getDefaultPolylineIndex();
public void setDefaultPolylineIndex( int i );
public void newDefaultPolylineIndex();

// global index of polyline to shape indices
public int getPolylineIndex( int i );

public void setPolylineIndex( int i );

public void selectPolyline( int i );
public void clearPolylineIndex( int i );
public void invertPolylineIndex( int i );

// shape index / polyline index to global index
public int getPolylineIndex( int shapeIndex, int i );

// global polyline index to shape
public int getShapeFromPolyline( int i );

// global polyline index to shape polyline index
public int getShapePolylineFromPolyline( int i );


/**
 * These take only a single index with no shape index, and exist only for vertices and faces.
 */
public void setShapeVertexIndex( int i );

public void clearShapeVertexIndex( int i );

public void setShapeFaceIndex( int i );

public void clearShapeFaceIndex( int i );

/** MATCH */

public void clearAllMatches();

public WrlIndexedLineSet getMatchesIndexedLineSet();

/**
 * Partial matches come in a global form (i) and a shape-local form (shapeIndex, i), the same split
 * as the index lookups above.
 */
public void clearPartialMatch( int i );

public void clearPartialMatch( int shapeIndex, int i );

public void setPartialMatch( int shapeIndex, int i );

public void setPartialMatch( int i );

/**
 * A match names one element in shapeIndex1 and one in shapeIndex2, each by its shape-local index.
 * clearMatch takes the same four values to name the pair.
 */
public void setMatch( int shapeIndex1, int i1, int shapeIndex2, int i2 );

public void clearMatch( int shapeIndex1, int i1, int shapeIndex2, int i2 );


} // class WrlSelectionPublic
