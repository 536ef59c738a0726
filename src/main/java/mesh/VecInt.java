/*
 * Growable int array: a buffer plus a count of used slots, grown through reserve to 16 times a
 * power of two and never shrunk. The pushBack overloads for one, three, four or five values, and
 * for a repeated value, all reduce to the single-int append. erase and popBack only lower the
 * count. The int[] constructor adopts the caller's array without copying, and swap exchanges
 * buffers and counts in place.
 */
package mesh;

public class VecInt implements VecIntPublic {
    private int _nI=0;
    private int[] _i = null;
    private static final int MIN_ARRAY_LENGTH=16;
    public VecInt() {
        reserve(MIN_ARRAY_LENGTH);
    }
    public VecInt(int[] i) {
        this();
        if(i != null) {
            // The count equals the array length, so the buffer is full and the next append
            // reallocates; the 16-slot buffer made by this() is discarded.
            _nI=i.length;
            _i = i;
        }
    }
    public VecInt(int nSize) {
        if(nSize < MIN_ARRAY_LENGTH) {
            nSize = MIN_ARRAY_LENGTH;
        }
        reserve(nSize);
    }

    public VecInt(int sz, int value) {
        int n = (sz<MIN_ARRAY_LENGTH) ? MIN_ARRAY_LENGTH : sz;
        reserve(n);
        // A non-positive sz adds nothing, leaving an empty vector with room for 16.
        pushBack(sz, value);
    }
    public VecInt(VecInt viSrc) {
        this();
        pushBack(viSrc);
    }
    @Override
    public int capacity() {
        return(_i==null) ? 0 : _i.length;
    }
    @Override
    public void copy(VecInt vi) {
        vi.erase();
        
        int sz = size();
        vi.reserve(sz);
        for(int i=0;i<sz; i++) {
            vi.pushBack(get(i));
        }
    }
    @Override
    public VecInt duplicate() {
        VecInt viAns = new VecInt();
        if(viAns != null) {
            copy(viAns);
        }
        return viAns ;
    }
    @Override
    public void erase() {
        _nI=0;
    }
    @Override
    public int get(int i) {
        return( _i[i] );
    }
    @Override
    public int getBack() {
        return get(_nI-1);
    }
    @Override
    public int getFront() {
        return get(0);
    }
    @Override
    public void popBack() {
        if(_nI > 0) _nI--;
    }
    @Override
    public void popBack(int n) {
        // n-- > 0 pops n times; a negative n pops nothing, and pops past empty are no-ops.
        while(n-- > 0) {
            popBack();
        }
    }
    @Override
    public void pushBack(int[] i) {
        if(i != null) {
            for(int j=0; j<i.length; j++) {
                pushBack(i[j]);
            }
        }
    }
    @Override
    public void pushBack(int i) {
        if(_nI >= _i.length) reserve(_nI+1);
        _i[_nI] = i;
        _nI++;
    }
    @Override
    public void pushBack(int i1, int i2, int i3) {
        pushBack(i1);
        pushBack(i2);
        pushBack(i3);
    }
    @Override
    public void pushBack(int i1, int i2, int i3, int i4) {
        pushBack(i1);
        pushBack(i2);
        pushBack(i3);
        pushBack(i4);
    }
    @Override
    public void pushBack(int i1, int i2, int i3, int i4, int i5) {
        pushBack(i1);
        pushBack(i2);
        pushBack(i3);
        pushBack(i4);
        pushBack(i5);
    }
    @Override
    public void pushBack(int sz, int value) {
        if(sz > 0) {
            reserve(_nI+sz);
            for(int i=0; i<sz; i++) {
                pushBack(value);
            }
        }
    }
    @Override
    public void pushBack(VecInt viSrc) {
        // No reserve call comes before the loop, so a large source can make the buffer double
        // several times.
        for(int i=0; i<viSrc.size(); i++) {
            pushBack(viSrc.get(i));
        }
    }
    @Override
    public void reserve(int nAllocate) {
        if( nAllocate > capacity() ) {

            if(nAllocate < MIN_ARRAY_LENGTH) { nAllocate=MIN_ARRAY_LENGTH; }
            int newPower = MIN_ARRAY_LENGTH;

            while(newPower < nAllocate) newPower *= 2;

            int[] newBuf = new int[newPower];
            if(_i != null) {
                for(int i=0; i<_i.length; i++) {
                    newBuf[i] = _i[i];
                }
                for(int i=_i.length; i < newBuf.length; i++) {
                    // Grown slots get -1 as filler, while a first allocation keeps Java's zero
                    // default.
                    newBuf[i]=-1;
                }
            }
            _i = newBuf;
        }
    }
    @Override
    public void set(int i, int val) {

        _i[i] = val;

    }
    @Override
    public int size() {
        return _nI;
    }
    @Override
    public void swap(VecInt vec) {
        // Only the references and counts move, so the exchange takes constant time and each vector
        // then uses the other's former buffer.
        int ni = _nI;
        _nI = vec._nI;
        vec._nI = ni;
        int[] tmp = _i;
        _i = vec._i;
        vec._i = tmp;
    }
}
