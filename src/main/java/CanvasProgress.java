/*
 * Draws a horizontal progress bar: a foreground strip from the left edge over a background fill,
 * sized by a fraction set through setProgress.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class CanvasProgress extends Canvas {
    
    private Color _fg;
    private Color _bg;

    private float _progress = 0.0f;
    
    public CanvasProgress(int x, int y, int w, int h, Color bg, Color fg) {
        setLocation(x,y);
        setSize(w,h);
        setBackground(bg);
        _bg = bg;
        _fg = fg;
    }
    
    public void setProgress(float p) {
        _progress = p;
        repaint();
    }
    
    public float getProgress() {
        return _progress;
    }
    
    public void update(Graphics g) {
        
        // Clamping writes back into the field, so getProgress afterwards returns the clamped
        // value.
        if(_progress < 0) _progress = 0;
        if(_progress > 1) _progress = 1;
        
        int w = getSize().width;
        int h = getSize().height;
        
        g.setColor(_bg);
        g.fillRect(0,0,w,h);
        
        // The width is truncated, e.g. progress 0.5 on a 101 px canvas gives 50 px of foreground.
        int fill = (int)(_progress * w);
        g.setColor(_fg);
        g.fillRect(0,0,fill,h);
        
    }
    
    public void paint(Graphics g) {
        update(g);
    }
    
}
