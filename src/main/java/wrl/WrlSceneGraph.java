package wrl;

import java.io.PrintWriter;
import java.util.HashMap;

import mesh.VecFloat;
import mesh.VecInt;

/** class WrlSceneGraph --> WrlParent.
**/
public class WrlSceneGraph extends WrlParent
  implements WrlSceneGraphPublic, WrlNodePublic
{
/**
 * _debug is never read in the code shown here.
 */
private boolean _debug = false;
private String _fileName = "";
/**
 * _done is read and written only under this object's lock, so waitUntilDone sees the value that
 * setDone stores.
 */
protected boolean _done = false;
/**
 * Starts true so a newly built graph counts as needing its bounding boxes updated.
 */
protected boolean _hasChanged = true;

private HashMap<String,WrlNode> _def = null; // list of nodes previously declared

private WrlSelection _selection = null; // selection info

public WrlSceneGraph()
{
  // initialize the list of all nodes that have a DEF value
  _def = new HashMap<String,WrlNode>();
} // WrlSceneGraph

/**
 * Clearing the DEF map as well keeps use() from returning nodes of the file that was loaded
 * before.
 */
public void erase()
{
  // destroy nodes and their fields and DEF names for the previously loaded file
  deleteChildren();
  _def.clear();
} // erase

/** @name File Management Functions
 **/
//@{
public String getFileName()
  { return _fileName; }
/**
 * fn must not be null, because new String(null) throws a NullPointerException.
 */
public void setFileName( String fn )
  { _fileName = new String( fn ); }

public synchronized void setDone( boolean b )
{
  _done = b;
  // Wakes every thread blocked in waitUntilDone, and each of them checks _done again.
  notifyAll();
} // setDone

public synchronized boolean getDone()
 { return _done; }

/** wait until the flag _done is true
**/
public synchronized void waitUntilDone()
{
  // _done is checked again after every wake-up, so a notify that leaves it false sends the thread
  // back to wait.
  while ( ! _done )
  {
    // An interrupt ends the wait early, so the method can return with _done still false. Catching
    // the exception leaves the thread's interrupt status cleared.
    try { wait(); }
    catch ( InterruptedException e ) { break; }
  } // while
} // waitUntilDone

/**  indicate that something has changed.
     _hasChanged --> need to update the bounding boxes (parent to children)
**/
public synchronized boolean getHasChanged()
  { return _hasChanged; }
public synchronized void setHasChanged( boolean b )
  { _hasChanged = b; }
//@}

/** @name WRL DEF/USE
 **/
//@{
/** a later DEF of the name replaces the earlier one (the VRML rule: a USE
    refers to the latest DEF of its name before it).
**/
public void def( String name, WrlNode node )
{
  _def.put( name, node );
} // def

public WrlNode use( String name )
{
  // Returns null for a name that was never defined, or was defined before the last erase.
  return _def.get( name );
} // use
//@}

public String toString()
  { return toString( false ); }
public String toString( boolean verbose )
  { return "SceneGraph"; }

/** write to file.
 **/
public void write( PrintWriter out )
{
  // Only the top-level chain of children is walked here, and each one is written starting with an
  // empty prefix.
  WrlNode n = _children;
  while ( n != null )
  {
    n.write( out, "");
    n = n.getSibling();
  } // while
} // write

/** get the total number of shapes.
 **/
public int getNumberOfShapes()
{
  int ns = 0;
  // Counts every WrlShape the depth-first traversal reaches. The root itself is never returned by
  // the traversal.
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape ) ++ns;
    traversal.advance();
  } // while
  return ns;
} // getNumberOfShapes

/** update the bounding boxes of the group nodes.
 **/
public void updateBBoxes()
{
  // Nodes come in depth-first pre-order, so each group is updated before any of its descendants.
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode curr = null;
  while ( (curr=traversal.getCurrentNode()) != null )
  {
    if ( curr instanceof WrlGroup ) ((WrlGroup)curr).updateBBox();
    traversal.advance();
  } // while
} // updateBBoxes

/** show all nodes.
**/
public void showAll()
{
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    n.setShow( true );
    traversal.advance();
  } // while
} // showAll

/** invert the shown state of all parent nodes.
**/
public void showInvert()
{
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    // Only parent nodes are toggled; leaf nodes keep their state. The traversal still descends
    // into hidden parents.
    if ( n instanceof WrlParent )
      n.setShow( ! n.getShow() );
    traversal.advance();
  } // while
} // showInvert

/** Get the total number of coordinates in SceneGraph (including duplicates).
 * This number includes those in USE nodes.
**/
public int getNumberOfCoord()
{
  int nc = 0;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      // n is reused to hold the geometry. The traversal keeps its own cursor, so advance() is not
      // affected.
      n = shape.getGeometry();
      // A geometry held as a USE is resolved to its DEF node, so shared geometry is counted once
      // for each shape that refers to it.
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse();
      VecFloat vf = null;
      if ( n instanceof WrlIndexedFaceSet )
         vf = ((WrlIndexedFaceSet)n).getCoordValue();
      else
      if ( n instanceof WrlIndexedLineSet )
        vf = ((WrlIndexedLineSet)n).getCoordValue();
      if ( n instanceof WrlPointSet )
        vf = ((WrlPointSet)n).getCoordValue();
      // Each point takes three floats, so 12 floats count as 4 coordinates.
      if ( vf != null ) nc += vf.size() / 3;
    } // WrlShape
    traversal.advance();
  } // while
  return nc;
} // getNumberOfCoord

/** get total number of faces in SceneGraph.
**/
public int getNumberOfFaces()
{
  int nf = 0;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      WrlIndexedFaceSet ifs = null;
      n = shape.getGeometry();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse();
      if ( n instanceof WrlIndexedFaceSet )
      {
        ifs = (WrlIndexedFaceSet)n;
        // Faces are built on demand, so a count query can change the state of the face set.
        if ( ! ifs.hasFaces() ) ifs.makeFaces();
        nf += ifs.getNumberOfFaces();
      } // if
    } // WrlShape
    traversal.advance();
  } // while
  return nf;
} // getNumberOfFaces

/** determine graph is textured.
**/
public boolean isTextured()
{
  // The result is true when at least one shape has both a pixel texture with data and texture
  // coordinates per vertex or per corner. The loop does not stop early.
  boolean b = false;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      int texture = 0;
      boolean tcpv = false, // texture coordinate per vertex
        tcpc = false; // texture coordinate per corner
      // determine whether the shape is textured
      n = shape.getAppearance();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse(); // remove the USE-DEF
      if ( n instanceof WrlAppearance )
      {
        n = ((WrlAppearance)n).getTexture();
        if ( n != null )
        {
          if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse(); // remove the USE-DEF
          if ( n instanceof WrlPixelTexture )
          {
            WrlPixelTexture pixt = (WrlPixelTexture)n;
            if ( pixt != null )
              texture = pixt.hasTexture() ? 1 : 0;
          } //  WrlPixelTexture
        } // texture != null
      } // WrlAppearance
      n = shape.getGeometry();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse(); // remove the USE-DEF
      WrlIndexedFaceSet ifs = null;
      if ( n instanceof WrlIndexedFaceSet )
      {
        ifs = (WrlIndexedFaceSet)n;
        tcpv = ifs.hasTexCoordPerVertex();
        tcpc = ifs.hasTexCoordPerCorner();
      } // WrlIndexedFaceSet
      // A texture without texture coordinates, or texture coordinates without a texture, does not
      // make the graph textured.
      if ( texture != 0 && (tcpv || tcpc) ) b = true;
    } // WrlShape
    traversal.advance();
  } // while
  return b;
} // isTextured

public boolean hasColors()
{
  // OR over all shapes: one coloured face set, line set or point set is enough.
  boolean b = false;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      n = shape.getGeometry();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse();
      if ( n instanceof WrlIndexedFaceSet )
        b |= ((WrlIndexedFaceSet)n).hasColors();
      else
      if ( n instanceof WrlIndexedLineSet )
        b |= ((WrlIndexedLineSet)n).hasColors();
      else
      if ( n instanceof WrlPointSet )
        b |= ((WrlPointSet)n).hasColors();
    } // WrlShape
    traversal.advance();
  } // while
  return b;
} // hasColors

public boolean hasNormals()
{
  // Only indexed face sets are checked here, so normals on other geometry are not counted.
  boolean b = false;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      n = shape.getGeometry();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse();
      if ( n instanceof WrlIndexedFaceSet )
        b |= ((WrlIndexedFaceSet)n).hasNormals();
    } // WrlShape
    traversal.advance();
  } // while
  return b;
} // hasNormals

public boolean hasFaces()
{
  boolean b = false;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      n = shape.getGeometry();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse();
      if ( n instanceof WrlIndexedFaceSet )
        b |= ((WrlIndexedFaceSet)n).hasFaces();
    } // WrlShape
    traversal.advance();
  } // while
  return b;
} // hasFaces

/** determine if graph contains edges.
**/
public boolean hasEdges()
{
  boolean b = false;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      n = shape.getGeometry();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse();
      if ( n instanceof WrlIndexedFaceSet )
        b |= ((WrlIndexedFaceSet)n).hasEdges();
    } // WrlShape
    traversal.advance();
  } // while
  return b;
} // hasEdges

/** determine if graph contains materials.
**/
public boolean hasMaterials()
{
  // True when at least one shape's appearance, after resolving USE, holds a WrlMaterial.
  boolean b = false;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      n = shape.getAppearance();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse();
      WrlAppearance appearance = null;
      if ( n instanceof WrlAppearance )
      {
        appearance = (WrlAppearance)n;
        n = appearance.getMaterial();
        if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse();
        if ( n instanceof WrlMaterial )
        {
          b = true;
        }
      } 
    } // WrlShape
    traversal.advance();
  } // while
  return b;
} // hasMaterials

/** add Wrl nodes that are missing.
    Add a material node if one does not exist.
    This will make it easier to change the colors.
**/
public void addMissingMaterialNodes()
{
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      WrlShape shape = (WrlShape)n;
      n = shape.getAppearance();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse(); // remove the USE-DEF
      // A missing appearance, or a USE that resolves to null, is replaced by a new WrlAppearance
      // set on this shape.
      if ( n == null )
      {
        n = new WrlAppearance();
        shape.setAppearance( n );
      } // n == null
      // The cast needs the resolved appearance to be a WrlAppearance; any other node type throws
      // ClassCastException.
      WrlAppearance appearance = (WrlAppearance)n;
      n = appearance.getMaterial();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse(); // remove the USE-DEF
      // When the appearance came through a USE, the new material is added to the shared DEF node,
      // so every shape using that node gets it.
      if ( n == null )
      {
        n = new WrlMaterial();
        appearance.setMaterial( n );
      } // n == null
      WrlMaterial mat = (WrlMaterial)n;
    } // WrlShape
    traversal.advance();
  } // while
} // addMissingMaterialNodes

/** determine all shapes in the graph contain a polygonal mesh with only
    faces of size nMesh.
**/
private boolean _isNFaceMesh( int nMesh )
{
  // Starts true, so a graph with no shapes counts as an n-face mesh. The first shape that fails
  // ends the loop.
  boolean b = true;
  WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal( this );
  WrlNode n = null;
  while ( b && (n=traversal.getCurrentNode()) != null )
  {
    if ( n instanceof WrlShape )
    {
      n = ((WrlShape)n).getGeometry();
      if ( n instanceof WrlUse ) n = ((WrlUse)n).getUse(); // remove the USE-DEF
      if ( n instanceof WrlIndexedFaceSet )
      {
        WrlIndexedFaceSet mesh = (WrlIndexedFaceSet)n;
        VecInt coordIndex = mesh.getCoordIndex();
        int faceStart = 0;
        // Example: for nMesh 3, the indices 0 1 2 -1 2 3 0 give two faces of size 3, the second
        // one closed by the end of the list.
        for ( int i = 0; i < coordIndex.size(); ++i )
        {
          // A negative index closes the face that started at faceStart.
          if ( coordIndex.get(i) < 0 )
          {
            // Two -1 entries in a row give a face of size 0, which never equals nMesh.
            int fs = i - faceStart;
            if ( fs != nMesh )
            {
              b = false;
              break;
            }
            faceStart = i + 1;
          }
        } // for
        // the last face may end without a -1
        if ( faceStart < coordIndex.size() && coordIndex.size() - faceStart != nMesh ) b = false;
      } else
      {
      // A shape whose geometry is not an indexed face set, including a shape with no geometry,
      // fails the test.
      b = false;
      } // else
    } // WrlShape
    traversal.advance();
  } // while
  return b;
} // _isNFaceMesh

/** determine if Wrl contains a triangle mesh.
**/
public boolean isTriangleMesh()
{
  return _isNFaceMesh( 3 );
} // isTriangleMesh

/** determine if Wrl contains a quad mesh.
**/
public boolean isQuadMesh()
{
  return _isNFaceMesh( 4 );
} // isQuadMesh

/** Get the selection info.
**/
public WrlSelection getSelection()
 { return _selection; }

/** Determine if the selection info exists.
    @return true if the selection info has been made.
**/
public boolean hasSelection()
  { return _selection != null; }

/** Make the selection info.
**/
public void makeSelection()
  { _selection = new WrlSelection( this ); }

} // class WrlSceneGraph
