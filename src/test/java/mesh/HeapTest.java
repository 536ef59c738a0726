package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class HeapTest
{
	@Test
	public void priorityQueueWithDelAndReplaceKey()
	{
		Heap h = new Heap();
		float[] key = {3, 5, 6, 7, 4, 2, 1};
		for (int i = 0; i < key.length; i++)
		{
			// add returns indices in insertion order, and each key keeps its index wherever it
			// sits in the heap.
			assertEquals(i, h.add(key[i]));
		}
		assertEquals(6, h.getMin());
		h.del(3);                                 // the item moved into its place must sift up
		// After del(3), keys 3, 5, 6, 4, 2 and 1 are left at indices 0, 1, 2, 4, 5 and 6.
		int[] order = {6, 5, 0};
		for (int i : order)
		{
			assertEquals(i, h.delMin());
		}
		assertEquals(2, h.replaceKey(2, 0.5f));   // same index, new key
		assertEquals(2, h.getMin());
		assertEquals(2, h.delMin());
		assertEquals(4, h.delMin());
		assertEquals(1, h.delMin());
		// When empty, both delMin and getMin give -1.
		assertEquals(-1, h.delMin());
		assertEquals(-1, h.getMin());
	}

	@Test
	public void buildOrdersEveryStoredKey()
	{
		Heap h = new Heap();
		h.build();                                 // empty: nothing to remove
		assertEquals(-1, h.delMin());
		for (float k : new float[] {3, 2, 1})
		{
			h.add(k);
		}
		while (h.delMin() >= 0) { }               // leaves the keys stored as 3, 2, 1
		h.build();                                 // indices become the places: the last holds the smallest key
		assertEquals(2, h.delMin());
		assertEquals(1, h.delMin());
		assertEquals(0, h.delMin());
	}
}
