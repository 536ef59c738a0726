package mesh;

/** Implements the half-edge structure of the mesh. The half-edge structure is a compact representation of the mesh, 
 * and connectivity such as the adjacent triangles of an arbitrary mesh vertex are accessed and modified in fast, constant time.
 * This is also the only available structure to deal with general polygon edges (not only triangles) and non-manifold vertices.
 * <p>
 * The mesh is represented by a pair of index-based linked lists:
 * <p><li> the vertex coordinate index, where each vertex is represented by a integer and a stack of positions. 
 *  Each non-negative value represents a vertex, negative values mark the faces end.
 * <p><li> the face spin, where each face begins and ends with a negative value. The twin half-edge of a non-null half-edge is defined as the matching vertex stored 
 * on the previous half-edge, moving CCW. The twin half-edge of a half-edge on the border of the mesh is considered to be null (which corresponds to the -1 value, since it is 
 * not possible to obtain 0 as the half-edge value can always be translated into a negative character between -1 and -_Nf). The half-edge structure has the following advantages:
 * <li> half-edges of an arbitrary facet in the mesh (including mamifold vertices) are accessed by an arbitrary position, assuming that the iterator does not cover more than the whole facet;
 * <li> the next and previous half-edge, as well as the twin half-edge of a half-edge is provided with a constant time access;
 * <li> vertices and triangles can be erased from the graph without affecting all remaining positive indices.
 * <li> the buffers are arranged to provide fast insertion of new facets, but each facet must be added at a time, so the buffer can be reallocated to match the new size.
 */
public class HalfEdges{
		// position of the corner that closes each face
	private VecInt _face = new VecInt(); 
		//_Pr[ _Nv ] = { pos }; //relative position of the first spin
	private VecInt _starFirst= new VecInt(); 
		//_Cn[ _Nr ] = { vert/span,...,next, vert/span,...,next,.... }; 
	private VecInt _starNext= new VecInt(); 
		//_C[ _Nr ] = { vert,...,-span, vert,...,-span, vert,... }
	private VecInt _coordIndex= new VecInt(); 
		//vetex index negative when facet closes, stores offset = next facet
		//_Pt[ _Nr ] = { pos,...,next, pos,...,next,... }; 
	private VecInt _twinCorner= new VecInt(); 
	  //half-edge twin vertex
		//_Vp[ _Nv ] = { id }; //pair vertex, number
	private VecInt _oldVertex= new VecInt();
		//_Vb[ _Nf ] = { id }; //edge begin
	private VecInt _dualFirst= new VecInt();
	/** constructs an half-edge structure from the buffers passed. The constructor scans the flattened arrays for two times.
	 * Starting from the same structure, it starts by stepping through coord_index to create an array of relative starting points for each face. 
	 * It then allocates a set of buffers, sized according to the configuration that has been set. Finally, it starts looking for twin edges  
	 * (_twinCorner = starting from the border, a twin edge is located by scanning for the same edge in the reverse order).
	 * 
	 * If _coordIndex[the first corner] is found to be negative, then the face is ignored, thus allowing to translate the whole set of faces up to the next non-negative  value.
	 * A boundary edge is marked by a twin edge index = -1, to accept numbers starting from 0 as components of a face loop.
	 * <br>TIP: if negative values are used to translocate the corner coordinates within a face, and the list is populated with increasing vertex IDs,
	 * then the face turns out being mostly translated properly inside the material array.
	 * 
	 * @param num_vertices minimum number of vertices; raised to fit the largest index found
	 * @param coord_index vertex indices of the faces, each face closed by a negative value
	 */
	public HalfEdges(int num_vertices, VecInt coord_index){
		// load the coordinate array and prepare the space for a vertex array
		_coordIndex.pushBack(coord_index);
		// NC counts corners and face terminators together; a corner id is its position in
		// _coordIndex.
		int NC = _coordIndex.size();
		// Terminator slots of _twinCorner are later given their face number rather than a twin,
		// and getFace reads them there.
		_twinCorner.pushBack(NC, -1); //marks all as boundaries, initially
		// discover the number of vertices and faces
		for(int ci=0; ci<NC; ci++)
		{
			int vi;
			// The vertex count is raised to the largest index plus one.
			if ((vi=_coordIndex.get(ci))>=num_vertices) num_vertices=vi+1;
		}
		// STORE vertex star: set all the vertex to the first touching iterator
		_starFirst.pushBack(num_vertices,-1);
		_starNext.pushBack(NC,-1);
		// recover the negative values to store the face list or translate a leading negative value to the other values (never overwriting them)
		for(int ci0=0, ci=0; ci<NC; ci++)
			if (_coordIndex.get(ci)<0)
			{
				// Each terminator is replaced by minus its face size, so the next and previous
				// corners can wrap in constant time; e.g. 5 6 7 -1 becomes 5 6 7 -3.
				_coordIndex.set(ci, ci0-ci);
				_twinCorner.set( ci, _face.size() );
				// the face is appended to the array of faces
				_face.pushBack(ci);
				ci0=ci+1; //the next face is set to the next position	
			}
		// STORE vertex star: iterate the faces to fill on the spin
		for(int ci0=0, cin=0; cin<NC; cin++)
			if (_coordIndex.get(cin)<0)//found the end of a face with at least 0. 0-based vertex indices.
			{
				// assign once per vertex, at the end of the spin. (Marked by span=0)
				for(int ci=ci0; ci<cin; ci++)//ci wraps before overwriting any elements, never cycling more than once
				{
					// cj is the corner after ci, wrapping to the face start, so ci is the
					// half-edge that ends at vertex vi.
					int cj=ci0+((ci-ci0+1)%(cin-ci0));//cj, becomes at the end of the first interation = ci (spans in -1)
					int vi=_coordIndex.get(cj);//refer to the counter-spin
					// REVERSE iteration, but mark for a forward iteration
					int fs=_starFirst.get(vi);
					_starNext.set(ci,fs);//set marginal iter
					// Pushes ci at the head of vi's list, so each vertex lists the half-edges
					// ending at it.
					_starFirst.set(vi,ci);     //set first to iter
				}
				// the starting face corner will be used in the next step
				ci0=cin+1; //next spin is set after the this face
			}
		// STORE TWINS
		for(int ci0=0, cin=0; cin<NC; cin++)
		{
			if (_coordIndex.get(cin)<0)// ci0 encountered the leading value of a face
			{
				int vi=_coordIndex.get(ci0);
				for(int ci=ci0, vi0; ci<cin; ci++)//ci wraps before overwriting any elements, never cycling more than once
				{
					// At each step the half-edge ci runs from vi0 to vi.
					vi0=vi; //maintain a reference to the start of each edge
					int cj=ci0+((ci-ci0+1)%(cin-ci0));//cj, becomes at the end of the first interation = ci (spans in -1)
					vi=_coordIndex.get(cj);//vertex index at the edge begin of this face
					// scan for the twin edge
					if (_twinCorner.get(ci)<0
							&&getNumberOfCorners( vi, vi0 )==1
							&&getNumberOfCorners( vi0, vi )==1)
					{
						int cit=getCorner( vi, vi0 );
						if (cit>=0)
						{
							_twinCorner.set( ci, cit );
							_twinCorner.set( cit, ci );
						}
					}
				}
				// update the iterators
				ci0=cin+1;//iterators reset
			}
		}
		// DUAL FACET - trace all the dual faces (faces around each non-manifold vertex, partitioned into manifold regions)
		for(int i=0; i<num_vertices; i++) _starFirst.set(i,-1);
		for(int i=0; i<NC; i++) _starNext.set(i,-1);
		for(int ci=0; ci<NC; ci++) //look for a boundary edge
		{
			int cis, cit, ci0, cip;
			// Open fans are traced first, from a corner whose following half-edge has no twin up
			// to a half-edge with no twin. This claims their corners before the closed-fan pass,
			// whose every step needs a twin.
			if (_coordIndex.get(ci)>=0 && isBoundary( (cis=getNextCorner(ci)) )) // start tracing a new dual face
			{
				_dualFirst.pushBack(ci);
				ci0=ci;
				while ((cit=getTwinCorner(ci0))>=0 && (cip=getPrevCorner(cit))>=0 )//to avoid boundary crossings
				{
					_starNext.set(ci0,cip);
					ci0=cip;
				}
			}
		}
		for(int ci=0; ci<NC; ci++) //look for an unvisited edge
		{
			int cip, ci0;
			// Twinned corners still without a successor lie on closed fans, which loop back to
			// their start.
			if (_coordIndex.get(ci)>=0 && _starNext.get(ci)<0 && !isBoundary(ci)) // start tracing a new dual face
			{
				// ci moves along the fan and comes back to ci0, so the outer loop resumes where it
				// left off.
				_dualFirst.pushBack(ci0=ci);
				do
				{
					cip=getTwinCorner(ci);
					cip=getPrevCorner(cip);
					_starNext.set(ci,cip);
					ci=cip;
				} while (ci!=ci0);
			}
		}
		// reassign a new vertex to all the non-manifold points
		_oldVertex.pushBack(num_vertices,-1);
		for(int i=0; i<_dualFirst.size(); i++)
		{
			int ci0=_dualFirst.get(i);
			int vi=getDstVertex(ci0);
			// A second fan around the same vertex gets a new vertex id; e.g. with num_vertices 10,
			// a second fan of vertex 4 becomes vertex 10 with _oldVertex 4.
			if ( _starFirst.get(vi)>=0 ) //spin revisited
			{
				// allocate a new vertex in the duplication array
				int vv=_oldVertex.size();
				// store the duplicate vertex index
				_oldVertex.pushBack(vi);
				// redirect the coordinate index to point at the new vertices. First corner is the old vertex.
				_starFirst.pushBack(ci0); //set iterator to the new vertex
				int ci=ci0;
				do
				{
					int cin=getNextCorner(ci);
					// Twins were paired before this renaming, so they still link the renamed
					// corners.
					_coordIndex.set(cin,vv);
					ci=_starNext.get(ci);
				} while (ci>=0 && ci!=ci0);
			} else {
				_starFirst.set(vi, ci0 );
				// register the original vertex as the parent of the n-th non manifold vertex
				_oldVertex.set(vi, vi);
			}
		}
		
	}
	// get functions
	public int getSrcVertex(int ci){
		int vi;
		// -1 for a negative ci or a terminator slot.
		if (ci<0 || (vi=_coordIndex.get(ci))<0) vi=-1; 
		return vi;
	}
	public int getDstVertex(int ci){ 
		return getSrcVertex(getNextCorner(ci)); 
	}
	/**
	 * ci must be a corner, not a terminator; e.g. in 5 6 7 -3, the next of corner 2 is 2-3+1=0.
	 */
	public int getNextCorner(int ci){
		int cj;
		if (ci>=0)//never return a previous (<ci) position
		{
			int pos = _coordIndex.get(ci+1);//get the starting value at last+1
			if ( pos<0 ) cj=ci+pos+1;//encountered the associated face starting value
			else cj=(ci+1);//either next value is not negative, so that stored value is properly in the same face
		} else cj=-1;
		return cj;
	}
	/**
	 * At a face's first corner this walks forward to the face's last corner; e.g. in 5 6 7 -3 8 9
	 * 4 -3, the previous of corner 4 is corner 6. A negative ci is returned unchanged.
	 */
	public int getPrevCorner(int ci){
		int fi=ci;
		if (ci>=0 && ( --fi<0 // roll back left end
				|| _coordIndex.get(fi)<0 ))//roll back right end
			for(; _coordIndex.get(fi+1)>=0; fi++);//walk to the last corner of the face
		return fi;//otherwise the prev vertex is in the same face
	}
	public int getTwinCorner(int ci){//safe if ci>0
		return (ci>=0 && ci<_twinCorner.size())?
				_twinCorner.get(ci)
				:-1; 
	}
	/**
	 * During construction, counts the half-edges from vi to vi0 in vi0's list of half-edges ending
	 * at it.
	 */
	public int getNumberOfCorners( int vi, int vi0 ){
		int ci, n=0;	//iterate edges reversbaly
		if (vi>=0 && vi0>=0 && vi0<_starFirst.size()) //forward iteration with reverse loop
			for(ci=_starFirst.get(vi0); ci>=0; ci=_starNext.get(ci))
			{
				if (_coordIndex.get(ci)==vi)
					n++;
			}
		return n;
	}
	/**
	 * Returns the first half-edge from vi into vi0 in vi0's list, or -1.
	 */
	public int getCorner( int vi, int vi0 ){
		int ci=-1;	//iterate edges reversbaly
		if (vi>=0 && vi0>=0 && vi0<_starFirst.size()) //forward iteration with reverse loop
			for(ci=_starFirst.get(vi0); ci>=0 && _coordIndex.get(ci)!=vi; ci=_starNext.get(ci));
		return ci;
	}
	public int getStarFirst( int vi ){
		return _starFirst.get(vi); //translate to an edge
	}
	/**
	 * Returns the destination vertex only when ci opens that vertex's fan.
	 */
	public int isStarFirst( int ci ){ //return the vertex if the corner is the first of its star, -1 otherwise
		int vi=getDstVertex(ci);
		return (vi>=0 && _starFirst.get(vi)==ci)?vi:-1; //translate to an edge
	}
	public int getStarNext( int ci ){
		return _starNext.get(ci);
	}
	public int getTwinCorner( int ci, int vi ){ // get the twin corner of a vertex in a corner, if present.
		return getCorner(vi, getSrcVertex(ci));
	}
	public int getVertex( int ci ){
		return _coordIndex.get(ci); //may be negative
	}
	/**
	 * For a vertex made by the non-manifold split, gives the vertex it was copied from.
	 */
	public int getOldVertex( int ci ){
		int vi;
		return (vi=_coordIndex.get(ci))<0 ? -1 : _oldVertex.get ( vi );
	}
	public int getTwinVertex( int ci ){
		return getSrcVertex( getTwinCorner(ci) );
	}
	public int getOneCorner( int vi ){
		return _starFirst.get ( vi );
	}
	/**
	 * Walks to the face terminator, whose _twinCorner slot holds the face number.
	 */
	public int getFace( int ci ){ // get face from a corner
		int ci0;
		for(ci0=ci; _coordIndex.get(ci0)>=0; ci0++); 
		return _twinCorner.get(ci0); //will correctly print -1
	}
	/**
	 * _face holds the terminator position t, and _coordIndex[t] is minus the face size n, so t-n
	 * is the first corner. j is not wrapped.
	 */
	public int getFaceCorner( int fi, int j ){
		return _face.get(fi)+_coordIndex.get(_face.get(fi))+j;
	}
	public int getFaceVertex( int fi, int j ){ return _coordIndex.get(getFaceCorner(fi,j)); }
	// visualization functions
	public int getNumberOfVertices(){
		// Includes the vertices added by the non-manifold split.
		return _starFirst.size();
	}
	public int getNumberOfFaces(){
		return _face.size();
	}
	public int getNumberOfCorners(){
		return _coordIndex.size();
	}
	public int getNumberOfFaceCorners(int fi){
		return -_coordIndex.get(_face.get(fi));
	}
	/**
	 * Terminator slots always count as boundary, never as regular.
	 */
	public boolean isBoundary( int ci ){ // test a boundary edge
		int cit=(_coordIndex.get(ci)>=0)?_twinCorner.get(ci):-1;
		return (cit<0);
	}
	public boolean isRegular( int ci ){ // test a regular edge
		int cit=(_coordIndex.get(ci)>=0)?_twinCorner.get(ci):-1;
		return (cit>=0);
	}
	public int getNumberOfBoundaryHalfEdges(){ // count the boundary half-edges
		int n=0;
		for(int i=0; i<_coordIndex.size(); i++)
			if (_coordIndex.get(i)>=0&&_twinCorner.get(i)<0)
				n++;
		return n;

	}
	public int getNumberOfRegularHalfEdges(){ // count the regular half-edges
		int n=0;
		for(int i=0; i<_coordIndex.size(); i++)
			if (_coordIndex.get(i)>=0&&_twinCorner.get(i)>=0)
				n++;
		return n;

	}
	private String getCornerStr( int ci ){
		String s=""+ci+"(";
		if (ci>=0&&ci<_coordIndex.size()) s=s+getSrcVertex(ci)+","+getDstVertex(ci);
		return s+")";
	}
};
