/*
 * Declares the viewpoint's typed getters and setters, string setters for text read from a file,
 * and an enum naming its five fields; WrlViewpoint implements it.
 */
package wrl;

public interface WrlViewpointPublic {

/******************************************************************************
*                                                                             *
*                                  Fields                                     *
*                                                                             *
******************************************************************************/

	static public enum Field {
		/**
		 * The ordinals run in the same order as WrlViewpoint's spreadsheet columns 1 to 5, where
		 * column 0 is the name; for example DESCRIPTION is ordinal 0 and column 1.
		 */
		DESCRIPTION,
		FIELDOFVIEW,
		JUMP,
		ORIENTATION,
		POSITION,
	};

/******************************************************************************
*                                                                             *
*                                  Methods                                    *
*                                                                             *
******************************************************************************/

	// get methods
	float	 getFieldOfView();
	boolean  getJump();
	float[]	 getOrientation();
	float[]	 getPosition();
	String   getDescription();

	// set methods
	void setFieldOfView(float fieldOfView);
	void setJump(boolean jump);
	void setOrientation(float orientation[]);
	void setPosition(float position[]);
	void setDescription(String description);

	// set methods from wrl file
	void setFieldOfView(String fieldOfView);
	/**
	 * The string setters take a field's text form; WrlViewpoint leaves the field unchanged when
	 * that text does not parse.
	 */
	void setJump(String jump);
	void setOrientation(String orientation);
	void setPosition(String position);
}
