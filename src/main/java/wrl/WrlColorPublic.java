package wrl;

import mesh.VecFloat;

/**
 * WRL Color Public Interface.
 */
public interface WrlColorPublic {
    /**
     * Lists only the color data, not the node name.
     */
    public enum Field { COLOR }

    /**
     * Get Color.
     */
    public VecFloat getColor();
}
