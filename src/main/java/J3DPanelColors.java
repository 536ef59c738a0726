/*
 * Edits the thirteen colours used to draw the scene, one ColorPanel row per drawn element, from
 * bounding box to back face. The rows are stacked from top to bottom in a null-layout panel, each
 * with this panel and the desktop passed in. Each colour is a plain int that getters and setters
 * pass through to its row. set copies a whole colour set from any J3DCanvasColors, and the panel
 * is itself a J3DCanvasColors that other code reads from. A change to a checkbox or an action
 * re-renders the desktop.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

    public class J3DPanelColors
                extends J3DPanel
                implements ItemListener,ActionListener,J3DCanvasColors
    {
        /**
         * One row per drawing colour; each is created in the constructor, so the getters and
         * setters below assume a finished constructor.
         */
        ColorPanel _cp_BoundingBox = null;
        ColorPanel _cp_SelectionBox = null;
        ColorPanel _cp_Vertex = null;
        ColorPanel _cp_SelectedVertex = null;
        ColorPanel _cp_Edge = null;
        ColorPanel _cp_SelectedEdge = null;
        ColorPanel _cp_Normal = null;
        ColorPanel _cp_Polyline = null;
        ColorPanel _cp_SelectedFace = null;
        ColorPanel _cp_FaceCenter = null;
        ColorPanel _cp_Foreground = null;
        ColorPanel _cp_Background = null;
        ColorPanel _cp_BackFace = null;

        /**
         * Kept so that event handlers can trigger a redraw.
         */
        private J3DDesktop _desktop = null;

        /**
         * bs is the gap between rows and bw the margin on the left, right and top;
         * J3DDesktopPanels passes bs = 2.
         */
        public J3DPanelColors ( int width, int height, int bs, int bw, J3DDesktop d )
        {
            setLayout(null);
            setSize(width,height);
            setBackground(new Color(120,120,120));
            // These four local colours are not applied to any widget in this constructor.
            Color bgColor0 = new Color( 80, 80, 80);
            Color fgColor0 = new Color(240,240,240);
            Color bgColor1 = new Color(120,120,120);
            Color fgColor1 = new Color(240,240,240);

            // Every row is 20 pixels high and spans the width minus both margins, e.g. width 200
            // with bw 4 gives rows 192 wide.
            int bh = 20;
            int bwd = width - 2 * bw;
            int left,top;
            // Rows start one margin down and each advances top by bh + bs, so with bw 4 and bs 2
            // they sit at 4, 26, 48 and on, and the thirteenth at 4 + 12 * 22 = 268.
            left = top = bw;
            _desktop = d;

            _cp_BoundingBox = new ColorPanel("BOUNDING BOX",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_BoundingBox);
            top += (bh+bs);

            _cp_SelectionBox = new ColorPanel("SELECTION BOX",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_SelectionBox);
            top += (bh+bs);

            _cp_Vertex = new ColorPanel("VERTEX",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_Vertex);
            top += (bh+bs);

            _cp_SelectedVertex = new ColorPanel("SELECTED VERTEX",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_SelectedVertex);
            top += (bh+bs);

            _cp_Edge = new ColorPanel("EDGE",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_Edge);
            top += (bh+bs);

            _cp_SelectedEdge = new ColorPanel("SELECTED EDGE",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_SelectedEdge);
            top += (bh+bs);

            _cp_Normal = new ColorPanel("NORMAL",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_Normal);
            top += (bh+bs);

            _cp_Polyline = new ColorPanel("POLYLINE",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_Polyline);
            top += (bh+bs);

            _cp_SelectedFace = new ColorPanel("SELECTED FACE",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_SelectedFace);
            top += (bh+bs);

            _cp_FaceCenter = new ColorPanel("FACE CENTER",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_FaceCenter);
            top += (bh+bs);

            _cp_Foreground = new ColorPanel("FOREGROUND",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_Foreground);
            top += (bh+bs);

            _cp_Background = new ColorPanel("BACKGROUND",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_Background);
            top += (bh+bs);

            _cp_BackFace = new ColorPanel("BACK FACE",left,top,bh,bwd,bw,this,_desktop);
            add(_cp_BackFace);
            top += (bh+bs);

        } // J3DPanelColors

        //-------------------------------------------------------------------
        public void setBoundingBoxColor ( int c )
        {
            // Each setter hands the int unchanged to its ColorPanel, and each getter below returns
            // what that row reports, so the two sets form a pass-through to the rows.
            _cp_BoundingBox.setColor(c);
        } // void setBoundingBoxColor ( int )

        public void setSelectionBoxColor ( int c )
        {
            _cp_SelectionBox.setColor(c);
        } // void setSelectionBoxColor ( int )

        public void setVertexColor ( int c )
        {
            _cp_Vertex.setColor(c);
        } // void setVertexColor ( int )

        public void setSelectedVertexColor ( int c )
        {
            _cp_SelectedVertex.setColor(c);
        } // void setSelectedVertexColor ( int )

        public void setEdgeColor ( int c )
        {
            _cp_Edge.setColor(c);
        } // void setEdgeColor ( int )

        public void setSelectedEdgeColor ( int c )
        {
            _cp_SelectedEdge.setColor(c);
        } // void setSelectedEdgeColor ( int )

        public void setNormalColor ( int c )
        {
            _cp_Normal.setColor(c);
        } // void setNormalColor ( int )

        public void setPolylineColor ( int c )
        {
            _cp_Polyline.setColor(c);
        } // void setPolylineColor ( int )

        public void setSelectedFaceColor ( int c )
        {
            _cp_SelectedFace.setColor(c);
        } // void setSelectedFaceColor ( int )

        public void setFaceCenterColor ( int c )
        {
            _cp_FaceCenter.setColor(c);
        } // void setFaceCenterColor ( int )

        public void setForegroundColor ( int c )
        {
            _cp_Foreground.setColor(c);
        } // void setForegroundColor ( int )

        public void setBackgroundColor ( int c )
        {
            _cp_Background.setColor(c);
        } // void setBackgroundColor ( int )

        public void setBackFaceColor ( int c )
        {
            _cp_BackFace.setColor(c);
        } // void setBackFaceColor ( int )

        //-------------------------------------------------------------------
        public int getBoundingBoxColor ( )
        {
            // Getters read straight from the rows, so values reflect the latest edits in the
            // panel.
            return _cp_BoundingBox.getColor();
        } // int getBoundingBoxColor ( )

        public int getSelectionBoxColor ( )
        {
            return _cp_SelectionBox.getColor();
        } // int getSelectionBoxColor ( )

        public int getVertexColor ( )
        {
            return _cp_Vertex.getColor();
        } // int getVertexColor ( )

        public int getSelectedVertexColor ( ) 
        { 
            return _cp_SelectedVertex.getColor();
        } // int getSelectedVertexColor ( )

        public int getEdgeColor ( )
        {
            return _cp_Edge.getColor();
        } // int getEdgeColor ( )

        public int getSelectedEdgeColor ( ) 
        { 
            return _cp_SelectedEdge.getColor();
        } // int getSelectedEdgeColor ( )

        public int getNormalColor ( )
        {
            return _cp_Normal.getColor();
        } // int getNormalColor ( )

        public int getPolylineColor ( )
        {
            return _cp_Polyline.getColor();
        } // int getPolylineColor ( )

        public int getSelectedFaceColor ( ) 
        { 
            return _cp_SelectedFace.getColor();
        } // int getSelectedFaceColor ( )

        public int getFaceCenterColor ( )
        {
            return _cp_FaceCenter.getColor();
        } // int getFaceCenterColor ( )

        public int getForegroundColor ( )
        {
            return _cp_Foreground.getColor();
        } // int getForegroundColor ( )

        public int getBackgroundColor ( )
        {
            return _cp_Background.getColor();
        } // int getBackgroundColor ( )

        public int getBackFaceColor ( )
        {
            return _cp_BackFace.getColor();
        } // int getBackFaceColor ( )

        //-------------------------------------------------------------------
        public void set ( J3DCanvasColors colors )
        {
            setBoundingBoxColor(colors.getBoundingBoxColor());
            setSelectionBoxColor(colors.getSelectionBoxColor());
            setVertexColor(colors.getVertexColor());
            setSelectedVertexColor(colors.getSelectedVertexColor());
            setEdgeColor(colors.getEdgeColor());
            setSelectedEdgeColor(colors.getSelectedEdgeColor());
            setNormalColor(colors.getNormalColor());
            setPolylineColor(colors.getPolylineColor());
            setSelectedFaceColor(colors.getSelectedFaceColor());
            setFaceCenterColor(colors.getFaceCenterColor());
            setForegroundColor(colors.getForegroundColor());
            setBackgroundColor(colors.getBackgroundColor());
            setBackFaceColor(colors.getBackFaceColor());
        } // void set ( J3DCanvasColors )

        //-------------------------------------------------------------------
        public void itemStateChanged ( ItemEvent e )
        {
            String text = (String)(e.getItem());
            Object source = e.getSource();
            // Any item change, whatever its source or item, leads to a full redraw of the desktop.
            _desktop.render();
        } // void itemStateChanged ( ItemEvent )

        //-------------------------------------------------------------------
        public void updateState ()
        {

        } // void updateState ()

        //-------------------------------------------------------------------
        public void actionPerformed ( ActionEvent e )
        {
            Object source = e.getSource();
            String text = e.getActionCommand();

            // Every action event, from any source, redraws through the two-argument render with
            // both values at zero.
            _desktop.render(0.0f,0.0f);

            updateState();
        } // void actionPerformed ( ActionEvent )

        //-------------------------------------------------------------------
        public void optionsUpdateText ( )
        {
        } // void optionsUpdateText ( )

    } // class J3DPanelColors extends J3DPanel implements ItemListener,ActionListener,J3DCanvasColors
