/**
 * Contract for a palette of int colors, one setter and one getter for each drawn element:
 * background, foreground, back faces, bounding and selection boxes, vertices, edges, face centers,
 * normals, polylines, and selected vertices, edges and faces. set accepts a whole palette from
 * another instance at once. J3DCanvas hands such an object to its producer at construction and
 * through setJ3DCanvasColors.
 */
public interface J3DCanvasColors {
    
    // set
    public void set(J3DCanvasColors colors);
    
    public void setBackFaceColor(int color);
    public void setBackgroundColor(int color);
    public void setBoundingBoxColor(int color);
    public void setSelectionBoxColor(int color);
    public void setEdgeColor(int color);
    public void setFaceCenterColor(int color);
    public void setForegroundColor(int color);
    public void setNormalColor(int color);
    public void setPolylineColor(int color);
    public void setSelectedEdgeColor(int color);
    public void setSelectedFaceColor(int color);
    public void setSelectedVertexColor(int color);
    public void setVertexColor(int color);
    
    // get
    public int getBackFaceColor();
    public int getBackgroundColor();
    public int getBoundingBoxColor();
    public int getSelectionBoxColor();
    public int getEdgeColor();
    public int getFaceCenterColor();
    public int getForegroundColor();
    public int getNormalColor();
    public int getPolylineColor();
    public int getSelectedEdgeColor();
    public int getSelectedFaceColor();
    public int getSelectedVertexColor();
    public int getVertexColor();
    
}
