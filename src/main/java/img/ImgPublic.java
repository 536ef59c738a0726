/*
 * Declares the operations of an Img: sizing or filling it from another Img or an int buffer,
 * adding or removing the alpha channel, clearing, querying size and depth, and per-pixel access,
 * including ARGB writes, per-channel reads and float-coordinate and bilinear reads.
 */
package img;

public interface ImgPublic
{
	public void set (int width, int height);
	public boolean hasAlphaChannel ();
	public void addAlphaChannel ();
	public void removeAlphaChannel ();
	public void set (Img img);
	public void set (int width, int height, int[] buffer);
	public void clear ();
	public int getWidth ();
	public int getHeight ();
	public int getDepth ();
	public int getBilinear (float x, float y);
	public int get (float x, float y);
	public int get (int x, int y);
	public int get (int x, int y, int alpha);
	public int getA (int x, int y);
	public int getR (int x, int y);
	public int getG (int x, int y);
	public int getB (int x, int y);
	public void set (int x, int y, int ARGB);
	public void set (int x, int y, int value, int channels);
	public void set (float[][] L, Img imgIn);
}
