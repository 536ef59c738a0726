package wrl;

/**
 * WRL Group Public Interface.
 */
public interface WrlGroupPublic {
    /**
     * Children have a field constant but no accessor here. The bounding box center and size each
     * take an array, three floats or a token.
     */
    public enum Field { 
        CHILDREN, BBOXCENTER, BBOXSIZE
    }
    
    /**
     * Get BBoxCenter
     */
    public float[] getBboxCenter();
    /**
     * Set BBoxCenter
     */
    public void setBboxCenter(float[] center);
    /**
     * Set BBoxCenter
     */
    public void setBboxCenter(float x, float y, float z);
    /**
     * Set BBoxCenter
     */
    public void setBboxCenter(String token);

    /**
     * Get BBoxSize
     */
    public float[] getBboxSize();
    /**
     * Set BBoxSize
     */
    public void setBboxSize(float[] size);
    /**
     * Set BBoxSize
     */
    public void setBboxSize(float x, float y, float z);
    /**
     * Set BBoxSize
     */
    public void setBboxSize(String token);

    /**
     * Update BBox
     */
    public void updateBBox();
}
