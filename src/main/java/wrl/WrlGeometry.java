package wrl;

/**
 * WRL Geometry: the nodes that can stand in the geometry field of a Shape
 * (IndexedFaceSet, IndexedLineSet, PointSet).
 */
public abstract class WrlGeometry extends WrlNode {
}
