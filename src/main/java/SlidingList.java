/*
 * A scrollable vertical list is built from a fixed viewport panel that holds a taller inner panel,
 * whose vertical offset moves when labels are dragged or the mouse wheel turns. Each add method
 * places its component at the running y position, appends it to the component vector and grows the
 * inner panel once the rows pass its height, so rows stack in call order at the current row
 * height. Clicking a label reports it to the ComponentOperator and toggles its highlight. clear
 * removes every row and resets the position.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

public class SlidingList extends Panel implements
	MouseListener, MouseMotionListener,
	MouseWheelListener
{
// colors
	protected static Color g000 = new Color ( 0,  0,  0);	// black
	protected static Color g080 = new Color (80, 80, 80);
	protected static Color g120 = new Color (120, 120, 120);
	protected static Color g180 = new Color (180, 180, 180);
	protected static Color g240 = new Color (240, 240, 240);
	protected static Color g255 = new Color (255, 255, 255);
	protected static Color r080 = new Color (80, 40, 40);
	protected static Color r120 = new Color (120, 60, 60);
	protected static Color r180 = new Color (180, 90, 90);
	protected static Color r240 = new Color (240, 120, 120);
// private vars
	private Vector<Component> _components = null;
	private Component _selectedComponent = null;
	private ComponentOperator _componentOperator = null;
	private int _width = 0;
	private int _height = 0;
	/**
	 * Y position of the next row inside the sliding panel; each add advances it by
	 * _heightComponent.
	 */
	private int _yComponent = 0;
	private int _widthComponent = 0;
	private int _heightComponent = 0;
	/**
	 * Mouse y recorded at press, relative to the pressed label, and used as the origin for drag
	 * scrolling.
	 */
	private int _yPressed = 0;
// private sliding vars
	private Panel _slidingPanel = null;
	/**
	 * Offset of the inner panel, kept by scrolling between _height - _heightSlidingPanel and 0.
	 */
	private int _ySlidingPanel = 0;
	/**
	 * Starts at the viewport height and only grows, so the lower scroll bound is never above zero.
	 */
	private int _heightSlidingPanel = 0;
// constructors
	public SlidingList (
		int x, int y, int width, int height,
		ComponentOperator componentOperator)
	{
// layout
		super (null);
// size
		_width = width;
		_height = height;
// component operator
		_componentOperator = componentOperator;
// this
		setLocation (x, y);
		setSize (_width, _height);
		setBackground (g240);
// init vars
		_components = new Vector<Component> ();
// panel
		_ySlidingPanel = 0;
		_heightSlidingPanel = _height;
		_slidingPanel = new Panel (null);
		_slidingPanel.setLocation (0, _ySlidingPanel);
		_slidingPanel.setSize (_width, _heightSlidingPanel);
		_slidingPanel.setBackground (g240);
		add (_slidingPanel);
// listeners
		addMouseWheelListener (this);
// component width and height
		_yComponent = 0;
		_widthComponent = _width;
		_heightComponent = 12;
	}
	public void setHeightComponent (int h)
	{
		// This also changes the wheel step and drag snapping, while rows already added keep their
		// size.
		_heightComponent = h;
	}
// clear
	public void clear ()
	{
// panel
		_ySlidingPanel = 0;
		// The inner panel keeps its grown height after clearing; only the offset and the next-row
		// position reset.
		_slidingPanel.setLocation (0, _ySlidingPanel);
// components
		if (_components != null)
		{
			while (true)
			{
				int count = _components.size ();
				if (count <= 0)
					break;
				Component component = _components.remove (count - 1);
				_slidingPanel.remove (component);
			}
		}
		_yComponent = 0;
	}
// add label
	public Label addLabel (String text)
	{
		return addLabel (text, true);
	}
	public Label addLabel (String text, boolean mouseFunctions)
	{
		Label label = new Label (text);
		label.setBackground (g240);
		label.setForeground (g000);
		label.setAlignment (Label.LEFT);
		label.setLocation (0, _yComponent);
		label.setSize (_widthComponent, _heightComponent);
		_slidingPanel.add (label);
		_components.addElement (label);
		// Labels added without mouse functions get no hover colour, selection or drag scrolling.
		if (mouseFunctions)
		{
			label.addMouseListener (this);
			label.addMouseMotionListener (this);
		}
// panel height
		_yComponent += _heightComponent;
		if (_yComponent > _heightSlidingPanel)
		{
			_heightSlidingPanel = _yComponent;
			_slidingPanel.setSize (_width, _heightSlidingPanel);
		}
		return label;
	}
	public Checkbox addCheckbox (String text, boolean state)
	{
		Checkbox checkbox = new Checkbox (text, state);
		checkbox.setBackground (g240);
		checkbox.setForeground (g000);
		// Checkboxes are indented five pixels, unlike labels and text fields, which start at x 0.
		checkbox.setLocation (5, _yComponent);
		checkbox.setSize (_widthComponent, _heightComponent);
		_slidingPanel.add (checkbox);
		_components.addElement (checkbox);
// panel height
		_yComponent += _heightComponent;
		if (_yComponent > _heightSlidingPanel)
		{
			_heightSlidingPanel = _yComponent;
			_slidingPanel.setSize (_width, _heightSlidingPanel);
		}

		return checkbox;
	}
	public LabelTextField addLabelTextField (String labelStr, String textStr)
	{
		// The row is split in half, and an odd width gives the extra pixel to the text side: 101
		// becomes 50 and 51.
		int labelWidth = _widthComponent / 2;
		int textWidth = _widthComponent - labelWidth;
		LabelTextField ltf = new LabelTextField (labelStr, textStr,
			labelWidth, textWidth,
			_heightComponent, _componentOperator);
		ltf.setLocation (0, _yComponent);
		_slidingPanel.add (ltf);
		_components.addElement (ltf);
// panel height
		_yComponent += _heightComponent;
		if (_yComponent > _heightSlidingPanel)
		{
			_heightSlidingPanel = _yComponent;
			_slidingPanel.setSize (_width, _heightSlidingPanel);
		}

		return ltf;
	}
// sliding list
	public void selectComponent (Component c)
	{
		if (c == null)
			return;
		// The old highlight is cleared first, so selecting the current component again leaves
		// nothing selected.
		if (_selectedComponent != null)
			_selectedComponent.setBackground (g240);
		if (_selectedComponent == c)
		{
			_selectedComponent = null;
			setBackground (g240);
		}
		else
		{
			_selectedComponent = c;
			c.setBackground (r180);
		}
	}
// update text
	public void updateText ()
	{
		// Refreshes every LabelTextField row from its stored text and skips all other rows.
		int count = _components.size ();
		for (int i = 0; i < count; i++)
		{
			Component component = _components.get (i);
			if (component instanceof LabelTextField)
			{
				LabelTextField ltf = (LabelTextField) component;
				ltf.updateText ();
			}
		}
	}
// mouse functions
	public void mouseEntered (MouseEvent event)
	{
		int x = event.getX ();
		int y = event.getY ();
		Component c = event.getComponent ();
		// Hover colours: a selected label turns r180 on entry and r240 on exit, and other labels
		// turn g180 and g240.
		if (c instanceof Label)
		{
			if (c == _selectedComponent)
				c.setBackground (r180);
			else
				c.setBackground (g180);
		}
	}
	public void mouseExited (MouseEvent event)
	{
		int x = event.getX ();
		int y = event.getY ();
		Component c = event.getComponent ();
		if (c instanceof Label)
		{
			if (c == _selectedComponent)
				c.setBackground (r240);
			else
				c.setBackground (g240);
		}
	}
	public void mousePressed (MouseEvent event)
	{
		int x = event.getX ();
		int y = event.getY ();
		Component c = event.getComponent ();
		_yPressed = y;
// modifiers
	int mask = 0;
		if (event.isAltDown ())
			mask |= 0x0001;
		if (event.isControlDown ())
			mask |= 0x0002;
		if (event.isShiftDown ())
			mask |= 0x0004;
// button
		switch (mask)
		{
		case 0x0000:
			break;
		case 0x0001:
			break;
		}
	}
	public void mouseReleased (MouseEvent event)
	{
		int x = event.getX ();
		int y = event.getY ();
		Component c = event.getComponent ();
// modifiers
	int mask = 0;
		if (event.isAltDown ())
			mask |= 0x0001;
		if (event.isControlDown ())
			mask |= 0x0002;
		if (event.isShiftDown ())
			mask |= 0x0004;
// button
		switch (mask)
		{
		case 0x0000:
			break;
		case 0x0001:
			break;
		}
	}
	public void mouseClicked (MouseEvent event)
	{
		int x = event.getX ();
		int y = event.getY ();
		Component c = event.getComponent ();
		// The operator is told of every click, whatever the modifiers, before the list applies its
		// own selection.
		if (_componentOperator != null)
			_componentOperator.selectComponent (c);
// modifiers
	int mask = 0;
		if (event.isAltDown ())
			mask |= 0x0001;
		if (event.isControlDown ())
			mask |= 0x0002;
		if (event.isShiftDown ())
			mask |= 0x0004;
// button
		switch (mask)
		{
		// Only a click with no modifier toggles the highlight.
		case 0x0000:
			selectComponent (c);
			break;
		case 0x0001:
			break;
		}
	}
// mouse motion functions
	public void mouseDragged (MouseEvent event)
	{
		int x = event.getX ();
		int y = event.getY ();
// modifiers
	int mask = 0;
		if (event.isAltDown ())
			mask |= 0x0001;
		if (event.isControlDown ())
			mask |= 0x0002;
		if (event.isShiftDown ())
			mask |= 0x0004;
// button
		switch (mask)
		{
		case 0x0000:
// scroll
			int delta = (y - _yPressed) / _heightComponent;
			_ySlidingPanel += (delta * _heightComponent);
			// The offset stays at most 0 so the first row cannot drop below the top, and at least
			// _height - _heightSlidingPanel so the last row cannot rise above the bottom. A
			// viewport of 100 with content of 160 allows offsets from -60 to 0.
			if (_ySlidingPanel > 0)
				_ySlidingPanel = 0;
			if (_ySlidingPanel + _heightSlidingPanel < _height)
				_ySlidingPanel = _height - _heightSlidingPanel;
			_slidingPanel.setLocation (0, _ySlidingPanel);
			break;
		case 0x0001:
			break;
		}
	}
	public void mouseMoved (MouseEvent event)
	{
		int x = event.getX ();
		int y = event.getY ();
	}
// mouse wheel functions
	public void mouseWheelMoved (MouseWheelEvent event)
	{
		int x = event.getX ();
		int y = event.getY ();
		int rotation = event.getWheelRotation (); // <0:up ; >0:down
// modifiers
	int mask = 0;
		// Upward rotation sets bit 1, and any held modifier pushes the mask past both cases, so
		// the wheel is ignored while a modifier is down.
		if (rotation < 0)
			mask |= 0x0001;
		if (event.isAltDown ())
			mask |= 0x0002;
		if (event.isControlDown ())
			mask |= 0x0004;
		if (event.isShiftDown ())
			mask |= 0x0008;
// button
		switch (mask)
		{
		case 0x0000:
			// Downward or zero rotation moves the content down one row and stops at offset 0.
			_ySlidingPanel += _heightComponent;
			if (_ySlidingPanel > 0)
				_ySlidingPanel = 0;
			_slidingPanel.setLocation (0, _ySlidingPanel);
			break;
		case 0x0001:
			// Upward rotation moves the content up one row and stops when its bottom meets the
			// viewport's bottom.
			_ySlidingPanel -= _heightComponent;
			if (_ySlidingPanel + _heightSlidingPanel < _height)
				_ySlidingPanel = _height - _heightSlidingPanel;
			_slidingPanel.setLocation (0, _ySlidingPanel);
			break;
		}
	}
}
