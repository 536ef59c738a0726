/*
 * Declares the movie texture node's typed getters and setters for each field, plus string setters
 * that parse a single value.
 */
package wrl;

import mesh.VecString;

//
//    WrlMovieTexturePublic
//
public interface WrlMovieTexturePublic
    {
    /**
     * The constants follow the order of WrlMovieTexture's field indices after the name, so URL
     * matches index 1 and STOPTIME matches index 7.
     */
    public static enum Field {URL, REPEATS, REPEATT, LOOP, SPEED, STARTTIME, STOPTIME};

    public VecString getUrl();
    public boolean getRepeatS();
    public boolean getRepeatT();
    public boolean getLoop();
    public float getSpeed();
    public float getStartTime();
    public float getStopTime();
    public void setUrl(VecString vs);
    public void setRepeatS(boolean flag);
    public void setRepeatT(boolean flag);
    public void setLoop(boolean flag);
    public void setSpeed(float value);
    public void setStartTime(float value);
    public void setStopTime(float value);
    public void setRepeatS(String value);
    public void setRepeatT(String value);
    public void setLoop(String value);
    public void setSpeed(String value);
    public void setStartTime(String value);
    public void setStopTime(String value);
    };
