/*
 * Holds the placement values of a VRML Transform on top of a Group and prints them, leaving out
 * each one that still equals its default. The constructor sets the defaults that write compares
 * against, so the two must change together. Indices 4 to 8 are handled here, and every other index
 * goes to the superclass methods. The arrays are filled in place by callers of the getters and by
 * the parse helpers; this class never replaces them after construction.
 */
package wrl;

import java.io.PrintWriter;

/**
 * WRL Transform Node: a Group whose children are placed by
 * translation, center, rotation, scale and scaleOrientation (see WrlMatrix).
 */
public class WrlTransform extends WrlGroup implements WrlNodePublic {
    protected float[] _center           = null;
    protected float[] _rotation         = null;
    protected float[] _scale            = null;
    protected float[] _scaleOrientation = null;
    protected float[] _translation      = null;

    /**
     * Constructor
     */
    public WrlTransform() {
        _center = new float[3];
        setSFVec3f(_center, 0.0f, 0.0f, 0.0f);
        _rotation = new float[4];
        // A rotation is an axis plus an angle, so 0 0 1 0 is a zero turn about z, the identity;
        // scaleOrientation starts the same way.
        setSFVec4f(_rotation, 0.0f, 0.0f, 1.0f, 0.0f);
        _scale = new float[3];
        // Scale starts at 1 1 1, the identity, unlike center and translation, which start at zero.
        setSFVec3f(_scale, 1.0f, 1.0f, 1.0f);
        _scaleOrientation = new float[4];
        setSFVec4f(_scaleOrientation, 0.0f, 0.0f, 1.0f, 0.0f);
        _translation = new float[3];
        setSFVec3f(_translation, 0.0f, 0.0f, 0.0f);
    }

    /**
     * getCenter
     */
    public float[] getCenter()           { return _center;           }
    /**
     * getRotation: axis and angle
     */
    public float[] getRotation()         { return _rotation;         }
    /**
     * getScale
     */
    public float[] getScale()            { return _scale;            }
    /**
     * getScaleOrientation: axis and angle
     */
    public float[] getScaleOrientation() { return _scaleOrientation; }
    /**
     * getTranslation
     */
    public float[] getTranslation()      { return _translation;      }

    /**
     * getRotationAngle: the angle of the rotation, in radians
     */
    public float getRotationAngle()            { return _rotation[3];  }
    /**
     * setRotationAngle
     */
    public void setRotationAngle(float angle)  { _rotation[3] = angle; }

    /**
     * toString
     */
    public String toString(boolean full) {
        return "Transform";
    }

    /**
     * write
     */
    public void write( PrintWriter out, String indent ) {
        String name = getName();
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " Transform {");
        else
            out.println(indent + "Transform {");

        // Each comparison is exact against the constructor value, so a value that differs only by
        // rounding is still printed.
        if(!eqSFVec3f(_center, 0.0f, 0.0f, 0.0f))
            out.println(indent + " center " + strSFVec3f(_center));
        if(!eqSFVec4f(_rotation, 0.0f, 0.0f, 1.0f, 0.0f))
            out.println(indent + " rotation " + strSFVec4f(_rotation));
        if(!eqSFVec3f(_scale, 1.0f, 1.0f, 1.0f))
            out.println(indent + " scale " + strSFVec3f(_scale));
        if(!eqSFVec4f(_scaleOrientation, 0.0f, 0.0f, 1.0f, 0.0f))
            out.println(indent + " scaleOrientation " + strSFVec4f(_scaleOrientation));
        if(!eqSFVec3f(_translation, 0.0f, 0.0f, 0.0f))
            out.println(indent + " translation " + strSFVec3f(_translation));
        // The bounding-box arrays come from WrlGroup; bboxSize is left out when it is -1 -1 -1.
        if(!eqSFVec3f(_bboxCenter, 0.0f, 0.0f, 0.0f))
            out.println(indent + " bboxCenter " + strSFVec3f(_bboxCenter));
        if(!eqSFVec3f(_bboxSize, -1.0f, -1.0f, -1.0f))
            out.println(indent + " bboxSize " + strSFVec3f(_bboxSize));

        // Children go last, after all the placement fields.
        writeChildren(out, indent, "children");

        out.println(indent + "}");
    }

    /**
     * getNumberOfFields
     */
    public int getNumberOfFields() {
        // Nine fields: the superclass's indices 0 to 3 plus the five placement values.
        return 9;
    }

    /**
     * setField
     */
    public void setField(int idx, String token) {
        switch( idx ) {
        case 4:
            // Parsed into the live array; indices 5 and 7 read four floats, axis then angle, and
            // the others read three.
            parseSFVec3f(token, _center);
            break;
        case 5:
            parseSFVecNf(token, 4, _rotation);
            break;
        case 6:
            parseSFVec3f(token, _scale);
            break;
        case 7:
            parseSFVecNf(token, 4, _scaleOrientation);
            break;
        case 8:
            parseSFVec3f(token, _translation);
            break;
        default:
            // Any index outside 4..8, including 0 to 3, belongs to the superclass.
            super.setField(idx, token);
            break;
        }
    }

    /**
     * fieldIsEditable
     */
    public boolean fieldIsEditable(int idx) {
        boolean fEditable = false;

        switch( idx ) {
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            fEditable = true;
            break;
        default:
            // For indices outside 4..8 the superclass decides.
            fEditable = super.fieldIsEditable(idx);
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
        case 4:
            name = "center";
            break;
        case 5:
            name = "rotation";
            break;
        case 6:
            name = "scale";
            break;
        case 7:
            name = "scaleOrientation";
            break;
        case 8:
            name = "translation";
            break;
        default:
            name = super.getFieldName(idx);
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
        case 4:
            value = strSFVec3f(_center);
            break;
        case 5:
            // Four floats formatted by strSFVec4f, axis then angle, matching what setField index 5
            // parses.
            value = strSFVec4f(_rotation);
            break;
        case 6:
            value = strSFVec3f(_scale);
            break;
        case 7:
            value = strSFVec4f(_scaleOrientation);
            break;
        case 8:
            value = strSFVec3f(_translation);
            break;
        default:
            value = super.getFieldValue(idx);
            break;
        }

        return value;
    }
}
