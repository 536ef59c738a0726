/*
 * Growable float array with a buffer and a used count, plus helpers for packed 2- and 3-float
 * records and for bulk moves at the back. Bulk appends reserve the final size first so the buffer
 * grows at most once, then reuse the single pushBack. set, eq, add and mult address the backing
 * array directly and never change the count. swap exchanges buffers and counts between two vectors
 * without copying elements.
 */
package mesh;

public class VecFloat implements VecFloatPublic {
    private int _nF=0;
    private float[] _f = null;
    private static final int MIN_ARRAY_LENGTH=16;
    public VecFloat() {
        reserve(MIN_ARRAY_LENGTH);
    }
    public VecFloat(float[] f) {
        this();
        if(f != null) {
            _nF=f.length;
            _f = f;
        }
    }
    public VecFloat(int nSize) {
        if(nSize < MIN_ARRAY_LENGTH) {
            nSize = MIN_ARRAY_LENGTH;
        }
        reserve(nSize);
    }
    public VecFloat(int n, float val) {
        // A non-positive n leaves the vector empty with room for 16.
        reserve(n < MIN_ARRAY_LENGTH ? MIN_ARRAY_LENGTH : n);
        pushBack(n, val);
    }
    public VecFloat(VecFloat vSrc) {
        int sz = vSrc.size();
        int n = sz;
        if(n < MIN_ARRAY_LENGTH) { n = MIN_ARRAY_LENGTH; }
        reserve(n);
        for(int i=0; i<sz; i++) {
            pushBack(vSrc.get(i));
        }
    }
    @Override
    public int capacity() {
        return(_f==null) ? 0 : _f.length;
    }
    @Override
    public void copy(VecFloat dst) {
        dst.erase();
        int sz = size();
        dst.reserve(sz);
        for(int i=0;i<sz; i++) {
            dst.pushBack(get(i));
        }
    }
    @Override
    public VecFloat duplicate() {
        VecFloat ans = new VecFloat();
        if(ans != null) {
            copy(ans);
        }
        return ans;
    }
    @Override
    public void erase() {
        _nF=0;
    }
    @Override
    public float get(int i) {
        return( _f[i] );
    }

    @Override
    public float[] getArray() {
        // Returns the live buffer, which may be longer than size(); after a later reallocation
        // this reference still points at the old array.
        return _f;
    }

    @Override
    public float getBack() {
        return get(_nF-1);
    }
    @Override
    public void getBack(float[] dst) {
        // Fills dst with the last dst.length elements in order: with a,b,c,d,e stored and a
        // two-slot dst it gets d,e. dst must not be longer than size(), or the index goes below
        // zero.
        if(dst != null  && dst.length > 0 ) {
            int iVec = _nF - 1;
            int iArr = dst.length-1;
            while(iArr >= 0) {
                dst[iArr--] = get(iVec--);
            }
        }
    }
    
    @Override
    public float getFront() {
        return get(0);
    }
    @Override
    public void popBack() {
        if(_nF > 0) _nF--;
    }
    @Override
    public void popBack(int n) {
        // --n >= 0 runs n times, and pops on an empty vector are no-ops.
        while(--n >=0) {
            popBack();
        }
    }
    @Override
    public void popBack(float[] dst) {
        // dst must be non-null; its length sets how many elements are copied out and then removed.
        getBack(dst);
        popBack(dst.length);
    }

    @Override
    public void pushBack(float[] f) {
        if(f != null) {
            reserve(_nF+f.length);
            for(int i=0; i<f.length; i++) {
                pushBack(f[i]);
            }
        }
    }
    @Override
    public void pushBack(float f) {
        if(_nF >= _f.length) reserve(_nF+1);
        _f[_nF] = f;
        _nF++;
    }
    @Override
    public void pushBack(float f0, float f1) {
        pushBack(f0);
        pushBack(f1);
    }
    @Override
    public void pushBack(float f0, float f1, float f2) {
        pushBack(f0);
        pushBack(f1);
        pushBack(f2);
    }
    @Override
    public void pushBack(int n, float val) {
        if(n > 0) {
            reserve(_nF+n);
            for(int i=0; i<n; i++) {
                pushBack(val);
            }
        }
    }
    @Override
    public void pushBack(VecFloat vSrc) {
        reserve(_nF + vSrc.size());
        for(int i=0; i<vSrc.size(); i++) {
            pushBack(vSrc.get(i));
        }
    }

    @Override
    public void reserve(int nAllocate) {
        if( nAllocate > capacity() ) {
            if(nAllocate < MIN_ARRAY_LENGTH) { nAllocate=MIN_ARRAY_LENGTH; }
            int newPower = MIN_ARRAY_LENGTH;
            while(newPower < nAllocate) newPower *= 2;
            
            float[] newBuf = new float[newPower];
            if(_f != null) {
                for(int i=0; i<_f.length; i++) {
                    newBuf[i] = _f[i];
                }
                for(int i=_f.length; i < newBuf.length; i++) {
                    newBuf[i]=-1f;
                }
            }
            _f = newBuf;
        }
    }
    @Override
    public void set(int i, float val) {
        _f[i] = val;
    }
    @Override
    public void set(int i, float x, float y) {
        // Views the buffer as (x,y) pairs, so pair i sits at 2i and 2i+1; i=3 writes slots 6 and
        // 7. The count is unchanged, so those slots must already have been pushed.
        _f[2*i] = x;
        _f[2*i+1] = y;
    }
    @Override
    public void set(int i, float x, float y, float z) {
        // Triple i spans 3i to 3i+2, e.g. i=2 writes slots 6, 7 and 8.
        _f[3*i] = x;
        _f[3*i+1] = y;
        _f[3*i+2] = z;
    }
    @Override
    public boolean eq(int i, float val) {
        return _f[i]==val;
    }
    @Override
    public boolean eq(int i, float x, float y) {
        // Exact float comparison on slots 2i and 2i+1; a NaN component never matches.
        return _f[2*i]==x && _f[2*i+1]==y;
    }
    @Override
    public boolean eq(int i, float x, float y, float z) {
        return _f[3*i]==x && _f[3*i+1]==y && _f[3*i+2]==z;
    }


    @Override
    public void add(int i, float val) {
        _f[i] += val;
    }

    

    @Override
    public void mult(int i, float val) {
        _f[i] *= val;
    }

    @Override
    public int size() {
        return _nF;
    }
    @Override
    public void swap(VecFloat two) {
        int ni = _nF;
        _nF = two._nF;
        two._nF = ni;

        float[] fi = _f;
        _f = two._f;
        two._f = fi;
    }
}
