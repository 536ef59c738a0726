/*
 * Checks Img pixel access with and without an alpha channel, whole-image copies, a projective warp
 * and two kinds of sampling, each on a tiny image whose packed ARGB values are asserted directly.
 */
package img;

import static org.junit.Assert.*;

import org.junit.Test;

public class ImgTest
{
	@Test
	public void pixelsAndAlpha()
	{
		Img img = new Img(3, 2);
		// A new image reads as opaque black.
		assertEquals(0xff000000, img.get(2, 1));
		img.set(1, 0, 0x80123456);
		// Without an alpha channel the 0x80 alpha byte is not kept, so the pixel reads back as
		// 0xff123456.
		assertEquals(0xff123456, img.get(1, 0));   // no alpha channel: opaque
		img.addAlphaChannel();
		img.set(1, 0, 0x80123456);
		assertEquals(0x80123456, img.get(1, 0));
		assertEquals(0xff000000, img.get(3, 0));   // outside
		// With a component count of 1 the byte 0x7f is copied into red, green and blue, giving
		// 0xff7f7f7f.
		img.set(0, 1, 0x7f, 1);                    // grey, as a one-component PixelTexture
		assertEquals(0xff7f7f7f, img.get(0, 1));
		img.set(0, 1, 0xabcdef, 3);
		assertEquals(0xffabcdef, img.get(0, 1));
		img.removeAlphaChannel();
		// Once the alpha channel is removed, the pixel written with alpha 0x80 reads back opaque
		// again.
		assertEquals(0xff123456, img.get(1, 0));
	}

	@Test
	public void copiesAndWarp()
	{
		Img src = new Img(2, 1);
		src.set(0, 0, 0xff102030);
		src.set(1, 0, 0xff405060);
		Img dst = new Img(1, 1);
		dst.addAlphaChannel();
		dst.set(0, 0, 0);
		// Copying src takes its 2 by 1 size and drops the alpha channel dst had, so both pixels
		// read opaque.
		dst.set(src);                              // no stale alpha, of another size
		assertEquals(2, dst.getWidth());
		assertEquals(0xff102030, dst.get(0, 0));
		assertEquals(0xff405060, dst.get(1, 0));
		dst.addAlphaChannel();
		dst.set(1, 2, new int[] {0x11223344, 0x55667788});
		assertEquals(0x55667788, dst.get(0, 1));
		// projective warp: pixel (x,y) takes the source pixel (x+1,y)
		Img w = new Img(2, 1);
		// The matrix adds 1 to x, so pixel (1,0) maps to source x = 2, which lies outside src and
		// reads as opaque black.
		w.set(new float[][] {{1, 0, 1}, {0, 1, 0}, {0, 0, 1}}, src);
		assertEquals(0xff405060, w.get(0, 0));
		assertEquals(0xff000000, w.get(1, 0));
	}

	@Test
	public void sampling()
	{
		Img img = new Img(2, 1);
		img.set(0, 0, 0xff000000);
		img.set(1, 0, 0xff804020);
		// Halfway between channels 0x00 and 0x80 gives 0x40, then 0x20, then 0x10.
		assertEquals(0xff402010, img.getBilinear(0.5f, 0f));
		// Unlike getBilinear, this sampler returns one stored pixel: x = 0.75 gives pixel 1
		// unchanged, not a blend.
		assertEquals(0xff804020, img.get(0.75f, 0f));
		// Each channel is scaled by 128/256, so 0x80 becomes 0x40.
		assertEquals(0xff402010, img.get(1, 0, 128));   // colour scaled by alpha/256
	}
}
