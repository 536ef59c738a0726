/*
 * Holds a Group node: a chain of child nodes inherited from WrlParent plus a bounding-box center
 * and size, each kept as a 3-float array. The constructor sets the center to (0,0,0) and the size
 * to (-1,-1,-1). write leaves out either box field while it still equals that default, then writes
 * every child in sibling order inside a children block. updateBBox replaces both box values using
 * the min and max corners that computeBBox fills in. The field table lets name, bboxCenter and
 * bboxSize be set from string tokens, while children (index 3) is only reported as a count.
 */
package wrl;

import java.io.PrintWriter;

/**
 * WRL Group Node.
 */
public class WrlGroup extends WrlParent 
    implements WrlGroupPublic, WrlNodePublic {
    /**
     * Both arrays are written in place by setSFVec3f and updateBBox, so they must stay non-null
     * with length 3. The array setters store the caller's array itself, so later in-place updates
     * also change that caller's array.
     */
    protected float[] _bboxCenter = null;
    protected float[] _bboxSize   = null;

    /**
     * Constructor
     */
    public WrlGroup() {
        _bboxCenter = new float[3];
        setSFVec3f(_bboxCenter, 0.0f, 0.0f,  0.0f );

        _bboxSize   = new float[3];
        setSFVec3f(_bboxSize, -1.0f, -1.0f, -1.0f );
    }

    /**
     * getBboxCenter
     */
    public float[] getBboxCenter()             { return _bboxCenter;       }
    /**
     * setBboxCenter
     */
    public void setBboxCenter(float[] center)       { _bboxCenter = center; }
    /**
     * setBboxCenter
     */
    public void setBboxCenter(float x, float y, float z) {
        setSFVec3f(_bboxCenter, x, y, z);
    }
    /**
     * setBboxCenter
     */
    public void setBboxCenter(String token) {
        float[] vec = new float[3];
        // The token is parsed into a fresh array, and the field is replaced only when parseSFVec3f
        // reports success, so a token that fails to parse leaves the old center unchanged.
        if(parseSFVec3f(token, vec)) 
            setBboxCenter(vec);
    }

    /**
     * getBboxSize
     */
    public float[] getBboxSize()               { return _bboxSize;         }
    /**
     * setBboxSize
     */
    public void setBboxSize(float[] size)           { _bboxSize = size;     }
    /**
     * setBboxSize
     */
    public void setBboxSize( float x, float y, float z ) {
        setSFVec3f(_bboxSize, x, y, z);
    }
    /**
     * setBboxSize
     */
    public void setBboxSize(String token) {
        float[] vec = new float[3];
        // Same rule as for the center: the size changes only when the token parses.
        if(parseSFVec3f(token, vec)) 
            setBboxSize(vec);
    }
    /**
     * updateBBox
     */
    public void updateBBox() {
        // Update BBox
        float[] min = new float[3];
        float[] max = new float[3];
        computeBBox(min, max);

        for(int i = 0; i < 3; i++) {
            // The center is the midpoint and the size is the extent on each axis; for example, min
            // (0,0,0) and max (2,4,6) give center (1,2,3) and size (2,4,6).
            _bboxCenter[i] = 0.5f*(min[i] + max[i]);
            _bboxSize  [i] = max[i] - min[i];
        }
    }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString(boolean full) { 
        return "Group";
    }
    
    /**
     * write
     */
    public void write( PrintWriter out, String indent ) {
        String name = getName();
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " Group {");
        else 
            out.println(indent + "Group {");

        // Uses exact float comparison against the constructor default, so a center of exactly
        // 0,0,0 is left out of the output.
        if( _bboxCenter[0] != 0.0f || _bboxCenter[1] != 0.0f || 
            _bboxCenter[2] != 0.0f) {
            out.println(indent+" bboxCenter " + 
                        _bboxCenter[0]+" "+_bboxCenter[1]+" "+_bboxCenter[2]);
        }
        // A size of -1 on all three axes is the default and is not written; any other value,
        // including one set by updateBBox, is written.
        if( _bboxSize[0] != -1.0f || _bboxSize[1] != -1.0f || 
            _bboxSize[2] != -1.0f) {
            out.println(indent+" bboxSize " + 
                        _bboxSize[0]+" "+_bboxSize[1]+" "+_bboxSize[2]);
        }

        // The children header is printed only when there is at least one child. The inner loop
        // walks the sibling chain to its end, so the outer loop body runs at most once.
        WrlNode node = _children;
        while(node != null) {
            out.println(indent+" children [");
            while(node != null) {
                node.write(out, indent + "  ");
                node = node.getSibling();
            }
            out.println(indent+" ]");
        }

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
        // Index 3 (children) and unknown indexes are ignored, because children are never set from
        // a token.
        switch( idx ) {
        case 0:
            setName(token);
            break;
        case 1:
            setBboxCenter(token);
            break;
        case 2:
            setBboxSize(token);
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
            fEditable = true;
            break;
        case 2:
            fEditable = true;
            break;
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
            name = "bboxCenter";
            break;
        case 2:
            name = "bboxSize";
            break;
        case 3:
            name = "children";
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
            value = "" + _bboxCenter[0] + " " + _bboxCenter[1] + " " + _bboxCenter[2];
            break;
        case 2:
            value = " " + _bboxSize[0] + " " + _bboxSize[1] + " " + _bboxSize[2];
            break;
        case 3:
            // Reports only the child count, e.g. MFNode [3] for three children.
            value = "MFNode [" + getNumberOfChildren() + "]";
            break;
        }

        return value;
    }
}
