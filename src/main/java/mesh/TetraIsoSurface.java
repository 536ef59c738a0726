package mesh;

/**
 * Given a tetrahedral mesh and a vector of values (one value per vertex),
 * computes three dimensional contour surfaces as an indexed face set.
 *
 * @see Thread
 */
public class TetraIsoSurface extends Thread
{
    /**
     * Names the test applied to a vertex value minus the level. A vertex that passes the test is
     * inside the surface.
     */
    public enum Inside
    {
        LT,
        LE,
        GE,
        GT
    }

    private boolean     _debug = false;

    private TetraMesh   _tetraMesh = null;
    /**
     * run() pops from the axis and level vectors until the axis vector is empty, so both come back
     * consumed.
     */
    private VecInt      _vAxis = null;
    private VecFloat    _vLevel = null;
    private Inside      _inside = Inside.LT;

    /**
     * Output vectors are erased at the start of run(). They then collect the faces of every level
     * from that run.
     */
    private VecFloat    _coord = null;
    private VecInt      _coordIndex = null;
    private VecFloat    _color = null;
    private VecInt      _colorIndex = null;

    /**
     * Constructs a TetraIsoSurface thread that will run over the TetraMesh tetraMesh.
     * For each pair of axis and level, the values of the mesh along that axis
     * are compared to the level to define one contour surface.
     * 
     * @param  tetraMesh  input mesh with per vertex values.
     * @param  vAxis      value components to contour, consumed from the back.
     * @param  vLevel     level values, consumed from the back.
     * @param  inside     comparison that decides which vertices are inside.
     * @param  coord      -> output surface vertices.
     * @param  coordIndex -> indices representing how the surface vertices
     *         should be connected.
     * @param  color      -> output colors.
     * @param  colorIndex -> color index of each face (the level number).
     */
    public TetraIsoSurface(TetraMesh tetraMesh, VecInt vAxis, VecFloat vLevel, Inside inside,
                           VecFloat coord, VecInt coordIndex,
                           VecFloat color, VecInt colorIndex)
    {
        _tetraMesh  = tetraMesh;
        _vAxis      = vAxis;
        _vLevel     = vLevel;
        _inside     = inside;
        _coord      = coord;
        _coordIndex = coordIndex;
        _color      = color;
        _colorIndex = colorIndex;
    }

    private static int _edgeTable [][] = { {0, 1, 2, 3, 1,4,3,2},
                                           {0, 2, 3, 5, 2,3,1,0},
                                           {0, 0, 1, 4, 3,5,2,1},

                                           {1, 0, 0, 1, 2,5,3,4},
                                           {1, 3, 2, 5, 3,2,0,0},
                                           {2, 1, 0, 2, 3,4,1,3} };

    /**
     * The value passed in is the vertex value minus the level, so every comparison is against
     * zero.
     */
    private boolean _in(Inside inside, float value)
    {
        return( ((inside==Inside.LT) && (value<0.0f))  ||
                ((inside==Inside.LE) && (value<=0.0f)) ||
                ((inside==Inside.GE) && (value>=0.0f)) ||
                ((inside==Inside.GT) && (value>0.0f))      );
    }

    /**
     * Computes one contour surface per level into the output vectors.
     */
    public void run()
    {
	if ( _debug ) 
	{
            System.err.println("TetraIsoSurface.run() {");
	}

        // The mesh is marked not done for the whole computation and marked done again only after
        // the last level.
        _tetraMesh.setDone(false);

        int nVertices   = _tetraMesh.getNumberOfVertices();
        int nTetrahedra = _tetraMesh.getNumberOfTetrahedra();
        int dimValues   = _tetraMesh.getDimensionValues();

	if ( _debug ) 
	{
            System.err.println("  TetraMesh {");
            System.err.println("    nVertices" + "   = " + nVertices);
            System.err.println("    nTetrahedra = " + nTetrahedra);
            System.err.println("    dimValues" + "   = " + dimValues);
            System.err.println("  }");
	}

	if ( _debug ) { System.err.println("  computing isosurface {\n"); }

        _coord.erase();
        _coordIndex.erase();

        _color.erase();
	// Six colors are listed; each face gets its level number, counted from zero, as its color
	// index.
	_color.pushBack(0.5373f, 0.9137f, 0.7765f); // aquamarine
	_color.pushBack(0.8235f, 0.5020f, 0.9059f); // violet
	_color.pushBack(0.0f,    1.0f,    1.0f);    // cyan
	_color.pushBack(0.0f,    1.0f,    0.0f);    // green
	_color.pushBack(1.0f,    1.0f,    0.0f);    // yellow
	_color.pushBack(1.0f,    0.0f,    1.0f);    // magenta

        _colorIndex.erase();

        int[]     nextEdge = new int[6];
        int[]     edgeTo   = new int[6];
        int[]     edgeFrom = new int[6];
        int[]     vEdge   = new int[6];
        boolean[] value   = new boolean[4];

        VecInt  tetrahedra = _tetraMesh.getTetrahedra();
        VecFloat coord   = _tetraMesh.getCoord();
        VecFloat values  = _tetraMesh.getValues();

        // Maps a mesh edge to the surface vertex already made on it, so tetrahedra sharing an edge
        // share that vertex. It is rebuilt for each level.
        Graph graph   = new Graph(nVertices);
        int   axis    = 0;
        int   nAxes   = _tetraMesh.getDimensionValues();

	// Keeps nAxes at least 1, so the wrap loop and the modulo below always finish.
	if ( nAxes <= 0 ) { nAxes = 1; }

        float levelValue  = 0.0f;
        int   facesCount  = 0;
        int   level       = 0;
        int   vertexCount = 0;
        int   i, j;
        int   d0Index, d1Index;
        float value0, value1;

        // Pairs are taken from the back of both vectors. The level vector must hold at least as
        // many entries as the axis vector.
        while ( _vAxis.size() > 0 )
        {
            axis = _vAxis.getBack();
            _vAxis.popBack();
            // Wraps negative axes; for example, -1 with 3 axes becomes 2.
            while ( axis < 0 ) { axis += nAxes; }

            axis   = axis % nAxes;
            // levelValue is popped in step with the axis vector, so an axis and a level match only
            // by position.
            levelValue = _vLevel.getBack();
            _vLevel.popBack();

            //
            // remove all triangles and cut edges from last level
            //

            graph = new Graph(nVertices);
            // A value of -1 means the edge is not cut. The face walk below sets entries back to
            // -1, so they stay clean between tetrahedra.
            for ( i=0; i<6; i++ )
            {
                nextEdge[i] = -1;
            }

            //
            // process all tetrahedra
            //

	    for ( i=0; i<nTetrahedra; i++ )
            {
                int vertex0 = tetrahedra.get(4*i);
                // Values are stored nAxes per vertex; for example, axis 1 of vertex 5 with 3 axes
                // is at index 16.
                value[0] = _in(_inside, (values.get(axis+nAxes*vertex0)-levelValue));

                int vertex1 = tetrahedra.get(4*i+1);
                value[1] = _in(_inside, (values.get(axis+nAxes*vertex1)-levelValue));
                int vertex2 = tetrahedra.get(4*i+2);

                value[2] = _in(_inside, (values.get(axis+nAxes*vertex2)-levelValue));
                int vertex3 = tetrahedra.get(4*i+3);

                value[3] = _in(_inside, (values.get(axis+nAxes*vertex3)-levelValue));
		if ( _debug )
		{
		    System.err.println
			( "tetrahedron[" + i + "] = " +
			  "(" + vertex0 + "," + vertex1 + "," + vertex2 + "," + vertex3 + ")" +
			  "->" +
			  "(" +
			  value[0] + "," + value[1] + "," +
			  value[2] + "," + value[3] +
			  ")"
			  );
		}

                // Edge numbering: 0=v0v1, 1=v0v2, 2=v0v3, 3=v1v2, 4=v1v3, 5=v2v3.
                edgeFrom[0]=vertex0;  edgeTo[0]=vertex1;
                edgeFrom[1]=vertex0;  edgeTo[1]=vertex2;
                edgeFrom[2]=vertex0;  edgeTo[2]=vertex3;
                edgeFrom[3]=vertex1;  edgeTo[3]=vertex2;
                edgeFrom[4]=vertex1;  edgeTo[4]=vertex3;
                edgeFrom[5]=vertex2;  edgeTo[5]=vertex3;

                for ( j=0; j<6; j++ )
                {
                    // An edge is cut only when its two ends disagree on being inside.
                    if ( value[_edgeTable[j][0]] !=  value[_edgeTable[j][4]] )
                    {
                        //
                        // we are on an edge
                        //

                        GraphEdge edge = null;

                        if ( (edge = graph.getEdge(edgeFrom[j], edgeTo[j]) ) == null )
                        {
			    float x0=coord.get(3*edgeFrom[j]  );
			    float x1=coord.get(3*edgeTo[j]);
			    float y0=coord.get(3*edgeFrom[j]+1);
			    float y1=coord.get(3*edgeTo[j]+1);
			    float z0=coord.get(3*edgeFrom[j]+2);
			    float z1=coord.get(3*edgeTo[j]+2);

                            d0Index      = axis+nAxes*edgeFrom[j];
                            d1Index      = axis+nAxes*edgeTo[j];
                            value0       = values.get(d0Index) - levelValue;
                            value1       = values.get(d1Index) - levelValue;

                            // The two weights sum to 1. For value0=-1 and value1=3, t0=0.75 and
                            // t1=0.25, so the point lies a quarter of the way from the
                            // from-vertex. The ends differ in inside state, so the values differ
                            // and the divisor is not zero.
                            float t0 = value1/(value1-value0);
                            float t1 = value0/(value0-value1);

                            _coord.pushBack(t0*x0+t1*x1,
                                            t0*y0+t1*y1,
                                            t0*z0+t1*z1);

                            graph.insertEdge(edgeFrom[j], edgeTo[j], vertexCount);

                            // vertexCount always equals the number of points pushed to _coord
                            // during this run.
                            vEdge[j] = vertexCount++;
                        }
                        else
                        {
                            vEdge[j] = edge.getIndex();
                        }

                    	// pick the next cut edge of the face from the edge table

                        int nIndex = 0;

                        // The next edge depends on whether the column-0 vertex is inside, and then
                        // on the column-2 or column-6 vertex.
                        if ( value[_edgeTable[j][0]] )
                        {
                            if ( value[_edgeTable[j][2]] )
				nIndex = 3;
                            else
				nIndex = 1;
                        }
                        else
                        {
                            if ( value[_edgeTable[j][6]] )
				nIndex = 7;
                            else
				nIndex = 5;
                        }
                    	nextEdge[j] = _edgeTable[j][nIndex];

			if ( _debug ) { System.err.println("edge next[" + j +"]=" + nextEdge[j]); }
                    }
                }

                //
                // all the vertices and nextEdge should be ready for display
                //

                for ( j = 0; j < 6; j++ )
                {
                    // Following nextEdge from a cut edge must come back to it. Each visited entry
                    // is cleared, so every face is written once.
                    if ( nextEdge[j] >= 0 )
                    {
                        // write out a face

                        int k = j;

                        do
                        {
                            _coordIndex.pushBack(vEdge[k]);
                            int temp = k;
                            k = nextEdge[k];
                            nextEdge[temp] = -1; // remove from list
                        }
                        while ( k != j );

                        // -1 ends the face in coordIndex, and every face adds exactly one
                        // colorIndex entry.
                        _coordIndex.pushBack(-1);
                        _colorIndex.pushBack(level);
                        facesCount++;
                    }
                } // for j
            } // for i
            // The level advances once per axis and level pair, even when that pair produced no
            // faces.
            level++;
        } // while

	if ( _debug )
	{
	    System.err.println("    " + vertexCount + " vertices");
	    System.err.println("    " + facesCount  + " faces");
	}

        _tetraMesh.setDone(true);

	if ( _debug ) { System.err.println("}"); }
    }

}
