/*
 * Holds one Viewpoint node's field of view, jump flag, orientation, position and description,
 * starting from fixed defaults. The fields can be set from typed values, or from text through the
 * inherited parse helpers. write() prints the node as a block and leaves out every field still
 * equal to its default. The spreadsheet methods expose the node name plus the five fields as six
 * columns indexed 0 to 5. setField routes column text through the same string setters used for
 * file input.
 */
package wrl;

import java.io.PrintWriter;

public class WrlViewpoint extends WrlNode implements WrlViewpointPublic, WrlNodePublic {

	/**
	 * The literal 0.785398f is also the value write() compares against to decide whether to print
	 * fieldOfView, so a changed default must be changed in both places.
	 */
	private float    	  _fieldOfView = 0.785398f;
	private boolean  	  _jump        = true;
	private float    	  _orientation[];
	private float    	  _position[];
	private String        _description;

	public WrlViewpoint() {
		super();
		_fieldOfView = 0.785398f;
		_jump        = true;
		_orientation = new float[4];
		// These defaults (0 0 1 0 and 0 0 10) must stay equal to the values write() passes to
		// eqSFVec4f and eqSFVec3f, or default fields would be printed.
		setSFVec4f(_orientation, 0.0f, 0.0f, 1.0f, 0.0f);
		_position    = new float[3];
		setSFVec3f(_position, 0.0f, 0.0f, 10.0f);
		_description = new String("");
	}

/******************************************************************************
*                                                                             *
*            WrlViewpointPublic (sets and gets for special fields)            *
*                                                                             *
******************************************************************************/

	// get methods
	public float	  getFieldOfView()   { return _fieldOfView; }
	public boolean 	  getJump()          { return _jump; }
	/**
	 * Returns the stored array itself, so a caller that changes its elements changes the node.
	 */
	public float[]	  getOrientation() 	 { return _orientation; }
	public float[]	  getPosition() 	 { return _position; }
	public String     getDescription()   { return _description; }

	// set methods
	public void setFieldOfView(float fieldOfView)   { _fieldOfView = fieldOfView; }
	public void setJump(boolean jump)               { _jump = jump; }
	/**
	 * Keeps the caller's array by reference; it needs at least four elements, because
	 * getFieldValue reads indexes 0 to 3.
	 */
	public void setOrientation(float orientation[]) { _orientation = orientation; }
	public void setPosition(float position[])       { _position = position; }
	/**
	 * Stores a copy of the text; a null argument throws NullPointerException from the String
	 * constructor, so the description never becomes null this way.
	 */
	public void setDescription(String description)  { _description = new String(description); }

	// set methods from wrl file
	public void setFieldOfView(String fieldOfView)   {
		// The field is replaced only when the parse helper returns true; otherwise it keeps its
		// previous value.
		float vals[] = new float[1];
		if (parseSFVecNf(fieldOfView, 1, vals)) setFieldOfView(vals[0]);
	}
	public void setJump(String jump)   {
		boolean vals[] = new boolean[1];
		if (parseSFVecNb(jump, 1, vals)) setJump(vals[0]);
	}
	public void setOrientation(String orientation)   {
		float vals[] = new float[4];
		// A fresh array is built on each call, so a new orientation never shares storage with the
		// old one.
		if (parseSFVecNf(orientation, 4, vals)) setOrientation(vals);
	}
	public void	setPosition(String position)   {
		float vals[] = new float[3];
		// Position goes through the dedicated three-component parser instead of parseSFVecNf, with
		// the same keep-on-failure rule.
		if (parseSFVec3f(position, vals)) setPosition(vals);
	}

/******************************************************************************
*                                                                             *
*                              Object Methods                                 *
*                                                                             *
******************************************************************************/

	public String toString() { return toString(false); }

    /**
     * Ignores the flag and always returns the node type name.
     */
    public String toString(boolean sqNotation) {
		String rs = "";
		rs = rs + "Viewpoint";
		return rs;
	}

/******************************************************************************
*                                                                             *
*                           Read/Write Methods                                *
*                                                                             *
******************************************************************************/

	public void write(PrintWriter fo, String indent) {

		String name = getName();
		// A null or empty name gives a plain "Viewpoint {" header; otherwise the header is
		// prefixed with DEF and the name.
		if (name == null || name.compareTo("") == 0)
			fo.println(indent + "Viewpoint {");
		else
			fo.println(indent + "DEF " + name + " Viewpoint {");
		// The float test is exact, so any other value is printed; for example 1.0 gives the line "
		// fieldOfView 1.0".
		if (_fieldOfView != 0.785398f)
			fo.println(indent + " fieldOfView " + _fieldOfView);
		if (_jump != true)
			fo.println(indent + " jump FALSE");
		if (!eqSFVec4f(_orientation, 0.0f, 0.0f, 1.0f, 0.0f))
			fo.println(indent + " orientation " + strSFVec4f(_orientation));
		if (!eqSFVec3f(_position, 0.0f, 0.0f, 10.0f))
			fo.println(indent + " position " + strSFVec3f(_position));
		// A null or empty description is omitted; anything else is formatted by strSFString.
		if (_description != null && _description.compareTo("") != 0) {
			fo.println(indent + " description " + strSFString(_description));
		}
		fo.println(indent + "}");
	}

/******************************************************************************
*                                                                             *
*                           Spreadsheet Methods                               *
*                                                                             *
******************************************************************************/

	public int getNumberOfFields() { return 6; }

	/**
	 * Column order is 0 name, 1 description, 2 fieldOfView, 3 jump, 4 orientation, 5 position.
	 * Indexes outside 0 to 5 are ignored, and text that fails to parse leaves the field unchanged.
	 */
	public void setField(int fNdx, String fVal) {
		switch(fNdx) {
		case 0:  setName(fVal); break;
		case 1:  setDescription(fVal); break;
		case 2:  setFieldOfView(fVal); break;
		case 3:  setJump(fVal); break;
		case 4:  setOrientation(fVal); break;
		case 5:  setPosition(fVal); break;
		default: break;
		}
	}

	/**
	 * Each of the six columns is editable; any other index gives false.
	 */
	public boolean fieldIsEditable(int fNdx) {
		boolean e = false;
		switch(fNdx) {
		case 0:  e = true; break;	// name
		case 1:  e = true; break;	// description
		case 2:  e = true; break;	// fieldOfView
		case 3:  e = true; break;	// jump
		case 4:  e = true; break;	// orientation
		case 5:  e = true; break;	// position
		}
		return e;
	}

	/**
	 * Indexes outside 0 to 5 give an empty name.
	 */
	public String getFieldName(int fNdx) {
		String fName = "";
		switch(fNdx) {
		case 0:  fName = "name"; break;
		case 1:  fName = "description"; break;
		case 2:  fName = "fieldOfView"; break;
		case 3:  fName = "jump"; break;
		case 4:  fName = "orientation"; break;
		case 5:  fName = "position"; break;
		}
		return fName;
	}

	/**
	 * Vectors are joined with single spaces; the default orientation reads "0.0 0.0 1.0 0.0" and
	 * the default position reads "0.0 0.0 10.0". Unknown indexes return an empty string.
	 */
	public String getFieldValue(int fNdx) {
		String fVal = "";
		switch(fNdx) {
		case 0:  fVal = getName(); break;
		case 1:  fVal = _description; break;
		case 2:  fVal = "" + _fieldOfView; break;
		case 3:  fVal = (_jump) ? "TRUE" : "FALSE"; break;
		case 4:  fVal = "" + _orientation[0] + " " + _orientation[1] + " " +
					    _orientation[2] + " " + _orientation[3]; break;
		case 5:  fVal = "" + _position[0] + " " + _position[1] + " " + _position[2]; break;
		}
		return fVal;
	}
}
