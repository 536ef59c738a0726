package wrl;

import mesh.GraphFaces;
import mesh.MeshFaces;
import mesh.VecFloat;
import mesh.VecInt;

/**
 * IndexedFaceSets are shapes formed from a Coordinate, list of coordinate indexes, and (possibly)
 * List of Colors. Coordinate and color indexes of -1 indicate that the current face has ended and
 * the next one begins. The vertex ordering of each face (when all the vertices are in the same
 * plane) should be counterclockwise when viewed from the visible side.
 */

public interface WrlIndexedFaceSetPublic {

  /**
   * The getXxxBinding methods report their results in these codes, so the four values must stay
   * distinct.
   */
  int PB_NONE = 0;
  int PB_PER_VERTEX = 1;
  int PB_PER_FACE = 2;
  int PB_PER_CORNER = 3;

  /**
   * Each field has one constant, named by the field in upper case. COORD and COORDINDEX are
   * separate entries, as are the other value and index pairs.
   */
  public static enum Field {
    CCW, COLOR, COLORINDEX, COLORPERVERTEX, CONVEX, COORD, COORDINDEX, CREASEANGLE, NORMAL,
    NORMALINDEX, NORMALPERVERTEX, SOLID, TEXCOORD, TEXCOORDINDEX;
  }
  
  // ---------------------------------------------------------------------------

  public void setCcw( boolean ccw );
  public void setCcw( String s );
  public boolean getCcw();

  public void setConvex( boolean convex );
  public void setConvex( String s );
  public boolean getConvex();

  public void setSolid( boolean solid );
  public void setSolid( String s );
  public boolean getSolid();

  public void setCreaseAngle( float creaseAngle );
  public void setCreaseAngle( String s );
  
  public float getCreaseAngle();

  /** returns one of {@link #PB_NONE}, {@link #PB_PER_VERTEX} **/
  public int getCoordBinding();
  
  public int getNumberOfCoord();

  public void setCoord( WrlNode coord );

  public WrlNode getCoord();

  public VecFloat getCoordValue();

  /**
   * Indices point into the coordinate values, and -1 ends a face. For example, 0 1 2 -1 2 3 0 -1
   * describes two triangles that share the edge between points 0 and 2.
   */
  public void setCoordIndex( VecInt coordIndex );

  public VecInt getCoordIndex();

  // ---------------------------------------------------------------------------

  public boolean hasColors();

  /** returns one of {@link #PB_NONE}, {@link #PB_PER_VERTEX}, {@link #PB_PER_FACE}, {@link #PB_PER_CORNER} **/
  public int getColorBinding();
  
  public boolean hasColorPerVertex();
  
  public boolean hasColorPerFace();

  public boolean hasColorPerCorner();

  public void setColorPerVertex( boolean colorPerVertex );

  public void setColorPerVertex( String s );
  
  public boolean getColorPerVertex();
  
  public int getNumberOfColor();

  public void setColor( WrlNode color );

  public WrlNode getColor();

  public VecFloat getColorValue();

  /**
   * Color indices use the same -1 face separator as coordinate indices, so a color index list is
   * split into faces the same way.
   */
  public void setColorIndex( VecInt colorIndex );

  public VecInt getColorIndex();

  // ---------------------------------------------------------------------------

  public boolean hasNormals();

  /** returns one of {@link #PB_NONE}, {@link #PB_PER_VERTEX}, {@link #PB_PER_FACE}, {@link #PB_PER_CORNER} **/
  public int getNormalBinding();
  
  public boolean hasNormalPerVertex();
  
  public boolean hasNormalPerFace();
  
  public boolean hasNormalPerCorner();

  public void setNormalPerVertex( boolean normalPerVertex );

  public void setNormalPerVertex( String s );
  
  public boolean getNormalPerVertex();
  
  public int getNumberOfNormal();

  public void setNormal( WrlNode normal );

  public WrlNode getNormal();

  public VecFloat getNormalValue();

  public void setNormalIndex( VecInt normalIndex );

  public VecInt getNormalIndex();

  // ---------------------------------------------------------------------------

  public boolean hasTexCoords();

  /** returns one of {@link #PB_NONE}, {@link #PB_PER_VERTEX}, {@link #PB_PER_CORNER} **/
  public int getTexCoordBinding();

  /**
   * Texture coordinates have no per-face query, which matches the bindings listed for
   * getTexCoordBinding.
   */
  public boolean hasTexCoordPerVertex();

  public boolean hasTexCoordPerCorner();

  public int getNumberOfTexCoord();

  public void setTexCoord( WrlNode texCoord );

  public WrlNode getTexCoord();

  public VecFloat getTexCoordValue();

  public void setTexCoordIndex( VecInt texCoordIndex );

  public VecInt getTexCoordIndex();

  // ---------------------------------------------------------------------------

  public boolean hasFaces();

  public int getNumberOfFaces();

  /** use coord index to create faces */
  public void makeFaces();

  public MeshFaces getFaces();

  // ---------------------------------------------------------------------------

  public boolean hasEdges();

  public int getNumberOfEdges();

  /** use coord index to create topology */
  public void makeEdges();

  public GraphFaces getEdges();
}
