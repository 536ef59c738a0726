package wrl;

import java.io.PrintWriter;

/**
 * WRL USE: a reference, by its DEF name, to a node defined before it.
 */
public class WrlUse extends WrlNode implements WrlNodePublic {

    // the DEF name; kept here, so that a USE is never recorded as a DEF
    private String _name = "";

    // the node DEF'd under the name
    private WrlNode _use = null;

    /**
     * getName
     */
    public String getName() { return _name; }

    /**
     * setName: the reader names the USE as it reads it, so the name binds to
     * the latest node DEF'd under it before this USE
     */
    public void setName(String name) {
        // The name is kept even when no scene graph is being read. In that case _use keeps its
        // previous value.
        _name = name;
        WrlSceneGraph wrl = _reading.get();
        if(wrl != null) _use = wrl.use(name);
    }

    /**
     * getUse: the node DEF'd under the name, or null
     */
    public WrlNode getUse() { return _use; }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString(boolean full) {
        return "USE";
    }

    /**
     * write
     */
    public void write(PrintWriter out, String indent) {
        // Only the name is written, never the node's fields. The DEF must therefore appear earlier
        // in the output.
        out.println(indent + "USE " + _name);
    }

    /**
     * getNumberOfFields
     */
    public int getNumberOfFields() {
        // The one field is the name, and it is shown read-only.
        return 1;
    }

    /**
     * setField: the name is not edited, a USE cannot rebind without the graph
     */
    public void setField(int idx, String token) {
    }

    /**
     * fieldIsEditable
     */
    public boolean fieldIsEditable(int idx) {
        return false;
    }

    /**
     * getFieldName
     */
    public String getFieldName(int idx) {
        return (idx == 0) ? "name" : "";
    }

    /**
     * getFieldValue
     */
    public String getFieldValue(int idx) {
        return (idx == 0) ? _name : "";
    }
}
