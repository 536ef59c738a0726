package mesh;

/**
 * In Graph, methods taking a GraphEdge may refill and return that object instead of allocating a
 * new one. They return null when no such edge exists. Once enumerateEdges has run, the graph is
 * constant and insertions are ignored.
 */
public interface GraphPublic{

	// erase any data about edges and faces
	public  void erase();
	// check if the graph is a constant graph
	public  boolean isConst();
	// check if the graph is an oriented graph
	public  boolean isOriented();
	// get number of vertices
	public  int getNumberOfVertices();
	// get number of edges
	public  int getNumberOfEdges();


	//  EDGE INDEXING
	// get edge by from/to vid
	public  GraphEdge getEdge(int isource, int itarget);
	// get edge by from/to vid, storing into the edge referenced
	public  GraphEdge getEdge(int isource, int itarget, GraphEdge edge);
	// check if an edge is at the same time an arc
	public  boolean hasInverseEdge(GraphEdge edge);
	// get the inverse edge
	public  GraphEdge getInverseEdge(GraphEdge edge);

	// iterate over the vertex connectivity. Get the first edge from a vertex
	public  GraphEdge getFirstEdge(int ivertex, GraphEdge edge);
	/**
	 * Same as passing a null edge, so a new edge object is returned.
	 */
	public  GraphEdge getFirstEdge(int ivertex);
	// get the next edge. The current one is passed as input
	public  GraphEdge getNextEdge(GraphEdge edge);
	// get the index of an edge. The edge is identified by the from/to vid indices
	public  int getIndexEdge(int isource, int itarget);
	// get the index of an edge. The edge is the one referenced
	public  int getIndexEdge(GraphEdge edge);
	// set the index of an edge. The edge is identified by the from/to vid indices
	public  void setIndexEdge(int isource, int itarget, int ie);
	// set the index of an edge. The edge is the one referenced
	public  void setIndexEdge(GraphEdge edge, int ie);
	// get ONE edge connected to the vertex ivertex. On a graph, the edge can be from this vertex or pointing toward it
	public  GraphEdge getOneEdge(int ivertex);
	// Get ONE edge connected to the vertex ivertex. On a graph, the edge can be from this vertex or pointing toward it
	public  GraphEdge getOneEdge(int ivertex, GraphEdge edge);
	// Enumerate the edges by visiting the edge_connectivity() iterator
	public  void enumerateEdges();

	// EDGE INSERTION
	// insert an edge in the graph
	public  void insertEdge(int isource, int itarget);
	// insert an edge in the graph
	public  void insertEdge(int iedge[]);
	// insert an existing edge in the graph
	public  void insertEdge(int isource, int itarget, int iedge);


	/**
	 * generates and returns the vertex order array, where vertices are ordered according to hierarchical collapse
	 */
	public  int[] getVertexOrderArray();

	/**
	 *
	 * @param xyz vertex coordinates, three floats a vertex
	 * @return the total edge length divided by the total number of edges
	 */
	public  float computeMeanEdgeLength( float xyz[]);
	/**
	 *
	 * @param xyz vertex coordinates, three floats a vertex
	 * @return the whole array of the edges lengths
	 */
	public  float[] computeEdgeLengthArray( VecFloat xyz);
	/**
	 * Gives null for a null xyz. Each length is stored at its edge's index.
	 */
	public  float[] computeEdgeLengthArray( float xyz[]);


}
