package mesh;

/**
 *
 *  MeshFacesGeometryPublic contains the public methods of the MeshFacesGeometry class
 */
public interface MeshFacesGeometryPublic {
    
    /** normalizes the given normal
       @param normal is the normal to be normalized
      */
   void normalizeNormal(float[] normal);
 
    /** computes the normal for one face
    @param f is the face
       @param normal receives the normal
       @param normalize if true, the normal is normalized
      */
   void computeFaceNormal(VecFloat vertices, int f, float[] normal, boolean normalize);

     /** computes the normals of the faces
       @param vertices is the vertexvector
       @param normals is the normalvector to be appended
       @param normalize if true, the normals are normalized
      */
   void appendFaceNormals(VecFloat vertices, VecFloat normals, boolean normalize);

     /** computes the normals of the faces
       @param vertices is the vertexvector
       @param normals is the normalvector to be appended
      */
   void appendFaceNormals(VecFloat vertices, VecFloat normals);

     /** computes the normals of the vertices
       @param vertices is the vertexvector
       @param normals is the normalvector to be appended
      */
    void appendVertexNormals(VecFloat vertices, VecFloat normals);

     /** appends the centroids of the faces
       @param vertices is the vertexvector
       @param centroids is the vector the result is appended to
       @param marked if not null, then the array of marked faces
      */
    void appendMarkedFaceCentroids(VecFloat vertices, VecFloat centroids, boolean[] marked);

     /** appends the centroids of the faces
       @param vertices is the vertexvector
       @param centroids is the vector the result is appended to
      */
    void appendFaceCentroids(VecFloat vertices, VecFloat centroids);
}
