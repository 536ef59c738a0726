/*
 * Represents a point set whose geometry is a coordinate node plus a color node, either of which
 * may be a USE reference. The value getters resolve such a reference to its target and return the
 * underlying float vector, from which the counts, the color checks, the verbose description and
 * write are all derived. write prints a child only when it holds at least one triple, and the name
 * is the only field editable through the index methods.
 */
package wrl;

import java.io.PrintWriter;

import mesh.VecFloat;

public class WrlPointSet extends WrlGeometry implements WrlPointSetPublic, WrlNodePublic {
  
  private WrlNode _coord = null;
  private WrlNode _color = null;

  public WrlPointSet() {
    _coord = new WrlCoordinate();
    _color = new WrlColor();
  }
  
  public WrlNode getCoord() {
    return _coord;
  }
  
  public WrlNode getColor() {
    return _color;
  }
  
  public void setCoord(WrlNode coord) {
    _coord = coord;
  }
  
  public void setColor(WrlNode color) {
    _color = color;
  }
  
  public VecFloat getCoordValue() {
    // Follows a WrlUse to the node it names before casting, so a referenced WrlCoordinate works
    // like a direct one; any other node type makes the cast fail.
    return ((WrlCoordinate)(_coord instanceof WrlUse ? ((WrlUse)_coord).getUse() : _coord)).getPoint();
  }
  
  public VecFloat getColorValue() {
    return ((WrlColor)(_color instanceof WrlUse ? ((WrlUse)_color).getUse() : _color)).getColor();
  }
  
  public int getNumberOfCoord() {
    // Values are stored flat as x y z triples, so 9 floats give 3 points and a trailing partial
    // triple is ignored, e.g. 10 floats also give 3.
    return getCoordValue().size()/3;
  }
  
  public int getNumberOfColor() {
    return getColorValue().size()/3;
  }
  
  /**
   * Any color present counts as per-vertex, with no check against the number of points.
   */
  public boolean hasColorPerVertex() {
    return getNumberOfColor() > 0;
  }
  
  public boolean hasColors() {
    return hasColorPerVertex();
  }
  
  public String toString() {
    return toString(false);
  }
  
  public String toString(boolean verbose) {
    String s = "";
    if(verbose)
    {
      s = "PointSet [ nV=" + getNumberOfCoord() +
      " ]";
    }
    else
    {
      s = new String("PointSet");
    }
    return s;
  }

  public void write(PrintWriter pw,String indent) {
    String name = getName();
    
    if((name != null) && (name.compareTo("") != 0)) {
      pw.println(indent + "DEF " + name + " PointSet {");
    } else {
      pw.println(indent + "PointSet {");
    }

    // Children are written two spaces deeper than the field keyword, and an empty coordinate or
    // color node is omitted entirely.
    if(getNumberOfCoord() > 0)
    {
      pw.println(indent + " coord");
      _coord.write(pw,indent + "  ");
    }
    if(getNumberOfColor() > 0)
    {
      pw.println(indent + " color");
      _color.write(pw,indent + "  ");
    }
    pw.println(indent + "}");
  }
  
  public int getNumberOfFields() {
    return 3;
  }

  public void setField(int ith,String value) {
    switch(ith) {
    case 0:
      setName(value);
      break;
    default:
      break;
    }
  }

  public boolean fieldIsEditable(int ith) {
    boolean b = false;
    switch(ith) {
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
    }
    return b;
  }

  public String getFieldName(int ith) {
    String s = "";
    switch(ith) {
    case 0:
      s = "name";
      break;
    case 1:
      s = "color";
      break;
    case 2:
      s = "coord";
      break;
    default:
      break;
    }
    return s;
  }

  /**
   * Node fields are reported only as SFNode or NULL, not by their contents.
   */
  public String getFieldValue(int ith) {
    String str = "";
    switch(ith) {
    case 0:
      str = getName(); 
      break;
    case 1:
      str = (_color == null ? "NULL" : "SFNode");
      break;
    case 2:
      str = (_coord == null ? "NULL" : "SFNode");
      break;
    default:
      break;
    }
    return str;
  }
  
}
