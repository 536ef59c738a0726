package mesh;

/**
 *
 *  MeshFacesPublic contains the public methods of the MeshFaces class
 */
public interface MeshFacesPublic {
    
     /** sets coordIndex and updates internal datastructures
       @param coordIndex is the ready coordIndex
      */
    void setCoordIndex(VecInt coordIndex);

    /**
        @return the index array
    */
    VecInt getCoordIndex();

    /**
        @return the number of vertices
    */
    int getNumberOfVertices();

    /**
        @return the number of faces
    */
    int getNumberOfFaces();

    /**
        @return the number of triangles
    */
    int getNumberOfTriangles();

    /**
        @return true if the model is tri
    */
    boolean isTri();

    /**
        @return true if the model is quad
    */
    boolean isQuad();

    /**
        @return the number of corners
    */
    int getNumberOfCorners();

    /**
       Number of corners in a face. This corresponds to the number of vertices in a face
       if there is no vertex which is twice in a face.
       @param f is the face index
       @return the number of corners in the face
       */
    int getNumberOfFaceIndices(int f);

    /**
        Coordinate index for a given face corner
        @param f is the face index
        @param pos is the position within face, e.g. 0..getNumberOfFaceIndices(f)-1
        @return vertex for given position in face
       */
    int getFaceCoordIndex(int f, int pos);

    /**
       Modify the coordinate index for a given face corner
       @param f is the face index
       @param pos is the position within face, e.g. 0..getNumberOfFaceIndices(f)-1
       @param index is the new vertex for given position in face
      */
    void setFaceCoordIndex(int f, int pos, int index);

    /**
       CoordIndex Corner of nth vertex of face f
       (if the coordIndex is the private one, rather use getCornerNext, which computes the same value)
       @param f is the face index
       @param pos is the position within face, e.g. 0..getNumberOfFaceIndices(f)-1
       @return corner associated with the pos-th vertex in the face
       */
    int getFaceCoordIndexCorner(int f, int pos);

    /** Get the coordIndex of another (e.g. modified) coordIndex, but which has the same structure as the proper coordIndex
      @param f is the face index
      @param pos is the position within face, e.g. 0..getNumberOfFaceIndices(f)-1
      @param coordIndex is the other coordIndex
      */
    int getFaceOtherCoordIndex(int f, int pos, VecInt coordIndex);

    /**
       Corner of vertex v in face f
       @param f is the face index
       @param v is the vertex index
       @return only valid if there is only one corner of f with vertex v,
       otherwise returns the first one
       */
    int getCorner(int f, int v);

    /**
        @param f is the face index
        @param v is the vertex index
        @return position of v within f
    */
    int getFaceCornerCurrPos(int f, int v);

    /**
        @param f is the face index
        @param v is the vertex index
        @return position of prev(v) within f
    */
    int getFaceCornerPrevPos(int f, int v);

    /**
        @param f is the face index
        @param v is the vertex index
        @return position of next(v) within f
    */
    int getFaceCornerNextPos(int f, int v);

    /**
        @param f is the face index
        @param v is the vertex index
        @return vertex of previous corner of v in f
    */
    int getFacePrevCoordIndex(int f, int v);

    /**
        @param f is the face index
        @param v is the vertex index
        @return vertex of next corner of v in f
    */
    int getFaceNextCoordIndex(int f, int v);

    /**
       @return true if (v, vnext) is an edge belonging to f,
       @param f is the face index
       @param v is the vertex index
       @param vnext is the vertex at the end of the edge
       */
    boolean isFaceEdge(int f, int v, int vnext);

    /**
       Compute dual faces of _faces, dualFaces is appended with the dual faces of the regular vertices
       @param faces the graph of this
       @param dualFaces is the facevector being updated
       */
    void appendDualFaces(GraphFaces faces, VecInt dualFaces);
}
