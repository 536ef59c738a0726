/*
 * Forms the base of the desktop's side panels: it holds a shared palette and static helpers that
 * build an AWT widget, give it a fixed location and size, optionally attach a listener, add it to
 * a parent panel and return it. Since bounds are set by hand, the parent must have a null layout,
 * as the subclasses and newPanel set up; a layout manager would overwrite these bounds.
 * updateState defaults to doing nothing, and the panel container calls it on each panel.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

    abstract class J3DPanel extends Panel
    {
        /**
         * Grey shades with equal red, green and blue; the digits in each name give that common
         * level, e.g. g120 is (120,120,120).
         */
        protected static Color g000 = new Color(  0, 0, 0);
        protected static Color g040 = new Color(  40,  40,  40);
        protected static Color g060 = new Color(  60,  60,  60);
        protected static Color g080 = new Color(  80,  80,  80);
        protected static Color g100 = new Color( 100, 100, 100);
        protected static Color g120 = new Color( 120, 120, 120);
        protected static Color g180 = new Color( 180, 180, 180);
        protected static Color g240 = new Color( 240, 240, 240);
        protected static Color g250 = new Color( 250, 250, 250);
        protected static Color g255 = new Color( 255, 255, 255);

        /**
         * Reddish shades whose green and blue are half the red, e.g. r180 is (180,90,90).
         */
        protected static Color r080 = new Color( 80, 40, 40);
        protected static Color r120 = new Color( 120, 60, 60);
        protected static Color r180 = new Color( 180, 90, 90);
        protected static Color r240 = new Color( 240, 120, 120);

        /**
         * Centres the text; use the overload below to choose another Label alignment.
         */
        public static Label newLabel ( String l,Color bg,Color fg,int lt,int tp,int w,int h, Panel panel )
        {
            Label label = null;

            label = new Label(l);
            label.setBackground(bg);
            label.setForeground(fg);
            label.setAlignment(Label.CENTER);
            label.setLocation(lt,tp);
            label.setSize(w,h);
            panel.add(label);

            return label;
        } // Label newLabel ( String,Color,Color,int,int,int,int,Panel )

        /**
         * align takes a Label alignment constant such as Label.LEFT, Label.CENTER or Label.RIGHT.
         */
        public static Label newLabel ( String l,Color bg,Color fg,int align,int lt,int tp,int w,int h, Panel panel )
        {
            Label label = null;

            label = new Label(l);
            label.setBackground(bg);
            label.setForeground(fg);
            label.setAlignment(align);
            label.setLocation(lt,tp);
            label.setSize(w,h);
            panel.add(label);

            return label;
        } // Label newLabel ( String,Color,Color,int,int,int,int,int,Panel )

        /**
         * Makes a button with no listener; the caller must attach one to react to presses.
         */
        public static Button newButton ( String l, int lt, int tp, int w, int h, Panel p )
        {
            Button button = null;

            button = new Button(l);
            button.setLocation(lt,tp);
            button.setSize(w,h);
            p.add(button);

            return button;
        } // Button newButton ( String, int, int, int, int, Panel p )

        public static Button newButton ( String l, int lt, int tp, int w, int h, ActionListener alis, Panel p )
        {
            Button button = null;

            button = new Button(l);
            button.setLocation(lt,tp);
            button.setSize(w,h);
            button.addActionListener(alis);
            p.add(button);

            return button;
        } // Button newButton ( String, int, int, int, int, ActionListener, Panel p )

        public static TextField newTextField ( String tx,int lt,int tp,int w,int h,ActionListener alis,Panel p )
        {
            TextField textField = null;

            // The 16-column width only sets the preferred size; the setSize call below sets the
            // actual bounds.
            textField = new TextField(tx,16);
            textField.setLocation(lt,tp);
            textField.setSize(w,h);
            textField.addActionListener(alis);
            p.add(textField);

            return textField;
        } // TextField newTextField ( String,int,int,int,int,ActionListener,Panel )

        /**
         * ilis hears every toggle of the box; s is its initial checked state.
         */
        public static Checkbox newCheckbox ( String l,boolean s,int lt,int tp,int w,int h,ItemListener ilis,Panel p)
        {
            Checkbox checkbox = null;

            checkbox = new Checkbox(l,s);
            checkbox.addItemListener(ilis);
            checkbox.setLocation(lt,tp);
            checkbox.setSize(w,h);
            p.add(checkbox);

            return checkbox;
        } // Checkbox newCheckbox ( String,boolean,int,int,int,int,ItemListener,Panel )

        /**
         * The new panel has a null layout so that widgets added with these helpers keep their own
         * bounds inside it.
         */
        public static Panel newPanel ( int lt, int tp, int w, int h, Panel p )
        {
            Panel panel = null;

            panel = new Panel(null);
            panel.setLocation(lt,tp);
            panel.setSize(w,h);
            p.add(panel);

            return panel;
        } // Panel newPanel ( int,int,int,int,Panel )

        /**
         * Returns an empty Choice; the caller adds the items, as choiceAddLabels does for the card
         * selector.
         */
        public static Choice newChoice ( int lt, int tp, int w, int h, ItemListener ilis, Panel p )
        {
            Choice choice = null;

            choice = new Choice();
            choice.setLocation(lt,tp);
            choice.setSize(w,h);
            choice.addItemListener(ilis);
            p.add(choice);

            return choice;
        } // Choice newChoice ( int,int,int,int,ItemListener,Panel )

        /**
         * Subclasses override this to reload their widgets from program state;
         * J3DDesktopPanels.updateState calls it on each panel.
         */
        public void updateState ( )
        {
        } // void updateState ()

    } // abstract class J3DPanel extends Panel
