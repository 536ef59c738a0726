package mesh;

/**  
   Partition is a partition of N elements. The equivalence classes belong to the parts.
 */
public class Partition implements PartitionPublic {
    
    private int _n = 0;
    private int _nParts = 0;
    /**
     * Union-find: _father links each element toward its part's representative. _size is the
     * element count at a representative and 0 elsewhere.
     */
    private int[] _father = null;
    private int[] _size = null;
    boolean _withOrder = false;
    private int[] _order = null;
    private int[] _partFirst = null;
    private int[] _partIndex = null;
    
    public Partition(int n) {
        _withOrder = false;
	restart(n);
    }
    public Partition(int n, boolean withOrder) {
        _withOrder = withOrder;
	restart(n);
    }
    
    /**  
       Initializes the partition with n parts of one element each.
       */
    public void restart(int n) {
        // n <= 0 leaves an empty partition with no arrays allocated. Any cached parts are dropped.
        _n = 0;
	_nParts = 0;
	_father = null;
	_size = null;
	_order = null;
	_partFirst = null;
	_partIndex = null;
	if (n > 0) {
	    _n = n;
	    _father = new int[_n];
	    _size = new int[_n];
            if (_withOrder) {
                _order = new int[_n];
            }
	    _nParts  = _n;
	    for (int k=0; k<_n; ++k) {
		_size[k] = 1;
                _father[k] = k;
            }
	}
    }
    
    /**  
       Find representative of equivalence class of i.
       */
    public int find(int i) {
        int r = i;
	while (_father[r] != r) {
	    r = _father[r];
        }
        // The second pass points every element on the path straight at the root, which shortens
        // later finds.
        while (i != r) {
	    int n = _father[i]; _father[i] = r; i = n;
        }
	return i;
    }
    /**  
       Joins parts of i and j if not already joined,
       returns representative of resulting part
       */
    public int join(int i, int j) {
        int ri = find(i);
	int rj = find(j);
	int r = ri;
	if (ri != rj) {
	    --_nParts;
	    _partFirst = null; _partIndex = null; // parts are rebuilt on the next query
	    // The smaller part goes under the larger so trees stay shallow. On equal sizes the
	    // representative of i stays.
	    if (_size[ri] >= _size[rj]) {
		_father[rj] = ri; r = ri;
		_size[ri] += _size[rj]; _size[rj] = 0;
            }
	    else {
		_father[ri] = rj; r = rj;
		_size[rj] += _size[ri]; _size[ri] = 0;
            }
	    // Counts the elements passed in, not their representatives, and only when a merge
	    // happened.
	    if (_withOrder) {
		++_order[i]; ++_order[j];
            }
	 }
	 return r;
    }

    /**  
       @return number of elements in equivalence class of i.
       */
    private int getSize(int i) {
        return _size[i];
    }
    /**  
       @return number of conexions of class which contains i.
       */
    private int getOrder(int i) {
        return (_withOrder) ? _order[i] : 0;
    }
    /**  
       @return number of parts in the partition.
       */
    public int getNumberOfParts() {
        return _nParts;
    }
    /**  
       @return size of partition.
       */
    public int getN() {
        return _n;
    }
    /**  
       Finish partition by collapsing the parts.
       */
    public void end() {
      // Finds the smallest element of each part, indexed by its current representative.
      int[] min = new int[_n];
      for (int k=0; k<_n; ++k) {
    	  min[k] = -1;
      }
      for (int k=0; k<_n; ++k) {
        min[find(k)] = find(k);
      }
      for (int k=0; k<_n; ++k) {
        if (k < min[find(k)]) { 
          min[find(k)] = k; 
        }
      }
      // make the smallest element of each part its representative
      for (int k=0; k<_n; ++k) {
        if (getSize(k) > 0 && min[k] < find(k)) {
          // Other members still point at the old representative, which now points at the minimum.
          // find shortens those paths later.
          _father[k] = min[k];
          _father[min[k]] = min[k];
          _size[min[k]] = _size[k]; _size[k] = 0;
        }
      }
    }
    /**  
       Computes parts of the partition
       */
    public void makeParts() {
    
       end();
    
       int nParts = getNumberOfParts();
    
       _partFirst = new int[nParts+1];
       _partIndex = new int[_n];
       int[] map = new int[_n];
       for (int k=0; k<_n; ++k) {
           map[k] = -1;
       }
       int f0 = 0;
       // Parts are numbered in increasing order of their representative, which after end() is
       // their smallest element.
       for (int k=0; k<_n; ++k) {
           if (_size[k] > 0) {
               map[k] = f0++;
           }
       }
       for (int kfirst=0; kfirst<=nParts; ++kfirst) {
           _partFirst[kfirst] = 0;
       }
       // Counts go one slot ahead, and prefix sums then give each part's start. Parts {0,2} and
       // {1,3,4} give _partFirst 0,2,5 and _partIndex 0,2,1,3,4, ascending within each part.
       for (int f=0; f<_n; ++f) {
           ++_partFirst[1+map[find(f)]];
       }
       for (int kfirst=0; kfirst<nParts; ++kfirst) {
           _partFirst[kfirst+1] += _partFirst[kfirst];
       }
       int[] partLast = new int[nParts];
       for (int kfirst=0; kfirst<nParts; ++kfirst) {
           partLast[kfirst] = 0;
       }
       for (int f=0; f<_n; ++f) {
	   int k = map[find(f)];
	   _partIndex[_partFirst[k]+partLast[k]] = f;
	   ++partLast[k];
       }
    }
    
    /**  
       Computes the number of elements for a given part
       @param part the number of the part. part must be smaller than getNumberOfParts().
       */
    public int getNumberOfElementsInPart(int part) {
    
       int n = 0;
    
       // An out-of-range part gives 0. Otherwise parts are rebuilt lazily after a join or restart.
       if (part >= 0 && part < getNumberOfParts()) {
	   if (_partFirst == null || _partIndex == null) {
	       makeParts();
           }
           n = _partFirst[part+1]-_partFirst[part];
       }
       return n;
    }
    
    /**  
       Computes the elements of a given part
       @param part is the index of the part to be extracted
       @return the elements of the part, null if part is out of range
       */
    public int[] getPart(int part) {
      
       int[] result = null;
    
       if (part >= 0 && part < getNumberOfParts()) {
	   if (_partFirst == null || _partIndex == null) {
	       makeParts();
           }
          int n = _partFirst[part+1]-_partFirst[part];
          result = new int[n];
          for (int i=0; i<n; ++i) {
              result[i] = _partIndex[_partFirst[part]+i];
          }
	}
	return result;
    }
    
}
