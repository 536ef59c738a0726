/*
 * Declares a string list with access at both ends, removal at the back, appending, erase and size.
 */
package mesh;

public interface VecStringPublic {

    public void erase();

    public String get(int i);

    public String getBack();

    public String getFront();
    public void popBack();

    public void popBack(int nPop);

    public void pushBack(String s);

    public int size();

}
