/*
 * Declares the point-light accessors: a getter for each field, a typed setter taking a number,
 * flag or three-element array, and a setter that parses the same field from text.
 */
package wrl;

public interface WrlPointLightPublic {
  
  public float getAmbientIntensity();
  public float[] getAttenuation();
  public float[] getColor();
  public float getIntensity();
  public float[] getLocation();
  public boolean getOn();
  public float getRadius();

  public void setAmbientIntensity(float value);
  public void setAttenuation(float[] values);
  public void setColor(float[] values);
  public void setIntensity(float value);
  public void setLocation(float[] values);
  public void setOn(boolean value);
  public void setRadius(float value);
  
  public void setAmbientIntensity(String value);
  public void setAttenuation(String value);
  public void setColor(String value);
  public void setIntensity(String value);
  public void setLocation(String value);
  public void setOn(String value);
  public void setRadius(String value);
  
  /**
   * Names the seven light fields in the same order WrlPointLight indexes them from 1, after the
   * name at index 0.
   */
  public static enum Field {
    AMBIENTINTENSITY,ATTENUATION,COLOR,INTENSITY,LOCATION,ON,RADIUS
  }

}
