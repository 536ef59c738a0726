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
    
    public CanvasImg(int x, int y, boolean b) {
        if (x<1) x=1;
        if (y<1) y=1;
        setSize(x,y);
        _status = b;
    }
    
    public void setColorT(Color color) {
        _colorT = color;
    }
    
    public void setColorF(Color color) {
        _colorF = color;
    }
    
    public void setImgT(Img img) {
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
