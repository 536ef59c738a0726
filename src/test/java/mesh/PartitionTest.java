package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class PartitionTest
{
	@Test
	public void joinedElementsFormPartsInOrder()
	{
		Partition p = new Partition(6);
		p.join(0, 3);
		p.join(5, 3);
		p.join(4, 1);
		assertEquals(p.find(0), p.find(5));
		assertNotEquals(p.find(0), p.find(1));
		p.makeParts();
		assertEquals(3, p.getNumberOfParts());
		assertArrayEquals(new int[] {0, 3, 5}, p.getPart(0));
		assertArrayEquals(new int[] {1, 4}, p.getPart(1));
		assertArrayEquals(new int[] {2}, p.getPart(2));
		assertEquals(2, p.getNumberOfElementsInPart(1));
		assertNull(p.getPart(3));
	}
}
