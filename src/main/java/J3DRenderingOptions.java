/*
 * Inspects one VRML shape and records, as boolean flags, what its appearance and geometry provide,
 * so a renderer can ask which drawing modes are possible. The constructor resolves one level of
 * USE reference for appearance, material, texture and geometry, and sets the material and texture
 * flags. It then dispatches on the geometry type to one of three private helpers, which fill in
 * the vertex, edge, face, color, normal and texture-coordinate flags. The canRender methods
 * combine those flags, and the class offers no way to change them after construction.
 */
import wrl.WrlAppearance;
import wrl.WrlIndexedFaceSet;
import wrl.WrlIndexedLineSet;
import wrl.WrlMaterial;
import wrl.WrlNode;
import wrl.WrlPixelTexture;
import wrl.WrlPointSet;
import wrl.WrlShape;
import wrl.WrlUse;

public class J3DRenderingOptions {

    /**
     * At most one of these becomes true; all three stay false when the geometry is null, an
     * unresolved reference, or of another node type.
     */
    private boolean _isIndexedFaceSet = false;
    private boolean _isIndexedLineSet = false;
    private boolean _isPointSet = false;

    /**
     * Every feature flag starts false and keeps that value unless a helper sets it, so a shape
     * with no usable geometry makes canRenderWireFrame, canRenderColored and canRenderShaded
     * return false.
     */
    private boolean _hasVertices = false;
    private boolean _hasEdges = false;
    private boolean _hasFaces = false;
    private boolean _hasMaterial = false;
    private boolean _hasTexture = false;
    private boolean _hasColorPerVertex = false;
    private boolean _hasColorPerPolyline = false;
    private boolean _hasColorPerFace = false;
    private boolean _hasColorPerCorner = false;
    private boolean _hasNormalPerVertex = false;
    private boolean _hasNormalPerFace = false;
    private boolean _hasNormalPerCorner = false;
    private boolean _hasTexCoordPerVertex = false;
    private boolean _hasTexCoordPerCorner = false;

    private boolean _renderWireFrame = false;
    private boolean _renderTextured = false;
    private boolean _renderColored = false;
    private boolean _renderMaterial = false;
    private boolean _renderShaded = false;


    /**
     * Builds empty options in which all flags are false, so every canRender method returns false.
     */
    public J3DRenderingOptions() { }

    public J3DRenderingOptions(WrlShape shape) {
        // A null shape leaves every flag false, giving the same result as the no-argument
        // constructor.
        if (shape == null) return;
        
        WrlIndexedFaceSet faceSet = null;
        WrlIndexedLineSet lineSet = null;
        WrlMaterial material = null;
        WrlPointSet pointSet = null;
        WrlPixelTexture textureImage = null;

        // Check for material and texture
        WrlNode appearanceNode = null;
        WrlAppearance appearance = null;
        // A USE node is followed exactly once through getUse; if its target is another USE or not
        // an Appearance, appearance stays null and the material and texture checks are skipped.
        if ((appearanceNode = shape.getAppearance()) instanceof WrlUse)
            appearanceNode = ((WrlUse)appearanceNode).getUse();
        if (appearanceNode instanceof WrlAppearance)
            appearance = (WrlAppearance)appearanceNode;

        if (appearance != null) {
            WrlNode materialNode = null;
            if ((materialNode = appearance.getMaterial()) != null) {
                if (materialNode instanceof WrlUse)
                    materialNode = ((WrlUse)materialNode).getUse();
                // Only a Material node sets _hasMaterial; any other node type leaves it false.
                if (materialNode instanceof WrlMaterial) {
                    material = (WrlMaterial) materialNode;
                    _hasMaterial = material != null;
                }
            }
            WrlNode textureNode = null;
            if ((textureNode = appearance.getTexture()) != null) {
                if (textureNode instanceof WrlUse)
                    textureNode = ((WrlUse)textureNode).getUse();
                // Only a PixelTexture sets _hasTexture, so other texture node types keep
                // canRenderTextured false.
                if (textureNode instanceof WrlPixelTexture) {
                    textureImage = (WrlPixelTexture) textureNode;
                    _hasTexture = textureImage != null;
                }
            }
        }

        // Check the geometry type
        WrlNode geometryNode = shape.getGeometry();
        // Geometry is resolved the same way, through one level of USE only.
        if (geometryNode instanceof WrlUse)
            geometryNode = ((WrlUse)geometryNode).getUse();
        if (geometryNode instanceof WrlIndexedFaceSet) {
            faceSet = (WrlIndexedFaceSet) geometryNode;
            _isIndexedFaceSet = faceSet != null;
            setIndexedFaceSetOptions(faceSet, material);
        }
        else if (geometryNode instanceof WrlIndexedLineSet) {
            lineSet = (WrlIndexedLineSet) geometryNode;
            _isIndexedLineSet = lineSet != null;
            setIndexedLineSetOptions(lineSet, material);
        }
        else if (geometryNode instanceof WrlPointSet) {
            pointSet = (WrlPointSet) geometryNode;
            _isPointSet = pointSet != null;
            setPointSetOptions(pointSet, material);
        }
    }

    private void setIndexedFaceSetOptions(WrlIndexedFaceSet faceSet,
            WrlMaterial material) {
        // Only the face-set helper sets the normal and texture-coordinate flags, so
        // canRenderShaded and canRenderTextured can be true only for face sets.
        _hasVertices = faceSet.getNumberOfCoord() > 0;
        _hasEdges = faceSet.hasEdges();
        _hasFaces = faceSet.hasFaces();
        _hasColorPerVertex = faceSet.hasColorPerVertex();
        _hasColorPerFace = faceSet.hasColorPerFace();
        _hasColorPerCorner = faceSet.hasColorPerCorner();
        _hasNormalPerVertex = faceSet.hasNormalPerVertex();
        _hasNormalPerFace = faceSet.hasNormalPerFace();
        _hasNormalPerCorner = faceSet.hasNormalPerCorner();
        _hasTexCoordPerVertex = faceSet.hasTexCoordPerVertex();
        _hasTexCoordPerCorner = faceSet.hasTexCoordPerCorner();
    }

    private void setIndexedLineSetOptions(WrlIndexedLineSet lineSet,
            WrlMaterial material) {

        _hasVertices = lineSet.getNumberOfCoord() > 0;
        // Polylines count as edges, so a line set with coordinates and at least one polyline
        // passes canRenderWireFrame.
        _hasEdges = lineSet.hasPolylines();
        _hasFaces = false;
        // Either a direct or an indexed color binding is enough for each flag.
        _hasColorPerPolyline = lineSet.hasColorPerPolyline()
            || lineSet.hasIndexedColorPerPolyline();
        _hasColorPerVertex = lineSet.hasColorPerVertex()
            || lineSet.hasIndexedColorPerVertex();
    }

    private void setPointSetOptions(WrlPointSet pointSet,
            WrlMaterial material) {

        _hasVertices = pointSet.getNumberOfCoord() > 0;
        // Points have no edges, so canRenderWireFrame is always false for point sets.
        _hasEdges = false;
        _hasFaces = false;
        _hasColorPerVertex = pointSet.hasColorPerVertex();
    }

    /**
     * Wireframe needs both coordinates and edges; for example, a face set with coordinates but
     * hasEdges false returns false.
     */
    public boolean canRenderWireFrame() { return _hasVertices && _hasEdges; }
    /**
     * A texture alone is not enough, because texture coordinates per vertex or per corner must
     * also exist; a PixelTexture on a line set therefore gives false.
     */
    public boolean canRenderTextured() { return _hasTexture &&
        (_hasTexCoordPerVertex || _hasTexCoordPerCorner); }
    /**
     * True if any one color binding was found, whatever the geometry type.
     */
    public boolean canRenderColored() { return _hasColorPerVertex ||
        _hasColorPerPolyline || _hasColorPerFace || _hasColorPerCorner; }
    public boolean canRenderMaterial() { return _hasMaterial; }
    /**
     * True if any one normal binding was found, and only the face-set helper sets these flags.
     */
    public boolean canRenderShaded() { return _hasNormalPerVertex ||
        _hasNormalPerFace || _hasNormalPerCorner; }

}
