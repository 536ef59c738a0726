/*
 * Keeps the camera state for a software 3D view and turns it into a 3x4 row-major affine matrix
 * that maps scene points to integer pixel x, y and a depth value. The state is a scene rotation, a
 * separate light rotation, a zoom factor and a view center given as fractions of the window. Mouse
 * presses pick a window zone (center or one of four edge bands), and drags then rotate, relight,
 * pan, zoom, or move or turn the selected WrlTransform. transformCoord rebuilds the matrix from
 * the two bounding boxes before projecting, so setBBox and setSBox must come first, and
 * transformNormal reuses whatever matrix that call left. A float stack stores 27-value snapshots
 * of zoom, center and both rotations for push, pop, swap and cyclic next/prev.
 */
import mesh.BBox;
import mesh.VecFloat;

import wrl.WrlMatrix;
import wrl.WrlTransform;

//----------------------------------------------------------------------
class J3DViewpoint {
//--- INTERFACE
//======================================================================
public J3DViewpoint() {
  // Each matrix starts as a 12-float identity; _incrementRotation is scratch space rebuilt on
  // every rotating drag event.
  _rotationCoord    = newProjMatrix();
  _rotationLights   = newProjMatrix();
  _incrementRotation = newProjMatrix();
  _coordTransformMatrix  = newProjMatrix();
  // Both flags start true so the first draw rebuilds everything; the shown code lowers them only
  // through the setters below.
  _newViewpoint = true;
  _lightSource = new VecFloat();
  _lightSourceRot = new VecFloat();
  // Two opposite default lights along z, so getGray lights faces turned toward or away from the
  // viewer alike.
  this.pushBackLightSource(0.0f,0.0f,1.0f);
  this.pushBackLightSource(0.0f,0.0f,-1.0f);
  _newLighting  = true;
  _stack = new VecFloat();
}
//----------------------------------------------------------------------
public J3DViewpoint(int w_, int h_) {
  this();
  // The sizes also place the mouse zone bounds; the no-arg constructor leaves width, height and
  // those bounds at 0.
  this._setWidth (w_);
  this._setHeight(h_);
}
//----------------------------------------------------------------------
public void setSelectedWrlTransform(WrlTransform trf) {
  _wrlTransform = trf;
}
//----------------------------------------------------------------------
public void clearSelectedWrlTransform(){
  _wrlTransform = null;
}
//----------------------------------------------------------------------
public int getWidth () {return _width;}
//----------------------------------------------------------------------
public int getHeight() {return _height;}
//----------------------------------------------------------------------
public void setBBox(BBox b) {
  _BB = b;
}
//----------------------------------------------------------------------
public void setSBox(BBox b) {
  _SB = b;
}
//----------------------------------------------------------------------
public boolean getNewViewpoint() {return _newViewpoint;}
//----------------------------------------------------------------------
public boolean getNewLighting() {return _newLighting;}
//----------------------------------------------------------------------
public void setNewViewpoint(boolean val) {
  _newViewpoint = val;
}
//----------------------------------------------------------------------
public void setNewLighting(boolean val) {
  _newLighting = val;
}
//----------------------------------------------------------------------
public void set(int l, int t, int r, int b) {
  // Set given (screen) rectangle (in pixels) in the center of view
  int tmp;
  // Swapping lets the corners arrive in any order.
  if (l >= r) {tmp=l; l=r; r=tmp;}
  if (t >= b) {tmp=t; t=b; b=tmp;}
  // Recenters first; _updateScale then scales the center offset about 0.5, keeping the rectangle's
  // middle at the window middle.
  _setCenterOfProjection(0.5f*(l+r),0.5f*(t+b));
  float scale   = this._zoomFactor;    
  float scaleX  = (r-l) / (float)this._width;
  float scaleY  = (b-t) / (float)this._height;
  // The larger fraction wins so the whole rectangle fits: in an 800x600 window, 400x150 pixels
  // gives scaleX 0.5 and scaleY 0.25, so the zoom is multiplied by 2.
  if (scaleX > scaleY) {
    scale = scaleX;
  } else {
    scale = scaleY;
  }
  // A zero-size rectangle gives scale 0 and only recenters, and that path raises no newViewpoint
  // flag.
  if (scale > 0) {
     _updateScale(1.0f/scale);
  }
}
//----------------------------------------------------------------------
public void goHome() {
  // reset rotation, center of projection, and zoom factor
  _zoomFactor       = 1.0f;
  _xCenter          = 0.5f;
  _yCenter          = 0.5f;
  setUnitProjMatrix(_rotationCoord);
  setUnitProjMatrix(_rotationLights);
  // Rotating the original light directions by the identity puts the rotated lights back on them;
  // the coordinate matrix itself is rebuilt only on the next transformCoord.
  this.transformLightSources(_rotationLights);
  _newViewpoint = true;
  _newLighting  = true;
}
public void reset() {
  this.goHome();
  this.transformLightSources(_rotationLights);
}
//----------------------------------------------------------------------
public void transformCoord(VecFloat  coord, 
                           int[]     coi ) {
  // transform 3D coordinates into 2D coordinates (w.r.t. given viewpoint) 
  _computeViewpoint();
  // Read only after _computeViewpoint has rebuilt it, so it reflects the current zoom, center and
  // rotation.
  float m[] = _coordTransformMatrix;
  // Offsets of the x, y and z rows in the row-major 3x4 matrix.
  int xi=0, yi=4, zi=8;
  int i=0, j=0, k=0;
  try {
      // Integer division drops a trailing one or two floats; coi must hold 3 ints per point.
      final int n = coord.size()/3;
      float[] c = new float[3];
      for (i=0, j=0, k=0; i<n; i++) {
          c[0] = coord.get(j); j++;
          c[1] = coord.get(j); j++;
          c[2] = coord.get(j); j++;
          // The cast truncates toward zero, so 399.7 becomes pixel 399; the third value is kept as
          // an integer depth.
          coi[k] = (int)(m[xi] * c[0] + m[xi+1] * c[1] + m[xi+2] * c[2] + m[xi+3]); k++;
          coi[k] = (int)(m[yi] * c[0] + m[yi+1] * c[1] + m[yi+2] * c[2] + m[yi+3]); k++;
          coi[k] = (int)(m[zi] * c[0] + m[zi+1] * c[1] + m[zi+2] * c[2] + m[zi+3]); k++;
      }
  } catch(Exception e) {
      // A failure such as a too-short coi stops the loop and is only printed; entries already
      // written stay, and i, j, k show where it stopped.
      System.out.println("J3DViewpoint.transformCoord(i="+i+" j="+j+" k="+k+")" +
          " Exception e="+e.toString());
  }
}
//----------------------------------------------------------------------
public void transformCoord(WrlMatrix transform,
                           VecFloat  coord, 
                           int[]     coi ) {
  // transform 3D coordinates into 2D coordinates (w.r.t. given viewpoint) 

  _computeViewpoint();
  float[] m = _coordTransformMatrix;
  int xi=0, yi=4, zi=8;
  int i=0, j=0, k=0;
  try {
      final int n = coord.size()/3;
      float[] c = new float[3];
      float[] tranf = new float[3];
      for (i=0, j=0, k=0; i<n; i++) {
          c[0] = coord.get(j); j++;
          c[1] = coord.get(j); j++;
          c[2] = coord.get(j); j++;
          // The model transform is applied before the view matrix, so the point is first placed in
          // scene space.
          transform.transformPoint(c, tranf);
          coi[k] = (int)(m[xi] * tranf[0] + m[xi+1] * tranf[1] + m[xi+2] * tranf[2] + m[xi+3]); k++;
          coi[k] = (int)(m[yi] * tranf[0] + m[yi+1] * tranf[1] + m[yi+2] * tranf[2] + m[yi+3]); k++;
          coi[k] = (int)(m[zi] * tranf[0] + m[zi+1] * tranf[1] + m[zi+2] * tranf[2] + m[zi+3]); k++;
      }
  } catch(Exception e) {
      System.out.println("J3DViewpoint.transformCoord(i="+i+" j="+j+" k="+k+")" +
          " Exception e="+e.toString());
  }

}
//----------------------------------------------------------------------
public void transformNormal(float[] n, float[] ni) {
  // transform a normal vector into its image (w.r.t. given viewpoint) 
  float m[] = _coordTransformMatrix;
  // Only the 3x3 part is used, so translation is ignored; the matrix is not rebuilt here, and the
  // result carries the display scale and the flipped y and z, so it is not unit length.
  ni[0] = n[0] * m[0] + n[1] * m[1] + n[2] * m[2];
  ni[1] = n[0] * m[4] + n[1] * m[5] + n[2] * m[6];
  ni[2] = n[0] * m[8] + n[1] * m[9] + n[2] * m[10];
}
//----------------------------------------------------------------------
public void transformNormal(WrlMatrix transform,
                            float[] n, 
                            float[] ni) {
  // transform a normal vector into its image (w.r.t. given viewpoint) 
  float[] m = _coordTransformMatrix;
  float tranf[] = new float[3];
  // The given transform is applied to the normal before the view's 3x3 part.
  transform.transformNormal(n,tranf);
  ni[0] = tranf[0] * m[0] + tranf[1] * m[1] + tranf[2] * m[2];
  ni[1] = tranf[0] * m[4] + tranf[1] * m[5] + tranf[2] * m[6];
  ni[2] = tranf[0] * m[8] + tranf[1] * m[9] + tranf[2] * m[10];
}
//----------------------------------------------------------------------
public float[] getCoordTransformMatrix() {
  /* Return current coord transform matrix for read-only access.
     Keep in mind to get modification the viewpoint 
     should be refreshed (see method transformCoord) */
  return this._coordTransformMatrix;
}
//----------------------------------------------------------------------
public boolean getCoordTransformMatrixCopy(float[] m) {
  /* Returns true if copy of current coord transform matrix (m) 
     could be done, false else */
  boolean isCopied = false;
  // The live matrix is copied as is, without a rebuild, so it reflects the last transformCoord.
  float[] coip = this._coordTransformMatrix;
  if (m != null) {
      // Any other length, like a null m, returns false and leaves m untouched.
      if (m.length == 12) {
          for (int i=0; i<12; i++) {m[i] = coip[i];}
          isCopied = true;
      } 
  }
  return isCopied;
}  
//----------------------------------------------------------------------
public float getGray(float a, float b, float c) {
  /* get gray according gray*(n;lightSourceRot)
     gray between 0 and 1 */
  float gray = 0.0f;
  // With the default lights, normal (0,0,-0.8) gives 0 from the first light and 0.8 from the
  // second, so gray is 0.8.
  int n = getNumberOfLightSources(); 
  for (int i=0; i<n; i++) {
    float g = 0.0f;
    g += a * _lightSourceRot.get(3*i  );
    g += b * _lightSourceRot.get(3*i+1);
    g += c * _lightSourceRot.get(3*i+2);
    // Negative dot products are dropped so a light behind the face adds nothing; the sum is
    // clamped to 1 below.
    if (g > 0) {gray += g;}
  }
  if (gray > 1) {gray = 1;}
  return gray;
}
//----------------------------------------------------------------------
public float getGray(float[] grayVect) {
  // get gray according gray*(n;lightSourceRot)
  float gray = 0.0f;
  // Any other length yields gray 0.
  if (grayVect.length == 3) {
      gray = this.getGray(grayVect[0],grayVect[1],grayVect[2]);
  }
  return gray;
}
//--- IMPLEMENTATION
//======================================================================
private static final int BTN_CENTER  = 0;
private static final int BTN_TOP     = 1;
private static final int BTN_RIGHT   = 2;
private static final int BTN_LEFT    = 3;
private static final int BTN_BOTTOM  = 4;
//----------------------------------------------------------------------
private int _btn=BTN_CENTER;
/**
 * Used only to convert degrees to radians in the rotation helpers.
 */
private static final float PI = (float) 3.14159265358979323846264338327950288; 
//----------------------------------------------------------------------
//--- MOUSE
private float _xMouse=0, _yMouse=0; // mouse positions
//----------------------------------------------------------------------
//--- selected transform
private float _rAngle=0;            // selected VRML transform's rotation angle
/**
 * Start values captured at mouseDown, so drags on a selected transform set absolute values from
 * the press point.
 */
private float[] _rTranslation = new float[3]; // selected VRML transform's translation
//----------------------------------------------------------------------
//--- FRAME
private float  _edgeFraction=0.2f;
private int _left, _right, _top, _bottom;
private boolean _mouseInCenter;
//----------------------------------------------------------------------
private boolean _newViewpoint=false;
private boolean _newLighting =false;
private int _width=0;
private int _height=0;
//----------------------------------------------------------------------
private float[] _rotationCoord     = null;
private float[] _rotationLights    = null;
private float[] _incrementRotation = null;
/**
 * Row-major 3x4: indices 0-3 produce x, 4-7 y and 8-11 depth, with an implicit last row 0 0 0 1.
 */
private float[] _coordTransformMatrix  = null;
private float _xCenter    = 0.5f;
private float _yCenter    = 0.5f;
private float _zoomFactor = 1.0f;
/**
 * Bounds enforced by _updateScale on every zoom change.
 */
private float _zoomMin    = 0.1f;
private float _zoomMax    = 40.0f;
/**
 * _lightSource keeps the unrotated directions; _lightSourceRot holds them after _rotationLights,
 * three floats per light.
 */
private VecFloat _lightSource = null;
private VecFloat _lightSourceRot = null;
//----------------------------------------------------------------------
BBox _BB=null;
BBox _SB=null;
//----------------------------------------------------------------------
private VecFloat _stack = null;
//----------------------------------------------------------------------
private WrlTransform _wrlTransform = null;
//----------------------------------------------------------------------
private static final float min2(float a, float b) {
  return (a<b ? a : b);
}
//----------------------------------------------------------------------
private static final float max2(float a, float b) {
  return (a>b ? a : b);
}
//----------------------------------------------------------------------
private static final float max3(float a, float b, float c) {
  return (a>b ? max2(a,c) : max2(b,c));
}
//----------------------------------------------------------------------
private void _setCenterOfProjection(float xScreenPix, float yScreenPix) {
  // shift the center of the projection so that the given screen point becomes the view center
  float x = xScreenPix / this._width;            
  float y = yScreenPix   / this._height;                
  // Clicking x=600 in an 800-wide window gives 0.75 and moves xCenter from 0.5 to 0.25, shifting
  // the scene left by a quarter width.
  this._xCenter=0.5f+this._xCenter-x;         
  this._yCenter=0.5f+this._yCenter-y;         
}
//----------------------------------------------------------------------
private void _computeViewpoint() {
  try {
      // A null box throws here, before the matrix is touched, so the previous matrix stays after
      // the printed exception.
      float[] minRot = _BB.getMin();
      float[] maxRot = _BB.getMax();
      float[] center = _BB.getCenter();
      float[] se = _SB.getCenter();
      // The largest box extent, so the whole box fits in the smaller window side.
      float scaleFactor = max3(maxRot[0]-minRot[0],
                               maxRot[1]-minRot[1],
                               maxRot[2]-minRot[2]);
      // Extents 2, 4 and 1 in an 800x600 window at zoom 1 give 0.85 * min(200,150) = 127.5 pixels
      // per unit.
      float displayScale = this._zoomFactor * 0.85f * 
                     min2(this._width/scaleFactor, 
                          this._height/scaleFactor);
      // coord transform
      setUnitProjMatrix(_coordTransformMatrix);
      // Order matters: move the _SB center to the origin, rotate about it, scale, then shift to
      // the screen center.
      translateProjMatrix(_coordTransformMatrix, -se[0],-se[1],-se[2]);
      multProjMatrix(_coordTransformMatrix,_rotationCoord);
      // Negating y matches screen rows growing downward, as mouseDown treats large y as the bottom
      // band.
      scaleProjMatrix(_coordTransformMatrix, 
                      displayScale, -displayScale, -displayScale);
      int xCenInt = (int)(_width *this._xCenter);
      int yCenInt = (int)(_height*this._yCenter);  
      // Added after scaling so the pixel center and the depth offset 8 are not scaled; a point at
      // the _SB center lands at (400,300,8) in the example above.
      translateProjMatrix(_coordTransformMatrix, xCenInt,yCenInt,8.0f);
  } catch(Exception e) {
      System.out.println("J3DViewpoint.setViewpoint()"+
                         " Exception e="+e.toString());
  }
}
//----------------------------------------------------------------------
private float[] newProjMatrix() {
  // Only the three upper rows are stored; the last row is implied.
  float[] m = new float[12];
  setUnitProjMatrix(m);
  return m;
}                       
//----------------------------------------------------------------------
private void setUnitProjMatrix(float[] m) {
  m[0]=1.0f; m[1]=0.0f; m[2]=0.0f; m[3]=0.0f;
  m[4]=0.0f; m[5]=1.0f; m[6]=0.0f; m[7]=0.0f;
  m[8]=0.0f; m[9]=0.0f; m[10]=1.0f; m[11]=0.0f;
}
//----------------------------------------------------------------------
void scaleProjMatrix(float[] m, float sx,float sy,float sz) {
  // Each whole row is scaled, translation included, so earlier translations are scaled too.
  m[0]*=sx; m[1]*=sx; m[2]*=sx; m[3]*=sx;
  m[4]*=sy; m[5]*=sy; m[6]*=sy; m[7]*=sy;
  m[8]*=sz; m[9]*=sz; m[10]*=sz; m[11]*=sz;
}
//----------------------------------------------------------------------
void translateProjMatrix(float[] m, float dx,float dy,float dz) {
  // Adds to the translation column only, so it acts after everything already in the matrix.
  m[3]+=dx;
  m[7]+=dy;
  m[11]+=dz;
}
//----------------------------------------------------------------------
void x0rotProjMatrix(float[] m, float p) {
  // rotation in plane x_{1},x_{2} by the angle p (in degrees),
  // using a rational approximation of sine and cosine;
  // rows 1 and 2 of the matrix m are rotated, row 0 is kept
  p *= (PI/180.0f);
  // Since cosPart² + sinPart² = 1 for every p, the rows stay a true rotation; the angle turned is
  // 2·atan(p) radians, so 1 degree gives p≈0.01745 and sinPart≈0.0349.
  float cosPart = (1.0f-p*p)/(1.0f+p*p);
  float sinPart = 2.0f*p    /(1.0f+p*p);
  // The new rows 1 and 2 are mixed from the old ones; temporaries keep the old values until both
  // are computed.
  float s10 = m[4] * cosPart + m[8]  * sinPart;
  float s11 = m[5] * cosPart + m[9]  * sinPart;
  float s12 = m[6] * cosPart + m[10] * sinPart;
  float s13 = m[7] * cosPart + m[11] * sinPart;
  float s20 = m[8]  * cosPart - m[4] * sinPart;
  float s21 = m[9]  * cosPart - m[5] * sinPart;
  float s22 = m[10] * cosPart - m[6] * sinPart;
  float s23 = m[11] * cosPart - m[7] * sinPart;
  m[4]=s10; m[5]=s11; m[6]=s12; m[7]=s13;
  m[8]=s20; m[9]=s21; m[10]=s22; m[11]=s23;
}
//----------------------------------------------------------------------
void x1rotProjMatrix(float[] m, float p) {
// rotation in plane x_{0},x_{2} by the angle p (in degrees)
  p *= (PI/180.0f);
  // Same rational pair as x0rotProjMatrix, here mixing rows 0 and 2.
  float cosPart = (1.0f-p*p)/(1.0f+p*p);
  float sinPart = 2.0f*p    /(1.0f+p*p);
  float s00 = m[0] * cosPart + m[8]  * sinPart;
  float s01 = m[1] * cosPart + m[9]  * sinPart;
  float s02 = m[2] * cosPart + m[10] * sinPart;
  float s03 = m[3] * cosPart + m[11] * sinPart;
  float s20 = m[8]  * cosPart - m[0] * sinPart;
  float s21 = m[9]  * cosPart - m[1] * sinPart;
  float s22 = m[10] * cosPart - m[2] * sinPart;
  float s23 = m[11] * cosPart - m[3] * sinPart;
  m[0]=s00; m[1]=s01; m[2]=s02; m[3]=s03;
  m[8]=s20; m[9]=s21; m[10]=s22; m[11]=s23;
}
//----------------------------------------------------------------------
void multProjMatrix(float[] m1, float[] m2) {
// m1=m2*m1
  float[] m = new float[16];
  // Row i of m2 times each column of m1; the translation entries also add m2's translation, as an
  // affine product needs.
  m[0]=m1[0]*m2[0]+m1[4]*m2[1]+m1[8]*m2[2];
  m[1]=m1[1]*m2[0]+m1[5]*m2[1]+m1[9]*m2[2];
  m[2]=m1[2]*m2[0]+m1[6]*m2[1]+m1[10]*m2[2];
  m[3]=m1[3]*m2[0]+m1[7]*m2[1]+m1[11]*m2[2]+m2[3];
  m[4]=m1[0]*m2[4]+m1[4]*m2[5]+m1[8]*m2[6];
  m[5]=m1[1]*m2[4]+m1[5]*m2[5]+m1[9]*m2[6];
  m[6]=m1[2]*m2[4]+m1[6]*m2[5]+m1[10]*m2[6];
  m[7]=m1[3]*m2[4]+m1[7]*m2[5]+m1[11]*m2[6]+m2[7];
  m[8]=m1[0]*m2[8]+m1[4]*m2[9]+m1[8]*m2[10];
  m[9]=m1[1]*m2[8]+m1[5]*m2[9]+m1[9]*m2[10];
  m[10]=m1[2]*m2[8]+m1[6]*m2[9]+m1[10]*m2[10];
  m[11]=m1[3]*m2[8]+m1[7]*m2[9]+m1[11]*m2[10]+m2[11];
  // The result goes into temporaries first because m1 entries are reread, then is copied back so
  // callers keep the same array.
  m1[0]=m[0]; m1[1]=m[1]; m1[2]=m[2];  m1[3]=m[3];
  m1[4]=m[4]; m1[5]=m[5]; m1[6]=m[6];  m1[7]=m[7];
  m1[8]=m[8]; m1[9]=m[9]; m1[10]=m[10]; m1[11]=m[11];
}
//----------------------------------------------------------------------
public void mouseDown(float x, float y) {
  _xMouse = x;
  _yMouse = y;
  // Checks run bottom, left, right, top, so corners go to the bottom or side bands; with width 800
  // the side bounds are 160 and 640.
  _btn = (y > _bottom) ? BTN_BOTTOM : ((x < _left) ? BTN_LEFT : ((x > _right) ? BTN_RIGHT : ((y < _top) ? BTN_TOP : BTN_CENTER)));
  _newViewpoint = true;   // force the update of the drawing hdc
  _newLighting  = true;
  // Records the transform's start angle and translation; drags add offsets to these instead of
  // accumulating.
  if(_wrlTransform!=null) {
    _rAngle = _wrlTransform.getRotationAngle();
    System.arraycopy(_wrlTransform.getTranslation(), 0, _rTranslation, 0, 3);
  } else {
    _rAngle = 0.0f;
  }
}
//----------------------------------------------------------------------
public void mouseDrag(float x, float y) {
  switch (_btn) {
    case BTN_CENTER: {
         if(_wrlTransform!=null) {
            // The offset from the press point is absolute, so the mouse position is not advanced:
            // a drag of one window height changes the angle by 10.
            float dAngle = 10.0f*(_xMouse-x)/_height;
            _wrlTransform.setRotationAngle(_rAngle+dAngle);
         } else {
            // Without a selected transform, each event builds a small rotation and advances the
            // mouse, so the rotation accumulates.
            setUnitProjMatrix(_incrementRotation);
            float dAngle;
            // A drag across the full window width gives 360 nominal degrees.
            dAngle = (_yMouse-y)*(360.0f/_width);
            x0rotProjMatrix(_incrementRotation,dAngle);
            dAngle = (x-_xMouse)*(360.0f/_height);
            x1rotProjMatrix(_incrementRotation,dAngle);
            // The increment is applied after the accumulated rotation, so it acts in screen axes.
            multProjMatrix(_rotationCoord, _incrementRotation);
            _xMouse=x; _yMouse=y;
         }
         _newViewpoint = true; // force the update of the drawing hdc
         break;
    }
    case BTN_TOP: { // rotate lighting source
         setUnitProjMatrix(_incrementRotation);
         float dAngle;
         // Half the sensitivity of the scene rotation and opposite signs.
         dAngle = (y-_yMouse)*(180.0f/_width);
         x0rotProjMatrix(_incrementRotation,dAngle);
         dAngle = (_xMouse-x)*(180.0f/_height);
         x1rotProjMatrix(_incrementRotation,dAngle);
         multProjMatrix(_rotationLights, _incrementRotation);
         // Recomputes rotated lights from the originals so getGray sees the new directions.
         this.transformLightSources(_rotationLights);
         _newLighting = true; // force the update of the drawing hdc
         _xMouse=x; _yMouse=y;
         break;
    }
    case BTN_LEFT:  // Fall Through
    case BTN_BOTTOM: {
         if(_wrlTransform!=null) {
           // screen offset back to scene units: inverse of the coord transform's rotation and scale
           float[] m = _coordTransformMatrix;
           // The rows of the coordinate matrix are scaled rotation rows, so s2 is displayScale
           // squared.
           float s2 = m[0]*m[0] + m[1]*m[1] + m[2]*m[2];
           float[] t = _wrlTransform.getTranslation();
           for (int i=0; i<3; i++) {
             // Multiplying by the transposed rows and dividing by s2 inverts the rotation and
             // scale: at 127.5 pixels per unit a 127.5-pixel drag moves 1 unit.
             t[i] = _rTranslation[i] + (m[i]*(x-_xMouse) + m[4+i]*(y-_yMouse)) / s2;
           }
         } else {
           // Pans by the drag as a fraction of the window, so the scene follows the mouse.
           float dX = (x-_xMouse) / _width;
           float dY = (y-_yMouse) / _height;
           this._xCenter += dX;
           this._yCenter += dY;
           _xMouse=x; _yMouse=y;
         }
         _newViewpoint = true; // force the update of the drawing hdc
         break;
    }
    case BTN_RIGHT: {
         // Dragging up a full window height multiplies the zoom by 1.3^10 ≈ 13.8; dragging down
         // zooms out.
         _updateScale((float)Math.pow(1.3f,(10.0f*(_yMouse-y)/_height)));
         _xMouse=x; _yMouse=y;
         break;
    }
  }
}
//----------------------------------------------------------------------
private void _setWidth(int w) {
  _width=w;
  // Width 800 gives bounds 160 and 640.
  _left  = (int)(_edgeFraction * _width);
  _right = (int)((1.0f - _edgeFraction) * _width);
}
//----------------------------------------------------------------------
private void _setHeight(int h) {
  _height=h;
  _top    = (int)(_edgeFraction * _height);
  _bottom = (int)((1.0f - _edgeFraction) * _height);
}
//----------------------------------------------------------------------
private void _updateScale(float factor) {
  // remark: center of projection is fixed!
  factor = _zoomFactor * factor;
  // The factor is clamped before the ratio is taken, so the center moves only by the zoom actually
  // applied.
  if (factor < _zoomMin) factor = _zoomMin;
  if (factor > _zoomMax) factor = _zoomMax;
  float scale=factor/_zoomFactor;
  _zoomFactor=factor;
  // Scaling the offset from 0.5 keeps the window center on the same scene point: xCenter 0.25 at
  // factor 2 becomes 0.
  _xCenter=scale*(_xCenter-0.5f)+0.5f;
  _yCenter=scale*(_yCenter-0.5f)+0.5f;
  this._newViewpoint = true; // force the update of the drawing hdc
}
//----------------------------------------------------------------------
private void pushBackLightSource(float X, float Y, float Z) {
   // Both lists get the same values, so rotated directions start equal to the originals.
   _lightSource.pushBack(X);  _lightSource.pushBack(Y);  _lightSource.pushBack(Z);  
   _lightSourceRot.pushBack(X);  _lightSourceRot.pushBack(Y);  _lightSourceRot.pushBack(Z);
}
//----------------------------------------------------------------------
public int getNumberOfLightSources() {return _lightSource.size()/3;}
//----------------------------------------------------------------------
private void transformLightSources(float[] mat) {
   // Always starts from the unrotated directions, so light rotations never compound.
   int n=_lightSource.size()/3;
   for(int i=0; i<3*n; i+=3) {
       float X = _lightSource.get(i),  Y=_lightSource.get(i+1),  Z=_lightSource.get(i+2); 
       _lightSourceRot.set(i  , mat[0] * X + mat[1] * Y + mat[2] * Z);
       _lightSourceRot.set(i+1, mat[4] * X + mat[5] * Y + mat[6] * Z);
       _lightSourceRot.set(i+2, mat[8] * X + mat[9] * Y + mat[10] * Z);
   }
   _newLighting = true;
}
//----------------------------------------------------------------------
public void push() {
  // Each push appends one 27-float frame in this order; pop and swap read it back in reverse.
  _stack.pushBack(_zoomFactor);
  _stack.pushBack(_xCenter);
  _stack.pushBack(_yCenter);
  _stack.pushBack(_rotationCoord);
  _stack.pushBack(_rotationLights);
}
//----------------------------------------------------------------------
public void pop() {
  // With fewer than one full frame on the stack, pop does nothing and the state is unchanged.
  final int n = (_rotationLights.length + _rotationCoord.length + 3);
  if (_stack.size() >= n) {
     // Reverse of the push order: the last pushed rotation is read first.
     _stack.popBack(_rotationLights);
     _stack.popBack(_rotationCoord);
     _yCenter = _stack.getBack(); _stack.popBack();
     _xCenter = _stack.getBack(); _stack.popBack();
     _zoomFactor = _stack.getBack(); _stack.popBack();
     this.transformLightSources(_rotationLights);
     _newViewpoint = true;
     _newLighting  = true;
  }
}
//----------------------------------------------------------------------
public void swap() {
  final int n = (_rotationLights.length + _rotationCoord.length + 3);
  if (_stack.size() >= n) {
     int i, j;
     float s;
     // j walks back from the stack end through the light rotation, the scene rotation, then
     // yCenter, xCenter and zoom, exchanging each with the current value.
     for(i=_rotationLights.length-1, j=_stack.size()-1; i>=0; --i, --j) {
         s = _rotationLights[i];
         _rotationLights[i] = _stack.get(j);
         _stack.set(j,s);
     }
     for(i=_rotationCoord.length-1; i>=0; --i, --j) {
         s = _rotationCoord[i];
         _rotationCoord[i] = _stack.get(j);
         _stack.set(j,s);
     }
     s = _yCenter; _yCenter = _stack.get(j); _stack.set(j,s); --j;
     s = _xCenter; _xCenter = _stack.get(j); _stack.set(j,s); --j;
     s = _zoomFactor; _zoomFactor = _stack.get(j); _stack.set(j,s); --j;
     this.transformLightSources(_rotationLights);
     _newViewpoint = true;
     _newLighting  = true;
  }
}
//----------------------------------------------------------------------
public void next() {
   final int n = _rotationLights.length + _rotationCoord.length + 3;
   // Number of whole frames; with none, next does nothing.
   final int m = _stack.size()/n;
   if (m > 0) {
     // Moves the top frame to the bottom before swapping: frames A,B,C with current X become C,A,X
     // with current B.
     if (m > 1) {
        int i, j;
        float[] s = new float[n];
        for(i=0; i<n; ++i) {
            s[i] = _stack.get((m-1)*n+i);
        }
        for(i=m-1; i>0; --i) {
           for(j=0; j<n; ++j) {
               _stack.set(i*n+j, _stack.get((i-1)*n+j));
           }
        }
        for(i=0; i<n; ++i) {
           _stack.set(i, s[i]);
        }
     }
     this.swap();
   }
}
//----------------------------------------------------------------------
public void prev() {
   final int n = _rotationLights.length + _rotationCoord.length + 3;
   final int m = _stack.size()/n;
   if (m > 0) {
     // Swaps first, then moves the bottom frame to the top, undoing next: C,A,X with current B
     // returns to A,B,C with current X.
     this.swap();
     if (m > 1) {
        int i, j;
        float[] s = new float[n];
        for(i=0; i<n; ++i) {
            s[i] = _stack.get(i);
        }
        for(i=0; i<m-1; ++i) {
           for(j=0; j<n; ++j) {
               _stack.set(i*n+j, _stack.get((i+1)*n+j));
           }
        }
        for(i=0; i<n; ++i) {
           _stack.set((m-1)*n+i, s[i]);
        }
     }
   }
}
//----------------------------------------------------------------------
}
//----------------------------------------------------------------------
