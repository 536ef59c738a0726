/*
 * Declares access to a point set's coordinate and color nodes, their resolved float values and
 * triple counts, and whether colors are present.
 */
package wrl;

import mesh.VecFloat;

public interface WrlPointSetPublic {
  
  public int getNumberOfCoord();
  public void setCoord(WrlNode coord);
  public WrlNode getCoord();
  public VecFloat getCoordValue();
  
  public int getNumberOfColor();
  public void setColor(WrlNode color);
  public WrlNode getColor();
  public VecFloat getColorValue();
  
  public boolean hasColorPerVertex();
  public boolean hasColors();
  
  public static enum Field {
    COLOR,COORD
  }  

}
