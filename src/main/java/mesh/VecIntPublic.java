/*
 * Declares growable int array operations: capacity and size, indexed access, multi-value and
 * repeated appends, removal at the back, and copying and swapping with another VecInt.
 */
package mesh;

public interface VecIntPublic {
    public int capacity();

    public void copy(VecInt viDst);

    public VecInt duplicate();

    public void erase();

    public int get(int i);

    public int getBack();

    public int getFront();

    public void popBack();

    public void popBack(int n);

    public void pushBack(int[] i);

    public void pushBack(int i);

    public void pushBack(int i1, int i2, int i3);

    public void pushBack(int i1, int i2, int i3, int i4);

    public void pushBack(int i1, int i2, int i3, int i4, int i5);

    /**
     * Appends n copies of val.
     */
    public void pushBack(int n, int val);

    public void pushBack(VecInt viSrc);

    public void reserve(int nAllocate);

    public void set(int i, int val);

    public int size();

    public void swap(VecInt b);

}
