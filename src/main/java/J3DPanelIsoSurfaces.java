/*
 * Provides an AWT control panel for extracting an iso-surface from the tetrahedral mesh held by
 * the desktop's scene graph under the node name "TetraMeshIsoSurface". The panel shows the mesh's
 * tetrahedron and vertex counts, how many values each vertex carries, the value index in use and
 * that value's range, plus an editable iso-level and step. Button presses and Enter in the
 * iso-level fields go to actionPerformed, which changes the index or level and may call
 * _computeIsoSurface. It then always calls updateState, which re-reads the mesh, clamps the index,
 * recomputes the range and refreshes every text field through updateText. _computeIsoSurface
 * writes the new surface into the node's own coordinate, index, color and normal buffers and
 * passes the scene back to the desktop.
 */
import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import mesh.MeshFaces;
import mesh.MeshFacesGeometry;
import mesh.TetraIsoSurface;
import mesh.TetraMesh;
import mesh.VecFloat;
import mesh.VecInt;

import wrl.WrlNode;
import wrl.WrlSceneGraph;
import wrl.WrlTetraMeshIsoSurface;

public class J3DPanelIsoSurfaces
extends J3DPanel implements ItemListener, ActionListener { 

    /**
     * Only _computeIsoSurface checks this flag; updateState and _updateFunctionMinMax write their
     * trace to System.err regardless.
     */
    private boolean _debug = false;

    private enum Operation {ISOSURFACE_NONE, ISOSURFACE_ADD};

    /* state variables */
    private int _nTetrahedra = 0;
    private int _nVertices = 0;
    private TextField _textField_N_TETRA = null;
    private TextField _textField_N_COORD = null;

    /**
     * _dFunction is the number of values stored per vertex. _iFunction picks one of them and is
     * clamped to 0.._dFunction-1 whenever the mesh is re-read.
     */
    private int _dFunction = 1;
    private int _iFunction = 0;
    private TextField _textField_D_FUNCTION = null;
    private TextField _textField_I_FUNCTION = null;
    private Button _button_I_FUNCTION_UP = null;
    private Button _button_I_FUNCTION_DOWN = null;
    /**
     * These start at 0.5 to match the default iso-level. The first updateState resets them to 0
     * and then sets them from the mesh if one is found.
     */
    private float _vFunctionMin = 0.5f;
    private float _vFunctionMax = 0.5f;
    private TextField _textField_FUNCTION_MIN = null;
    private TextField _textField_FUNCTION_MAX = null;

    /**
     * _isoLevel is the threshold handed to TetraIsoSurface. The UP and DOWN iso-level buttons move
     * it by _isoLevelIncrement, which is stored as an absolute value when typed in.
     */
    private float _isoLevel = 0.5f;
    private float _isoLevelIncrement = 0.1f;
    private TextField _textField_ISOLEVEL = null;
    private TextField _textField_ISOLEVEL_INCREMENT = null;
    private Button _button_ISOLEVEL_UP = null;
    private Button _button_ISOLEVEL_DOWN = null;
    private Button _button_COMPUTE = null;

    private J3DDesktop _desktop = null;

    /**
     * Components are placed with absolute coordinates because the layout is null. dx is used as
     * the margin and as the gap between the two columns, and dy as the vertical gap between rows.
     * Note the parameter order (w, h, dy, dx).
     */
    public J3DPanelIsoSurfaces(int w, int h, int dy, 
                               int dx, J3DDesktop desktop) {

        setLayout(null);
        setSize(w,h);
        setBackground(g120);

        int component_height = 20;
        // The first row starts dx from the top, so the top margin equals the side margin.
        int y = dx;
        int x0 = dx;
        // ww0 is one column: half of the width left after three margins. With w=400 and dx=10,
        // ww0=185 and ww1=87, so x1=107 and wl1=87. Each label then spans 10..97 and its field
        // spans 107..194.
        int ww0 = (w - dx - dx - dx)/2;
        int wl0 = x0;
        int ww1 = (ww0-dx)/2;
        int x1 = wl0+ww1+dx;
        int wl1 = ww0-(x1-wl0)-1;

        /* tetra mesh */
        newLabel("TETRA MESH", g080, g240, Label.CENTER, x0,y,
                 ww0,component_height,this);

        y += (component_height+dy);
        /* number of tetrahedra */
        newLabel("TETRAHEDRA", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_N_TETRA = newTextField("", 
                                          x1,y,
                                          wl1,component_height,
                                          this,this);
        // The count and function fields are read-only because their values always come from the
        // mesh in updateState.
        _textField_N_TETRA.setEditable(false);

        /* number of coordinates */
        y += (component_height+dy);
        newLabel("VERTICES", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        _textField_N_COORD = newTextField("", 
                                          x1,y,
                                          wl1,component_height,
                                          this,this);
        _textField_N_COORD.setEditable(false);

        /* function */
        y += (component_height+dy);
        // The second advance leaves an empty row before the next section header.
        y += (component_height+dy);
        newLabel("VERTEX FUNCTION", g080, g240, Label.CENTER, x0, y,
                 ww0,component_height,this);

        /* dimension of function */
        y += (component_height+dy);
        newLabel("DIMENSION", g120,g240,
                 Label.CENTER, wl0,y,ww1,component_height,this);
        _textField_D_FUNCTION = newTextField("", x1,y,
                                             wl1,component_height,
                                             this,this);
        _textField_D_FUNCTION.setEditable(false);

        /* index of function */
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

        /* range of function */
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

        /* value */
        y += (component_height+dy);
        newLabel("VALUE", g120,g240,Label.CENTER, 
                 wl0,y,ww1,component_height,this);
        // This field stays editable. Pressing Enter in it reaches actionPerformed, which parses
        // the text and recomputes the surface.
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

        int x2 = dx+ww0+dx;
        int ww2 = (ww0-dx)/2;
        int wl2 = x2+ww2+dx;
        int w2 = ww0-(wl2-x2)-1;

        int y2 = dx+(component_height+dy);

        // Every handler gets its scene graph and rendering from the desktop. The constructor does
        // not read the scene, so the fields show the defaults until updateState runs.
        _desktop = desktop;

        /* update */
        updateText();

    } 

    /**
     * Formats each state variable with two leading spaces. actionPerformed trims the text before
     * parsing, so the padding does not break parsing.
     */
    public void updateText() {

        _textField_ISOLEVEL.setText("  "+_isoLevel);
        _textField_ISOLEVEL_INCREMENT.setText("  "+_isoLevelIncrement);
        _textField_N_TETRA.setText("  "+_nTetrahedra);
        _textField_N_COORD.setText("  "+_nVertices);
        _textField_D_FUNCTION.setText("  "+_dFunction);
        _textField_I_FUNCTION.setText("  "+_iFunction);
        _textField_FUNCTION_MIN.setText("  "+_vFunctionMin);
        _textField_FUNCTION_MAX.setText("  "+_vFunctionMax);

    } /* updateText */

    /**
     * Counts, dimension and range are zeroed first, so the fields show zeros when there is no
     * scene or no iso-surface node. _iFunction is not reset, so the chosen index survives a reload
     * and is only clamped. The desktop is rendered only when a scene exists.
     */
    public void updateState() {

        System.err.println("J3DpanelIsoSurfaces.updateState() {");

        WrlSceneGraph wrl = _desktop.getWrl();
        _nTetrahedra = 0;
        _nVertices = 0;
        _dFunction = 0;
        _vFunctionMin = 0;
        _vFunctionMax = 0;

        if (wrl != null) {

            System.err.println("  wrl!=null");

            TetraMesh tMesh = null;

            WrlTetraMeshIsoSurface tmis = null;
            // The node is found by name and cast to WrlTetraMeshIsoSurface. A node with this name
            // must be of that type, or the cast throws ClassCastException.
            WrlNode node = wrl.use("TetraMeshIsoSurface");
            if (node != null) {
                tmis = (WrlTetraMeshIsoSurface)node;
                System.err.println("  tmis="+tmis.toString(true));
            }
            else {
                System.err.println("  wrl.use(\"TetraMeshIsoSurface\")==null");
            }

            if (tmis != null) {
                System.err.println("  tmis!=null");
                tMesh = tmis.getTetraMesh();

                /* set state variables for display */
                _nTetrahedra = tMesh.getNumberOfTetrahedra();
                _nVertices = tMesh.getNumberOfVertices();
                _dFunction = tMesh.getDimensionValues();
                // Clamp example: an index of 3 on a mesh whose dimension is 2 becomes 1. With
                // dimension 0 it first becomes -1, and the second test raises it to 0.
                if (_iFunction >= _dFunction)
                    _iFunction = _dFunction-1;
                if (_iFunction < 0)
                    _iFunction = 0;

                /* initialize min and max for I_FUNCTION */
                _updateFunctionMinMax();
            }

            _desktop.render();
        }
        updateText();

        System.err.println("} J3DpanelIsoSurfaces.updateState()");

    } /* updateState */

    /**
     * Uses the same name lookup as updateState and returns null when there is no scene or no such
     * node.
     */
    private TetraMesh _getTetraMesh() {

        TetraMesh tMesh = null;
        WrlSceneGraph wrl = _desktop.getWrl();
        if (wrl != null) {
            WrlTetraMeshIsoSurface tmis = null;
            WrlNode node = wrl.use("TetraMeshIsoSurface");
            if (node != null) {
                tmis = (WrlTetraMeshIsoSurface)node;
            }
            if (tmis != null) {
                tMesh = tmis.getTetraMesh();
            }
        }
        return tMesh;
    }

    /**
     * Scans the selected value over all vertices. The clamp applies only to a local copy, so
     * _iFunction itself is not changed here. With no mesh, the range is set to 0..0.
     */
    private void _updateFunctionMinMax() {

        System.err.println("J3DpanelIsoSurfaces.updateFunctionMinMax() {");
        TetraMesh tMesh = _getTetraMesh();
        if (tMesh == null) {
            System.err.println("  tMesh==null");
            _vFunctionMin = 0f;
            _vFunctionMax = 0f;
        }
        else {
            /* find min and max value for I_FUNCTION */
            VecFloat value = tMesh.getValues();
            // Values are stored interleaved: vertex i's component k sits at i*d+k. With d=3 and
            // index=1, the scan reads positions 1, 4, 7 and so on.
            int d = tMesh.getDimensionValues();
            int index = _iFunction;
            if (index >= d) index = d-1;
            if (index < 0) index = 0;
            int n = tMesh.getNumberOfValues();
            // Starting from vertex 0's value lets the loop begin at i=1 and avoids a sentinel
            // value.
            float vmin = value.get(index);
            float vmax = value.get(index);
            int i;
            for (i=1; i<n; i++) {
                float vi = value.get(i*d+index);
                if (vi < vmin) vmin = vi;
                if (vi > vmax) vmax = vi;
            }
            _vFunctionMin = vmin;
            _vFunctionMax = vmax;
            System.err.println("  vMin="+vmin);
            System.err.println("  vMax="+vmax);
        }
        System.err.println("} J3DpanelIsoSurfaces.updateFunctionMinMax()");

    } /* _updateFunctionMinMax */

    /**
     * An item change only triggers a re-render; no panel state is changed.
     */
    public void itemStateChanged(ItemEvent e){
        String item = (String)e.getItem();
        Object source = e.getSource();

        WrlSceneGraph wrl = _desktop.getWrl();
        _desktop.render();

    } /* itemStateChanged */

    /**
     * Events are dispatched by comparing the source with each stored component. Changing the value
     * index only updates the displayed range and does not rebuild the surface until COMPUTE or a
     * level change. Whatever the branch, updateState and render follow, so every field is
     * rewritten from the current state.
     */
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        String command = e.getActionCommand();

        WrlSceneGraph wrl = _desktop.getWrl();

        if (source == _button_I_FUNCTION_UP) {
            if (_iFunction < _dFunction-1) {
                _iFunction++;
                _updateFunctionMinMax();
            }
        }
        else if (source == _button_I_FUNCTION_DOWN) {
            // The bounds checks make UP at the last index and DOWN at index 0 do nothing, and the
            // range is recomputed only when the index actually changes.
            if (_iFunction > 0) {
                _iFunction--;
                _updateFunctionMinMax();
            }
        }
        else if (source == _textField_ISOLEVEL) {
            String str = _textField_ISOLEVEL.getText().trim();
            // If parsing fails, the exception is swallowed and the previous level is kept. The
            // surface is still recomputed, and updateState's refresh then replaces the bad text
            // with that level.
            float level = _isoLevel;
            try {
                level = Float.valueOf(str);
            }
            catch (Exception exc) {}                
            _isoLevel = level;
            _computeIsoSurface();
        }
        else if (source == _textField_ISOLEVEL_INCREMENT) {
            String str = _textField_ISOLEVEL_INCREMENT.getText().trim();
            float d = _isoLevelIncrement;
            try {
                d = Float.valueOf(str);
                // Taking the absolute value makes DOWN always lower the level and UP always raise
                // it. A new increment does not recompute the surface by itself.
                if (d < 0) d = -d;
            }
            catch (Exception exc) {}                
            _isoLevelIncrement = d;
        }
        else if (source == _button_ISOLEVEL_UP) {
            // Each step is a float addition, so rounding can build up over many presses, and
            // updateText shows the raw float.
            _isoLevel += _isoLevelIncrement;
            _computeIsoSurface();
        }
        else if (source == _button_ISOLEVEL_DOWN) {
            _isoLevel -= _isoLevelIncrement;
            _computeIsoSurface();
        }
        else if (source == _button_COMPUTE) {
            _computeIsoSurface();
        }

        /* update state/graphics */
        updateState();
        _desktop.render();

    } /* end action performed */

    /**
     * Runs only when the scene holds the iso-surface node. setDone(false) and setDone(true)
     * bracket the rebuild of the node's geometry. The order matters: clear the output buffers,
     * extract the surface, rebuild edges and faces from the new indices, append normals computed
     * from the new coordinates, then mark the scene changed and hand it to the desktop.
     */
    private void _computeIsoSurface() {
        
        if (_debug)
            System.err.println("J3DpanelIsoSurfaces._computeIsoSurface() {");

        WrlSceneGraph wrl = _desktop.getWrl();
        if (wrl != null && wrl.use("TetraMeshIsoSurface") != null) {

            wrl.setDone(false);

            TetraMesh tMesh = null;
            WrlTetraMeshIsoSurface tmis = null;

            /* IsoSurface */
            WrlNode node = wrl.use("TetraMeshIsoSurface");
            if (node != null) {
                tmis = (WrlTetraMeshIsoSurface)node;
            }
            if (tmis != null) {
                tMesh = tmis.getTetraMesh();
            }

            /* state variables for display */
            _nTetrahedra = tMesh.getNumberOfTetrahedra();
            _nVertices = tMesh.getNumberOfVertices();

            /* function variables */
            _dFunction = tMesh.getDimensionValues();
            if (_iFunction >= _dFunction)
                _iFunction = _dFunction-1;
            if (_iFunction < 0)
                _iFunction = 0;

            /* update tmis nodes appropriately */
            VecFloat finalCoordValue = tmis.getCoordValue();
            // The buffers belong to the node and are erased in place, so the extractor and the
            // normal step write straight into the node's geometry.
            finalCoordValue.erase();
            VecInt finalCoordIndex = tmis.getCoordIndex();
            finalCoordIndex.erase();
            VecFloat finalColorValue = tmis.getColorValue();
            finalColorValue.erase();
            VecInt finalColorIndex = tmis.getColorIndex();
            finalColorIndex.erase();
            // Colors and normals are set to per-face binding, so the normal step below adds values
            // per face rather than per vertex.
            tmis.setColorPerVertex(false);
            VecFloat finalNormalValue = tmis.getNormalValue();
            finalNormalValue.erase();
            VecInt finalNormalIndex = tmis.getNormalIndex();
            finalNormalIndex.erase();
            VecFloat finalTexCoordValue = tmis.getTexCoordValue();
            finalTexCoordValue.erase();
            VecInt finalTexCoordIndex = tmis.getTexCoordIndex();
            finalTexCoordIndex.erase();
            tmis.setNormalPerVertex(false);

            /* input data */
            VecInt tetrahedra = tMesh.getTetrahedra();
            VecFloat coord = tMesh.getCoord();
            VecFloat values = tMesh.getValues();
            // The index and level are wrapped in one-element vectors, so each run extracts a
            // single surface for one function component at one level. run() is called on the new
            // object right away, filling the coordinate, index and color buffers.
            new TetraIsoSurface(tMesh,new VecInt(new int[]{_iFunction}),new VecFloat(new float[]{_isoLevel}),TetraIsoSurface.Inside.LT,
                                finalCoordValue,finalCoordIndex,finalColorValue,finalColorIndex).run();

            // Edges and faces must be rebuilt after run(), because they are derived from the
            // coordinate indices just written.
            tmis.makeEdges();
            tmis.makeFaces();
            MeshFaces faces = tmis.getFaces();

            MeshFacesGeometry geo = new MeshFacesGeometry(faces);
            // Needs the faces and coordinates produced above, and writes into the node's normal
            // buffer that was erased earlier.
            geo.appendFaceNormals(finalCoordValue,finalNormalValue,true);

            if (_debug) {
                int nV = tmis.getNumberOfCoord();
                int nE = tmis.getNumberOfEdges();
                int nF = tmis.getNumberOfFaces();
                // Colors and normals take three floats each, so the counts are buffer sizes
                // divided by 3.
                int nColors = finalColorValue.size()/3;
                int nColorIndex = finalColorIndex.size();
                int nNormals = finalNormalValue.size()/3;
                int nNormalIndex = finalNormalIndex.size();
                System.err.println("  nV           = "+nV);
                System.err.println("  nE           = "+nE);
                System.err.println("  nF           = "+nF);
                System.err.println("  nColors      = "+nColors);
                System.err.println("  nColorIndex  = "+nColorIndex);
                System.err.println("  nNormals     = "+nNormals);
                System.err.println("  nNormalIndex = "+nNormalIndex);
            }

            /* update J3DWrlNodes */
            wrl.makeSelection();
            wrl.setHasChanged(true);
            wrl.setDone(true);
            // read before replaceWrl: its rendering clears the flag
            _desktop.setWarningStatus(wrl.getHasChanged());
            // The desktop receives the same scene-graph object, which now carries the new surface
            // data.
            _desktop.replaceWrl(wrl);
        }

        if (_debug)
            System.err.println("} J3DpanelIsoSurfaces._computeIsoSurface()");

    } /* _computeIsoSurface */

} /* end class J3DPanelIsoSurfaces */
