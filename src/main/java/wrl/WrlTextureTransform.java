package wrl;

import java.io.PrintWriter;

/**
 * Holds the four VRML TextureTransform values and prints only those that differ from their
 * defaults: center 0 0, rotation 0, scale 1 1 and translation 0 0. The two-element arrays are
 * allocated once and filled in place. The getters return them live and the string setters parse
 * into them, so an edit through either path changes what write prints. All five indexed fields,
 * name included, are editable, and setField maps indices 0 to 4 onto the setters.
 */
public class WrlTextureTransform extends WrlNode implements WrlNodePublic {
  
  private float[] _center = null;
  private float _rotation = (float)0.0;
  private float[] _scale = null;
  private float[] _translation = null;
  
  public WrlTextureTransform() {
    _center = new float[2];
    _center[0] = (float)0.0; _center[1] = (float)0.0;
    _scale = new float[2];
    _scale[0] = (float)1.0; _scale[1] = (float)1.0;
    _translation = new float[2];
    _translation[0] = (float)0.0; _translation[1] = (float)0.0;
  }

  public float[] getCenter() {
    return _center;
  }

  public float[] getScale() {
    return _scale;
  }

  public float[] getTranslation() {
    return _translation;
  }

  public void setRotation(float value) {
    _rotation = value;
  }
  
  public void setCenter(String value) {
    parseSFVecNf(value,2,_center); // unchanged on parse error
  }
  
  public void setRotation(String value) {
    // Parsed into a temporary array first, so a failed parse leaves the rotation as it was.
    float[] values = new float[1];
    if(parseSFVecNf(value,1,values)) {
      setRotation(values[0]);
    } else { // parse error
    }
  }
  
  public void setScale(String value) {
    parseSFVecNf(value,2,_scale); // unchanged on parse error
  }
  
  public void setTranslation(String value) {
    parseSFVecNf(value,2,_translation); // unchanged on parse error
  }
  
  public String toString() {
    return toString(false);
  }
  
  public String toString(boolean verbose) {
    // The verbose and short forms are the same.
    return new String("TextureTransform");
  }
  
  // no DEF: the reader accepts only a bare TextureTransform in an Appearance
  public void write(PrintWriter pw,String indent) {
    pw.println(indent + "TextureTransform {");

    // An exact float comparison against the default, so any nonzero value, however small, is
    // printed.
    if((_center[0] != (float)0.0) || (_center[1] != (float)0.0)) {
      pw.println(indent + " center " + _center[0] + " " + _center[1]);
    }
    if((_rotation != (float)0.0)) {
      pw.println(indent + " rotation " + _rotation);
    }
    // Scale defaults to 1 1, not 0 0, so scale 1 2 is printed and 1 1 is not.
    if((_scale[0] != (float)1.0) || (_scale[1] != (float)1.0)) {
      pw.println(indent + " scale " + _scale[0] + " " + _scale[1]);
    }
    if((_translation[0] != (float)0.0) || (_translation[1] != (float)0.0)) {
      pw.println(indent + " translation " + _translation[0] + " " + _translation[1]);
    }
    
    pw.println(indent + "}");
  }
  
  public int getNumberOfFields() {
    return 5;
  }

  /**
   * Indices outside 0..4 are ignored.
   */
  public void setField(int ith,String value) {
    switch(ith) {
      case 0:setName(value);break;
      case 1:setCenter(value);break;
      case 2:setRotation(value);break;
      case 3:setScale(value);break;
      case 4:setTranslation(value);break;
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
      default:break;
    }
    return b;
  }

  public String getFieldName(int ith) {
    String s = "";
    switch(ith) {
      case 0:s = "name";break;
      case 1:s = "center";break;
      case 2:s = "rotation";break;
      case 3:s = "scale";break;
      case 4:s = "translation";break;
      default:break;
    }
    return s;
  }

  public String getFieldValue(int ith) {
    String str = "";
    switch(ith) {
      case 0:str = getName();break;
      // Floats print in Java form, so the default center reads 0.0 0.0.
      case 1:str = "" + _center[0] + " " + _center[1];break;
      case 2:str = "" + _rotation;break;
      case 3:str = "" + _scale[0] + " " + _scale[1];break;
      case 4:str = "" + _translation[0] + " " + _translation[1];break;
      default:break;
    }
    return str;
  }
  
}
