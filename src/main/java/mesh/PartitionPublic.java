package mesh;

/**  
   PartitionPublic is the public part of Partition.
 */
public interface PartitionPublic {
    /**  
       Number of elements
       */
    public int getN();
    /**  
       Initializes the partition with n parts of one element each.
       */
    public void restart(int n);
    /**  
       Find representative of equivalence class of i.
       */
    public int find(int i);
    /**  
       Joins parts of i and j if not already joined,
       returns representative of resulting part
       */
    public int join(int i, int j);
    /**  
       Finish partition by collapsing the parts.
       */
    public void end();
    /**  
       Computes parts of the partition
       */
    public void makeParts();
    /**  
       @return number of parts in the partition.
       */
    public int getNumberOfParts();
    /**  
       Computes the number of elements for a given part
       @param part the number of the part. part must be smaller than getNumberOfParts().
       */
    public int getNumberOfElementsInPart(int part);
    /**  
       Computes the elements of a given part
       @param part is the index of the part to be extracted
       @return the elements of the part, null if part is out of range
       */
    public int[] getPart(int part);

}
