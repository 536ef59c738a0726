/*
 * Lets the user edit four float settings (vertex radius, normal factor, match radius, material
 * factor) in text fields laid out in two columns. The constructor builds the widgets, keeps the
 * desktop reference and fills the fields from the defaults through updateText, but tells the
 * desktop nothing yet. When a field fires an action or the invert button is pressed,
 * actionPerformed changes one value and calls updateState. updateState rewrites every field, sends
 * all four values to the desktop and re-renders.
 */
import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class J3DPanelOptions extends J3DPanel implements ItemListener, ActionListener {
    private TextField _textField_RADIUS_VERTICES  = null;
    private TextField _textField_NORMAL_FACTOR    = null;
    private TextField _textField_RADIUS_MATCHES   = null;
    private TextField _textField_MATERIAL_FACTOR  = null;
    private Button    _button_NORMALS_INVERT      = null;

    /**
     * Starting values shown in the fields; they reach the desktop only on the first updateState.
     */
    private float _radiusVertices  = 1.3f;
    private float _radiusMatches   = 1.5f;
    private float _normalFactor    = 0.25f;
    private float _materialFactor  = 0.0f;

    private J3DDesktop _desktop = null;

// ============================================================================

    public J3DPanelOptions(int w, int h, int c, int m, J3DDesktop desktop) {

        setLayout(null);	// Layout
        setSize(w, h);
        setBackground(g120);

        int component_height = 20;
        int x0 = m;
        // Each of the two columns gets half of what remains after three margins, e.g. w=300, m=10
        // gives w2=(300-30)/2=135.
        int w2 = (w-3*m)/2;
        int x1 = x0;
        // The caption is three component heights wide (60) and the text field takes the rest of
        // the column. With m=10 and w2=135, x2=10+60+10=80 and w4=135-70-1=64.
        int w3 = 3*component_height;
        int x2 = x1 + w3 + m;
        int w4 = w2 - (x2 - x0) - 1;

// .....................
// . RADIUS_VERTICES _


        int y = m;
            newLabel("VERTICES", g080, g240, Label.CENTER, x0, y, w2, component_height, this);

        y += component_height + c;
            newLabel("RADIUS", g120, g240, Label.CENTER, x1, y, w3, component_height, this);
            _textField_RADIUS_VERTICES = newTextField("", x2, y, w4, component_height, this , this);

// .......................
// . NORMAL_FACTOR  ______

        y += component_height + c;	y += component_height + c;
            newLabel("NORMALS", g080, g240, Label.CENTER, x0, y, w2, component_height, this);

        y += component_height + c;
            newLabel("FACTOR", g120, g240, Label.CENTER, x1, y, w3, component_height, this);
            _textField_NORMAL_FACTOR = newTextField("", x2, y, w4, component_height, this , this);

        y += component_height + c;
            _button_NORMALS_INVERT = newButton("INVERT", x0, y, w2, component_height, this , this);

// .......................
// . RADIUS_MATCHES  _

        x0 += w2+m;
        x1 = x0;
        w3 = 3*component_height;
        x2 = x1 + w3 + m;
        w4 = w2 - (x2 - x0) - 1;

        // Reset y so rows in the second column line up with the first.
        y = m;
            newLabel("MATCHES", g080, g240, Label.CENTER, x0, y, w2, component_height, this);

        y += component_height + c;
            newLabel("RADIUS", g120, g240, Label.CENTER, x1, y, w3, component_height, this);
            _textField_RADIUS_MATCHES = newTextField("", x2, y, w4, component_height, this , this);

// .......................
// . MATERIAL_FACTOR _____

        y += component_height + c;	y += component_height + c;
            newLabel("MATERIAL", g080, g240, Label.CENTER, x0, y, w2, component_height, this);

        y += component_height + c;
            newLabel("FACTOR", g120, g240, Label.CENTER, x1, y, w3, component_height, this);
            _textField_MATERIAL_FACTOR = newTextField("", x2, y, w4, component_height, this , this);

// ========================
// = U P D A T E D E S K T O P =
// ========================

        _desktop = desktop;
		// The text fields must exist before this call, so it has to come after all widgets are
		// created.
		updateText();
    }

// ============================================================================
// Interface: ItemListener
// ============================================================================

    public void itemStateChanged (ItemEvent e) {
        String str = (String) e.getItem();
        Object source = e.getSource();
        // An item change only re-renders; no setting is changed here.
        _desktop.render();
    }

// ============================================================================
// Methods
// ============================================================================

    public void updateText () {
        // Values are padded with two leading spaces; actionPerformed trims them before parsing.
        _textField_RADIUS_VERTICES.setText("  " + _radiusVertices);
        _textField_NORMAL_FACTOR.setText(  "  " + _normalFactor);
        _textField_RADIUS_MATCHES.setText( "  " + _radiusMatches);
        _textField_MATERIAL_FACTOR.setText("  " + _materialFactor);
    }

    /**
     * All four values are pushed on every call, not just the one that changed, so the desktop
     * always mirrors this panel.
     */
    public void updateState() {
        updateText();
        _desktop.setRadiusVertices(  _radiusVertices);
        _desktop.setNormalFactor(    _normalFactor);
        _desktop.setRadiusMatches(   _radiusMatches);
        _desktop.setMaterialFactor(  _materialFactor);
        _desktop.render();
    }

// ============================================================================
// Interface: ActionListener
// ============================================================================

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String actionCommand = e.getActionCommand();

        // The event source is matched by identity against each field. Text that does not parse,
        // e.g. "abc", keeps the previous value, and updateState then rewrites the field with it.
        if (source == _textField_RADIUS_VERTICES) {
            String value = _textField_RADIUS_VERTICES.getText().trim();
            float last = _radiusVertices;
            try {
                _radiusVertices = Float.valueOf(value).floatValue();
            } catch (Exception exception) {
                _radiusVertices = last;
            }
            // Radii are clamped at zero, so "-2" becomes 0.0. The two factors below accept
            // negative values.
            if (_radiusVertices < 0) {
                _radiusVertices = 0.0f;
            }
        } else if (source == _textField_NORMAL_FACTOR) {
            String value = _textField_NORMAL_FACTOR.getText().trim();
            float last = _normalFactor;
            try {
                _normalFactor = Float.valueOf(value).floatValue();
            } catch (Exception exception) {
                _normalFactor = last;
            }
        } else if (source == _textField_RADIUS_MATCHES) {
            String value = _textField_RADIUS_MATCHES.getText().trim();
            float last = _radiusMatches;
            try {
                _radiusMatches = Float.valueOf(value).floatValue();
            } catch (Exception exception) {
                _radiusMatches = last;
            }
            if (_radiusMatches < 0) {
                _radiusMatches = 0.0f;
            }
        } else if (source == _textField_MATERIAL_FACTOR) {
            String value = _textField_MATERIAL_FACTOR.getText().trim();
            float last = _materialFactor;
            try {
                _materialFactor = Float.valueOf(value).floatValue();
            } catch (Exception exception) {
                _materialFactor = last;
            }
        } else if (source == _button_NORMALS_INVERT) {
            // The invert button flips the sign of the normal factor, e.g. 0.25 becomes -0.25.
            _normalFactor = -_normalFactor;
        }

        // Runs for any source, so even an unmatched event refreshes the text and re-renders.
        updateState();
    }
}
