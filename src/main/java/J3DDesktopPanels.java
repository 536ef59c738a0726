/*
 * Builds the desktop's side-panel area: seven tool panels are stacked as cards in one CardLayout
 * panel that is placed on the desktop at the given bounds. The object also listens to a Choice
 * that choiceAddLabels fills, and a selection there brings the card with the same name to the
 * front. Other desktop code reaches the panels through this object, which refreshes every panel,
 * forwards the scene-graph panel's node selection and exposes the colours panel.
 */
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import wrl.WrlNode;

    public class J3DDesktopPanels implements ItemListener
    {
        /**
         * The layout manager behind _cardPanel; itemStateChanged fetches it again from the panel,
         * so both must stay the same object.
         */
        CardLayout _cardLayout = null;
        Panel _cardPanel = null;

        J3DPanelColors _panel_COLORS = null;
        J3DPanelOptions _panel_OPTIONS = null;
        J3DPanelSelection _panel_SELECTION = null;
        J3DPanelSceneGraph _panel_SCENEGRAPH = null;
        J3DPanelIsoCurves _panel_ISOCURVES = null;
        J3DPanelIsoSurfaces _panel_ISOSURFACES = null;
        J3DPanelOptimization _panel_OPTIMIZATION = null;

        /**
         * Each card gets the full width and height, a row gap of 2 and the desktop; the string
         * passed to add is the card key and must equal the label used in choiceAddLabels.
         */
        J3DDesktopPanels ( int left, int top, int width, int height, int bw, J3DDesktop d )
        {
            _cardLayout = new CardLayout();
            _cardPanel = new Panel(_cardLayout);
            _cardPanel.setSize(width,height);
            _cardPanel.setLocation(left,top);
            d.add(_cardPanel);

            _panel_COLORS = new J3DPanelColors(width,height,2,bw,d);
            _cardPanel.add(_panel_COLORS,"COLORS");
            _panel_OPTIONS = new J3DPanelOptions(width,height,2,bw,d);
            _cardPanel.add(_panel_OPTIONS,"OPTIONS");
            _panel_SCENEGRAPH = new J3DPanelSceneGraph(width,height,2,bw,d);
            _cardPanel.add(_panel_SCENEGRAPH,"SCENE GRAPH");
            _panel_SELECTION = new J3DPanelSelection(width,height,2,bw,d);
            _cardPanel.add(_panel_SELECTION,"SELECTION");
            _panel_ISOCURVES = new J3DPanelIsoCurves(width,height,2,bw,d);
            _cardPanel.add(_panel_ISOCURVES,"ISOCURVES");
            _panel_ISOSURFACES = new J3DPanelIsoSurfaces(width,height,2,bw,d);
            _cardPanel.add(_panel_ISOSURFACES,"ISOSURFACES");
            _panel_OPTIMIZATION = new J3DPanelOptimization(width,height,2,bw,d);
            _cardPanel.add(_panel_OPTIMIZATION,"OPTIMIZATION");
            
            // Starts on the OPTIMIZATION card, the same label choiceAddLabels selects, so the
            // visible card and the Choice agree from the start.
            _cardLayout.show(_cardPanel,"OPTIMIZATION");
        } // J3DDesktopPanels (...)

        /**
         * Fills c with the card keys; the order here only sets the menu order, and each string
         * must match a name given to _cardPanel.add in the constructor.
         */
        public void choiceAddLabels ( Choice c )
        {
            c.add("COLORS");
            c.add("OPTIONS");
            c.add("SCENE GRAPH");
            c.add("SELECTION");
            c.add("ISOCURVES");
            c.add("ISOSURFACES");
            c.add("OPTIMIZATION");
            c.select("OPTIMIZATION");
        } // void choiceAddLabels ( Choice )

        /**
         * Asks all seven panels, in turn, to refresh their own widgets.
         */
        protected void updateState ( )
        {
            _panel_COLORS.updateState();
            _panel_OPTIONS.updateState();
            _panel_SELECTION.updateState();
            _panel_SCENEGRAPH.updateState();
            _panel_ISOCURVES.updateState();
            _panel_ISOSURFACES.updateState();
            _panel_OPTIMIZATION.updateState();
        } // void updateState ( )

        //-----------------------------------------------------------------------
        public void updateStateSelectedWrlNode ( )
        {
            // Only the scene-graph panel tracks the selected node, so the call goes to it alone.
            _panel_SCENEGRAPH.updateStateSelectedWrlNode();
        } // void updateStateSelectedWrlNode ( )
            
        //-----------------------------------------------------------------------
        public WrlNode getSelectedWrlNode ( ) 
        { 
            return _panel_SCENEGRAPH.getSelectedWrlNode();
        } // WrlNode getSelectedWrlNode ( )

        public J3DCanvasColors getJ3DCanvasColors ( )
        {
            // The colours panel is itself the J3DCanvasColors, so callers read the live swatch
            // values rather than a copy.
            return _panel_COLORS;
        } // J3DCanvasColors getJ3DCanvasColors ( )

        public void setJ3DProducerColors ( J3DProducerColors pc )
        {
            // Copies all thirteen colours from pc into the swatches through J3DPanelColors.set.
            _panel_COLORS.set(pc);
        } // void setJ3DProducerColors ( J3DProducerColors )

        //-----------------------------------------------------------------------
        public void itemStateChanged ( ItemEvent e )
        {
            // A Choice holds one selection, so getSelectedObjects gives a one-element array
            // holding the chosen label, which serves as the card key; if no card has that name,
            // CardLayout.show leaves the current card showing.
            String s = (String)((e.getItemSelectable()).getSelectedObjects()[0]);
            CardLayout l = (CardLayout)(_cardPanel.getLayout());
            l.show(_cardPanel,s);
        } // void itemStateChanged ( ItemEvent )

    } // class J3DDesktopPanels implements ItemListener
