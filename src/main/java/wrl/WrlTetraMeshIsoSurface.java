package wrl;

import mesh.TetraMesh;

/**
 * An IndexedFaceSet that holds a tetrahedral mesh with per-vertex values;
 * its faces are the iso-surface computed from that mesh.
 * The node is written as a plain IndexedFaceSet.
 */

public class WrlTetraMeshIsoSurface extends WrlIndexedFaceSet implements WrlNodePublic {

  // TetraMesh _tetraMesh, filled in place by mesh.TetraMeshReader
  private TetraMesh _tetraMesh = null;

  // ---------------------------------------------------------------------------

  public WrlTetraMeshIsoSurface() {
    // The mesh is created here once, so getTetraMesh never returns null and a reader can fill it
    // in place.
    _tetraMesh = new TetraMesh();
  }

  // ---------------------------------------------------------------------------

  public TetraMesh getTetraMesh() {
    // This returns the node's own mesh, so a caller's changes show up in this node.
    return _tetraMesh;
  }

  // ---------------------------------------------------------------------------

  @Override
  public String toString( boolean verbose ) {
    return verbose ?
        "TetraMeshIsoSurface [ nT="+_tetraMesh.getNumberOfTetrahedra()+" nV="+_tetraMesh.getNumberOfVertices()+" ]" :
          "TetraMeshIsoSurface";
  }

  // ---------------------------------------------------------------------------

}
