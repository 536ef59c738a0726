/*
 * Declares the operations of a growable char array: size and capacity queries, indexed access,
 * appending and removing at the back, and copying into another VecChar.
 */
package mesh;

public interface VecCharPublic {

    public int capacity(); 
    public void copy( VecChar vc );

    public VecChar duplicate();

    public void erase();

    public char get(int i);

    public char getBack();

    public char getFront();

    public void popBack();

    public void popBack(int n);

    public void pushBack(char[] cp);

    public void pushBack(char c);

    public void reserve(int nAllocate);

    public void set(int i, char val);

    public int size();

    public String str();

}
