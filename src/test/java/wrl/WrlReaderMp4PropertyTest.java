package wrl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class WrlReaderMp4PropertyTest {

	// MSB-first bit writer
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private int cur = 0, nCur = 0;

	private void put(long v, int n) {
		for (int i = n-1; i >= 0; i--) {
			cur = (cur << 1) | (int)((v >> i) & 1);
			if (++nCur == 8) { out.write(cur); cur = 0; nCur = 0; }
		}
	}

	// binary arithmetic encoder matching WrlReaderMp4's decoder
	private long low = 0, high = 0xFFFFFFFFL;
	private int follow = 0;

	private void emit(int b) {
		put(b, 1);
		for (; follow > 0; follow--) put(1-b, 1);
	}

	private void enc(boolean bit, int[] q) {
		int c0 = (q == null) ? 1 : q[0], total = (q == null) ? 2 : q[0]+q[1];
		long split = low + (high-low+1) * c0 / total - 1;
		if (bit) low = split+1; else high = split;
		if (q != null) q[bit ? 1 : 0]++;
		for (;;) {
			if (high < 0x80000000L) emit(0);
			else if (low >= 0x80000000L) { emit(1); low -= 0x80000000L; high -= 0x80000000L; }
			else if (low >= 0x40000000L && high < 0xC0000000L) { follow++; low -= 0x40000000L; high -= 0x40000000L; }
			else break;
			low <<= 1; high = (high << 1) | 1;
		}
	}

	// a residual as WrlReaderMp4Property.decodeSample reads it
	private void encSample(int v, int quant, int[][] mk, int comp) {
		int m = Math.abs(v), h = 31 - Integer.numberOfLeadingZeros(m);
		for (int b = quant-1; b >= 0 && b >= h; b--) enc(b == h, mk[32*comp+b]);
		if (m == 0) return;
		enc(v < 0, null);
		for (int b = h-1; b >= 0; b--) enc(((m >> b) & 1) != 0, null);
	}

	@Test
	public void headerAndRootTriangle() {
		final int quant = 10;
		put(WrlReaderMp4Property.PB_PER_VERTEX, 2);
		put(1, 1);                                     // bbox present
		for (float f : new float[] { -1.5f, 2f, 0.25f, 4f })
			put(Float.floatToIntBits(f) & 0xFFFFFFFFL, 32);
		put(quant, 5);
		put(WrlReaderMp4Property.PP_PARALLELOGRAM, 2);
		put(2, 2);                                     // nlambda
		put(-256 & 0x1FFF, quant+3);                   // lambda[0] = -0.25
		// root triangle: right raw, left and centre as residuals
		int[][] mk = new int[96][];
		for (int i = 0; i < 96; i++) mk[i] = new int[] { 1, 1 };
		int[] right = { 5, 700, 1023 }, dl = { 3, -2, 0 }, dc = { 0, 1, -7 };
		for (int c = 0; c < 3; c++) for (int b = quant-1; b >= 0; b--) enc(((right[c] >> b) & 1) != 0, null);
		for (int c = 0; c < 3; c++) encSample(dl[c], quant, mk, c);
		for (int c = 0; c < 3; c++) encSample(dc[c], quant, mk, c);
		follow++; emit(low < 0x40000000L ? 0 : 1);
		put(0, 32);

		WrlReaderMp4 ar = new WrlReaderMp4(new ByteArrayInputStream(out.toByteArray()));
		WrlReaderMp4Property p = new WrlReaderMp4Property(ar, 3);
		p.decodeHeader(ar);
		assertEquals(WrlReaderMp4Property.PB_PER_VERTEX, p.binding);
		assertArrayEquals(new float[] { -1.5f, 2f, 0.25f }, p.bbox_corner, 0f);
		assertEquals(4f, p.bbox_size, 0f);
		assertEquals(quant, p.quant);
		assertEquals(WrlReaderMp4Property.PP_PARALLELOGRAM, p.pred_type);
		assertArrayEquals(new float[] { -0.25f, 1.25f }, p.lambda, 0f);
		assertEquals(96, p.mk.length);

		p.allocmem(3);
		p.decodeRT(new int[] { 2, 0, 1, 0 }, ar);      // centre 2, left 0, right 1
		assertArrayEquals(right, p.data[1]);
		assertArrayEquals(new int[] { 8, 698, 1023 }, p.data[0]);
		// centre = residual + round(-0.25*left + 1.25*right), wrapped to 10 bits
		assertArrayEquals(new int[] { 4, 702, 1016 }, p.data[2]);
		assertEquals(5 * 4f / 1023 - 1.5f, p.reconstructed[0][0], 1e-6f);
	}
}
