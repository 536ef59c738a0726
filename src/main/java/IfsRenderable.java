/**
 * Contract for a renderable view: go home, render, reload, update with values, and expose its
 * J3DCanvasVars.
 */
public interface IfsRenderable {
    
    public void goHome();
    public void render();
    public void render(float vc, float ec);
    public void reload();
    public void update(float vc, float ec);
    public void update(int v);
    public void setPaintColors(boolean enabled);
    public void setBufferName(String s);
    public J3DCanvasVars getJ3DCanvasVars();
    
}
