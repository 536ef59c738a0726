import wrl.WrlSceneGraph;

/**
 * Display state of a 3D canvas behind its menu items. Every getter returns the menu state of its
 * option.
 */
public interface J3DCanvasVars {
    
    // render mode
    // return menu state
    public boolean getRenderWireFrame();
    /**
     * Render mode setters take no argument: each call chooses that mode.
     */
    public void setRenderWireFrame();
    // return menu state
    public boolean getRenderShaded();
    public void setRenderShaded();
    // return menu state
    public boolean getRenderMaterial();
    public void setRenderMaterial();
    // return menu state
    public boolean getRenderColored();
    public void setRenderColored();
    // return menu state
    public boolean getRenderTextured();
    public void setRenderTextured();
    
    // paint options
    // return menu state
    public boolean getPaintBoundingBox();
    /**
     * Paint options take a boolean and switch a single option on or off, unlike the render,
     * backface and pick setters.
     */
    public void setPaintBoundingBox(boolean b);
    // return menu state
    public boolean getPaintSelectionBox();
    public void setPaintSelectionBox(boolean b);
    // return menu state
    public boolean getPaintVertices();
    public void setPaintVertices(boolean b);
    // return menu state
    public boolean getPaintSelectedVertices();
    public void setPaintSelectedVertices(boolean b);
    // return menu state
    public boolean getPaintNormals();
    public void setPaintNormals(boolean b);
    
    // return menu state
    public boolean getPaintSelectedNormals();
    public void setPaintSelectedNormals(boolean b);
    // return menu state
    public boolean getPaintEdges();
    public void setPaintEdges(boolean b);
    // return menu state
    public boolean getPaintSelectedEdges();
    public void setPaintSelectedEdges(boolean b);
    // return menu state
    public boolean getPaintFaces();
    public void setPaintFaces(boolean b);
    // return menu state
    public boolean getPaintSelectedFaces();
    public void setPaintSelectedFaces(boolean b);
    // return menu state
    public boolean getPaintFaceCenters();
    public void setPaintFaceCenters(boolean b);
    // return menu state
    public boolean getPaintPolylines();
    public void setPaintPolylines(boolean b);
    
    // return menu state
    public boolean getPaintMatches();
    public void setPaintMatches(boolean b);
    
    // Backface-state
    // return menu state
    public boolean getBackfacesOn();
    /**
     * Backface handling is chosen as on, off or flat, each by its own no-argument setter.
     */
    public void setBackfacesOn();
    // return menu state
    public boolean getBackfacesOff();
    public void setBackfacesOff();
    // return menu state
    public boolean getBackfacesFlat();
    public void setBackfacesFlat();
    
    // pick state
    public void setPickNothing();
    // return menu state
    public boolean getPickNothing();
    /**
     * Pick modes are likewise chosen by no-argument setters, from nothing to matches.
     */
    public void setPickVertices();
    // return menu state
    public boolean getPickVertices();
    public void setPickEdges();
    // return menu state
    public boolean getPickEdges();
    public void setPickFaces();
    // return menu state
    public boolean getPickFaces();
    public void setPickShapes();
    // return menu state
    public boolean getPickShapes();
    public void setPickMatches();
    // return menu state
    public boolean getPickMatches();
    // set WrlSceneGraph-state
    public void setWrl(WrlSceneGraph wrl);
    // set changed-state
    public void setHasChanged(boolean b);
    // return changed-state
    public boolean getHasChanged();
    
}
