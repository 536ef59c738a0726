/*
 * Holds an IndexedLineSet's coordinates, polyline index list and colours, and writes the node back
 * as VRML text. It builds its polylines on request and works out its colour binding from its
 * fields. The coord and color fields are nodes that may be USE references, and the value getters
 * resolve these before reading. hasPolylines and getNumberOfPolylines read only the Polylines
 * built by makePolylines, which is null until that method first runs. Fields are addressed by
 * index 0 to 5, name first, and only name and colorPerVertex can be edited.
 */
package wrl;

import java.io.PrintWriter;

import mesh.Polylines;
import mesh.VecFloat;
import mesh.VecInt;

/**
 * IndexedLineSets are polylines formed from a Coordinate, list of coordinate indexes, and (possibly)
 * list of Colors. Coordinate indexes of -1 indicate that the current polyline has ended and the next
 * one begins. Colors are bound per vertex or per polyline, directly or through colorIndex.
 */

public class WrlIndexedLineSet extends WrlGeometry implements WrlNodePublic {

  // SFNode coord
  private WrlNode _coord = null;

  // MFInt32 coordIndex []
  private VecInt _coordIndex = null;

  // SFNode color
  private WrlNode _color = null;

  // MFInt32 colorIndex []
  private VecInt _colorIndex = null;

  // SFBool colorPerVertex TRUE
  private boolean _colorPerVertex = true;

  // Polylines _polylines
  private Polylines _polylines = null;

  // ---------------------------------------------------------------------------

  public WrlIndexedLineSet() {
    // Fresh coordinate and colour nodes, so the value getters always have a node to read; write
    // leaves out coord and color while they hold no values.
    _coord = new WrlCoordinate();
    _coordIndex = new VecInt();
    _color = new WrlColor();
    _colorIndex = new VecInt();
  }

  // ---------------------------------------------------------------------------

  public void setColorPerVertex( boolean colorPerVertex ) {
    _colorPerVertex = colorPerVertex;
  }

  public boolean getColorPerVertex() {
    return _colorPerVertex;
  }

  public void setColorPerVertex( String s ) {
    boolean[] b1 = new boolean[1];
    // Only a single TRUE or FALSE token, in any letter case, changes the flag; any other text
    // leaves it as it was.
    if( parseSFVecNb( s, 1, b1 ) ) {
      setColorPerVertex( b1[0] );
    }
  }

  // ---------------------------------------------------------------------------

  public WrlNode getCoord() {
    return _coord;
  }

  public WrlNode getColor() {
    return _color;
  }

  // a USE is resolved to the node DEF'd under its name
  public VecFloat getCoordValue() {
    WrlNode coord = ( _coord instanceof WrlUse ) ? ((WrlUse)_coord).getUse() : _coord;
    // The resolved node must be a WrlCoordinate: setCoord accepts any node, and another type makes
    // this cast throw.
    return ((WrlCoordinate)coord).getPoint();
  }

  public VecFloat getColorValue() {
    WrlNode color = ( _color instanceof WrlUse ) ? ((WrlUse)_color).getUse() : _color;
    // The same rule holds for the colour node, which must resolve to a WrlColor.
    return ((WrlColor)color).getColor();
  }

  // ---------------------------------------------------------------------------

  public void setCoord( WrlNode coord ) {
    _coord = coord;
  }

  public void setColor( WrlNode color ) {
    _color = color;
  }

  // ---------------------------------------------------------------------------

  public int getNumberOfCoord() {
    // Three floats per point, so 9 floats give 3 coordinates.
    return getCoordValue().size() / 3;
  }

  public int getNumberOfColor() {
    return getColorValue().size() / 3;
  }

  // ---------------------------------------------------------------------------

  public VecInt getCoordIndex() {
    return _coordIndex;
  }

  public VecInt getColorIndex() {
    return _colorIndex;
  }

  // ---------------------------------------------------------------------------

  public boolean hasPolylines() {
    return( _polylines != null && _polylines.getNumberOfPolylines() > 0 );
  }

  public void makePolylines() {
    if( _polylines == null ) {
      // Built once, then refreshed in place from the current coordIndex.
      _polylines = new Polylines( _coordIndex );
    } else {
      _polylines.setCoordIndex( _coordIndex );
    }
  }

  public int getNumberOfPolylines() {
    return( _polylines == null ? 0 : _polylines.getNumberOfPolylines() );
  }

  public Polylines getPolylines() {
    return _polylines;
  }

  // ---------------------------------------------------------------------------

  public boolean hasColorPerVertex() {
    // The four colour bindings split on whether colorIndex is empty and on colorPerVertex, and
    // each needs at least one colour. For example, 5 colours, an empty colorIndex and
    // colorPerVertex FALSE give one colour per polyline. At most one of the four holds at a time.
    return( getNumberOfColor() > 0 &&
        _colorIndex.size() == 0 && _colorPerVertex );
  }

  public boolean hasIndexedColorPerVertex() {
    return( getNumberOfColor() > 0 &&
        _colorIndex.size() > 0 && _colorPerVertex );
  }

  public boolean hasColorPerPolyline() {
    return( getNumberOfColor() > 0 &&
        _colorIndex.size() == 0 && !_colorPerVertex );
  }

  public boolean hasIndexedColorPerPolyline() {
    return( getNumberOfColor() > 0 &&
        _colorIndex.size() > 0 && !_colorPerVertex );
  }

  public boolean hasColors() {
    // True exactly when there is at least one colour, since the four cases cover every combination
    // of the two flags.
    return( hasColorPerVertex() || hasIndexedColorPerVertex() ||
        hasColorPerPolyline() || hasIndexedColorPerPolyline() );
  }

  // ---------------------------------------------------------------------------

  @Override
  public String toString() {
    return toString( false );
  }

  public String toString( boolean verbose ) {
    // nL stays 0 until makePolylines has run.
    return verbose ?
        "IndexedLineSet [ nV="+getNumberOfCoord()+" nL="+getNumberOfPolylines()+" ]" :
          "IndexedLineSet";
  }

  // ---------------------------------------------------------------------------

  public void write( PrintWriter os, String indent ) {

    String name = getName();
    if( name == null || name.compareTo("") == 0 ) {
      os.println( indent + "IndexedLineSet {" );
    } else {
      os.println( indent + "DEF "+name+ " IndexedLineSet {" );
    }

    int m;

    int numberOfCoord = getNumberOfCoord();
    if( numberOfCoord > 0 ) {
      os.println( indent + " coord" );
      _coord.write( os, indent + "  " );
    }

    if( ( m=_coordIndex.size() ) > 0 ) {

      os.println( indent + " coordIndex [" );

      // one polyline per line
      String line = indent + "  ";
      // Each -1 ends the current output line, so [0 1 2 -1 3 4] prints '0 1 2 -1' and then '3 4'.
      for( int i = 0; i < m; i++ ) {
        line += _coordIndex.get( i ) + " ";
        if( _coordIndex.get( i ) < 0 ) {
          os.println( line );
          line = indent + "  ";
        }
      }
      // last polyline without a final -1
      if( _coordIndex.get( m - 1 ) >= 0 ) {
        os.println( line );
      }
      os.println( indent + " ]" );
    }

    // TRUE is the default and is omitted.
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

      // indexed per vertex: one polyline per line; otherwise 20 indices per line
      boolean singleLine = hasIndexedColorPerVertex();
      String line = indent + "  ";
      int l, i;
      for( l = 0, i = 0; i < m; i++ ) {
        line += _colorIndex.get( i ) + " ";
        // && binds before ||, so a -1 ends a line only in indexed per-vertex mode, while in either
        // mode a line also ends after every 20th counted index. When a -1 has already ended the
        // line, ++l is skipped, so l counts only the other entries.
        if( singleLine && _colorIndex.get( i ) < 0 || (++l) % 20 == 0 ) {
          os.println( line );
          line = indent + "  ";
        }
      }
      // print the last line unless it has just been printed
      if( singleLine ? _colorIndex.get( m - 1 ) >= 0 : l % 20 != 0 ) {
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
    // Six fields, numbered the same in every field method: 0 name, 1 color, 2 colorIndex, 3
    // colorPerVertex, 4 coord, 5 coordIndex.
    return 6;
  }

  @Override
  public void setField( int i, String value ) {
    // Only name and colorPerVertex can be set from text, matching fieldIsEditable; other indices
    // are ignored.
    switch( i ) {
      case 3                  : setColorPerVertex( value ); break;
      case 0                  : setName( value ); break;
      default                 : break;
    }
  }

  @Override
  public boolean fieldIsEditable( int i ) {
    boolean editable = false;
    switch( i ) {
      case 1                  : editable = false; break;
      case 2                  : editable = false; break;
      case 3                  : editable = true; break;
      case 4                  : editable = false; break;
      case 5                  : editable = false; break;
      case 0                  : editable = true; break;
      default                 : break;
    }
    return editable;
  }

  @Override
  public String getFieldName( int i ) {
    String value = "";
    switch( i ) {
      case 1                  : value = "color"; break;
      case 2                  : value = "colorIndex"; break;
      case 3                  : value = "colorPerVertex"; break;
      case 4                  : value = "coord"; break;
      case 5                  : value = "coordIndex"; break;
      case 0                  : value = "name"; break;
      default                 : break;
    }
    return value;
  }

  @Override
  public String getFieldValue( int i ) {
    String value = "";
    switch( i ) {
      // Node and list fields show only their type, or a count such as 'MFInt32 [12]' for 12
      // indices.
      case 1                  : value = _color == null ? "NULL" : "SFNode"; break;
      case 2                  : value = "MFInt32 ["+_colorIndex.size()+"]"; break;
      case 3                  : value = _colorPerVertex ? "TRUE" : "FALSE"; break;
      case 4                  : value = _coord == null ? "NULL" : "SFNode"; break;
      case 5                  : value = "MFInt32 ["+_coordIndex.size()+"]"; break;
      case 0                  : value = getName(); break;
      default                 : break;
    }
    return value;
  }

  // ---------------------------------------------------------------------------

}
