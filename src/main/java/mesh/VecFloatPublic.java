/*
 * Declares growable float array operations, including bulk back transfers through arrays and
 * indexed set, eq, add and mult on single values or on packed 2- and 3-float records.
 */
package mesh;

public interface VecFloatPublic {

    public int capacity();

    public void copy(VecFloat dst);

    public VecFloat duplicate();

    public void erase();

    public float get(int i);

    public float[] getArray();

    public float getBack();

    public void getBack(float[] dst);

    public float getFront();

    public void popBack();

    public void popBack(int n);

    public void popBack(float[] dst);

    public void pushBack(float[] f);

    public void pushBack(float f);

    public void pushBack(float f0, float f1);

    public void pushBack(float f0, float f1, float f2);

    public void pushBack(int n, float val);

    public void pushBack(VecFloat vSrc);

    public void reserve(int nAllocate);

    public void set(int i, float val);

    /**
     * i counts records, not floats: VecFloat writes the pair at 2i and 2i+1.
     */
    public void set(int i, float x, float y);

    public void set(int i, float x, float y, float z);

    public boolean eq(int i, float val);

    public boolean eq(int i, float x, float y);

    public boolean eq(int i, float x, float y, float z);

    public void add(int i, float val);

    public void mult(int i, float val);

    public int size();
    public void swap(VecFloat vec);

}
