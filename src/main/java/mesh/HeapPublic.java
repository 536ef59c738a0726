package mesh;

/**
 *
 *  HeapPublic contains the public methods of the Heap class
 */
public interface HeapPublic {
    
    /**  
       Delete key at given index
       @param ind is the index of the key to be removed
     */
    void del(int ind);
    /** 
       Replaces the key at given index.
       @param ind is the index of the key to be removed
       @param key is the key of the new item
       @return index of newly added key, -1 if failed.
     */
    int replaceKey(int ind, float key);
    /** 
       Removes the key with minimal entry without returning it.
       @return index of deleted key, -1 if failed.
     */
    int delMin();
    /** 
       @return index of minimal key, -1 if failed.
     */
    int getMin();
    /** 
       @return last added key
     */
    float getLastKey();
    /**  
       Add key
     @param key is the key of the item to be added
     */
    int add(float key);
    /** 
       (Re-)build the heap
     */
    void build();
    /**
       Sort the list
       */
    void sort();

}
