/*
 * Holds the normal vectors of a geometry as one flat VecFloat of x y z triples and writes them as
 * a Normal node. It exposes two fields by index: 0 is the name, editable and settable, and 1 is
 * the vector list, shown only as a count.
 */
package wrl;

import java.io.PrintWriter;

import mesh.VecFloat;

/**
 * WRL Normal Node.
 */
public class WrlNormal extends WrlNode
    implements WrlNodePublic {
    /**
     * Three floats per vector, so there are size()/3 vectors; a trailing partial triple is not
     * counted.
     */
    private VecFloat _vector = null;

    /**
     * Constructor
     */
    public WrlNormal() {
        _vector = new VecFloat();
    }

    /**
     * getVector
     */
    public VecFloat getVector() { return _vector; }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString( boolean full ) { 
        return (full ?
                "Normal [ nVectors=" + ((_vector) == null ? 0 : _vector.size() / 3) + " ]" : 
                "Normal"); 
    }
    
    /**
     * write
     */
    public void write( PrintWriter out, String indent ) {
        String name = getName();
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " Normal {");
        else 
            out.println(indent + "Normal {");

        // The vector block is written even when there are no vectors, as an empty bracket pair.
        out.println(indent + " vector [");
    
        // _vector
        int nVector = _vector.size()/3;
        if(nVector > 0) {
            for(int j = 0; j < nVector; j++) {
                // One vector per output line, indented one level deeper than the field name.
                out.println(indent + "  " + 
                            _vector.get(3*j+0) + " " +
                            _vector.get(3*j+1) + " " +
                            _vector.get(3*j+2));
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
        // Only the name can be set; the vector field and any other index are ignored.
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
        // Indices outside 0..1 are not editable, and getFieldName and getFieldValue give an empty
        // string for them.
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
            name = "vector";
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
            // Reports the vector count, so 12 floats give 'MFVec3 [4]'.
            value = "MFVec3 [" + _vector.size()/3 + "]";
            break;
        }

        return value;
    }
}
