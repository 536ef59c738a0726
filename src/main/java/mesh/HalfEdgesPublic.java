package mesh;

/**
 *  HalfEdgesPublic contains the public methods of the HalfEdge class
 */
public interface HalfEdgesPublic {

    /*!
       Source vertex of a corner (= dst(prev(c)) = src(next(c)))
       */
    int getSrcVertex(int corner);

    /*!
       Destination vertex of a corner (= src(next(c)) = dst(prev(c)))
       */
    int getDstVertex(int c);

    /**
     * Next corner within the same face. By the relations noted on getSrcVertex and getDstVertex,
     * src(next(c)) equals dst(c), so repeated calls walk around the face.
     */
    int getNextCorner(int c);

    /**
     * Previous corner within the same face. By the same relations, dst(prev(c)) equals src(c).
     */
    int getPrevCorner(int c);

    /**
     * Corner on the other half-edge of the edge of c. It is meaningful only for corners on a
     * twinned edge (see isRegular). Not to be confused with the overload getTwinCorner(v, f)
     * below.
     */
    int getTwinCorner(int c);

    /*!
       Number of corners with given source vertex and face
       */
    int getNumberOfCorners(int v, int f);

    /*!
       Corner of a given face with a given source vertex,
       only valid if there is only one corner of f with vertex v,
       otherwise returns the first one
       */
    int getCorner(int f, int v);

    /*!
       First corner of the star with src(c) = v
       */
    int getStarFirst(int v);

    /*!
       Returns true if c is the first corner of the star of c
       */
    int isStarFirst(int c);

    /*!
       Next corner of the star of c, or -1 if end of star.
       (only use for corners of doBuildStar)
       */
    int getStarNext(int c);

    /*!
       Twin corner of src(c) or dst(c) in face f
       */
    int getTwinCorner(int v, int f);

    /*!
       Vertex of corner (= src(next(c))) for private corners
       returns old vertex
       */
    int getVertex(int c);

    /*!
       Old Vertex of corner (= src(next(c))) (for iterating)
       */
    int getOldVertex(int c);

    /*!
       Twin vertex of corner (= dst(prev(c))) (for iterating)
       */
    int getTwinVertex(int c);

    /*!
       Returns a corner with src(c) = v
       */
    int getOneCorner(int v);

    /*!
       Face that contains c
       (only w/ doBuildFace, otherwise getFaceCorner is faster)
       */
    int getFace(int c);

    /*!
       nth corner within face (= nth vtx of face)
       Returns next(c)
       */
    int getFaceCorner(int n, int f);

    /*!
       nth vtx within face (= vtx of nth corner of face)
       public, original
       */
    int getFaceVertex(int f, int n);

    /*!
       Number of vertices of internal coordIndex.
       */
    int getNumberOfVertices();

    /*!
       Number of faces
       */
    int getNumberOfFaces();

    /*!
       Number of corners.
       */
    int getNumberOfCorners();

    /*!
       Number of corners in a face
       */
    int getNumberOfFaceCorners(int f);

    /*!
       returns true if corner is on boundary edge
       */
    boolean isBoundary(int c);

    /*!
       returns true if corner is on interior or non-manifold edge
       (ie is on a twinned edge): if handle, rather use isNonManifold/isInterior
       */
    boolean isRegular(int c);

    //! does as isBoundary for every corner: if handle
    int getNumberOfBoundaryHalfEdges();

    //! does as isRegular for every corner: if handle
    int getNumberOfRegularHalfEdges();
}
