/*
 * Panel of AWT buttons that edits the vertex, edge and face selection of each indexed face set in
 * the desktop's scene graph, and can delete or cut the mesh by that selection. actionPerformed
 * matches the event source against the button fields and calls one operation; updateState then
 * refreshes the steps text, enables the operation buttons by whether a scene graph is loaded, and
 * renders. Most operations walk the scene graph with WrlSceneGraphTraversal and handle each
 * WrlShape whose geometry is a WrlIndexedFaceSet. They read the selection with shape-local indices
 * and set it with global ones, formed as getFirstVertex, getFirstEdge or getFirstFace of the shape
 * plus the local index. The _steps field is the panel state the operations share: it sets how many
 * passes the dilate methods run, and through them the erode methods. The two operations that
 * change geometry rebuild the face set's existing face and edge tables and remake the selection
 * afterwards.
 */
import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import mesh.GraphEdge;
import mesh.GraphFaces;
import mesh.Partition;
import mesh.VecFloat;
import mesh.VecInt;

import wrl.WrlIndexedFaceSet;
import wrl.WrlNode;
import wrl.WrlSceneGraph;
import wrl.WrlSceneGraphTraversal;
import wrl.WrlSelection;
import wrl.WrlShape;

public class J3DPanelSelection
  extends J3DPanel
  implements ItemListener, ActionListener
{
  /**
   * Operation codes passed as type to selectVertices, selectEdges and selectFaces. Only the
   * boundary, regular and singular codes have cases there, and a code without a case in the called
   * method selects nothing. selectVertices has no boundary case, so vertex boundaries go through
   * selectVerticesBoundary instead.
   */
  public static final int SELECT_NONE     = -1;
  public static final int SELECT_CLEAR    = 0; // clear selection
  public static final int SELECT_INVERT   = 1; // invert selection
  public static final int SELECT_DELETE   = 2; // delete selected elements
  public static final int SELECT_BOUNDARY = 3; // boundary
  public static final int SELECT_REGULAR  = 4; // regular
  public static final int SELECT_SINGULAR = 5; // singular
  public static final int SELECT_DILATE   = 6; // dilate
  public static final int SELECT_ERODE    = 7; // erode

  /**
   * One button per operation and element kind. actionPerformed tells them apart only by identity
   * with the event source, so each field must hold the very object created for its row and column.
   */
  private Button _button_SELECT_VERTICES_CLEAR;
  private Button _button_SELECT_VERTICES_INVERT;
  private Button _button_SELECT_VERTICES_DELETE;
  private Button _button_SELECT_VERTICES_BOUNDARY;
  private Button _button_SELECT_VERTICES_REGULAR;
  private Button _button_SELECT_VERTICES_SINGULAR;
  private Button _button_SELECT_VERTICES_DILATE;
  private Button _button_SELECT_VERTICES_ERODE;
  private Button _button_SELECT_VERTICES_CONNECTED;
  private Button _button_SELECT_VERTICES_SHAPE;

  private Button _button_SELECT_EDGES_CLEAR;
  private Button _button_SELECT_EDGES_INVERT;
  private Button _button_SELECT_EDGES_DELETE;
  private Button _button_SELECT_EDGES_BOUNDARY;
  private Button _button_SELECT_EDGES_REGULAR;
  private Button _button_SELECT_EDGES_SINGULAR;
  private Button _button_SELECT_EDGES_DILATE;
  private Button _button_SELECT_EDGES_ERODE;
  private Button _button_SELECT_EDGES_CONNECTED;
  private Button _button_SELECT_EDGES_SHAPE;
  /**
   * Only edges and faces have a CUT button; the CUT row in the constructor leaves the vertex
   * column empty.
   */
  private Button _button_SELECT_EDGES_CUT;

  private Button _button_SELECT_FACES_CLEAR;
  private Button _button_SELECT_FACES_INVERT;
  private Button _button_SELECT_FACES_DELETE;
  private Button _button_SELECT_FACES_BOUNDARY;
  private Button _button_SELECT_FACES_REGULAR;
  private Button _button_SELECT_FACES_SINGULAR;
  private Button _button_SELECT_FACES_DILATE;
  private Button _button_SELECT_FACES_ERODE;
  private Button _button_SELECT_FACES_CONNECTED;
  private Button _button_SELECT_FACES_SHAPE;
  /**
   * Cutting by faces first selects the edges that bound the selected faces, then cuts along them.
   */
  private Button _button_SELECT_FACES_CUT;


  /**
   * Number of passes the dilate methods run. It starts at 1, and the STEPS handlers in
   * actionPerformed never set it below 1: typed values under 1 become 1, and LESS stops at 1.
   */
  private int        _steps = 1;
  /**
   * Shows _steps. updateText writes to it, and actionPerformed parses it when the field fires an
   * action.
   */
  private TextField  _textField_STEPS = null;
  private Button     _button_STEPS_MORE;
  private Button     _button_STEPS_LESS;
  
  /**
   * Supplies the current scene graph through getWrl and receives render, warning-status and
   * replaceWrl calls; set once in the constructor.
   */
  private J3DDesktop  _desktop = null;

  /**
   * Lays out a grid of rows with a label in the first column and V, E and F buttons in the other
   * three. The STEPS row holds the text field and the MORE and LESS buttons instead.
   */
  public J3DPanelSelection(int width, int height, int ybuffer, int xbuffer, J3DDesktop desktop)
  {
    int xx = 0;
    int yy = 0;
    int dx = 0;
    int dy = 0;
    int cols[] = null;
    String text = null;

    _desktop = desktop;

    // With a null layout nothing moves components, so every label and button below is placed by
    // its own bounds.
    setLayout(null);
    setSize(width, height);
    setBackground(g120);

    dy = 20;

    // Each button column is a sixth of the width left after three buffers, by integer division.
    // Example with width 200 and xbuffer 5: dx is 185/6, which is 30.
    dx = (width-3*xbuffer)/6;
    // The label column takes what remains after the three button columns and five buffers, so the
    // right margin works out to exactly xbuffer. With width 200 and xbuffer 5, xx is 200-90-25 =
    // 85, the columns start at 5, 95, 130 and 165, and the last button ends at 195.
    xx = width-3*dx-5*xbuffer;

    // x positions of the label column and of the V, E and F button columns
    cols = new int[4];
    cols[0] = xbuffer;
    cols[1] = cols[0]+xx+xbuffer;
    cols[2] = cols[1]+dx+xbuffer;
    cols[3] = cols[2]+dx+xbuffer;

    // The top margin reuses xbuffer, while the rows below are spaced by ybuffer.
    yy = xbuffer;
    text = "CLEAR";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_CLEAR =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_CLEAR =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_CLEAR =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += (dy+ybuffer);
    text = "INVERT";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_INVERT =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_INVERT =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_INVERT =
    newButton("F", cols[3], yy, dx, dy, this, this);

    // Advancing two rows leaves one empty row between groups of operations. The same doubling
    // comes before the DILATE, CONNECTED and DELETE groups.
    yy += 2*(dy+ybuffer);
    text = "BOUNDARY";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_BOUNDARY =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_BOUNDARY =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_BOUNDARY =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += (dy+ybuffer);
    text = "REGULAR";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_REGULAR =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_REGULAR =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_REGULAR =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += (dy+ybuffer);
    text = "SINGULAR";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_SINGULAR =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_SINGULAR =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_SINGULAR =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += 2*(dy+ybuffer);
    text = "DILATE";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_DILATE =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_DILATE =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_DILATE =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += (dy+ybuffer);
    text = "ERODE";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_ERODE =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_ERODE =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_ERODE =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += (dy+ybuffer);
    text = "STEPS";
    newLabel(text, g120, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    // The steps field sits in the V column, with MORE and LESS in the E and F columns; all three
    // feed actionPerformed.
    _textField_STEPS =
    newTextField("", cols[1], yy, dx, dy, this, this);
    _button_STEPS_MORE =
    newButton("MORE", cols[2], yy, dx, dy, this, this);
    _button_STEPS_LESS =
    newButton("LESS", cols[3], yy, dx, dy, this, this);

    yy += 2*(dy+ybuffer);
    text = "CONNECTED";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_CONNECTED =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_CONNECTED =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_CONNECTED =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += (dy+ybuffer);
    text = "SHAPE";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_SHAPE =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_SHAPE =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_SHAPE =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += 2*(dy+ybuffer);
    text = "DELETE";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_VERTICES_DELETE =
    newButton("V", cols[1], yy, dx, dy, this, this);
    _button_SELECT_EDGES_DELETE =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_DELETE =
    newButton("F", cols[3], yy, dx, dy, this, this);

    yy += (dy+ybuffer);
    // CUT has no vertex button, so cols[1] stays empty in this row.
    text = "CUT";
    newLabel(text, g080, g240, Label.CENTER, cols[0], yy, xx, dy, this);
    _button_SELECT_EDGES_CUT =
    newButton("E", cols[2], yy, dx, dy, this, this);
    _button_SELECT_FACES_CUT =
    newButton("F", cols[3], yy, dx, dy, this, this);

    // Must come after the text field is created, since updateText writes into it.
    updateText();
  }

  /**
   * Pads the value with two spaces. actionPerformed trims the field text before parsing, so the
   * padding does not stop the value from being read back.
   */
  public void updateText()
  {
    _textField_STEPS.setText(
    "  "+_steps
    );
  }

  /**
   * Called at the end of every action to bring the panel back in line with the desktop's scene
   * graph and redraw it.
   */
  public void updateState()
  {
    updateText();

    WrlSceneGraph wrl = _desktop.getWrl();

    boolean b = wrl != null;

    // Builds a selection for a loaded scene graph that lacks one, so the operations can use
    // getSelection directly.
    if (b && !wrl.hasSelection())
      wrl.makeSelection();

    // The steps field and the MORE and LESS buttons are not touched here; only the operation
    // buttons listed follow whether a scene graph is loaded.
    _button_SELECT_VERTICES_CLEAR.setEnabled(b);
    _button_SELECT_VERTICES_INVERT.setEnabled(b);
    _button_SELECT_VERTICES_DELETE.setEnabled(b);
    _button_SELECT_VERTICES_BOUNDARY.setEnabled(b);
    _button_SELECT_VERTICES_REGULAR.setEnabled(b);
    _button_SELECT_VERTICES_SINGULAR.setEnabled(b);
    _button_SELECT_VERTICES_DILATE.setEnabled(b);
    _button_SELECT_VERTICES_CONNECTED.setEnabled(b);
    _button_SELECT_VERTICES_ERODE.setEnabled(b);
    _button_SELECT_VERTICES_SHAPE.setEnabled(b);

    _button_SELECT_EDGES_CLEAR.setEnabled(b);
    _button_SELECT_EDGES_INVERT.setEnabled(b);
    _button_SELECT_EDGES_DELETE.setEnabled(b);
    _button_SELECT_EDGES_BOUNDARY.setEnabled(b);
    _button_SELECT_EDGES_REGULAR.setEnabled(b);
    _button_SELECT_EDGES_SINGULAR.setEnabled(b);
    _button_SELECT_EDGES_DILATE.setEnabled(b);
    _button_SELECT_EDGES_ERODE.setEnabled(b);
    _button_SELECT_EDGES_SHAPE.setEnabled(b);
    _button_SELECT_EDGES_CUT.setEnabled(b);

    _button_SELECT_FACES_CLEAR.setEnabled(b);
    _button_SELECT_FACES_INVERT.setEnabled(b);
    _button_SELECT_FACES_DELETE.setEnabled(b);
    _button_SELECT_FACES_BOUNDARY.setEnabled(b);
    _button_SELECT_FACES_REGULAR.setEnabled(b);
    _button_SELECT_FACES_SINGULAR.setEnabled(b);
    _button_SELECT_FACES_DILATE.setEnabled(b);
    _button_SELECT_FACES_ERODE.setEnabled(b);
    _button_SELECT_FACES_CONNECTED.setEnabled(b);
    _button_SELECT_FACES_SHAPE.setEnabled(b);
    _button_SELECT_FACES_CUT.setEnabled(b);

    _desktop.render();
  }

  /**
   * Any item change only triggers a redraw; the panel's state is left as it is.
   */
  public void itemStateChanged(ItemEvent e)
  {
    String item = (String) e.getItem();
    Object source = e.getSource();

    _desktop.render();
  }

  /**
   * Dispatches on the identity of the event source; the first matching branch runs, and every path
   * then ends in updateState and a render. wrl may be null: CLEAR and INVERT test for it here, and
   * every other operation returns at once on null.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    String command = e.getActionCommand();

    WrlSceneGraph wrl = _desktop.getWrl();

    if      (source == _button_SELECT_VERTICES_CLEAR)
    {
      if (wrl != null)
        wrl.getSelection().clearAllVertices();
    }
    else if (source == _button_SELECT_VERTICES_INVERT)
    {
      if (wrl != null)
        wrl.getSelection().invertAllVertices();
    }
    else if (source == _button_SELECT_VERTICES_DELETE)
    {
      deleteSelectedVertices(wrl);
    }
    else if (source == _button_SELECT_VERTICES_BOUNDARY)
    {
      selectVerticesBoundary(wrl);
    }
    else if (source == _button_SELECT_VERTICES_REGULAR)
    {
      selectVertices(wrl, SELECT_REGULAR);
    }
    else if (source == _button_SELECT_VERTICES_SINGULAR)
    {
      selectVertices(wrl, SELECT_SINGULAR);
    }
    else if (source == _button_SELECT_VERTICES_DILATE)
    {
      selectVerticesDilate(wrl);
    }
    else if (source == _button_SELECT_VERTICES_ERODE)
    {
      selectVerticesErode(wrl);
    }
    else if (source == _button_SELECT_VERTICES_CONNECTED)
    {
      selectConnectedVertices(wrl);
    }
    else if (source == _button_SELECT_VERTICES_SHAPE)
    {
      selectVerticesShape(wrl);
    }
    else if (source == _button_SELECT_EDGES_CLEAR)
    {
      if (wrl != null)
        wrl.getSelection().clearAllEdges();
    }
    else if (source == _button_SELECT_EDGES_INVERT)
    {
      if (wrl != null)
        wrl.getSelection().invertAllEdges();
    }
    else if (source == _button_SELECT_EDGES_DELETE)
    {
      deleteSelectedEdges(wrl);
    }
    else if (source == _button_SELECT_EDGES_BOUNDARY)
    {
      selectEdges(wrl, SELECT_BOUNDARY);
    }
    else if (source == _button_SELECT_EDGES_REGULAR)
    {
      selectEdges(wrl, SELECT_REGULAR);
    }
    else if (source == _button_SELECT_EDGES_SINGULAR)
    {
      selectEdges(wrl, SELECT_SINGULAR);
    }
    else if (source == _button_SELECT_EDGES_DILATE)
    {
      selectEdgesDilate(wrl);
    }
    else if (source == _button_SELECT_EDGES_ERODE)
    {
      selectEdgesErode(wrl);
    }
    else if (source == _button_SELECT_EDGES_CONNECTED)
    {
      selectConnectedEdges(wrl);
    }
    else if (source == _button_SELECT_EDGES_CUT)
    {
      cutThroughSelectedEdges(wrl);
    }
    else if (source == _button_SELECT_EDGES_SHAPE)
    {
      selectEdgesShape(wrl);
    }
    else if (source == _button_SELECT_FACES_CLEAR)
    {
      if (wrl != null)
        wrl.getSelection().clearAllFaces();
    }
    else if (source == _button_SELECT_FACES_INVERT)
    {
      if (wrl != null)
        wrl.getSelection().invertAllFaces();
    }
    else if (source == _button_SELECT_FACES_DELETE)
    {
      deleteSelectedFaces(wrl);
    }
    else if (source == _button_SELECT_FACES_BOUNDARY)
    {
      selectFacesBoundary(wrl);
    }
    else if (source == _button_SELECT_FACES_REGULAR)
    {
      selectFaces(wrl, SELECT_REGULAR);
    }
    else if (source == _button_SELECT_FACES_SINGULAR)
    {
      selectFaces(wrl, SELECT_SINGULAR);
    }
    else if (source == _button_SELECT_FACES_DILATE)
    {
      selectFacesDilate(wrl);
    }
    else if (source == _button_SELECT_FACES_ERODE)
    {
      selectFacesErode(wrl);
    }
    else if (source == _button_SELECT_FACES_CONNECTED)
    {
      selectConnectedFaces(wrl);
    }
    else if (source == _button_SELECT_FACES_SHAPE)
    {
      selectFacesShape(wrl);
    }
    else if (source == _button_SELECT_FACES_CUT)
    {
      cutThroughBoundaryOfSelectedFaces(wrl);
    }
    else if (source == _textField_STEPS)
    {
      // Parses the trimmed text: "  4" gives 4, and "0" or "-3" give 1. Text that is not an
      // integer throws, the catch leaves k at the old _steps, and updateState below writes that
      // old value back into the field.
      String text = _textField_STEPS.getText().trim();
      int k = _steps;
      try
      {
        k = (Integer.valueOf(text)).intValue();
        if (k < 1) k = 1;
      }
      catch (Exception ee)
      {
      }
      _steps = k;
    }
    else if (source == _button_STEPS_MORE)
    {
      _steps++;
    }
    else if (source == _button_STEPS_LESS)
    {
      if (_steps > 1) _steps--;
    }

    // Runs for every source, including unmatched ones, so the panel reflects the scene graph after
    // any action event.
    updateState();
    _desktop.render();
  }

  /**
   * Adds to the edge selection each edge with exactly one selected face next to it: edges between
   * a selected and an unselected face, and mesh boundary edges of selected faces. Edges already
   * selected stay selected, since it only sets indices.
   */
  public void selectBoundaryEdgesOfSelectedFaces(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    // Marks the scene graph as not done while the selection changes; it is marked changed and done
    // again at the end.
    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nEdges = ifs.getNumberOfEdges();
          VecInt coordIndex = ifs.getCoordIndex();

          GraphFaces edges  = ifs.getEdges();

          int c = 0;
          int e = 0;
          int k = 0;
          int edge_faces = 0;
          GraphEdge edge = null;

          int[] count = new int[nEdges];  // number of selected faces next to
                                          // each edge

          for (e = 0; e < nEdges; e++)
            count[e] = 0;

          // Edges are reached through the edge list of each vertex c, and each visit adds the
          // number of selected faces of edge e. getFaceIndex with the shape index takes the local
          // face number and is negative for an unselected face.
          for (c = 0; c < nCoord; c++)
          {
            for (edge = edges.getFirstEdge(c);
            edge != null;
            edge = edges.getNextEdge(edge))
            {
              e = edge.getIndex();

              edge_faces = edges.getNumberOfEdgeFaces(e);

              for (k = 0; k < edge_faces; k++)
              {
                if (selection.getFaceIndex(
                shape_index,
                edges.getEdgeFace(e, k)) >= 0)
                  count[e]++;
              }
            }
          }

          // For an edge reached once, a selected face and an unselected face give a count of 1 and
          // the edge is added, while two selected faces give 2 and it is skipped. setEdgeIndex
          // takes a global index, so with getFirstEdge 40 and e 3 it sets 43.
          for (e = 0; e < nEdges; e++)
            if (count[e] == 1)
            {
              selection.setEdgeIndex(
              selection.getFirstEdge(shape_index)+e);
            }
        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);
  }

  /**
   * Adds every face that has at least one selected edge among its sides. Faces are found by
   * walking coordIndex, where each face ends at a negative entry.
   */
  private void selectFacesIncidentToSelectedEdges(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          VecInt coordIndex = ifs.getCoordIndex();

          GraphFaces edges  = ifs.getEdges();

          int n1 = 0;
          int c0 = 0;
          int c1 = 0;
          int j = 0;
          int k = 0;
          int faceIndex = 0;

          // n1 scans for face terminators. j is the position of the current face's first corner,
          // and faceIndex is the face's number in coordIndex order, used as its local face number.
          for (n1 = 0; n1 < coordIndex.size(); n1++)
          {
            if (coordIndex.get(n1) < 0)
            {
              c0 = coordIndex.get(j);

              for (k = j; k < n1; k++)
              {
                // Walks the sides from c0 to c1, wrapping the last corner back to the first. For a
                // face 4 7 9 -1 starting at j=0 with n1=3, the sides are 4-7, 7-9 and 9-4.
                if (k+1 == n1)
                  c1 = coordIndex.get(j);
                else
                  c1 = coordIndex.get(k+1);

                // getEdge can give null for a pair with no edge; such a side is skipped.
                GraphEdge edge = edges.getEdge(c0, c1);

                if (
                edge != null &&
                selection.getEdgeIndex(
                shape_index,
                edge.getIndex()) >= 0)
                {
                  // One selected side is enough; break ends the side scan so the face is set only
                  // once.
                  selection.setFaceIndex(
                  selection.getFirstFace(shape_index)+faceIndex);
                  break;
                }

                c0 = c1;
              }

              // The next face starts after the terminator. Corners after the last negative entry
              // never close a face and are not examined.
              j = n1+1;
              faceIndex++;
            }
          }

        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);
  }

  /**
   * Adds every face that has at least one corner on a selected vertex; the corner scan stops at
   * the first hit.
   */
  private void selectFacesIncidentToSelectedVertices(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          VecInt coordIndex = ifs.getCoordIndex();

          int n1 = 0;
          int k = 0;
          int j = 0;
          int faceIndex = 0;

          for (n1 = 0; n1 < coordIndex.size(); n1++)
          {
            if (coordIndex.get(n1) < 0)
            {
              for (k = j; k < n1; k++)
              {
                if (selection.getVertexIndex(shape_index, coordIndex.get(k))
                >= 0)
                {
                  selection.setFaceIndex(
                  selection.getFirstFace(shape_index)+faceIndex);
                  break;
                }

              }

              j = n1+1;
              faceIndex++;
            }
          }

        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);
  }

  /**
   * Rebuilds each face set, keeping only unselected faces, dropping the vertices no kept face uses
   * and renumbering the rest in order of first use. Coordinates, colors, normals and texture
   * coordinates are carried along by their binding and swapped into the face set's own vectors.
   * Existing face and edge tables are then rebuilt and the selection is remade, because every
   * index count may have changed.
   */
  public void deleteSelectedFaces(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;

    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nFaces = ifs.getNumberOfFaces();
          int nNewFaces = 0;

          int faceIndex = 0;
          int vertexIndex = 0;
          int newVertexIndex = 0;

          boolean save_face = false;

          VecFloat coordValue = ifs.getCoordValue();
          VecInt   coordIndex = ifs.getCoordIndex();

          int colorBinding = ifs.getColorBinding();

          VecFloat colorValue = ifs.getColorValue();
          VecInt   colorIndex = ifs.getColorIndex();

          int normalBinding = ifs.getNormalBinding();

          VecFloat normalValue = ifs.getNormalValue();
          VecInt   normalIndex = ifs.getNormalIndex();

          int texCoordBinding = ifs.getTexCoordBinding();

          VecFloat texCoordValue = ifs.getTexCoordValue();
          VecInt   texCoordIndex = ifs.getTexCoordIndex();

          VecFloat newCoordValue = new VecFloat();
          VecInt   newCoordIndex = new VecInt();

          VecFloat newColorValue = new VecFloat();
          VecInt   newColorIndex = new VecInt();

          VecFloat newNormalValue = new VecFloat();
          VecInt   newNormalIndex = new VecInt();

          VecFloat newTexCoordValue = new VecFloat();
          VecInt   newTexCoordIndex = new VecInt();

          // newIndex maps an old vertex number to its new one and stays -1 until a kept face first
          // uses that vertex. Example: kept faces 5 2 8 -1 and 2 8 3 -1 renumber 5, 2, 8 and 3 as
          // 0, 1, 2 and 3, giving the new coordIndex 0 1 2 -1 1 2 3 -1.
          int[] newIndex = new int[nCoord];

          for (vertexIndex = 0; vertexIndex < nCoord; vertexIndex++)
            newIndex[vertexIndex] = -1;

          int j = 0;
          int k = 0;
          int n = 0;

          for (n = 0; n < coordIndex.size(); n++)
          {
            if (coordIndex.get(n) < 0)
            {
              // A face is kept when its selection index is negative, that is, when it is not
              // selected.
              save_face =
              selection.getFaceIndex(
                shape_index,
                faceIndex) < 0;

              if (save_face)
              {
                for (k = j; k < n; k++)
                {
                  vertexIndex = coordIndex.get(k);

                  newVertexIndex = newIndex[vertexIndex];

                  // On a vertex's first use, its new number is the count of vertices already
                  // copied (size/3, since each position is three floats). Its per-vertex colors
                  // and normals are copied as triples and its texture coordinates as pairs at the
                  // same time.
                  if (newVertexIndex < 0)
                  {
                    newIndex[vertexIndex] = newVertexIndex =
                    newCoordValue.size()/3;

                    newCoordValue.pushBack(coordValue.get(3*vertexIndex+0));
                    newCoordValue.pushBack(coordValue.get(3*vertexIndex+1));
                    newCoordValue.pushBack(coordValue.get(3*vertexIndex+2));

                    if (colorBinding == WrlIndexedFaceSet.PB_PER_VERTEX)
                    {
                      newColorValue.pushBack(colorValue.get(3*vertexIndex+0));
                      newColorValue.pushBack(colorValue.get(3*vertexIndex+1));
                      newColorValue.pushBack(colorValue.get(3*vertexIndex+2));
                    }

                    if (normalBinding == WrlIndexedFaceSet.PB_PER_VERTEX)
                    {
                      newNormalValue.pushBack(normalValue.get(3*vertexIndex+0));
                      newNormalValue.pushBack(normalValue.get(3*vertexIndex+1));
                      newNormalValue.pushBack(normalValue.get(3*vertexIndex+2));
                    }

                    if (texCoordBinding == WrlIndexedFaceSet.PB_PER_VERTEX)
                    {
                      newTexCoordValue.pushBack(texCoordValue.get(2*vertexIndex+0));
                      newTexCoordValue.pushBack(texCoordValue.get(2*vertexIndex+1));
                    }
                  }

                  // Per-corner indices are read at the same position k as the corner in
                  // coordIndex, so they stay aligned with the new coordIndex; the values they
                  // point to are left untouched.
                  newCoordIndex.pushBack(newVertexIndex);

                  if (colorBinding == WrlIndexedFaceSet.PB_PER_CORNER)
                    newColorIndex.pushBack(colorIndex.get(k));

                  if (normalBinding == WrlIndexedFaceSet.PB_PER_CORNER)
                    newNormalIndex.pushBack(normalIndex.get(k));

                  if (texCoordBinding == WrlIndexedFaceSet.PB_PER_CORNER)
                    newTexCoordIndex.pushBack(texCoordIndex.get(k));
                }

                // Each kept face, and each per-corner index list with it, is closed with -1 in
                // step with coordIndex.
                newCoordIndex.pushBack(-1);

                if (colorBinding == WrlIndexedFaceSet.PB_PER_CORNER)
                  newColorIndex.pushBack(-1);

                if (normalBinding == WrlIndexedFaceSet.PB_PER_CORNER)
                  newNormalIndex.pushBack(-1);

                if (texCoordBinding == WrlIndexedFaceSet.PB_PER_CORNER)
                  newTexCoordIndex.pushBack(-1);

                // Per-face data has either one index per face, and then only that index is copied,
                // or no index list and one value triple per face, which is copied instead. Texture
                // coordinates have no per-face case here.
                if (colorBinding == WrlIndexedFaceSet.PB_PER_FACE)
                {
                  if (colorIndex.size() > 0)
                    newColorIndex.pushBack(colorIndex.get(faceIndex));
                  else
                  {
                    newColorValue.pushBack(colorValue.get(3*faceIndex+0));
                    newColorValue.pushBack(colorValue.get(3*faceIndex+1));
                    newColorValue.pushBack(colorValue.get(3*faceIndex+2));
                  }
                }

                if (normalBinding == WrlIndexedFaceSet.PB_PER_FACE)
                {
                  if (normalIndex.size() > 0)
                    newNormalIndex.pushBack(normalIndex.get(faceIndex));
                  else
                  {
                    newNormalValue.pushBack(normalValue.get(3*faceIndex+0));
                    newNormalValue.pushBack(normalValue.get(3*faceIndex+1));
                    newNormalValue.pushBack(normalValue.get(3*faceIndex+2));
                  }
                }

                nNewFaces++;
              }

              j = n+1;
              faceIndex++;
            }
          }

          // The rebuilt vectors take the place of the ones read from ifs. Each attribute is
          // swapped only for the binding it was rebuilt under, and for per-face data only the
          // index list or the value list, as chosen above.
          coordValue.swap(newCoordValue);
          coordIndex.swap(newCoordIndex);

          switch (colorBinding)
          {
            case WrlIndexedFaceSet.PB_PER_VERTEX :
              colorValue.swap(newColorValue);
              break;
            case WrlIndexedFaceSet.PB_PER_FACE :
              if (colorIndex.size() > 0)
                colorIndex.swap(newColorIndex);
              else
                colorValue.swap(newColorValue);
              break;
            case WrlIndexedFaceSet.PB_PER_CORNER :
              colorIndex.swap(newColorIndex);
              break;
          }

          switch (normalBinding)
          {
            case WrlIndexedFaceSet.PB_PER_VERTEX :
              normalValue.swap(newNormalValue);
              break;
            case WrlIndexedFaceSet.PB_PER_FACE :
              if (normalIndex.size() > 0)
                normalIndex.swap(newNormalIndex);
              else
                normalValue.swap(newNormalValue);
              break;
            case WrlIndexedFaceSet.PB_PER_CORNER :
              normalIndex.swap(newNormalIndex);
              break;
          }

          switch (texCoordBinding)
          {
            case WrlIndexedFaceSet.PB_PER_VERTEX :
              texCoordValue.swap(newTexCoordValue);
              break;
            case WrlIndexedFaceSet.PB_PER_CORNER :
              texCoordIndex.swap(newTexCoordIndex);
              break;
          }

          // Faces and edges refer to the old numbering, so the tables the face set already has are
          // rebuilt from the new coordIndex.
          if (ifs.hasFaces())
            ifs.makeFaces();

          if (ifs.hasEdges())
            ifs.makeEdges();
        }
      }

      traversal.advance();
    }

    // Remade once after all shapes, since the vertex, edge and face ranges of every shape may have
    // changed size.
    wrl.makeSelection();

    wrl.setHasChanged(true);
    wrl.setDone(true);

    _desktop.setWarningStatus(wrl.getHasChanged());
  }

  /**
   * Deletes every face with a selected edge, together with the faces already selected. Edges go
   * away only as a consequence of removing the faces that use them.
   */
  private void deleteSelectedEdges(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    selectFacesIncidentToSelectedEdges(wrl);
    deleteSelectedFaces(wrl);
  }

  /**
   * Deletes every face touching a selected vertex, plus the faces already selected; a vertex
   * disappears only when no kept face still uses it.
   */
  private void deleteSelectedVertices(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlSelection selection = wrl.getSelection();

    selectFacesIncidentToSelectedVertices(wrl);
    deleteSelectedFaces(wrl);
  }

  /**
   * Extends a vertex selection to whole shapes: any shape with at least one selected vertex gets
   * all its vertices selected. It works on global indices alone, with shape s covering
   * getFirstVertex(s) up to but not including getFirstVertex(s+1), so it needs no traversal.
   * Progress is printed to standard error.
   */
  public void selectVerticesShape(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    System.err.println("J3DPanelSelection.selectVerticesShape() {");

    wrl.setDone(false);

    WrlSelection selection = wrl.getSelection();

    int nShapes = selection.getNumberOfShapes();

    System.err.println("  nShapes = "+nShapes);

    int k=0;
    int firstVertex = selection.getFirstVertex(0);

    for (int shape_index = 0; shape_index < nShapes; shape_index++)
    {
      // The next shape's first vertex ends the range, so it is also read for one past the last
      // shape. Example: first vertices 0, 10 and 25 put shape 1 at 10 through 24.
      int nextFirstVertex = selection.getFirstVertex(shape_index+1);
      boolean any_selected_vertices = false;

      // The scan stops at the first selected vertex it finds.
      for (k = firstVertex;
      k < nextFirstVertex && any_selected_vertices == false;
      k++)
        if (selection.getVertexIndex(k) >= 0)
          any_selected_vertices = true;

      if (any_selected_vertices == true)
      {
        System.err.println("  shape "+shape_index+" has selected vertices");

        for (k = firstVertex; k < nextFirstVertex; k++)
          selection.setVertexIndex(k);
      }

      firstVertex = nextFirstVertex;
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);

    System.err.println("}");
  }

  /**
   * Same scheme as selectVerticesShape, over the global edge ranges given by getFirstEdge.
   */
  public void selectEdgesShape(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    System.err.println("J3DPanelSelection.selectEdgesShape() {");

    wrl.setDone(false);

    WrlSelection selection = wrl.getSelection();

    int nShapes = selection.getNumberOfShapes();

    int k=0;
    int firstEdge = selection.getFirstEdge(0);

    for (int shape_index = 0; shape_index < nShapes; shape_index++)
    {
      int nextFirstEdge = selection.getFirstEdge(shape_index+1);
      boolean any_selected_edges = false;

      for (k = firstEdge;
      k < nextFirstEdge && any_selected_edges == false;
      k++)
        if (selection.getEdgeIndex(k) >= 0)
          any_selected_edges = true;

      if (any_selected_edges == true)
      {
        for (k = firstEdge; k < nextFirstEdge; k++)
          selection.setEdgeIndex(k);
      }

      firstEdge = nextFirstEdge;
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);

    System.err.println("}");
  }

  /**
   * Same scheme as selectVerticesShape, over the global face ranges given by getFirstFace.
   */
  public void selectFacesShape(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    System.err.println("J3DPanelSelection.selectFacesShape() {");

    wrl.setDone(false);

    WrlSelection selection = wrl.getSelection();

    int nShapes = selection.getNumberOfShapes();

    int k=0;
    int firstFace = selection.getFirstFace(0);

    for (int shape_index = 0; shape_index < nShapes; shape_index++)
    {
      int nextFirstFace = selection.getFirstFace(shape_index+1);
      boolean any_selected_faces = false;

      for (k = firstFace;
      k < nextFirstFace && any_selected_faces == false;
      k++)
        if (selection.getFaceIndex(k) >= 0)
          any_selected_faces = true;

      if (any_selected_faces == true)
      {
        for (k = firstFace; k < nextFirstFace; k++)
          selection.setFaceIndex(k);
      }

      firstFace = nextFirstFace;
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);

    System.err.println("}");
  }

  /**
   * Splits the mesh along the selected edges by giving the faces on each side of a cut their own
   * copies of the vertices on it. coordIndex keeps its length and face order, so per-face and
   * per-corner data stay aligned, and new vertices are appended with copies of their per-vertex
   * values. Afterwards faces, edges and the selection are rebuilt and the desktop receives the
   * scene graph through replaceWrl.
   */
  public void cutThroughSelectedEdges(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nEdges = ifs.getNumberOfEdges();

          VecInt coordIndex = ifs.getCoordIndex();
          GraphFaces edges  = ifs.getEdges();

          // cut marks the selected edges and on_cut marks both ends of each one; cut entries for
          // edges never reached in the vertex lists keep Java's default of false.
          boolean[] cut = new boolean[nEdges];
          boolean[] on_cut = new boolean[nCoord];
          boolean any_cut_edges = false;

          int c = 0;
          int e = 0;
          int n = 0;
          GraphEdge edge = null;

          for (c = 0; c < nCoord; c++)
            on_cut[c] = false;

          for (c = 0; c < nCoord; c++)
          {
            for (edge = edges.getFirstEdge(c);
            edge != null;
            edge = edges.getNextEdge(edge))
            {
              e = edge.getIndex();
              cut[e] = selection.getEdgeIndex(shape_index, e) >= 0;

              if (cut[e])
              {
                // Marks both ends of a cut edge: c, from whose list the edge came, and the edge's
                // vertex 1.
                on_cut[c] = on_cut[edge.getVertex(1)] = true;
                any_cut_edges = true;
              }
            }
          }

          if (any_cut_edges)
          {
            // around a vertex of the cut, the faces joined across uncut
            // edges make fans: the first fan keeps the vertex, each other
            // fan gets a copy of it (with its per-vertex values)
            Partition fans = makeFans(coordIndex, edges, cut);

            VecFloat coordValue = ifs.getCoordValue();

            int colorBinding = ifs.getColorBinding();
            VecFloat colorValue = ifs.getColorValue();

            int normalBinding = ifs.getNormalBinding();
            VecFloat normalValue = ifs.getNormalValue();

            int texCoordBinding = ifs.getTexCoordBinding();
            VecFloat texCoordValue = ifs.getTexCoordValue();

            // fanVertex is indexed by the partition's representative, which is a corner position,
            // so it has one slot per coordIndex entry. kept marks the vertices whose original
            // number has already been given to a fan.
            int[] fanVertex = new int[coordIndex.size()];
            boolean[] kept = new boolean[nCoord];

            for (n = 0; n < coordIndex.size(); n++)
              fanVertex[n] = -1;

            for (c = 0; c < nCoord; c++)
              kept[c] = false;

            for (n = 0; n < coordIndex.size(); n++)
            {
              c = coordIndex.get(n);

              // Terminators, and corners of vertices not on the cut, are left unchanged.
              if (c < 0 || on_cut[c] == false)
                continue;

              int r = fans.find(n);

              // The first corner met in a fan decides that fan's vertex, and all later corners of
              // the same fan reuse it.
              if (fanVertex[r] < 0)
              {
                // The first fan met for vertex c keeps c, and each further fan gets a new vertex
                // numbered size/3 of the grown coordinate list, copied from c. Example with 100
                // vertices: if vertex 6 lies inside a cut with one fan on each side, corners of
                // the first fan keep 6 and corners of the second are rewritten to 100.
                if (kept[c] == false)
                {
                  fanVertex[r] = c;
                  kept[c] = true;
                }
                else
                {
                  fanVertex[r] = coordValue.size()/3;

                  coordValue.pushBack(coordValue.get(3*c+0));
                  coordValue.pushBack(coordValue.get(3*c+1));
                  coordValue.pushBack(coordValue.get(3*c+2));

                  if (colorBinding == WrlIndexedFaceSet.PB_PER_VERTEX)
                  {
                    colorValue.pushBack(colorValue.get(3*c+0));
                    colorValue.pushBack(colorValue.get(3*c+1));
                    colorValue.pushBack(colorValue.get(3*c+2));
                  }

                  if (normalBinding == WrlIndexedFaceSet.PB_PER_VERTEX)
                  {
                    normalValue.pushBack(normalValue.get(3*c+0));
                    normalValue.pushBack(normalValue.get(3*c+1));
                    normalValue.pushBack(normalValue.get(3*c+2));
                  }

                  if (texCoordBinding == WrlIndexedFaceSet.PB_PER_VERTEX)
                  {
                    texCoordValue.pushBack(texCoordValue.get(2*c+0));
                    texCoordValue.pushBack(texCoordValue.get(2*c+1));
                  }
                }
              }

              coordIndex.set(n, fanVertex[r]);
            }

            // New vertices and rewritten corners leave the old face and edge tables stale.
            if (ifs.hasFaces())
              ifs.makeFaces();

            if (ifs.hasEdges())
              ifs.makeEdges();
          }
        }
      }

      traversal.advance();
    }

    // The vertex count has grown, so the selection ranges are remade.
    wrl.makeSelection();

    wrl.setHasChanged(true);
    wrl.setDone(true);

    // read before replaceWrl: its rendering clears the flag
    _desktop.setWarningStatus(wrl.getHasChanged());
    _desktop.replaceWrl(wrl);
  }

  /**
   * Cuts the selected faces free from their neighbours: edges with exactly one selected face are
   * selected, then cut. Edges selected before the call are cut as well, because the first step
   * only adds to the edge selection.
   */
  public void cutThroughBoundaryOfSelectedFaces(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    selectBoundaryEdgesOfSelectedFaces(wrl);
    cutThroughSelectedEdges(wrl);
  }

  /**
   * Grows the vertex selection by one edge ring per pass, for _steps passes, within each shape.
   * reached is filled from the selection as it stood at the start of a pass and applied only
   * afterwards, so one pass never spreads further than one edge. Example on a path 0-1-2-3 with 0
   * selected and _steps 2: the first pass selects 0 and 1, the second 0, 1 and 2.
   */
  public void selectVerticesDilate(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nEdges = ifs.getNumberOfEdges();
          VecInt coordIndex = ifs.getCoordIndex();
          GraphFaces edges  = ifs.getEdges();

          int c = 0;
          int c0 = 0;
          int c1 = 0;
          int s = 0;

          boolean[] reached = new boolean[nCoord];
          GraphEdge edge = null;

          for (s = 0; s < _steps; s++)
          {
            // Cleared at the start of each pass so only neighbours of the current selection are
            // counted.
            for (c = 0; c < nCoord; c++)
              reached[c] = false;

            for (c = 0; c < nCoord; c++)
            {
              for (edge = edges.getFirstEdge(c);
              edge != null;
              edge = edges.getNextEdge(edge))
              {
                c0 = edge.getVertex(0);
                c1 = edge.getVertex(1);

                // Each edge spreads the selection both ways, from whichever end is selected.
                if (selection.getVertexIndex(shape_index, c0) >= 0)
                  reached[c1] = true;

                if (selection.getVertexIndex(shape_index, c1) >= 0)
                  reached[c0] = true;
              }
            }

            for (c = 0; c < nCoord; c++)
              if (reached[c] == true)
                selection.setVertexIndex(selection.getFirstVertex(shape_index)+c);
          }
        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);
  }

  /**
   * Erodes by complement: after inverting, dilating and inverting back, a vertex stays selected
   * only if no unselected vertex lies within _steps edges of it. Example on a path 0-1-2-3-4 with
   * 0 to 3 selected and _steps 1: the inverse is 4, dilation gives 3 and 4, and inverting back
   * leaves 0, 1 and 2.
   */
  public void selectVerticesErode(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlSelection selection = wrl.getSelection();

    selection.invertAllVertices();
    selectVerticesDilate(wrl);
    selection.invertAllVertices();
  }

  /**
   * Adds both ends of every edge with exactly one face, that is, the vertices on the mesh
   * boundary.
   */
  public void selectVerticesBoundary(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          GraphFaces edges  = ifs.getEdges();

          int c = 0;
          GraphEdge edge = null;

          for (c = 0; c < nCoord; c++)
          {
            for (edge = edges.getFirstEdge(c);
            edge != null;
            edge = edges.getNextEdge(edge))
            {
              if (edges.getNumberOfEdgeFaces(edge.getIndex()) == 1)
              {
                selection.setVertexIndex(
                selection.getFirstVertex(shape_index)+c);
                selection.setVertexIndex(
                selection.getFirstVertex(shape_index)+edge.getVertex(1));
              }
            }
          }
        }
      }

      traversal.advance();
    }
  }

  /**
   * Adds the vertices that markVertices classes as regular or as singular, according to type;
   * other codes select nothing. Progress is printed to standard error.
   */
  public void selectVertices(WrlSceneGraph wrl, int type)
  {
    if (wrl == null) return;

    System.err.println("J3DPanelSelection.selectVertices() {");

    wrl.setDone(false);

    WrlSelection selection = wrl.getSelection();
    WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal(wrl);
    WrlNode node = null;
    WrlNode geom = null;

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          boolean[] regular = new boolean[nCoord];
          boolean[] singular = new boolean[nCoord];

          // Fills both arrays for this face set only; they are sized to its vertex count.
          markVertices(ifs, regular, singular);

          for (int c = 0; c < nCoord; c++)
          {
            switch (type)
            {
              case SELECT_REGULAR :
                if (regular[c])
                  selection.setVertexIndex(
                  selection.getFirstVertex(shape_index)+c);
                break;
              case SELECT_SINGULAR :
                if (singular[c])
                  selection.setVertexIndex(
                  selection.getFirstVertex(shape_index)+c);
                break;
              default : break;
            }
          }
        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);

    System.err.println("}");
  }

  // regular vertex: all its edges have 2 faces and its faces make one fan;
  // singular vertex: one of its edges has more than 2 faces, or its faces
  // make more than one fan (joined across shared edges)
  private void markVertices(
  WrlIndexedFaceSet ifs, boolean[] regular, boolean[] singular)
  {
    int nCoord = ifs.getNumberOfCoord();
    VecInt coordIndex = ifs.getCoordIndex();
    GraphFaces edges  = ifs.getEdges();

    // boundary collects the ends of one-face edges. fan holds, for each vertex, the fan
    // representative of the first corner seen, or -1 for a vertex that no corner uses.
    boolean[] boundary = new boolean[nCoord];
    int[] fan = new int[nCoord];

    int c = 0;
    int n = 0;
    GraphEdge edge = null;

    for (c = 0; c < nCoord; c++)
    {
      regular[c] = singular[c] = boundary[c] = false;
      fan[c] = -1;
    }

    for (c = 0; c < nCoord; c++)
    {
      for (edge = edges.getFirstEdge(c);
      edge != null;
      edge = edges.getNextEdge(edge))
      {
        int nEdgeFaces = edges.getNumberOfEdgeFaces(edge.getIndex());

        if (nEdgeFaces == 1)
          boundary[c] = boundary[edge.getVertex(1)] = true;
        else if (nEdgeFaces > 2)
          singular[c] = singular[edge.getVertex(1)] = true;
      }
    }

    // With no cut, every shared edge joins corners. A vertex whose corners still land in two parts
    // has faces that meet only at that vertex, as with two triangles touching at one point.
    Partition fans = makeFans(coordIndex, edges, null);

    for (n = 0; n < coordIndex.size(); n++)
    {
      c = coordIndex.get(n);

      if (c >= 0)
      {
        // Comparing each corner's part with the part of the vertex's first corner flags a second
        // fan.
        if (fan[c] < 0)
          fan[c] = fans.find(n);
        else if (fan[c] != fans.find(n))
          singular[c] = true;
      }
    }

    // A vertex that no corner uses is never regular, and a boundary vertex with a single fan is
    // neither regular nor singular.
    for (c = 0; c < nCoord; c++)
      regular[c] = fan[c] >= 0 && !boundary[c] && !singular[c];
  }

  // joins the corners (positions in coordIndex) of the faces that share an
  // edge not marked in cut, at both ends of the edge: a part is one fan of
  // faces around a vertex
  private Partition makeFans(VecInt coordIndex, GraphFaces edges, boolean[] cut)
  {
    // The partition's elements are corners, one per coordIndex position; terminators are included
    // but never joined.
    int nCorners = coordIndex.size();
    Partition fans = new Partition(nCorners);
    VecInt faceFirst = new VecInt();

    int j = 0;
    int k = 0;
    int n = 0;
    int f = 0;

    // faceFirst[f] is the position of face f's first corner, recorded when its terminator is met.
    // Example: 0 1 2 -1 2 1 3 -1 records 0 and 4.
    for (n = 0; n < nCorners; n++)
    {
      if (coordIndex.get(n) < 0)
      {
        faceFirst.pushBack(j);
        j = n+1;
      }
    }

    j = 0;

    // f is the number of the face being walked, counted in coordIndex order. It is compared with
    // the face numbers from getEdgeFace, so both must number faces the same way.
    for (n = 0; n < nCorners; n++)
    {
      if (coordIndex.get(n) < 0)
      {
        j = n+1;
        f++;
        continue;
      }

      // n1 is the next corner of the face, wrapping to the first corner j after the last one or at
      // the end of the list.
      int n1 = (n+1 == nCorners || coordIndex.get(n+1) < 0) ? j : n+1;
      int c0 = coordIndex.get(n);
      int c1 = coordIndex.get(n1);

      GraphEdge edge = edges.getEdge(c0, c1);

      if (edge == null || (cut != null && cut[edge.getIndex()]))
        continue;

      int e = edge.getIndex();
      int nEdgeFaces = edges.getNumberOfEdgeFaces(e);

      // For every other face g on this side, the corner of g at c0 is joined with n and the corner
      // at c1 with n1. Example with 0 1 2 -1 2 1 3 -1: side 1-2 of face 0 joins corner 1 with
      // corner 5 and corner 2 with corner 4. The scan of g runs up to its terminator.
      for (k = 0; k < nEdgeFaces; k++)
      {
        int g = edges.getEdgeFace(e, k);

        if (g != f)
        {
          for (int m = faceFirst.get(g); coordIndex.get(m) >= 0; m++)
          {
            if (coordIndex.get(m) == c0)
              fans.join(n, m);
            else if (coordIndex.get(m) == c1)
              fans.join(n1, m);
          }
        }
      }
    }

    return fans;
  }

  /**
   * Grows the edge selection by one ring per pass: every end of a selected edge is reached, then
   * every edge with a reached end is added. Example on edges a-b, b-c and c-d with a-b selected:
   * one pass adds b-c, and a second adds c-d.
   */
  public void selectEdgesDilate(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nEdges = ifs.getNumberOfEdges();
          int nFaces = ifs.getNumberOfFaces();

          GraphFaces edges  = ifs.getEdges();

          boolean[] reached = new boolean[nCoord];

          int c = 0;
          int s = 0;
          GraphEdge edge = null;

          for (s = 0; s < _steps; s++)
          {
            for (c = 0; c < nCoord; c++)
            {
              reached[c] = false;
            }

            // Reached ends are gathered from the selection as it stood at the start of the pass,
            // before any edge of this pass is set.
            for (c = 0; c < nCoord; c++)
              for (edge = edges.getFirstEdge(c);
              edge != null;
              edge = edges.getNextEdge(edge))
              {
                if (selection.getEdgeIndex(
                shape_index,
                edge.getIndex()) >= 0)
                {
                  reached[edge.getVertex(0)] = true;
                  reached[edge.getVertex(1)] = true;
                }
              }

            for (c = 0; c < nCoord; c++)
            {
              for (edge = edges.getFirstEdge(c);
              edge != null;
              edge = edges.getNextEdge(edge))
              {
                int index = edge.getIndex();

                if (
                reached[edge.getVertex(0)] ||
                reached[edge.getVertex(1)])
                {
                  selection.setEdgeIndex(
                  selection.getFirstEdge(shape_index)+index);
                }

              }
            }
          }
        }
      }

      traversal.advance();
    }
  }

  /**
   * An edge stays selected only if dilating the unselected edges _steps times never reaches it,
   * using the same invert, dilate, invert scheme as selectVerticesErode.
   */
  public void selectEdgesErode(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlSelection selection = wrl.getSelection();

    selection.invertAllEdges();
    selectEdgesDilate(wrl);
    selection.invertAllEdges();
  }

  /**
   * Adds edges by their face count: one face for boundary, two for regular, more than two for
   * singular. An edge with no face matches none of these.
   */
  public void selectEdges(WrlSceneGraph wrl, int type)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          GraphFaces edges  = ifs.getEdges();

          int c = 0;
          GraphEdge edge = null;

          for (c = 0; c < nCoord; c++)
          {
            for (edge = edges.getFirstEdge(c);
            edge != null;
            edge = edges.getNextEdge(edge))
            {
              int index = 
              edge.getIndex();

              int nEdgeFaces =
              edges.getNumberOfEdgeFaces(index);

              switch (type)
              {
                case SELECT_BOUNDARY :
                  if (nEdgeFaces == 1)
                  {
                    selection.setEdgeIndex(
                    selection.getFirstEdge(shape_index)+index);
                  }
                  break;
                case SELECT_REGULAR :
                  if (nEdgeFaces == 2)
                  {
                    selection.setEdgeIndex(
                    selection.getFirstEdge(shape_index)+index);
                  }
                  break;
                case SELECT_SINGULAR :
                  if (nEdgeFaces > 2)
                  {
                    selection.setEdgeIndex(
                    selection.getFirstEdge(shape_index)+index);
                  }
                  break;
                default :
                  break;
              }
            }
          }
        }
      }

      traversal.advance();
    }
  }

  /**
   * Grows the face selection across shared edges, one layer per pass: every face on an edge that
   * has a selected face is reached, then set. Faces that meet only at a vertex do not spread to
   * each other.
   */
  public void selectFacesDilate(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;
    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nFaces = ifs.getNumberOfFaces();
          int nEdges = ifs.getNumberOfEdges();

          VecInt coordIndex = ifs.getCoordIndex();
          GraphFaces edges  = ifs.getEdges();

          int c = 0;
          int f = 0;
          int k = 0;
          int s = 0;

          boolean[] reached = new boolean[nFaces];
          GraphEdge edge = null;

          for (s = 0; s < _steps; s++)
          {
            for (f = 0; f < nFaces; f++)
              reached[f] = false;

            for (c = 0; c < nCoord; c++)
            {
              for (edge = edges.getFirstEdge(c);
              edge != null;
              edge = edges.getNextEdge(edge))
              {
                int index = edge.getIndex();
                int nEdgeFaces = 
                edges.getNumberOfEdgeFaces(index);

                // The face scan stops at the first selected face on the edge.
                boolean has_selected_edge_faces = false;

                for (k = 0;
                k < nEdgeFaces && has_selected_edge_faces == false;
                k++)
                  if (selection.getFaceIndex(
                  shape_index,
                  edges.getEdgeFace(index, k)) >= 0)
                    has_selected_edge_faces = true;

                if (has_selected_edge_faces == true)
                  for (k = 0; k < nEdgeFaces; k++)
                    reached[edges.getEdgeFace(index, k)] = true;
              }
            }

            // reached was filled before any face of this pass was set, so a pass adds exactly one
            // layer.
            for (f = 0; f < nFaces; f++)
            {
              if (reached[f] == true)
              {
                selection.setFaceIndex(
                selection.getFirstFace(shape_index)+f);
              }
            }
          }
        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);
  }

  /**
   * A face stays selected only if dilating the unselected faces _steps times never reaches it.
   */
  public void selectFacesErode(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlSelection selection = wrl.getSelection();

    selection.invertAllFaces();
    selectFacesDilate(wrl);
    selection.invertAllFaces();
  }

  /**
   * Adds every face with at least one vertex on the mesh boundary, including faces that touch it
   * at a single corner. Vertices are marked from one-face edges first, then faces are scanned in
   * coordIndex order with i as the local face number.
   */
  public void selectFacesBoundary(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;

    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          boolean[] reached = new boolean[nCoord];

          int c = 0;
          int i = 0;
          int j = 0;
          int k = 0;
          int n = 0;
          boolean hit = false;

          for (c = 0; c < nCoord; c++)
          {
            reached[c] = false;
          }

          GraphFaces edges  = ifs.getEdges();

          for (c = 0; c < nCoord; c++)
          {
            GraphEdge edge = null;

            for (edge = edges.getFirstEdge(c);
            edge != null;
            edge = edges.getNextEdge(edge))
            {
              if (edges.getNumberOfEdgeFaces(edge.getIndex()) == 1)
              {
                reached[c] = true;
                reached[edge.getVertex(1)] = true;
              }
            }
          }

          VecInt coordIndex = ifs.getCoordIndex();

          i = 0;
          j = 0;
          hit = false; // does the face have reached vertices

          for (n = 0; n < coordIndex.size(); n++)
          {
            if (coordIndex.get(n) < 0)
            {
              hit = false;

              // The corner scan stops at the first boundary vertex, so each face is set at most
              // once.
              for (k = j; k < n && hit == false; k++)
              {
                if (reached[coordIndex.get(k)] == true)
                {
                  selection.setFaceIndex(
                  selection.getFirstFace(shape_index)+i);
                  hit = true;
                }
              }

              j = n+1;
              i++;
            }
          }
        }
      }

      traversal.advance();
    }
  }

  /**
   * Classes vertices with markVertices, then selects faces by their corners, according to type.
   */
  public void selectFaces(WrlSceneGraph wrl, int type)
  {
    if (wrl == null) return;

    WrlSelection selection = wrl.getSelection();
    WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal(wrl);
    WrlNode node = null;
    WrlNode geom = null;

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          boolean[] regular = new boolean[nCoord];
          boolean[] singular = new boolean[nCoord];

          markVertices(ifs, regular, singular);

          VecInt coordIndex = ifs.getCoordIndex();

          // a regular face has only regular vertices,
          // a singular face has a singular vertex
          int i = 0;
          int j = 0;
          int k = 0;
          int n = 0;
          int nRegular = 0;
          int nSingular = 0;

          for (n = 0; n < coordIndex.size(); n++)
          {
            if (coordIndex.get(n) < 0)
            {
              nRegular = nSingular = 0;

              // Counts are per corner, so a vertex repeated in a face counts once for each
              // repetition.
              for (k = j; k < n; k++)
              {
                if (regular[coordIndex.get(k)])
                  nRegular++;
                if (singular[coordIndex.get(k)])
                  nSingular++;
              }

              switch (type)
              {
                // Boundary faces are handled by selectFacesBoundary, so this case adds nothing.
                case SELECT_BOUNDARY :
                  break;
                case SELECT_REGULAR :
                  // n-j is the face's corner count: for 3 4 5 -1 starting at j=0 with n=3, all 3
                  // corners must be regular. An empty face, two terminators in a row, gives n
                  // equal to j and is skipped.
                  if (n > j && nRegular == n-j)
                    selection.setFaceIndex(
                    selection.getFirstFace(shape_index)+i);
                  break;
                case SELECT_SINGULAR :
                  if (nSingular > 0)
                    selection.setFaceIndex(
                    selection.getFirstFace(shape_index)+i);
                  break;
                default :
                  break;
              }

              j = n+1;
              i++;
            }
          }
        }
      }

      traversal.advance();
    }
  }

  /**
   * For each shape with a selected vertex, joins the two ends of every edge into one part, then
   * selects every vertex of each part that holds a selected vertex. A vertex with no edge forms a
   * part of its own, so its state stays as it was.
   */
  public void selectConnectedVertices(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;

    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nEdges = ifs.getNumberOfEdges();
          int nFaces = ifs.getNumberOfFaces();

          int c0 = 0;
          int v = 0;
          Partition partition = null;
          GraphFaces edges  = null;
          GraphEdge edge  = null;

          // Shapes with no selected vertex are skipped without building the partition.
          boolean any_selected_vertices = false;

          for (v = 0;
          v < nCoord && any_selected_vertices == false;
          v++)
            if (selection.getVertexIndex(shape_index, v) >= 0)
            {
              any_selected_vertices = true;
            }

          if (any_selected_vertices)
          {
            partition = new Partition(nCoord);
            edges = ifs.getEdges();

            for (c0 = 0; c0 < nCoord; c0++)
            {
              for (edge = edges.getFirstEdge(c0);
                edge != null;
                edge = edges.getNextEdge(edge))
              {
                partition.join(edge.getVertex(0), edge.getVertex(1));
              }
            }

            // The parts are read only after every edge has been joined.
            partition.makeParts();

            int nParts = partition.getNumberOfParts();

            int p = 0;

            for (p = 0; p < nParts; p++)
            {
              int[] part = partition.getPart(p);
              boolean any_part_vertices = false;

              for (v = 0;
                v < part.length && any_part_vertices == false;
                v++)
                if (selection.getVertexIndex(
                shape_index,
                part[v]) >= 0)
                {
                  any_part_vertices = true;
                }

              if (any_part_vertices)
              {
                for (v = 0; v < part.length; v++)
                  selection.setVertexIndex(
                  selection.getFirstVertex(shape_index)+part[v]);
              }
            }
          }
        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);
  }

  /**
   * For each shape with a selected edge, groups vertices into parts connected by edges and marks a
   * part as reached when an edge listed under one of its vertices is selected. It then selects
   * every edge listed under any vertex of a reached part, and since both ends of an edge share a
   * part, this selects the whole connected piece.
   */
  public void selectConnectedEdges(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;

    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nEdges = ifs.getNumberOfEdges();
          int nFaces = ifs.getNumberOfFaces();

          int c = 0;
          int e = 0;
          int p = 0;

          boolean any_selected_edges = false;

          for (e = 0;
            e < nEdges && any_selected_edges == false;
            e++)
          {
            if (selection.getEdgeIndex(shape_index, e) >= 0)
              any_selected_edges = true;
          }

          if (any_selected_edges)
          {
            GraphFaces edges  = ifs.getEdges();
            GraphEdge edge  = null;

            Partition partition = new Partition(nCoord);

            for (c = 0; c < nCoord; c++)
            {
              for (edge = edges.getFirstEdge(c);
              edge != null;
              edge = edges.getNextEdge(edge))
              {
                partition.join(c, edge.getVertex(1));
              }
            }

            partition.makeParts();

            int nParts = partition.getNumberOfParts();

            boolean[] part_reached = new boolean[nParts];

            for (p = 0; p < nParts; p++)
              part_reached[p] = false;

            // part_of_coord maps each vertex to its part number, so a vertex's part can be looked
            // up directly.
            int[] part_of_coord = new int[nCoord];

            for (p = 0; p < nParts; p++)
            {
              int[] part = partition.getPart(p);
              int k = 0;

              for (k = 0; k < part.length; k++)
                part_of_coord[part[k]] = p;
            }

            // The loop condition stops scanning a vertex's edges once its part is reached, and
            // later vertices of a reached part scan nothing.
            for (c = 0; c < nCoord; c++)
            {
              p = part_of_coord[c];
              edge = null;

              for (edge = edges.getFirstEdge(c);
              edge != null &&
              part_reached[p] == false;
              edge = edges.getNextEdge(edge))
              {
                edge =
                edges.getEdge(c, edge.getVertex(1));

                if (selection.getEdgeIndex(
                shape_index,
                edge.getIndex()) >= 0)
                {
                  part_reached[p] = true;
                }
              }
            }

            for (c = 0; c < nCoord; c++)
            {
              if (part_reached[part_of_coord[c]] == true)
              {
                for (edge = edges.getFirstEdge(c);
                edge != null;
                edge = edges.getNextEdge(edge))
                {
                  selection.setEdgeIndex(
                  selection.getFirstEdge(shape_index)+edge.getIndex());
                }
              }
            }
          }
        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);
  }

  /**
   * For each shape with a selected face, joins all faces that share an edge, then selects every
   * face of a part that holds a selected face. Faces that meet only at a vertex stay in separate
   * parts.
   */
  public void selectConnectedFaces(WrlSceneGraph wrl)
  {
    if (wrl == null) return;

    WrlNode node = null;
    WrlNode geom = null;

    WrlSelection selection = null;
    WrlSceneGraphTraversal traversal = null;

    wrl.setDone(false);

    selection = wrl.getSelection();
    traversal = new WrlSceneGraphTraversal(wrl);

    while ((node = traversal.getCurrentNode()) != null)
    {
      if (node instanceof WrlShape)
      {
        geom = ((WrlShape) node).getGeometry();

        if (geom instanceof WrlIndexedFaceSet)
        {
          WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geom;

          int shape_index = selection.getShapeIndex(ifs);

          int nCoord = ifs.getNumberOfCoord();
          int nFaces = ifs.getNumberOfFaces();

          int c = 0;
          int e = 0;
          int p = 0;

          boolean any_selected_faces = false;

          for (int f = 0;
          f < nFaces && any_selected_faces == false;
          f++)
          {
            if (selection.getFaceIndex(shape_index, f) >= 0)
              any_selected_faces = true;
          }

          if (any_selected_faces)
          {
            Partition partition = new Partition(nFaces);

            GraphFaces edges  = ifs.getEdges();
            GraphEdge edge  = null;

            for (c = 0; c < nCoord; c++)
            {
              for (edge = edges.getFirstEdge(c);
              edge != null;
              edge = edges.getNextEdge(edge))
              {
                e = edge.getIndex();

                int nEdgeFaces = edges.getNumberOfEdgeFaces(e);

                // Joining every face of the edge with its first face puts all of them in one part;
                // an edge with a single face joins nothing.
                int f = edges.getEdgeFace(e, 0);

                for (int i = 1; i < nEdgeFaces; i++)
                  partition.join(
                  f,
                  edges.getEdgeFace(e, i));
              }
            }

            partition.makeParts();

            int nParts = partition.getNumberOfParts();

            // Each part is a set of local face numbers; the scan stops at its first selected face.
            for (p = 0; p < nParts; p++)
            {
              int[] part = partition.getPart(p);
              boolean any_part_faces = false;

              for (int k = 0;
              k < part.length && any_part_faces == false;
              k++)
                if (selection.getFaceIndex(
                shape_index,
                part[k]) >= 0)
                {
                  any_part_faces = true;
                }

              if (any_part_faces)
              {
                for (int k = 0; k < part.length; k++)
                {
                  int face = part[k];
                  selection.setFaceIndex(
                  selection.getFirstFace(shape_index)+face);
                }
              }
            }
          }
        }
      }

      traversal.advance();
    }

    wrl.setHasChanged(true);
    wrl.setDone(true);
  }

}
