/*
 * Builds an AWT menu bar with FILE (holding SAVE AS and EXPORT submenus), VIEWPOINT and SHOW
 * menus, and turns each item selection into a call on the J3DPGP application given to the
 * constructor. setState enables or disables items according to whether a scene graph is loaded.
 * File items open a file dialog chosen by an integer code. Viewpoint items change the current
 * viewpoint and re-render, and show items change node visibility and then refresh state before
 * rendering. The menu keeps no scene data of its own; every action goes through the application
 * reference.
 */
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import wrl.WrlSceneGraph;

public class J3DPGPMenu extends MenuBar implements ActionListener {
  /**
   * Must be non-null, since every action dereferences it.
   */
  private J3DPGP _ifsa = null;
  
  /////////////////////////////////////////////////////////////////////////////
  // menu items
  /////////////////////////////////////////////////////////////////////////////
  private MenuItem _mi_RELOAD          = null;
  private MenuItem _mi_LOAD            = null;
  private MenuItem _mi_SAVE            = null; // abstract 
  private MenuItem _mi_SAVE_AS_WRL     = null;
  private MenuItem _mi_SAVE_AS_IFS     = null;  // abstract 
  private MenuItem _mi_SAVE_AS_BPA     = null;  // abstract 

  private MenuItem _mi_EXPORT_IMG_EPS  = null;
  private MenuItem _mi_EXPORT_IMG_JPEG = null;
  private MenuItem _mi_EXPORT_CAMERA   = null;
  private MenuItem _mi_EXIT            = null;
  
  private MenuItem _mi_VP_HOME = null;
  private MenuItem _mi_VP_PUSH = null;
  private MenuItem _mi_VP_POP  = null;
  private MenuItem _mi_VP_SWAP = null;
  private MenuItem _mi_VP_NEXT = null;
  private MenuItem _mi_VP_PREV = null;
  
  private MenuItem _mi_SHOW_ALL    = null;
  private MenuItem _mi_SHOW_INVERT = null;
  
  /**
   * Builds the FILE, VIEWPOINT and SHOW menus for the given application.
   */
  public J3DPGPMenu(J3DPGP ifsa) {
    // set class properties
    _ifsa = ifsa;
      
    Menu m0 = new Menu("FILE");
    add(m0);
    
    _mi_LOAD = new MenuItem("LOAD");
    // Before any scene is set, only LOAD, EXIT and the viewpoint items are enabled.
    _mi_LOAD.setEnabled(true);
    _mi_LOAD.addActionListener(this);
    m0.add(_mi_LOAD);
    
    _mi_RELOAD = new MenuItem("RELOAD");
    _mi_RELOAD.setEnabled(false);
    _mi_RELOAD.addActionListener(this);
    m0.add(_mi_RELOAD);
    
    _mi_SAVE = new MenuItem("SAVE");
    _mi_SAVE.setEnabled(false);
    _mi_SAVE.addActionListener(this);
    m0.add(_mi_SAVE);
    
    Menu m1 = new Menu("SAVE AS");
    m0.add(m1);
    
    _mi_SAVE_AS_WRL = new MenuItem("WRL");
    _mi_SAVE_AS_WRL.setEnabled(false);
    _mi_SAVE_AS_WRL.addActionListener(this);
    m1.add(_mi_SAVE_AS_WRL);

    _mi_SAVE_AS_IFS = new MenuItem("IFS");
    _mi_SAVE_AS_IFS.setEnabled(false);
    _mi_SAVE_AS_IFS.addActionListener(this);
    m1.add(_mi_SAVE_AS_IFS);

    _mi_SAVE_AS_BPA = new MenuItem("BPA");
    _mi_SAVE_AS_BPA.setEnabled(false);
    _mi_SAVE_AS_BPA.addActionListener(this);
    m1.add(_mi_SAVE_AS_BPA);

    Menu m2 = new Menu("EXPORT");
    m0.add(m2);

    _mi_EXPORT_CAMERA  = new MenuItem("CAMERA");
    _mi_EXPORT_CAMERA.setEnabled(false);
    _mi_EXPORT_CAMERA.addActionListener(this);
    m2.add(_mi_EXPORT_CAMERA);

    _mi_EXPORT_IMG_EPS  = new MenuItem("IMG EPS");
    _mi_EXPORT_IMG_EPS.setEnabled(false);
    _mi_EXPORT_IMG_EPS.addActionListener(this);
    m2.add(_mi_EXPORT_IMG_EPS);

    _mi_EXPORT_IMG_JPEG = new MenuItem("IMG JPEG");
    _mi_EXPORT_IMG_JPEG.setEnabled(false);
    _mi_EXPORT_IMG_JPEG.addActionListener(this);
    m2.add(_mi_EXPORT_IMG_JPEG);

    _mi_EXIT = new MenuItem("EXIT");
    _mi_EXIT.setEnabled(true);
    _mi_EXIT.addActionListener(this);
    m0.add(_mi_EXIT);
    
    Menu m6 = new Menu("VIEWPOINT");
    add(m6);
    
    _mi_VP_HOME = new MenuItem("HOME");
    _mi_VP_HOME.setEnabled(true);
    _mi_VP_HOME.addActionListener(this);
    m6.add(_mi_VP_HOME);
    
    _mi_VP_PUSH = new MenuItem("PUSH");
    _mi_VP_PUSH.setEnabled(true);
    _mi_VP_PUSH.addActionListener(this);
    m6.add(_mi_VP_PUSH);
    
    _mi_VP_POP = new MenuItem("POP");
    _mi_VP_POP.setEnabled(true);
    _mi_VP_POP.addActionListener(this);
    m6.add(_mi_VP_POP);
    
    _mi_VP_SWAP = new MenuItem("SWAP");
    _mi_VP_SWAP.setEnabled(true);
    _mi_VP_SWAP.addActionListener(this);
    m6.add(_mi_VP_SWAP);
    
    _mi_VP_NEXT = new MenuItem("NEXT");
    _mi_VP_NEXT.setEnabled(true);
    _mi_VP_NEXT.addActionListener(this);
    m6.add(_mi_VP_NEXT);
    
    _mi_VP_PREV = new MenuItem("PREV");
    _mi_VP_PREV.setEnabled(true);
    _mi_VP_PREV.addActionListener(this);
    m6.add(_mi_VP_PREV);
    
    Menu m7 = new Menu("SHOW");
    add(m7);
    
    _mi_SHOW_ALL = new MenuItem("ALL");
    _mi_SHOW_ALL.setEnabled(false);
    _mi_SHOW_ALL.addActionListener(this);
    m7.add(_mi_SHOW_ALL);
    
    _mi_SHOW_INVERT = new MenuItem("INVERT");
    _mi_SHOW_INVERT.setEnabled(false);
    _mi_SHOW_INVERT.addActionListener(this);
    m7.add(_mi_SHOW_INVERT);
  }
  
  public void setState(WrlSceneGraph wrl) {
      // Every item is first reset to the no-scene state and then re-enabled for a loaded scene;
      // SAVE, IFS and BPA stay disabled in both cases.
      _mi_RELOAD.setEnabled(false);      
      _mi_LOAD.setEnabled(true);        
      _mi_SAVE.setEnabled(false);             
      _mi_SAVE_AS_WRL.setEnabled(false);      
      _mi_SAVE_AS_IFS.setEnabled(false); 
      _mi_SAVE_AS_BPA.setEnabled(false);
      _mi_EXPORT_CAMERA.setEnabled(false);      
      _mi_EXPORT_IMG_EPS.setEnabled(false);      
      _mi_EXPORT_IMG_JPEG.setEnabled(false);      
      _mi_SHOW_ALL.setEnabled(false);      
      _mi_SHOW_INVERT.setEnabled(false); 
      if(wrl!=null) {
          _mi_LOAD.setEnabled(true);        
          _mi_RELOAD.setEnabled(true);        
          _mi_SAVE.setEnabled(false);                
          _mi_SAVE_AS_WRL.setEnabled(true);      
          _mi_SAVE_AS_IFS.setEnabled(false);    
          _mi_SAVE_AS_BPA.setEnabled(false);    
          _mi_EXPORT_CAMERA.setEnabled(true);      
          _mi_EXPORT_IMG_EPS.setEnabled(true);      
          _mi_EXPORT_IMG_JPEG.setEnabled(true);      
          _mi_SHOW_ALL.setEnabled(true);      
          _mi_SHOW_INVERT.setEnabled(true);      
      } 
  }

  /////////////////////////////////////////////////////////////////////////////
  // EVENT HANDLE
  /////////////////////////////////////////////////////////////////////////////
  public void actionPerformed(ActionEvent ae) {
      Object source = ae.getSource();
      
      // Sources are matched by identity; the integer passed to popFileDialog selects the dialog
      // inside J3DPGP, with LOAD using 0, SAVE AS WRL 7 and the exports 12 to 14.
      if(source==_mi_EXIT) _ifsa.quit(); 
      else if(source==_mi_RELOAD) { 
          // Renders right after reloading so the reloaded scene is shown.
          _ifsa.reload(); 
          _ifsa.render(); 
      } else if(source==_mi_SAVE) _ifsa.save(); 
      else if(source==_mi_LOAD) _ifsa.popFileDialog(0);
      
      else if(source==_mi_SAVE_AS_WRL) _ifsa.popFileDialog(7); 
      else if(source==_mi_SAVE_AS_IFS || source==_mi_SAVE_AS_BPA) { 
          // these formats have no action
      }
      
      else if(source==_mi_EXPORT_CAMERA) _ifsa.popFileDialog(12); 
      
      else if(source==_mi_EXPORT_IMG_EPS) _ifsa.popFileDialog(13); 
      else if(source==_mi_EXPORT_IMG_JPEG) _ifsa.popFileDialog(14); 
      else if(source==_mi_VP_HOME) {
          // Unlike the other viewpoint items, HOME calls only goHome, with no render afterwards.
          _ifsa.goHome();
      } else if(source==_mi_VP_PUSH) {
          // Each viewpoint operation acts on whatever getViewpoint returns for the visible canvas,
          // then renders.
          _ifsa.getViewpoint().push();
          _ifsa.render();
      } else if(source==_mi_VP_POP) {
          _ifsa.getViewpoint().pop();
          _ifsa.render();
      } else if(source==_mi_VP_SWAP) {
          _ifsa.getViewpoint().swap();
          _ifsa.render();
      } else if(source==_mi_VP_NEXT) {
          _ifsa.getViewpoint().next();
          _ifsa.render();
      } else if(source==_mi_VP_PREV) {
          _ifsa.getViewpoint().prev();
          _ifsa.render();
      } else if(source==_mi_SHOW_ALL) {
          // getWrl must be non-null here; these items are enabled only after setState with a
          // loaded scene, and updateState runs before render so the panels match the new
          // visibility.
          _ifsa.getWrl().showAll();
          _ifsa.updateState();
          _ifsa.render();
      } else if(source==_mi_SHOW_INVERT) {
          _ifsa.getWrl().showInvert();
          _ifsa.updateState();
          _ifsa.render();
      }      
  }
    
}
