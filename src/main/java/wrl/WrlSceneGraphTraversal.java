package wrl;

import java.util.Vector;

/**
 * Walks the graph below the root in depth-first pre-order. The root is never returned; the first
 * node is its first child.
 */
public class WrlSceneGraphTraversal implements WrlSceneGraphTraversalPublic
{
private WrlSceneGraph _wrl = null;
      
/**
 * A stack of the parents from the root down to the parent of the current node.
 */
private Vector<WrlParent> _ancestors = null;
private WrlParent _parent = null;
private WrlNode _child = null;

public WrlSceneGraphTraversal( WrlSceneGraph sg )
{
  _ancestors = new Vector<WrlParent>();
  _wrl = sg;
  restart();
} // WrlSceneGraphTraversal

public void restart()
{
  _ancestors.removeAllElements();
  
  // With a null scene the stack stays empty, so getCurrentNode returns null at once.
  if ( _wrl != null )
  {
    _parent = _wrl;
    _child = _parent.getChild( 0 );
    _ancestors.addElement( _parent );
  } // _wrl != null
} // restart

// return the child node
public WrlNode getCurrentNode()
  { return _ancestors.size() > 0 ? _child : null; }

/**
 * Children of the root are at depth 0, since the root is the first entry on the stack.
 */
public int getCurrentDepth()
  { return _ancestors.size() - 1; }

// advance to the next node (depth first)
public void advance()
{
  int ap = 0; // index of the ancestors Vector (parent nodes)
  if ( _ancestors.size() > 0 ) // not yet at the end
  {
    // A parent with no children leaves _child null here, and the loop below then moves on to that
    // parent's sibling.
    if ( _child instanceof WrlParent )
    {
      // save the parent node
      _parent = (WrlParent)_child;
      _ancestors.addElement( _parent );
      // descend to the first child
      _child = _parent.getChild( 0 );
    } else if ( _child != null ) // child is not a parent: get sibling
      _child = _child.getSibling();
    // ascend to the next sibling of an ancestor (if any)
    while ( _child == null )
    {
      // Climbs until an ancestor has a next sibling. Popping the root empties the stack, which
      // ends the traversal for good.
      ap = _ancestors.size();
      if ( ap <= 0 ) break;
      _child = _ancestors.remove( ap - 1 );
      _child = _child.getSibling();
    } // while
  } // _ancestors.size() != 0
} // advance

} // class WrlSceneGraphTraversal
