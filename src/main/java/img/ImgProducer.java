/*
 * Lets AWT build an Image from an Img. Consumers register through addConsumer. startProduction
 * copies the Img's pixels into one packed int array and pushes the whole frame to every registered
 * consumer in a single top-down pass, then reports a static image as done. The consumer list is
 * guarded by this producer's monitor.
 */
package img;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Vector;

/**
 * ImgProducer: an ImageProducer over an Img, which delivers the ARGB pixels of the Img.
 */
public class ImgProducer implements ImageProducer
{
	private Img _img = null;
	private Vector<ImageConsumer> _consumers = new Vector<ImageConsumer> ();

	public ImgProducer (Img img) { _img = img; }

	public synchronized void addConsumer (ImageConsumer ic)
	{
		if (!_consumers.contains (ic))
			_consumers.addElement (ic);
	}
	public synchronized boolean isConsumer (ImageConsumer ic) { return _consumers.contains (ic); }
	public synchronized void removeConsumer (ImageConsumer ic) { _consumers.removeElement (ic); }
	/**
	 * A resend is simply a full production run again.
	 */
	public void requestTopDownLeftRightResend (ImageConsumer ic) { startProduction (ic); }

	public void startProduction (ImageConsumer ic)
	{
		addConsumer (ic);
		int w = _img.getWidth ();
		int h = _img.getHeight ();
		// Row-major packing at index y*w+x, matching the scansize w passed to setPixels below.
		int[] pixel = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixel[y * w + x] = _img.get (x, y);
		ImageConsumer[] consumers;
		synchronized (this) { consumers = _consumers.toArray (new ImageConsumer[0]); }
		for (ImageConsumer c : consumers)
		{
			c.setDimensions (w, h);
			c.setColorModel (ColorModel.getRGBdefault ());
			c.setHints (ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES |
				ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
			c.setPixels (0, 0, w, h, ColorModel.getRGBdefault (), pixel, 0, w);
			c.imageComplete (ImageConsumer.STATICIMAGEDONE);
		}
	}
}
