package wrl;

/**
 * WRL Appearance Public Interface.
 */
public interface WrlAppearancePublic {
    /**
     * Each constant names one child node field of an appearance, matching the getter and setter
     * pairs below.
     */
    public enum Field { 
        MATERIAL, TEXTURE, TEXTURETRANSFORM
    }
    
    /**
     * Get Material.
     */
    public WrlNode getMaterial();
    /**
     * Get Texture.
     */
    public WrlNode getTexture();
    /**
     * Get TextureTransform
     */
    public WrlNode getTextureTransform();

    /**
     * Set Material.
     */
    public void setMaterial(WrlNode material);
    /**
     * Set Texture.
     */
    public void setTexture(WrlNode texture);
    /**
     * Set TextureTransform
     */
    public void setTextureTransform(WrlNode textureTransform);
}
