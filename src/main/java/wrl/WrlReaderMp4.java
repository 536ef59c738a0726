package wrl;

import java.io.IOException;
import java.io.InputStream;

/**
 * MPEG-4 3D mesh bitstream reader, as used by WrlReaderMp4Property:
 * an MSB-first bit reader over a stream, an adaptive binary arithmetic
 * decoder fed by that bit reader, and the accessors of the per-triangle
 * descriptor handed to the property decoder.
 * Past the end of the stream every bit reads as 0.
 */
class WrlReaderMp4 {

	// per-triangle descriptor g: { vertex, left vertex, right vertex, flags }
	private static final int G_VERTEX       = 0;
	private static final int G_LEFT         = 1;
	private static final int G_RIGHT        = 2;
	private static final int G_FLAGS        = 3;
	private static final int F_VISITED      = 1;
	private static final int F_LEFT_VISITED = 2;
	private static final int F_RIGHT_VISITED= 4;
	private static final int F_POLY         = 8;

	// arithmetic decoder registers (32 bits)
	private static final long AC_TOP     = 0xFFFFFFFFL;
	private static final long AC_HALF    = 0x80000000L;
	private static final long AC_QUARTER = 0x40000000L;
	// a context's counts are halved when their sum exceeds this
	private static final int  AC_MAX_TOTAL = 1<<13;

	private InputStream _is;
	private int         _byte  = 0;  // current byte
	private int         _nBits = 0;  // bits left in _byte

	private boolean     _acStarted = false;
	private long        _low   = 0;
	private long        _high  = AC_TOP;
	private long        _value = 0;

	// ---------------------------------------------------------------------------

	public WrlReaderMp4(InputStream is)
	{
		_is = is;
	}

	// ---------------------------------------------------------------------------
	// bit reader

	private int getBit()
	{
		if (_nBits == 0)
		{
			int b = -1;
			try
			{
				b = _is.read();
			}
			catch (IOException e)
			{
				b = -1;
			}
			// A failed read counts as end of stream: the byte becomes 0, so all its bits read as
			// 0.
			_byte  = (b < 0) ? 0 : b;
			_nBits = 8;
		}
		_nBits--;
		return (_byte >> _nBits) & 1;
	}

	/** unsigned integer of n bits, most significant bit first */
	long get_uimsbf(int n)
	{
		long v = 0;
		for (int i = 0; i < n; i++)
			v = (v << 1) | getBit();
		return v;
	}

	/** signed (two's complement) integer of n bits, most significant bit first */
	int get_simsbf(int n)
	{
		long v = get_uimsbf(n);
		// Sign-extend from bit n-1; e.g. n=4 and bits 1110 give 14-16 = -2. n=0 reads nothing and
		// gives 0.
		if (n > 0 && ((v >> (n-1)) & 1) != 0)
			v -= (1L << n);
		return (int)v;
	}

	boolean get_bool()
	{
		return getBit() != 0;
	}

	/** 32-bit IEEE float */
	float get_ieeefp()
	{
		return Float.intBitsToFloat((int)get_uimsbf(32));
	}

	// ---------------------------------------------------------------------------
	// adaptive binary arithmetic decoder

	/** a fresh adaptive context: the counts of 0s and of 1s */
	int[] newQstate()
	{
		return new int[] { 1, 1 };
	}

	/** one bit with probability 1/2 */
	boolean decode()
	{
		return decodeBit(1, 2);
	}

	/** one bit with the adaptive context qstate, updated in place */
	boolean decode(int[] qstate)
	{
		boolean bit = decodeBit(qstate[0], qstate[0]+qstate[1]);
		qstate[bit ? 1 : 0]++;
		// Halving rounds up, so neither count ever drops to 0 and both symbols stay decodable;
		// e.g. counts 8000 and 193 sum to 8193 and become 4000 and 97.
		if (qstate[0]+qstate[1] > AC_MAX_TOTAL)
		{
			qstate[0] = (qstate[0]+1) >> 1;
			qstate[1] = (qstate[1]+1) >> 1;
		}
		return bit;
	}

	// 0 takes the lower c0/total of the interval, 1 the rest
	private boolean decodeBit(int c0, int total)
	{
		if (!_acStarted)
		{
			// The first decode, of either kind, loads 32 bits into _value, so every get_uimsbf
			// meant for the header must come before it.
			_value = get_uimsbf(32);
			_acStarted = true;
		}
		long range = _high - _low + 1;
		// The share of 0 is c0/total of the current range, worked in long: range is at most 2^32
		// and c0 at most 8192, so the product fits. For decode() over the full range, split = low
		// + 2^31 - 1.
		long split = _low + range * c0 / total - 1;
		boolean bit = (_value > split);
		if (bit) _low = split + 1;
		else     _high = split;
		for (;;)
		{
			// Interval in the lower half: nothing to subtract, it is only scaled up below.
			if (_high < AC_HALF)
			{
			}
			else if (_low >= AC_HALF)
			{
				_low -= AC_HALF; _high -= AC_HALF; _value -= AC_HALF;
			}
			else if (_low >= AC_QUARTER && _high < 3*AC_QUARTER)
			{
				// Interval straddles the middle: recentre by a quarter so it can still be doubled.
				_low -= AC_QUARTER; _high -= AC_QUARTER; _value -= AC_QUARTER;
			}
			else
				break;
			_low   = _low << 1;
			_high  = (_high << 1) | 1;
			_value = (_value << 1) | getBit();
		}
		return bit;
	}

	// ---------------------------------------------------------------------------
	// per-triangle descriptor

	static int indGetVertex(int[] g)
	{
		return g[G_VERTEX];
	}

	static int indGetLeftVertex(int[] g)
	{
		return g[G_LEFT];
	}

	static int indGetRightVertex(int[] g)
	{
		return g[G_RIGHT];
	}

	static boolean indGetVisited(int[] g)
	{
		return (g[G_FLAGS] & F_VISITED) != 0;
	}

	static boolean indGetLeftVisited(int[] g)
	{
		return (g[G_FLAGS] & F_LEFT_VISITED) != 0;
	}

	static boolean indGetRightVisited(int[] g)
	{
		return (g[G_FLAGS] & F_RIGHT_VISITED) != 0;
	}

	static boolean indGetPoly(int[] g)
	{
		return (g[G_FLAGS] & F_POLY) != 0;
	}

}
