package wrl;

/**
 * WRL Texture: the nodes that can stand in the texture field of an Appearance
 * (PixelTexture, ImageTexture, MovieTexture).
 */
public abstract class WrlTexture extends WrlNode {
}
