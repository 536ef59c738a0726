/*
 * Pairs a transform matrix with a shape node and reaches into the shape for its appearance,
 * material, texture, geometry, typed geometry and coordinates. Each getter follows the shape to
 * its appearance or geometry and returns null as soon as a link is null or of another type. Both
 * fields are stored as given and may be null.
 */
package wrl;

import mesh.VecFloat;

//
//    WrlMatrixShape
//
public class WrlMatrixShape implements WrlMatrixShapePublic
{
    private WrlMatrix _matrix = null;
    private WrlShape _shape = null;
    
// constructor (matrix and shape)
public WrlMatrixShape(WrlMatrix matrix, WrlShape shape)
    {
    _matrix = matrix;
    _shape = shape;
    }

    
// get matrix of transformation
public WrlMatrix getMatrix()
    {
    return _matrix;
    }


// get shape of object
public WrlShape getShape()
    {
    return _shape;
    }


// get appearance from shape
public WrlNode getAppearance()
    {
    WrlNode appearance = null;
    if (_shape != null)
        appearance = _shape.getAppearance();
    return appearance;
    }


// get material from shape
public WrlNode getMaterial()
    {
    WrlNode material = null;
    if (_shape != null)
        {
        WrlNode appearance = _shape.getAppearance();
        // The appearance must be a WrlAppearance, or the cast throws ClassCastException;
        // getTexture has the same rule.
        if (appearance != null)
            material = ((WrlAppearance)appearance).getMaterial();
        }
    return material;
    }


public WrlNode getTexture()
    {
    WrlNode texture = null;
    if (_shape != null)
        {
        WrlNode appearance = _shape.getAppearance();
        if (appearance != null)
            texture = ((WrlAppearance)appearance).getTexture();
        }
    return texture;
    }


// get geometry from shape
public WrlNode getGeometry()
    {
    WrlNode geometry = null;
    if (_shape != null)
        geometry = _shape.getGeometry();
    return geometry;
    }


public WrlIndexedFaceSet getIndexedFaceSet()
    {
    WrlIndexedFaceSet indexedFaceSet = null;
    if (_shape != null)
        {
        WrlNode geometry = _shape.getGeometry();
        // Any other kind of geometry gives null; getIndexedLineSet and getPointSet follow the same
        // pattern.
        if ((geometry != null) && (geometry instanceof WrlIndexedFaceSet))
            indexedFaceSet = (WrlIndexedFaceSet)geometry;
        }
    return indexedFaceSet;
    }


public WrlIndexedLineSet getIndexedLineSet()
    {
    WrlIndexedLineSet indexedLineSet = null;
    if (_shape != null)
        {
        WrlNode geometry = _shape.getGeometry();
        if ((geometry != null) && (geometry instanceof WrlIndexedLineSet))
            indexedLineSet = (WrlIndexedLineSet)geometry;
        }
    return indexedLineSet;
    }


// return pointset, if geometry is of type pointset
public WrlPointSet getPointSet()
    {
    WrlPointSet pointSet = null;
    if (_shape != null)
        {
        WrlNode geometry = _shape.getGeometry();
        if ((geometry != null) && (geometry instanceof WrlPointSet))
            pointSet = (WrlPointSet)geometry;
        }
    return pointSet;
    }


// return coordinate node, if geometry has one
public WrlCoordinate getCoord()
    {
    WrlNode coord = null;
    if (_shape != null)
        {
        WrlNode shapeGeom = _shape.getGeometry();
        // Only point sets, line sets and face sets are asked for a coordinate node; any other
        // geometry leaves coord null.
        if (shapeGeom instanceof WrlPointSet)
            coord = ((WrlPointSet)shapeGeom).getCoord();
        else if (shapeGeom instanceof WrlIndexedLineSet)
            coord = ((WrlIndexedLineSet)shapeGeom).getCoord();
        else if (shapeGeom instanceof WrlIndexedFaceSet)
            coord = ((WrlIndexedFaceSet)shapeGeom).getCoord();
        }
    // A coord field that holds some other node type also yields null instead of a cast failure.
    return (coord instanceof WrlCoordinate) ? (WrlCoordinate)coord : null;
    }
    
    
// get coordinate data, if geometry has a coordinate node
public VecFloat getCoordValue()
    {
    VecFloat vff = null;
    WrlNode coord = null;
    if (_shape != null)
        {
        WrlNode shapeGeom = _shape.getGeometry();
        if (shapeGeom instanceof WrlPointSet)
            coord = ((WrlPointSet)shapeGeom).getCoord();
        else if (shapeGeom instanceof WrlIndexedLineSet)
            coord = ((WrlIndexedLineSet)shapeGeom).getCoord();
        else if (shapeGeom instanceof WrlIndexedFaceSet)
            coord = ((WrlIndexedFaceSet)shapeGeom).getCoord();
        if (coord instanceof WrlCoordinate)
            {
            // Uses the same lookup as getCoord and returns that node's point data; it is null in
            // every case where getCoord returns null.
            vff = ((WrlCoordinate)coord).getPoint();
            }
        }
    return vff;
    }
    

};
