package wrl;

import mesh.VecFloat;

/**
 * WRL Coordinate Public Interface.
 */
public interface WrlCoordinatePublic {
    /**
     * Lists only the point data, not the node name.
     */
    public enum Field { POINT }

    /**
     * getPoint.
     */
    public VecFloat getPoint();
}
