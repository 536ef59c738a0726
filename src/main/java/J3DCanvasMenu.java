/*
 * Builds an AWT popup menu of checkbox items that holds the render, paint, backface and selection
 * options for a J3DCanvas, and exposes each option as a getter and setter over the item's checked
 * state. The textured, colored and material render setters, the backface setters and the selection
 * setters check one item and clear the rest of their group; the selection setters also switch
 * canvas picking on or off. setWrl attaches a scene graph, derives render defaults from what the
 * scene provides and only then enables or disables items. User clicks arrive in itemStateChanged,
 * which applies the group rules, raises the changed flag and asks the canvas to render and
 * repaint.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import wrl.WrlSceneGraph;

/**
 * The checkbox items themselves hold all option state; no field mirrors them, so every getter
 * reads the live item.
 */
public class J3DCanvasMenu extends PopupMenu implements J3DCanvasVars, ItemListener
{
  /**
   * Scene graph given to setWrl; while it is null, setEnabled and setEnabledRender grey out every
   * item and setDefaultStateRender changes nothing.
   */
  private WrlSceneGraph _wrl= null;

  /**
   * Canvas this menu drives: selection setters switch its picking, and itemStateChanged asks it to
   * render and repaint after each click.
   */
  private J3DCanvas _canvas= null;

  /****************************************************************************
   * Menus.
   */
  private Menu _m_RENDER= null;

  private CheckboxMenuItem _cmi_RENDER_WIREFRAME= null;

  private CheckboxMenuItem _cmi_RENDER_SHADED= null;

  private CheckboxMenuItem _cmi_RENDER_MATERIAL= null;

  private CheckboxMenuItem _cmi_RENDER_COLORED= null;

  private CheckboxMenuItem _cmi_RENDER_TEXTURED= null;


  private Menu _m_PAINT= null;

  private CheckboxMenuItem _cmi_PAINT_BBOX= null;

  private CheckboxMenuItem _cmi_PAINT_SBOX= null;

  private CheckboxMenuItem _cmi_PAINT_VERTICES= null;

  private CheckboxMenuItem _cmi_PAINT_SELECTED_VERTICES= null;

  private CheckboxMenuItem _cmi_PAINT_EDGES= null;

  private CheckboxMenuItem _cmi_PAINT_SELECTED_EDGES= null;

  private CheckboxMenuItem _cmi_PAINT_NORMALS= null;

  private CheckboxMenuItem _cmi_PAINT_SELECTED_NORMALS= null;

  private CheckboxMenuItem _cmi_PAINT_FACES= null;

  private CheckboxMenuItem _cmi_PAINT_SELECTED_FACES= null;

  private CheckboxMenuItem _cmi_PAINT_FACE_CENTERS= null;

  private CheckboxMenuItem _cmi_PAINT_POLYLINES= null;

  private CheckboxMenuItem _cmi_PAINT_MATCHES= null;

  private Menu _m_BACKFACES= null;

  private CheckboxMenuItem _cmi_BACKFACES_ON= null;

  private CheckboxMenuItem _cmi_BACKFACES_OFF= null;

  private CheckboxMenuItem _cmi_BACKFACES_FLAT= null;



  private Menu _m_SELECT= null;

  private CheckboxMenuItem _cmi_SELECT_NOTHING= null;

  private CheckboxMenuItem _cmi_SELECT_VIEWPOINT= null;

  private CheckboxMenuItem _cmi_SELECT_VERTICES= null;

  private CheckboxMenuItem _cmi_SELECT_EDGES= null;

  private CheckboxMenuItem _cmi_SELECT_FACES= null;

  private CheckboxMenuItem _cmi_SELECT_SHAPES= null;

  private CheckboxMenuItem _cmi_SELECT_MATCHES= null;

  /**
   * Dirty flag raised by the constructor and by every item event and lowered only through
   * setHasChanged, so a caller can poll getHasChanged to learn whether options moved since it last
   * cleared it.
   */
  private boolean _hasChanged= false;




  /**
   * Creates a checkbox with the given label and initial state, registers this menu as its listener
   * so clicks reach itemStateChanged, and appends it to menu; the result goes into a field because
   * itemStateChanged identifies items by reference.
   */
  private CheckboxMenuItem addCheckboxMenuItem(Menu menu,
                                               String str,
                                               boolean state)
  {
    CheckboxMenuItem cmi= new CheckboxMenuItem(str, state);
    cmi.addItemListener(this);
    menu.add(cmi);

    return cmi;
  }


  /**
   * Builds RENDER, PAINT and SELECT in that order, with BACKFACES nested in PAINT. No scene is
   * attached and setEnabled is not called here, so every item stays enabled, as AWT creates it,
   * until setWrl runs.
   */
  public J3DCanvasMenu(J3DCanvas canvas)
  {
    _canvas= canvas;

    // All five render items start unchecked; setWrl or a click chooses the mode.
    _m_RENDER= new Menu("RENDER");
    add(_m_RENDER);

    _cmi_RENDER_WIREFRAME= addCheckboxMenuItem
      (_m_RENDER, "WIRE FRAME", false);

    _cmi_RENDER_SHADED= addCheckboxMenuItem(_m_RENDER, "SHADED", false);

    _cmi_RENDER_MATERIAL= addCheckboxMenuItem(_m_RENDER, "MATERIAL", false);

    _cmi_RENDER_COLORED= addCheckboxMenuItem(_m_RENDER, "COLORED", false);

    _cmi_RENDER_TEXTURED= addCheckboxMenuItem(_m_RENDER, "TEXTURED", false);

    _m_PAINT= new Menu("PAINT");
    add(_m_PAINT);

    // Selected vertices, selected edges, faces, selected faces, polylines and matches start
    // checked; the other paint items start unchecked.
    _cmi_PAINT_BBOX= addCheckboxMenuItem
      (_m_PAINT, "BOUNDING BOX", false);

    _cmi_PAINT_SBOX= addCheckboxMenuItem
      (_m_PAINT, "SELECTION BOX", false);

    _cmi_PAINT_VERTICES= addCheckboxMenuItem
      (_m_PAINT, "ALL VERTICES", false);

    _cmi_PAINT_SELECTED_VERTICES= addCheckboxMenuItem
      (_m_PAINT, "SELECTED VERTICES", true);

    _cmi_PAINT_EDGES= addCheckboxMenuItem
      (_m_PAINT, "EDGES", false);

    _cmi_PAINT_SELECTED_EDGES= addCheckboxMenuItem
      (_m_PAINT, "SELECTED EDGES", true);

    _cmi_PAINT_NORMALS= addCheckboxMenuItem
      (_m_PAINT, "NORMALS", false);

    _cmi_PAINT_SELECTED_NORMALS= addCheckboxMenuItem
      (_m_PAINT, "SELECTED NORMALS", false);

    _cmi_PAINT_FACES= addCheckboxMenuItem
      (_m_PAINT, "FACES", true);

    _cmi_PAINT_SELECTED_FACES= addCheckboxMenuItem
      (_m_PAINT, "SELECTED FACES", true);

    _cmi_PAINT_FACE_CENTERS= addCheckboxMenuItem
      (_m_PAINT, "FACE CENTERS", false);

    _cmi_PAINT_POLYLINES= addCheckboxMenuItem
      (_m_PAINT, "POLYLINES", true);

    _cmi_PAINT_MATCHES= addCheckboxMenuItem
      (_m_PAINT, "MATCHES", true);



    // BACKFACES is added to PAINT rather than to the popup, so it appears as a submenu there; ON
    // starts checked.
    _m_BACKFACES= new Menu("BACKFACES");
    _m_PAINT.add(_m_BACKFACES);

    _cmi_BACKFACES_ON= addCheckboxMenuItem
      (_m_BACKFACES, "ON", true);

    _cmi_BACKFACES_OFF= addCheckboxMenuItem
      (_m_BACKFACES, "OFF", false);

    _cmi_BACKFACES_FLAT= addCheckboxMenuItem
      (_m_BACKFACES, "FLAT", false);


    _m_SELECT= new Menu("SELECT");
    add(_m_SELECT);

    _cmi_SELECT_NOTHING= addCheckboxMenuItem
      (_m_SELECT, "NOTHING", false);

    // VIEWPOINT starts as the only checked selection item, but canvas picking is not switched
    // here; the canvas only hears about picking once a selection setter runs.
    _cmi_SELECT_VIEWPOINT= addCheckboxMenuItem
      (_m_SELECT, "VIEWPOINT", true);

    _cmi_SELECT_VERTICES= addCheckboxMenuItem
      (_m_SELECT, "VERTICES", false);

    _cmi_SELECT_EDGES= addCheckboxMenuItem
      (_m_SELECT, "EDGES", false);

    _cmi_SELECT_FACES= addCheckboxMenuItem
      (_m_SELECT, "FACES", false);

    _cmi_SELECT_SHAPES= addCheckboxMenuItem
      (_m_SELECT, "SHAPES", false);

    _cmi_SELECT_MATCHES= addCheckboxMenuItem
      (_m_SELECT, "MATCHES", false);


    // Starts dirty so the first poll of getHasChanged reports the freshly built options.
    _hasChanged= true;
  }



  public boolean getRenderWireFrame()
  {
    return _cmi_RENDER_WIREFRAME.getState();
  }

  /**
   * Checks wire frame and greys out the other four render items without touching their checked
   * states, the same enabling setEnabledRender gives while wire frame is on.
   */
  public void setRenderWireFrame()
  {
    _cmi_RENDER_WIREFRAME.setState(true);

    _cmi_RENDER_SHADED.setEnabled(false);

    _cmi_RENDER_TEXTURED.setEnabled(false);


    _cmi_RENDER_COLORED.setEnabled(false);

    _cmi_RENDER_MATERIAL.setEnabled(false);
  }


  public boolean getRenderShaded()
  {
    return _cmi_RENDER_SHADED.getState();
  }

  /**
   * Shaded stands apart from the other render items: the textured, colored and material setters
   * leave it alone, so it combines with any of them.
   */
  public void setRenderShaded(boolean value)
  {
    _cmi_RENDER_SHADED.setState(value);
  }

  public void setRenderShaded()
  {
    setRenderShaded(true);
  }


  public boolean getRenderTextured()
  {
    return _cmi_RENDER_TEXTURED.getState();
  }

  /**
   * Makes textured the only checked item among wire frame, textured, colored and material while
   * shaded keeps its state; setRenderColored and setRenderMaterial follow the same pattern for
   * their own item.
   */
  public void setRenderTextured()
  {
    _cmi_RENDER_WIREFRAME.setState(false);
    _cmi_RENDER_TEXTURED.setState(true);
    _cmi_RENDER_COLORED.setState(false);
    _cmi_RENDER_MATERIAL.setState(false);
  }


  public boolean getRenderColored()
  {
    return _cmi_RENDER_COLORED.getState();
  }

  public void setRenderColored()
  {
    _cmi_RENDER_WIREFRAME.setState(false);
    _cmi_RENDER_TEXTURED.setState(false);
    _cmi_RENDER_COLORED.setState(true);
    _cmi_RENDER_MATERIAL.setState(false);
  }

  public boolean getRenderMaterial()
  {
    return _cmi_RENDER_MATERIAL.getState();
  }

  public void setRenderMaterial()
  {
    _cmi_RENDER_WIREFRAME.setState(false);
    _cmi_RENDER_TEXTURED.setState(false);
    _cmi_RENDER_COLORED.setState(false);
    _cmi_RENDER_MATERIAL.setState(true);
  }


  /**
   * Paint flags are independent toggles; each setter changes only its own item and nothing else.
   */
  public boolean getPaintBoundingBox()
  {
    return _cmi_PAINT_BBOX.getState();
  }

  public void setPaintBoundingBox(boolean value)
  {
    _cmi_PAINT_BBOX.setState(value);
  }


  public boolean getPaintSelectionBox()
  {
    return _cmi_PAINT_SBOX.getState();
  }

  public void setPaintSelectionBox(boolean value)
  {
    _cmi_PAINT_SBOX.setState(value);
  }


  public boolean getPaintVertices()
  {
    return _cmi_PAINT_VERTICES.getState();
  }

  public void setPaintVertices(boolean value)
  {
    _cmi_PAINT_VERTICES.setState(value);
  }


  public boolean getPaintSelectedVertices()
  {
    return _cmi_PAINT_SELECTED_VERTICES.getState();
  }

  public void setPaintSelectedVertices(boolean value)
  {
    _cmi_PAINT_SELECTED_VERTICES.setState(value);
  }


  public boolean getPaintEdges()
  {
    return _cmi_PAINT_EDGES.getState();
  }

  public void setPaintEdges(boolean value)
  {
    _cmi_PAINT_EDGES.setState(value);
  }


  public boolean getPaintSelectedEdges()
  {
    return _cmi_PAINT_SELECTED_EDGES.getState();
  }

  public void setPaintSelectedEdges(boolean value)
  {
    _cmi_PAINT_SELECTED_EDGES.setState(value);
  }


  public boolean getPaintNormals()
  {
    return _cmi_PAINT_NORMALS.getState();
  }

  public void setPaintNormals(boolean value)
  {
    _cmi_PAINT_NORMALS.setState(value);
  }


  public boolean getPaintSelectedNormals()
  {
    return _cmi_PAINT_SELECTED_NORMALS.getState();
  }

  public void setPaintSelectedNormals(boolean value)
  {
    _cmi_PAINT_SELECTED_NORMALS.setState(value);
  }


  public boolean getPaintFaces()
  {
    return _cmi_PAINT_FACES.getState();
  }

  public void setPaintFaces(boolean value)
  {
    _cmi_PAINT_FACES.setState(value);
  }


  public boolean getPaintSelectedFaces()
  {
    return _cmi_PAINT_SELECTED_FACES.getState();
  }

  public void setPaintSelectedFaces(boolean value)
  {
    _cmi_PAINT_SELECTED_FACES.setState(value);
  }


  public boolean getPaintFaceCenters()
  {
    return _cmi_PAINT_FACE_CENTERS.getState();
  }

  public void setPaintFaceCenters(boolean value)
  {
    _cmi_PAINT_FACE_CENTERS.setState(value);
  }


  public boolean getPaintPolylines()
  {
    return _cmi_PAINT_POLYLINES.getState();
  }

  public void setPaintPolylines(boolean value)
  {
    _cmi_PAINT_POLYLINES.setState(value);
  }


  public boolean getPaintMatches()
  {
    return _cmi_PAINT_MATCHES.getState();
  }

  public void setPaintMatches(boolean value)
  {
    _cmi_PAINT_MATCHES.setState(value);
  }


  public boolean getBackfacesOn()
  {
    return _cmi_BACKFACES_ON.getState();
  }

  /**
   * Backface modes are an exclusive group of three: each setter checks its own item and clears the
   * other two.
   */
  public void setBackfacesOn()
  {
    _cmi_BACKFACES_ON.setState(true);
    _cmi_BACKFACES_OFF.setState(false);
    _cmi_BACKFACES_FLAT.setState(false);
  }


  public boolean getBackfacesOff()
  {
    return _cmi_BACKFACES_OFF.getState();
  }

  public void setBackfacesOff()
  {
    _cmi_BACKFACES_ON.setState(false);
    _cmi_BACKFACES_OFF.setState(true);
    _cmi_BACKFACES_FLAT.setState(false);
  }


  public boolean getBackfacesFlat()
  {
    return _cmi_BACKFACES_FLAT.getState();
  }

  public void setBackfacesFlat()
  {
    _cmi_BACKFACES_ON.setState(false);
    _cmi_BACKFACES_OFF.setState(false);
    _cmi_BACKFACES_FLAT.setState(true);
  }


  public boolean getPickNothing()
  {
    return _cmi_SELECT_NOTHING.getState();
  }

  /**
   * Each selection setter leaves exactly one of the seven SELECT items checked. NOTHING turns
   * canvas picking off.
   */
  public void setPickNothing()
  {
    _cmi_SELECT_NOTHING.setState(true);
    _cmi_SELECT_VIEWPOINT.setState(false);
    _cmi_SELECT_VERTICES.setState(false);
    _cmi_SELECT_EDGES.setState(false);
    _cmi_SELECT_FACES.setState(false);
    _cmi_SELECT_SHAPES.setState(false);
    _cmi_SELECT_MATCHES.setState(false);

    _canvas.setPickEnabled(false);
  }


  public boolean getPickViewpoint()
  {
    return _cmi_SELECT_VIEWPOINT.getState();
  }

  /**
   * Viewpoint mode also turns canvas picking off, like NOTHING; only the checked item differs.
   */
  public void setPickViewpoint()
  {
    _cmi_SELECT_NOTHING.setState(false);
    _cmi_SELECT_VIEWPOINT.setState(true);
    _cmi_SELECT_VERTICES.setState(false);
    _cmi_SELECT_EDGES.setState(false);
    _cmi_SELECT_FACES.setState(false);
    _cmi_SELECT_SHAPES.setState(false);
    _cmi_SELECT_MATCHES.setState(false);

    _canvas.setPickEnabled(false);
  }


  public boolean getPickVertices()
  {
    return _cmi_SELECT_VERTICES.getState();
  }

  /**
   * Vertices, edges, faces, shapes and matches all turn canvas picking on.
   */
  public void setPickVertices()
  {
    _cmi_SELECT_NOTHING.setState(false);
    _cmi_SELECT_VIEWPOINT.setState(false);
    _cmi_SELECT_VERTICES.setState(true);
    _cmi_SELECT_EDGES.setState(false);
    _cmi_SELECT_FACES.setState(false);
    _cmi_SELECT_SHAPES.setState(false);
    _cmi_SELECT_MATCHES.setState(false);

    _canvas.setPickEnabled(true);
  }


  public boolean getPickEdges()
  {
    return _cmi_SELECT_EDGES.getState();
  }

  public void setPickEdges()
  {
    _cmi_SELECT_NOTHING.setState(false);
    _cmi_SELECT_VIEWPOINT.setState(false);
    _cmi_SELECT_VERTICES.setState(false);
    _cmi_SELECT_EDGES.setState(true);
    _cmi_SELECT_FACES.setState(false);
    _cmi_SELECT_SHAPES.setState(false);
    _cmi_SELECT_MATCHES.setState(false);

    _canvas.setPickEnabled(true);
  }


  public boolean getPickFaces()
  {
    return _cmi_SELECT_FACES.getState();
  }

  public void setPickFaces()
  {
    _cmi_SELECT_NOTHING.setState(false);
    _cmi_SELECT_VIEWPOINT.setState(false);
    _cmi_SELECT_VERTICES.setState(false);
    _cmi_SELECT_EDGES.setState(false);
    _cmi_SELECT_FACES.setState(true);
    _cmi_SELECT_SHAPES.setState(false);
    _cmi_SELECT_MATCHES.setState(false);

    _canvas.setPickEnabled(true);
  }


  public boolean getPickShapes()
  {
    return _cmi_SELECT_SHAPES.getState();
  }

  public void setPickShapes()
  {
    _cmi_SELECT_NOTHING.setState(false);
    _cmi_SELECT_VIEWPOINT.setState(false);
    _cmi_SELECT_VERTICES.setState(false);
    _cmi_SELECT_EDGES.setState(false);
    _cmi_SELECT_FACES.setState(false);
    _cmi_SELECT_SHAPES.setState(true);
    _cmi_SELECT_MATCHES.setState(false);

    _canvas.setPickEnabled(true);
  }


  public boolean getPickMatches()
  {
    return _cmi_SELECT_MATCHES.getState();
  }

  public void setPickMatches()
  {
    _cmi_SELECT_NOTHING.setState(false);
    _cmi_SELECT_VIEWPOINT.setState(false);
    _cmi_SELECT_VERTICES.setState(false);
    _cmi_SELECT_EDGES.setState(false);
    _cmi_SELECT_FACES.setState(false);
    _cmi_SELECT_SHAPES.setState(false);
    _cmi_SELECT_MATCHES.setState(true);

    _canvas.setPickEnabled(true);
  }



  /**
   * Derives render defaults from the attached scene and does nothing without one. Edges are
   * painted only in wire frame and faces only outside it, shaded follows hasNormals, and the first
   * of textured, colored or material the scene reports wins. Example: a scene with colors and
   * materials but no texture gets COLORED checked and MATERIAL cleared; a scene with none of the
   * three leaves those items as they were.
   */
  private void setDefaultStateRender()
  {
    if (_wrl != null) {
      boolean valWF= getRenderWireFrame();
      boolean valF= !valWF;

      setPaintEdges(valWF);
      setPaintFaces(valF);
      setRenderShaded(_wrl.hasNormals());
      if (_wrl.isTextured() == true) {
        setRenderTextured();
      }
      else if (_wrl.hasColors() == true) {
        setRenderColored();
      }
      else if (_wrl.hasMaterials() == true) {
        setRenderMaterial();
      }
    }
  }

  /**
   * Resets the options: scene-based render defaults first, then paint items with edges or faces
   * chosen by wire frame, polylines and matches on, backfaces ON, and canvas picking switched off.
   */
  private void setDefaultState()
  {
    setDefaultStateRender();

    boolean valWF= getRenderWireFrame();
    boolean valF= !valWF;

    _cmi_PAINT_BBOX.setState(false);

    _cmi_PAINT_SBOX.setState(false);

    _cmi_PAINT_VERTICES.setState(false);

    _cmi_PAINT_SELECTED_VERTICES.setState(false);

    _cmi_PAINT_EDGES.setState(valWF);

    _cmi_PAINT_SELECTED_EDGES.setState(false);

    _cmi_PAINT_NORMALS.setState(false);

    _cmi_PAINT_SELECTED_NORMALS.setState(false);

    _cmi_PAINT_FACES.setState(valF);

    _cmi_PAINT_SELECTED_FACES.setState(false);

    _cmi_PAINT_FACE_CENTERS.setState(false);

    _cmi_PAINT_POLYLINES.setState(true);

    _cmi_PAINT_MATCHES.setState(true);


    _cmi_BACKFACES_ON.setState(true);
    _cmi_BACKFACES_OFF.setState(false);
    _cmi_BACKFACES_FLAT.setState(false);

    _canvas.setPickEnabled(false);
    _cmi_SELECT_NOTHING.setState(true);
    _cmi_SELECT_VIEWPOINT.setState(true);
    _cmi_SELECT_VERTICES.setState(false);
    _cmi_SELECT_EDGES.setState(false);
    _cmi_SELECT_FACES.setState(false);
    _cmi_SELECT_SHAPES.setState(false);
    _cmi_SELECT_MATCHES.setState(false);
  }



  /**
   * With no scene every render item is greyed out; with one, wire frame stays available and the
   * other four are enabled only while wire frame is unchecked. Example: checking wire frame greys
   * out shaded, textured, colored and material, and unchecking it restores all four.
   */
  private void setEnabledRender()
  {
    if (_wrl == null) {
      _cmi_RENDER_WIREFRAME.setEnabled(false);
      _cmi_RENDER_TEXTURED.setEnabled(false);
      _cmi_RENDER_COLORED.setEnabled(false);
      _cmi_RENDER_MATERIAL.setEnabled(false);
      _cmi_RENDER_SHADED.setEnabled(false);
    }
    else {
      boolean isWireFrame= getRenderWireFrame();

      _cmi_RENDER_WIREFRAME.setEnabled(true);
      _cmi_RENDER_SHADED.setEnabled(!isWireFrame);
      _cmi_RENDER_TEXTURED.setEnabled(!isWireFrame);
      _cmi_RENDER_COLORED.setEnabled(!isWireFrame);
      _cmi_RENDER_MATERIAL.setEnabled(!isWireFrame);
    }
  }


  /**
   * Applies the render rules first, then the rest. Without a scene every item is disabled; with
   * one, bounding box, selection box and selected normals still stay disabled while the other
   * paint items and all selection items are enabled.
   */
  private void setEnabled()
  {
    setEnabledRender();

    if (_wrl == null) {
      _cmi_PAINT_BBOX.setEnabled(false);
      _cmi_PAINT_SBOX.setEnabled(false);

      _cmi_PAINT_VERTICES.setEnabled(false);
      _cmi_PAINT_SELECTED_VERTICES.setEnabled(false);

      _cmi_PAINT_EDGES.setEnabled(false);
      _cmi_PAINT_SELECTED_EDGES.setEnabled(false);

      _cmi_PAINT_NORMALS.setEnabled(false);
      _cmi_PAINT_SELECTED_NORMALS.setEnabled(false);

      _cmi_PAINT_FACES.setEnabled(false);
      _cmi_PAINT_SELECTED_FACES.setEnabled(false);
      _cmi_PAINT_FACE_CENTERS.setEnabled(false);

      _cmi_PAINT_POLYLINES.setEnabled(false);

      _cmi_PAINT_MATCHES.setEnabled(false);


      _cmi_BACKFACES_ON.setEnabled(false);
      _cmi_BACKFACES_OFF.setEnabled(false);
      _cmi_BACKFACES_FLAT.setEnabled(false);


      _cmi_SELECT_NOTHING.setEnabled(false);
      _cmi_SELECT_VIEWPOINT.setEnabled(false);
      _cmi_SELECT_VERTICES.setEnabled(false);
      _cmi_SELECT_EDGES.setEnabled(false);
      _cmi_SELECT_FACES.setEnabled(false);
      _cmi_SELECT_SHAPES.setEnabled(false);
      _cmi_SELECT_MATCHES.setEnabled(false);
    }
    else {
      _cmi_PAINT_BBOX.setEnabled(false);
      _cmi_PAINT_SBOX.setEnabled(false);

      _cmi_PAINT_VERTICES.setEnabled(true);
      _cmi_PAINT_SELECTED_VERTICES.setEnabled(true);

      _cmi_PAINT_EDGES.setEnabled(true);
      _cmi_PAINT_SELECTED_EDGES.setEnabled(true);

      _cmi_PAINT_NORMALS.setEnabled(true);

      _cmi_PAINT_SELECTED_NORMALS.setEnabled(false);

      _cmi_PAINT_FACES.setEnabled(true);
      _cmi_PAINT_SELECTED_FACES.setEnabled(true);
      _cmi_PAINT_FACE_CENTERS.setEnabled(true);

      _cmi_PAINT_POLYLINES.setEnabled(true);

      _cmi_PAINT_MATCHES.setEnabled(true);

      // backface modes only matter while faces are painted
      _cmi_BACKFACES_ON.setEnabled(getPaintFaces());
      _cmi_BACKFACES_OFF.setEnabled(getPaintFaces());
      _cmi_BACKFACES_FLAT.setEnabled(getPaintFaces());

      _cmi_SELECT_NOTHING.setEnabled(true);
      _cmi_SELECT_VIEWPOINT.setEnabled(true);
      _cmi_SELECT_VERTICES.setEnabled(true);
      _cmi_SELECT_EDGES.setEnabled(true);
      _cmi_SELECT_FACES.setEnabled(true);
      _cmi_SELECT_SHAPES.setEnabled(true);
      _cmi_SELECT_MATCHES.setEnabled(true);
    }
  }



  /**
   * Order matters: setEnabled reads the faces flag that setDefaultStateRender has just derived
   * from wire frame, so the backface items are enabled to match it. Passing null greys out every
   * item and leaves checked states as they were.
   */
  public void setWrl(WrlSceneGraph wrl)
  {
    _wrl= wrl;
    setDefaultStateRender();
    setEnabled();
  }


  /**
   * Lets the caller acknowledge changes, typically by passing false after handling them.
   */
  public void setHasChanged(boolean value)
  {
    _hasChanged= value;
  }


  public boolean getHasChanged()
  {
    return _hasChanged;
  }


  /**
   * AWT has already flipped the clicked item before this runs, and setState calls made here raise
   * no further item events, so the handlers below cannot recurse. Items are matched by reference
   * against the fields.
   */
  public void itemStateChanged(ItemEvent e)
  {
    String item= (String) e.getItem();
    CheckboxMenuItem source= (CheckboxMenuItem)(e.getSource());
    boolean state= source.getState();

    _hasChanged= true;
    if (source == _cmi_RENDER_WIREFRAME) {
      // Only the enabling changes for wire frame; checked states of the other render items are
      // kept.
      setEnabledRender();

    }
    else if (source == _cmi_RENDER_TEXTURED) {
      // Clicking an already checked TEXTURED unchecks it in AWT, then setRenderTextured checks it
      // again and clears the others, so a click cannot leave that item unchecked; colored,
      // material, backface and selection items behave the same way.
      setRenderTextured();

    }
    else if (source == _cmi_RENDER_COLORED) {
      setRenderColored();

    }
    else if (source == _cmi_RENDER_MATERIAL) {
      setRenderMaterial();

    }
    else if (source == _cmi_RENDER_SHADED) {
      // Shaded is a plain toggle: its new state is already in the item and only the render and
      // repaint below are needed.
      ;

    }
    else if (source == _cmi_PAINT_FACES) {
      // Painting faces decides whether the backface modes are usable, so enabling is recomputed
      // from the new faces state.
      setEnabled();
    }

    else if (source == _cmi_BACKFACES_ON) {
      setBackfacesOn();
    }
    else if (source == _cmi_BACKFACES_OFF) {
      setBackfacesOff();
    }
    else if (source == _cmi_BACKFACES_FLAT) {
      setBackfacesFlat();
    }
    else if (source == _cmi_SELECT_NOTHING) {
      setPickNothing();

    }
    else if (source == _cmi_SELECT_VIEWPOINT) {
      setPickViewpoint();

    }
    else if (source == _cmi_SELECT_VERTICES) {
      // Besides switching to vertex picking, both vertex paint flags are checked.
      setPickVertices();

      // these 2 flags are highly dependents
      setPaintSelectedVertices(true);
      setPaintVertices(true);
    }
    else if (source == _cmi_SELECT_EDGES) {
      setPickEdges();

      // these 2 flags are highly dependents
      setPaintSelectedEdges(true);
      setPaintEdges(true);
    }
    else if (source == _cmi_SELECT_FACES) {
      // Faces and shapes selection both check selected-face painting; plain face painting is left
      // as it is.
      setPickFaces();
      setPaintSelectedFaces(true);
    }
    else if (source == _cmi_SELECT_SHAPES) {
      setPickShapes();
      setPaintSelectedFaces(true);
    }
    else if (source == _cmi_SELECT_MATCHES) {
      // Matches selection also checks match painting.
      setPickMatches();
      setPaintMatches(true);
    }

    // _hasChanged was raised at the top, so this block runs for every event, including ones from
    // items with no branch above such as the bounding box or normals toggles; the canvas renders
    // first and is then repainted.
    if (_hasChanged) {
      _canvas.render();
      _canvas.repaint();
    }
  }

}
