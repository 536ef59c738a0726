/*
 * Stores the six Material fields, starting at the VRML defaults: ambient intensity and shininess
 * 0.2, diffuse grey 0.8, black emissive and specular, and no transparency. Fields are set from
 * text, and a parse error leaves the field unchanged. write emits a Material node holding only the
 * fields that differ from those defaults. Fields are addressed by index 0 to 6, name first, in the
 * same order in setField, getFieldName and getFieldValue, and all of them are editable.
 */
package wrl;

import java.io.PrintWriter;

public class WrlMaterial extends WrlNode implements WrlNodePublic {
  
  /**
   * These defaults equal the values write leaves out, so a new material writes as just the
   * 'Material {' and '}' lines.
   */
  private float _ambientIntensity = (float)0.2;
  private float[] _diffuseColor = null;
  private float[] _emissiveColor = null;
  private float _shininess = (float)0.2;
  private float[] _specularColor = null;
  private float _transparency = (float)0.0;
  
  public WrlMaterial() {
    _diffuseColor = new float[3];
    setSFVec3f(_diffuseColor,(float)0.8,(float)0.8,(float)0.8);
    _emissiveColor = new float[3];
    setSFVec3f(_emissiveColor,(float)0.0,(float)0.0,(float)0.0);
    _specularColor = new float[3];
    setSFVec3f(_specularColor,(float)0.0,(float)0.0,(float)0.0);
  }

  /**
   * Each colour getter returns the stored array itself, so writing into it changes this material's
   * colour.
   */
  public float[] getDiffuseColor() {
    return _diffuseColor;
  }

  public float[] getEmissiveColor() {
    return _emissiveColor;
  }

  public float[] getSpecularColor() {
    return _specularColor;
  }

  public void setAmbientIntensity(float value) {
    _ambientIntensity = value;
  }
  
  public void setShininess(float value) {
    _shininess = value;
  }

  public void setTransparency(float value) {
    _transparency = value;
  }
  
  /**
   * Accepts exactly one float token; anything else, such as '0.5 0.5' or 'abc', keeps the current
   * value.
   */
  public void setAmbientIntensity(String value) {
    float[] values = new float[1];
    if(parseSFVecNf(value,1,values)) {
      setAmbientIntensity(values[0]);
    } else { // parse error
    }
  }
  
  /**
   * Takes exactly three floats separated by blanks or commas, as in '1, 0.5 0'; the same parser
   * serves the emissive and specular colours.
   */
  public void setDiffuseColor(String value) {
    parseSFVec3f(value,_diffuseColor); // unchanged on parse error
  }
  
  public void setEmissiveColor(String value) {
    parseSFVec3f(value,_emissiveColor); // unchanged on parse error
  }
  
  public void setShininess(String value) {
    float[] values = new float[1];
    if(parseSFVecNf(value,1,values)) {
      setShininess(values[0]);
    } else { // parse error
    }
  }
  
  public void setSpecularColor(String value) {
    parseSFVec3f(value,_specularColor); // unchanged on parse error
  }
  
  public void setTransparency(String value) {
    float[] values = new float[1];
    if(parseSFVecNf(value,1,values)) {
      setTransparency(values[0]);
    } else { // parse error
    }
  }
  
  public String toString() {
    return toString(false);
  }
  
  /**
   * The short and verbose forms are the same: just the node type.
   */
  public String toString(boolean verbose) {
    return new String("Material");
  }
  
  public void write(PrintWriter pw,String indent) {
    String name = getName();
    
    if((name != null) && (name.compareTo("") != 0)) {
      pw.println(indent + "DEF " + name + " Material {");
    } else {
      pw.println(indent + "Material {");
    }

    // Exact float comparison with the default: a field set from the text '0.2' equals (float)0.2
    // and is left out, and any other value is written.
    if((_ambientIntensity != (float)0.2)) {
      pw.println(indent + " ambientIntensity " + _ambientIntensity);
    }
    // A colour is left out only when all three components match the default.
    if(!eqSFVec3f(_diffuseColor,(float)0.8,(float)0.8,(float)0.8)) {
      pw.println(indent + " diffuseColor " + strSFVec3f(_diffuseColor));
    }
    if(!eqSFVec3f(_emissiveColor,(float)0.0,(float)0.0,(float)0.0)) {
      pw.println(indent + " emissiveColor " + strSFVec3f(_emissiveColor));
    }
    if((_shininess != (float)0.2)) {
      pw.println(indent + " shininess " + _shininess);
    }
    if(!eqSFVec3f(_specularColor,(float)0.0,(float)0.0,(float)0.0)) {
      pw.println(indent + " specularColor " + strSFVec3f(_specularColor));
    }
    if((_transparency != (float)0.0)) {
      pw.println(indent + " transparency " + _transparency);
    }
    
    pw.println(indent + "}");
  }
  
  public int getNumberOfFields() {
    return 7;
  }

  /**
   * Indices outside 0..6 are ignored.
   */
  public void setField(int ith,String value) {
    switch(ith) {
      case 0:setName(value);break;
      case 1:setAmbientIntensity(value);break;
      case 2:setDiffuseColor(value);break;
      case 3:setEmissiveColor(value);break;
      case 4:setShininess(value);break;
      case 5:setSpecularColor(value);break;
      case 6:setTransparency(value);break;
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
      default:break;
    }
    return b;
  }

  public String getFieldName(int ith) {
    String s = "";
    switch(ith) {
      case 0:s = "name";break;
      case 1:s = "ambientIntensity";break;
      case 2:s = "diffuseColor";break;
      case 3:s = "emissiveColor";break;
      case 4:s = "shininess";break;
      case 5:s = "specularColor";break;
      case 6:s = "transparency";break;
      default:break;
    }
    return s;
  }

  /**
   * Floats use Java's float-to-string form, so 0.2 shows as '0.2' and colours as three
   * space-separated values; index 0 gives the name as stored.
   */
  public String getFieldValue(int ith) {
    String str = "";
    switch(ith) {
      case 0:str = getName();break;
      case 1:str = "" + _ambientIntensity;break;
      case 2:str = strSFVec3f(_diffuseColor);break;
      case 3:str = strSFVec3f(_emissiveColor);break;
      case 4:str = "" + _shininess;break;
      case 5:str = strSFVec3f(_specularColor);break;
      case 6:str = "" + _transparency;break;
      default:break;
    }
    return str;
  }
  
}
