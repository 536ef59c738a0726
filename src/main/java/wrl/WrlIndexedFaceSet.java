/*
 * Models an IndexedFaceSet geometry node: a coordinate node and a flat index list in which
 * negative entries end a face, plus optional color, normal and texture-coordinate nodes, each
 * paired with its own index list. The child nodes may be USE references, so each *Value accessor
 * unwraps a WrlUse before reading the data vector. The counts, has* predicates and *Binding
 * methods are derived from those vectors, the index-list sizes and the per-vertex flags. Face and
 * edge structures are built from the coordinate index list: _faces wraps it from construction and
 * makeFaces rebinds it, while edges exist only after makeEdges. write emits the node as text and
 * skips flags left at their defaults and empty lists, and the numbered field methods expose the
 * scalar fields for generic editing by index.
 */
package wrl;

import java.io.PrintWriter;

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

public class WrlIndexedFaceSet extends WrlGeometry implements WrlIndexedFaceSetPublic, WrlNodePublic {

  // SFBool ccw [] # default is TRUE
  private boolean _ccw = true;

  // SFBool convex [] # default is TRUE
  private boolean _convex = true;

  // SFBool solid [] # default is TRUE
  private boolean _solid = true;

  // SFFloat creaseAngle [] # default is 0.0
  private float _creaseAngle = 0.0f;

  // SFNode coord
  private WrlNode _coord = null;

  // MFInt32 coordIndex []
  private VecInt _coordIndex = null;

  // SFNode normal
  private WrlNode _normal = null;

  // MFInt32 normalIndex []
  private VecInt _normalIndex = null;

  // SFBool normalPerVertex TRUE
  private boolean _normalPerVertex = true;

  // SFNode color
  private WrlNode _color = null;

  // MFInt32 colorIndex []
  private VecInt _colorIndex = null;

  // SFBool colorPerVertex TRUE
  private boolean _colorPerVertex = true;

  // SFNode texCoord
  private WrlNode _texCoord = null;

  // MFInt32 texCoordIndex []
  private VecInt _texCoordIndex = null;

  // MeshFaces _faces
  private MeshFaces _faces = null;

  // GraphFaces _edges
  private GraphFaces _edges = null;

  // ---------------------------------------------------------------------------

  public WrlIndexedFaceSet() {
    // Every child node and index list starts out allocated rather than null. The index-list size
    // checks in the has* methods, the binding methods and write rely on this.
    _coord = new WrlCoordinate();
    _coordIndex = new VecInt();
    _normal = new WrlNormal();
    _normalIndex = new VecInt();
    _color = new WrlColor();
    _colorIndex = new VecInt();
    _texCoord = new WrlTextureCoordinate();
    _texCoordIndex = new VecInt();
    // The face structure is given this same index list object. setCoordIndex later replaces only
    // the field, so makeFaces must be called afterwards to hand the new list to _faces.
    _faces = new MeshFaces( _coordIndex );
  }

  // ---------------------------------------------------------------------------

  public void setCcw( boolean ccw ) {
    _ccw = ccw;
  }

  public boolean getCcw() {
    return _ccw;
  }

  public void setConvex( boolean convex ) {
    _convex = convex;
  }

  public boolean getConvex() {
    return _convex;
  }

  public void setSolid( boolean solid ) {
    _solid = solid;
  }

  public boolean getSolid() {
    return _solid;
  }

  public void setCreaseAngle( float creaseAngle ) {
    _creaseAngle = creaseAngle;
  }

  public float getCreaseAngle() {
    return _creaseAngle;
  }

  public void setNormalPerVertex( boolean normalPerVertex ) {
    _normalPerVertex = normalPerVertex;
  }

  public boolean getNormalPerVertex() {
    return _normalPerVertex;
  }

  public void setColorPerVertex( boolean colorPerVertex ) {
    _colorPerVertex = colorPerVertex;
  }

  public boolean getColorPerVertex() {
    return _colorPerVertex;
  }

  // ---------------------------------------------------------------------------

  public void setCcw( String s ) {
    boolean[] b1 = new boolean[1];
    // A one-element array receives the parsed value. The field changes only when the parse reports
    // success; otherwise the earlier value stays.
    if( parseSFVecNb( s, 1, b1 ) ) {
      setCcw( b1[0] );
    }
  }

  public void setColorPerVertex( String s ) {
    boolean[] b1 = new boolean[1];
    if( parseSFVecNb( s, 1, b1 ) ) {
      setColorPerVertex( b1[0] );
    }
  }

  public void setConvex( String s ) {
    boolean[] b1 = new boolean[1];
    if( parseSFVecNb( s, 1, b1 ) ) {
      setConvex( b1[0] );
    }
  }

  public void setCreaseAngle( String s ) {
    float[] f1 = new float[1];
    // Same pattern as the boolean text setters, but the text is parsed as a single float.
    if( parseSFVecNf( s, 1, f1 ) ) {
      setCreaseAngle( f1[0] );
    }
  }

  public void setNormalPerVertex( String s ) {
    boolean[] b1 = new boolean[1];
    if( parseSFVecNb( s, 1, b1 ) ) {
      setNormalPerVertex( b1[0] );
    }
  }

  public void setSolid( String s ) {
    boolean[] b1 = new boolean[1];
    if( parseSFVecNb( s, 1, b1 ) ) {
      setSolid( b1[0] );
    }
  }

  // ---------------------------------------------------------------------------

  public WrlNode getCoord() {
    return _coord;
  }

  public WrlNode getColor() {
    return _color;
  }

  public WrlNode getNormal() {
    return _normal;
  }

  public WrlNode getTexCoord() {
    return _texCoord;
  }

  public VecFloat getCoordValue() {
    // A USE node is resolved to the node it refers to before the cast. The coord field must
    // therefore hold a WrlCoordinate or a USE of one, or the cast throws ClassCastException. The
    // same unwrapping is repeated below for normals, colors and texture coordinates.
    return ((WrlCoordinate)(_coord instanceof WrlUse ? ((WrlUse)_coord).getUse() : _coord)).getPoint();
  }

  public VecFloat getNormalValue() {
    return ((WrlNormal)(_normal instanceof WrlUse ? ((WrlUse)_normal).getUse() : _normal)).getVector();
  }

  public VecFloat getColorValue() {
    return ((WrlColor)(_color instanceof WrlUse ? ((WrlUse)_color).getUse() : _color)).getColor();
  }

  public VecFloat getTexCoordValue() {
    return ((WrlTextureCoordinate)(_texCoord instanceof WrlUse ? ((WrlUse)_texCoord).getUse() : _texCoord)).getPoint();
  }

  // ---------------------------------------------------------------------------

  public void setCoord( WrlNode coord ) {
    // Accepts any node, including a WrlUse; its type is checked only when getCoordValue casts it.
    _coord = coord;
  }

  public void setColor( WrlNode color ) {
    _color = color;
  }

  public void setNormal( WrlNode normal ) {
    _normal = normal;
  }

  public void setTexCoord( WrlNode texCoord ) {
    _texCoord = texCoord;
  }

  // ---------------------------------------------------------------------------

  public int getNumberOfCoord() {
    // Points are stored as flat x y z floats, so 12 floats give 4 coordinates, and integer
    // division drops any incomplete trailing point.
    return getCoordValue().size() / 3;
  }

  public int getNumberOfColor() {
    return getColorValue().size() / 3;
  }

  public int getNumberOfNormal() {
    return getNormalValue().size() / 3;
  }

  public int getNumberOfTexCoord() {
    // Texture coordinates are flat pairs, so 10 floats give 5.
    return getTexCoordValue().size() / 2;
  }

  // ---------------------------------------------------------------------------

  public VecInt getCoordIndex() {
    return _coordIndex;
  }

  public VecInt getColorIndex() {
    return _colorIndex;
  }

  public VecInt getNormalIndex() {
    return _normalIndex;
  }

  public VecInt getTexCoordIndex() {
    return _texCoordIndex;
  }

  public void setCoordIndex( VecInt coordIndex ) {
    // Replaces only this field. _faces keeps its previous list until makeFaces runs, and any
    // existing _edges stays as it was until makeEdges.
    _coordIndex = coordIndex;
  }

  public void setColorIndex( VecInt colorIndex ) {
    _colorIndex = colorIndex;
  }

  public void setNormalIndex( VecInt normalIndex ) {
    _normalIndex = normalIndex;
  }

  public void setTexCoordIndex( VecInt texCoordIndex ) {
    _texCoordIndex = texCoordIndex;
  }

  // ---------------------------------------------------------------------------

  public boolean hasFaces() {
    // An existing face structure that holds zero faces still gives false.
    return( _faces != null && _faces.getNumberOfFaces() > 0 );
  }

  public void makeFaces() {
    _faces.setCoordIndex( _coordIndex );
  }

  public int getNumberOfFaces() {
    return _faces.getNumberOfFaces();
  }

  public MeshFaces getFaces() {
    return _faces;
  }

  // ---------------------------------------------------------------------------

  public boolean hasEdges() {
    return( _edges != null && _edges.getNumberOfEdges() > 0 );
  }

  public void makeEdges() {
    // Each call builds a new edge graph from the current coordIndex and vertex count, replacing
    // any earlier one. getNumberOfCoord resolves the coord node, so valid coordinates must be set
    // first.
    _edges = new GraphFaces( _coordIndex, getNumberOfCoord() );
  }

  public int getNumberOfEdges() {
    // Before makeEdges has run, _edges is null and the count is 0 rather than an exception.
    return( _edges == null ? 0 : _edges.getNumberOfEdges() );
  }

  public GraphFaces getEdges() {
    return _edges;
  }

  // ---------------------------------------------------------------------------

  public boolean hasColorPerVertex() {
    // The three color predicates cannot overlap: each needs colors present, and they split on
    // colorPerVertex and whether colorIndex is empty.
    return( getNumberOfColor() > 0 &&
        _colorIndex.size() == 0 && _colorPerVertex );
  }

  public boolean hasColorPerFace() {
    // Per-face depends only on colorPerVertex being false, so a colorIndex, present or not, does
    // not change the answer.
    return( getNumberOfColor() > 0 &&
        !_colorPerVertex );
  }

  public boolean hasColorPerCorner() {
    return( getNumberOfColor() > 0 &&
        _colorIndex.size() > 0 && _colorPerVertex );
  }

  public boolean hasColors() {
    return( hasColorPerVertex() || hasColorPerFace() || hasColorPerCorner() );
  }

  public boolean hasNormalPerVertex() {
    // Same three-way split as for colors. With normals present, normalPerVertex false gives per
    // face; otherwise an empty normalIndex gives per vertex and a non-empty one gives per corner.
    return( getNumberOfNormal() > 0 &&
        _normalIndex.size() == 0 && _normalPerVertex );
  }

  public boolean hasNormalPerFace() {
    return( getNumberOfNormal() > 0 &&
        !_normalPerVertex );
  }

  public boolean hasNormalPerCorner() {
    return( getNumberOfNormal() > 0 &&
        _normalIndex.size() > 0 && _normalPerVertex );
  }

  public boolean hasNormals() {
    return( hasNormalPerVertex() || hasNormalPerFace() || hasNormalPerCorner() );
  }

  public boolean hasTexCoordPerVertex() {
    // Texture coordinates have no per-face mode; only whether the index list is empty decides
    // between per vertex and per corner.
    return( getNumberOfTexCoord() > 0 &&
        _texCoordIndex.size() == 0 );
  }

  public boolean hasTexCoordPerCorner() {
    return( getNumberOfTexCoord() > 0 &&
        _texCoordIndex.size() > 0 );
  }

  public boolean hasTexCoords() {
    return( hasTexCoordPerVertex() || hasTexCoordPerCorner() );
  }

  // ---------------------------------------------------------------------------

  public int getCoordBinding() {
    VecFloat coordValue = getCoordValue();
    // A null vector and an empty one both mean no binding.
    if( coordValue == null ) return PB_NONE;
    if( coordValue.size() == 0 ) return PB_NONE;
    return PB_PER_VERTEX;
  }

  public int getNormalBinding() {
    VecFloat normalValue = getNormalValue();
    if( normalValue == null ) return PB_NONE;
    if( normalValue.size() == 0 ) return PB_NONE;
    // The per-face test comes before the index test, so normalPerVertex FALSE yields PB_PER_FACE
    // even when normalIndex has entries.
    if( !_normalPerVertex ) return PB_PER_FACE;
    // Example: 8 normals with normalPerVertex TRUE give PB_PER_CORNER if normalIndex holds
    // entries, and PB_PER_VERTEX if it is empty.
    return ( _normalIndex.size() > 0 ? PB_PER_CORNER : PB_PER_VERTEX );
  }

  public int getColorBinding() {
    VecFloat colorValue = getColorValue();
    if( colorValue == null ) return PB_NONE;
    if( colorValue.size() == 0 ) return PB_NONE;
    if( !_colorPerVertex ) return PB_PER_FACE;
    return ( _colorIndex.size() > 0 ? PB_PER_CORNER : PB_PER_VERTEX );
  }

  public int getTexCoordBinding() {
    VecFloat tCoordValue = getTexCoordValue();
    if( tCoordValue == null ) return PB_NONE;
    if( tCoordValue.size() == 0 ) return PB_NONE;
    return( _texCoordIndex.size() > 0 ? PB_PER_CORNER : PB_PER_VERTEX );
  }

  // ---------------------------------------------------------------------------

  @Override
  public String toString() {
    return toString( false );
  }

  public String toString( boolean verbose ) {
    // The verbose form reports vertex, edge and face counts, e.g. nE=0 before makeEdges. It
    // resolves the coord node, so it needs valid coordinates.
    return verbose ?
        "IndexedFaceSet [ nV="+getNumberOfCoord()+" nE="+getNumberOfEdges()+" nF="+getNumberOfFaces()+" ]" :
          "IndexedFaceSet";
  }

  // ---------------------------------------------------------------------------

  public void write( PrintWriter os, String indent ) {

    String name = getName();
    // A null or empty name writes a plain node; otherwise the node is prefixed with DEF so it can
    // be referenced by that name.
    if( name == null || name.compareTo("") == 0 ) {
      os.println( indent + "IndexedFaceSet {" );
    } else {
      os.println( indent + "DEF "+name+ " IndexedFaceSet {" );
    }

    // Each flag is written only when it differs from its default of TRUE, and creaseAngle only
    // when non-zero, so a fresh node writes none of them.
    if( !_ccw ) {
      os.println( indent+ " ccw FALSE" );
    }
    if( !_convex ) {
      os.println( indent+ " convex FALSE" );
    }
    if( !_solid ) {
      os.println( indent+ " solid FALSE" );
    }
    if( _creaseAngle != 0 ) {
      os.println( indent + " creaseAngle " + _creaseAngle );
    }

    int m;

    int numberOfCoord = getNumberOfCoord();
    // The coordinate node is written only when it holds at least one complete point. Its own
    // layout is left to the child's write, with deeper indentation.
    if( numberOfCoord > 0 ) {
      os.println( indent + " coord" );
      _coord.write( os, indent + "  " );
    }

    if( ( m=_coordIndex.size() ) > 0 ) {

      os.println( indent + " coordIndex [" );

      String line = indent + "  ";
      // Entries accumulate on one line, and a negative entry (the face terminator) flushes it, so
      // each face lands on its own output line.
      for( int i = 0; i < m; i++ ) {
        line += _coordIndex.get( i ) + " ";
        if( _coordIndex.get( i ) < 0 ) {
          os.println( line );
          line = indent + "  ";
        }
      }
      os.println( indent + " ]" );
    }

    if( !_colorPerVertex ) {
      os.println( indent+ " colorPerVertex FALSE" );
    }

    int numberOfColors = getNumberOfColor();
    if( numberOfColors > 0 ) {
      os.println( indent + " color" );
      _color.write( os, indent + "  " );
    }

    if( ( m=_colorIndex.size() ) > 0 ) {

      os.println( indent + " colorIndex [" );

      // per corner: one face per line; otherwise 20 indices per line
      boolean singleLine = hasColorPerCorner();
      String line = indent + "  ";
      int l, i;
      // l counts entries toward the 20-per-line wrap, and it outlives the loop for the
      // trailing-line check.
      for( l = 0, i = 0; i < m; i++ ) {
        line += _colorIndex.get( i ) + " ";
        // && binds tighter than ||. In per-corner mode a terminator therefore flushes the line
        // and, by short-circuit, skips the ++l increment; otherwise the line is flushed at every
        // 20th counted entry. Example: 45 entries without per-corner coloring flush after entries
        // 20 and 40.
        if( singleLine && _colorIndex.get( i ) < 0 || (++l) % 20 == 0 ) {
          os.println( line );
          line = indent + "  ";
        }
      }
      // if has not printed last line due to singleLine policy then print now
      if( singleLine && _colorIndex.get( m - 1 ) >= 0 || l % 20 != 0 ) {
        // This flushes the remainder. With 45 counted entries, 45 % 20 = 5 are left; with exactly
        // 40, none are left and no extra line is printed. In per-corner mode, a last entry that is
        // not a terminator also triggers it.
        os.println( line );
        line = indent + "  ";
      }
      os.println( indent + " ]" );
    }

    if( !_normalPerVertex ) {
      os.println( indent+ " normalPerVertex FALSE" );
    }

    int numberOfNormals = getNumberOfNormal();
    if( numberOfNormals > 0 ) {
      os.println( indent + " normal" );
      _normal.write( os, indent + "  " );
    }

    if( ( m=_normalIndex.size() ) > 0 ) {

      os.println( indent + " normalIndex [" );

      // Normal indices use the same line layout as colorIndex, and per-corner normals decide
      // whether face terminators end lines.
      boolean singleLine = hasNormalPerCorner();
      String line = indent + "  ";
      int l, i;
      for( l = 0, i = 0; i < m; i++ ) {
        line += _normalIndex.get( i ) + " ";
        if( singleLine && _normalIndex.get( i ) < 0 || (++l) % 20 == 0 ) {
          os.println( line );
          line = indent + "  ";
        }
      }
      // if has not printed last line due to singleLine policy then print now
      if( singleLine && _normalIndex.get( m - 1 ) >= 0 || l % 20 != 0 ) {
        // Same trailing flush as for colorIndex.
        os.println( line );
        line = indent + "  ";
      }
      os.println( indent + " ]" );
    }

    int numberOfTexCoords = getNumberOfTexCoord();
    if( numberOfTexCoords > 0 ) {
      os.println( indent + " texCoord" );
      _texCoord.write( os, indent + "  " );
    }

    if( ( m=_texCoordIndex.size() ) > 0 ) {

      os.println( indent + " texCoordIndex [" );

      // Texture-coordinate indices follow the same layout; per-corner mode just means texture
      // coordinates are present and texCoordIndex is non-empty.
      boolean singleLine = hasTexCoordPerCorner();
      String line = indent + "  ";
      int l, i;
      for( l = 0, i = 0; i < m; i++ ) {
        line += _texCoordIndex.get( i ) + " ";
        if( singleLine && _texCoordIndex.get( i ) < 0 || (++l) % 20 == 0 ) {
          os.println( line );
          line = indent + "  ";
        }
      }
      // if has not printed last line due to singleLine policy then print now
      if( singleLine && _texCoordIndex.get( m - 1 ) >= 0 || l % 20 != 0 ) {
        os.println( line );
        line = indent + "  ";
      }
      os.println( indent + " ]" );
    }

    os.println( indent + "}" );
  }

  // ---------------------------------------------------------------------------

  @Override
  public int getNumberOfFields() {
    // Field numbers run from 0 to 14. 0 is the name, and 1 to 14 are the Field enum ordinal plus
    // one, e.g. CREASEANGLE (ordinal 7) is field 8.
    return 15;
  }

  @Override
  public void setField( int i, String value ) {
    // Only the name and the six scalar fields can be set from text. Node and index-list fields 2,
    // 3, 6, 7, 9, 10, 13 and 14 are ignored, as are numbers outside 0 to 14.
    switch( i ) {
      case 1                  : setCcw( value ); break;
      case 4                  : setColorPerVertex( value ); break;
      case 5                  : setConvex( value ); break;
      case 8                  : setCreaseAngle( value ); break;
      case 11                 : setNormalPerVertex( value ); break;
      case 12                 : setSolid( value ); break;
      case 0                  : setName( value ); break;
      default                 : break;
    }
  }

  @Override
  public boolean fieldIsEditable( int i ) {
    // Editability matches setField exactly: true for fields 0, 1, 4, 5, 8, 11 and 12.
    boolean editable = false;
    switch( i ) {
      case 1                  : editable = true; break;
      case 2                  : editable = false; break;
      case 3                  : editable = false; break;
      case 4                  : editable = true; break;
      case 5                  : editable = true; break;
      case 6                  : editable = false; break;
      case 7                  : editable = false; break;
      case 8                  : editable = true; break;
      case 11                 : editable = true; break;
      case 12                 : editable = true; break;
      case 9                  : editable = false; break;
      case 10                 : editable = false; break;
      case 13                 : editable = false; break;
      case 14                 : editable = false; break;
      case 0                  : editable = true; break;
      default                 : break;
    }
    return editable;
  }

  @Override
  public String getFieldName( int i ) {
    // Out-of-range numbers yield an empty string rather than an exception.
    String value = "";
    switch( i ) {
      case 1                  : value = "ccw"; break;
      case 2                  : value = "color"; break;
      case 3                  : value = "colorIndex"; break;
      case 4                  : value = "colorPerVertex"; break;
      case 5                  : value = "convex"; break;
      case 6                  : value = "coord"; break;
      case 7                  : value = "coordIndex"; break;
      case 8                  : value = "creaseAngle"; break;
      case 11                 : value = "normalPerVertex"; break;
      case 10                 : value = "normalIndex"; break;
      case 12                 : value = "solid"; break;
      case 9                  : value = "normal"; break;
      case 13                 : value = "texCoord"; break;
      case 14                 : value = "texCoordIndex"; break;
      case 0                  : value = "name"; break;
      default                 : break;
    }
    return value;
  }

  @Override
  public String getFieldValue( int i ) {
    String value = "";
    switch( i ) {
      case 1                  : value = _ccw ? "TRUE" : "FALSE"; break;
      // Node fields report only whether a node is present, as "NULL" or "SFNode", not their
      // contents.
      case 2                  : value = _color == null ? "NULL" : "SFNode"; break;
      // Index lists report their length, e.g. "MFInt32 [24]" for 24 entries, a count that includes
      // face terminators.
      case 3                  : value = "MFInt32 ["+_colorIndex.size()+"]"; break;
      case 4                  : value = _colorPerVertex ? "TRUE" : "FALSE"; break;
      case 5                  : value = _convex ? "TRUE" : "FALSE"; break;
      case 6                  : value = _coord == null ? "NULL" : "SFNode"; break;
      case 7                  : value = "MFInt32 ["+_coordIndex.size()+"]"; break;
      case 8                  : value = _creaseAngle + ""; break;
      case 11                 : value = _normalPerVertex ? "TRUE" : "FALSE"; break;
      case 12                 : value = _solid ? "TRUE" : "FALSE"; break;
      case 9                  : value = _normal == null ? "NULL" : "SFNode"; break;
      case 10                 : value = "MFInt32 ["+_normalIndex.size()+"]"; break;
      case 13                 : value = _texCoord == null ? "NULL" : "SFNode"; break;
      case 14                 : value = "MFInt32 ["+_texCoordIndex.size()+"]"; break;
      case 0                  : value = getName(); break;
      default                 : break;
    }
    return value;
  }

  // ---------------------------------------------------------------------------

}
