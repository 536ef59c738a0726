/*
 * Stores a raster image as separate short arrays per channel, indexed [x][y], plus an optional
 * alpha plane that exists when its array is non-null. Pixels are read and written as packed 32-bit
 * ARGB ints with blue in the low byte. Reads outside the image return opaque black or zero, and
 * writes outside it are ignored. An image can be sized and filled with the background colour,
 * copied from another Img or from an ARGB int array, sampled by nearest or bilinear lookup, or
 * filled from a source image through a projective 3x3 mapping.
 */
package img;

public class Img implements ImgPublic
{
// vars
	protected int _width = 0;
	protected int _height = 0;
	// buffers
		protected short[][] _a = null;
		protected short[][] _r = null;
		protected short[][] _g = null;
		protected short[][] _b = null;
		/**
		 * Fill colour for set(width, height); these fields start at 0.
		 */
		protected short _rBG = 0;
		protected short _gBG = 0;
		protected short _bBG = 0;
// constructors
	public Img () {}
	public Img (int width, int height) { set (width, height); }
// set dimensions and colors
	public void set (int width, int height)
	{
		if ((width <= 0) || (height <= 0))
			return;
		// The same dimensions leave the buffers and pixels untouched. New dimensions reallocate
		// and refill them, and keep an alpha plane only if one already existed.
		if ((width != _width) || (height != _height))
		{
// update the dimensions
			_width = width;
			_height = height;
// initialize the buffers
			_r = new short[_width][_height];
			_g = new short[_width][_height];
			_b = new short[_width][_height];
			if (hasAlphaChannel ())
				_a = new short[_width][_height];
// set the buffers to the filling color
			for (int u = 0; u < _width; u++)
				for (int v = 0; v < _height; v++)
				{
					_r[u][v] = _rBG;
					_g[u][v] = _gBG;
					_b[u][v] = _bBG;
				}
// set the alpha buffer to opaque
			if (hasAlphaChannel ())
				for (int u = 0; u < _width; u++)
					for (int v = 0; v < _height; v++)
						_a[u][v] = 255;
		}
	}
	public boolean hasAlphaChannel () { return (_a != null); }
	public void addAlphaChannel ()
	{
		// Nothing happens before the image has a size or when alpha already exists, so existing
		// alpha values are not overwritten.
		if ((_width <= 0) || (_height <= 0) || (_a != null))
			return;
		_a = new short[_width][_height];
		// set the alpha buffer to opaque
		for (int u = 0; u < _width; u++)
			for (int v = 0; v < _height; v++)
				_a[u][v] = 255;
	}
	public void removeAlphaChannel ()
	{
		_a = null;
	}
	public void set (Img img)
	{
		if ((img.getWidth () <= 0) || (img.getHeight () <= 0))
			return;
		if ((_width != img._width) || (_height != img._height))
			_width = img._width;
		_height = img._height;
		// initialize the buffers
		_r = new short[_width][_height];
		_g = new short[_width][_height];
		_b = new short[_width][_height];
		// init
		for (int u = 0; u < _width; u++)
			for (int v = 0; v < _height; v++)
			{
				_r[u][v] = img._r[u][v];
				_g[u][v] = img._g[u][v];
				_b[u][v] = img._b[u][v];
			}
		// Dropping alpha first makes addAlphaChannel allocate a fresh opaque plane at the new size
		// before the source alpha is copied in.
		removeAlphaChannel ();
		if (img.hasAlphaChannel ())
		{
			addAlphaChannel ();
			for (int u = 0; u < _width; u++)
				for (int v = 0; v < _height; v++)
					_a[u][v] = img._a[u][v];
		}
	}
	public void set (int width, int height, int[] buffer)
	{
		if ((width <= 0) || (height <= 0) || (buffer == null))
			return;
		// The input is row-major, with pixel (u, v) at index v * width + u, so it needs at least
		// width * height entries.
		if (buffer.length < width * height)
			return;
// update the dimensions
		_width = width;
		_height = height;
// initialize the buffers
		_r = new short[_width][_height];
		_g = new short[_width][_height];
		_b = new short[_width][_height];
		// The alpha plane is recreated only when one already existed; otherwise the top byte of
		// each pixel is discarded.
		if (hasAlphaChannel ())
			_a = new short[_width][_height];
// set the channel values
		for (int u = 0; u < _width; u++)
			for (int v = 0; v < _height; v++)
			{
				int ARGB = buffer[v * width + u];
				int channel = 0xff & ARGB;
				_b[u][v] = (short) channel;
				ARGB >>= 8;
				channel = 0xff & ARGB;
				_g[u][v] = (short) channel;
				ARGB >>= 8;
				channel = 0xff & ARGB;
				_r[u][v] = (short) channel;
				ARGB >>= 8;
				channel = 0xff & ARGB;
				if (hasAlphaChannel ())
					_a[u][v] = (short) channel;
			}
	}
	public void clear ()
	{
		_width = 0;
		_height = 0;
		_r = null;
		_g = null;
		_b = null;
	}
// get dimensions
	public int getWidth () { return _width; }
	public int getHeight () { return _height; }
	public int getDepth () { return ((hasAlphaChannel ()) ? 4 : 3); }
// get color
	public int getBilinear (float x, float y)
	{
		float dx, dy;
		int x1, x2, y1, y2;
		float wAlpha, wBeta, wGamma, wDelta;
		int alpha = 255;
		int red = 0;
		int green = 0;
		int blue = 0;

		// Coordinates are normalized, running from 0 to 1 across the image, and are clamped into
		// that range.
		if (x < 0f)
			x = 0f;
		else if (x > 1f)
			x = 1f;
		if (y < 0f)
			y = 0f;
		else if (y > 1f)
			y = 1f;

	// subpixels
		dx = x * (_width - 1);
		x1 = (int) dx;
		dx -= x1;
		x2 = x1 + 1;
		if (x2 >= _width)
			x2 = _width - 1;

		dy = y * (_height - 1);
		y1 = (int) dy;
		dy -= y1;
		y2 = y1 + 1;
		if (y2 >= _height)
			y2 = _height - 1;

	// pixels
		wAlpha = (1 - dx) * (1 - dy);
		wBeta = (1 - dx) * dy;
		wGamma = dx * (1 - dy);
		wDelta = dx * dy;
		if (hasAlphaChannel ())
			alpha = 0xff &
				(int) (_a[x1][y1] * wAlpha + _a[x1][y2] * wBeta + _a[x2][y1] * wGamma + _a[x2][y2] * wDelta);
		red = 0xff &
			(int) (_r[x1][y1] * wAlpha + _r[x1][y2] * wBeta + _r[x2][y1] * wGamma + _r[x2][y2] * wDelta);
		green = 0xff &
			(int) (_g[x1][y1] * wAlpha + _g[x1][y2] * wBeta + _g[x2][y1] * wGamma + _g[x2][y2] * wDelta);
		blue = 0xff &
			(int) (_b[x1][y1] * wAlpha + _b[x1][y2] * wBeta + _b[x2][y1] * wGamma + _b[x2][y2] * wDelta);

		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}
	public int get (float x, float y)
	{
		// Normalized coordinates are scaled by the full size, so 1.0 lands one past the last pixel
		// and reads as opaque black.
		return get ((int) (x * _width), (int) (y * _height));
	}
	public int get (int x, int y)
	{
		if ((x < 0) || (x >= _width) || (y < 0) || (y >= _height))
			return (0xff << 24);
		else
			return	((hasAlphaChannel ()) ? (_a[x][y] << 24) : (0xff << 24)) |
					(_r[x][y] << 16) | (_g[x][y] << 8) | _b[x][y];
	}
	public int get (int x, int y, int alpha)
	{
		if ((x < 0) || (x >= _width) || (y < 0) || (y >= _height))
			return (0xff << 24);
		int a = 0xff & alpha;
		short pixelR = _r[x][y];
		short pixelG = _g[x][y];
		short pixelB = _b[x][y];
		short pixelA = (hasAlphaChannel ()) ? _a[x][y] : 0xff;
		int ar = (pixelA << 8) | (pixelR * a) >> 8;
		int arg = (ar << 8) | (pixelG * a) >> 8;

		return (arg << 8) | (pixelB * a) >> 8;
	}
	/**
	 * Without an alpha plane every position reads 255, even outside the image; with one, positions
	 * outside read 0.
	 */
	public int getA (int x, int y)
	{
		if (hasAlphaChannel ())
			return (((x < 0) || (x >= _width) || (y < 0) || (y >= _height)) ? 0 : _a[x][y]);
		else
			return 255;
	}
	public int getR (int x, int y)
		{ return (((x < 0) || (x >= _width) || (y < 0) || (y >= _height)) ? 0 : _r[x][y]); }
	public int getG (int x, int y)
		{ return (((x < 0) || (x >= _width) || (y < 0) || (y >= _height)) ? 0 : _g[x][y]); }
	public int getB (int x, int y)
		{ return (((x < 0) || (x >= _width) || (y < 0) || (y >= _height)) ? 0 : _b[x][y]); }

// set color
	public void set (int x, int y, int ARGB)
	{
		if ((x < 0) || (x >= _width) || (y < 0) || (y >= _height))
			return;
		// Unpacks from the low byte up: blue, green, red, then alpha, which is dropped when there
		// is no alpha plane.
		int channel = 0xff & ARGB;
		_b[x][y] = (short) channel;
		ARGB >>= 8;
		channel = 0xff & ARGB;
		_g[x][y] = (short) channel;
		ARGB >>= 8;
		channel = 0xff & ARGB;
		_r[x][y] = (short) channel;
		ARGB >>= 8;
		channel = 0xff & ARGB;
		if (hasAlphaChannel ())
			_a[x][y] = (short) channel;
	}
	public void set (int x, int y, int value, int channels)
	{
		if ((x < 0) || (x >= _width) || (y < 0) || (y >= _height))
			return;
		int A = 255;
		int R = 0;
		int G = 0;
		int B = 0;
		// channels selects the layout of value: 4 is ARGB, 3 is RGB with opaque alpha, 2 is a grey
		// in the low byte with alpha above it, and 1 is grey only. With 2, the value 0x80C0 gives
		// grey 0xC0 at alpha 0x80. Any other count writes opaque black.
		switch (channels)
		{
		case 4:
				int channel = 0xff & value;
				B = channel;
				value >>= 8;
			channel = 0xff & value;
				G = channel;
				value >>= 8;
			channel = 0xff & value;
				R = channel;
				value >>= 8;
			channel = 0xff & value;
				A = channel;
				break;
		case 3:
				channel = 0xff & value;
				B = channel;
				value >>= 8;
			channel = 0xff & value;
				G = channel;
				value >>= 8;
			channel = 0xff & value;
				R = channel;
				break;
		case 2:
			channel = 0xff & value;
				B = channel;
				G = channel;
				R = channel;
				value >>= 8;
			channel = 0xff & value;
				A = channel;
				break;
		case 1:
			channel = 0xff & value;
				B = channel;
				G = channel;
				R = channel;
				break;
		}
		_b[x][y] = (short) B;
		_g[x][y] = (short) G;
		_r[x][y] = (short) R;
		if (hasAlphaChannel ())
			_a[x][y] = (short) A;
	}
	public void set (float[][] L, Img imgIn)
	{
		if ((L.length != 3) ||
			(L[0].length != 3) || (L[1].length != 3) || (L[2].length != 3) ||
			(imgIn == null))
			return;
		float src_x, src_y, src_w;
		int x, y;
		// For each destination pixel, (x, y, 1) is multiplied by L and divided by the third
		// component to give the source pixel, truncated toward zero. Source pixels outside imgIn
		// read as opaque black, and the output covers this image's current size, so its dimensions
		// must be set first.
		for (x = 0; x < _width; x++)
		{
			for (y = 0; y < _height; y++)
			{
				src_x = L[0][0] * x + L[0][1] * y + L[0][2];
				src_y = L[1][0] * x + L[1][1] * y + L[1][2];
				src_w = L[2][0] * x + L[2][1] * y + L[2][2];
				set (x, y, imgIn.get ((int) (src_x / src_w), (int) (src_y / src_w)));
			}
		}
	}
}
