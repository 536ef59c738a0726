package wrl;

/** class WrlShapePublic - interface for WrlShape.
    geometry in a VRML. contains an Appearance and
    a geometry that define how an object looks.
    A Shape consists of at least a geometry node and can contain an appearance
    node.
    The geometry node, must be one of the following nodes:

	Box
	Cone
	Cylinder
	ElevationGrid
	Extrusion
	IndexedFaceSet
	IndexedLineSet
        PointSet
	Sphere
	Text

    A Shape node with an empty geometry field is ignored during rendering.
    The appearance node can be either one of the following:

	Material
	Texture
	TextureTransform
	MaterialBinding
	NormalBinding
	ShapeHints

    A empty or NULL appearance implies that the texture pixels are rendered
    just as they are. Lighting is ignored.
**/
public interface WrlShapePublic
{
// cloneable fields
public enum Field { APPEARANCE, GEOMETRY };

/** Assign the appearance to the Wrl shape.
    @see Field
    @param n the Wrl node. 
**/
public void setAppearance( WrlNode n );

/** Gets the appearance of the Wrl shape.
    @see Field
    @return the Wrl node.
**/
public WrlNode getAppearance();

/** Assign the geometry to the Wrl shape.
    @see Field
    @param n the Wrl node.
**/
public void setGeometry( WrlNode n );

/** Gets the geometry of the Wrl shape.
    @see Field
    @return the Wrl node.
**/
public WrlNode getGeometry();

} // class WrlShapePublic
