/*
 * Contract every scene-graph node meets: DEF name, show flag, next sibling, indented text output,
 * and index-based field access covering count, name, value text, editability and setting from
 * text.
 */
package wrl;

import java.io.PrintWriter;

public interface WrlNodePublic {

  public String getName();
  public void setName(String name);
  public boolean getShow();
  public void setShow(boolean show);
  public WrlNode getSibling();

  public void write(PrintWriter pw,String indent);
  public String toString(boolean verbose);

  public int getNumberOfFields();
  public void setField(int ith,String value);
  public boolean fieldIsEditable(int ith);
  public String getFieldName(int ith);
  public String getFieldValue(int ith);

}
