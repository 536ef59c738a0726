package img;

/**
 * ImgWarning: a 20x20 "!" warning sign, the status icon when the scene has unsaved changes.
 */
public class ImgWarning extends Img
{
	public ImgWarning ()
	{
		set (20, 20);
		addAlphaChannel ();
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
			{
				// Pixels outside the sign stay 0, which is fully transparent because alpha was
				// added.
				int argb = 0x00000000;
				// triangle with its apex at the top
				if ((y >= 1) && (y <= 18) && (Math.abs (x - 9.5f) <= (y - 0.5f) / 2.0f + 0.5f))
					argb = 0xffffd000;
				// the "!": a bar and a dot
				if (((x == 9) || (x == 10)) && (((y >= 6) && (y <= 13)) || ((y >= 15) && (y <= 16))))
					argb = 0xff000000;
				set (x, y, argb);
			}
	}
}
