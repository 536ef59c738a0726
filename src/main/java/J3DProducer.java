import img.Img;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Vector;

import mesh.BBox;
import mesh.GraphEdge;
import mesh.GraphFaces;
import mesh.MeshFaces;
import mesh.VecFloat;
import mesh.VecInt;

import wrl.WrlAppearance;
import wrl.WrlIndexedFaceSet;
import wrl.WrlIndexedLineSet;
import wrl.WrlMaterial;
import wrl.WrlMatrix;
import wrl.WrlNode;
import wrl.WrlParent;
import wrl.WrlPixelTexture;
import wrl.WrlPointSet;
import wrl.WrlSceneGraph;
import wrl.WrlSelection;
import wrl.WrlShape;
import wrl.WrlTransform;
import wrl.WrlUse;

import static wrl.WrlIndexedFaceSetPublic.PB_NONE;
import static wrl.WrlIndexedFaceSetPublic.PB_PER_CORNER;
import static wrl.WrlIndexedFaceSetPublic.PB_PER_FACE;
import static wrl.WrlIndexedFaceSetPublic.PB_PER_VERTEX;

/**
 * Holds exactly one frame of pixels and one consumer; every public setter that changes what is
 * visible re-renders synchronously on the caller's thread.
 */
class J3DProducer implements ImageProducer
	{
	/**
	 * Debug switches for stderr traces: _debug covers general steps and lighting, _debug1 face
	 * sets, point sets and the traversal, _debug2 line sets.
	 */
	private static boolean _debug  = false;
	private static boolean _debug1 = false;
	private static boolean _debug2 = false;

	/**
	 * The default RGB model reads each pixel as 0xAARRGGBB, which is how every draw routine packs
	 * its colors.
	 */
	private ColorModel 		_colorModel			= ColorModel.getRGBdefault();
	/**
	 * Set by startProduction; while it is null render() returns without drawing anything.
	 */
	private ImageConsumer	_consumer			= null;
	/**
	 * True for the span of one render(); startProduction then only raises _needNewFrame, and
	 * removeConsumer leaves the consumer in place.
	 */
	private boolean 		_busy				= false;
	private boolean			_needNewFrame		= false;

	/**
	 * Scene being drawn, plus its bounding box and the sub-box made from it; both boxes are handed
	 * to the viewpoint by setWrl.
	 */
	private WrlSceneGraph	_wrl   				= null;
	private BBox			_wrlBB 				= null;
	private BBox			_wrlSB 				= null;

	private J3DViewpoint	_viewpoint			= null;

	/**
	 * Canvas switches (what to paint, which render mode, what can be picked) and the palette for
	 * background, selection, edges and normals.
	 */
	private J3DCanvasVars	_wrlCV				= null;
	private J3DCanvasColors _wrlCC				= null;

	/**
	 * Depth per pixel, indexed [x][y] while _pixel is row-major at y*_width+x; a smaller value is
	 * nearer and wins, and clearBuffers resets every entry to _zMax.
	 */
	private int			_zBuff[][]		= null;
	private int			_zMin			= 0;
	private int			_zMax			= Integer.MAX_VALUE;

	/**
	 * Canvas size fixed at construction; every buffer is sized from it.
	 */
	private int 		_width			= 0;
	private int 		_height			= 0;
	private int 		_pixel[]		= null;

	/**
	 * _polygon_d is how many attributes per vertex are interpolated (3 for x,y,z; 5 or 6 when
	 * color, texture or gray values follow); _polygon_n is the vertex count and each face renderer
	 * sets it to 3.
	 */
	private int 		_polygon_d		= 0;
	private int 		_polygon_n		= 0;
	/**
	 * Scratch vertex rows filled by the face renderers: column 0 x, 1 y, 2 depth, then 3..5 either
	 * R,G,B or texture u,v and a gray factor.
	 */
	private int 		_polygon[][]	= new int[7][6];
	/**
	 * Left edge state for the scanline fill: current attribute values, total change over the edge
	 * height, and the integer error accumulator that steps each value by one.
	 */
	private int 		_l[]			= new int[6];
	private int 		_dl[]			= new int[6];
	private int 		_mdl[]			= new int[6];
	/**
	 * Right edge state, same layout as the left edge arrays.
	 */
	private int 		_r[]			= new int[6];
	private int 		_dr[]			= new int[6];
	private int 		_mdr[]			= new int[6];
	/**
	 * Span state across one scanline: current values at x, total change over the span width, and
	 * the error accumulator.
	 */
	private int 		_p[]			= new int[6];
	private int 		_dp[]			= new int[6];
	private int 		_mdp[]			= new int[6];

  	private float		_radiusVertices	= 1.0f;	/* radius of vertices */
  	private float		_normalFactor	= 0.5f;	/* half the length of normals */
  	private float		_radiusMatches	= 1.5f;	/* radius of matches */
  	/**
  	 * Only used by setTrVarsColored, which clamps it to 1 and skips blending when it is not
  	 * positive or the shape has no material.
  	 */
  	private float		_materialFactor	= 0.0f;	/* weight of the material diffuse color in colored rendering */

	/* bindings: 0 none, 1 per vertex, 2 per face, 3 per corner */
	private boolean		_isSelectedFace = false;
	/**
	 * Set per face set by renderIndexedFaceSet from the chosen render mode; a binding left at
	 * PB_NONE means that attribute is ignored for the shape.
	 */
	private int			_texCoordB		= PB_NONE;
	private int			_normalB		= PB_NONE;
	private int			_colorB			= PB_NONE;

	/**
	 * Texture image of the current face set, replaced only when a shape has a texture, so it is
	 * read by the texture path alone.
	 */
	private Img			_img			= null;
	/**
	 * Packed ARGB color for flat and per-face drawing; in renderTexCoord it instead holds a gray
	 * 0..255 that scales texel channels.
	 */
	private int			_flatColor		= 0xffffffff;
	/**
	 * Per-shape results shared by all shapes in a frame: projected x,y,z triples, color data and
	 * texel coordinates. Each grows only when too short, so it can be longer than the current
	 * shape needs.
	 */
	private int			_trCoord[]		= null;
	private int			_trColor[]		= null;
	private int			_trTexCoord[]	= null;

 	/**
 	 * Pick codes keep the element type in the top two bits and the element index in the low 30,
 	 * e.g. edge 5 is stored as 0x40000005; a cleared pixel holds PICK_NONE.
 	 */
 	public	static final int	PICK_NONE		= 0xc0000000;	/* type=3 */
  	public	static final int	PICK_VERTEX		= 0x80000000;	/* type=2 */
  	public	static final int	PICK_EDGE		= 0x40000000;	/* type=1 */
  	public	static final int	PICK_FACE		= 0x00000000;	/* type=0 */
  	public	static final int	PICK_TYPE_MASK	= 0xc0000000;	/* PICK_NONE | PICK_VERTEX | PICK_EDGE | PICK_FACE */
  	public	static final int	PICK_INDX_MASK	= 0x3fffffff;	/* index */

  	/**
  	 * Same [x][y] layout as _zBuff; it exists only while picking is enabled and is null otherwise.
  	 */
  	private	int					_pickBuff[][]	= null;
  	private boolean				_pickEnabled	= false;

	/**
	 * Builds the viewpoint and all buffers for a w by h canvas; wrlCC must not be null because
	 * clearBuffers reads its background color here.
	 */
	public J3DProducer( int w, int h, J3DCanvasVars wrlCV, J3DCanvasColors wrlCC )
		{
		_width  = w;
		_height = h;
		_viewpoint = new J3DViewpoint( _width, _height );
		_wrlCV = wrlCV;
		_wrlCC = wrlCC;
		_pixel = new int[_width*_height];
		_zBuff = new int[_width][_height];
        // Picking starts off, so no pick buffer is allocated until setPickEnabled(true).
        _pickEnabled = false;
     	_pickBuff = null;
     	clearBuffers();
		}

	/**
	 * Resets the frame: background in every pixel, the farthest depth everywhere so any drawn
	 * primitive passes the depth test, and no pick.
	 */
	private void clearBuffers()
		{
		int n = _width*_height;

		for ( int i = 0; i < n; i++ )
			_pixel[i] = _wrlCC.getBackgroundColor();

		for (int x = 0; x < _width; x++ )
			for (int y = 0; y < _height; y++ )
				{
        		_zBuff[x][y] = _zMax;
        		// The pick buffer is touched only when it exists, since it is null while picking
        		// is off.
        		if( _pickEnabled == true )
        			_pickBuff[x][y] = PICK_NONE;
        		}
		}

	public WrlSceneGraph getWrl() { return _wrl; }

	/**
	 * A null scene is ignored and the old one kept; nothing is rendered here, the new scene shows
	 * on the next render().
	 */
	public void setWrl( WrlSceneGraph w, boolean keepBounds )
		{
		if ( w != null )
			{
			_wrl = w;
			_wrl.getNumberOfCoord();
			if ( (_wrlBB == null) && _debug )
				System.err.println("  _wrlBB==null");

			if ( (_wrlSB == null) && _debug )
				System.err.println("  _wrlSB==null");

   			// With keepBounds the viewpoint keeps its current boxes across scene swaps, but new
   			// boxes are built anyway when no earlier boxes exist.
   			if ( keepBounds == false || _wrlBB == null || _wrlSB == null )
				{
				_wrlBB = _wrl.makeBBox();
    			_viewpoint.setBBox( _wrlBB );
				_wrlSB = _wrlBB.makeSubBox( 4 );
				_viewpoint.setSBox( _wrlSB );
				}
			}
		}

	/**
	 * Copies the row-major pixels into a new Img addressed by (x, y); returns null for an empty
	 * canvas.
	 */
	public Img getImgScreen()
		{
		Img img = null;
		if ( _width*_height > 0 )
			{
			img = new Img( _width, _height );
			for( int x = 0; x < _width; x++ )
				for( int y = 0; y < _height; y++ )
					img.set( x, y, _pixel[y*_width+x] );
			}
		return img;
		}

	public J3DViewpoint	getViewpoint()	{ return _viewpoint; }

	/**
	 * Forwards the new size, type and scale to the viewpoint and then draws a frame with them.
	 */
	public void setViewpoint(int w, int h, int type, int scale)
		{
		_viewpoint.set( w, h, type, scale );
		render();
		}

	/**
	 * Negative radii are clamped to 0; a frame is drawn only when the radius really changed and
	 * vertices are currently painted.
	 */
	public void setRadiusVertices( float radius )
		{
		if ( radius < 0.0 ) radius = 0.0f;
		if ( _radiusVertices != radius )
			{
 			_radiusVertices = radius;
 			if ( _wrlCV.getPaintVertices() == true )
 				render();
 			}
		}

	public float getRadiusVertices() { return _radiusVertices; }

	/**
	 * Grows the radius by a quarter each call with no upper bound, e.g. 1.0 becomes 1.25, then
	 * 1.5625.
	 */
	public void radiusVerticesIncrease()
		{
		_radiusVertices *= 1.25f;
		if ( _wrlCV.getPaintVertices() == true )
			render();
		}

	/**
	 * Inverse of the increase step, so one increase then one decrease returns close to the
	 * starting radius.
	 */
	public void radiusVerticesDecrease()
		{
		_radiusVertices /= 1.25f;
		if ( _wrlCV.getPaintVertices() == true )
			render();
		}

	public void setRadiusMatches( float radius )
		{
		if ( radius < 0.0 ) radius = 0.0f;
		if ( _radiusMatches != radius )
			{
 			_radiusMatches = radius;
 			if ( _wrlCV.getPaintMatches() == true )
 				render();
 			}
		}

	public float getRadiusMatches() { return _radiusMatches; }

	/**
	 * Same geometric step as for vertices, applied to the disc radius used when matches are drawn.
	 */
	public void radiusMatchesIncrease()
		{
		_radiusMatches *= 1.25f;
		if ( _wrlCV.getPaintMatches() == true )
			render();
		}

	public void radiusMatchesDecrease()
		{
		_radiusMatches /= 1.25f;
		if ( _wrlCV.getPaintMatches() == true )
			render();
		}

	public float getNormalFactor() { return _normalFactor; }

	public void setNormalFactor( float f ) { _normalFactor = f; }

	/**
	 * The stored factor is half the requested length, e.g. a length of 2 stores 1.0, which
	 * multiplies the transformed normal when normals are drawn.
	 */
	public void setNormalsLength( float f )	{ _normalFactor = f/2.f; }

	public float getNormalsLength()	{ return 2.f*_normalFactor; }

	public void setMaterialFactor( float f ) { _materialFactor = f; }

	/**
	 * Marks the new switches as changed and forces new viewpoint and lighting so the next frame
	 * recomputes all colors; a null argument changes nothing.
	 */
	public void setJ3DCanvasVars( J3DCanvasVars wrlCV )
		{
		if ( wrlCV != null )
			{
			_wrlCV = wrlCV;
			_wrlCV.setHasChanged(true);
 			_viewpoint.setNewViewpoint(true);
 			_viewpoint.setNewLighting(true);
 			render();
 			}
		}

	public J3DCanvasVars getJ3DCanvasVars()
		{
		return _wrlCV;
		}


	/**
	 * Takes effect only on the next render, as no frame is drawn here.
	 */
	public void setJ3DCanvasColors( J3DCanvasColors wrlCC )
		{
		_wrlCC = wrlCC;
		}

    /**
     * Enabling allocates a fresh pick buffer and renders at once so it is filled; disabling drops
     * the buffer without drawing.
     */
    public void setPickEnabled( boolean e )
    	{
    	if (e != _pickEnabled)
    		{
    		if (e == true)
    			{
        		_pickEnabled = true;
     			_pickBuff = new int[_width][_height];
		    	render();
        		}
        	else
        		{
        		_pickEnabled = false;
     			_pickBuff = null;
        		}
        	}
    	}

    public boolean getPickEnabled()
    	{
    	return _pickEnabled;
    	}

	/**
	 * Returns -1 when picking is off or the point lies outside the canvas; -1 masked with
	 * PICK_TYPE_MASK gives the same type bits as PICK_NONE.
	 */
	public int getPick( int x, int y )
		{
 		return (_pickEnabled && x >= 0 && y >= 0 && x < _width && y < _height) ?
 			_pickBuff[x][y] : -1;
		}

    /**
     * Toggles the selection of the element under one pixel and reports whether a branch handled
     * it. It reads _pickBuff[x][y] directly, so x and y must lie inside the canvas.
     */
    public boolean select( int x, int y, boolean shift )
    	{
    	boolean found = false;
    	if (_pickEnabled)
    		{
    		// Shift removes an element that is selected, otherwise the element is added if absent;
    		// each branch changes state only when the element's current state differs.
    		boolean add = !shift;
    		int pick = _pickBuff[x][y];
    		int type = pick&PICK_TYPE_MASK;
    		int indx = pick&PICK_INDX_MASK;
			WrlSelection selection = _wrl.getSelection();
			int nF = _wrl.getNumberOfFaces();
    		boolean pickVertices = getJ3DCanvasVars().getPickVertices();
    		boolean pickEdges = getJ3DCanvasVars().getPickEdges();
    		boolean pickFaces = getJ3DCanvasVars().getPickFaces();
    		boolean pickShapes = getJ3DCanvasVars().getPickShapes();
    		boolean pickMatches = getJ3DCanvasVars().getPickMatches();
    		// Branches are tried in order and the first match wins, so a vertex pick with both
    		// vertex and match picking on changes the vertex selection, not the matches.
    		if ( (pickVertices == true) && (type == PICK_VERTEX) )
    			{
    			if ( (shift == true) && (selection.getVertexIndex( indx ) >= 0) )
    				selection.clearVertexIndex( indx );
    			else if ( (add == true) && (selection.getVertexIndex( indx ) < 0) )
	    			selection.setVertexIndex( indx );
    			found = true;
    			}
    		else if ( (pickEdges == true) && (type == PICK_EDGE) )
    			{
    			if ( (shift == true) && (selection.getEdgeIndex( indx ) >= 0) )
    				selection.clearEdgeIndex( indx );
    			else if ( (add == true) && (selection.getEdgeIndex( indx ) < 0) )
					selection.setEdgeIndex( indx );
    			found = true;
    			}
    		else if ( (pickFaces == true) && (type == PICK_FACE) )
				{
    			if ( (shift == true) && (selection.getFaceIndex( indx ) >= 0) )
					selection.clearFaceIndex( indx );
    			else if ( (add == true) && (selection.getFaceIndex( indx ) < 0) )
					selection.setFaceIndex( indx );
    			found = true;
				}
    		else if ( (pickShapes == true) && (nF == 0) && (type == PICK_VERTEX) )
				{
    			if ( (shift == true) && (selection.getVertexIndex( indx ) >= 0) )
					selection.clearShapeVertexIndex( indx );
   				else if ( (add == true) && (selection.getVertexIndex( indx ) < 0) )
					selection.setShapeVertexIndex( indx );
    			found = true;
				}
    		else if ( (pickShapes == true) && (nF > 0) && (type == PICK_FACE) )
				{
    			if ( (shift == true) && (selection.getFaceIndex( indx ) >= 0) )
					selection.clearShapeFaceIndex( indx );
    			else if ( (add == true) && (selection.getFaceIndex( indx ) < 0) )
					selection.setShapeFaceIndex( indx );
    			found = true;
				}
    		else if ( (pickMatches == true) && (type == PICK_VERTEX) )
    			{
    			selection.getShapeFromVertex( indx );
    			selection.getShapeVertexFromVertex( indx );
    			if ( shift == true )
    				selection.clearPartialMatch( indx );
    			else
    				selection.setPartialMatch( indx );
    			found = true;
    			}
    		}
    	// False when picking is off or the pixel's type matched no enabled pick mode.
    	return found;
    	}

    /**
     * Applies add or remove to every picked element inside a rectangle. Corners may come in any
     * order and are clamped to the canvas, e.g. (50,10)-(-5,30) on a 40-pixel-wide canvas scans x
     * 0..39 and y 10..30.
     */
    public void select( int x1, int y1, int x2, int y2, boolean shift )
    	{
    	if ( _pickEnabled )
    		{
    		int xi = (x1 < x2) ? x1 : x2;
    		if ( xi < 0 ) xi = 0;
    		int xf = (x1 < x2) ? x2 : x1;
    		if ( xf >= _width ) xf = _width-1;
    		int yi = (y1 < y2) ? y1 : y2;
    		if ( yi < 0 ) yi = 0;
    		int yf = (y1 < y2) ? y2 : y1;
    		if ( yf >= _height ) yf = _height-1;

    		boolean pickNothing = getJ3DCanvasVars().getPickNothing();
    		boolean pickVertices = getJ3DCanvasVars().getPickVertices();
    		boolean pickEdges = getJ3DCanvasVars().getPickEdges();
    		boolean pickFaces = getJ3DCanvasVars().getPickFaces();
    		getJ3DCanvasVars().getPickShapes();
			// The selection is created on demand so the loop below always has one to write to.
			if ( ! _wrl.hasSelection() )
				_wrl.makeSelection();
			WrlSelection selection = _wrl.getSelection();

			if ( ! pickNothing )
				{
				for (int y = yi; y <= yf; y++ )
					for (int x = xi; x <= xf; x++ )
						{
						int pick = _pickBuff[x][y];
						int type = pick&PICK_TYPE_MASK;
						int indx = pick&PICK_INDX_MASK;
						// PICK_NONE pixels match no case and are skipped; shapes and matches are
						// not handled in rectangle mode.
						switch( type )
							{
							case	PICK_VERTEX:
								if ( pickVertices == true )
									{
    								if ( shift == true )
    									selection.clearVertexIndex( indx );
    								else
    									selection.setVertexIndex( indx );
									}
								break;
							case	PICK_EDGE:
								if ( pickEdges == true )
									{
    								if ( shift == true )
										selection.clearEdgeIndex( indx );
    								else
										selection.setEdgeIndex( indx );
									}
								break;
							case	PICK_FACE:
								if ( pickFaces == true )
									{
    								if ( shift == true )
										selection.clearFaceIndex( indx );
    								else
										selection.setFaceIndex( indx );
									}
								break;
							}
						}
				}
    		}
		}

	/**
	 * Draws a filled disc centred on (xc, yc). Its box spans 5*_radiusVertices pixels, e.g. radius
	 * 1 gives d=5, a=2, b=3, and only pixels within distance a of the centre are drawn.
	 */
	private void renderVertex( int xc, int yc, int zc, int color, int indx )
		{
		int d = (int) (2.0*_radiusVertices*2.5f);	// diameter
		// Diameters below one collapse to zero, which leaves a and the radius at zero and draws
		// the centre pixel only.
		if ( d < 1 ) d = 0;
		int a = d/2;
		int b = d-a;
		int xi = xc-a;
		int xf = xc+b;
		int yi = yc-a;
		int yf = yc+b;
		int radiusSquare = a*a;
		for (int x = xi; x <= xf; x++ )
			{
			int p = x-xc;
			p *= p;
			for (int y = yi; y <= yf; y++ )
				{
				int q = y-yc;
				if ( 0 <= x && x < _width && 0 <= y && y < _height )
					if ( p+q*q <= radiusSquare )
						{
						// The whole disc sits at zc minus a squared, i.e. nearer than the surface
						// point it marks, so it beats the face it lies on in the depth test.
						int zV = zc-radiusSquare;
						if (zV < _zBuff[x][y])
							{
							// A negative index marks decorations such as face centres and match
							// ends, which are drawn but never become pickable.
							if (_pickEnabled == true && indx >= 0)
								_pickBuff[x][y] = PICK_VERTEX|indx;
							_zBuff[x][y] = zV;
							// A color with zero alpha still claims depth and pick entries but
							// leaves the pixel as it was.
							if ( (color & 0xff000000) != 0 )
								_pixel[y*_width+x] = color;
							}
						}
				}
			}
		}

	/**
	 * Draws a depth-tested line with integer error stepping along the longer screen axis,
	 * interpolating depth by the same scheme, and tags it PICK_EDGE when picking is on.
	 */
	private void renderEdge( int x1, int y1, int z1, int x2, int y2, int z2, int color, int indx )
		{
		int xMin, xMax, yMin, yMax, zMin, zMax;
		if ( x1 < x2 )
			{ xMin = x1; xMax = x2; }
		else
			{ xMin = x2; xMax = x1; }
		if ( y1 < y2 )
			{ yMin = y1; yMax = y2; }
		else
			{ yMin = y2; yMax = y1; }
		if ( z1 < z2 )
			{ zMin = z1; zMax = z2; }
		else
			{ zMin = z2; zMax = z1; }
		// A line whose screen box misses the canvas entirely is skipped before any setup.
		if ( (xMax < 0) || (xMin >= _width) || (yMax < 0) || (yMin >= _height) )
			{
			return;
			}
		else
			{
			int dx = xMax-xMin;
			int dy = yMax-yMin;
			int dz = zMax-zMin;
			int x, y, z, xi=0, yi=0, zi=0;
			int p=0, q=0, r=0;

			// Only the far ends are clamped; the loop stops at the clamped maximum on the major
			// axis, and the per-pixel checks reject the negative and out-of-range minor
			// coordinates.
			if ( yMax >= _height ) yMax = _height-1;
			if ( xMax >= _width ) xMax = _width-1;

			// Ties go to x as the major axis. Trace for (0,0)-(4,2): dx 4, dy 2, y steps when
			// twice the accumulated q exceeds 4, giving pixels (0,0) (1,0) (2,1) (3,1) (4,2).
			if ( dy <= dx )
				{
				/* x is the major axis */
				if ( x1 <= x2 )
					{
					// The walk always starts at the endpoint with the smaller major coordinate, so
					// the major step is +1 and the minor steps take their sign from the other
					// endpoint.
					x = x1; xi = 1;
					y = y1; yi = (y2 > y1) ? 1 : -1;
					z = z1; zi = (z2 > z1) ? 1 : -1;
					}
				else
					{
					x = x2; xi = 1;
					y = y2; yi = (y1 > y2) ? 1 : -1;
					z = z2; zi = (z1 > z2) ? 1 : -1;
					}
				// Lines are drawn one depth unit nearer than their endpoints, so an edge lying on
				// a face wins the depth test over that face.
				z--;
				while ( x <= xMax )
					{
					if (	0 <= x &&
							0 <= y && y < _height )
						if ( z < _zBuff[x][y] )
							{
							_zBuff[x][y] = z;
							_pixel[y*_width+x] = color;
							if (_pickEnabled == true && indx >= 0)
								_pickBuff[x][y] = PICK_EDGE|indx;
							}
					x += xi;
					q += dy;
					// Doubling q compares the error with half a pixel, so the minor axis steps
					// once the exact line is nearer the next row.
					if ( (q << 1) > dx )
						{
						y += yi; q -= dx;
						}
					r += dz;
					if ( (r << 1) > dx )
						{
						z += zi; r -= dx;
						}
					}
				}
			else
				{
				/* y is the major axis */
				if ( y1 <= y2 )
					{
					y = y1; yi = 1;
					x = x1; xi = (x2 > x1) ? 1 : -1;
					z = z1; zi = (z2 > z1) ? 1 : -1;
					}
				else
					{
					y = y2; yi = 1;
					x = x2; xi = (x1 > x2) ? 1 : -1;
					z = z2; zi = (z1 > z2) ? 1 : -1;
					}
				// Same one-unit pull toward the viewer as in the x-major case.
				z--;
				while ( y <= yMax )
					{
					if (	0 <= y &&
							0 <= x && x < _width )
						if ( z < _zBuff[x][y] )
							{
							_zBuff[x][y] = z;
							_pixel[y*_width+x] = color;
							if (_pickEnabled == true && indx >= 0)
								_pickBuff[x][y] = PICK_EDGE|indx;
							}
					y += yi;
					p += dx;
					// Mirror of the x-major stepping with the axes swapped; depth is stepped
					// against dy here.
					if ( (p << 1) > dy )
						{
						x += xi; p -= dy;
						}
					r += dz;
					if ( (r << 1) > dy )
						{
						z += zi; r -= dy;
						}
					}
				}
			}
		}

	/**
	 * Scanline-fills the convex polygon held in _polygon, interpolating all _polygon_d attributes
	 * with integer error terms. It starts at the topmost vertex and walks the left chain by rising
	 * vertex index and the right chain by falling index, one edge per step.
	 */
	private void renderConvexPolygon(int indx)
		{
		int h0=1, j0=1;		/* left edge: height and half height */
		int h1=1, j1=1;		/* right edge: height and half height */
		int i, k;

		boolean  paintFaces         = _wrlCV.getPaintFaces();
		boolean  paintSelectedFaces = _wrlCV.getPaintSelectedFaces();
		// Back faces may be drawn only when back faces are on or flat-coloured and the face is
		// either painted or selected.
		int		enabled  = ((_wrlCV.getBackfacesOn() || _wrlCV.getBackfacesFlat()) &&
								(paintFaces || _isSelectedFace)) ? 1 : 0;
		boolean  backfacesFlat      = _wrlCV.getBackfacesFlat();

		int	facing = 0;

   		int	iTop = 0;
   		// The top vertex is the one with the smallest y; on ties the lowest index wins.
   		int	yMin = _polygon[0][1];
		for(i = 1; i < _polygon_n; i++)
			if (_polygon[i][1] < yMin)
				{
				yMin = _polygon[i][1];
				iTop = i;
				}
		int i0 = iTop;			/* current vertex of the left edge */
		int i1 = iTop;			/* current vertex of the right edge */
		int n = _polygon_n;		/* edges still to walk */
		int y = yMin;
		int y0, y1;				/* last scanline of the current left / right edge */
		y0 = y1 = y-1;

		int i0p = (iTop-1+_polygon_n)%_polygon_n;
		int i0n = (iTop+1)%_polygon_n;
      	int ax = _polygon[i0p][0]-_polygon[iTop][0];
       	int ay = _polygon[i0p][1]-_polygon[iTop][1];
       	int bx = _polygon[i0n][0]-_polygon[iTop][0];
       	int by = _polygon[i0n][1]-_polygon[iTop][1];
       	// Sign of the cross product of the two edges leaving the top vertex; 1 marks a back face
       	// in this convention, which is what backfacesFlat colours.
       	facing = (ax*by > bx*ay) ?  0 : 1;

       	// Faces that are neither painted nor selected are dropped here unless they are enabled
       	// back faces.
       	if ( (paintFaces != true) && (_isSelectedFace != true) &&
       		(enabled != 1 || facing != 1) )
			return;

		while(n > 0) /* while still edge not drawn */
			{
			// Advances the left chain past every edge ending on or above y; each edge uses up one
			// of the n edges. A horizontal edge gets height 1 so the division cannot be by zero.
			while(y0 <= y && n > 0)
				{
				n--;
				i0p = (i0+1)%_polygon_n;
				h0 = _polygon[i0p][1]-_polygon[i0][1];
				if (h0 == 0) h0 = 1;
				// Half the edge height is the rounding threshold. Example: x from 0 to 10 over
				// height 4 gives x 3 after one row (exact 2.5) and x 5 after two rows.
				j0 = (h0+1)/2;
				for(i = 0; i < _polygon_d; i++)
					{
					_dl[i] = _polygon[i0p][i]-_polygon[i0][i];
					// Starts the edge value at the current scanline, not at the edge's own top, so
					// an edge that begins below y is picked up at the right x.
					_l[i] = _polygon[i0][i]+(y-_polygon[i0][1])*_dl[i]/h0;
					_mdl[i] = 0;
					}
				y0 = _polygon[i0p][1];
				i0 = i0p;
				}
			while(y1 <= y && n > 0)  /* while still edge not drawn */
				{
				n--;
				i0n = (i1-1+_polygon_n)%_polygon_n;
				h1 = _polygon[i0n][1]-_polygon[i1][1];
				if (h1 == 0) h1 = 1;
				j1 = (h1+1)/2;
				for(i = 0; i < _polygon_d; i++)
					{
					_dr[i] = _polygon[i0n][i]-_polygon[i1][i];
					_r[i] = _polygon[i1][i]+(y-_polygon[i1][1])*_dr[i]/h1;
					_mdr[i] = 0;
					}
				y1 = _polygon[i0n][1];
				i1 = i0n;
				}
			// Rows are filled up to whichever chain ends first; once every edge is used the last
			// row is included so the bottom is drawn.
			int last = 0;
			if (y0 > y1)
				last = y1;
			else
				last = y0;
			if (n == 0)
				last++; /* draw bottom */

			while(y < last)
			    {
				if (0 <= y && y < _height)
			    	{
					int[] a, b;
					// Chooses the span's start side. Any order that leaves xi above xf draws
					// nothing, which hides front faces that should not be painted and back faces
					// that are not enabled, while enabled back faces are filled from right to
					// left.
					if ((_l[0] <= _r[0] && (paintFaces || (paintSelectedFaces && _isSelectedFace))) || (_l[0] >= _r[0] && enabled != 1))
						{
						a = _l;	/* left to right */
						b = _r;
						}
					else
						{
						a = _r;	/* reverse */
						b = _l;
						}

					// The span is clipped to the canvas, and the start values below are recomputed
					// at the clipped x so the clipped part stays in step.
					int xi = a[0];
					if (xi < 0) xi = 0;
					int xf = b[0];
					if (xf >= _width) xf = _width-1;
					if (xi <= xf)
						{
						int x = xi;
						int j2 = b[0]-a[0];
						if (j2 == 0) j2 = 1;
						int j3 = (j2+1)/2;
						for(k = 0; k < _polygon_d; k++)
							{
							_dp[k] = b[k]-a[k];
							_p[k] = a[k]+(x-a[0])*_dp[k]/j2;
							_mdp[k] = 0;
							}
						while(x <= xf)
							{
				          	// Depth test; the span was already clipped in x and the row checked in
				          	// y, so indices stay in range.
				          	if ( _p[2] < _zBuff[x][y] ) /* if on the screen */
				            	{
		            	        if (_pickEnabled == true && indx >= 0)
		            	        	_pickBuff[x][y] = PICK_FACE|indx;
		            	        _zBuff[x][y] = _p[2];
								// Selection box and selected faces paint only odd rows, leaving
								// stripes through which the face's own color shows on even rows.
								if (_wrlCV.getPaintSelectionBox() && (y % 2) == 1)
									_pixel[y*_width+x] = 0xffff0000;
								else if (_isSelectedFace && (y % 2) == 1)
		          	            	_pixel[y*_width+x] = _wrlCC.getSelectedFaceColor();
								else if (backfacesFlat && facing == 1)
									_pixel[y*_width+x] = _wrlCC.getBackFaceColor();
								else if (_texCoordB == PB_PER_VERTEX || _texCoordB == PB_PER_CORNER)
									{
									int c = _img.get(_p[3],_p[4]);
									if (_normalB != PB_NONE)
										{
										// Each byte of the texel is scaled in place by f/255, e.g.
										// f 128 turns a channel of 200 into 100; a per-face normal
										// uses the flat gray, others the interpolated gray in
										// column 5.
										int f = (_normalB == PB_PER_FACE) ? _flatColor : _p[5];
										int cR = (f*(c&0xff))/255;
										c >>= 8;
										int cG = (f*(c&0xff))/255;
										c >>= 8;
										int cB = (f*(c&0xff))/255;
										c = 0xff000000|(cB<<16)|(cG<<8)|cR;
										}
	                        		_pixel[y*_width+x] = c;
									}
								else if (_colorB == PB_PER_VERTEX || _colorB == PB_PER_CORNER || _normalB == PB_PER_VERTEX || _normalB == PB_PER_CORNER)
									_pixel[y*_width+x] = 0xff000000|(_p[3]<<16)|(_p[4]<<8)|_p[5];
								else
			            			_pixel[y*_width+x] = _flatColor;
								}
							x++;
							// Steps each span attribute by one unit whenever its accumulated error
							// passes half the span width, the same scheme as the edges.
							for(k = 0; k < _polygon_d; k++)
								{
								_mdp[k] += _dp[k];
								if(_dp[k] > 0)
									{
									while(_mdp[k] >= j3)
										{
										_p[k]++;
										_mdp[k] -= j2;
										}
									}
								else if(_dp[k] < 0)
									{
									while(_mdp[k] <= -j3)
										{
										_p[k]--;
										_mdp[k] += j2;
										}
									}
								}
                			}
	            		}
		    		}
				/* update variables */
				y++;
				// Moves both chains one row down using each edge's own height as the divisor.
				for(i = 0; i < _polygon_d; i++)
					{
					_mdl[i] += _dl[i];
					if(_dl[i] > 0)
						{
						while(_mdl[i] >= j0)
							{
							_l[i]++;
							_mdl[i] -= h0;
							}
						}
					else if(_dl[i] < 0)
						{
						while(_mdl[i] <= -j0)
							{
							_l[i]--;
							_mdl[i] += h0;
							}
						}
					}

				for(i = 0; i < _polygon_d; i++)
					{
					_mdr[i] += _dr[i];
					if(_dr[i] > 0)
						{
						while(_mdr[i] >= j1)
							{
							_r[i]++;
							_mdr[i] -= h1;
							}
						}
					else if(_dr[i] < 0)
						{
						while(_mdr[i] <= -j1)
							{
							_r[i]--;
							_mdr[i] += h1;
							}
						}
					}
				}
			}
		}

	/**
	 * Fills one triangle with integer edge functions and interpolates attributes 2 and up as
	 * weighted sums, used for textured faces. It may swap vertices 1 and 2 for the fill and swaps
	 * them back before returning.
	 */
	private void renderTriangle( int indx )
		{
		int k;

		boolean  paintFaces         = _wrlCV.getPaintFaces();
		_wrlCV.getPaintSelectedFaces();
		// Same back-face rule as renderConvexPolygon.
		int		enabled = ((_wrlCV.getBackfacesOn() || _wrlCV.getBackfacesFlat()) && (paintFaces || _isSelectedFace == true)) ? 1 : 0;
		boolean backfacesFlat = _wrlCV.getBackfacesFlat();

		int	facing = 0;
		int x0 = _polygon[0][0];
		int y0 = _polygon[0][1];
		int x1 = _polygon[1][0];
		int y1 = _polygon[1][1];
		int x2 = _polygon[2][0];
		int y2 = _polygon[2][1];
		int xMin = x0; if ( x1 < xMin ) xMin = x1; if ( x2 < xMin ) xMin = x2;
		int xMax = x0; if ( x1 > xMax ) xMax = x1; if ( x2 > xMax ) xMax = x2;
		int yMin = y0; if ( y1 < yMin ) yMin = y1; if ( y2 < yMin ) yMin = y2;
		int yMax = y0; if ( y1 > yMax ) yMax = y1; if ( y2 > yMax ) yMax = y2;


		// A triangle whose screen box misses the canvas is skipped; otherwise the box is clipped
		// so the scan stays in range.
		if ( (xMax < 0) || (xMin >= _width) || (yMax < 0) || (yMin >= _height) )
			return;
		else
			{
		    if (xMin < 0) xMin = 0;
		    if (xMax >= _width) xMax = _width-1;
		    if (yMin < 0) yMin = 0;
		    if (yMax >= _height) yMax = _height-1;

			if ( (xMin > xMax) || (yMin > yMax) )
				return;
			else
				{
				int ax = x1-x0;
				int ay = y1-y0;
				int bx = x2-x0;
				int by = y2-y0;
				// z is twice the signed area; a zero area has no interior and is skipped.
				int z = ax*by-bx*ay; /* twice the signed area */
				if(z == 0)	/* degenerate */
					return;
				facing = (z >= 0) ? 1 : 0;

		      	if ( (paintFaces != true) && (_isSelectedFace != true) &&
		      		(enabled != 1 || facing != 1) )
					return;
				// A back face is drawn only when back faces are enabled.
				if ( facing == 1 && enabled != 1 )
					return;

				// Swapping makes the area positive so all three weights come out non-negative
				// inside the triangle.
				if(facing == 0)
					{
					/* swap vertices 1 and 2 to get a positive orientation */
					int w = x1;
					x1 = x2;
					x2 = w;
					w = y1;
					y1 = y2;
					y2 = w;
					for(k = 0; k < _polygon_d; k++)
						{
						w = _polygon[1][k];
						_polygon[1][k] = _polygon[2][k];
						_polygon[2][k] = w;
						}
					z = -z;
					}

        		/* scanline conversion using barycentric coordinates */
				int i = (x1-x0)*(yMin-y0);
				int j = -(x2-x0)*(yMin-y0);
				for(int y = yMin; y <= yMax; y++)
					{
					int j2 = i-(y1-y0)*(xMin-x0);
					int j1 = j+(y2-y0)*(xMin-x0);

					int x = xMin;
					/* skip pixels left of the triangle */
					while(x <= xMax && (z-j1-j2 < 0 || j1 < 0 || j2 < 0))
						{
						j2 -= y1-y0;
						j1 += y2-y0;
						x++;
						}
					for( ; x <= xMax; x++ )
						{
						int j0 = z-j1-j2;
						// A convex shape cannot be re-entered on the same row, so the first
						// outside pixel ends the row.
						if ( j0 < 0 || j1 < 0 || j2 < 0 )
							break;
						// x and y are not interpolated, only depth and the color or texture
						// columns; integer division truncates.
						for(k = 2; k < _polygon_d; k++)
                			_p[k] = (j0*_polygon[0][k]+j1*_polygon[1][k]+j2*_polygon[2][k])/z;

        	    	    if(_p[2] < _zBuff[x][y]) /* if on the screen */
            	    		{
        	    	        if (_pickEnabled == true && indx >= 0)
        	    	        	_pickBuff[x][y] = PICK_FACE|indx;
        	    	        _zBuff[x][y] = _p[2];
							if (_isSelectedFace && (y % 2) == 1)
        						_pixel[y*_width+x] = _wrlCC.getSelectedFaceColor();
							else if (backfacesFlat && facing == 1)
								_pixel[y*_width+x] = _wrlCC.getBackFaceColor();
							else if (_texCoordB == PB_PER_VERTEX || _texCoordB == PB_PER_CORNER)
								{
								/* texture coordinate 1 gives the last texel */
								int c = _img.get(Math.min(_p[3],_img.getWidth()-1),Math.min(_p[4],_img.getHeight()-1));
								if (_normalB != PB_NONE)
									{
									int f = (_normalB == PB_PER_FACE) ? _flatColor : _p[5];
									int cR = (f*(c&0xff))/255;
									c >>= 8;
									int cG = (f*(c&0xff))/255;
									c >>= 8;
									int cB = (f*(c&0xff))/255;
									c = 0xff000000|(cB<<16)|(cG<<8)|cR;
									}
    							_pixel[y*_width+x] = c;
								}
							else if (_colorB == PB_PER_VERTEX || _colorB == PB_PER_CORNER || _normalB == PB_PER_VERTEX || _normalB == PB_PER_CORNER)
        						_pixel[y*_width+x] = 0xff000000|(_p[3]<<16)|(_p[4]<<8)|_p[5];
							else
        						_pixel[y*_width+x] = _flatColor;
            	        	}
            	    	j2 -= y1-y0;
            	    	j1 += y2-y0;
						}
					i += x1-x0;
					j -= x2-x0;
					}

				// Callers copy _polygon[2] into _polygon[1] for the next fan triangle, so the rows
				// must be back in their given order or the next triangle would reuse the wrong
				// vertex.
				if (facing == 0)
					{
					/* restore the vertex order */
					for(k = 0; k < _polygon_d; k++)
						{
						int w = _polygon[1][k];
						_polygon[1][k] = _polygon[2][k];
						_polygon[2][k] = w;
						}
					}
				}
			}
		}

	/**
	 * Draws every face of the set in one color taken from the first three _trColor entries,
	 * testing depth only. Faces are fan-triangulated from their first corner.
	 */
	public void renderFlat( WrlIndexedFaceSet faceSet )
		{
		if (_debug)
			System.err.println("J3DProducer.renderFlat() {");

		_polygon_n = 3;	/* Note: 3 for renderTriangle */
		_polygon_d = 3;

		int nF = faceSet.getNumberOfFaces();
		MeshFaces faces = faceSet.getFaces();

		int i, j = -1, k = -10;

		// The selection is created if absent because it maps the shape's local face numbers to
		// selection and pick indices.
		if ( _wrl.hasSelection() == false ) _wrl.makeSelection();
		WrlSelection sel = _wrl.getSelection();
		int u = sel.getShapeIndex( faceSet );

		try
			{
			// Needs _trColor to hold at least one color triple, as setTrVarsMaterial leaves it for
			// unshaded material drawing.
			_flatColor = 0xff000000|(_trColor[0]<<16)|(_trColor[1]<<8)|_trColor[2];
			boolean paintSelectedFaces = _wrlCV.getPaintSelectedFaces();
			for (int n = 0; n < nF; n++)
				{
				k = -3;
				i = sel.getFaceIndex(u,n);
				j = -2;
				// A face counts as selected only while selected faces are painted.
				_isSelectedFace = paintSelectedFaces == true && i >= 0;
				k = -1;
				int nP = faces.getNumberOfFaceIndices(n);
				k = 0;
				i = faces.getFaceCoordIndex(n,0);
				_polygon[0][0] = _trCoord[3*i+0];
				_polygon[0][1] = _trCoord[3*i+1];
				_polygon[0][2] = _trCoord[3*i+2];
				k = 1;
				j = faces.getFaceCoordIndex(n,1);
				_polygon[1][0] = _trCoord[3*j+0];
				_polygon[1][1] = _trCoord[3*j+1];
				_polygon[1][2] = _trCoord[3*j+2];

				// Fan order: a face with corners 0..4 gives triangles (0,1,2), (0,2,3) and
				// (0,3,4); after each one the last corner becomes the middle corner of the next.
				for (k = 2; k < nP; k++) /* fan triangulation */
    				{
  	  				j = faces.getFaceCoordIndex(n,k);
					_polygon[2][0] = _trCoord[3*j+0];
					_polygon[2][1] = _trCoord[3*j+1];
					_polygon[2][2] = _trCoord[3*j+2];

					// The pick index is the shape's first global face plus n, so all triangles of
					// one face report the same face.
					renderConvexPolygon( sel.getFirstFace(u)+n );

					_polygon[1][0] = _polygon[2][0];
					_polygon[1][1] = _polygon[2][1];
					_polygon[1][2] = _polygon[2][2];
					}
				}
			}
		catch ( Exception e )
			{
			// Any exception, for example an index past the end of _trCoord, is printed and ends
			// drawing of the rest of this face set.
			System.err.println("renderFlat Exception e = "+e.toString());
			}

		if (_debug)
			System.err.println("}");

		}

	/**
	 * Draws faces with colors interpolated per vertex; _trColor holds an R,G,B triple per
	 * coordinate index, so column 3..5 of each row is the vertex's color.
	 */
	public void renderColorPerVertex( WrlIndexedFaceSet faceSet )
		{
		if (_debug)
			System.err.println("J3DProducer.renderColorPerVertex() {");

		_polygon_n = 3;	/* Note: 3 for renderTriangle */
		_polygon_d = 6;

		int nF = faceSet.getNumberOfFaces();
		MeshFaces faces = faceSet.getFaces();

		boolean paintSelectedFaces = _wrlCV.getPaintSelectedFaces();

		if ( _wrl.hasSelection() == false ) _wrl.makeSelection();
		WrlSelection sel = _wrl.getSelection();
		int u = sel.getShapeIndex( faceSet );

		for (int n = 0; n < nF; n++)
			{
			int i = sel.getFaceIndex(u,n);
			_isSelectedFace = paintSelectedFaces == true && i >= 0;

			int nP = faces.getNumberOfFaceIndices(n);

			i = faces.getFaceCoordIndex(n,0);
			_polygon[0][0] = _trCoord[3*i+0];
			_polygon[0][1] = _trCoord[3*i+1];
			_polygon[0][2] = _trCoord[3*i+2];
			_polygon[0][3] = _trColor[3*i+0];
			_polygon[0][4] = _trColor[3*i+1];
			_polygon[0][5] = _trColor[3*i+2];

			i = faces.getFaceCoordIndex(n,1);
			_polygon[1][0] = _trCoord[3*i+0];
			_polygon[1][1] = _trCoord[3*i+1];
			_polygon[1][2] = _trCoord[3*i+2];
			_polygon[1][3] = _trColor[3*i+0];
			_polygon[1][4] = _trColor[3*i+1];
			_polygon[1][5] = _trColor[3*i+2];

			for (int k = 2; k < nP; k++) /* fan triangulation */
    			{
   	   			i = faces.getFaceCoordIndex(n,k);
				_polygon[2][0] = _trCoord[3*i+0];
				_polygon[2][1] = _trCoord[3*i+1];
				_polygon[2][2] = _trCoord[3*i+2];
				_polygon[2][3] = _trColor[3*i+0];
				_polygon[2][4] = _trColor[3*i+1];
				_polygon[2][5] = _trColor[3*i+2];

				renderConvexPolygon( sel.getFirstFace(u)+n );

				_polygon[1][0] = _polygon[2][0];
				_polygon[1][1] = _polygon[2][1];
				_polygon[1][2] = _polygon[2][2];
				_polygon[1][3] = _polygon[2][3];
				_polygon[1][4] = _polygon[2][4];
				_polygon[1][5] = _polygon[2][5];
				}
			}

		if (_debug)
			System.err.println("}");

		}

	/**
	 * Draws each face in its own flat color read from the face's triple in _trColor.
	 */
	public void renderColorPerFace( WrlIndexedFaceSet faceSet )
		{
		if (_debug)
			System.err.println("J3DProducer.renderColorPerFace() {");

		_polygon_n = 3;	/* Note: 3 for renderTriangle */
		_polygon_d = 3;

		int nF = faceSet.getNumberOfFaces();
		MeshFaces faces = faceSet.getFaces();

		if (_debug)
			System.err.println("  nF = "+nF);

		// Guarantees a triple for every face so the per-face read below stays in bounds.
		if (_trColor == null || _trColor.length < 3*nF)
			_trColor = new int[3*nF];

		boolean paintSelectedFaces = _wrlCV.getPaintSelectedFaces();

		if ( _wrl.hasSelection() == false ) _wrl.makeSelection();
		WrlSelection sel = _wrl.getSelection();
		int u = sel.getShapeIndex( faceSet );

		for (int n = 0; n < nF; n++)
			{
			int i = (sel!= null) ? sel.getFaceIndex(u,n) : -1;
			_isSelectedFace = paintSelectedFaces == true && i >= 0;

			int nP = faceSet.getFaces().getNumberOfFaceIndices(n);

			// The face color is set before its triangles are drawn because renderConvexPolygon
			// paints flat faces with _flatColor.
			_flatColor = 0xff000000|(_trColor[3*n]<<16)|(_trColor[3*n+1]<<8)|_trColor[3*n+2];

			i = faces.getFaceCoordIndex(n,0);
			_polygon[0][0] = _trCoord[3*i+0];
			_polygon[0][1] = _trCoord[3*i+1];
			_polygon[0][2] = _trCoord[3*i+2];

			i = faces.getFaceCoordIndex(n,1);
			_polygon[1][0] = _trCoord[3*i+0];
			_polygon[1][1] = _trCoord[3*i+1];
			_polygon[1][2] = _trCoord[3*i+2];

			for (int k = 2; k < nP; k++) /* fan triangulation */
    			{
   	   			i = faces.getFaceCoordIndex(n,k);
				_polygon[2][0] = _trCoord[3*i+0];
				_polygon[2][1] = _trCoord[3*i+1];
				_polygon[2][2] = _trCoord[3*i+2];

				renderConvexPolygon( sel.getFirstFace(u)+n );

				_polygon[1][0] = _polygon[2][0];
				_polygon[1][1] = _polygon[2][1];
				_polygon[1][2] = _polygon[2][2];
				}
			}

		if (_debug)
			System.err.println("}");

		}

	/**
	 * Draws faces with colors interpolated per corner: positions come by coordinate index, colors
	 * by the corner's running index into _trColor, so one vertex can show different colors in
	 * different faces.
	 */
	public void renderColorPerCorner( WrlIndexedFaceSet faceSet )
		{
		if (_debug)
			System.err.println("J3DProducer.renderColorPerCorner() {");

		_polygon_n = 3;	/* Note: 3 for renderTriangle */
		_polygon_d = 6;

		int nF = faceSet.getNumberOfFaces();
		MeshFaces faces = faceSet.getFaces();

		int i=0, k=0;

		boolean paintSelectedFaces = _wrlCV.getPaintSelectedFaces();

		if ( _wrl.hasSelection() == false ) _wrl.makeSelection();
		WrlSelection sel = _wrl.getSelection();
		int u = sel.getShapeIndex( faceSet );

		for (int n = 0; n < nF; n++)
			{
			i = sel.getFaceIndex(u,n);
			_isSelectedFace = paintSelectedFaces == true && i >= 0;

			int nP = faces.getNumberOfFaceIndices(n);

			i = faces.getFaceCoordIndex(n,0);
			_polygon[0][0] = _trCoord[3*i+0];
			_polygon[0][1] = _trCoord[3*i+1];
			_polygon[0][2] = _trCoord[3*i+2];
			k = faces.getFaceCoordIndexCorner(n,0);
			_polygon[0][3] = _trColor[3*k+0];
			_polygon[0][4] = _trColor[3*k+1];
			_polygon[0][5] = _trColor[3*k+2];

			i = faces.getFaceCoordIndex(n,1);
			_polygon[1][0] = _trCoord[3*i+0];
			_polygon[1][1] = _trCoord[3*i+1];
			_polygon[1][2] = _trCoord[3*i+2];
			k = faces.getFaceCoordIndexCorner(n,1);
			_polygon[1][3] = _trColor[3*k+0];
			_polygon[1][4] = _trColor[3*k+1];
			_polygon[1][5] = _trColor[3*k+2];

			for (k = 2; k < nP; k++) /* fan triangulation */
    			{
   	   			i = faces.getFaceCoordIndex(n,k);
				_polygon[2][0] = _trCoord[3*i+0];
				_polygon[2][1] = _trCoord[3*i+1];
				_polygon[2][2] = _trCoord[3*i+2];
				i = faces.getFaceCoordIndexCorner(n,k);
				_polygon[2][3] = _trColor[3*i+0];
				_polygon[2][4] = _trColor[3*i+1];
				_polygon[2][5] = _trColor[3*i+2];

				renderConvexPolygon( sel.getFirstFace(u)+n );

				_polygon[1][0] = _polygon[2][0];
				_polygon[1][1] = _polygon[2][1];
				_polygon[1][2] = _polygon[2][2];
				_polygon[1][3] = _polygon[2][3];
				_polygon[1][4] = _polygon[2][4];
				_polygon[1][5] = _polygon[2][5];
				}
			}

		if (_debug)
			System.err.println("}");

		}

	/**
	 * Draws textured faces with renderTriangle. Columns 3 and 4 hold texel coordinates and column
	 * 5 a gray factor, which is interpolated only when normals are bound per vertex or per corner.
	 */
	public void renderTexCoord( WrlIndexedFaceSet faceSet )
		{
		_polygon_n = 3;	/* Note: 3 for renderTriangle */
		_polygon_d = (_normalB != PB_PER_VERTEX && _normalB != PB_PER_CORNER) ? 5 : 6;

		int nF = faceSet.getNumberOfFaces();
		MeshFaces faces = faceSet.getFaces();

		int i, t, k;

		boolean paintSelectedFaces = _wrlCV.getPaintSelectedFaces();

		if ( _wrl.hasSelection() == false ) _wrl.makeSelection();
		WrlSelection sel = _wrl.getSelection();
		int u = sel.getShapeIndex( faceSet );

		// Full gray leaves texels unchanged when no per-face shading applies; with per-face
		// normals it becomes that face's gray from _trColor, which holds one value per entry here,
		// not triples.
		_flatColor = 255;
		for (int n = 0; n < nF; n++)
			{
			i = sel.getFaceIndex(u,n);
			_isSelectedFace = paintSelectedFaces == true && i >= 0;
			if (_normalB == PB_PER_FACE)
				_flatColor = _trColor[n];

			int nP = faceSet.getFaces().getNumberOfFaceIndices(n);
			i = faces.getFaceCoordIndex(n,0);
			_polygon[0][0] = _trCoord[3*i+0];
			_polygon[0][1] = _trCoord[3*i+1];
			_polygon[0][2] = _trCoord[3*i+2];
			// Per-corner texture coordinates come through the texture index list; otherwise the
			// vertex index is used.
			t = (_texCoordB == PB_PER_CORNER) ?
				faces.getFaceOtherCoordIndex(n,0,faceSet.getTexCoordIndex()) :
				i;
			_polygon[0][3] = _trTexCoord[2*t+0];
			_polygon[0][4] = _trTexCoord[2*t+1];
			if (_normalB == PB_PER_VERTEX)
				_polygon[0][5] = _trColor[i];
			else if (_normalB == PB_PER_CORNER)
				_polygon[0][5] =
					_trColor[faces.getFaceCoordIndexCorner(n,0)];

			i = faces.getFaceCoordIndex(n,1);
			_polygon[1][0] = _trCoord[3*i+0];
			_polygon[1][1] = _trCoord[3*i+1];
			_polygon[1][2] = _trCoord[3*i+2];
			t = (_texCoordB == PB_PER_CORNER) ?
				faces.getFaceOtherCoordIndex(n,1,faceSet.getTexCoordIndex()) :
				i;
			_polygon[1][3] = _trTexCoord[2*t+0];
			_polygon[1][4] = _trTexCoord[2*t+1];
			if (_normalB == PB_PER_VERTEX)
				_polygon[1][5] = _trColor[i];
			else if (_normalB == PB_PER_CORNER)
				_polygon[1][5] =
					_trColor[faces.getFaceCoordIndexCorner(n,1)];

			for (k = 2; k < nP; k++) /* fan triangulation */
    			{
   	   			i = faces.getFaceCoordIndex(n,k);
				_polygon[2][0] = _trCoord[3*i+0];
				_polygon[2][1] = _trCoord[3*i+1];
				_polygon[2][2] = _trCoord[3*i+2];
				t = (_texCoordB == PB_PER_CORNER) ?
					faces.getFaceOtherCoordIndex(n,k,faceSet.getTexCoordIndex()) :
					i;
        		_polygon[2][3] = _trTexCoord[2*t+0];
        		_polygon[2][4] = _trTexCoord[2*t+1];
				if (_normalB == PB_PER_VERTEX)
        			_polygon[2][5] = _trColor[i];
				else if (_normalB == PB_PER_CORNER)
					_polygon[2][5] =
						_trColor[faces.getFaceCoordIndexCorner(n,k)];

				renderTriangle( sel.getFirstFace(u)+n );

				_polygon[1][0] = _polygon[2][0];
				_polygon[1][1] = _polygon[2][1];
				_polygon[1][2] = _polygon[2][2];
				_polygon[1][3] = _polygon[2][3];
				_polygon[1][4] = _polygon[2][4];
				_polygon[1][5] = _polygon[2][5];
				}
			}

		}

	/**
	 * Precomputes the texture path's inputs: a gray value per vertex, face or corner from the
	 * viewpoint's lighting, and texel coordinates scaled to the image size.
	 */
	private void setTrVarsTextured( WrlIndexedFaceSet faceSet, WrlPixelTexture pixelTex )
		{
		if (_debug)
			System.err.println("J3DProducer.setTrVarsTextured() {");

		int nV = faceSet.getNumberOfCoord();
		int nF = faceSet.getNumberOfFaces();
		int nI = faceSet.getFaces().getNumberOfCorners();

		float iW = pixelTex.getImg().getWidth();
		float iH = pixelTex.getImg().getHeight();

		int j;

		VecFloat normalValue  = faceSet.getNormalValue();
		VecInt normalIndex = faceSet.getNormalIndex();
		VecFloat texCoordValue = faceSet.getTexCoordValue();
		MeshFaces faces = faceSet.getFaces();


		switch (_normalB)
			{
			case PB_NONE :
				// Unshaded textures use a single full-intensity gray.
				if ( _trColor == null || _trColor.length < 1 )
					_trColor = new int[1];
				_trColor[0] = 255;
				break;
			case PB_PER_VERTEX :
				if ( _trColor == null || _trColor.length < nV )
					_trColor = new int[nV];
				for (int n = 0; n < nV; n++)
					{
					float dX = normalValue.get(3*n+0);
					float dY = normalValue.get(3*n+1);
					float dZ = normalValue.get(3*n+2);
					float gR = _viewpoint.getGray(dX,dY,dZ);
					// A gray of 1.0 gives 255; the mask keeps only the low byte of the scaled
					// value.
					_trColor[n] = (int)(255.f*gR)&255;
					}
				break;
			case PB_PER_FACE :
				if ( _trColor == null || _trColor.length < nF )
					_trColor = new int[nF];
				for (int n = 0; n < nF; n++)
					{
					// Face n uses normal normalIndex[n] when the index list has an entry for every
					// face, otherwise normal n directly.
					int u = (normalIndex.size() >= nF) ? normalIndex.get(n) : n;
					float dX = normalValue.get(3*u+0);
					float dY = normalValue.get(3*u+1);
					float dZ = normalValue.get(3*u+2);
					float gR = _viewpoint.getGray(dX,dY,dZ);
					_trColor[n] = (int)(255.f*gR)&255;
					}
				break;
			case PB_PER_CORNER :
				if ( _trColor == null || _trColor.length < nI )
					_trColor = new int[nI];
				for (int n = 0; n < nF; n++)
					{
					int nP = faces.getNumberOfFaceIndices(n);
					for (int k = 0; k < nP; k++)
						{
						// Corner grays are stored by the corner's running index so renderTexCoord
						// can read them back by corner.
						j = faces.getFaceOtherCoordIndex(n,k,faceSet.getNormalIndex());
						float dX = normalValue.get(3*j+0);
						float dY = normalValue.get(3*j+1);
						float dZ = normalValue.get(3*j+2);
						float gR = _viewpoint.getGray(dX,dY,dZ);
						j = faces.getFaceCoordIndexCorner(n,k);
						_trColor[j] = (int)(255.f*gR)&255;
						}
					}
				break;
			}
		switch (_texCoordB)
			{
			case PB_PER_VERTEX :
				if ( _trTexCoord == null || _trTexCoord.length < 2*nV )
					_trTexCoord = new int[2*nV];
				for (int n = 0; n < nV; n++)
					{
					// Texture coordinates become texel positions, e.g. u 0.5 on a 256-wide image
					// gives 128.
					_trTexCoord[2*n] = (int) (iW*texCoordValue.get(2*n));
	    			_trTexCoord[2*n+1] =  (int) (iH*texCoordValue.get(2*n+1));
					}
				break;
			case PB_PER_CORNER :
				if ( _trTexCoord == null || _trTexCoord.length < 2*nI )
					_trTexCoord = new int[2*nI];
				for (int n = 0; n < nF; n++)
					{
					int nP = faces.getNumberOfFaceIndices(n);
					for (int k = 0; k < nP; k++)
						{
						j = faces.getFaceOtherCoordIndex(n,k,faceSet.getTexCoordIndex());
						_trTexCoord[2*j] = (int) (iW*texCoordValue.get(2*j));
	    				_trTexCoord[2*j+1] =  (int) (iH*texCoordValue.get(2*j+1));
						}
					}
				break;
			}

		if (_debug)
			System.err.println("}");

		return;
		}

	/**
	 * Fills _trColor with R,G,B triples for the colored mode. Without shading it converts the
	 * bound colors; with equal bindings it multiplies each color by the gray of its normal; with
	 * differing bindings it combines both per corner. It optionally blends the result toward the
	 * material's diffuse color.
	 */
	private void setTrVarsColored( WrlIndexedFaceSet faceSet, WrlMaterial material, float materialFactor )
		{
		if (_debug)
			System.err.println("J3DProducer.setTrVarsColored()");

		MeshFaces faces = faceSet.getFaces();
		int nV = faceSet.getNumberOfCoord();
		int nF = faceSet.getNumberOfFaces();
		int nI = faces.getNumberOfCorners();

		VecFloat colorValue = faceSet.getColorValue();
		VecInt colorIndex = faceSet.getColorIndex();

		VecFloat normalValue = faceSet.getNormalValue();
		VecInt normalIndex = faceSet.getNormalIndex();

		if ( _normalB == PB_NONE )
			{
			if (_debug)
				System.err.println("  normal == NONE");
			switch ( _colorB )
				{
				case PB_PER_VERTEX :
					if (_debug)
						System.err.println("  color == PER_VERTEX");
					if ( _trColor == null || _trColor.length < 3*nV )
						_trColor = new int[3*nV];
					for (int n = 0; n < nV; n++)
						{
						int cR = (int) (255.f*colorValue.get(3*n+0)) & 255;
						int cG = (int) (255.f*colorValue.get(3*n+1)) & 255;
						int cB = (int) (255.f*colorValue.get(3*n+2)) & 255;
						_trColor[3*n+0] = cR;
						_trColor[3*n+1] = cG;
						_trColor[3*n+2] = cB;
						}
					break;
				case PB_PER_FACE :
					if (_debug)
						System.err.println("  color == PER_FACE");
					if ( _trColor == null || _trColor.length < 3*nF )
						_trColor = new int[3*nF];
					for (int n = 0; n < nF; n++)
						{
						// Faces use colorIndex when the list is non-empty, otherwise face n takes
						// color n.
						int	u = (colorIndex.size() > 0) ? colorIndex.get(n) : n;
						int cR = (int) (255.f*colorValue.get(3*u+0)) & 255;
						int cG = (int) (255.f*colorValue.get(3*u+1)) & 255;
						int cB = (int) (255.f*colorValue.get(3*u+2)) & 255;
						_trColor[3*n+0] = cR;
						_trColor[3*n+1] = cG;
						_trColor[3*n+2] = cB;
						}
					break;
				case PB_PER_CORNER :
					if (_debug)
						System.err.println("  color == PER_CORNER");
					if ( _trColor == null || _trColor.length < 3*nI )
						_trColor = new int[3*nI];
					for (int n = 0; n < nF; n++)
						{
						int nP = faces.getNumberOfFaceIndices(n);
						for (int k = 0; k < nP; k++)
							{
							// The color comes through the color index, but it is stored at the
							// corner's running index.
							int j = faces.getFaceOtherCoordIndex(n,k,faceSet.getColorIndex());
							int cR = (int) (255.f*colorValue.get(3*j+0)) & 255;
							int cG = (int) (255.f*colorValue.get(3*j+1)) & 255;
							int cB = (int) (255.f*colorValue.get(3*j+2)) & 255;
							j = faces.getFaceCoordIndexCorner(n,k);
							_trColor[3*j+0] = cR;
							_trColor[3*j+1] = cG;
							_trColor[3*j+2] = cB;
							}
						}
					break;
				}
			}
		else if ( _normalB == _colorB )
			{
			if (_debug)
				System.err.println("  normalB == colorB");
			switch ( _colorB )
				{
				case PB_PER_VERTEX :
					if (_debug)
						System.err.println("  color == PER_VERTEX");
					if ( _trColor == null || _trColor.length < 3*nV )
						_trColor = new int[3*nV];
					for (int n = 0; n < nV; n++)
						{

						float dX = normalValue.get(3*n+0);
						float dY = normalValue.get(3*n+1);
						float dZ = normalValue.get(3*n+2);
						float gR = _viewpoint.getGray(dX,dY,dZ);
						int cR = (int) (255.f*gR*colorValue.get(3*n+0)) & 255;
						int cG = (int) (255.f*gR*colorValue.get(3*n+1)) & 255;
						int cB = (int) (255.f*gR*colorValue.get(3*n+2)) & 255;
						_trColor[3*n+0] = cR;
						_trColor[3*n+1] = cG;
						_trColor[3*n+2] = cB;
						}
					break;
				case PB_PER_FACE :
					if (_debug)
						System.err.println("  color == PER_FACE");
					if ( _trColor == null || _trColor.length < 3*nF )
						_trColor = new int[3*nF];
					for (int n = 0; n < nF; n++)
						{
						// Normal and color of a face are looked up through their own index lists,
						// each falling back to the face number when its list is empty.
						int u = (normalIndex.size() > 0) ? normalIndex.get(n) : n;
						float dX = normalValue.get(3*u+0);
						float dY = normalValue.get(3*u+1);
						float dZ = normalValue.get(3*u+2);
						float gR = _viewpoint.getGray(dX,dY,dZ);
						u = (colorIndex.size() > 0) ? colorIndex.get(n) : n;
						int cR = (int) (255.f*gR*colorValue.get(3*u+0)) & 255;
						int cG = (int) (255.f*gR*colorValue.get(3*u+1)) & 255;
						int cB = (int) (255.f*gR*colorValue.get(3*u+2)) & 255;
						_trColor[3*n+0] = cR;
						_trColor[3*n+1] = cG;
						_trColor[3*n+2] = cB;
						}
					break;
				case PB_PER_CORNER :
					if (_debug)
						System.err.println("  color == PER_CORNER");
					if ( _trColor == null || _trColor.length < 3*nI )
						_trColor = new int[3*nI];
					for (int n = 0; n < nF; n++)
						{
						int nP = faces.getNumberOfFaceIndices(n);
						for (int k = 0; k < nP; k++)
							{
							int j = faces.getFaceOtherCoordIndex(n,k,faceSet.getNormalIndex());

							float dX = normalValue.get(3*j+0);
							float dY = normalValue.get(3*j+1);
							float dZ = normalValue.get(3*j+2);
							float gR = _viewpoint.getGray(dX,dY,dZ);

							j = faces.getFaceOtherCoordIndex(n,k,faceSet.getColorIndex());
							int cR = (int) (255.f*gR*colorValue.get(3*j+0)) & 255;
							int cG = (int) (255.f*gR*colorValue.get(3*j+1)) & 255;
							int cB = (int) (255.f*gR*colorValue.get(3*j+2)) & 255;
							j = faces.getFaceCoordIndexCorner(n,k);
							_trColor[3*j+0] = cR;
							_trColor[3*j+1] = cG;
							_trColor[3*j+2] = cB;
							}
						}
					break;
				}
			}
		else
			{
			if (_debug)
				System.err.println("  normalB != colorB");
			// With differing bindings the result is always per corner, which is why
			// renderIndexedFaceSet then draws with renderColorPerCorner.
			if ( _trColor == null || _trColor.length < 3*nI )
				_trColor = new int[3*nI];
			// Values start at full white and full intensity and carry over between corners, so a
			// corner whose lookup index is negative reuses the previous corner's normal or color.
			float cR = 1.f, cG = 1.f, cB = 1.f, gR = 1.f, dX, dY, dZ;
			for (int n = 0; n < nF; n++)
				{
				int iC = -1;
				int iN = -1;
				int nP = faces.getNumberOfFaceIndices(n);
				// Per-face normals and colors are resolved once per face and held for all its
				// corners.
				if ( _normalB == PB_PER_FACE )
					{
					iN = (normalIndex.size() > 0) ? normalIndex.get(n) : n;
					dX = normalValue.get(3*iN+0);
					dY = normalValue.get(3*iN+1);
					dZ = normalValue.get(3*iN+2);
					gR = _viewpoint.getGray(dX,dY,dZ);
					}
				if ( _colorB == PB_PER_FACE )
					{
					iC = (colorIndex.size() > 0) ? colorIndex.get(n) : n;
					cR = colorValue.get(3*iC+0);
					cG = colorValue.get(3*iC+1);
					cB = colorValue.get(3*iC+2);
					}
				for (int k = 0; k < nP; k++)
					{
					if ( _normalB != PB_PER_FACE )
						{
						if ( _normalB == PB_PER_VERTEX )
							iN = faces.getFaceCoordIndex(n,k);
						else if ( _normalB == PB_PER_CORNER )
							iN = faces.getFaceOtherCoordIndex(n,k,faceSet.getNormalIndex());
						if ( iN >= 0 )
							{
							dX = normalValue.get(3*iN+0);
							dY = normalValue.get(3*iN+1);
							dZ = normalValue.get(3*iN+2);
							gR = _viewpoint.getGray(dX,dY,dZ);
							}
						}
					if ( _colorB != PB_PER_FACE )
						{
						if ( _colorB == PB_PER_VERTEX )
							iC = faces.getFaceCoordIndex(n,k);
						else if ( _colorB == PB_PER_CORNER )
							iC = faces.getFaceOtherCoordIndex(n,k,faceSet.getColorIndex());
						if ( iC >= 0 )
							{
							cR = colorValue.get(3*iC+0);
							cG = colorValue.get(3*iC+1);
							cB = colorValue.get(3*iC+2);
							}
						}
					int u = faces.getFaceCoordIndexCorner(n,k);
					_trColor[3*u+0] = (int)(255.f*gR*cR)&255;
					_trColor[3*u+1] = (int)(255.f*gR*cG)&255;
					_trColor[3*u+2] = (int)(255.f*gR*cB)&255;
					}
				}
			}
		/* blend with the material's diffuse color */
		if ( materialFactor > 0.f && material != null )
			{
			// The blend is c = f*diffuse + (1-f)*c. Example: f 0.25, diffuse red 1.0 and a red of
			// 128 give 0.25 + 0.75*0.502, which is 0.627, stored as 159.
			if ( materialFactor > 1.f ) materialFactor = 1.f;
			float fF = 1.f-materialFactor;
			float dR, dG, dB;
			float diffuseColor[] = material.getDiffuseColor();
			dR = materialFactor * diffuseColor[0];
			dG = materialFactor * diffuseColor[1];
			dB = materialFactor * diffuseColor[2];
			// Every triple in the array is blended, up to its full length.
			int u = _trColor.length/3;
			for (int n = 0; n < u; n++)
				{
				float cR = dR + fF * _trColor[3*n+0] / 255.0f;
				float cG = dG + fF * _trColor[3*n+1] / 255.0f;
				float cB = dB + fF * _trColor[3*n+2] / 255.0f;
				_trColor[3*n+0] = (int) (255.0f * cR) & 255;
				_trColor[3*n+1] = (int) (255.0f * cG) & 255;
				_trColor[3*n+2] = (int) (255.0f * cB) & 255;
				}
			}

		if (_debug)
			System.err.println("}");
		}

	/**
	 * Fills _trColor for material drawing: the diffuse color, scaled by the normal's gray when
	 * normals are bound. A missing material falls back to a default WrlMaterial's diffuse color.
	 */
	private void setTrVarsMaterial( WrlIndexedFaceSet faceSet, WrlMaterial material )
		{
		if (_debug)
			System.err.println("J3DProducer.setTrVarsMaterial() {");
		if (_debug && faceSet==null)
			System.err.println("  ifs==null");
		if (_debug && material==null)
			System.err.println("  material==null");
		MeshFaces faces = faceSet.getFaces();
		VecFloat normalValue = faceSet.getNormalValue();
		VecInt normalIndex = faceSet.getNormalIndex();
		int nV = faceSet.getNumberOfCoord();
		int nF = faceSet.getNumberOfFaces();
		int nI = faces.getNumberOfCorners();
		float gR;
		float diffuseColor[] = ( material != null ) ? material.getDiffuseColor() : new WrlMaterial().getDiffuseColor();
		float dR = diffuseColor[0];
		float dG = diffuseColor[1];
		float dB = diffuseColor[2];
		switch (_normalB)
			{
			case PB_NONE :
				// Unshaded material needs one triple, which renderFlat and the vertex coloring
				// read at indices 0..2.
				_trColor = new int[3];
				_trColor[0] = (int)(255.f*dR)&255;
				_trColor[1] = (int)(255.f*dG)&255;
				_trColor[2] = (int)(255.f*dB)&255;
				break;
			case PB_PER_VERTEX :
				if ( _trColor == null || _trColor.length < 3*nV )
					_trColor = new int[3*nV];
				for (int n = 0; n < nV; n++)
					{
					float dX = normalValue.get(3*n+0);
					float dY = normalValue.get(3*n+1);
					float dZ = normalValue.get(3*n+2);
					gR = _viewpoint.getGray(dX,dY,dZ);
					_trColor[3*n+0] = (int)(255.f*gR*dR)&255;
					_trColor[3*n+1] = (int)(255.f*gR*dG)&255;
					_trColor[3*n+2] = (int)(255.f*gR*dB)&255;
					}
				break;
			case PB_PER_FACE :
				if ( _trColor == null || _trColor.length < 3*nF )
					_trColor = new int[3*nF];
				for (int n = 0; n < nF; n++)
					{
					int u = (normalIndex.size() >= nF) ? normalIndex.get(n) : n;
					float dX = normalValue.get(3*u+0);
					float dY = normalValue.get(3*u+1);
					float dZ = normalValue.get(3*u+2);
					gR = _viewpoint.getGray(dX,dY,dZ);
					_trColor[3*n+0] = (int)(255.f*gR*dR)&255;
					_trColor[3*n+1] = (int)(255.f*gR*dG)&255;
					_trColor[3*n+2] = (int)(255.f*gR*dB)&255;
					}
				break;
			case PB_PER_CORNER :
				if ( _trColor == null || _trColor.length < 3*nI )
					_trColor = new int[3*nI];
				for (int n = 0; n < nF; n++)
					{
					int nP = faces.getNumberOfFaceIndices(n);
					for (int k = 0; k < nP; k++)
						{
						int j = faces.getFaceOtherCoordIndex(n,k,faceSet.getNormalIndex());
						float dX = normalValue.get(3*j+0);
						float dY = normalValue.get(3*j+1);
						float dZ = normalValue.get(3*j+2);
						gR = _viewpoint.getGray(dX,dY,dZ);
						int u = faces.getFaceCoordIndexCorner(n,k);
						_trColor[3*u+0] = (int)(255.f*gR*dR)&255;
						_trColor[3*u+1] = (int)(255.f*gR*dG)&255;
						_trColor[3*u+2] = (int)(255.f*gR*dB)&255;

						}
					}
				break;
			}

		if (_debug)
			System.err.println("}");

		}

/**
 * Draws one face set: prepares faces and edges, chooses the render mode, projects coordinates,
 * recomputes colors when lighting is new, draws faces with the matching routine, then overlays
 * face centres, face normals, vertices, vertex normals and edges.
 */
private void renderIndexedFaceSet
		(	J3DRenderingOptions options,
			WrlMatrix			matrix,
			WrlIndexedFaceSet	ifs,
			WrlMaterial			material,
			WrlPixelTexture		pixelTexture )
		{
		if (_debug1)
			System.err.println("  rendering IndexedFaceSet {");

		if (ifs != null)
			{

			if ( _wrl.hasSelection() == false ) _wrl.makeSelection();
			WrlSelection sel = _wrl.getSelection();
			int u = sel.getShapeIndex( ifs );

			VecFloat coordValue  = ifs.getCoordValue();
			VecInt coordIndex = ifs.getCoordIndex();

			boolean  normalPerVertex = ifs.getNormalPerVertex();
			VecFloat	normalValue  = ifs.getNormalValue();
			VecInt normalIndex = ifs.getNormalIndex();

			boolean  colorPerVertex = ifs.getColorPerVertex();
			VecFloat	colorValue  = ifs.getColorValue();
			VecInt colorIndex = ifs.getColorIndex();

			VecFloat texCoordValue = ifs.getTexCoordValue();
			VecInt texCoordIndex = ifs.getTexCoordIndex();

			int nV = ifs.getNumberOfCoord();

			// Faces and edges are built on first use and kept on the face set for later frames.
			if ( ! ifs.hasFaces() ) ifs.makeFaces();
			int nF = ifs.getNumberOfFaces();

			if ( ! ifs.hasEdges() ) ifs.makeEdges();
			int nE = ifs.getNumberOfEdges();

			if (_debug1)
				System.err.println("    nV = "+nV);
			if (_debug1)
				System.err.println("    nF = "+nF);
			if (_debug1)
				System.err.println("    nE = "+nE);

			MeshFaces faces = ifs.getFaces();
			GraphFaces edges = ifs.getEdges();

			boolean  hasMaterial       = material != null;
			boolean  hasColorPerVertex = ifs.hasColorPerVertex();
			boolean  hasColorPerFace   = ifs.hasColorPerFace();
			boolean  hasColorPerCorner = ifs.hasColorPerCorner();
			boolean  hasNormalPerVertex = ifs.hasNormalPerVertex();
			boolean  hasNormalPerFace   = ifs.hasNormalPerFace();
			boolean  hasNormalPerCorner = ifs.hasNormalPerCorner();
			boolean	hasTexCoordPerVertex = ifs.hasTexCoordPerVertex();
			boolean  hasTexCoordPerCorner = ifs.hasTexCoordPerCorner();
			boolean  hasTexture = pixelTexture != null && pixelTexture.hasTexture();
			if ( hasTexture )
				_img = pixelTexture.getImg();

			if (_debug1)
				{
				if ( hasMaterial )
					System.err.println("  hasMaterial");
				if ( hasColorPerVertex )
					System.err.println("  hasColorPerVertex");
				if ( hasColorPerFace )
					System.err.println("  hasColorPerFace");
				if ( hasColorPerCorner )
					System.err.println("  hasColorPerCorner");
				if ( hasNormalPerVertex )
					System.err.println("  hasNormalPerVertex");
				if ( hasNormalPerFace )
					System.err.println("  hasNormalPerFace");
				if ( hasNormalPerCorner )
					System.err.println("  hasNormalPerCorner");
				if ( hasTexCoordPerVertex )
					System.err.println("  hasTexCoordPerVertex");
				if ( hasTexCoordPerCorner )
					System.err.println("  hasTexCoordPerCorner");
				if ( hasTexture )
					System.err.println("  hasTexture");
				}

			boolean	renderWireFrame = false;
			boolean	renderTextured = false;
			boolean	renderColored = false;
			boolean	renderMaterial = false;
			boolean	renderShaded = false;

			// Bindings are reset for each shape so values from the previous shape do not leak into
			// this one.
			_texCoordB = PB_NONE;
			_colorB    = PB_NONE;
			_normalB   = PB_NONE;

			// Wireframe excludes all other modes; otherwise texture beats color, color beats
			// material, and shading can combine with any of them.
			if(            _wrlCV.getRenderWireFrame() && options.canRenderWireFrame())
				{
				renderWireFrame = true;
				}
			else
				{
				if(            _wrlCV.getRenderTextured() && options.canRenderTextured())
					{
					renderTextured = true;
					_texCoordB = ifs.getTexCoordBinding();
					}
				else if(       _wrlCV.getRenderColored()  && options.canRenderColored() )
					{
					renderColored = true;
					_colorB    = ifs.getColorBinding();
					}
				else if ( 	   _wrlCV.getRenderMaterial() && options.canRenderMaterial())
					{
					renderMaterial = true;
					}
				if(            _wrlCV.getRenderShaded()   && options.canRenderShaded() )
					{
					_normalB   = ifs.getNormalBinding();
					renderShaded = true;
					}

				}

			if (_debug1)
				{
				if ( renderWireFrame )
					System.err.println("  renderWireFrame");
				if ( renderTextured )
					System.err.println("  renderTextured");
				else if ( renderColored )
					System.err.println("  renderColored");
				else if ( renderMaterial )
					System.err.println("  renderMaterial");
				if ( renderShaded )
					System.err.println("  renderShaded");
				System.err.println("  _texCoordB = "+((_texCoordB==PB_NONE)?"NONE":((_texCoordB==PB_PER_VERTEX)?"PER_VERTEX":((_texCoordB==PB_PER_FACE)?"PER_FACE":((_texCoordB==PB_PER_CORNER)?"PER_CORNER":"???")))));
				System.err.println("  _colorB = "+((_colorB==PB_NONE)?"NONE":((_colorB==PB_PER_VERTEX)?"PER_VERTEX":((_colorB==PB_PER_FACE)?"PER_FACE":((_colorB==PB_PER_CORNER)?"PER_CORNER":"???")))));
				System.err.println("  _normalB = "+((_normalB==PB_NONE)?"NONE":((_normalB==PB_PER_VERTEX)?"PER_VERTEX":((_normalB==PB_PER_FACE)?"PER_FACE":((_normalB==PB_PER_CORNER)?"PER_CORNER":"???")))));
				}

			if ( _trCoord == null || _trCoord.length < 3*nV )
				_trCoord = new int[3*nV];
			if (_debug1)
				System.err.println("  _trCoord[3*"+_trCoord.length/3+"]");
			// Coordinates are reprojected for each shape in every frame.
			_viewpoint.transformCoord( matrix, coordValue, _trCoord );

 			// Colors are recomputed only when the viewpoint flags new lighting; the setup follows
 			// the same priority as the mode choice.
 			if ( _viewpoint.getNewLighting() == true )
				{
				if (_debug) System.err.println("  getNewLighting()==true");
				if ( _texCoordB != PB_NONE ) setTrVarsTextured( ifs, pixelTexture );
					else if ( _colorB   != PB_NONE ) setTrVarsColored( ifs, material, _materialFactor );
					else setTrVarsMaterial( ifs, material );
				}
			else
				{
				if (_debug) System.err.println("  getNewLighting()==false");
				}

			if (_debug1)
				{
				if (_trCoord == null)
					System.err.println("  _trCoord == null");
				else
					System.err.println("  _trCoord[3*"+_trCoord.length/3+"]");

				if (_trColor == null)
					System.err.println("  _trColor == null");
				else
					System.err.println("  _trColor[3*"+_trColor.length/3+"]");

				if (_trTexCoord == null)
					System.err.println("  _trTexCoord == null");
				else
					System.err.println("  _trTexCoord[3*"+_trTexCoord.length/3+"]");
				}

			boolean  paintVertices         = _wrlCV.getPaintVertices();
			boolean  paintSelectedVertices = _wrlCV.getPaintSelectedVertices();
			boolean  paintFaceNormals      = _wrlCV.getPaintNormals()  && hasNormalPerFace;
			boolean  paintVertexNormals    = _wrlCV.getPaintNormals()  && hasNormalPerVertex;
			boolean  paintEdges            = _wrlCV.getRenderWireFrame() || _wrlCV.getPaintEdges();
			boolean  paintFaceCenters      = _wrlCV.getPaintFaceCenters();
			boolean  paintFaces            = _wrlCV.getPaintFaces();
			boolean  paintSelectedFaces    = _wrlCV.getPaintSelectedFaces();

			if (_debug1)
				{
				if (paintVertices)
					System.err.println("  paintVertices");
				if (paintSelectedVertices)
					System.err.println("  paintSelectedVertices");
				if (paintFaceNormals)
					System.err.println("  paintFaceNormals");
				if (paintVertexNormals)
					System.err.println("  paintVertexNormals");
				if (paintEdges)
					System.err.println("  paintEdges");
				if (paintFaceCenters)
					System.err.println("  paintFaceCenters");
				if (paintFaces)
					System.err.println("  paintFaces");
				if (paintSelectedFaces)
					System.err.println("  paintSelectedFaces");
				}

			// A set with no edges draws none, and a set with no faces falls back to drawing its
			// vertices with all face overlays off.
			if      ( nE <= 0 )
				{
				paintEdges = false;
				}
			if      ( nF <= 0 )
				{
				paintVertices = true;
				paintFaces    = false;
				paintSelectedFaces = false;
				paintFaceNormals = false;
				paintFaceCenters = false;
				}

			// Wireframe draws no faces; its lines come from the edge pass at the end, as
			// paintEdges includes wireframe.
			if      ( renderWireFrame )
				{
				}
			else if ( renderTextured )
				{
				renderTexCoord( ifs );
				}
			else if ( renderColored )
				{
				// Shaded color with differing bindings has per-corner colors in _trColor, so it
				// must be drawn per corner.
				if ( renderShaded && _normalB != _colorB )
					renderColorPerCorner( ifs );
				else
					switch (_colorB)
						{
						case	PB_PER_VERTEX:
							renderColorPerVertex( ifs );
							break;
						case	PB_PER_FACE:
							renderColorPerFace( ifs );
							break;
						case	PB_PER_CORNER:
							renderColorPerCorner( ifs );
							break;
						}
				}
			else
				{
				// Material or plain mode picks the drawing routine from the normal binding alone,
				// PB_NONE giving a single flat color.
				switch (_normalB)
					{
					case	PB_NONE:
						renderFlat( ifs );
						break;
					case	PB_PER_VERTEX:
						renderColorPerVertex( ifs );
						break;
					case	PB_PER_FACE:
						renderColorPerFace( ifs );
						break;
					case	PB_PER_CORNER:
						renderColorPerCorner( ifs );
						break;
					}
				}

			if      ( paintFaceCenters || paintFaceNormals )
				{
				float nL = _normalFactor;
				float nI[] = new float[3], nO[] = new float[3];
				int iCenter, jCenter, kCenter;
				for (int n = 0; n < nF; n++)
     				{
     				// When faces are hidden and only selected ones are painted, unselected faces
     				// get no centre or normal.
     				if ( ! paintFaces )
						{
						int i = sel.getFaceIndex(u,n);
						if ( paintSelectedFaces && i < 0 )
							continue;
						}
   	  	    		int nP = faces.getNumberOfFaceIndices(n);
					jCenter = iCenter = kCenter = 0;
					for (int k = 0; k < nP; k++)
						{
						int j = faces.getFaceCoordIndex(n,k);
						iCenter += _trCoord[3*j+0];
						jCenter += _trCoord[3*j+1];
						kCenter += _trCoord[3*j+2];
						}
					// The centre is the integer mean of the projected corners, e.g. x values 10,
					// 11 and 13 give 34/3 = 11.
					iCenter /= nP;
					jCenter /= nP;
					kCenter /= nP;
					int cN = ( sel.getFaceIndex(u,n) >= 0 ) ?
						_wrlCC.getSelectedFaceColor() : _wrlCC.getNormalColor();
					int cC = ( sel.getFaceIndex(u,n) >= 0 ) ?
						_wrlCC.getSelectedFaceColor() : _wrlCC.getFaceCenterColor();
                	if ( paintFaceCenters )
						renderVertex( iCenter, jCenter, kCenter, cC, -1 );
					if ( paintFaceNormals )
						{
						// Face normals use normalIndex when it is non-empty and are drawn from the
						// centre out to nL times the transformed normal.
						int j = normalIndex.size() > 0 ? normalIndex.get(n) : n;
						nI[0] = normalValue.get(3*j+0);
						nI[1] = normalValue.get(3*j+1);
						nI[2] = normalValue.get(3*j+2);
						_viewpoint.transformNormal( matrix, nI, nO );
						renderEdge(	iCenter,
										jCenter,
										kCenter,
										(int) (iCenter + nL*nO[0]),
										(int) (jCenter + nL*nO[1]),
										(int) (kCenter + nL*nO[2]),
								cN, -1 );
		 				// The centre disc is drawn both before and after its normal line.
		 				if ( paintFaceCenters )
							renderVertex( iCenter, jCenter, kCenter, cC, -1 );
		 				}
                 	}
				}

			if      ( paintSelectedVertices || paintVertices )
				{
				for (int n = 0; n < nV; n++)
        			{
			        int iVertex = _trCoord[3*n+0];
        			int jVertex = _trCoord[3*n+1];
        			int kVertex = _trCoord[3*n+2];
					// Selection is tested with the shape-local vertex number, while the pick index
					// is the shape's first global vertex plus n.
					boolean	selectedVertex = sel.getVertexIndex(u,n) >= 0;
					if	( selectedVertex || paintVertices )
						{
						int c = _wrlCC.getVertexColor();
						if	( selectedVertex )
							c = _wrlCC.getSelectedVertexColor();
						else if ( ! paintFaces )
							c = ( renderColored && hasColorPerVertex && _normalB <= PB_PER_VERTEX ) ||
								( ! renderColored && ! renderTextured && renderShaded && hasNormalPerVertex ) ?
								0xff000000|(_trColor[3*n+0]<<16)|(_trColor[3*n+1]<<8)|_trColor[3*n+2] :
								( renderMaterial && ! renderColored && ! renderShaded ) ?
								0xff000000|(_trColor[0]<<16)|(_trColor[1]<<8)|_trColor[2] :
								_wrlCC.getVertexColor();
						int indx = sel.getFirstVertex(u)+n;
						renderVertex(	iVertex,
										jVertex,
										kVertex,
										c, indx );
						}
					}
				}

			if      ( paintVertexNormals )
				{
				float nL = _normalFactor;
				float nI[] = new float[3], nO[] = new float[3];
				for (int n = 0; n < nV; n++)
     					{
					int c = (sel.getVertexIndex(u,n) >= 0) ?
							_wrlCC.getSelectedVertexColor() : _wrlCC.getNormalColor();
					int iCenter = _trCoord[3*n+0];
					int jCenter = _trCoord[3*n+1];
					int kCenter = _trCoord[3*n+2];
					nI[0] = normalValue.get(3*n+0);
					nI[1] = normalValue.get(3*n+1);
					nI[2] = normalValue.get(3*n+2);
					_viewpoint.transformNormal( matrix, nI, nO );
 					renderEdge(	iCenter,
									jCenter,
									kCenter,
									(int) (iCenter + nL*nO[0]),
									(int) (jCenter + nL*nO[1]),
									(int) (kCenter + nL*nO[2]),
							c, -1 );
					}
     			}

			// Edges are found through each vertex's adjacency list and run from vertex n to the
			// edge's second vertex.
			if ( (paintEdges || _wrlCV.getPaintSelectedEdges()) && edges.getNumberOfEdges() > 0 )
				{
				for (int n = 0; n < nV; n++)
        			{
					GraphEdge edge = edges.getFirstEdge(n);
					for	(; edge != null; edge = edges.getNextEdge(edge) )
						{
				        int x1 = _trCoord[3*n+0];
        				int y1 = _trCoord[3*n+1];
				        int z1 = _trCoord[3*n+2];
		         		int i2 = edge.getVertex(1);
				        int x2 = _trCoord[3*i2+0];
        				int y2 = _trCoord[3*i2+1];
				        // Both ends are pulled one unit nearer, and renderEdge pulls one more, so
				        // edges draw over the faces they border.
				        int z2 = (int) (_trCoord[3*i2+2]-1.0);
						z1 = (int) (z1-1.0);

	         			int i = edge.getIndex();

						int c = ( sel.getEdgeIndex(u,i) >= 0 ) ?
								_wrlCC.getSelectedEdgeColor() :
								_wrlCC.getEdgeColor();
						// An edge is pickable whenever edges are painted; otherwise only selected
						// edges, the only ones drawn then, get a pick index.
						int indx = ( paintEdges == true )
							? sel.getFirstEdge(u)+i
							: (sel.getEdgeIndex(u,i) >= 0) ?
								sel.getFirstEdge(u)+i :
								-1;
     					if	( paintEdges || sel.getEdgeIndex(u,i) >= 0 )
				         	renderEdge(	x1,
								            	y1,
								            	z1,
								                x2,
								                y2,
								                z2,
								                c, indx );
						}
					}
				}

			}
		if (_debug1)
			System.err.println("  }");
		}

/**
 * Draws one line set: projects coordinates, converts per-vertex or per-polyline colors (direct or
 * indexed) into _trColor, falling back to the material or the canvas polyline color, then draws
 * polylines and vertices. Segments are not pickable; vertices are.
 */
private void renderIndexedLineSet
		(	J3DRenderingOptions options,
			WrlMatrix			matrix,
			WrlIndexedLineSet	ils,
			WrlMaterial			material )
		{
		if (_debug2)
			System.err.println("  rendering IndexedLineSet {");

		if (ils != null)
			{

			if ( _wrl.hasSelection() == false ) _wrl.makeSelection();
			WrlSelection sel = _wrl.getSelection();
			int u = sel.getShapeIndex( ils );

			VecFloat coordValue  = ils.getCoordValue();
			VecInt coordIndex = ils.getCoordIndex();

			boolean  colorPerVertex = ils.getColorPerVertex();
			VecFloat	colorValue  = ils.getColorValue();
			VecInt colorIndex = ils.getColorIndex();

			int nV = ils.getNumberOfCoord();

			if ( ! ils.hasPolylines() ) ils.makePolylines();
			int nL = ils.getNumberOfPolylines();

			int nCV = ils.getNumberOfColor();

			if (_debug2)
				System.err.println("    nV = "+nV);
			if (_debug2)
				System.err.println("    nL = "+nL);

			ils.getPolylines();

			boolean  hasMaterial = material != null;
			boolean  hasColorPerVertex = ils.hasColorPerVertex();
			boolean  hasIndexedColorPerVertex = ils.hasIndexedColorPerVertex();
			boolean  hasColorPerPolyline = ils.hasColorPerPolyline();
			boolean  hasIndexedColorPerPolyline = ils.hasIndexedColorPerPolyline();
			boolean  hasColor =	(hasColorPerVertex == true) 			||
								(hasIndexedColorPerVertex == true) 		||
								(hasColorPerPolyline == true) 			||
								(hasIndexedColorPerPolyline == true);

			if (_debug2)
				{
				if ( hasMaterial )
					System.err.println("  hasMaterial");
				if ( hasColorPerVertex )
					System.err.println("  hasColorPerVertex");
				else if ( hasIndexedColorPerVertex )
					System.err.println("  hasIndexedColorPerVertex");
				else if ( hasColorPerPolyline )
					System.err.println("  hasColorPerPolyline");
				else if ( hasIndexedColorPerPolyline )
					System.err.println("  hasIndexedColorPerPolyline");
				}

			int i, j;

			if ( _trCoord == null || _trCoord.length < 3*nV )
				_trCoord = new int[3*nV];
			_viewpoint.transformCoord( matrix, coordValue, _trCoord );

			// One color per vertex or per polyline, or none when the set has no colors.
			int nCPL = ( hasColorPerVertex == true ||
								hasIndexedColorPerVertex == true ) ? nV :
							 ( hasColorPerPolyline == true ||
									hasIndexedColorPerPolyline == true ) ? nL :
						   							0;
			boolean  indexedColor = ( hasIndexedColorPerVertex == true ||
										  (hasIndexedColorPerPolyline == true) );
			if (_debug2)
				System.err.println("    nCPL = "+nCPL);

			if ( nCPL > 0 )
				{
				if (_trColor == null || _trColor.length < 3*nCPL )
					_trColor = new int[3*nCPL];
				for (int n = 0; n < nCPL; n++)
					{
					// Indexed colors go through colorIndex; otherwise entry n uses color n.
					int c = ( indexedColor == true ) ? colorIndex.get(n) : n;
					_trColor[3*n+0] = (int)(255.f*colorValue.get(3*c+0))&255;
					_trColor[3*n+1] = (int)(255.f*colorValue.get(3*c+1))&255;
					_trColor[3*n+2] = (int)(255.f*colorValue.get(3*c+2))&255;
					}
				}
			else if ( hasMaterial )
				{
				if (_trColor == null || _trColor.length < 3 )
					_trColor = new int[3];
				float diffuseColor[] = material.getDiffuseColor();
				float dR = diffuseColor[0];
				float dG = diffuseColor[1];
				float dB = diffuseColor[2];
				_trColor[0] = (int)(255.f*dR)&255;
				_trColor[1] = (int)(255.f*dG)&255;
				_trColor[2] = (int)(255.f*dB)&255;
				}
			else
				{
				if (_trColor == null || _trColor.length < 3 )
					_trColor = new int[3];
				// Splits the packed polyline color into red, green and blue bytes from the low end
				// up.
				i = _wrlCC.getPolylineColor();
				_trColor[2] = i&255; i >>= 8;
				_trColor[1] = i&255; i >>= 8;
				_trColor[0] = i&255;
				}

			boolean  paintVertices         = _wrlCV.getPaintVertices();
			boolean  paintSelectedVertices = _wrlCV.getPaintSelectedVertices();
			boolean  paintPolylines        = _wrlCV.getPaintPolylines();

			if (_debug2)
				{
				if (paintVertices)
					System.err.println("  paintVertices");
				if (paintSelectedVertices)
					System.err.println("  paintSelectedVertices");
				if (paintPolylines)
					System.err.println("  paintPolylines");
				}

			if ( paintPolylines )
				{
				int	l = 0xff000000;
				if ( nCPL == 0 )
					l = 0xff000000|(_trColor[0]<<16)|(_trColor[1]<<8)|_trColor[2];
				int k1 = 0;		/* first coord index of the current polyline */
				int pl = 0;		/* current polyline */
				// A polyline runs from k1 up to the next negative index. Indices after the last
				// negative entry form no polyline and are not drawn, and the loop's own increment
				// skips the first index of the next polyline, which cannot be a terminator.
				for ( int k3 = 0; k3 < coordIndex.size(); k3++ )
					if ( coordIndex.get(k3) < 0 )
						{
      					if ( hasColorPerPolyline || hasIndexedColorPerPolyline )
							l = 0xff000000|(_trColor[3*pl+0]<<16)|(_trColor[3*pl+1]<<8)|_trColor[3*pl+2];
						int k = k1;
						j = coordIndex.get(k);
						k++;
				     	int xa = _trCoord[3*j+0];
				        int ya = _trCoord[3*j+1];
				        int za = _trCoord[3*j+2];
						while ( k < k3 )
							{
				        	i = coordIndex.get(k);
				        	k++;
					     	int xb = _trCoord[3*i+0];
					        int yb = _trCoord[3*i+1];
					        int zb = _trCoord[3*i+2];
				        	// Per-vertex colors give each segment the mean of its ends, e.g.
				        	// (255,0,0) and (0,0,255) give (127,0,127).
				        	if ( hasColorPerVertex || hasIndexedColorPerVertex )
								l = 0xff000000|(((_trColor[3*j+0]+_trColor[3*i+0])/2)<<16)|(((_trColor[3*j+1]+_trColor[3*i+1])/2)<<8)|((_trColor[3*j+2]+_trColor[3*i+2])/2);
				        	renderEdge(	xa, ya, za,
				        				xb, yb, zb,
							   			l, -1 );
				        	j = i;
				        	xa = xb;
					     	ya = yb;
					        za = zb;
				        	}
						k1 = k3+1;
						k3 = k1;
						pl++;
						}
				}

			if      ( paintSelectedVertices || paintVertices )
				{
				for (int n = 0; n < nV; n++)
     					{
					int iVertex = _trCoord[3*n+0];
					int jVertex = _trCoord[3*n+1];
					int kVertex = _trCoord[3*n+2];
					boolean	selectedVertex = sel.getVertexIndex(u,n) >= 0;
					if	( selectedVertex || paintVertices )
						{
						int c = _wrlCC.getVertexColor();
						if	( selectedVertex )
							c = _wrlCC.getSelectedVertexColor();
						else
							{
   							// Unselected vertices use their own color, else the material color,
   							// else the plain vertex color.
   							c = ( hasColorPerVertex || hasIndexedColorPerVertex ) ?
								   0xff000000|(_trColor[3*n+0]<<16)|(_trColor[3*n+1]<<8)|_trColor[3*n+2] :
									( hasMaterial ) ?
										0xff000000|(_trColor[0]<<16)|(_trColor[1]<<8)|_trColor[2] :
										_wrlCC.getVertexColor();
							}
						int indx = sel.getFirstVertex(u)+n;
						renderVertex(	iVertex,
										jVertex,
										kVertex,
										c, indx );
						}
					}
				}
			}
		if (_debug2)
			System.err.println("  }");
		}

/**
 * Draws one point set as vertex discs; colored mode reads a color per point straight from
 * colorValue, material mode uses the diffuse color, otherwise the canvas polyline color.
 */
private void renderPointSet	(	J3DRenderingOptions options,
								WrlMatrix			matrix,
							 	WrlPointSet			ps,
								WrlMaterial			material )
		{
		if (_debug1)
			System.err.println("  rendering PointSet {");
		if (ps != null)
			{
			if ( _wrl.hasSelection() == false ) _wrl.makeSelection();
			WrlSelection sel = _wrl.getSelection();
			int u = sel.getShapeIndex( ps );

			VecFloat coordValue  = ps.getCoordValue();

			VecFloat	colorValue  = ps.getColorValue();

			int nV = ps.getNumberOfCoord();
			if (_debug1)
				System.err.println("    nV = "+nV);

			boolean  hasMaterial = material != null;
			boolean  hasColorPerVertex = ps.hasColorPerVertex();
			if (_debug1)
				{
				if ( hasMaterial )
					System.err.println("  hasMaterial");
				if ( hasColorPerVertex )
					System.err.println("  hasColorPerVertex");
				}

			boolean  renderColored = false;
			boolean  renderMaterial = false;
			if(            _wrlCV.getRenderColored()  && options.canRenderColored() )
				{
				renderColored = true;
				}
			else if ( 	   _wrlCV.getRenderMaterial() && options.canRenderMaterial())
				{
				renderMaterial = true;
				}
			if (_debug1)
				{
				if ( renderColored )
					System.err.println("  renderColored");
				if ( renderMaterial )
					System.err.println("  renderMaterial");
				}

			float	dR, dG, dB;
			int i;
			if ( _trCoord == null || _trCoord.length < 3*nV )
				_trCoord = new int[3*nV];
			_viewpoint.transformCoord( matrix, coordValue, _trCoord );

			if ( renderColored )
				{
				if ( _trColor == null || _trColor.length < 3*nV )
					_trColor = new int[3*nV];
				for (int n = 0; n < nV; n++)
					{
					_trColor[3*n+0] = (int) (255.0f*colorValue.get(3*n+0))&255;
					_trColor[3*n+1] = (int) (255.0f*colorValue.get(3*n+1))&255;
					_trColor[3*n+2] = (int) (255.0f*colorValue.get(3*n+2))&255;
					}
				}
			else if ( renderMaterial )
				{
				if ( _trColor == null || _trColor.length < 3 )
					_trColor = new int[3];
				float diffuseColor[] = material.getDiffuseColor();
				dR = diffuseColor[0];
				dG = diffuseColor[1];
				dB = diffuseColor[2];
				_trColor[0] = (int)(255.f*dR)&255;
				_trColor[1] = (int)(255.f*dG)&255;
				_trColor[2] = (int)(255.f*dB)&255;
				}
			else
				{
				if( _trColor == null || _trColor.length < 3 )
					_trColor = new int[3];
				i = _wrlCC.getPolylineColor();
				_trColor[2] = i&255; i >>= 8;
				_trColor[1] = i&255; i >>= 8;
				_trColor[0] = i&255;
				}

			// Points are always drawn, as a point set has nothing else to show.
			boolean  paintVertices         = true;
			boolean  paintSelectedVertices = _wrlCV.getPaintSelectedVertices();
			if (_debug1)
				{
				if (paintVertices)
					System.err.println("  paintVertices");
				if (paintSelectedVertices)
					System.err.println("  paintSelectedVertices");
				}
			if      ( paintSelectedVertices || paintVertices )
				{
				for (int n = 0; n < nV; n++)
     					{
					int iVertex = _trCoord[3*n+0];
					int jVertex = _trCoord[3*n+1];
					int kVertex = _trCoord[3*n+2];
					boolean	selectedVertex = sel.getVertexIndex(u,n) >= 0;
					if	( selectedVertex || paintVertices )
						{
						int c = selectedVertex ?
								_wrlCC.getSelectedVertexColor() :
								( renderColored ) ?
									0xff000000|(_trColor[3*n+0]<<16)|(_trColor[3*n+1]<<8)|_trColor[3*n+2] :
									( renderMaterial ) ?
										0xff000000|(_trColor[0]<<16)|(_trColor[1]<<8)|_trColor[2] :
										_wrlCC.getVertexColor();
						int indx = sel.getFirstVertex(u)+n;
						renderVertex(	iVertex,
										jVertex,
										kVertex,
										c, indx );
						}
					}
				}
			}
		if (_debug1)
			System.err.println("  }");
		}

	/**
	 * Produces one frame: clears buffers, propagates change flags to the viewpoint, draws every
	 * visible shape, overlays matches, then pushes all pixels to the consumer and re-renders once
	 * if a request arrived meanwhile.
	 */
	private void render()
		{
		if (_debug1)
			System.err.println("J3DProducer.render() {");

		if ( _consumer != null )
			{
			if ( _wrl == null )
				{
				if (_debug)
					System.err.println("  _wrl==null");
				}
			else
				{
				_busy = true;

 				clearBuffers();

 				// A change to the scene or the canvas switches forces new viewpoint and lighting
 				// and clears both flags so they fire once.
 				if ( _wrl.getHasChanged() == true ||
 						_wrlCV.getHasChanged() == true )
					{
					_viewpoint.setNewViewpoint(true);
					_viewpoint.setNewLighting(true);
					_wrl.setHasChanged(false);
					_wrlCV.setHasChanged(false);
					}

				if (_debug1)
					System.err.println(" traversing scene graph {");

    			// stack-based traversal starting at the root node
    			Vector globalMatrix = new Vector();
    			// Parents and their matrices are pushed and popped together, so index p-1 always
    			// pairs a node with the transform accumulated down to it.
    			globalMatrix.addElement( new WrlMatrix() );
    			Vector parentNode = new Vector();
    			parentNode.addElement( _wrl );

				int p;
     			while ( (p = parentNode.size()) > 0 )
					{
					WrlParent parent = (WrlParent) parentNode.remove(p-1);
					WrlMatrix matrix = (WrlMatrix) globalMatrix.remove(p-1);
 	    			WrlNode[] children;
	   				if ( (children = parent.getChildren()) != null )
    					for ( int s=0; s<children.length; s++)
						{
   						WrlNode node = children[s];
   	   					// Shared nodes are resolved before type checks so a reused subtree is
   	   					// drawn like the original.
   	   					if ( node instanceof WrlUse ) node = ((WrlUse)node).getUse();
					if ( node instanceof WrlParent )
						{
    	    			// Hidden group nodes are not pushed, which hides their whole subtree.
    	    			if ( ((WrlParent) node).getShow() )
								{
								parentNode.addElement( 	node );
								WrlMatrix m;
								// A transform node composes its own transform onto its parent's
								// matrix; other groups just pass the parent's matrix down.
								if ( node instanceof WrlTransform )
									m = new WrlMatrix( matrix, (WrlTransform) node );
								else
									m = new WrlMatrix( matrix );
								 globalMatrix.addElement( m );
								}
						}
	    				else if ( node instanceof WrlShape )
	    					{
   	 						if ( ((WrlShape) node).getShow() )
   	 							{
   	 							WrlShape shape = (WrlShape)node;
								WrlMaterial material = null;
								WrlPixelTexture pixelTexture = null;
								if (_debug) System.err.println("Shape ["+shape.getName()+"] {");
								// Per-shape options are consulted with the canvas switches to
								// decide which render modes this shape allows.
								J3DRenderingOptions options = new J3DRenderingOptions( shape );
								WrlAppearance appearance = null;
								WrlNode n = shape.getAppearance();
								if	( n instanceof WrlUse )
									n = ((WrlUse)n).getUse();
								if	( n instanceof WrlAppearance )
									appearance = (WrlAppearance) n;
	  							if	( appearance != null )
									{
									n = appearance.getMaterial();
	   	   							if ( n != null )
   	 									{
    		 							if ( n instanceof WrlUse )
       									n = ((WrlUse)n).getUse();
   	 									if ( n instanceof WrlMaterial )
   	 										{
											material = (WrlMaterial) n;
											if (_debug) System.err.println("Material ["+material.getName()+"]");
											}
										}
									n = appearance.getTexture();
							        if ( n != null )
   	 									{
    		 							if ( n instanceof WrlUse )
       									n = ((WrlUse)n).getUse();
   	 									if ( n instanceof WrlPixelTexture )
											{
											pixelTexture = (WrlPixelTexture) n;
											if (_debug) System.err.println("PixelTexture ["+pixelTexture.getName()+"]");
											}
										}
									}
								// Geometry is drawn as soon as its shape is reached; other
								// geometry types draw nothing.
								n = shape.getGeometry();
								if ( n instanceof WrlUse )
	   								n = ((WrlUse)n).getUse();
   	 							if ( n instanceof WrlIndexedFaceSet )
   	 								{
   	 								WrlIndexedFaceSet ifs = (WrlIndexedFaceSet)n;
   	 								if (_debug1) System.err.println("IndexedFaceSet ["+ifs.getName()+"]");
   	 								renderIndexedFaceSet( options, matrix, ifs, material, pixelTexture );
   	 								}
   	 							else if ( n instanceof WrlIndexedLineSet )
   	 								{
   	 								WrlIndexedLineSet ils = (WrlIndexedLineSet)n;
   	 								if (_debug1) System.err.println("IndexedLineSet ["+ils.getName()+"]");
   	 								renderIndexedLineSet( options, matrix, ils, material );
   	 								}
    							if ( n instanceof WrlPointSet )
    								{
    								WrlPointSet ps = (WrlPointSet)n;
    								if (_debug1) System.err.println("PointSet ["+ps.getName()+"]");
    								renderPointSet( options, matrix, ps, material );
    								}
   	 							if (_debug) System.err.println("}");
   	 							}
      						}
	    					}
        				}

				// Matches are drawn after the scene so they lie on top, and they carry no pick
				// index, so picks under them still show scene elements.
				if ( _wrlCV.getPaintMatches() )
					{
					WrlSelection sel = _wrl.getSelection();
					WrlIndexedLineSet ils = sel!=null ?
						sel.getMatchesIndexedLineSet() : null;
					if ( ils != null )
						{
						/* one polyline per match, in scene coordinates, one color per polyline;
						   drawn over the scene, so the matched vertices under the ends stay pickable */
						VecFloat coordValue = ils.getCoordValue();
						VecInt coordIndex = ils.getCoordIndex();
						VecFloat colorValue = ils.getColorValue();
						int trCoord[] = new int[coordValue.size()];
						// Match coordinates are projected without a shape matrix, i.e. as scene
						// coordinates.
						_viewpoint.transformCoord( coordValue, trCoord );
						float radiusVertices = _radiusVertices;
						// renderVertex reads _radiusVertices, so the match radius is swapped in
						// for this loop and the vertex radius restored afterwards.
						_radiusVertices = _radiusMatches;
						for ( int k = 0, pl = 0; k+1 < coordIndex.size(); k++ )
							{
							// A negative index marks the end of one match polyline and advances
							// pl, the index of the color used for the next polyline.
							int a = 3*coordIndex.get(k);
							int b = 3*coordIndex.get(k+1);
							if ( a < 0 )
								pl++;
							else if ( b >= 0 )
								{
								int l = 0xff000000|
									(((int)(255.f*colorValue.get(3*pl+0))&255)<<16)|
									(((int)(255.f*colorValue.get(3*pl+1))&255)<<8)|
									((int)(255.f*colorValue.get(3*pl+2))&255);
								renderEdge( trCoord[a], trCoord[a+1], trCoord[a+2],
											trCoord[b], trCoord[b+1], trCoord[b+2], l, -1 );
								renderVertex( trCoord[a], trCoord[a+1], trCoord[a+2], l, -1 );
								renderVertex( trCoord[b], trCoord[b+1], trCoord[b+2], l, -1 );
								}
							}
						_radiusVertices = radiusVertices;
						}
					}

				// Clears the new-viewpoint flag once the frame has used it.
				_viewpoint.setNewViewpoint(false);

				if (_debug1)
					System.err.println(" }");

				// The whole frame goes out in one call, matching the single-pass,
				// complete-scanline hints sent in startProduction.
				_consumer.setPixels( 0,0,_width,_height,_colorModel, _pixel,0,_width );
				_consumer.imageComplete( ImageConsumer.STATICIMAGEDONE );

				_busy = false;
				// A frame requested while this one was drawing is produced now, once, however many
				// requests came in.
				if ( _needNewFrame )
					{
					_needNewFrame = false;
					render();
					}
				}
			}
		if (_debug1)
			System.err.println("}");
		}

	/**
	* Registers an ImageConsumer to receive the data for an Image
	* that this ImageProducer creates or manages. The caller is not
	* guaranteed to be already registered.
	*
	* Note: Only one ImageConsumer can exist for a producer.
	**/
	@Override
	public void addConsumer(ImageConsumer consumer)
		{
		// Registering replaces any earlier consumer and draws a frame for the new one.
		startProduction( consumer );
		}

	/**
	* Determines whether an ImageConsumer is registered
	* with this ImageProducer as one of its targets.
	**/
	@Override
	public boolean isConsumer(ImageConsumer consumer)
		{
		return consumer == _consumer;
		}

	/**
	* Removes an ImageConsumer from the list of consumers
	* registered for data from this ImageProducer.
	**/
	@Override
	public void removeConsumer(ImageConsumer consumer)
		{
		// Removal is ignored while a frame is being drawn, so render() never loses its consumer
		// mid-frame.
		if ( isConsumer( consumer ) && ! _busy )
			{
			_consumer = null;
			}
		}

	/**
	* Requests that an ImageConsumer have the pixels
	* re-delivered in TopDownLeftRight order, as if it had been
	* added anew as a consumer.
	**/
	@Override
	public void requestTopDownLeftRightResend( ImageConsumer consumer )
		{
		// Resending is a full new production, which already delivers pixels top-down and left to
		// right.
		startProduction( consumer );
		}

	/**
	* Registers an ImageConsumer to receive the data for an Image
	* that this ImageProducer creates or manages and starts a new
	* production sequence, unless one is in progress.  The caller
	* is not guaranteed to be already registered.
	**/
	@Override
	public void startProduction( ImageConsumer consumer )
		{
		// During a frame only a follow-up frame is requested; otherwise the consumer is set up
		// with size, color model and hints, and a frame is drawn synchronously.
		if ( _busy )
			{
			_needNewFrame = true;
			}
		else
			{
			_consumer = consumer;
			_consumer.setDimensions( _width, _height );
			_consumer.setColorModel( _colorModel );
			_consumer.setHints( ImageConsumer.TOPDOWNLEFTRIGHT |
								 ImageConsumer.COMPLETESCANLINES |
								 ImageConsumer.SINGLEPASS |
								 ImageConsumer.SINGLEFRAME );
			render();
			}
		}
	}
