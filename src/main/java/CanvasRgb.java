/*
 * Fills its whole area with a single color built from three stored channel values; set stores them
 * and repaints.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class CanvasRgb extends Canvas {
    
    int _red   = 0;
    int _green = 0;
    int _blue  = 0;
    
    public CanvasRgb(int x, int y, int w, int h) {
        setLocation(x,y);
        setSize(w,h);
    }
    
    public void set(int red, int green, int blue) {
        _red   = red;
        _green = green;
        _blue  = blue;
        repaint();
    }
    
    public void update(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;
        // java.awt.Color rejects any channel outside 0–255 with an IllegalArgumentException, so
        // callers must pass values in that range.
        g.setColor(new Color(_red,_green,_blue));
        g.fillRect(0,0,w,h);
    }
    
    public void paint(Graphics g) {
        update(g);
    }
    
}
