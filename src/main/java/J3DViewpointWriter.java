import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Utility class to write a j3d viewpoint in a file. 
 */
public class J3DViewpointWriter extends Thread{
//====== S T A T I C   M E M B E R S
private static boolean _debug = false;
//====== I N S T A N C E   M E M B E R S
// viewpoint parameter
private String _filename = null;
private int _w = 0;
private int _h = 0;
private float[] _m = null;
//====== C O N S T R U C T O R S
public J3DViewpointWriter(J3DViewpoint coip_, String filename_) {
  // If either argument is null the fields keep their defaults, and run() then fails inside its try
  // block and only prints the exception.
  if(coip_!=null && filename_!=null) {
    // coip parameter
    _w = coip_.getWidth();
    _h = coip_.getHeight();
    // The matrix is read here at construction, so the thread writes the viewpoint as it was when
    // this object was built, not when run() executes.
    _m = new float[12];
    coip_.getCoordTransformMatrixCopy(_m);
    _filename = new String(filename_);
  }
}
//====== S T A T I C   M E T H O D S
// No static methods
//====== P U B L I C   M E T H O D S
//======== INTERFACE java.lang.Runnable
public void run() {
  try{
      FileWriter f = new FileWriter(_filename);
      BufferedWriter bw = new BufferedWriter(f);
      PrintWriter vf = new PrintWriter(bw, true);
      // File format: "VMATRIX w h", then the 12 matrix values as three rows of four.
      vf.println("VMATRIX "+_w+" "+_h);
      vf.println(" "+_m[0]+" "+_m[1]+" "+_m[2]+" "+_m[3]);
      vf.println(" "+_m[4]+" "+_m[5]+" "+_m[6]+" "+_m[7]);
      vf.println(" "+_m[8]+" "+_m[9]+" "+_m[10]+" "+_m[11]);
      vf.close();
  }catch(Exception e){System.out.println("J3DViewpointWriter : EXCEPTION catched "+e);}
}
//====== P R O T E C T E D   M E T H O D S
// No protected methods
//====== P R I V A T E   M E T H O D S
// No private methods
//====== I N N E R   C L A S S E S 
// no inner class 
}
