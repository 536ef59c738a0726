/*
 * A fixed-size panel pairs a left-aligned caption with a text field and passes submitted text to a
 * ComponentOperator. The shown text comes from a stored string: setText changes only that string,
 * and updateText copies it into the field, so callers set and then update.
 */
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LabelTextField extends Panel implements ActionListener
{
// fields
	private Label _label = null;
	private TextField _textField = null;
	private String _text = null;
	private ComponentOperator _cOp = null;
// constructors
	public LabelTextField (String labelStr, String textStr,
		int labelWidth, int textWidth, int heightComponent,
		ComponentOperator cOp)
	{
// layout
		super (null);
// colors
	Color c240 = new Color (240, 240, 240);
	Color c000 = Color.BLACK;
		setBackground (c240);
		setForeground (c000);
// component operator
		_cOp = cOp;
// this
		setSize (labelWidth + textWidth, heightComponent);
// label
		_label = new Label (labelStr);
		_label.setBackground (c240);
		_label.setForeground (c000);
		_label.setAlignment (Label.LEFT);
		_label.setLocation (0, 0);
		_label.setSize (labelWidth, heightComponent);
		add (_label);
// text
		_text = textStr;
		_textField = new TextField (_text, 16);
		_textField.setLocation (labelWidth, 0);
		// The field is four pixels narrower than its share of the width, which leaves a small gap
		// at the panel's right edge.
		_textField.setSize (textWidth - 4, heightComponent);
		_textField.addActionListener (this);
		add (_textField);
	}

// label
	public void setBackgroundColor (Color color)
	{
		_label.setBackground (color);
	}
	public void setForegroundColor (Color color)
	{
		_label.setForeground (color);
	}
// text
	public void setEditable (boolean bool)
	{
		_textField.setEditable (bool);
	}
	public void setText (String s)
	{
		_text = s;
	}
	public void updateText ()
	{
		// Concatenating with an empty string makes a null stored text show as "null" rather than
		// passing null to the field.
		_textField.setText ("" + _text);
	}
// action
	public void actionPerformed (ActionEvent event)
	{
		Object o = event.getSource ();
		String actionCommand = event.getActionCommand ();
		if (o == _textField)
		{
			String s = _textField.getText().trim ();
		 	if (_cOp != null)
				_cOp.processString (this, s);
		}
		// This runs after the operator, so the field is reset to the stored text. An edit stays
		// visible only if setText was called with it during processString.
		updateText ();
	}
}
