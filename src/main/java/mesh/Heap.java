package mesh;

/** 
   Heap is a heap for sorting lists, which allows easy random access and removal.
   Every item has a key and an index, is partially sorted after the key.
   Equal keys are sorted after their index. 
   If items are added from left to right, they will be sorted by key and then from left to right.
   
   Can be used as a fast priority queue, or to find a specific item to erase or access.
   The index of an item will not change, unless items with lower index are removed.
 */
public class Heap implements HeapPublic {
    
    /**
     * _last counts the live items. Positions from _last to the end hold removed items, with the
     * most recently removed one at _last.
     */
    private int _last = 0;
    /**
     * _key and _invp are indexed by heap position. _invp gives the item index at a position and
     * _perm gives the position of an item index, so the two are inverses.
     */
    private VecFloat _key = new VecFloat();
    private VecInt _perm = new VecInt();
    private VecInt _invp = new VecInt();
   
    /**
     * Swaps key and item index, then rewrites both items' positions so _perm stays the inverse of
     * _invp. Equal or out-of-range positions are ignored.
     */
    private void _switch(int position, int otherPosition) {
        if ((position != otherPosition) 
                    && (position < _n()) && (otherPosition < _n())) {
            float key = _key.get(position);
            _key.set(position, _key.get(otherPosition));
            _key.set(otherPosition, key);
            
            int perm = _invp.get(position);
            _invp.set(position, _invp.get(otherPosition));
            _invp.set(otherPosition, perm);
            
            _perm.set(_invp.get(position), position);
            _perm.set(_invp.get(otherPosition), otherPosition);
        }
    }
    private static int LEFT_SON(int position) {
       return 2 * position + 1;
    }
    private static int RIGHT_SON(int position) {
       return 2 * position + 2;
    }
    private void _down(int position) {
        if ((position < 0) || (position >= _last-1)) {
            return;
        }
        int son;
        while ((son = LEFT_SON(position)) < _last) {
            int minPosition = position;
            if (_less(son, minPosition)) {
                minPosition = son;
            }
            if (((son = RIGHT_SON(position)) < _last) && _less(son, minPosition)) {
                minPosition = son;
            }
            if (minPosition == position) {
                break;
            }
            _switch(position, minPosition);
            position = minPosition;
        }
    }
    private void _up() {
        int son = _last - 1;
        int father;
        while ((son > 0) && !_less(father = (son-1)/2, son)) {
            _switch(father, son);
            son = father;
        }
    }
    private int _n() {
        return _perm.size();
    }
    /**
     * Equal keys are ordered by item index, so no two distinct items compare equal.
     */
    private boolean _less(int position, int otherPosition) {
        if (_key.get(position) < _key.get(otherPosition)) {
           return true;
        }
        else if (_key.get(position) == _key.get(otherPosition)) {
           return (_invp.get(position) < _invp.get(otherPosition));
        }
        else {
            return false;
        }
    }
    /**
       @return number of elements in heap
     */
    public int length() {
        // Counts every stored slot, including items removed by del or delMin. The live count is
        // _last.
        return _n();
    }
    
    
    private void _del(int position) {
        if ((position < 0) || (position >= _last)) {
            return;
        }
        // The item is moved to the last live slot and parked just past the heap, where delMin and
        // add read it back. The replacement may be smaller than its new father, hence the upward
        // pass after sifting down.
        --_last;
        _switch(position, _last);
        _down(position);
        while ((position > 0) && (position < _last) && !_less((position-1)/2, position)) {
            _switch((position-1)/2, position);
            position = (position-1)/2;
        }
    }
    /**  
       Delete key at given index
     */
    public void del(int ind) {
        // An index that was already removed sits at a position at or past _last, so _del ignores
        // it and a second delete does nothing.
        if ((ind < 0) || (ind >= _n())) {
            return;
        }
        _del(_perm.get(ind));
    }
    /** 
       Replaces the key at given index.
     
       @return index of newly added key, -1 if failed.
       @param index is the index of the key to be removed
       @param key is the key of the new item
     */
    public int replaceKey(int index, float key) {
        System.err.println("replaceKey(" + index + "," + key + ")");
        // add reuses the slot just freed, so a successful replace returns the same index.
        del(index);
        int indx = add(key);
        System.err.println("  indx=" + indx);
        return indx;
    }
    
    /** 
       Removes the key with minimal entry without returning it.
     
       @return index of deleted key, -1 if failed.
     */
    public int delMin() {
        if (_last <= 0) {
            return -1;
        }
        _del(0);
        // After _del(0) the removed item sits at position _last.
        return _invp.get(_last);
    }
    /** 
       @return index of minimal key, -1 if failed.
     */
    public int getMin() {
        return (_last > 0) ? _invp.get(0) : -1;
    }
    /** 
       @return last added key (the last returned index is the length of the heap)
     */
    public float getLastKey()  {
        // Position _last is the first removed slot, so after delMin this is the key just removed.
        return _key.get(_last);
    }
    /**  
       Add key
     */
    public int add(float key) {
        int n = _last++;
        // With no removed slot left, a new item whose index equals the slot count is appended.
        // Otherwise the slot and index of the most recently removed item are reused.
        if (n >= _n()) {
                int index = _n();
                _key.pushBack(key);
                _perm.pushBack(index);
                _invp.pushBack(index);
        }
        else {
                _key.set(n, key);
        }
        // Read before _up, which moves the item.
        int index = _invp.get(n);
        _up();
        return index;
    }
    /** 
       (Re-)build the heap
     */
     public void build() {
        // Resets indices to positions, so every stored key becomes live again, including removed
        // ones.
        for (int k=0; k<_n(); ++k) {
                _invp.set(k,k);
                _perm.set(k,k);
        }
        _last = 0;
        while (_last < _n()) { ++_last; _up(); }
    }
    /**
       Sort the list
       */
    public void sort() {
        build();
        // Each minimum is parked just past the shrinking heap, so positions end up ordered from
        // the largest key to the smallest: keys 3,1,2 end as 3,2,1.
        while (delMin() >= 0) {
            ;
        }
    }

}
