/*
 * Panel that draws level curves of one vertex coordinate, chosen by INDEX, over every
 * IndexedFaceSet of the scene. Buttons and text fields change the coordinate or the level and call
 * _computeIsoCurves. That method cuts each face where the coordinate crosses the level, collects
 * one segment per crossing pair and chains the segments into polylines inside one IndexedLineSet
 * DEF'd as IsoCurves. The node is created once and refilled on later runs, and replaceWrl then
 * shows the changed scene. updateState refreshes the polyline count and the coordinate's min and
 * max after every action.
 */
import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import mesh.Graph;
import mesh.GraphEdge;
import mesh.VecFloat;
import mesh.VecInt;

import wrl.WrlIndexedFaceSet;
import wrl.WrlIndexedLineSet;
import wrl.WrlNode;
import wrl.WrlSceneGraph;
import wrl.WrlSceneGraphTraversal;
import wrl.WrlShape;

public class J3DPanelIsoCurves
extends J3DPanel implements ItemListener, ActionListener { 

    /**
     * DEF name shared by updateState, which counts its polylines, and by _computeIsoCurves, which
     * reuses the node.
     */
    private static final String ISOCURVES = "IsoCurves";

    /* state variables */
    private int _nPolylines = 0;
    private TextField _textField_N_POLYLINES = null;

    /**
     * Coordinates per vertex; INDEX stays within 0 to _dFunction-1, matching the 3*i+index layout
     * of the coordinate arrays.
     */
    private int _dFunction = 3;
    private int _iFunction = 0;
    private TextField _textField_D_FUNCTION = null;
    private TextField _textField_I_FUNCTION = null;
    private Button _button_I_FUNCTION_UP = null;
    private Button _button_I_FUNCTION_DOWN = null;
    private float _vFunctionMin = 0f;
    private float _vFunctionMax = 0f;
    private TextField _textField_FUNCTION_MIN = null;
    private TextField _textField_FUNCTION_MAX = null;

    /**
     * Subtracted from the chosen coordinate; the sign of the difference decides which side of the
     * curve a vertex is on.
     */
    private float _isoLevel = 0.5f;
    /**
     * Step for UP and DOWN; actionPerformed keeps it non-negative.
     */
    private float _isoLevelIncrement = 0.1f;
    private TextField _textField_ISOLEVEL = null;
    private TextField _textField_ISOLEVEL_INCREMENT = null;
    private Button _button_ISOLEVEL_UP = null;
    private Button _button_ISOLEVEL_DOWN = null;
    private Button _button_COMPUTE = null;

    private J3DDesktop _desktop = null;

    public J3DPanelIsoCurves(int w, int h, int dy, 
                             int dx, J3DDesktop desktop) {

        setLayout(null);
        setSize(w,h);
        setBackground(g120);

        int component_height = 20;
        int y = dx;
        int x0 = dx;
        // One column is half the width less three margins, split into a label and a field; for
        // example, w=300 and dx=10 give ww0=135, ww1=62, x1=82 and wl1=62.
        int ww0 = (w - dx - dx - dx)/2;
        int wl0 = x0;
        int ww1 = (ww0-dx)/2;
        int x1 = wl0+ww1+dx;
        int wl1 = ww0-(x1-wl0)-1;

        /* iso-curves */
        newLabel("ISO-CURVES", g080, g240, Label.CENTER, x0,y,
                 ww0,component_height,this);

        /* number of polylines */
        y += (component_height+dy);
        newLabel("POLYLINES", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_N_POLYLINES = newTextField("", 
                                              x1,y,
                                              wl1,component_height,
                                              this,this);
        _textField_N_POLYLINES.setEditable(false);

        /* function: a vertex coordinate */
        y += (component_height+dy);
        // The second step leaves an empty row between sections.
        y += (component_height+dy);
        newLabel("VERTEX FUNCTION", g080, g240, Label.CENTER, x0, y,
                 ww0,component_height,this);

        y += (component_height+dy);
        newLabel("DIMENSION", g120,g240,
                 Label.CENTER, wl0,y,ww1,component_height,this);
        _textField_D_FUNCTION = newTextField("", x1,y,
                                             wl1,component_height,
                                             this,this);
        _textField_D_FUNCTION.setEditable(false);

        y += (component_height+dy);
        newLabel("INDEX", g120,g240,
                 Label.CENTER, wl0,y,ww1,component_height,this);
        _textField_I_FUNCTION = newTextField("", x1,y,
                                             wl1,component_height,
                                             this,this);
        _textField_I_FUNCTION.setEditable(false);

        y += (component_height+dy);
        _button_I_FUNCTION_UP = newButton("UP", 
                                          wl0,y,ww1,component_height,
                                          this,this);
        _button_I_FUNCTION_DOWN = newButton("DOWN", 
                                            x1,y,wl1,component_height,
                                            this,this);

        y += (component_height+dy);
        newLabel("MIN", g120,g240,
                 Label.CENTER, wl0,y,ww1,component_height,this);
        _textField_FUNCTION_MIN = newTextField("", x1,y,
                                               wl1,component_height,
                                               this,this);
        _textField_FUNCTION_MIN.setEditable(false);

        y += (component_height+dy);
        newLabel("MAX", g120,g240,
                 Label.CENTER, wl0,y,ww1,component_height,this);
        _textField_FUNCTION_MAX = newTextField("", x1,y,
                                               wl1,component_height,
                                               this,this);
        _textField_FUNCTION_MAX.setEditable(false);

        /* iso level */
        y += (component_height+dy);
        y += (component_height+dy);
        newLabel("ISO-LEVEL", g080, g240, Label.CENTER, x0, y,
                 ww0,component_height,this);

        y += (component_height+dy);
        newLabel("VALUE", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_ISOLEVEL = newTextField("", x1,y,
                                           wl1,component_height,this,this);

        y += (component_height+dy);
        newLabel("INCREMENT", g120,g240,Label.CENTER,
                 wl0,y,ww1,component_height,this);
        _textField_ISOLEVEL_INCREMENT = newTextField("", x1,y,
                                                     wl1,component_height,
                                                     this,this);

        y += (component_height+dy);
        _button_ISOLEVEL_UP = newButton("UP", wl0,y,
                                        ww1,component_height,this,this);
        _button_ISOLEVEL_DOWN = newButton("DOWN", x1,y,
                                          wl1,component_height,this,this);

        /* interaction */
        y += (component_height+dy);
        _button_COMPUTE = newButton("COMPUTE", x0,y,
                                    ww0,component_height,this,this);

        _desktop = desktop;

        /* update */
        updateText();

    } 

    public void updateText() {

        // Values are padded with two spaces; actionPerformed trims them before parsing.
        _textField_ISOLEVEL.setText("  "+_isoLevel);
        _textField_ISOLEVEL_INCREMENT.setText("  "+_isoLevelIncrement);
        _textField_N_POLYLINES.setText("  "+_nPolylines);
        _textField_D_FUNCTION.setText("  "+_dFunction);
        _textField_I_FUNCTION.setText("  "+_iFunction);
        _textField_FUNCTION_MIN.setText("  "+_vFunctionMin);
        _textField_FUNCTION_MAX.setText("  "+_vFunctionMax);

    } /* updateText */

    public void updateState() {

        WrlSceneGraph wrl = _desktop.getWrl();
        _nPolylines = 0;
        // Min and max depend only on INDEX and the scene, so they are recomputed on every state
        // update.
        _updateFunctionMinMax();

        if (wrl != null) {
            WrlNode node = wrl.use(ISOCURVES);
            if (node != null)
                _nPolylines = ((WrlIndexedLineSet)node).getNumberOfPolylines();
            _desktop.render();
        }
        updateText();

    } /* updateState */

    /* min and max of coordinate I_FUNCTION over the vertices of the IndexedFaceSets */
    private void _updateFunctionMinMax() {

        _vFunctionMin = 0f;
        _vFunctionMax = 0f;
        WrlSceneGraph wrl = _desktop.getWrl();
        if (wrl != null) {
            // The first vertex seeds both bounds; with no vertices they stay 0.
            boolean first = true;
            WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal(wrl);
            WrlNode node = null;
            while ((node = traversal.getCurrentNode()) != null) {
                if (node instanceof WrlShape &&
                    ((WrlShape)node).getGeometry() instanceof WrlIndexedFaceSet) {
                    WrlIndexedFaceSet ifs = (WrlIndexedFaceSet)((WrlShape)node).getGeometry();
                    VecFloat coord = ifs.getCoordValue();
                    int n = ifs.getNumberOfCoord();
                    for (int i=0; i<n; i++) {
                        // Coordinates are packed xyz per vertex, so 3*i+_iFunction picks the
                        // chosen axis.
                        float vi = coord.get(3*i+_iFunction);
                        if (first || vi < _vFunctionMin) _vFunctionMin = vi;
                        if (first || vi > _vFunctionMax) _vFunctionMax = vi;
                        first = false;
                    }
                }
                traversal.advance();
            }
        }

    } /* _updateFunctionMinMax */

    public void itemStateChanged(ItemEvent e){

        _desktop.render();

    } /* itemStateChanged */

    public void actionPerformed(ActionEvent e) {

        // Every branch falls through to updateState, so the polyline count and min/max follow each
        // event.
        Object source = e.getSource();

        if (source == _button_I_FUNCTION_UP) {
            // Changing the axis only refreshes min and max; the curves follow on the next COMPUTE
            // or level change.
            if (_iFunction < _dFunction-1) {
                _iFunction++;
                _updateFunctionMinMax();
            }
        }
        else if (source == _button_I_FUNCTION_DOWN) {
            if (_iFunction > 0) {
                _iFunction--;
                _updateFunctionMinMax();
            }
        }
        else if (source == _textField_ISOLEVEL) {
            String str = _textField_ISOLEVEL.getText().trim();
            float level = _isoLevel;
            try {
                // An unparsable entry keeps the previous level, but the curves are still
                // recomputed.
                level = Float.valueOf(str);
            }
            catch (Exception exc) {}                
            _isoLevel = level;
            _computeIsoCurves();
        }
        else if (source == _textField_ISOLEVEL_INCREMENT) {
            String str = _textField_ISOLEVEL_INCREMENT.getText().trim();
            float d = _isoLevelIncrement;
            try {
                d = Float.valueOf(str);
                // Stored as an absolute value, so UP never lowers the level; for example, -0.2
                // becomes 0.2.
                if (d < 0) d = -d;
            }
            catch (Exception exc) {}                
            _isoLevelIncrement = d;
        }
        else if (source == _button_ISOLEVEL_UP) {
            // Each press moves the level and recomputes at once; for example, 0.5 with increment
            // 0.1 gives 0.6.
            _isoLevel += _isoLevelIncrement;
            _computeIsoCurves();
        }
        else if (source == _button_ISOLEVEL_DOWN) {
            _isoLevel -= _isoLevelIncrement;
            _computeIsoCurves();
        }
        else if (source == _button_COMPUTE) {
            _computeIsoCurves();
        }

        /* update state/graphics */
        updateState();
        _desktop.render();

    } /* end action performed */

    /* the iso-curves of all the IndexedFaceSets, in one IndexedLineSet
       registered as ISOCURVES; a later call refills the same node */
    private void _computeIsoCurves() {

        WrlSceneGraph wrl = _desktop.getWrl();
        if (wrl != null) {

            // Marked not done while the line set is rebuilt, and done again before replaceWrl.
            wrl.setDone(false);

            WrlIndexedLineSet ils = (WrlIndexedLineSet)wrl.use(ISOCURVES);
            if (ils == null) {
                ils = new WrlIndexedLineSet();
                WrlShape shape = new WrlShape();
                shape.setGeometry(ils);
                wrl.appendChild(shape);
                wrl.def(ISOCURVES, ils);
            }
            VecFloat coord = ils.getCoordValue();
            // Old points and indices are erased because the node is reused across runs.
            coord.erase();
            VecInt coordIndex = ils.getCoordIndex();
            coordIndex.erase();

            /* one segment per cut face, as pairs of crossing points */
            VecInt segment = new VecInt();
            // Crossing points go into the line set's own coord, shared by all face sets, so their
            // indices never collide; segment collects index pairs into it.
            WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal(wrl);
            WrlNode node = null;
            while ((node = traversal.getCurrentNode()) != null) {
                if (node instanceof WrlShape &&
                    ((WrlShape)node).getGeometry() instanceof WrlIndexedFaceSet)
                    _cutFaces((WrlIndexedFaceSet)((WrlShape)node).getGeometry(),
                              coord, segment);
                traversal.advance();
            }
            // Every crossing point made in this run, coord.size()/3 of them, is a possible
            // polyline vertex.
            _joinSegments(segment, coord.size()/3, coordIndex);
            // makePolylines reads the -1-separated coordIndex filled just above.
            ils.makePolylines();
            _nPolylines = ils.getNumberOfPolylines();

            /* update J3DWrlNodes */
            wrl.makeSelection();
            wrl.setHasChanged(true);
            wrl.setDone(true);
            // read before replaceWrl: its rendering clears the flag
            _desktop.setWarningStatus(wrl.getHasChanged());
            _desktop.replaceWrl(wrl);
        }

    } /* _computeIsoCurves */

    /* cuts each face where the function crosses the level; the crossing
       point of an edge is made once, and shared by the faces of the edge */
    private void _cutFaces(WrlIndexedFaceSet ifs, VecFloat coord, VecInt segment) {

        VecFloat x = ifs.getCoordValue();
        VecInt coordIndex = ifs.getCoordIndex();
        // Maps a mesh edge (a,b) to its crossing point; a new graph per face set means points are
        // shared only within one face set.
        Graph graph = new Graph(ifs.getNumberOfCoord());
        VecInt cut = new VecInt();
        int i0 = 0;
        // A face ends at a negative index or at the end of the array; running i up to size also
        // closes a last face that has no -1.
        for (int i=0; i<=coordIndex.size(); i++) {
            if (i < coordIndex.size() && coordIndex.get(i) >= 0) continue;
            cut.erase();
            for (int j=i0; j<i; j++) {
                int a = coordIndex.get(j);
                // The last corner wraps to the first, closing the face loop.
                int b = coordIndex.get((j+1 < i) ? j+1 : i0);
                float fa = x.get(3*a+_iFunction)-_isoLevel;
                float fb = x.get(3*b+_iFunction)-_isoLevel;
                // Zero counts as the non-negative side, so an edge crosses only when exactly one
                // end is below the level.
                if ((fa < 0f) == (fb < 0f)) continue;
                GraphEdge edge = graph.getEdge(a,b);
                if (edge == null) {
                    // Interpolation weights that sum to 1; for example, fa=-0.2 and fb=0.3 give
                    // ta=0.6 and tb=0.4, placing the point nearer a, the end closer to the level.
                    float ta = fb/(fb-fa);
                    float tb = fa/(fa-fb);
                    // The edge is inserted with the index the new point is about to take, and
                    // getIndex reads that index back.
                    graph.insertEdge(a,b,coord.size()/3);
                    coord.pushBack(ta*x.get(3*a)+tb*x.get(3*b),
                                   ta*x.get(3*a+1)+tb*x.get(3*b+1),
                                   ta*x.get(3*a+2)+tb*x.get(3*b+2));
                    edge = graph.getEdge(a,b);
                }
                cut.pushBack(edge.getIndex());
                cut.pushBack((fb < 0f) ? 1 : 0); /* entering the inside */
            }
            /* along the face, an entering crossing joins the next one */
            int n = cut.size()/2;
            // A face cut once has one entering and one leaving crossing, giving one segment; a
            // face with four crossings yields two segments.
            for (int k=0; k<n; k++) {
                if (cut.get(2*k+1) == 1) {
                    segment.pushBack(cut.get(2*k));
                    segment.pushBack(cut.get(2*((k+1)%n)));
                }
            }
            // The next face starts right after the separator.
            i0 = i+1;
        }

    } /* _cutFaces */

    /* joins the segments into polylines, open ones first; a closed
       polyline ends with its first point */
    private void _joinSegments(VecInt segment, int nP, VecInt coordIndex) {

        // Segment e/2 owns entries e and e^1 of segment; for example, entry 5 pairs with entry 4.
        int nS = segment.size()/2;
        int[] first = new int[nP];
        int[] next = new int[2*nS];
        int[] degree = new int[nP];
        boolean[] used = new boolean[nS];
        for (int p=0; p<nP; p++) first[p] = -1;
        // Builds per-point linked lists of segment ends: first[p] is the latest end at p, next
        // chains the rest, and degree counts them.
        for (int e=0; e<2*nS; e++) {
            int p = segment.get(e);
            next[e] = first[p];
            first[p] = e;
            degree[p]++;
        }
        // Pass 0 starts walks only at odd-degree points, where open polylines end; pass 1 starts
        // at any point with segments left, picking up closed loops. For segments (0,1),(1,2),(2,0)
        // the pass 1 walk writes 0 2 1 0 -1.
        for (int pass=0; pass<2; pass++) {
            for (int p=0; p<nP; p++) {
                int e;
                while ((pass == 1 || degree[p]%2 == 1) &&
                       (e = _unusedSegment(p,first,next,used)) >= 0) {
                    int q = p;
                    coordIndex.pushBack(q);
                    do {
                        // Marking the segment before moving stops the walk from going back along
                        // it.
                        used[e/2] = true;
                        // e^1 is the other end of the same segment.
                        q = segment.get(e^1);
                        coordIndex.pushBack(q);
                    } while ((e = _unusedSegment(q,first,next,used)) >= 0);
                    coordIndex.pushBack(-1);
                }
            }
        }

    } /* _joinSegments */

    private int _unusedSegment(int p, int[] first, int[] next, boolean[] used) {

        // Skips ends of used segments; -1 means none is left at p.
        int e = first[p];
        while (e >= 0 && used[e/2]) e = next[e];
        return e;

    } /* _unusedSegment */

} /* end class J3DPanelIsoCurves */
