package wrl;

import java.io.PrintWriter;

import mesh.BBox;
import mesh.VecFloat;

/**
 * WRL Parent: a node with a list of children (SceneGraph, Group, Transform,
 * Switch). The children are singly linked through their _sibling, in file order.
 */
public abstract class WrlParent extends WrlNode {

    // first child
    protected WrlNode _children = null;

    // -------------------------------------------------------------------------

    /**
     * appendChild: add the node at the end of the child list
     */
    public void appendChild(WrlNode node) {
        // The node must not stay in another child list: clearing _sibling would cut off the nodes
        // after it there. Appending walks the whole list, and a null node throws.
        node._sibling = null;
        if(_children == null) {
            _children = node;
        } else {
            WrlNode last = _children;
            while(last._sibling != null)
                last = last._sibling;
            last._sibling = node;
        }
    }

    /**
     * deleteChildren
     */
    public void deleteChildren() {
        // Drops the whole list at once; the former children keep their own _sibling links.
        _children = null;
    }

    /**
     * getNumberOfChildren
     */
    public int getNumberOfChildren() {
        int n = 0;
        for(WrlNode node = _children; node != null; node = node._sibling)
            n++;
        return n;
    }

    /**
     * getChild: the i-th child, or null if absent
     */
    public WrlNode getChild(int i) {
        // A negative index, or one past the end, gives null.
        if(i < 0) return null;
        WrlNode node = _children;
        while(node != null && i-- > 0)
            node = node._sibling;
        return node;
    }

    /**
     * getChildren
     */
    public WrlNode[] getChildren() {
        // Counts first, then fills, so the list is walked twice.
        WrlNode[] children = new WrlNode[getNumberOfChildren()];
        int i = 0;
        for(WrlNode node = _children; node != null; node = node._sibling)
            children[i++] = node;
        return children;
    }

    // -------------------------------------------------------------------------

    /**
     * computeBBox: bounding box of the coordinates of the shapes below this
     * node, in the frame of this node. With no coordinates, min=0.5 and
     * max=-0.5 and the result is false.
     */
    public boolean computeBBox(float[] min, float[] max) {
        for(int i = 0; i < 3; i++) {
            min[i] = 0.5f;
            max[i] = -0.5f;
        }
        return _computeBBox(this, new WrlMatrix(), min, max, false);
    }

    private static boolean _computeBBox(WrlParent parent, WrlMatrix matrix,
                                        float[] min, float[] max, boolean found) {
        float[] p = new float[3];
        float[] q = new float[3];
        for(WrlNode node = parent._children; node != null; node = node._sibling) {
            WrlNode n = node;
            // A USE is resolved to its node, so a shared subtree counts at each place it is used.
            if(n instanceof WrlUse) n = ((WrlUse)n).getUse();
            if(n instanceof WrlParent) {
                // A Transform builds its matrix from the inherited one and its own fields; other
                // parents get one from the inherited matrix only.
                WrlMatrix m = (n instanceof WrlTransform) ?
                    new WrlMatrix(matrix, (WrlTransform)n) : new WrlMatrix(matrix);
                // found is threaded through the recursion, so the first point anywhere below sets
                // min and max.
                found = _computeBBox((WrlParent)n, m, min, max, found);
            } else if(n instanceof WrlShape) {
                WrlNode g = ((WrlShape)n).getGeometry();
                if(g instanceof WrlUse) g = ((WrlUse)g).getUse();
                VecFloat coord = null;
                if(g instanceof WrlIndexedFaceSet)
                    coord = ((WrlIndexedFaceSet)g).getCoordValue();
                else if(g instanceof WrlIndexedLineSet)
                    coord = ((WrlIndexedLineSet)g).getCoordValue();
                else if(g instanceof WrlPointSet)
                    coord = ((WrlPointSet)g).getCoordValue();
                // A null coord means no points; trailing floats short of a triplet are skipped.
                int nV = (coord == null) ? 0 : coord.size() / 3;
                for(int j = 0; j < nV; j++) {
                    p[0] = coord.get(3*j); p[1] = coord.get(3*j+1); p[2] = coord.get(3*j+2);
                    // Points are transformed before comparing, so the box is axis-aligned in this
                    // node's frame. A rotated unit cube gives a larger box.
                    matrix.transformPoint(p, q);
                    for(int i = 0; i < 3; i++) {
                        // While found is false, the first point replaces the 0.5/-0.5 sentinels,
                        // so they never enter a real box.
                        if(!found || q[i] < min[i]) min[i] = q[i];
                        if(!found || q[i] > max[i]) max[i] = q[i];
                    }
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * makeBBox: bounding box of the shapes below this node, in the frame of
     * this node (world coordinates for the SceneGraph)
     */
    public BBox makeBBox() {
        float[] min = new float[3];
        float[] max = new float[3];
        if(computeBBox(min, max))
            return new BBox(3, min, max, false);
        // With no points, an empty BBox(3) is returned.
        return new BBox(3);
    }

    // -------------------------------------------------------------------------

    /**
     * write: the children at the indent (the SceneGraph)
     */
    public void write(PrintWriter out, String indent) {
        // The children are written at the same indent with no enclosing node, as for the
        // SceneGraph.
        for(WrlNode node = _children; node != null; node = node._sibling)
            node.write(out, indent);
    }

    /**
     * writeChildren: the field ( children or choice ) with the child list
     */
    protected void writeChildren(PrintWriter out, String indent, String field) {
        // An empty child list writes nothing, not an empty field.
        if(_children != null) {
            out.println(indent + " " + field + " [");
            for(WrlNode node = _children; node != null; node = node._sibling)
                node.write(out, indent + "  ");
            out.println(indent + " ]");
        }
    }

    /**
     * getNumberOfFields
     */
    public int getNumberOfFields() {
        // Name and children; children are read-only here.
        return 2;
    }

    /**
     * setField
     */
    public void setField(int idx, String token) {
        switch( idx ) {
        case 0:
            setName(token);
            break;
        }
    }

    /**
     * fieldIsEditable
     */
    public boolean fieldIsEditable(int idx) {
        boolean fEditable = false;

        switch( idx ) {
        case 0:
            fEditable = true;
            break;
        case 1:
            fEditable = false;
            break;
        }

        return fEditable;
    }

    /**
     * getFieldName
     */
    public String getFieldName(int idx) {
        String name = "";

        switch( idx ) {
        case 0:
            name = "name";
            break;
        case 1:
            name = "children";
            break;
        }

        return name;
    }

    /**
     * getFieldValue
     */
    public String getFieldValue(int idx) {
        String value = "";

        switch( idx ) {
        case 0:
            value = getName();
            break;
        case 1:
            value = "MFNode [" + getNumberOfChildren() + "]";
            break;
        }

        return value;
    }
}
