package wrl;

/** class WrlSceneGraphPublic - interface for WrlSceneGraph
**/
public interface WrlSceneGraphPublic
{
/** Erase the Wrl. Deallocates objects.
**/
public void erase();

/** Gets the file name of the Wrl.
    @return the file name.
**/
public String getFileName();
public void setFileName( String fn );

public void setDone( boolean b );
public boolean getDone();
public void waitUntilDone();

/**  indicate that the Wrl has been updated (changed).
     _hasChanged --> need to update the bounding boxes (parent to children)
**/
public boolean getHasChanged();
/**
 * Set true after edits so the bounding boxes are brought up to date from parent to children; see
 * updateBBoxes.
 */
public void setHasChanged( boolean b );

/**
 * Follows VRML DEF and USE: def binds a name to a node, and use looks up the node bound to that
 * name.
 */
public void def( String name, WrlNode node );
public WrlNode use( String name );

/**
 * Updates the bounding boxes that the changed flag marks as out of date.
 */
public void updateBBoxes();

/** Change all shapes so they are shown.
**/
public void showAll();

/** Change all shapes so they are shown/not shown.
**/
public void showInvert();

/** Get the total number of coordinates in SceneGraph (including duplicates).
    @return the number of coordinates.
**/
public int getNumberOfCoord();

/** get total number of faces in SceneGraph.
    @return the number of faces.
**/
public int getNumberOfFaces();

/** determine graph is textured.
    @return true if the graph has a PixelTexture and
            TextureCoordinate vertex or corner data.
**/
public boolean isTextured();

/** determine graph has colors.
    @return true if the graph has a Color.
**/
public boolean hasColors();

/** determine graph has normals.
    @return true if the graph has a Normal.
**/
public boolean hasNormals();

/** determine graph has faces.
    @return true if the graph has a coordIndex.
**/
public boolean hasFaces();

/** determine if graph has edges.
    @return true if the graph has edges.
**/
public boolean hasEdges();

/** determine if graph has materials.
    @return true if the graph has materials.
**/
public boolean hasMaterials();

/** add Wrl nodes that are missing.
    Add a material node if one does not exist.
**/
public void addMissingMaterialNodes();

/** Get the selection info.
**/
public WrlSelection getSelection();

/** Determine if the selection info exists.
    @return true if the selection info has been made.
**/
public boolean hasSelection();

/** Make the selection info.
**/
public void makeSelection();

/** determine if Wrl contains a triangle mesh.
    @return true if the graph is a triangle mesh.
**/
public boolean isTriangleMesh();

/** determine if Wrl contains a quad mesh.
    @return true if the graph is a quad mesh.
**/
public boolean isQuadMesh();


} // class WrlSceneGraphPublic
