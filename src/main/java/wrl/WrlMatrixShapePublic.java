package wrl;

import mesh.VecFloat;

//
//    WrlMatrixShapePublic
//
public interface WrlMatrixShapePublic
    {
    // get matrix of transformation
    public WrlMatrix getMatrix();
    // get shape of object
    public WrlShape getShape();
    // get appearance from shape
    public WrlNode getAppearance();
    // get material from shape
    public WrlNode getMaterial();
    /**
     * get texture from shape, the counterpart of getMaterial
     */
    public WrlNode getTexture();
    // get geometry from shape
    public WrlNode getGeometry();
    /**
     * typed accessors for geometry, like getPointSet below, one per geometry kind
     */
    public WrlIndexedFaceSet getIndexedFaceSet();
    public WrlIndexedLineSet getIndexedLineSet();
    // return pointset, if geometry is of type pointset
    public WrlPointSet getPointSet();
    // return coordinate node, if geometry has one
    public WrlCoordinate getCoord();
    // get coordinate data, if geometry has a coordinate node
    public VecFloat getCoordValue();
    };
