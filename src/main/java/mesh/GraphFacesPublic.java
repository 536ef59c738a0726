package mesh;

/**
 * Face queries keyed by edge. Most queries come in pairs, taking either an edge index or a
 * GraphEdge, and both forms of a pair share one description.
 */
public interface GraphFacesPublic{
	
	//  FACES INSERTION /REMOVAL
	// insert a face to the graph
	public  void insertFace(int iface, int[] ivertex);
	// insert a triangle to the graph
	public  void insertTriangle(int iv0, int iv1, int iv2);
	public  void insertTriangle(int[] ivertex);
	// generic insertion of a face
	public  void setEdgeFaces ( VecInt edge_vertex, VecInt edge_faces);

	public  int getNumberOfFaces();

	// EDGE - FACE  INDEXING 
	// get the number of the face surrounding an edge
	public  int getNumberOfEdgeFaces(int iedge);
	public  int getNumberOfEdgeFaces(GraphEdge iedge);
	// get the index of the j_th face surrounding an edge
	public  int getEdgeFace(int iedge, int jface);
	public  int getEdgeFace(GraphEdge iedge, int jface);
	// get the index of face surrounding on the right an edge
	public  int getEdgeFace(int iedge);
	public  int getEdgeFace(GraphEdge iedge);
	// get the index of the edge twin face
	public  int getOtherEdgeFace(int iedge, int iface);
	public  int getOtherEdgeFace(GraphEdge iedge, int iface);
	// check if a face surrounds an edge
	public  boolean isEdgeFace(int iedge, int iface);
	public  boolean isEdgeFace(GraphEdge iedge, int iface);

	// EDGE STATUS
	// check if the edge is isolated (no faces)
	public  boolean isIsolatedEdge(int iedge);
	/**
	 * An isolated edge has no faces, so by the definitions below it is neither regular, manifold
	 * nor singular.
	 */
	public  boolean isIsolatedEdge(GraphEdge iedge);
	// check if the edge is a boundary edge
	public  boolean isBoundaryEdge(int iedge);
	public  boolean isBoundaryEdge(GraphEdge iedge);
	// check if the edge is a regular edge (only two faces)
	public  boolean isRegularEdge(int iedge);
	/**
	 * A regular edge has exactly two faces, so it is always a manifold edge as well, since
	 * manifold allows one or two.
	 */
	public  boolean isRegularEdge(GraphEdge iedge);
	// check if the edge is a manifold edge (1 or two faces)
	public  boolean isManifoldEdge(int iedge);
	public  boolean isManifoldEdge(GraphEdge iedge);
	// check if the edge is a singular edge (more than two faces)
	public  boolean isSingularEdge(int iedge);
	/**
	 * A singular edge has more than two faces, so it falls outside the manifold range and is never
	 * regular.
	 */
	public  boolean isSingularEdge(GraphEdge iedge);


	// dual graph
	public  Graph makeDualGraph();
	/**
	 * generates for each boundary encoutered a list of vertex_loops, a stack of the vertex indices for each boundary cycle, and an array of offsets to locate each cycle.
	 * Each boundary cycle is returned as a set of vertex indices, unsorted (the face insertion order is reflected in their order)
	 * @param vertex_loops stack of vertex indices making each loop
	 * @param loop_offsets stack of offsets to mark the end of each loop. The start position of a loop at position i is (i>0) ? loops[loop_offsets[i]+1]:0, and the end is loops[loop_offsets[i]]
	 */
	public void makeBoundaryLoops( VecInt vertex_loops, VecInt loop_offsets);
	/**
	 * generates for each boundary encoutered a list of vertex_loops, a stack of the vertex indices for each boundary cycle, and an array of offsets to locate each cycle.
	 * Each boundary cycle is returned as a set of vertex indices, unsorted (the face insertion order is reflected in their order), with the related faces on the right side.
	 * @param vertex_loops stack of vertex indices making each loop
	 * @param loop_offsets stack of offsets to mark the end of each loop. The start position of a loop at position i is (i>0) ? loops[loop_offsets[i]+1]:0, and the end is loops[loop_offsets[i]]
	 * @param boundary_faces stack of the faces on the right side of the boundary
	 */
	public void makeBoundaryLoops( VecInt vertex_loops,  VecInt loop_offsets, VecInt boundary_faces);
	/** triangulates the boundaries of the mesh, using only the vertex indices already present.
	 * 
	 * @param boundary_faces an array of ncycles*3 values that contains the faces that have been added to the mesh
	 * @return the number of faces added
	 */
	public int appendBoundaryFaces(VecInt boundary_faces);
	/** triangulates the boundaries of the mesh, using only the vertex indices already present. You can define a pattern used to divide the faces
	 * 
	 * @param boundary_faces an array of ncycles*3 values that contains the faces that have been added to the mesh
	 * @param draw_cycles flags that mark each border cycle to be considered (or not). The faces created follow the pattern 
	 * <ul> 
	 * <li> draw_cycles=0 -> 1 cycle, from e0 to en-1 ----- n-2 faces
	 * <li> draw_cycles=1 -> 2 cycles, from e0 to en/2-1 and en/2 to en-1 ----- (n-2)/2 faces (if odd n, less than (n-2)/2)
	 * <li> draw_cycles&2^i -> as 1, modulo 1/2^i ----- n(2^i-1)/2^(i+1) faces  (approx. (n-2i)/2^i faces, up to odd n)
	 * <li> max i for 1 internal vertex -> 2 faces
	 * </ul>
	 * If draw_cycles=7, each edge bounded by n vertices is subdivided into n-2 faces connected by the first vertex (an example follows). The first digit to be zero (in binary, starting left-to-right) stops the loop.<pre>
	 * -> 1 -> 2 -> 3    draw_cycles=6: -> 1 -> 2 -- 8 -> 4
	 *--- -- --- -        -- 3 -- 9 -- 7 -- 5 --- -
	 *-> 16 ->15- 7    draw_cycles=4: -> 1 -> 2 -- 8 -> 4
	 * -- 4 -- 8          -- 3 -- 7 -- 5 -- 6 --- -
	 *-> 13 ->12- 6    additional help indices for draw_cycles<=2
	 * -- 5 -- 9          - 16 -- 12 -- 5 -
	 *-> 11 --10->       - - 13 --9-- 4 - -
	 * - 15 -- 6 -       - 11 --8 -- 6 - - 
	 *---- 7 ----         - 15 -- 7 -------
	 * </pre>
	 * @return the number of faces added
	 */
	public int appendBoundaryFaces(VecInt boundary_faces, int draw_cycles);
}
