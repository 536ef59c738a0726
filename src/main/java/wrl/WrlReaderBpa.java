/*
 * Reads a binary stream of points with normals into a scene graph on its own thread. run clears
 * the graph and marks it not done, then adds one shape holding an indexed face set. It fills that
 * set's coordinates and normals from the stream and finally marks the graph done.
 */
package wrl;

import java.io.DataInputStream;
import java.io.InputStream;

import mesh.VecFloat;

public class WrlReaderBpa extends Thread
{

  private static final boolean debug = false;

  private WrlSceneGraph _wrl = null;
  private DataInputStream _bis = null;

  // reverses the byte order of a 64-bit value (little-endian to big-endian)
  private long swap(long value)
  {
    // Each round takes the low byte of value and shifts it into swapped, e.g. 0x0102030405060708
    // becomes 0x0807060504030201; the signed right shift does not matter because only eight bytes
    // are taken.
    long swapped = 0x0000000000000000;
    for(int i=0;i<8;++i)
    {
      long m = value & 0x00000000000000ff;
      value >>= 8;
      swapped <<= 8;
      swapped |= m;
    }
    return swapped;
  }

  public WrlReaderBpa(WrlSceneGraph sceneGraph,InputStream is)
  {
    _wrl = sceneGraph;
    _bis = new DataInputStream(is);
  }

  public void run()
  {
    if(debug) System.out.println("\nprocedure wrlBpa.reader.run");

    _wrl.erase();
    _wrl.setDone(false);

    WrlShape wrlShape = new WrlShape();
    _wrl.appendChild(wrlShape);

    WrlIndexedFaceSet wrlIFS = new WrlIndexedFaceSet();
    wrlShape.setGeometry(wrlIFS);

    if(_bis != null)
    {
      VecFloat coords = ((WrlCoordinate)wrlIFS.getCoord()).getPoint();
      VecFloat normals = ((WrlNormal)wrlIFS.getNormal()).getVector();
      // Normals are per vertex, so the normal at each index belongs to the point at the same
      // index.
      wrlIFS.setNormalPerVertex(true);
      // each record is six little-endian doubles: point then normal;
      // reading stops at the end of the stream or on any read error
      while(true)
      {
        try
        {
          double dx = Double.longBitsToDouble(swap(_bis.readLong()));
          double dy = Double.longBitsToDouble(swap(_bis.readLong()));
          double dz = Double.longBitsToDouble(swap(_bis.readLong()));
          double nx = Double.longBitsToDouble(swap(_bis.readLong()));
          double ny = Double.longBitsToDouble(swap(_bis.readLong()));
          double nz = Double.longBitsToDouble(swap(_bis.readLong()));
          // Points and normals are appended only after all six reads succeed, so a record cut
          // short by the end of the stream is dropped and both lists stay equal in length.
          coords.pushBack((float)dx,(float)dy,(float)dz);
          normals.pushBack((float)nx,(float)ny,(float)nz);
        }
        catch(Exception e)
        {
          break;
        }
      }
    }

    _wrl.setDone(true);

    if(debug) System.out.println("\nend wrlBpa.reader.run");
  }

}
