/*
 * Panel that shows vertex, edge and face counts and the mean edge length summed over every
 * IndexedFaceSet of the scene, and runs Laplacian smoothing on those sets. Editing LAMBDA or STEPS
 * only stores the value. SMOOTH moves the vertices, rebuilds any normals the face sets carry and
 * hands the scene to replaceWrl. After every action, updateState recomputes the statistics,
 * building missing faces and edges along the way, and refreshes the text fields.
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
import mesh.MeshFacesGeometry;
import mesh.VecFloat;

import wrl.WrlIndexedFaceSet;
import wrl.WrlNode;
import wrl.WrlSceneGraph;
import wrl.WrlSceneGraphTraversal;
import wrl.WrlShape;

public class J3DPanelOptimization
extends J3DPanel implements ItemListener, ActionListener { 

    /* state variables */
    private int _nVertices = 0;
    private int _nEdges = 0;
    private int _nFaces = 0;
    private float _meanEdgeLength = 0f;
    private TextField _textField_N_COORD = null;
    private TextField _textField_N_EDGES = null;
    private TextField _textField_N_FACES = null;
    private TextField _textField_MEAN_EDGE_LENGTH = null;

    /**
     * Fraction of the way each vertex moves toward its neighbours' mean: 0 leaves it in place and
     * 1 puts it on the mean; other values are used as typed.
     */
    private float _lambda = 0.5f;
    /**
     * Number of smoothing passes; actionPerformed keeps it non-negative, and 0 moves nothing.
     */
    private int _steps = 1;
    private TextField _textField_LAMBDA = null;
    private TextField _textField_STEPS = null;
    private Button _button_SMOOTH = null;

    private J3DDesktop _desktop = null;

    public J3DPanelOptimization(int w, int h, int dy, 
                                int dx, J3DDesktop desktop) {

        setLayout(null);
        setSize(w,h);
        setBackground(g120);

        int component_height = 20;
        int y = dx;
        int x0 = dx;
        // One column is half the width less three margins, split into a label of width ww1 and a
        // field of width wl1 starting at x1.
        int ww0 = (w - dx - dx - dx)/2;
        int wl0 = x0;
        int ww1 = (ww0-dx)/2;
        int x1 = wl0+ww1+dx;
        int wl1 = ww0-(x1-wl0)-1;

        /* mesh */
        newLabel("MESH", g080, g240, Label.CENTER, x0,y,
                 ww0,component_height,this);

        y += (component_height+dy);
        newLabel("VERTICES", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_N_COORD = newTextField("", x1,y,
                                          wl1,component_height,this,this);
        _textField_N_COORD.setEditable(false);

        y += (component_height+dy);
        newLabel("EDGES", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_N_EDGES = newTextField("", x1,y,
                                          wl1,component_height,this,this);
        _textField_N_EDGES.setEditable(false);

        y += (component_height+dy);
        newLabel("FACES", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_N_FACES = newTextField("", x1,y,
                                          wl1,component_height,this,this);
        _textField_N_FACES.setEditable(false);

        y += (component_height+dy);
        newLabel("MEAN LENGTH", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_MEAN_EDGE_LENGTH = newTextField("", x1,y,
                                                   wl1,component_height,
                                                   this,this);
        _textField_MEAN_EDGE_LENGTH.setEditable(false);

        /* laplacian smoothing */
        y += (component_height+dy);
        // A second step leaves a blank row before the smoothing section.
        y += (component_height+dy);
        newLabel("SMOOTHING", g080, g240, Label.CENTER, x0, y,
                 ww0,component_height,this);

        y += (component_height+dy);
        newLabel("LAMBDA", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_LAMBDA = newTextField("", x1,y,
                                         wl1,component_height,this,this);

        y += (component_height+dy);
        newLabel("STEPS", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_STEPS = newTextField("", x1,y,
                                        wl1,component_height,this,this);

        y += (component_height+dy);
        _button_SMOOTH = newButton("SMOOTH", x0,y,
                                   ww0,component_height,this,this);

        _desktop = desktop;

        /* update */
        updateText();

    } 

    public void updateText() {

        _textField_N_COORD.setText("  "+_nVertices);
        _textField_N_EDGES.setText("  "+_nEdges);
        _textField_N_FACES.setText("  "+_nFaces);
        _textField_MEAN_EDGE_LENGTH.setText("  "+_meanEdgeLength);
        _textField_LAMBDA.setText("  "+_lambda);
        _textField_STEPS.setText("  "+_steps);

    } /* updateText */

    public void updateState() {

        WrlSceneGraph wrl = _desktop.getWrl();
        _nVertices = 0;
        _nEdges = 0;
        _nFaces = 0;
        _meanEdgeLength = 0f;

        if (wrl != null) {
            float sumLength = 0f;
            WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal(wrl);
            WrlNode node = null;
            while ((node = traversal.getCurrentNode()) != null) {
                if (node instanceof WrlShape &&
                    ((WrlShape)node).getGeometry() instanceof WrlIndexedFaceSet) {
                    WrlIndexedFaceSet ifs = (WrlIndexedFaceSet)((WrlShape)node).getGeometry();
                    // Faces and edges are built on demand, so updating the statistics can add them
                    // to the face set.
                    if (!ifs.hasFaces()) ifs.makeFaces();
                    if (!ifs.hasEdges()) ifs.makeEdges();
                    int nE = ifs.getNumberOfEdges();
                    _nVertices += ifs.getNumberOfCoord();
                    _nFaces += ifs.getNumberOfFaces();
                    _nEdges += nE;
                    // Each set adds its mean times its edge count, so the final division gives the
                    // mean over all edges; for example, 10 edges of mean 1 and 30 of mean 2 give
                    // 70/40 = 1.75.
                    if (nE > 0)
                        sumLength += nE*ifs.getEdges().computeMeanEdgeLength(ifs.getCoordValue().getArray());
                }
                traversal.advance();
            }
            // With no edges the mean stays 0 instead of dividing by zero.
            if (_nEdges > 0) _meanEdgeLength = sumLength/_nEdges;
            _desktop.render();
        }
        updateText();

    } /* updateState */

    public void itemStateChanged(ItemEvent e){

        _desktop.render();

    } /* itemStateChanged */

    public void actionPerformed(ActionEvent e) {

        // Text fields act on Enter; every branch then falls through to updateState, so the
        // statistics reflect any smoothed coordinates.
        Object source = e.getSource();

        if (source == _textField_LAMBDA) {
            String str = _textField_LAMBDA.getText().trim();
            float lambda = _lambda;
            try {
                // An unparsable entry keeps the previous lambda; nothing moves until SMOOTH.
                lambda = Float.valueOf(str);
            }
            catch (Exception exc) {}                
            _lambda = lambda;
        }
        else if (source == _textField_STEPS) {
            String str = _textField_STEPS.getText().trim();
            int steps = _steps;
            try {
                steps = Integer.valueOf(str);
                // Steps are stored as an absolute value; for example, -3 becomes 3.
                if (steps < 0) steps = -steps;
            }
            catch (Exception exc) {}                
            _steps = steps;
        }
        else if (source == _button_SMOOTH) {
            _smooth();
        }

        /* update state/graphics */
        updateState();
        _desktop.render();

    } /* end action performed */

    /* each step moves every vertex of each IndexedFaceSet by LAMBDA
       times the vector to the mean of its edge neighbours */
    private void _smooth() {

        WrlSceneGraph wrl = _desktop.getWrl();
        if (wrl != null) {

            // Marked not done while coordinates and normals change, and done again before
            // replaceWrl.
            wrl.setDone(false);

            WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal(wrl);
            WrlNode node = null;
            while ((node = traversal.getCurrentNode()) != null) {
                if (node instanceof WrlShape &&
                    ((WrlShape)node).getGeometry() instanceof WrlIndexedFaceSet) {
                    WrlIndexedFaceSet ifs = (WrlIndexedFaceSet)((WrlShape)node).getGeometry();
                    // Neighbours come from the edges, built here if updateState has not built them
                    // yet.
                    if (!ifs.hasEdges()) ifs.makeEdges();
                    GraphFaces edges = ifs.getEdges();
                    VecFloat x = ifs.getCoordValue();
                    int nV = ifs.getNumberOfCoord();
                    for (int s=0; s<_steps; s++) {
                        // Sums are fresh each step and all read positions from before the step, so
                        // vertex order does not change the result.
                        float[] sum = new float[3*nV];
                        int[] n = new int[nV];
                        for (int v=0; v<nV; v++) {
                            // Each edge met in the walk adds each end's position to the other
                            // end's sum and count.
                            for (GraphEdge edge = edges.getFirstEdge(v); edge != null;
                                 edge = edges.getNextEdge(edge)) {
                                int a = edge.getVertex(0);
                                int b = edge.getVertex(1);
                                for (int j=0; j<3; j++) {
                                    sum[3*a+j] += x.get(3*b+j);
                                    sum[3*b+j] += x.get(3*a+j);
                                }
                                n[a]++;
                                n[b]++;
                            }
                        }
                        // Vertices without edges keep their position; for example, a vertex at 0
                        // with neighbours at 1 and 3 and lambda 0.5 moves to 0+0.5*(2-0)=1.
                        for (int v=0; v<nV; v++)
                            if (n[v] > 0)
                                for (int j=0; j<3; j++)
                                    x.set(3*v+j, x.get(3*v+j)+_lambda*(sum[3*v+j]/n[v]-x.get(3*v+j)));
                    }
                    /* normals of the moved vertices */
                    if (ifs.hasNormalPerFace() || ifs.hasNormalPerVertex()) {
                        // Old normal values and indices are erased, then recomputed per vertex or
                        // per face to match getNormalPerVertex.
                        if (!ifs.hasFaces()) ifs.makeFaces();
                        VecFloat normal = ifs.getNormalValue();
                        normal.erase();
                        ifs.getNormalIndex().erase();
                        MeshFacesGeometry geo = new MeshFacesGeometry(ifs.getFaces());
                        if (ifs.getNormalPerVertex())
                            geo.appendVertexNormals(x,normal);
                        else
                            geo.appendFaceNormals(x,normal,true);
                    }
                }
                traversal.advance();
            }

            /* update J3DWrlNodes */
            wrl.makeSelection();
            wrl.setHasChanged(true);
            wrl.setDone(true);
            // read before replaceWrl: its rendering clears the flag
            _desktop.setWarningStatus(wrl.getHasChanged());
            _desktop.replaceWrl(wrl);
        }

    } /* _smooth */

} /* end class J3DPanelOptimization */
