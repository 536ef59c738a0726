/*
 * Holds a Color node whose colors sit in one flat float vector as consecutive r g b triples, and
 * writes them as a VRML-style color list. The number of colors is taken as the vector size divided
 * by three with integer division, both in write and in the detail and field text, so a trailing
 * partial triple is neither printed nor counted. In the field table, index 0 (name) is the only
 * editable field, and index 1 gives a read-only color count.
 */
package wrl;

import java.io.PrintWriter;

import mesh.VecFloat;

/**
 * WRL Color Node.
 */
public class WrlColor extends WrlNode
    implements WrlColorPublic, WrlNodePublic {
    /**
     * Created empty by the constructor, so write and the size-based methods can read it without a
     * null check; since setColor is private, callers fill it through the reference returned by
     * getColor.
     */
    private VecFloat _color = null;

    /**
     * Constructor
     */
    public WrlColor() {
        _color = new VecFloat();
    }

    /**
     * getColor
     */
    public VecFloat getColor() { return _color; }

    /**
     * setColor
     */
    private void setColor( VecFloat color ) { _color = color; }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString(boolean fDetail) { 
        return (fDetail ? 
                "Color [ nColor=" + _color.size()/3 + " ]" : 
                "Color"); 
    }
    /**
     * write
     */
    public void write( PrintWriter out, String indent ) {
        String name = getName();
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " Color {");
        else 
            out.println(indent + "Color {");

        out.println(indent + " color [");
    
        // _color
        int nColor = _color.size()/3;
        // With 7 floats nColor is 2, so floats 0-2 and 3-5 are printed one triple per line and the
        // seventh is dropped; with no colors, an empty bracket pair is still written.
        if(nColor > 0) {
            for( int idx = 0; idx < nColor; idx++ ) {
                out.println(indent + "  " + 
                            _color.get(3*idx+0)+" "+
                            _color.get(3*idx+1)+" "+
                            _color.get(3*idx+2));
            }
        }
        out.println(indent + " ]");
        
        out.println(indent + "}"); 
    }

    /**
     * getNumberOfFields
     */
    public int getNumberOfFields() {
        return 2;
    }

    /**
     * setField
     */
    public void setField(int idx, String token) {
        switch( idx ) {
        case 0:
            setName(token);
            break;
        }
    }

    /**
     * fieldIsEditable
     */
    public boolean fieldIsEditable(int idx) {
        boolean fEditable = false;

        switch( idx ) {
        case 0:
            fEditable = true;
            break;
        case 1:
            fEditable = false;
            break;
        }

        return fEditable;
    }
    /**
     * getFieldName
     */
    public String getFieldName(int idx) {
        String name = "";

        switch( idx ) {
        case 0:
            name = "name";
            break;
        case 1:
            name = "color";
            break;
        }

        return name;
    }

    /**
     * getFieldValue
     */
    public String getFieldValue(int idx) {
        String value = "";

        switch( idx ) {
        case 0:
            value = getName();
            break;
        case 1:
            // Reports the triple count, e.g. MFVec3 [2] for six floats.
            value = "MFVec3 [" + _color.size()/3 + "]";
            break;
        }

        return value;
    }
}
