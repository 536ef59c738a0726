/*
 * Holds the fields of a movie texture node: a url list, two repeat flags, loop, speed, start time
 * and stop time. Each field has a typed setter and a string setter; the string setter parses one
 * value and ignores text that fails to parse. write prints the node as VRML text, leaving out
 * fields that still have the initial values given below. An indexed field scheme gives a generic
 * editor a way to list, show and edit the node: index 0 is the name, 1 the url and 2 to 7 the
 * other fields in declaration order. Through that scheme the url shows only as a count and cannot
 * be edited.
 */
package wrl;

import java.io.PrintWriter;

import mesh.VecString;

//
//    WrlMovieTexture
//
public class WrlMovieTexture extends WrlTexture implements WrlMovieTexturePublic, WrlNodePublic
    { 
    /**
     * Starts as an empty list; write and getFieldValue call its size, so after setUrl(null) they
     * throw NullPointerException.
     */
    protected VecString _url = null;
    /**
     * These initial values are the defaults that write omits, so changing one means changing the
     * matching test in write.
     */
    private boolean _repeatS = true;
    private boolean _repeatT = true;
    private boolean _loop = false;
    private float _speed = (float)1.0;
    private float _startTime = (float)0.0;
    private float _stopTime = (float)0.0;


public WrlMovieTexture()
    {
    _url = new VecString();
    }


public VecString getUrl()
    {
    return _url;
    }


public boolean getRepeatS()
    {
    return _repeatS;
    }


public boolean getRepeatT()
    {
    return _repeatT;
    }


public boolean getLoop()
    {
    return _loop;
    }


public float getSpeed()
    {
    return _speed;
    }


public float getStartTime()
    {
    return _startTime;
    }


public float getStopTime()
    {
    return _stopTime;
    }


public void setUrl(VecString vs)
    {
    _url = vs;
    }


public void setRepeatS(boolean flag)
    {
    _repeatS = flag;
    }


public void setRepeatT(boolean flag)
    {
    _repeatT = flag;
    }


public void setLoop(boolean flag)
    {
    _loop = flag;
    }


public void setSpeed(float value)
    {
    _speed = value;
    }


public void setStartTime(float value)
    {
    _startTime = value;
    }


public void setStopTime(float value)
    {
    _stopTime = value;
    }


public void setRepeatS(String value)
    {
    boolean[] flag = new boolean[1];
    // setRepeatS(boolean) runs only when the parse call returns true, so text that cannot be
    // parsed keeps the current value; setRepeatT and setLoop work the same way.
    if (parseSFVecNb(value, 1, flag))
        setRepeatS(flag[0]);
    }


public void setRepeatT(String value)
    {
    boolean[] flag = new boolean[1];
    if (parseSFVecNb(value, 1, flag))
        setRepeatT(flag[0]);
    }


public void setLoop(String value)
    {
    boolean[] flag = new boolean[1];
    if (parseSFVecNb(value, 1, flag))
        setLoop(flag[0]);
    }


public void setSpeed(String value)
    {
    float[] val = new float[1];
    // The float fields follow the same rule: one value is parsed, and it is applied only on
    // success.
    if (parseSFVecNf(value, 1, val))
        setSpeed(val[0]);
    }


public void setStartTime(String value)
    {
    float[] val = new float[1];
    if (parseSFVecNf(value, 1, val))
        setStartTime(val[0]);
    }


public void setStopTime(String value)
    {
    float[] val = new float[1];
    if (parseSFVecNf(value, 1, val))
        setStopTime(val[0]);
    }


public String toString()
    {
    return toString(false);
    }


public String toString(boolean expand)
    {
    return "MovieTexture";
    }


public void write(PrintWriter writer, String indent)
    {
    String name = getName();
    // A null or empty name writes the node without a DEF label.
    if ((name != null) && (name.compareTo("") != 0))
        writer.println(indent + "DEF " + name + " MovieTexture {"); 
    else
        writer.println(indent + "MovieTexture {");
    // The url block is written only when the list has entries, each placed between double quotes
    // exactly as stored.
    int count = _url.size();
    if (count > 0)
       {
       writer.println(indent + " url [");
       for (int i = 0; i < count; i++)
           {
           String value = _url.get(i);
           writer.println(indent + "  \"" + value + "\"");
           }
       writer.println(indent + " ]");
       }
    if (!_repeatS)
        writer.println(indent + " repeatS FALSE");
    if (!_repeatT)
       writer.println(indent + " repeatT FALSE");
    if (_loop)
       writer.println(indent + " loop TRUE");
    // Defaults are compared exactly, and a float that differs prints in Java's float form, so a
    // speed of 2 prints as "speed 2.0".
    if (_speed != (float)1.0)
       writer.println(indent + " speed " + _speed);
    if (_startTime != (float)0.0)
        writer.println(indent + " startTime " + _startTime);
    if (_stopTime != (float)0.0)
        writer.println(indent + " stopTime " + _stopTime);
    writer.println(indent + "}");
    }

    
// name plus the seven node fields
public int getNumberOfFields()
    {
    // This count bounds the indices 0 to 7 that setField, fieldIsEditable, getFieldName and
    // getFieldValue accept.
    return 8;
    }


public void setField(int index, String value)
    {
    // There is no case 1, so the url cannot be set from a string; index 1 and out-of-range indices
    // are ignored, in line with fieldIsEditable.
    switch (index)
        {
        case 0:
            setName(value);
            break;
        case 2:
            setRepeatS(value);
            break;
        case 3:
            setRepeatT(value);
            break;
        case 4:
            setLoop(value);
            break;
        case 5:
            setSpeed(value);
            break;
        case 6:
            setStartTime(value);
            break;
        case 7:
            setStopTime(value);
            break;
        }
    }


public boolean fieldIsEditable(int index)
    {
    // Any index outside 0 to 7 is reported as not editable.
    boolean ret = false;
    switch (index)
        {
        case 0:
            ret = true;
            break;
        case 1:
            ret = false;
            break;
        case 2:
            ret = true;
            break;
        case 3:
            ret = true;
            break;
        case 4:
            ret = true;
            break;
        case 5:
            ret = true;
            break;
        case 6:
            ret = true;
            break;
        case 7:
            ret = true;
            break;
        }
    return ret;
    }


public String getFieldName(int index)
    {
    // An unknown index gives an empty name.
    String ret = "";
    switch (index)
        {
        case 0:
            ret = "name";
            break;
        case 1:
            ret = "url";
            break;
        case 2:
            ret = "repeatS";
            break;
        case 3:
            ret = "repeatT";
            break;
        case 4:
            ret = "loop";
            break;
        case 5:
            ret = "speed";
            break;
        case 6:
            ret = "startTime";
            break;
        case 7:
            ret = "stopTime";
            break;
        }
    return ret;
    }


public String getFieldValue(int index)
    {
    String ret = "";
    switch (index)
        {
        case 0:
            ret = getName();
            break;
        case 1:
            // The url is shown by type and element count, for example "MFString [2]" for two
            // entries.
            ret = "MFString [" + _url.size() + "]";
            break;
        case 2:
            ret = _repeatS ? "TRUE" : "FALSE";
            break;
        case 3:
            ret = _repeatT ? "TRUE" : "FALSE";
            break;
        case 4:
            ret = _loop ? "TRUE" : "FALSE";
            break;
        case 5:
            ret = "" + _speed;
            break;
        case 6:
            ret = "" + _startTime;
            break;
        case 7:
            ret = "" + _stopTime;
            break;
        }
    return ret;
    }

};
