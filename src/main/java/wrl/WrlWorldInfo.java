/*
 * Holds a WorldInfo node's title and list of info strings, and writes them as a block. A null or
 * empty title is omitted, and info is printed as nothing, a single value or a bracketed list,
 * depending on its size. The spreadsheet methods expose three columns: name, info and title. Info
 * is shown only as a count and cannot be edited.
 */
package wrl;

import java.io.PrintWriter;

import mesh.VecString;

public class WrlWorldInfo extends WrlNode {

	/**
	 * Starts as an empty list; write() and getFieldValue call size() on it, so it must not be set
	 * to null.
	 */
	private VecString _info;
	private String 	  _title;

	public WrlWorldInfo() {
		super();
		_info = new VecString();
		// The empty default title counts as absent, so write() prints no title line for it.
		_title = "";
	}

/******************************************************************************
*                                                                             *
*            WrlWorldInfoMethods  (sets and gets for special fields)          *
*                                                                             *
******************************************************************************/

	public void 	  setInfo(VecString info) 	{ _info = info; }
	public VecString  getInfo()             	{ return _info; }
	/**
	 * Stores the reference as given; a null title is skipped by write() and returned unchanged by
	 * getFieldValue.
	 */
	public void       setTitle(String title)  	{ _title = title; }
	public String     getTitle()              	{ return _title; }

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
		rs = rs + "WorldInfo";
		return rs;
	}

/******************************************************************************
*                                                                             *
*                           Read/Write Methods                                *
*                                                                             *
******************************************************************************/

	public void write(PrintWriter fo, String indent) {

		String name = getName();
		if (name == null || name.compareTo("") == 0)
			fo.println(indent + "WorldInfo {");
		else
			fo.println(indent + "DEF " + name + " WorldInfo {");
		if (_title != null && _title.compareTo("") != 0) {
			fo.println(indent + " title " + strSFString(_title));
		}
		// With no entries, no info line is printed. One entry goes on the same line as "info". Two
		// entries, a and b, give " info [", one indented line for each entry, then " ]".
		int size = _info.size();
		if (size == 1) {
			fo.println(indent + " info " + strSFString(_info.get(0)));
		} else if (size > 1) {
			fo.println(indent + " info [");
			for(int idx = 0; idx < size; idx++) {
				fo.println(indent + "  " + strSFString(_info.get(idx)));
			}
			fo.println(indent + " ]");
		}
		fo.println(indent + "}");
	}

/******************************************************************************
*                                                                             *
*                           Spreadsheet Methods                               *
*                                                                             *
******************************************************************************/

	public int getNumberOfFields() { return 3; }

	/**
	 * Column 1 (info) has no case, so edits to it are dropped, which matches fieldIsEditable
	 * returning false for it.
	 */
	public void setField(int fNdx, String fVal) {
		switch(fNdx) {
		case 0:  setName(fVal); break;
		case 2:  setTitle(fVal); break;
		default: break;
		}
	}

	public boolean fieldIsEditable(int fNdx) {
		boolean e = false;
		switch(fNdx) {
		case 0:  e = true; break;	// name
		case 1:  e = false; break;	// info
		case 2:  e = true; break;	// title
		}
		return e;
	}

	public String getFieldName(int fNdx) {
		String fName = "";
		switch(fNdx) {
		case 0:  fName = "name"; break;
		case 1:  fName = "info"; break;
		case 2:  fName = "title"; break;
		}
		return fName;
	}

	public String getFieldValue(int fNdx) {
		String fVal = "";
		switch(fNdx) {
		case 0:  fVal = getName(); break;
		// Shows only the entry count; for example three strings read "MFString [3]".
		case 1:  fVal = "MFString [" + _info.size() + "]"; break;
		case 2:  fVal = _title; break;
		}
		return fVal;
	}
}
