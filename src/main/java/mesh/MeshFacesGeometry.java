package mesh;

/**
 *  MeshFacesGeometry contains geometric methods for manipulation of meshes.
 */
public class MeshFacesGeometry implements MeshFacesGeometryPublic {
    
    private MeshFaces _faces = null;

    public MeshFacesGeometry(MeshFaces faces) {
            _faces = faces;
    }

     /** normalizes the given normal
       @param normal is the normal to be normalized
      */
   public void normalizeNormal(float[] normal) {
        // A zero vector is left unchanged instead of being divided by zero.
        float length2 = 0;
        for (int k = 0; k < normal.length; ++k) {
            length2 += normal[k]*normal[k];
        }
        if (length2 > 0) {
            float length = (float) Math.sqrt(length2);
            for (int k = 0; k < normal.length; ++k) {
                normal[k] /= length;
            }
        }
    }
 
    /** computes the normal for one face
    @param f is the face
       @param normal receives the normal
       @param normalize if true, the normal is normalized
      */
   public void computeFaceNormal(VecFloat vertices, int f, float[] normal, boolean normalize) {
        // Without faces, normal is left untouched, not even zeroed. Coordinates are read three per
        // vertex, and normal needs at least three entries.
        if (_faces != null) {
            float[] n = new float[3];
            float[] a = new float[3];
            float[] b = new float[3];
            for (int k = 0; k < 3; ++k) {
                normal[k] = 0;
            }
            // The summed cross products point along the right-hand rule of the corner order, with
            // length twice the area of a planar face. A unit square listed counterclockwise in the
            // xy plane gives (0,0,2). Faces with fewer than three corners give a zero normal.
            int m = _faces.getNumberOfFaceIndices(f);
            int ia = _faces.getFaceCoordIndex(f, 0);
            // sum the normals of the fan triangles (0, q, q+1)
            for (int q = 1; q < m-1; ++q) {
                for (int k = 0; k < 3; ++k) {
                    n[k] = 0;
                }
                int ib = _faces.getFaceCoordIndex(f, q);
                for (int j = 0; j < 3; ++j) {
                    a[j] = vertices.get(3*ib+j)-vertices.get(3*ia+j);
                }
                int ic = _faces.getFaceCoordIndex(f, q+1);
                for (int j = 0; j < 3; ++j) {
                    b[j] = vertices.get(3*ic+j)-vertices.get(3*ia+j);
                }
                n[0] = a[1]*b[2]-a[2]*b[1];
                n[1] = a[2]*b[0]-a[0]*b[2];
                n[2] = a[0]*b[1]-a[1]*b[0];

                for (int k = 0; k < 3; ++k) {
                    normal[k] += n[k];
                }
            }
            if (normalize) {
                normalizeNormal(normal);
            }
        }
    }

     /** computes the normals of the faces
       @param vertices is the vertexvector
       @param normals is the normalvector to be appended
       @param normalize if true, the normals are normalized
      */
   public void appendFaceNormals(VecFloat vertices, VecFloat normals, boolean normalize) {
        if (_faces != null) {
            int numberOfFaces = _faces.getNumberOfFaces();
            // Reserves room for three floats per face before appending.
            normals.reserve(normals.size()+3*numberOfFaces);
            float[] normal = new float[3];
            for (int f = 0; f < numberOfFaces; ++f) {
                computeFaceNormal(vertices, f, normal, normalize);
                normals.pushBack(normal);
            }
        }
    }
     /** computes the normals of the faces
       @param vertices is the vertexvector
       @param normals is the normalvector to be appended
      */
   public void appendFaceNormals(VecFloat vertices, VecFloat normals) {
        appendFaceNormals(vertices, normals, true);
    }
     /** computes the normals of the vertices
       @param vertices is the vertexvector
       @param normals is the normalvector to be appended
      */
    public void appendVertexNormals(VecFloat vertices, VecFloat normals) {
        if (_faces != null) {
            int numberOfFaces = _faces.getNumberOfFaces();
            VecFloat faceNormals = new VecFloat();
            // Face normals stay unnormalized, so each face contributes in proportion to its area.
            appendFaceNormals(vertices, faceNormals, false);
            // The vertex count comes from the coordinates, so every index must be below it. Writes
            // start at off, leaving earlier content of normals as it was, and vertices in no face
            // keep a zero normal.
            int numberOfVertices = vertices.size()/3;
            int off = normals.size();
            normals.pushBack(3*numberOfVertices, 0.0F);
            float[] normal = new float[3];
            for (int f = 0; f < numberOfFaces; ++f) {
                int m = _faces.getNumberOfFaceIndices(f);
                for (int q = 0; q < m; ++q) {
                    int v = _faces.getFaceCoordIndex(f, q);
                    for (int j = 0; j < 3; ++j) {
                        // A vertex listed twice in one face receives that face's normal twice.
                        normals.set(off+3*v+j, normals.get(off+3*v+j)+faceNormals.get(3*f+j));
                    }
                }
            }
            for (int v = 0; v < numberOfVertices; ++v) {
                for (int j = 0; j < 3; ++j) {
                    normal[j] = normals.get(off+3*v+j);
                }
                float length2 = 0;
                for (int j = 0; j < 3; ++j) {
                    length2 += normal[j]*normal[j];
                }
                if (length2 > 0) {
                    float length = (float) Math.sqrt(length2);
                    for (int j = 0; j < 3; ++j) {
                        normal[j] /= length;
                    }
                }
                for (int j = 0; j < 3; ++j) {
                    normals.set(off+3*v+j, normal[j]);
                }
            }
        }
    }
     /** appends the centroids of the faces
       @param vertices is the vertexvector
       @param centroids is the vector the result is appended to
       @param marked if not null, then the array of marked faces
      */
    public void appendMarkedFaceCentroids(VecFloat vertices, VecFloat centroids, boolean[] marked) {
        if (_faces != null) {
            int numberOfFaces = _faces.getNumberOfFaces();
            float[] centroid = new float[3];
            // Faces at or past marked.length are skipped. Results are packed three floats per
            // chosen face, so when marked is given the output positions do not follow face
            // indices.
            for (int f = 0; f < numberOfFaces && (marked == null || f < marked.length); ++f) {
                if (marked == null || marked[f]) {
                    for (int j = 0; j < 3; ++j) {
                        centroid[j] = 0;
                    }
                    int m = _faces.getNumberOfFaceIndices(f);
                    for (int q = 0; q < m; ++q) {
                        int v = _faces.getFaceCoordIndex(f, q);
                        for (int j = 0; j < 3; ++j) {
                            centroid[j] += vertices.get(3*v+j);
                        }
                    }
                    for (int j = 0; j < 3; ++j) {
                        // The centroid is the plain average of the corner positions, not weighted
                        // by area.
                        centroid[j] /= m;
                    }
                    for (int j = 0; j < 3; ++j) {
                        centroids.pushBack(centroid[j]);
                    }
                }   
            }
        }
    }
    
     /** appends the centroids of the faces
       @param vertices is the vertexvector
       @param centroids is the vector the result is appended to
      */
    public void appendFaceCentroids(VecFloat vertices, VecFloat centroids) {
        appendMarkedFaceCentroids(vertices, centroids, null);
    }
}
