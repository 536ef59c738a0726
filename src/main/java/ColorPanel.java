/*
 * Edits one packed color as a row of widgets placed by absolute position: a name label, red, green
 * and blue text fields, and a square preview swatch. The color lives in _color, and updateText
 * always rebuilds the three fields and the swatch from it. Pressing Enter in a field parses that
 * channel, clamps it to 0–255 and repacks _color with full alpha. It then refreshes the widgets
 * and asks the IfsRenderable, if one was given, to render. setColor only refreshes the widgets and
 * does not render.
 */
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ColorPanel extends J3DPanel
    implements ItemListener, ActionListener {
    
    static Color bgLabelPanel = new Color(120,120,120);
    static Color fgLabelPanel = new Color(240,240,240);
    
    /**
     * Packed as 0xAARRGGBB and starts as opaque black.
     */
    private int _color = 0xFF000000;
    
    private TextField _tf_RED    = null;
    private TextField _tf_GREEN  = null;
    private TextField _tf_BLUE   = null;
    
    private CanvasRgb _c_RGB     = null;
    
    IfsRenderable _ifsR = null;
    
    public ColorPanel(String label, int x, int y, int h, int w, int col,
            Panel p, IfsRenderable ifsR) {
        
        super();
        
        _ifsR = ifsR;
        
        setLayout(null);
        setLocation(x,y);
        setSize(w,h);
        
        // init position and sizes
        
        int label_h  = h;
        int tf_h     = h;
        int gap      = 2;
        // Field width is the height plus three quarters of it, using integer division; h=20 gives
        // 20+15=35.
        int tf_w     = label_h + label_h*3/4;
        // The label takes what is left after three fields, two gaps and an h-wide preview slot;
        // w=200, h=20 gives 200-(105+4+20)=71.
        int label_w  = w - (3*tf_w + gap + gap + label_h);
        
        // label panel: name of color
        int xx = 0;
        newLabel(label,bgLabelPanel,fgLabelPanel,Label.LEFT,xx,0,label_w,label_h,this);
        xx += label_w + gap;
        
        // textfields: red, green, blue
        _tf_RED   = newTextField("",xx,0,tf_w,tf_h,this,this);
        xx += tf_w;
        _tf_GREEN = newTextField("",xx,0,tf_w,tf_h,this,this);
        xx += tf_w;
        _tf_BLUE  = newTextField("",xx,0,tf_w,tf_h,this,this);
        xx += tf_w + gap;
        
        // color preview
        _c_RGB = new CanvasRgb(xx+2,2,h-4,h-4);
        // The swatch is inset 2 px inside an h by h square, hence the size h-4.
        add(_c_RGB);
        
        updateText();
        
    }
    
    public int getColor(){
        return _color;
    }
    
    public void setColor(int c){
        _color = c;
        updateText();
    }
    
    private void updateText() {
        // Channels are unpacked by shift and mask; 0xFF336699 gives r=51, g=102, b=153.
        int r = (_color >> 16) & 0xFF;
        _tf_RED.setText(r+"");
        int g = (_color >> 8) & 0xFF;
        _tf_GREEN.setText(g+"");
        int b = _color & 0xFF;
        _tf_BLUE.setText(b+"");
        _c_RGB.set(r,g,b);
    }
    
    public void itemStateChanged(ItemEvent e) {
        String arg = (String)e.getItem();
        Object source = e.getSource();
    }
    
    public void actionPerformed(ActionEvent e) {
        
        Object source = e.getSource();
        String command = e.getActionCommand();
        
        // All three channels start from the current color, so the two fields not named by the
        // event keep their values.
        int r = (_color >> 16) & 0xFF;
        int g = (_color >> 8) & 0xFF;
        int b = _color & 0xFF;
        
        if(source == _tf_RED) {
            String s  = _tf_RED.getText().trim();
            int old   = r;
            // Text that does not parse as an integer leaves the channel unchanged; "300" is then
            // clamped to 255 and "-5" to 0.
            try { r = java.lang.Integer.valueOf(s).intValue(); } catch (Exception error) { r = old; }
            if(r<0  ) r = 0;
            if(r>255) r = 255;
        } else
            if(source == _tf_GREEN) {
                String s  = _tf_GREEN.getText().trim();
                int old   = g;
                try { g = java.lang.Integer.valueOf(s).intValue(); } catch (Exception error) { g = old; }
                if(g<0  ) g = 0;
                if(g>255) g = 255;
            } else
                if(source == _tf_BLUE) {
                    String s  = _tf_BLUE.getText().trim();
                    int old   = b;
                    try { b = java.lang.Integer.valueOf(s).intValue(); } catch (Exception error) { b = old; }
                    if(b<0  ) b = 0;
                    if(b>255) b = 255;
                }
        
        
        // Alpha is forced to 0xFF here, even if setColor stored another alpha.
        _color = 0xFF000000 | r<<16 | g<<8 | b;
        
        // Rewriting the fields replaces what was typed with the clamped or kept value.
        updateText();
        
        if (_ifsR != null) {
            _ifsR.render();
        }
        
    }
    
}
