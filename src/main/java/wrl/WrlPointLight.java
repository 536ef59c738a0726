/*
 * Holds the fields of a VRML-style point light, each starting at a default set by the field
 * initializers and constructor, and lets them be read and changed as numbers, as text, or by field
 * index. The text setters parse the string into a fresh local array and call the typed setter only
 * when parsing succeeds. The index methods map 0 to the node name and 1 to 7 to the light fields
 * in a fixed order, so an editor can list, show and edit them generically. write prints the node
 * and leaves out every field still equal to its default.
 */
package wrl;

import java.io.PrintWriter;

public class WrlPointLight extends WrlNode implements WrlPointLightPublic, WrlNodePublic {
  
  /**
   * These defaults and the ones set in the constructor must match the values write compares
   * against, or a default field would be printed or a changed one dropped.
   */
  private float _ambientIntensity = (float)0.0;
  private float[] _attenuation = null;
  private float[] _color = null;
  private float _intensity = (float)1.0;
  private float[] _location = null;
  private boolean _on = true;
  private float _radius = (float)100.0;
  
  /**
   * Each vector field gets a new three-element array per instance, so lights never share default
   * storage.
   */
  public WrlPointLight() {
    _attenuation = new float[3];
    setSFVec3f(_attenuation,(float)1.0,(float)0.0,(float)0.0);
    _color = new float[3];
    setSFVec3f(_color,(float)1.0,(float)1.0,(float)1.0);
    _location = new float[3];
    setSFVec3f(_location,(float)0.0,(float)0.0,(float)0.0);
  }

  public float getAmbientIntensity() {
    return _ambientIntensity;
  }

  /**
   * Returns the stored array itself, so changes made through it alter this light and show up in
   * write.
   */
  public float[] getAttenuation() {
    return _attenuation;
  }

  public float[] getColor() {
    return _color;
  }

  public float getIntensity() {
    return _intensity;
  }

  public float[] getLocation() {
    return _location;
  }

  public boolean getOn() {
    return _on;
  }

  public float getRadius() {
    return _radius;
  }

  public void setAmbientIntensity(float value) {
    _ambientIntensity = value;
  }
  
  /**
   * Keeps the caller's array rather than copying it; write and getFieldValue expect it to hold at
   * least three entries.
   */
  public void setAttenuation(float[] values) {
    _attenuation = values;
  }
  
  public void setColor(float[] values) {
    _color = values;
  }
  
  public void setIntensity(float value) {
    _intensity = value;
  }

  public void setLocation(float[] values) {
    _location = values;
  }
  
  public void setOn(boolean value) {
    _on = value;
  }

  public void setRadius(float value) {
    _radius = value;
  }
  
  /**
   * On a failed parse the field keeps its previous value and nothing is reported; every other
   * string setter here behaves the same way.
   */
  public void setAmbientIntensity(String value) {
    float[] values = new float[1];
    if(parseSFVecNf(value,1,values)) {
      setAmbientIntensity(values[0]);
    } else { // parse error
    }
  }
  
  public void setAttenuation(String value) {
    float[] values = new float[3];
    if(parseSFVec3f(value,values)) {
      setAttenuation(values);
    } else { // parse error
    }
  }
  
  public void setColor(String value) {
    float[] values = new float[3];
    if(parseSFVec3f(value,values)) {
      setColor(values);
    } else { // parse error
    }
  }
  
  public void setIntensity(String value) {
    float[] values = new float[1];
    if(parseSFVecNf(value,1,values)) {
      setIntensity(values[0]);
    } else { // parse error
    }
  }
  
  public void setLocation(String value) {
    float[] values = new float[3];
    if(parseSFVec3f(value,values)) {
      setLocation(values);
    } else { // parse error
    }
  }
  
  public void setOn(String value) {
    boolean[] values = new boolean[1];
    if(parseSFVecNb(value,1,values)) {
      setOn(values[0]);
    } else { // parse error
    }
  }
  
  public void setRadius(String value) {
    float[] values = new float[1];
    if(parseSFVecNf(value,1,values)) {
      setRadius(values[0]);
    } else { // parse error
    }
  }
  
  public String toString() {
    return toString(false);
  }
  
  /**
   * Returns the node type name whatever verbose is.
   */
  public String toString(boolean verbose) {
    return new String("PointLight");
  }
  
  public void write(PrintWriter pw,String indent) {
    String name = getName();
    
    // A non-null, non-empty name adds a DEF prefix; otherwise the node is written without one.
    if((name != null) && (name.compareTo("") != 0)) {
      pw.println(indent + "DEF " + name + " PointLight {");
    } else {
      pw.println(indent + "PointLight {");
    }

    // Each field is compared exactly against its default and printed only if it differs; for
    // example intensity 0.5 gives the line ' intensity 0.5' under the header, while 1.0 prints
    // nothing.
    if((_ambientIntensity != (float)0.0)) {
      pw.println(indent + " ambientIntensity " + _ambientIntensity);
    }
    if(!eqSFVec3f(_attenuation,(float)1.0,(float)0.0,(float)0.0)) {
      pw.println(indent + " attenuation " + strSFVec3f(_attenuation));
    }
    if(!eqSFVec3f(_color,(float)1.0,(float)1.0,(float)1.0)) {
      pw.println(indent + " color " + strSFVec3f(_color));
    }
    if((_intensity != (float)1.0)) {
      pw.println(indent + " intensity " + _intensity);
    }
    if(!eqSFVec3f(_location,(float)0.0,(float)0.0,(float)0.0)) {
      pw.println(indent + " location " + strSFVec3f(_location));
    }
    // on is written only when false, since true is the default.
    if(!_on) {
      pw.println(indent + " on FALSE");
    }
    if((_radius != (float)100.0)) {
      pw.println(indent + " radius " + _radius);
    }
    
    pw.println(indent + "}");
  }
  
  /**
   * Counts the name plus the seven light fields; it must match the cases in setField,
   * fieldIsEditable, getFieldName and getFieldValue.
   */
  public int getNumberOfFields() {
    return 8;
  }

  /**
   * Index 0 is the name and 1 to 7 follow the Field enum order shifted by one; out-of-range
   * indices are ignored.
   */
  public void setField(int ith,String value) {
    switch(ith) {
      case 0:setName(value);break;
      case 1:setAmbientIntensity(value);break;
      case 2:setAttenuation(value);break;
      case 3:setColor(value);break;
      case 4:setIntensity(value);break;
      case 5:setLocation(value);break;
      case 6:setOn(value);break;
      case 7:setRadius(value);break;
      default:break;
    }
  }
  
  public boolean fieldIsEditable(int ith) {
    boolean b = false;
    switch(ith) {
      case 0:b = true;break;
      case 1:b = true;break;
      case 2:b = true;break;
      case 3:b = true;break;
      case 4:b = true;break;
      case 5:b = true;break;
      case 6:b = true;break;
      case 7:b = true;break;
      default:break;
    }
    return b;
  }

  public String getFieldName(int ith) {
    String s = "";
    switch(ith) {
      case 0:s = "name";break;
      case 1:s = "ambientIntensity";break;
      case 2:s = "attenuation";break;
      case 3:s = "color";break;
      case 4:s = "intensity";break;
      case 5:s = "location";break;
      case 6:s = "on";break;
      case 7:s = "radius";break;
      default:break;
    }
    return s;
  }

  /**
   * Vector fields are shown as three space-separated numbers, e.g. color {1, 0.5, 0} gives '1.0
   * 0.5 0.0', and on as TRUE or FALSE; unknown indices give an empty string.
   */
  public String getFieldValue(int ith) {
    String str = "";
    switch(ith) {
      case 0:str = getName();break;
      case 1:str = "" + _ambientIntensity;break;
      case 2:str = "" + _attenuation[0] + " " + _attenuation[1] + " " + _attenuation[2];break;
      case 3:str = "" + _color[0] + " " + _color[1] + " " + _color[2];break;
      case 4:str = " " + _intensity;break;
      case 5:str = "" + _location[0] + " " + _location[1] + " " + _location[2];break;
      case 6:str = (_on ? "TRUE" : "FALSE");break;
      case 7:str = "" + _radius;break;
      default:break;
    }
    return str;
  }
  
}
