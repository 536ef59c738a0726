/*
 * Keeps every string's characters in one char vector, with an offset vector marking the
 * boundaries. _indx always starts at 0 and holds size()+1 entries, and string i spans from
 * _indx[i] up to _indx[i+1].
 */
package mesh;

/**
 * Compact storage for a list of strings: all characters in one buffer plus start offsets.
 */
public class VecString {
    private VecInt _indx=null;
    private VecChar _char=null;

    public VecString() {
        _char = new VecChar();
        _indx = new VecInt();
        _indx.pushBack(0);
    }
    public void erase() {
        _char.erase();
        _indx.erase();
        _indx.pushBack(0);
    }
    public String get(int i) {
        String ans = "";
        if(i >= 0 && i+1 < _indx.size() ) {
            // After pushing "ab" and "cde", chars hold abcde and offsets 0,2,5, so get(1) copies 3
            // chars starting at 2; an out-of-range i returns "".
            int n = _indx.get(i+1) - _indx.get(i);
            char[] ac = new char[n];
            for(int j=0; j<n; j++) {
                ac[j] = _char.get(_indx.get(i)+j);
            }
            ans = new String(ac);
        }
        return ans;
    }
    public String getBack() {
        return get(size()-1);
    }
    public String getFront() {
        return get(0);
    }
    public void popBack() {
        if(size() > 0) {
            _indx.popBack();
            // Trims the chars back to the new last offset, dropping the removed string's
            // characters.
            while(_char.size() > _indx.getBack()) {
                _char.popBack();
            }
        }
    }
    public void popBack(int nPop) {
        while(nPop-->0) {
            popBack();
        }
    }
    public void pushBack(String s) {
        // s must be non-null; an empty string only repeats the previous offset.
        _char.pushBack(s.toCharArray());
        _indx.pushBack(_char.size());
    }
    public int size() {
        return _indx.size()-1;
    }
}
