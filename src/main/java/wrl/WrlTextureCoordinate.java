/*
 * Stores texture coordinates as one flat VecFloat of s,t pairs and prints them as a VRML
 * TextureCoordinate. Point i lives at entries 2i and 2i+1, so every count here is size()/2.
 * Through the field interface only the name can be set; the point list is read-only and shown as a
 * count.
 */
package wrl;

import java.io.PrintWriter;

import mesh.VecFloat;

/**
 * WRL TextureCoordinate Node: 2 floats (s t) per point.
 */
public class WrlTextureCoordinate extends WrlNode
    implements WrlNodePublic {
    private VecFloat _point = null;

    /**
     * Constructor
     */
    public WrlTextureCoordinate() {
        // Created empty; callers fill it in place through getPoint.
        _point = new VecFloat();
    }

    /**
     * getPoint
     */
    public VecFloat getPoint() { return _point; }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString( boolean full ) { 
        // Integer division, so a VecFloat of 5 floats reports 2 points.
        return (full ?
                "TextureCoordinate [ nPoints=" + ((_point) == null ? 0 : _point.size() / 2) + " ]" : 
                "TextureCoordinate"); 
    }
    
    /**
     * write
     */
    public void write( PrintWriter out, String indent ) {
        String name = getName();
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " TextureCoordinate {");
        else 
            out.println(indent + "TextureCoordinate {");

        // The point brackets are written even for an empty list, giving point [ followed directly
        // by ].
        out.println(indent + " point [");
    
        // _point
        int nPoint = _point.size()/2;
        if(nPoint > 0) {
            // Each line holds one s t pair; an odd trailing float is never printed.
            for(int j = 0; j < nPoint; j++) {
                out.println(indent + "  " + 
                            _point.get(2*j+0) + " " +
                            _point.get(2*j+1));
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
            name = "point";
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
            // Same pair count as toString, e.g. MFVec2 [4] for 8 floats.
            value = "MFVec2 [" + _point.size()/2 + "]";
            break;
        }

        return value;
    }
}
