/*
 * Declares the getters and setters for a world-info node's info string list and title, plus an
 * enum naming those two fields.
 */
package wrl;

import mesh.VecString;

public interface WrlWorldInfoPublic {

/******************************************************************************
*                                                                             *
*                                  Fields                                     *
*                                                                             *
******************************************************************************/

	static public enum Field {
		/**
		 * The ordinals 0 and 1 match WrlWorldInfo's spreadsheet columns 1 and 2, where column 0 is
		 * the name.
		 */
		INFO,
		TITLE,
	};

/******************************************************************************
*                                                                             *
*                                  Methods                                    *
*                                                                             *
******************************************************************************/

	void 	  setInfo(VecString info);
	VecString getInfo();
	void      setTitle(String title);
	String    getTitle();

}
