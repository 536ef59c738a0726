package wrl;

import java.io.PrintWriter;

/** class WrlShape - geometry in a VRML. contains an Appearance and
    a geometry that define how an object looks.
    A Shape consists of at least a geometry node and can contain an appearance
    node.
    The geometry node, must be one of the following nodes:

	Box
	Cone
	Cylinder
	ElevationGrid
	Extrusion
	IndexedFaceSet
	IndexedLineSet
        PointSet
	Sphere
	Text

    A Shape node with an empty geometry field is ignored during rendering.
    The appearance node can be either one of the following:

	Material
	Texture
	TextureTransform
	MaterialBinding
	NormalBinding
	ShapeHints

    A empty or NULL appearance implies that the texture pixels are rendered
    just as they are. Lighting is ignored.
**/
public class WrlShape extends WrlNode
  implements WrlShapePublic, WrlNodePublic
{
// fields
private WrlNode _appearance = null; // Can be NULL. See class Wrl.
/**
 * Null means no geometry: write then leaves out the geometry field, and getFieldValue reports
 * NULL.
 */
private WrlNode _geometry = null;

/*! constructor.
*/
public WrlShape()
{
} // WrlShape


public void setAppearance( WrlNode n )
  { _appearance = n; }
public WrlNode getAppearance()
{ return _appearance; }

public void setGeometry( WrlNode n )
  { _geometry = n; }
public WrlNode getGeometry()
  { return _geometry; }



public String toString()
  { return toString( false ); }
public String toString( boolean verbose )
  { return "Shape"; }

public void write( PrintWriter out, String tab )
{
  String name = getName();
  // A null or empty name writes a bare Shape. Otherwise the DEF prefix lets a VRML USE refer to
  // this node.
  if ( name == null || name.compareTo("") == 0 )
    out.println( tab + "Shape {" );
  else
    out.println( tab + "DEF " + name + " Shape {" );
  if ( _appearance != null )
  {
    out.println( tab + " appearance" );
    // Child nodes are indented two spaces past this node's own line, so the output shows nesting.
    _appearance.write( out, tab + "  " );
  }
  if ( _geometry != null )
  {
    out.println( tab + " geometry" );
    _geometry.write( out, tab + "  " );
  }
  out.println( tab + "}" );
} // write


//// implementation of the abstract methods in WrlNode.
// convenience routines for setting properties

public int getNumberOfFields()
  { return 3; }

public void setField( int index, String value )
{
  // Indices run 0 to 2, matching getNumberOfFields. Only the name can be set from a string.
  // Appearance and geometry are nodes, so their cases ignore the value, in line with
  // fieldIsEditable.
  switch ( index )
  {
    case 0:
      setName( value );
      break;
    case 1:
      break;
    case 2:
      break;
    default:
      break;
  } // switch index
} // setField

/** determine if the field is editable.
    @return true if the field is editable.
**/
public boolean fieldIsEditable( int index )
{
  // Indices outside 0 to 2 report not editable.
  boolean b = false;
  switch ( index )
  {
    case 0:
      b = true;
      break;
    case 1:
      b = false;
      break;
    case 2:
      b = false;
      break;
    default:
      break;
  } // switch index
  return b;
} // fieldIsEditable

public String getFieldName( int index )
{
  String s = "";
  switch ( index )
  {
    case 0:
      s = "name";
      break;
    case 1:
      s = "appearance";
      break;
    case 2:
      s = "geometry";
      break;
    default:
      break;
  } // switch index
  return s;
} // getFieldName

public String getFieldValue( int index )
{
  String s = "";
  switch ( index )
  {
    case 0:
      s = getName();
      break;
    case 1:
      // A child node is shown only by its type, SFNode, or as NULL when it is absent.
      s = _appearance == null ? "NULL" : "SFNode";
      break;
    case 2:
      s = _geometry == null ? "NULL" : "SFNode";
      break;
    default:
      break;
  } // switch index
  return s;
} // getFieldValue

} // class WrlShape
