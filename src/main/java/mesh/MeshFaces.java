package mesh;

/**
 *  MeshFaces implements a faces only model of a mesh which is a vector of vector of integers.
 *
 *  Vertices are addressed by integers 0..getNumberOfVertices()-1.
 *
 *  The coordIndex is a vector of vector of integers in compressed format, i.e. 
 *  the indices of vertices belonging to a face is stored consecutively, ending with an index -1.
 *
 *  Classes which inherit from this class are responsibe for keeping coordIndex up to date and support these methods.
 */
public class MeshFaces implements MeshFacesPublic {
    private VecInt _coordIndex = null;
    /**
     * _face holds the offset where each face starts in _coordIndex, plus one entry past the last
     * terminator, so it has one more entry than there are faces. For coordIndex
     * 0,1,2,3,-1,3,2,4,-1 it is 0,5,9.
     */
    private VecInt _face = null;
    private int _nTriangles = 0;

    public MeshFaces(VecInt coordIndex) {
        _face = new VecInt();
        _face.pushBack(0);
        setCoordIndex(coordIndex);
    }

     /** sets coordIndex and updates internal datastructures
       @param coordIndex is the ready coordIndex
      */
    public void setCoordIndex(VecInt coordIndex) {
        // The caller's vector is stored by reference, and a missing final -1 is appended to it.
        _coordIndex = coordIndex;
        _face.erase();
        _face.pushBack(0);
        _nTriangles = 0;
        if (_coordIndex != null && _coordIndex.size() > 0) {
            if (_coordIndex.getBack() >= 0) {
                _coordIndex.pushBack(-1);
            }
            int fi0 = 0;
            for (int c = 0; c < _coordIndex.size(); ++c) {
                // Any negative entry ends a face. A face of m corners adds m-2 fan triangles, and
                // faces with fewer than three corners add none, so the example above counts 2 and
                // 1.
                if (_coordIndex.get(c) < 0) {
                        _nTriangles += (c-fi0 > 2) ? (c-fi0-2) : 0;
                        fi0 = c+1;
                        _face.pushBack(fi0);
                }
            }
        }
    }

    /**
        @return the number of vertices
    */
    public int getNumberOfVertices() {
       // Scans the whole index on each call. The result is the largest index plus one, so unused
       // vertices below it are counted.
       int n = 0;
       if (_coordIndex != null) {
            for (int c = 0; c < _coordIndex.size(); ++c) {
                int v = _coordIndex.get(c);
                if (v >= n) {
                        n = v+1;
                }
            }
        }
        return n;
    }

    /**
        @return the index array
    */
    public VecInt getCoordIndex() {
        return _coordIndex;
    }

    /**
        @return the number of faces
    */
    public int getNumberOfFaces() {
        return _face.size() - 1;
    }

    /**
        @return the number of triangles
    */
    public int getNumberOfTriangles() {
        return _nTriangles;
    }

    /**
        @return true if the model is tri
    */
    public boolean isTri() {
        // A face with m corners adds m-2 triangles, so the counts agree when every face is a
        // triangle. An empty model is both tri and quad.
        return (getNumberOfFaces() == getNumberOfTriangles());
    }

    /**
        @return true if the model is quad
    */
    public boolean isQuad() {
        boolean result = true;
        for (int f = 0; f < getNumberOfFaces(); ++f) {
            if (getNumberOfFaceIndices(f) != 4) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
        @return the number of corners
    */
    public int getNumberOfCorners() {
        // One terminator per face is subtracted, so the example has 7 corners.
        return (_coordIndex.size() - getNumberOfFaces());
    }

    /**
       Number of corners in a face. This corresponds to the number of vertices in a face
       if there is no vertex which is twice in a face.
       @param f is the face index
       @return the number of corners in the face
       */
    public int getNumberOfFaceIndices(int f) {
        // The -1 terminator is excluded.
        return (_face.get(f+1)-_face.get(f)-1);
    }

    /**
        Coordinate index for a given face corner
        @param f is the face index
        @param pos is the position within face, e.g. 0..getNumberOfFaceIndices(f)-1
        @return vertex for given position in face
       */
    public int getFaceCoordIndex(int f, int pos) {
        return _coordIndex.get(_face.get(f)+pos);
    }

    /**
       Modify the coordinate index for a given face corner
       @param f is the face index
       @param pos is the position within face, e.g. 0..getNumberOfFaceIndices(f)-1
       @param index is the new vertex for given position in face
      */
    public void setFaceCoordIndex(int f, int pos, int index) {
        _coordIndex.set(_face.get(f)+pos, index);
    }

    /**
       CoordIndex Corner of nth vertex of face f
       (if the coordIndex is the private one, rather use getCornerNext, which computes the same value)
       @param f is the face index
       @param pos is the position within face, e.g. 0..getNumberOfFaceIndices(f)-1
       @return corner associated with the pos-th vertex in the face
       */
    public int getFaceCoordIndexCorner(int f, int pos) {
        // Subtracts one terminator per preceding face, giving the corner number in a numbering
        // without terminators. In the example, face 1 at pos 0 is corner 4.
        return _face.get(f)+pos-f;
    }

    /** Get the coordIndex of another (e.g. modified) coordIndex, but which has the same structure as the proper coordIndex
      @param f is the face index
      @param pos is the position within face, e.g. 0..getNumberOfFaceIndices(f)-1
      @param coordIndex is the other coordIndex
      */
    public int getFaceOtherCoordIndex(int f, int pos, VecInt coordIndex) {
        int co = _face.get(f)+pos;
        // Positions past the end of the other vector fall back to the corner number.
        return (co < coordIndex.size() ? coordIndex.get(co) : (co-f));
    }

    /**
       Corner of vertex v in face f
       @param f is the face index
       @param v is the vertex index
       @return only valid if there is only one corner of f with vertex v,
       otherwise returns the first one
       */
    public int getCorner(int f, int v) {
        // Returns a position in _coordIndex, not a corner number, or -1 when v is not in f.
        int result = -1;
        int m = getNumberOfFaceIndices(f);
        for (int i = 0; i < m; ++i) {
            int co = _face.get(f)+i;
            if (_coordIndex.get(co) == v) {
                result = co;
                break;
            }
        }
        return result;
    }

    /**
        @param f is the face index
        @param v is the vertex index
        @return position of v within f
    */
    public int getFaceCornerCurrPos(int f, int v) {
        int result = -1;
        int m = getNumberOfFaceIndices(f);
        for (int i = 0; i < m; ++i) {
            if (getFaceCoordIndex(f, i) == v) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
        @param f is the face index
        @param v is the vertex index
        @return position of prev(v) within f
    */
    public int getFaceCornerPrevPos(int f, int v) {
        int result = -1;
        int m = getNumberOfFaceIndices(f);
        int cur = getFaceCornerCurrPos(f, v);
        if (cur >= 0) {
                // Adding m-1 instead of subtracting 1 keeps the result non-negative and wraps
                // position 0 to m-1.
                result = (cur+(m-1))%m;
        }
        return result;
    }

    /**
        @param f is the face index
        @param v is the vertex index
        @return position of next(v) within f
    */
    public int getFaceCornerNextPos(int f, int v) {
        int result = -1;
        int m = getNumberOfFaceIndices(f);
        int cur = getFaceCornerCurrPos(f, v);
        if (cur >= 0) {
            result = (cur+1)%m;
        }
        return result;
    }

    /**
        @param f is the face index
        @param v is the vertex index
        @return vertex of previous corner of v in f
    */
    public int getFacePrevCoordIndex(int f, int v) {
        return getFaceCoordIndex(f, getFaceCornerPrevPos(f, v));
    }

    /**
        @param f is the face index
        @param v is the vertex index
        @return vertex of next corner of v in f
    */
    public int getFaceNextCoordIndex(int f, int v) {
        return getFaceCoordIndex(f, getFaceCornerNextPos(f, v));
    }

    /**
       @return true if (v, vnext) is an edge belonging to f,
       @param f is the face index
       @param v is the vertex index
       @param vnext is the vertex at the end of the edge
       */
    public boolean isFaceEdge(int f, int v, int vnext) {
        boolean result = false;
        int m = getNumberOfFaceIndices(f);
        int cur = getFaceCornerCurrPos(f, v);
        // The next position wraps to 0, so the edge from the last corner back to the first also
        // counts.
        int next = (cur+1)%m;
        if (cur >= 0 && getFaceCoordIndex(f, next) == vnext) {
            result = true;
        }
        return result;
    }

    /**
       Compute dual faces of _faces, dualFaces is appended with the dual faces of the regular vertices
       @param faces the graph of this
       @param dualFaces is the facevector being updated
       */
    public void appendDualFaces(GraphFaces faces, VecInt dualFaces) {
        // A vertex stays regular only while no edge at it fails isRegularEdge, and both ends of
        // such an edge are excluded. Each regular vertex that has an edge gets one dual face,
        // listing the faces around it and ending with -1.
        int numberOfVertices = getNumberOfVertices();
        // build the graph if not given
        if (faces == null) {
            faces = new GraphFaces(_coordIndex, numberOfVertices);
        }
        
        // mark regular vertices
        boolean[] regular = new boolean[numberOfVertices];
        for (int v = 0; v < numberOfVertices; ++v) {
            regular[v] = true;
        }
        for (int v = 0; v < numberOfVertices; ++v) {
            GraphEdge e = faces.getFirstEdge(v);
            while (e != null) {
                if (!faces.isRegularEdge(e)) {
                    int w = e.getVertex(1);
                    regular[v] = false;
                    regular[w] = false;
                }
                e = faces.getNextEdge(e);
            }
        }
        // fill dual faces
        for (int v = 0; v < numberOfVertices; ++v) {
            if (!regular[v]) {
                continue;
            }
            // A vertex without an edge gets no dual face.
            GraphEdge e = faces.getOneEdge(v);
            if (e == null) {
                continue;
            }
            int f = faces.getEdgeFace(e.getIndex());
            // The walk ends on reaching the edge from v to first, which lies behind v in the
            // starting face.
            int first = getFacePrevCoordIndex(f, v);
            int w = first;
            e = faces.getEdge(v, w);
            while (true) {
                dualFaces.pushBack(f);
                // Each step crosses the edge from v to its next vertex in f, into the other face
                // on that edge.
                int k = getFaceNextCoordIndex(f, v);
                // A negative vertex or a missing edge ends the walk early. The faces collected so
                // far are still closed with -1.
                if (k < 0) {
                        break;
                }
                e = faces.getEdge(v, k);
                if (e == null) {
                        break;
                }
                f = faces.getOtherEdgeFace(e, f);
                if (k == first) {
                        break;
                }
            }
            dualFaces.pushBack(-1);
        }
    }
}
