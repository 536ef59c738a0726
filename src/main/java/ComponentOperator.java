/*
 * Declares callbacks to select a component and to handle a string from a LabelTextField.
 */
import java.awt.Component;

public interface ComponentOperator {
    
    public void selectComponent(Component c);
    public void processString(LabelTextField o, String msg);
    
}
