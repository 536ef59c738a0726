/*
 * Shows a scene graph rendered by a J3DProducer, which serves as the image source for
 * _screenBuffer. Calling render flushes that buffer, so the next drawImage pulls a fresh frame
 * from the producer, and repaint puts it on screen. The menu is both the popup and the
 * J3DCanvasVars state that drives the producer. A left press sets the start of a selection
 * rectangle and the viewpoint's drag origin. A drag then either stretches the rectangle or moves
 * the viewpoint. With Control or Shift in a pick mode, the release selects over the rectangle or
 * frames the view on it. A right click opens the menu.
 */
import img.Img;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import wrl.WrlNode;
import wrl.WrlSceneGraph;
import wrl.WrlTransform;

public class J3DCanvas extends Canvas
    implements MouseListener, MouseMotionListener, MouseWheelListener {
    
    private static boolean _debug = true;
    
    private J3DDesktop      _j3dd              = null;
    private boolean         _drawSizeString    = true;
    private Image           _screenBuffer      = null;
    private J3DProducer     _producer          = null;
    private J3DCanvasMenu   _menu              = null;
    
    /**
     * Corners of the selection rectangle in canvas pixels: the press sets both corners, and a
     * modified drag moves only _x1,_y1.
     */
    private int _x0 = 0;
    private int _y0 = 0;
    private int _x1 = 0;
    private int _y1 = 0;
    
    public J3DCanvas(int w, int h, J3DCanvasColors colors, J3DDesktop j3dd) {
        
        setSize(w,h);
        
        _j3dd = j3dd;
        
        setFont(new Font("Tahoma",Font.PLAIN,10));
        setBackground(new Color(255,255,255));
        
        // The menu is created first because the producer takes it, and picking starts from the
        // menu's pick mode.
        _menu     = new J3DCanvasMenu(this);
        add(_menu);
        _producer = new J3DProducer(w,h,_menu,colors);
        _producer.setPickEnabled(!_menu.getPickNothing());
        _screenBuffer = createImage(_producer);
        
        // Gives the viewpoint an initial press point at the canvas center, e.g. (200,150) on a
        // 400x300 canvas.
        int mx=w/2;
        int my=h/2;
        _producer.getViewpoint().mouseDown(mx,my);
        
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        
    }
    
    public void setWrl(WrlSceneGraph wrl, boolean local) {
        // A null scene graph is ignored and the current one stays shown.
        if(wrl != null) {
            // update menu
            _menu.setWrl(wrl);
            // update producer
            _producer.setWrl(wrl,local);
            // apply menu information to producer
            _producer.setJ3DCanvasVars(_menu);
            // After the menu state is copied into the producer, picking is switched on no matter
            // which pick mode the menu holds.
            _producer.setPickEnabled(true);
            // update canvas
            render();
            repaint();
        }
    }
    
    public void setJ3DCanvasColors(J3DCanvasColors colors) {
        _producer.setJ3DCanvasColors(colors);
    }
    
    public Img getImgScreen() {
        return _producer.getImgScreen();
    }
    
    public J3DViewpoint getViewpoint() {
        return _producer.getViewpoint();
    }
    
    public void setRadiusVertices(float r) {
        _producer.setRadiusVertices(r);
    }
    
    public float getRadiusVertices() {
        return _producer.getRadiusVertices();
    }
    
    public void radiusVerticesIncrease() {
        _producer.radiusVerticesIncrease();
    }
    
    public void radiusVerticesDecrease() {
        _producer.radiusVerticesDecrease();
    }
    
    public void setRadiusMatches(float r) {
        _producer.setRadiusMatches(r);
    }
    
    public float getRadiusMatches() {
        return _producer.getRadiusMatches();
    }
    
    public void radiusMatchesIncrease() {
        _producer.radiusMatchesIncrease();
    }
    
    public void radiusMatchesDecrease() {
        _producer.radiusMatchesDecrease();
    }
    
    public float getNormalFactor() {
        return _producer.getNormalFactor();
    }
    
    public void setNormalFactor(float v) {
        _producer.setNormalFactor(v);
    }
    
    public void setMaterialFactor(float v) {
        _producer.setMaterialFactor(v);
    }
    
    public void goHome() {
        // Resets the viewpoint, then flushes and repaints so the reset view appears at once.
        _producer.getViewpoint().goHome();
        render();
        repaint();
    }
    
    public void setNewLighting(boolean b) {
        _producer.getViewpoint().setNewLighting(b);
    }
    
    public void setNewViewpoint(boolean b) {
        _producer.getViewpoint().setNewViewpoint(b);
    }
    
    public void setPickEnabled(boolean b) {
        _producer.setPickEnabled(b);
    }
    
    public J3DCanvasVars getJ3DCanvasVars() {
        return _menu;
    }
    
    public void update(Graphics g) {
        // With no scene graph loaded nothing is drawn; since update does not clear, the previous
        // contents stay.
        if(_producer.getWrl() != null) {
            if(_screenBuffer != null) {
                try {
                    // Drawing failures are swallowed, so the overlays below are still painted.
                    g.drawImage(_screenBuffer, 0, 0, this);
                } catch (Exception e) {
                }
            }
            
            // Puts the corners in order, e.g. press (50,40) and drag to (20,70) give x=20, y=40,
            // w=30, h=30; with equal corners a 0x0 rectangle is drawn.
            int w = (_x0 < _x1) ? _x1-_x0 : _x0-_x1;
            int h = (_y0 < _y1) ? _y1-_y0 : _y0-_y1;
            int x = (_x0 < _x1) ? _x0 : _x1;
            int y = (_y0 < _y1) ? _y0 : _y1;
            g.setColor(new Color(255,0,0));
            g.drawRect(x,y,w,h);
            
            if(!_menu.getPickNothing()) {
                g.setColor(new Color(255,0,0));
                String s = "";
                // Only the first active mode in the order V, E, F, S, M is shown, and the string
                // stays empty if none matches.
                if(_menu.getPickVertices())
                    s += "V ";
                else if(_menu.getPickEdges())
                    s += "E ";
                else if(_menu.getPickFaces())
                    s += "F ";
                else if(_menu.getPickShapes())
                    s += "S ";
                else if(_menu.getPickMatches())
                    s += "M ";
                g.drawString(s,5,15);
            }
            
            // Vertex, face and shape counts go in the bottom-left corner on baselines 12 px apart,
            // the last one 3 px above the bottom edge.
            int gap = 3;
            int wh  = getSize().height;
            int xx  = gap;
            int yy  = wh-gap;
            
            g.setColor(new Color(0,0,0));
            WrlSceneGraph wrl = _producer.getWrl();
            int nV = (wrl == null) ? 0 : wrl.getNumberOfCoord();
            int nF = (wrl == null) ? 0 : wrl.getNumberOfFaces();
            int nS = (wrl == null) ? 0 : wrl.getNumberOfShapes();
            g.drawString("nV="+nV,xx,yy-24);
            g.drawString("nF="+nF,xx,yy-12);
            g.drawString("nS="+nS,xx,yy-0);
        }
        
    }
    
    public void paint(Graphics g) {
        update(g);
    }
    
    public void render() {
        // Flushing makes the next draw re-create the image from the producer; this alone does not
        // repaint, which refresh adds.
        if(_screenBuffer != null) _screenBuffer.flush();
    }
    
    public void refresh() {
        render();
        repaint();
    }
    
    public void mouseEntered(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
    }
    
    public void mouseExited(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
    }
    
    public void mousePressed(MouseEvent e) {
        
        int x = e.getX();
        int y = e.getY();
        
        int b = e.getButton();
        
        int m = 0;
        boolean alt     = e.isAltDown();
        boolean control = e.isControlDown();
        boolean shift   = e.isShiftDown();
        if (alt   ) m |= 1;
        if (control ) m |= 2;
        if (shift) m |= 4;
        
        m = m << 1;
        
        // pass the selected transform to the viewpoint
        WrlNode n = _j3dd.getSelectedWrlNode();
        // The transform selected on the desktop goes to the viewpoint for the duration of the
        // press; mouseReleased clears it again.
        if(n instanceof WrlTransform) {
            _producer.getViewpoint().setSelectedWrlTransform((WrlTransform)n);
        }
        
        if(b == MouseEvent.BUTTON1) {
            
            // All four corners collapse onto the press point, so a rectangle left from an earlier
            // drag disappears.
            _x0 = x;
            _x1 = x;
            _y0 = y;
            _y1 = y;
            
            _producer.getViewpoint().mouseDown(x,y);
            
            // A click selects only in a pick mode with Control or Shift held; control is passed as
            // a flag to select, and the view re-renders only if select returns true.
            if(!_menu.getPickNothing() && (control || shift)) {
                if (_producer.select(x,y,control)) {
                    render();
                    repaint();
                }
            }
            
        } else if (b == MouseEvent.BUTTON3) {
            WrlSceneGraph wrl = _producer.getWrl();
            if(wrl != null) {
                // The menu is rebuilt from the scene graph only when the graph reports a change,
                // then shown at the click point.
                if(wrl.getHasChanged()) {
                    _menu.setWrl(wrl);
                }
                _menu.show(this,x,y);
            }
        }
        
    }
    
    public void mouseReleased(MouseEvent e) {
        
        int x = e.getX();
        int y = e.getY();
        
        int b = e.getButton();
        
        if(b == MouseEvent.BUTTON1) {
            
            boolean control = e.isControlDown();
            boolean shift   = e.isShiftDown();
            
            if (control || shift) {
                // In viewpoint mode the producer frames the rectangle, which then shrinks to its
                // center; (20,40)-(50,70) becomes the point (35,55).
                if(_menu.getPickViewpoint()) {
                    _producer.setViewpoint(_x0, _y0, _x1, _y1);
                    _x0 = (_x0 + _x1) / 2;
                    _x1 = _x0;
                    _y0 = (_y0 + _y1) / 2;
                    _y1 = _y0;
                } else if(_menu.getPickViewpoint() ||
                          _menu.getPickVertices()  ||
                          _menu.getPickEdges()     ||
                          _menu.getPickFaces()) {
                    _producer.select(_x0,_y0,_x1,_y1,control);
                }
            }
            
            // The desktop is told to update its selected node after every left release, with or
            // without modifiers.
            _j3dd.updateStateSelectedWrlNode();
            
        }
        
        // update J3DViewpoint -> WrlTransform
        _producer.getViewpoint().clearSelectedWrlTransform();
        
        // Every release, whatever the button, ends with the transform cleared and a fresh frame.
        refresh();
        
    }
    
    public void mouseClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int b = e.getButton();
        int m = 0;
        boolean alt     = e.isAltDown();
        boolean control = e.isControlDown();
        boolean shift   = e.isShiftDown();
        if (alt   ) m |= 1;
        if (control ) m |= 2;
        if (shift) m |= 4;
    }
    
    public void mouseDragged(MouseEvent e) {
        
        int x = e.getX();
        int y = e.getY();
        
        int b = e.getButton();
        
        int m = 0;
        boolean alt     = e.isAltDown();
        boolean control = e.isControlDown();
        boolean shift   = e.isShiftDown();
        if (alt   ) m |= 1;
        if (control ) m |= 2;
        if (shift) m |= 4;
        
        // Shape and match modes are not in this list, so a modified drag in those modes moves the
        // viewpoint instead of the rectangle.
        if ((control || shift) &&
            (_menu.getPickViewpoint() ||
             _menu.getPickVertices()  ||
             _menu.getPickEdges()     ||
             _menu.getPickFaces())) {
            _x1 = x;
            _y1 = y;
        } else {
            _producer.getViewpoint().mouseDrag(x,y);
            render();
        }
        
        // Repainting in both branches shows either the stretched rectangle or the new frame.
        repaint();
        
    }
    
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
    }
    
    public void mouseWheelMoved(MouseWheelEvent e) {
        int x = e.getX();
        int y = e.getY();
    }
    
}
