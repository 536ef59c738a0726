/*
 * Paints a two-state indicator that fills its whole area with one of two colors, picked by a
 * boolean status. If an image was set for the current state, it draws that image at the top-left
 * over the fill. Only setStatus triggers a repaint, and only when the value changes. Color and
 * image setters take effect on the next paint. paint delegates to update, so the area is never
 * cleared to the background first.
 */
import img.Img;
import img.ImgProducer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class CanvasImg extends Canvas {
    
    private boolean _status = true;
    private Color   _colorT = new Color(255,0,0);
    private Image   _imgT   = null;
    
    private Color   _colorF = new Color(0,0,0);
    private Image   _imgF   = null;
    
    public CanvasImg(int w, int h, boolean status) {
        // Sizes below 1 are raised to 1, so a zero or negative request still gives a 1x1 canvas.
        if (w<1) w=1;
        if (h<1) h=1;
        setSize(w,h);
        _status = status;
    }
    
    public void setColorT(Color color) {
        _colorT = color;
    }
    
    public void setColorF(Color color) {
        _colorF = color;
    }
    
    public void setImgT(Img img) {
        // Builds an AWT Image from the Img through an ImgProducer, so the canvas can draw it with
        // drawImage.
        _imgT = createImage(new ImgProducer(img));
    }
    
    public void setImgF(Img img) {
        _imgF = createImage(new ImgProducer(img));
    }
    
    public void setStatus(boolean b) {
        if(_status != b) {
            _status = b;
            repaint();
        }
    }
    
    public boolean getStatus() {
        return _status;
    }
    
    public void update(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;
        if(_status) {
            g.setColor(_colorT);
            g.fillRect(0,0,w,h);
            if(_imgT != null) {
                g.drawImage(_imgT,0,0,this);
            }
        } else {
            g.setColor(_colorF);
            g.fillRect(0,0,w,h);
            if(_imgF != null) {
                g.drawImage(_imgF,0,0,this);
            }
        }
    }
    
    public void paint(Graphics g) {
        update(g);
    }
    
}
