/*
 * Represents a VRML Switch with three indexed fields: name, the choice children and whichChoice.
 * write prints whichChoice only when it is not -1, then hands the children to writeChildren under
 * the field name choice. Only name and whichChoice can be set through setField, and the choice
 * list is reported as a count.
 */
package wrl;

import java.io.PrintWriter;

/**
 * WRL Switch Node: the children are the choices, whichChoice is the index of
 * the one to show (-1: none).
 */
public class WrlSwitch extends WrlParent implements WrlNodePublic {
    private int _whichChoice = -1;

    /**
     * getWhichChoice
     */
    public int getWhichChoice()                { return _whichChoice;        }
    /**
     * setWhichChoice
     */
    public void setWhichChoice(int whichChoice) { _whichChoice = whichChoice; }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString(boolean full) {
        return "Switch";
    }

    /**
     * write
     */
    public void write( PrintWriter out, String indent ) {
        String name = getName();
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " Switch {");
        else
            out.println(indent + "Switch {");

        // -1 is the starting value, so leaving it out still reads back as the same choice.
        if(_whichChoice != -1)
            out.println(indent + " whichChoice " + _whichChoice);

        writeChildren(out, indent, "choice");

        out.println(indent + "}");
    }

    /**
     * getNumberOfFields
     */
    public int getNumberOfFields() {
        return 3;
    }

    /**
     * setField
     */
    public void setField(int idx, String token) {
        switch( idx ) {
        case 0:
            setName(token);
            break;
        case 2:
            try {
                // Surrounding blanks are trimmed, so " 2 " selects 2; a non-numeric token is
                // swallowed and the previous choice stays.
                setWhichChoice(Integer.parseInt(token.trim()));
            } catch(NumberFormatException e) {
            }
            break;
        }
    }

    /**
     * fieldIsEditable
     */
    public boolean fieldIsEditable(int idx) {
        // Index 1, the children, is read-only here.
        return idx == 0 || idx == 2;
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
            name = "choice";
            break;
        case 2:
            name = "whichChoice";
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
            // Reports only the child count, e.g. MFNode [3].
            value = "MFNode [" + getNumberOfChildren() + "]";
            break;
        case 2:
            value = "" + _whichChoice;
            break;
        }

        return value;
    }
}
