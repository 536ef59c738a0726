/*
 * Describes an ImageTexture node by adding a list of URL strings to the image and repeat flags it
 * inherits from WrlPixelTexture, and writes the node as VRML-style text. write prints the url list
 * only when it is not empty, and it prints a repeatS or repeatT line only when that flag is false,
 * leaving true values implicit. The detailed toString reads the inherited image's width, height
 * and depth, and reports zeros when no image is set. In the field table, the name and the two
 * repeat flags can be set from tokens, while url (index 1) is only shown as a count.
 */
package wrl;

import java.io.PrintWriter;

import mesh.VecString;

/**
 * WRL ImageTexture Node.
 */
public class WrlImageTexture extends WrlPixelTexture
        implements WrlImageTexturePublic, WrlNodePublic {
    protected VecString _url = null;

    /**
     * Constructor
     */
    public WrlImageTexture() {
        // Starts empty, so write and getFieldValue can read its size without a null check.
        _url = new VecString();
    }

    /**
     * getUrl
     */
    public VecString getUrl()             { return _url;            }
    /**
     * setUrl
     */
    public void setUrl(VecString url)     { _url = url;             }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString(boolean full) { 
        // Each dimension falls back to 0 when no image is set, giving ImageTexture [ width=0
        // height=0 depth=0 ].
        int width  = ((_img == null) ? 0 : _img.getWidth());
        int height = ((_img == null) ? 0 : _img.getHeight());
        int depth  = ((_img == null) ? 0 : _img.getDepth());
        return (full ?
                "ImageTexture [ width=" + width + " height=" + height + " depth=" + depth + " ]" : 
                "ImageTexture");      
    }
    
    /**
     * write
     */
    public void write(PrintWriter out, String indent) {
        String name = getName();
        
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " ImageTexture {");
        else 
            out.println(indent + "ImageTexture {");

        int size = _url.size();
        if (size > 0) {
            out.println(indent + " url [");
            for(int i = 0; i < size; i++) {
                String url = _url.get(i);
                // Each URL is printed between double quotes exactly as stored.
                out.println(indent + "  " + "\"" + url + "\"");
            }
            out.println(indent + " ]");
        }
        
        // Only false flags are written; a true flag produces no line.
        if(!_repeatS) out.println(indent + " repeatS FALSE");
        if(!_repeatT) out.println(indent + " repeatT FALSE");
    
        out.println(indent + "}"); 
    }
    
    /**
     * getNumberOfFields
     */
    public int getNumberOfFields() {
        return 4;
    }

    /**
     * setField
     */
    public void setField(int idx, String token) {
        // Index 1 (url) has no case, so URLs change only through setUrl; how a repeat token is
        // read is left to setRepeatS and setRepeatT.
        switch( idx ) {
        case 0:
            setName(token);
            break;
        case 2:
            setRepeatS(token);
            break;
        case 3:
            setRepeatT(token);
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
        case 2:
            fEditable = true;
            break;
        case 3:
            fEditable = true;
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
            name = "url";
            break;
        case 2:
            name = "repeatS";
            break;
        case 3:
            name = "repeatT";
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
            value = "MFString [" + _url.size() + "]";
            break;
        case 2:
            // Boolean flags are shown as TRUE or FALSE, the same words write uses.
            value = (_repeatS ? "TRUE" : "FALSE");
            break;
        case 3:
            value = (_repeatT ? "TRUE" : "FALSE");
            break;
        }

        return value;
    }
}
