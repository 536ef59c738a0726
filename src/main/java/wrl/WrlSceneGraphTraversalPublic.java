package wrl;

/** class WrlSceneGraphTraversalPublic - interface for WrlSceneGraph.
    Traversal of a WRL
**/
public interface WrlSceneGraphTraversalPublic
{
/** Restart the traversal of the graph
**/
public void restart();

/** Get the node at the current position in the traversal of the graph.
    @return the node, null if at the end of the graph.
**/
public WrlNode getCurrentNode();

/** Gets the depth of the node relative to the start of the
    traversal of the graph.
    @return the depth of the node, -1 if there is no node
            (if at the end of the graph).
**/
public int getCurrentDepth();

/** Advance to the next node in the traversal of the graph.
**/
public void advance();

} // class WrlSceneGraphTraversalPublic
