package img;

/**
 * ImgHappy: a 20x20 happy face, the status icon when nothing is unsaved.
 */
public class ImgHappy extends Img
{
	public ImgHappy ()
	{
		set (20, 20);
		// The alpha channel must exist before the loop so that the 0 written outside the disc is
		// stored as transparent.
		addAlphaChannel ();
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
			{
				float dx = x - 9.5f;
				float dy = y - 9.5f;
				float r = (float) Math.sqrt (dx * dx + dy * dy);
				int argb = 0x00000000;
				if (r < 9.5f)
					argb = 0xff40c040;
				// eyes
				if ((y >= 5) && (y <= 7) && ((x == 6) || (x == 7) || (x == 12) || (x == 13)))
					argb = 0xff000000;
				// mouth: the lower part of a circle
				if ((dy > 1.0f) && (r > 4.5f) && (r < 6.0f))
					argb = 0xff000000;
				set (x, y, argb);
			}
	}
}
