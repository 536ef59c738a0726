/**
 * Holds thirteen mutable int colors for drawing a 3D canvas, covering boxes, vertices, edges,
 * normals, polylines, faces, foreground, background and back faces, with a plain getter and setter
 * for each. The set method copies every color from another J3DCanvasColors, so one instance can
 * take over the settings of any other implementation.
 */
public class J3DProducerColors implements J3DCanvasColors {

    /**
     * Each default has its top byte set to 0xff, but the setters below accept any int as given,
     * without masking or checking, so callers must supply values in the same packed form.
     */
    private int _bbColor = 0xff00ffff;
    private int _sbColor = 0xffff00ff;
    private int _vColor  = 0xff000000;
    private int _vSelColor= 0xffff0000;
    private int _eColor = 0xffff7f00;
    private int _eSelColor = 0xff00c000;
    private int _nColor = 0xff0000c0;
    private int _plColor = 0xff00c000;
    private int _fSelColor = 0xff7f00ff;
    private int _fcColor = 0xff7f7f00;
    private int _fgColor = 0xff000000;
    private int _bgColor = 0xffffffff;
    private int _backFaceColor  = 0xff000000;

    // public accessors
    public int getBoundingBoxColor() { return _bbColor; }
    public int getSelectionBoxColor() { return _sbColor; }
    public int getVertexColor() { return _vColor; }
    public int getSelectedVertexColor() { return _vSelColor; }
    public int getEdgeColor() { return _eColor; }
    public int getSelectedEdgeColor() { return _eSelColor; }
    public int getNormalColor() { return _nColor; }
    public int getPolylineColor() { return _plColor; }
    public int getSelectedFaceColor() { return _fSelColor; }
    public int getFaceCenterColor() { return _fcColor; }
    public int getForegroundColor() { return _fgColor; }
    public int getBackgroundColor() { return _bgColor; }
    public int getBackFaceColor() { return _backFaceColor; }

    /**
     * Setters only assign the field; they trigger no redraw or notification, so a canvas using
     * these colors must repaint on its own to show a change.
     */
    public void setBoundingBoxColor(int color) { _bbColor = color; }
    public void setSelectionBoxColor(int color) { _sbColor = color; }
    public void setVertexColor(int color) { _vColor = color; }
    public void setSelectedVertexColor(int color) { _vSelColor = color; }
    public void setEdgeColor(int color) { _eColor = color; }
    public void setSelectedEdgeColor(int color) { _eSelColor = color; }
    public void setNormalColor(int color) { _nColor = color; }
    public void setPolylineColor(int color) { _plColor = color; }
    public void setSelectedFaceColor(int color) { _fSelColor = color; }
    public void setFaceCenterColor(int color) { _fcColor = color; }
    public void setForegroundColor(int color) { _fgColor = color; }
    public void setBackgroundColor(int color) { _bgColor = color; }
    public void setBackFaceColor(int color) { _backFaceColor = color; }

    @Override
    public void set(J3DCanvasColors other) {
        setBoundingBoxColor(other.getBoundingBoxColor());
        setSelectionBoxColor(other.getSelectionBoxColor());
        setVertexColor(other.getVertexColor());
        setSelectedVertexColor(other.getSelectedVertexColor());
        setEdgeColor(other.getEdgeColor());
        setSelectedEdgeColor(other.getSelectedEdgeColor());
        setNormalColor(other.getNormalColor());
        setPolylineColor(other.getPolylineColor());
        setSelectedFaceColor(other.getSelectedFaceColor());
        setFaceCenterColor(other.getFaceCenterColor());
        setForegroundColor(other.getForegroundColor());
        setBackgroundColor(other.getBackgroundColor());
        setBackFaceColor(other.getBackFaceColor());
    }

}
