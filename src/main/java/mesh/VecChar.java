/*
 * Growable char array: a backing buffer plus a count of used slots, which may be smaller than the
 * buffer. Appends go through pushBack, which calls reserve to grow the buffer to 16 times a power
 * of two when it is full. erase and popBack only lower the count and never shrink or clear the
 * buffer. The array constructor adopts the given array as the buffer rather than copying it.
 */
package mesh;

public class VecChar implements VecCharPublic {
    private int _nC=0;
    private char[] _c= null;
    private static final int MIN_ARRAY_LENGTH=16;
    public VecChar() {
        reserve(MIN_ARRAY_LENGTH);
    }
    public VecChar(char[] c) {
        this();
        if(c != null) {
            // The caller's array becomes the buffer and is already full, so the next pushBack
            // reallocates, and set calls made before then write into that same array.
            _nC=c.length;
            _c = c;
        }
    }
    public VecChar(int nSize) {
        if(nSize < MIN_ARRAY_LENGTH) {
            nSize = MIN_ARRAY_LENGTH;
        }
        reserve(nSize);
    }
    @Override
    public int capacity() {
        return(_c==null) ? 0 : _c.length;
    }
    @Override
    public void copy(VecChar vc) {
        vc.erase();
        int sz = size();
        vc.reserve(sz);
        for(int i=0;i<sz; i++) {
            vc.pushBack(get(i));
        }
    }
    @Override
    public VecChar duplicate() {
        VecChar ans = new VecChar();
        if(ans != null) {
            copy(ans);
        }
        return ans;
    }
    @Override
    public void erase() {
        _nC=0;
    }
    @Override
    public char get(int i) {
        return( _c[i] );
    }
    @Override
    public char getBack() {
        return get(_nC-1);
    }
    @Override
    public char getFront() {
        return get(0);
    }
    @Override
    public void popBack() {
        if(_nC > 0) _nC--;
    }
    @Override
    public void popBack(int n) {
        while(n-- > 0) {
            popBack();
        }
    }
    @Override
    public void pushBack(char[] c) {
        if(c != null) {
            for(int i=0; i<c.length; i++) {
                pushBack(c[i]);
            }
        }
    }
    @Override
    public void pushBack(char c) {
        if(_nC >= _c.length) reserve(_nC+1);
        _c[_nC] = c;
        _nC++;
    }
    @Override
    public void reserve(int nAllocate) {
        if( nAllocate > capacity() ) {
            if(nAllocate < MIN_ARRAY_LENGTH) { nAllocate=MIN_ARRAY_LENGTH; }
            // Requests are rounded up to 16 times a power of two, e.g. 17 gives 32 and 40 gives
            // 64; a request within the current capacity does nothing.
            int newPower = MIN_ARRAY_LENGTH;
            while(newPower < nAllocate) newPower *= 2;
            char[] newBuf = new char[newPower];
            if(_c != null) {
                for(int i=0; i<_c.length; i++) {
                    newBuf[i] = _c[i];
                }
                // Slots past the old buffer get 0xFF as filler, while a first allocation keeps
                // Java's zero default.
                for(int i=_c.length; i < newBuf.length; i++) {
                    newBuf[i] = (char)0xFF;
                }
            }
            _c = newBuf;
        }
    }
    @Override
    public void set(int i, char val) {
        _c[i] = val;
    }
    @Override
    public int size() {
        return _nC;
    }
    @Override
    public String str() {
        String ans = "";
        // Returns every stored char except the last, so a size of 0 or 1 gives an empty string;
        // 'a','b','c' gives "ab".
        if(_nC > 1) {
            char[] ac = new char[_nC-1];
            for(int i=0; i<_nC-1; i++) {
                ac[i] = _c[i];
            }
            ans = new String(ac);        
        }
        return ans;
    }
}
