package wrl;

import mesh.VecString;

/**
 * WRL ImageTexture Public Interface.
 */
public interface WrlImageTexturePublic {
    /**
     * Leaves out the name, which the node keeps at field index 0.
     */
    public enum Field { 
        URL, REPEATS, REPEATT
    }
    
    /**
     * Get Url
     */
    public VecString getUrl();

    /**
     * Set Url
     */
    public void setUrl(VecString url);
}
