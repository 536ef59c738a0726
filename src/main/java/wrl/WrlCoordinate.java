/*
 * Holds a Coordinate node: a flat float vector of x y z triples, written as a VRML-style point
 * list with one point per line. Point counts are the vector size divided by three and rounded
 * down, so a trailing partial triple is ignored. In the field table, index 0 (name) is the only
 * editable field, and index 1 gives a read-only point count.
 */
package wrl;

import java.io.PrintWriter;

import mesh.VecFloat;

/**
 * WRL Coordinate Node.
 */
public class WrlCoordinate extends WrlNode
    implements WrlCoordinatePublic, WrlNodePublic {
    /**
     * Starts as an empty vector from the constructor; because setPoint is private, points are
     * added through the reference returned by getPoint.
     */
    private VecFloat _point = null;

    /**
     * Constructor
     */
    public WrlCoordinate() {
        _point = new VecFloat();
    }

    /**
     * getPoint
     */
    public VecFloat getPoint() { return _point; }

    /**
     * setPoint
     */
    private void setPoint( VecFloat point ) { _point = point; }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString( boolean full ) { 
        // The detail form treats a null vector as zero points; for example, 12 floats give
        // Coordinate [ nPoints=4 ].
        return (full ?
                "Coordinate [ nPoints=" + ((_point) == null ? 0 : _point.size() / 3) + " ]" : 
                "Coordinate"); 
    }
    
    /**
     * write
     */
    public void write( PrintWriter out, String indent ) {
        String name = getName();
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " Coordinate {");
        else 
            out.println(indent + "Coordinate {");

        out.println(indent + " point [");
    
        // _point
        int nPoint = _point.size()/3;
        // With no points the loop is skipped, but an empty point block is still written.
        if(nPoint > 0) {
            for(int j = 0; j < nPoint; j++) {
                out.println(indent + "  " + 
                            _point.get(3*j+0) + " " +
                            _point.get(3*j+1) + " " +
                            _point.get(3*j+2));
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
        // Point data cannot be edited through this table; only index 0 changes anything.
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
            // For example, 10 floats are reported as MFVec3 [3], because the extra float does not
            // form a full point.
            value = "MFVec3 [" + _point.size()/3 + "]";
            break;
        }

        return value;
    }
}
