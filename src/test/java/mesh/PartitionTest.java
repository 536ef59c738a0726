/*
 * Checks that joining parts 0 and 2 after a size query yields the parts {0, 2} and {1}.
 */
package mesh;

import static org.junit.Assert.*;

import org.junit.Test;

public class PartitionTest
{
	@Test
	public void joinAfterAPartQueryRebuildsTheParts()
	{
		Partition p = new Partition(3);
		assertEquals(1, p.getNumberOfElementsInPart(0));
		p.join(0, 2);
		assertArrayEquals(new int[] {0, 2}, p.getPart(0));
		assertArrayEquals(new int[] {1}, p.getPart(1));
	}
}
