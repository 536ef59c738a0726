package wrl;

import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * WRL Node: the base of all the nodes of the scene graph.
 * A node belongs to the child list of one parent, linked through _sibling.
 */
public abstract class WrlNode implements WrlNodePublic {

  /**
   * The empty default means no DEF is written for the node.
   */
  private String _name = "";
  private boolean _show = true;

  // next child in the child list of the parent
  protected WrlNode _sibling = null;

  // ---------------------------------------------------------------------------

  public String getName() {
    return _name;
  }

  // the scene graph that WrlReaderWrl reads into, in its thread: its def()
  // records each DEF name when the reader names the node
  static final ThreadLocal<WrlSceneGraph> _reading = new ThreadLocal<WrlSceneGraph>();

  /**
   * The name is stored even when null or empty, but only a non-empty name is recorded, and only
   * while _reading is set for this thread.
   */
  public void setName(String name) {
    _name = name;
    WrlSceneGraph wrl = _reading.get();
    if(wrl != null && name != null && name.length() > 0) wrl.def(name,this);
  }

  public boolean getShow() {
    return _show;
  }

  public void setShow(boolean show) {
    _show = show;
  }

  public WrlNode getSibling() {
    return _sibling;
  }

  // ---------------------------------------------------------------------------
  // abstract methods

  public abstract void write(PrintWriter pw,String indent);
  public abstract String toString(boolean verbose);

  public abstract int getNumberOfFields();
  public abstract void setField(int ith,String value);
  public abstract boolean fieldIsEditable(int ith);
  public abstract String getFieldName(int ith);
  public abstract String getFieldValue(int ith);

  // ---------------------------------------------------------------------------
  // SF field helpers

  protected void setSFVec3f(float[] vec,float x,float y,float z) {
    vec[0] = x; vec[1] = y; vec[2] = z;
  }

  protected void setSFVec4f(float[] vec,float x,float y,float z,float w) {
    vec[0] = x; vec[1] = y; vec[2] = z; vec[3] = w;
  }

  protected boolean parseSFVec3f(String value,float[] vec) {
    return parseSFVecNf(value,3,vec);
  }

  // parse exactly n floats separated by blanks or commas
  protected boolean parseSFVecNf(String value,int n,float[] vec) {
    if(value == null) return false;
    StringTokenizer st = new StringTokenizer(value," \t\n\r,");
    // The count must be exactly n: "1 2" fails for n=3. Runs of separators count as one, so "1,,2
    // 3" gives three tokens.
    if(st.countTokens() != n) return false;
    // Parsed into a scratch array so vec is untouched when any token fails.
    float[] f = new float[n];
    try {
      for(int i = 0; i < n; i++)
        f[i] = Float.parseFloat(st.nextToken());
    } catch(NumberFormatException e) {
      return false;
    }
    System.arraycopy(f,0,vec,0,n);
    return true;
  }

  // parse exactly n booleans TRUE/FALSE separated by blanks or commas
  protected boolean parseSFVecNb(String value,int n,boolean[] vec) {
    if(value == null) return false;
    StringTokenizer st = new StringTokenizer(value," \t\n\r,");
    if(st.countTokens() != n) return false;
    // Scratch array as above: vec is only written when all n tokens are TRUE or FALSE.
    boolean[] b = new boolean[n];
    for(int i = 0; i < n; i++) {
      String s = st.nextToken();
      if(s.equalsIgnoreCase("TRUE")) b[i] = true;
      else if(s.equalsIgnoreCase("FALSE")) b[i] = false;
      else return false;
    }
    System.arraycopy(b,0,vec,0,n);
    return true;
  }

  protected String strSFVec3f(float[] vec) {
    return vec[0] + " " + vec[1] + " " + vec[2];
  }

  // quoted, with its quotes escaped as the reader reads them back
  protected String strSFString(String s) {
    return "\"" + s.replace("\"", "\\\"") + "\"";
  }

  protected String strSFVec4f(float[] vec) {
    return vec[0] + " " + vec[1] + " " + vec[2] + " " + vec[3];
  }

  /**
   * Exact float comparison, as used for default checks.
   */
  protected boolean eqSFVec3f(float[] vec,float x,float y,float z) {
    return vec[0] == x && vec[1] == y && vec[2] == z;
  }

  protected boolean eqSFVec4f(float[] vec,float x,float y,float z,float w) {
    return vec[0] == x && vec[1] == y && vec[2] == z && vec[3] == w;
  }

}
