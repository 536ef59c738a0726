/*
 * An AWT applet desktop that lays out three 3D canvases sharing one color producer, a warning
 * icon, a read-only buffer name field, window-count buttons, a panel selector and two progress
 * bars. It then routes scene graph changes and rendering to whichever canvases are visible. Canvas
 * 1 is shown alone in one-window mode, while canvases 2 and 3 split the same area vertically in
 * two-window mode, and most methods branch on _canvasWrl1.isVisible() to pick between them.
 * initGUI must run after setWidth and setHeight and before the other methods, since it creates the
 * components they dereference.
 */
import img.ImgHappy;
import img.ImgWarning;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import wrl.WrlNode;
import wrl.WrlSceneGraph;

public class J3DDesktop extends Applet implements IfsRenderable,ActionListener {

  /////////////////////////////////////////////////////////////////////////////
  protected WrlSceneGraph _wrl   = null;
  /**
   * Applet size used only by initGUI for layout; with the default 0 the arithmetic goes negative,
   * for example col1Width = (0-15)/3 = -5.
   */
  protected int            _width  = 0;  
  protected int            _height = 0;
  /////////////////////////////////////////////////////////////////////////////

  public int  getWidth()            {    
      return _width;  
  }
  
  public void setWidth(int width)   { 
      _width = width; 
  }
  
  public int  getHeight()           {    
      return _height; 
  }
  
  public void setHeight(int height) {    
      _height = height; 
  }
  public boolean _addNormalPerFace   = true;
  public boolean _addNormalPerVertex = false;
  
  /////////////////////////////////////////////////////////////////////////////
  public J3DCanvas _canvasWrl1 = null;
  /**
   * Canvases 2 and 3 start hidden and are shown together by showTextureView(true).
   */
  public J3DCanvas _canvasWrl2 = null;
  public J3DCanvas _canvasWrl3 = null;
  /**
   * One color producer is shared by all three canvases and handed to the panels in initGUI.
   */
  private J3DProducerColors _ipc                       = null;
  private CanvasImg   _canvas_WARNING           = null;
  private TextField        _textField_BUFFER_NAME      = null;
  private CanvasProgress _canvas_PROGRESS_IN         = null;
  private CanvasProgress _canvas_PROGRESS_OUT        = null;
  private Button           _button_1WIN                = null;
  private Button           _button_2WIN                = null;
  private Choice           _choice                     = null;
  /**
   * Side panels created in initGUI; updateState, updateStateSelectedWrlNode and the selector's
   * item events are delegated to them.
   */
  private J3DDesktopPanels _panels                     = null;
  
  
  /////////////////////////////////////////////////////////////////////////////
  protected void updateState() {
      _panels.updateState();
  }
  public void updateStateSelectedWrlNode() {
      _panels.updateStateSelectedWrlNode();
  }
  
  /**
   * Unlike setWrl, this updates the panels before setState, keeps the buffer name and does not
   * render; a null scene is stored but nothing else changes.
   */
  public void replaceWrl(WrlSceneGraph wrl) {
      _wrl = wrl;
      if(_wrl!=null) {
          _canvasWrl1.setWrl(_wrl,false);
          _canvasWrl2.setWrl(_wrl,false);
          _canvasWrl3.setWrl(_wrl,false);
          updateState();
          setState(_wrl);
      }
  }
  /**
   * setState runs before the canvases receive the scene, then the buffer shows its file name and
   * render(0,0) draws it with both progress bars at 0.
   */
  public void setWrl(WrlSceneGraph wrl) {
      _wrl = wrl;
      if(_wrl!=null) {
          setState(_wrl);
          _canvasWrl1.setWrl(wrl,false);
          _canvasWrl2.setWrl(wrl,false);
          _canvasWrl3.setWrl(wrl,false);
          setBufferName(_wrl.getFileName());
          render(0.0f,0.0f);
      }
  }
  public WrlSceneGraph getWrl() {
      return _wrl;
  }
  public WrlNode getSelectedWrlNode() {
      // Null before initGUI has created the panels.
      return (_panels==null ? null : _panels.getSelectedWrlNode());
  }
  public J3DViewpoint getViewpoint() {
      // In two-window mode canvas 2's viewpoint is returned, not canvas 3's.
      return (_canvasWrl1.isVisible() ? _canvasWrl1.getViewpoint() : _canvasWrl2.getViewpoint());
  }
  /////////////////////////////////////////////////////////////////////////////
  
  public void initGUI() {
    int x, y;

    setLayout(null);
    Color backgroundColor = new Color(167,167,167);
    Color foregroundColor = new Color(0,0,0);
    this.setBackground(backgroundColor);
    this.setForeground(foregroundColor);
    this.setFont(new Font("Tahoma",Font.PLAIN,10));

    {
      // Worked layout for 800x600: col1Width = (800-15)/3 = 261, col2Width = 785-261 = 524, so the
      // wider column on the left holds the canvases.
      int w = _width;
      int h = _height;
            
      int margin = 5;
      int col1Width = (w-3*margin)/3;
      int col2Width = w-3*margin-col1Width;
      
      int pgpHeight = 20;
      // For h=600 this gives canvasHeight 565 and dialogHeight 565-20-5 = 540, leaving a 20-pixel
      // status row below the canvases.
      int canvasHeight = h-3*margin-pgpHeight;
      
      int buWinHeight = 20;
      int dialogHeight = canvasHeight-buWinHeight-margin;
      
      // With col1Width 261: buWin2Width = 128 and buResetWidth = (128-5)/2 = 61, halves and
      // quarters of the right column.
      int buWin2Width = (col1Width-margin)/2;
      int buResetWidth = (buWin2Width-margin)/2;
      
      x = margin;
      y = margin;
      
      // ifs 3D canvas
      _ipc = new J3DProducerColors();
      _canvasWrl1 = new J3DCanvas(col2Width,canvasHeight,_ipc,this);    
      _canvasWrl1.setLocation(x,y);
      add(_canvasWrl1);

      // 4 pixels are held back so that a 2-pixel gap separates the two stacked views; for 565 the
      // heights are 280 and 281.
      int canvasHeight2 = (canvasHeight-4)/2;
      int canvasHeight3 = canvasHeight-4-canvasHeight2;
      
      _canvasWrl2 = new J3DCanvas(col2Width,canvasHeight2,_ipc,this);    
      _canvasWrl2.setLocation(x,y);
      _canvasWrl2.setVisible(false);
      add(_canvasWrl2);
      
      _canvasWrl3 = new J3DCanvas(col2Width,canvasHeight3,_ipc,this);    
      _canvasWrl3.setLocation(x,y+canvasHeight2+2);
      _canvasWrl3.setVisible(false);
      add(_canvasWrl3);


      // "!" sign
      int wx = margin;
      int wy = margin+canvasHeight+margin;
      
      _canvas_WARNING = new CanvasImg(pgpHeight,pgpHeight,false);
      
      _canvas_WARNING.setColorF(backgroundColor);
      _canvas_WARNING.setImgF(new ImgHappy());

      _canvas_WARNING.setColorT(backgroundColor);
      _canvas_WARNING.setImgT(new ImgWarning());
      _canvas_WARNING.setLocation(wx,wy);
      
      add(_canvas_WARNING); 
      
      // buffer name
      x = wx+(pgpHeight+margin);
      // The field starts right of the icon and ends flush with the canvas column, for example x
      // 30, width 524-5-20 = 499, ending at 529.
      _textField_BUFFER_NAME     = new TextField("<BUFFER NAME>",16);
      _textField_BUFFER_NAME.setLocation(x,wy);
      _textField_BUFFER_NAME.setSize(col2Width-margin-pgpHeight,pgpHeight);
      _textField_BUFFER_NAME.setEditable(false);
      add(_textField_BUFFER_NAME); 

      
      // 1WIN 2WIN button  
      x = margin+col2Width+margin;
      y = margin;
      // The "1" and "2" buttons are square, 2 pixels apart, and the choice takes the rest of half
      // the column: 128-22-22 = 84.
      _button_1WIN  = J3DPanel.newButton("1", x, y+1, buWinHeight,buWinHeight,this,this);
      x = x+(buWinHeight+2);
      _button_2WIN  = J3DPanel.newButton("2", x, y+1, buWinHeight,buWinHeight,this,this);
      x = x+(buWinHeight+2);
      int choiceWidth = buWin2Width-(buWinHeight+2)-(buWinHeight+2);
      // The applet starts in one-window mode, so the button for that mode is disabled.
      _button_1WIN.setEnabled(false); 
      _choice  = new Choice();
      _choice.setLocation(x,y);
      _choice.setSize(choiceWidth,buWinHeight);
      add(_choice);
      
      x = x+(choiceWidth+margin);
      _button_RELOAD  = J3DPanel.newButton("RELOAD", x, y+1, buResetWidth,buWinHeight,this,this);
      _button_RELOAD.setEnabled(false);
      x = x+(buResetWidth+margin);
      _button_HOME  = J3DPanel.newButton("HOME", x, y+1, buResetWidth,buWinHeight,this,this);
      
      // panels desktop
      x  = margin+col2Width+margin;
      y  = margin+buWinHeight+margin;
      // The panels fill the right column below the button row.
      _panels = new J3DDesktopPanels(x,y,col1Width,dialogHeight,margin,this);
      
      // Labels are added before the panels start listening, so filling the choice fires no
      // selection to them.
      _panels.choiceAddLabels(_choice);
      _choice.addItemListener(_panels);
      _panels.setJ3DProducerColors(_ipc);
      
      // One colors object from the panels is shared by all three canvases, so a change in the
      // panels applies to each view.
      J3DCanvasColors cc = _panels.getJ3DCanvasColors();
      _canvasWrl1.setJ3DCanvasColors(cc);
      _canvasWrl2.setJ3DCanvasColors(cc);
      _canvasWrl3.setJ3DCanvasColors(cc);

      // copyright
      int nw = 5*choiceWidth/3;
      wx = margin+col2Width+margin;
      wy = margin+canvasHeight+margin;
      
      
      Label lb;
      lb = new Label(" (C) Alex Morgan 1993-2008 ");

      lb.setAlignment(Label.LEFT);
      lb.setLocation(wx,wy);
      lb.setSize(nw,pgpHeight);
      lb.setFont(new Font("Tahoma",Font.PLAIN,10));
      add(lb);
      
      //progress output bar
      wx = wx+nw+margin;
      wy = margin+canvasHeight+margin;
      // Two bars of 9 pixels share the 20-pixel row, output at its top and input 12 pixels lower;
      // for 800 wide both start at x 679 with width 116.
      int ph = pgpHeight/2-1;
      _canvas_PROGRESS_OUT  = new CanvasProgress(wx,wy,w-wx-margin,ph,new Color(255,255,255),new Color( 0,0,255));
      add(_canvas_PROGRESS_OUT);

      //progress input bar
      wy = wy+(pgpHeight/2+2);
      _canvas_PROGRESS_IN  = new CanvasProgress(wx,wy,w-wx-margin,ph,new Color(255,255,255),new Color(255,0,0));
      add(_canvas_PROGRESS_IN);
    }
  }

  /**
   * Turns one on - two windows and off - one window
   */
  public void showTextureView(boolean twoWindows) {
      // Visibility and rendering change only when the mode actually switches, so repeated calls
      // with the same value do nothing.
      if(twoWindows) {
          if(!_canvasWrl2.isVisible()) {
              _canvasWrl1.setVisible(false);
              _canvasWrl2.setVisible(true);
              _canvasWrl3.setVisible(true);
              render();
          }
      } else {
          if(_canvasWrl2.isVisible()) {
              _canvasWrl3.setVisible(false);
              _canvasWrl2.setVisible(false);
              _canvasWrl1.setVisible(true);
              render();
          }
      }
  }

  /////////////////////////////////////////////////////////////////////////////
  // abstract implementation
  /////////////////////////////////////////////////////////////////////////////
  public void goHome() {
      // Resets the viewpoint of each visible canvas only.
      if(_canvasWrl1.isVisible()) _canvasWrl1.goHome();
      else {
          _canvasWrl2.goHome();
          _canvasWrl3.goHome();
      }
  }
  public void refresh() {
      // Yields to other threads before asking AWT to repaint the applet.
      Thread.yield();
      repaint();
  }
  public void render() {
      // Refreshes only the visible canvases, then repaints the applet.
      if(_canvasWrl1.isVisible()) _canvasWrl1.refresh();
      else {
          _canvasWrl2.refresh();
          _canvasWrl3.refresh();
      }
      refresh();
  }
  public void render(float vc, float ec) {
      WrlSceneGraph wrl = getWrl();
      // Canvases are re-rendered, with lighting and viewpoint recomputed, only when the scene
      // reports a change; the progress bars are updated in every case.
      if(wrl!=null && wrl.getHasChanged()) {
          if(_canvasWrl1.isVisible()) {
              _canvasWrl1.setNewLighting(true);
              _canvasWrl1.setNewViewpoint(true);
              _canvasWrl1.render();
              _canvasWrl1.repaint();
          } else  {
              _canvasWrl2.setNewLighting(true);
              _canvasWrl2.setNewViewpoint(true);
              _canvasWrl2.render();
              _canvasWrl2.repaint();
              _canvasWrl3.setNewLighting(true);
              _canvasWrl3.setNewViewpoint(true);
              _canvasWrl3.render();
              _canvasWrl3.repaint();
          }
      }
      update(vc,ec);
  }
  public void save() { /* abstract */ }
  public void reload() { /* abstract */ }
  public void update(float vc, float ec) {
      // vc drives the red input bar and ec the blue output bar.
      _canvas_PROGRESS_IN.setProgress(vc);
      _canvas_PROGRESS_OUT.setProgress(ec);
      Thread.yield();
      repaint();
  }
  public void update(int threshold) { /* abstract */ }

  public void setBufferName(String s) {  
      _textField_BUFFER_NAME.setText(s); 
  }
  
  public String getBufferName() {  
      return _textField_BUFFER_NAME.getText(); 
  }
    
  /**
   * Status of the icon canvas that holds the happy and warning images.
   */
  public boolean getWarningStatus() { 
      return _canvas_WARNING.getStatus(); 
  }
  public void setWarningStatus(boolean status) { 
      _canvas_WARNING.setStatus(status); 
  }
  public J3DCanvas getJ3DCanvas1() { 
      return _canvasWrl1; 
  }
  public J3DCanvas getJ3DCanvas2() { 
      return _canvasWrl2; 
  }
  public J3DCanvas getJ3DCanvas3() { 
      return _canvasWrl3; 
  }
  public J3DCanvasVars getJ3DCanvasVars() { 
      return (_canvasWrl1.isVisible() ? _canvasWrl1.getJ3DCanvasVars() : _canvasWrl2.getJ3DCanvasVars()); 
  }
  
  /**
   * Each setter here is applied to all three canvases so hidden views stay in step for the next
   * mode switch.
   */
  public void setRadiusVertices(float radius) { 
      _canvasWrl1.setRadiusVertices(radius);
      _canvasWrl2.setRadiusVertices(radius);
      _canvasWrl3.setRadiusVertices(radius);
  }
    
  public void setNormalFactor(float normalFactor) {
      _canvasWrl1.setNormalFactor(normalFactor);
      _canvasWrl2.setNormalFactor(normalFactor);
      _canvasWrl3.setNormalFactor(normalFactor);
  }
  
  public void setRadiusMatches(float radius) { 
      _canvasWrl1.setRadiusMatches(radius);
      _canvasWrl2.setRadiusMatches(radius);
      _canvasWrl3.setRadiusMatches(radius);
  }

  public void setMaterialFactor(float materialFactor) {
      _canvasWrl1.setMaterialFactor(materialFactor);
      _canvasWrl2.setMaterialFactor(materialFactor);
      _canvasWrl3.setMaterialFactor(materialFactor);
  }

    private boolean _createTetraMeshIlsNodeOnLoading = false;
    
    public void setCreateTetraMeshIlsNodeOnLoading(boolean b) {
        _createTetraMeshIlsNodeOnLoading = b;
    }
    public boolean getCreateTetraMeshIlsNodeOnLoading() {
        return _createTetraMeshIlsNodeOnLoading;
    }
    
  /////////////////////////////////////////////////////////////////////////////
  // Component Overwrite
  /////////////////////////////////////////////////////////////////////////////
  
  /** 
   * Paint / Update the Applet 
   */
  public void paint(Graphics g) {
      // paint defers to update, so both paths only schedule repaints of child components.
      update(g); 
  }
   
  /** 
   * Paint / Update the Applet 
   */
  public void update(Graphics g) {
      // Overriding update without calling the inherited one means the applet does not clear its
      // own background before children repaint.
      if(_canvasWrl1.isVisible()) _canvasWrl1.repaint();
      else {
          _canvasWrl2.repaint();
          _canvasWrl3.repaint();
      }
      _canvas_PROGRESS_IN.repaint();
      _canvas_WARNING.repaint();      
  }
   
  /////////////////////////////////////////////////////////////////////////////
  // IfsRenderable 
  /////////////////////////////////////////////////////////////////////////////
  public void setPaintColors(boolean paintColors) {
      // Re-renders with both progress bars at 0.
      render(0,0);
  }
    
  
  
  
  //////////////////////////////////////////////////////////////////
  // STATE
  //////////////////////////////////////////////////////////////////
  protected void setState(WrlSceneGraph wrl) {
  }
  
    /**
     * Synchronized so lines printed from several threads are not interleaved.
     */
    public synchronized void println(String s) {
        System.out.println(s);
    }
  
  //////////////////////////////////////////////////////////////////
  // Action Listener
  //////////////////////////////////////////////////////////////////
  public void actionPerformed(ActionEvent ae) {
      // Sources are matched by identity against the buttons created in initGUI.
      Object source = ae.getSource();

      if(source==_button_RELOAD) reload();
      else if(source==_button_HOME) {
          // Viewpoints are reset first so the render shows the home view.
          goHome();
          render();
      }
      else if(source==_button_1WIN) {
          showTextureView(false);
          // The button for the mode just entered is disabled, so only the other one is clickable.
          _button_1WIN.setEnabled(false);        
          _button_2WIN.setEnabled(true);
      }
      else if(source==_button_2WIN) {
          showTextureView(true);
          _button_1WIN.setEnabled(true);      
          _button_2WIN.setEnabled(false);
      }
      // Runs after every event, including ones from unmatched sources.
      updateState();
  }
  
  /**
   * Created and positioned in initGUI; RELOAD starts disabled.
   */
  protected Button _button_RELOAD = null;
  protected Button _button_HOME   = null;
}
