/*
 * Holds an image for a PixelTexture node plus its two wrap flags. It prints them as VRML text and
 * exposes them to the generic node editor as four indexed fields: name, image, repeatS and
 * repeatT. The image is read-only through the field interface, since setField ignores index 1 and
 * fieldIsEditable reports it false, so pixels change only through getImg. write and getFieldValue
 * both go through hasTexture, so a missing or zero-sized image shows as 0 0 0 in either place.
 */
package wrl;

import java.io.PrintWriter;

import img.Img;

/**
 * WRL PixelTexture Node.
 */
public class WrlPixelTexture extends WrlTexture
        implements WrlNodePublic {
    /**
     * Created empty by the constructor; callers fill it in place through getImg.
     */
    protected Img _img = null;
    /**
     * Both wrap flags default to TRUE, which is why write prints them only when they are FALSE.
     */
    protected boolean _repeatS = true;
    protected boolean _repeatT = true;

    /**
     * Constructor
     */
    public WrlPixelTexture() {
        _img = new Img();
    }

    /**
     * getImg
     */
    public Img getImg()                   { return _img;            }

    /**
     * hasTexture
     */
    public boolean hasTexture() {
        // False for a null image and for one with zero width or zero height, e.g. a 0 x 5 image.
        return (_img != null && _img.getWidth() > 0 && _img.getHeight() > 0);
    }

    /**
     * setRepeatS
     */
    public void setRepeatS(boolean flag)  { _repeatS = flag;        }
    /**
     * setRepeatT
     */
    public void setRepeatT(boolean flag)  { _repeatT = flag;        }

    /**
     * setRepeatS
     */
    public void setRepeatS(String value) {
        // One-element holder for the parser; the flag is set only when parseSFVecNb reports
        // success, so an unparsable token leaves the old value.
        boolean[] flag = new boolean[1];
        if(parseSFVecNb(value, 1, flag))
            setRepeatS(flag[0]);
    }
    /**
     * setRepeatT
     */
    public void setRepeatT(String value) {
        boolean[] flag = new boolean[1];
        if(parseSFVecNb(value, 1, flag))
            setRepeatT(flag[0]);
    }

    /**
     * toString
     */
    public String toString() { return toString(false); }
    /**
     * toString
     */
    public String toString(boolean full) { 
        // Each dimension falls back to 0 when _img is null, so the full form never dereferences a
        // null image.
        int width  = ((_img == null) ? 0 : _img.getWidth());
        int height = ((_img == null) ? 0 : _img.getHeight());
        int depth  = ((_img == null) ? 0 : _img.getDepth());
        return (full ?
                "PixelTexture [ width=" + width + " height=" + height + " depth=" + depth + " ]" : 
                "PixelTexture");      
    }
    
    /**
     * write
     */
    public void write(PrintWriter out, String indent) {
        String name = getName();
        
        if(name != null && name.compareTo("") != 0)
            out.println(indent + "DEF " + name + " PixelTexture {");
        else 
            out.println(indent + "PixelTexture {");

        // SFImage: width height components, then one row (y from 0) per line
        // as 0xRRGGBB, or with alpha as 0xAARRGGBB (the order Img.set decodes)
        if(hasTexture()) {
            int width  = _img.getWidth();
            int height = _img.getHeight();
            int depth  = _img.getDepth();
            out.println(indent + " image " + width + " " + height + " " + depth);
            for(int y = 0; y < height; y++) {
                String line = indent + " ";
                for(int x = 0; x < width; x++) {
                    // Without alpha the top byte is masked off, and toHexString drops leading
                    // zeros. So at depth 3, 0xff123456 prints as 0x123456 and 0x000000ff as 0xff,
                    // while at depth 4 the full 0xff123456 is kept.
                    int pixel = (depth == 4) ? _img.get(x, y) : (_img.get(x, y) & 0xffffff);
                    line += " 0x" + Integer.toHexString(pixel);
                }
                out.println(line);
            }
        } else {
            // An empty texture still writes the image field, as a zero-sized SFImage.
            out.println(indent + " image 0 0 0");
        }
        
        if(!_repeatS) out.println(indent + " repeatS FALSE");
        if(!_repeatT) out.println(indent + " repeatT FALSE");
    
        out.println(indent + "}"); 
    }
    
    /**
     * getNumberOfFields
     */
    public int getNumberOfFields() {
        // Counts name, image, repeatS and repeatT, the indices used by the switches below.
        return 4;
    }

    /**
     * setField
     */
    public void setField(int idx, String token) {
        // Index 1 and any index outside 0..3 fall through with no change.
        switch( idx ) {
        case 0:
            setName(token);
            break;
        case 2:
            setRepeatS(token);
            break;
        case 3:
            setRepeatT(token);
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
        case 2:
            fEditable = true;
            break;
        case 3:
            fEditable = true;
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
            name = "image";
            break;
        case 2:
            name = "repeatS";
            break;
        case 3:
            name = "repeatT";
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
            // Shows only the size and component count, never pixel data.
            value = (hasTexture() ?
                     "SFImage [" + _img.getWidth() + " " + _img.getHeight() + " " + _img.getDepth() + "]" :
                     "SFImage [0 0 0]");
            break;
        case 2:
            value = (_repeatS ? "TRUE" : "FALSE");
            break;
        case 3:
            value = (_repeatT ? "TRUE" : "FALSE");
            break;
        }

        return value;
    }
}
