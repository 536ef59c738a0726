/*
 * Holds an Appearance node with three optional child-node slots (material, texture,
 * textureTransform) and writes it as VRML-style text. write prints an optional DEF name header,
 * then each non-null slot by calling that child's own write with a deeper indent, then the closing
 * brace. An indexed field table (0 name, 1 material, 2 texture, 3 textureTransform) lets generic
 * code count, name, show and edit fields. Only the name can be set through that table; the child
 * slots change only through the setters.
 */
package wrl;

import java.io.PrintWriter;

/**
 * WRL Appearance Node.
 */
public class WrlAppearance extends WrlNode 
    implements WrlAppearancePublic, WrlNodePublic {
    /**
     * Each slot may stay null: write skips a null slot, and getFieldValue reports it as NULL.
     */
    private WrlNode _material       = null;
    private WrlNode _texture        = null;
    private WrlNode _textureTransform    = null;

    /**
     * getMaterial
     */
    public WrlNode getMaterial() { return _material; }
    /**
     * getTexture
     */
    public WrlNode getTexture() { return _texture; }
    /**
     * getTextureTransform 
     */
    public WrlNode getTextureTransform() { return _textureTransform; }

    /**
     * setMaterial
     */
    public void setMaterial(WrlNode material) { _material = material; }

    /**
     * setTexture
     */
    public void setTexture(WrlNode texture) { _texture = texture; }

    /**
     * setTextureTransform
     */
    public void setTextureTransform(WrlNode textureTransform) { _textureTransform = textureTransform; }
    
    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString(boolean full) { 
        return "Appearance";
    }
    
    /**
     * write
     */
    public void write( PrintWriter out, String indent ) {
        String name = getName();
        // A null or empty name gets no DEF prefix, so the node is written without a name.
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " Appearance {");
        else 
            out.println(indent + "Appearance {");
        
        if(_material != null) {
            out.println(indent + " material");
            // The child is indented two spaces past this node, one more than its slot label, so
            // the nesting depth shows in the output text.
            _material.write(out, indent + "  ");
        }
        if(_texture != null) {
            out.println(indent + " texture");
            _texture.write(out, indent + "  ");
        }
        if(_textureTransform != null) {
            out.println(indent + " textureTransform");
            _textureTransform.write(out, indent + "  ");
        }
        out.println(indent + "}"); 
    }
    
    /**
     * getNumberOfFields
     */
    public int getNumberOfFields() {
        // Must agree with the index cases handled by the field methods below, which cover 0
        // through 3.
        return 4;
    }
    
    /**
     * setField
     */
    public void setField(int idx, String token) {
        // Only the name can be set here; indexes 1 to 3 and any out-of-range index are ignored.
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
        case 2:
        case 3:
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
            name = "material";
            break;
        case 2:
            name = "texture";
            break;
        case 3:
            name = "textureTransform";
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
            // Only reports whether a child is present, not what the child holds.
            value = ((_material == null) ? "NULL" : "SFNode");
            break;
        case 2:
            value = ((_texture == null) ? "NULL" : "SFNode");
            break;
        case 3:
            value = ((_textureTransform == null) ? "NULL" : "SFNode");
            break;
        }

        return value;
    }
}
