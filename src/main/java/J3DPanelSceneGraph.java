/*
 * Shows the desktop's WRL scene graph as an indented list of rows in an upper sliding list.
 * Selecting a row shows that node's fields as editable label/text rows in a lower list.
 * _mapSceneGraph maps each upper row label to its node, and _mapSelectedNode maps each lower
 * editor to a field index. Those maps are how selectComponent and processString turn a widget back
 * into a node or field. updateState rebuilds both lists and renders. A selection survives a
 * rebuild only if the same node object is reached again during the traversal. Edits, renames and
 * show toggles write into the node and then call the desktop's render.
 */
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Label;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import wrl.WrlAppearance;
import wrl.WrlGroup;
import wrl.WrlImageTexture;
import wrl.WrlIndexedFaceSet;
import wrl.WrlIndexedLineSet;
import wrl.WrlMovieTexture;
import wrl.WrlNode;
import wrl.WrlParent;
import wrl.WrlPixelTexture;
import wrl.WrlPointLight;
import wrl.WrlPointSet;
import wrl.WrlSceneGraph;
import wrl.WrlSceneGraphTraversal;
import wrl.WrlShape;
import wrl.WrlSwitch;
import wrl.WrlTransform;
import wrl.WrlUse;
import wrl.WrlViewpoint;
import wrl.WrlWorldInfo;

public class J3DPanelSceneGraph extends J3DPanel implements ComponentListener, ComponentOperator, ItemListener {

    private J3DDesktop _desktop = null;

    private SlidingList _panelSceneGraph = null;
    private SlidingList _panelSelectedNode = null;

    /**
     * Row label to node; cleared and refilled on every drawSceneGraph.
     */
    private HashMap<Component, WrlNode> _mapSceneGraph = null;
    /**
     * Field editor to field index of _selectedNode; cleared and refilled on every
     * drawSelectedNode.
     */
    private HashMap<Component, Integer> _mapSelectedNode = null;
    private WrlNode _selectedNode = null;
    /**
     * Only set while the selected node is a shape or parent; otherwise null.
     */
    private Checkbox _selectedCheckbox = null;

    /**
     * Label of the selected node's row in the upper list; processString rewrites its text on a
     * rename.
     */
    private Component _selectedComponent = null;

// ==================

    public J3DPanelSceneGraph(int w, int h, int c, int m, J3DDesktop d) {

        setLayout(null);	// Layout
        setSize(w, h);
        setBackground(g120);

        _mapSceneGraph = new HashMap<Component, WrlNode>();
        _mapSelectedNode = new HashMap<Component, Integer>();

        int component_height = 20;

        int w0 = w-2*m;
        int w1 = (w-3*m)/2;

        int x0 = m;
        int y0 = m;

        // Both lists get this height: half of what is left after two title rows, two gaps and
        // three margins. For example, h=400, c=2, m=10 gives (400-4-30-40)/2=163.
        int h1 = (h-2*c-3*m-2*component_height)/2;
        int h2 = h-3*m-2*c-h1;

              newLabel("SCENE GRAPH",   g080, g240, Label.CENTER, x0, y0,     w0, component_height, this);
        y0 += component_height + c;
        _panelSceneGraph = new SlidingList(x0, y0,   w0, h1, this);
            // Rows are 12 high in the tree list and 16 high in the field list.
            _panelSceneGraph.setHeightComponent(12); 
        add(                _panelSceneGraph);

        y0 += h1 + m;
              newLabel("SELECTED NODE", g080, g240, Label.CENTER, x0, y0,     w0, component_height, this);
        y0 += component_height + c;
        _panelSelectedNode = new SlidingList(x0, y0,   w0, h1, this);
            _panelSelectedNode.setHeightComponent(16); 
        add(                _panelSelectedNode);

        // The panel listens to its own visibility, so the field list is rebuilt each time it is
        // shown.
        addComponentListener(this);

        _desktop = d;
    }

// ==========================

    public void updateState () {
        // Order matters. drawSceneGraph may drop a selection whose node is gone, and
        // drawSelectedNode must then draw the resulting selection.
        drawSceneGraph();
        drawSelectedNode();
        _desktop.render();
    }

// =================================

    public void updateStateSelectedWrlNode () {
        // Refreshes field values in place without rebuilding rows. The map is only filled while
        // _selectedNode is non-null.
        for (Component c : _mapSelectedNode.keySet())
            ((LabelTextField) c).setText(_selectedNode.getFieldValue(_mapSelectedNode.get(c).intValue()));
        _panelSelectedNode.updateText();
    }

// ============================================

    public void selectComponent (Component source) {
        // Only rows of the upper list map to nodes; other sources are ignored. Choosing the
        // already selected row deselects it.
        WrlNode node = _mapSceneGraph.get(source);
        if (node != null) {
            if (_selectedComponent == source) {
                _selectedComponent = null;
                _selectedNode = null;
            } else {
                _selectedComponent = source;
                _selectedNode = node;
            }
            drawSelectedNode();
        }
    }

// ==========================================================

    public void processString (LabelTextField source, String str) {
        // Only editors in the field list have an index; any other source does nothing.
        Integer integer = _mapSelectedNode.get(source);
        if (integer != null) {
            int fieldNumber = integer.intValue();

            _selectedNode.setField(fieldNumber, str);
            // Redrawing shows the value as the node now reports it after setField.
            drawSelectedNode();

            // Field 0 changes the row text. Its indentation is recovered by counting leading
            // spaces, e.g. "  Shape" gives depth 2, and the row text is rebuilt at that depth.
            if (fieldNumber == 0) {
                Label label = (Label) _selectedComponent;
                        String labelText = label.getText();
                        int i; for (i=0; i<labelText.length(); i++) if (labelText.charAt(i) != ' ') break;
                label.setText(makeSceneGraphNodeString(i, _selectedNode));
            }

            _desktop.render();
        }
    }

// ======================================
// Interface: ComponentListener

    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    public void componentResized(ComponentEvent e) {}

    public void componentShown(ComponentEvent e) {
        drawSelectedNode();
    }

// ======================================
// Interface: ItemListener
// ======================================

    public void itemStateChanged (ItemEvent e) {
        String str = (String) e.getItem();
        Object source = e.getSource();

        // Only the checkbox of the current selection toggles node visibility.
        if (source == _selectedCheckbox) {
            _selectedNode.setShow(_selectedCheckbox.getState());
            _desktop.render();
        }
    }

// ======================================
// Public
// ======================================

    public WrlNode getSelectedWrlNode() {
        return _selectedNode;
    }

// ======================================
// Implementation: SelectedNode
// ======================================

    private void clearSelectedNode () {

        _panelSelectedNode.clear();

        if (_mapSelectedNode != null) {
            _mapSelectedNode.clear();
        }

    }

// ======================================

    private void drawSelectedNode () {
        clearSelectedNode();

        if (_selectedNode != null) {
            WrlNode node = _selectedNode;
            // The node's own description heads the field list.
            String nodeString = node.toString(true);

            _panelSelectedNode.addLabel(nodeString, false);
            if (_selectedNode instanceof WrlShape || _selectedNode instanceof WrlParent) {
                _selectedCheckbox = _panelSelectedNode.addCheckbox("show", node.getShow());
                _selectedCheckbox.addItemListener(this);
            } else {
                _selectedCheckbox = null;
            }

            int numFields = node.getNumberOfFields();
            // One row per field, with its index stored for processString and editability taken
            // from the node. Names are indented two spaces.
            for (int i=0; i<numFields; i++) {
                String fieldName = node.getFieldName(i);
                String fieldValue = node.getFieldValue(i);
                LabelTextField ltf = _panelSelectedNode.addLabelTextField("  "+fieldName, fieldValue);
                    ltf.setEditable(node.fieldIsEditable(i));
                _mapSelectedNode.put(ltf, new Integer(i));
            }
        }
    }

// ======================================
// Implementation: SceneGraph
// ======================================

    private void clearSceneGraph () {

        // _selectedNode is kept so drawSceneGraphNode can link it to its newly created row.
        clearSelectedNode();

        _panelSceneGraph.clear();
        if (_mapSceneGraph != null) _mapSceneGraph.clear();
        _selectedComponent = null;
    }

// ======================================

    private String makeSceneGraphNodeString (int depth, WrlNode node) {
        String name = "";
        String str = "";

        if (node != null) {
            name = node.getName();
            String nodeString = node.toString();

            // One space per level of depth, e.g. depth 3 gives three spaces. USE nodes show the
            // referenced name, or "???" if none; named nodes get a DEF "name" prefix.
            for (int i=0; i<depth; i++) str += " ";

			if (node instanceof WrlUse) {
				WrlUse use = (WrlUse)node;
				WrlNode useNode = use.getUse();
				String useName = (useNode != null) ? (useNode.getName()) : ("???");
				str += "USE " + useName;
			} else {
	            if (name != null && name.compareTo("") != 0) str += "DEF " + "\"" + name + "\"" + " ";
            	str += nodeString;
           }

        }

        return str;
    }

// ======================================

    private void drawSceneGraphNode (int depth, WrlNode node) {
        String str = null;

        if (node != null) {
            str = makeSceneGraphNodeString(depth, node);
            Label label = _panelSceneGraph.addLabel(str);
            _mapSceneGraph.put(label, node);
            // Matching by node identity re-links the selection to the rebuilt row.
            if (node == _selectedNode) _selectedComponent = label;
        }
    }

// ==========================================

    private void drawSceneGraphAppearance (int depth, WrlNode node) {

        if (node instanceof WrlAppearance) {
            WrlAppearance appearance;
                          appearance = (WrlAppearance) node;
                                  drawSceneGraphNode(depth, appearance);
                                         depth++;
            // Material and texture are listed one level below the appearance. A texture is listed
            // only if it is a USE or a movie, image or pixel texture.
            if ((node = appearance.getMaterial()) != null) drawSceneGraphNode(depth, node);
            if ((node = appearance.getTexture())  != null) {
				if (    (node instanceof WrlUse) ||
						(node instanceof WrlMovieTexture) ||
					    (node instanceof WrlImageTexture) ||
						(node instanceof WrlPixelTexture)) {
				drawSceneGraphNode(depth, node);
            	}
			}
        }

    }

// ==========================================

    private void drawSceneGraphGeometry (int depth, WrlNode node) {
        WrlIndexedFaceSet faceSet;
        WrlNode coord, color, normal, texCoord;
        WrlIndexedLineSet lineSet;
        WrlPointSet pointSet;

        // A USE geometry gets one row. Face sets also list coord, color, normal and texCoord one
        // level deeper. Line and point sets list coord and color.
        if (node instanceof WrlUse) {
                  drawSceneGraphNode(depth, node);
        }

        else if (node instanceof WrlIndexedFaceSet) {
                  faceSet = (WrlIndexedFaceSet) node;
                  drawSceneGraphNode(           depth, node);
                                                depth++;
            if ((coord    = faceSet.getCoord())    != null) drawSceneGraphNode(depth, coord);
            if ((color    = faceSet.getColor())    != null) drawSceneGraphNode(depth, color);
            if ((normal   = faceSet.getNormal())   != null) drawSceneGraphNode(depth, normal);
            if ((texCoord = faceSet.getTexCoord()) != null) drawSceneGraphNode(depth, texCoord);
                                                     depth--;
        }

        else if (node instanceof WrlIndexedLineSet) {
                  lineSet = (WrlIndexedLineSet) node;
                  drawSceneGraphNode(           depth, node);
                                                depth++;
            if ((coord    = lineSet.getCoord())    != null) drawSceneGraphNode(depth, coord);
            if ((color    = lineSet.getColor())    != null) drawSceneGraphNode(depth, color);
                                                     depth--;
        }

        if (node instanceof WrlPointSet) {
                   pointSet = (WrlPointSet) node;
                  drawSceneGraphNode(           depth, node);
                                                depth++;
            if ((coord    = pointSet.getCoord())    != null) drawSceneGraphNode(depth, coord);
            if ((color    = pointSet.getColor())    != null) drawSceneGraphNode(depth, color);
                                                     depth--;
        }
    }
// ==========================================

    private void drawSceneGraph () {
        clearSceneGraph();

        WrlNode node = null;
        WrlSceneGraph sceneGraph = null;

                 if (_desktop != null && (sceneGraph = _desktop.getWrl()) != null) {

                    // Bounding boxes are refreshed before the tree is listed.
                    sceneGraph.updateBBoxes();

                    WrlSceneGraphTraversal sgt = new WrlSceneGraphTraversal(sceneGraph);
                                        node = null;
                    while ((node = sgt.getCurrentNode()) != null) {

                        int depth = sgt.getCurrentDepth();

                              // Only these node types and shapes get rows. A shape also lists its
                              // appearance and geometry one level below itself, and other node
                              // types are skipped.
                              if    (node        instanceof WrlTransform      ||
                                     node        instanceof WrlGroup          ||
                                     node        instanceof WrlSwitch         ||
                                     node        instanceof WrlUse            ||
                                     node        instanceof WrlPointLight     ||
                                     node        instanceof WrlWorldInfo      ||
                                     node        instanceof WrlViewpoint      ) {

                                                drawSceneGraphNode(        depth, node);

                          } else if (node        instanceof WrlShape          ) {
                                    WrlShape      shape;
                                                  shape = (WrlShape)          node;
                                                drawSceneGraphNode(        depth, node);
                                                drawSceneGraphAppearance(depth + 1, shape.getAppearance());
                                                drawSceneGraphGeometry(  depth + 1, shape.getGeometry());

                          }

                        // Must run on every pass, or the loop would never end.
                        sgt.advance();
                    }
                }
        // If the selected node was not met during the traversal, the selection is dropped.
        if (_selectedComponent == null) _selectedNode = null;
    }

}
