/*
 * Decodes one property's values from an arithmetic-coded stream into quantized integer samples and
 * their dequantized floats. decodeHeader reads the binding, optional bounding box, bit depth,
 * prediction mode and weights, and creates the context states; allocmem must run after it because
 * it reads binding. decodeRT handles a root triangle and decodeT a following one, while the march,
 * stack and unstack methods shift samples between the ancestor, current and reconstructed slots,
 * saving and restoring them around branches. Each decoded residual is added to a weighted
 * prediction from earlier samples, wrapped to quant bits, then mapped linearly into the box or,
 * for normals, through iquantNormal.
 */
package wrl;

class WrlReaderMp4Property {
	private static final boolean  debug = false;
	
	/* Property binding */
	public static final int PB_NONE         = 0;
	/**
	 * Binding codes come from a 2-bit header field; with PB_NONE the header stops there, and the
	 * switches in marchLeft, decodeRT and decodeT match no case.
	 */
	public static final int PB_PER_VERTEX   = 1;
	public static final int PB_PER_FACE     = 2;
	public static final int PB_PER_CORNER   = 3;
	
	/* Prediction scheme */
	public static final int PP_NONE         = 0;
	/**
	 * Only PP_TREE and PP_PARALLELOGRAM make decodeHeader read weights and make predictE add a
	 * prediction; any other value leaves residuals as decoded.
	 */
	public static final int PP_TREE         = 1;
	public static final int PP_PARALLELOGRAM= 2;
	public static final int PP_RESERVED     = 3;
	
	
	String                    str;         /* name of the property */
	
	/**
	 * Used only to create context states in decodeHeader; the decoding methods read from the
	 * reader passed to them.
	 */
	WrlReaderMp4           _ar;
	/**
	 * The ancestor, current and reconstructed rows and the 96 contexts have room for three
	 * components.
	 */
	int                       _dim;        /* number of components */
	int                       binding;     /* property binding */
	/**
	 * Read from a 5-bit field, so 0 to 31; decoded samples are wrapped to 0..2^quant-1.
	 */
	int                       quant;       /* maximum quant for each component */
	int                       pred_type;   /* prediction method */
	/**
	 * The last weight is set so that all weights sum to 1.
	 */
	float[]                lambda;      /* prediction parameters */
	int                       nlambda;     /* number of prediction parameters */
	
	
	/*Values and pointers for decoding*/
	int[][]                  ancestor;
	/**
	 * In per-vertex binding ancestor slot 0 is the right vertex, 1 the left and 2 a third
	 * reference, current[0] is the vertex being decoded, and reconstructed 0, 1, 2 hold the floats
	 * of right, left and current.
	 */
	int[][]                  current;
	float[][]             reconstructed;
	/**
	 * Indexed 32*component+bit by decodeSample, so three components of up to 32 bits each.
	 */
	int[][]                  mk;
	
	/*Normals support*/
	boolean                   normal;
	
	/*Values for establishing quantization*/
	float                  ibins;
	
	/**
	 * Holds each vertex's sample once decoded, so a vertex flagged as visited is copied back
	 * instead of read again.
	 */
	int[][]                  data;
	int[][]                  istack;
	int                       isp;
	float[][]             fstack;
	int                       fsp;
	
	/**
	 * Without a box in the header the corner stays at zero and the size at 1, so linear
	 * dequantization maps 0..2^quant-1 onto 0..1.
	 */
	float[]                bbox_corner;
	float                  bbox_size;
	
    public WrlReaderMp4Property (WrlReaderMp4 ar, int dim) { 
            _ar        = ar;
            _dim        = dim;
    }
    
	
	void allocmem(int nvert)
	{	
		ancestor     = new int[3][3];
		current      = new int[3][3];
		reconstructed = new float[3][3];
		// Each stack holds 4096 rows; per-vertex stacking pushes three rows, so at most 1365 saves
		// can be pending.
		istack	  = new int[4096][3];
		fstack	  = new float[4096][3];
		isp          = fsp = 0;
		// Per-vertex values are kept for every vertex
		if (binding == PB_PER_VERTEX)
			data      = new int[nvert][_dim];
		
	}
	

	/**
	 * Copies only the first _dim entries; further entries of dest keep their values.
	 */
	void copyDint(int[] source, int[] dest)
	{
		int i;

		for (i=0;i<_dim;i++)
			dest[i] = source[i];
	}
	void copyDfloat(float[] source, float[] dest)
	{
		int i;

		for (i=0;i<_dim;i++)
			dest[i] = source[i];
	}
	
	
	/*Decodes a sample at the root of the prediction tree*/
	
	void decodeRootSample(int[] sample, WrlReaderMp4 ar)
	{
		int i = -1, j;
		
		// Each component is quant raw bits, most significant first, with no context and no
		// prediction; quant 3 with bits 1,0,1 gives 5.
		for (i=0;i<_dim;i++)
		{
			sample[i] = 0;
			for(j=quant-1;j >= 0;j--)
			{
				sample[i] = sample[i] << 1;
					if (ar.decode())
					sample[i] += 1;
			}
		}
	}
	
	/* Decodes a sample using prediction */	
	
	void decodeSample(int[] sample, WrlReaderMp4 ar)
	{
		int i, j, curbit, pbit, sign, vsp;

		for (i=0;i<_dim;i++)
		{
			/* Start decoding from most significant bit */
			curbit = quant-1;
			
			/* Decode prefix (using context) */
			pbit = 0;
			// Bits are read from the top with a context per component and position until the first
			// 1; pbit becomes that bit's value, or stays 0 if all quant bits are 0.
			do {
				pbit = (ar.decode(mk[32*i+curbit]) ? 1 : 0) << curbit;
				curbit--;
			} while (pbit == 0 && curbit >= 0);
			
			// Example with quant 4: prefix bits 0,1 give pbit 4 and curbit 1; a sign bit of 1 and
			// raw bits 1,0 give vsp 2, so the sample is -6.
			vsp = 0;
			sign = 0;
			/* Decode suffix */
			if (pbit != 0 )
			{
				// The sign and lower bits are raw, and are read only for a nonzero magnitude, so a
				// zero sample costs just its prefix.
				sign = ar.decode() ? 1 : 0;
				for(j = curbit;j >= 0;j--)
					if (ar.decode())
						vsp |= (1 << j);
			}
			if (sign != 0)
				sample[i] = -(pbit+vsp);
			else
				sample[i] = pbit+vsp;
			
		}		

	}

	void marchLeft()
	{
		// Any binding other than the three listed does nothing.
		switch (binding)
		{
		case PB_PER_VERTEX:   marchLeft_pv();  break;
		case PB_PER_FACE:     marchLeft_pf();  break;
		case PB_PER_CORNER:   marchLeft_pc();  break;
		}
	}

	/* March in per-vertex binding. */
	void marchRight_pv()
	{
		// Basic Operations
		copyDint(ancestor[1], ancestor[2]);
		// The old left has already moved to slot 2; the decoded vertex now becomes the new left
		// and the right stays, and the floats shift the same way. Reversing the copies would lose
		// the old left.
		copyDint(current[0], ancestor[1]);
		copyDfloat(reconstructed[2], reconstructed[1]);
	}
	void marchLeft_pv()
	{
		// Mirror of marchRight_pv: the old right goes to slot 2 and the decoded vertex becomes the
		// new right.
		copyDint(ancestor[0], ancestor[2]);
		copyDint(current[0], ancestor[0]);
		copyDfloat(reconstructed[2], reconstructed[0]);

	}
	/**
	 * Saves current, left and right as three int rows and three float rows, then marches right.
	 */
	void stack_pv()
	{
		// Current vertex of triangle 1
		copyDint( current[0], istack[isp++] );
		// Left vertex of triangle 1
		copyDint( ancestor[1], istack[isp++] );
		// Right vertex of triangle 1
		copyDint( ancestor[0], istack[isp++] );
		// Current vertex of triangle 1
		copyDfloat(reconstructed[2], fstack[fsp++]);
		// Left vertex of triangle 1
		copyDfloat(reconstructed[1], fstack[fsp++]);
		// Right vertex of triangle 1
		copyDfloat(reconstructed[0], fstack[fsp++]);

		// Basic Operations
		copyDint(ancestor[1], ancestor[2]);
		copyDint(current[0], ancestor[1]);
		copyDfloat(reconstructed[2], reconstructed[1]);
	}
	/**
	 * Pops in reverse, so the saved left returns to slot 1, the saved current lands in slot 0 as
	 * the new right, and the saved right lands in slot 2, for both ints and floats.
	 */
	void unstack_pv()
	{
		copyDfloat(fstack[--fsp], reconstructed[2]);
		copyDfloat(fstack[--fsp], reconstructed[1]);
		copyDfloat(fstack[--fsp], reconstructed[0]);

		copyDint(istack[--isp], ancestor[2]);
		copyDint(istack[--isp], ancestor[1]);
		copyDint(istack[--isp], ancestor[0]);
	}

	/* March in per-face binding. */
	void marchRight_pf()
	{
		// Per-face marching is the same in both directions.
		marchLeft_pf();
	}
	void marchLeft_pf()
	{
		// Shifts the face history one step, oldest copy first so that no slot is overwritten
		// before it has moved.
		copyDint(ancestor[1], ancestor[2]);
		copyDint(ancestor[0], ancestor[1]);
		copyDint(current[0], ancestor[0]);
	}
	void stack_pf()
	{
		copyDint(ancestor[1], istack[isp++]);
		copyDint(ancestor[0], istack[isp++]);
		copyDint(current[0], istack[isp++]);

		copyDint(ancestor[1], ancestor[2]);
		copyDint(ancestor[0], ancestor[1]);
		copyDint(current[0], ancestor[0]);
	}
	void unstack_pf()
	{
		// Leaves the slots as stack_pf left them after its shift: saved current in 0, old slot 0
		// in 1, old slot 1 in 2.
		copyDint(istack[--isp], ancestor[0]);
		copyDint(istack[--isp], ancestor[1]);
		copyDint(istack[--isp], ancestor[2]);
	}

	// For per corner operation, ancestor points to the vertices of
	// previous triangle, while current points to the vertices of
	// the current triangle.
	void marchRight_pc()
	{
		// Per-corner ancestors take corners 2 and 1 of the current triangle when moving right, and
		// corners 0 and 2 when moving left.
		copyDint(current[2], ancestor[0]);
		copyDint(current[1], ancestor[1]);
	}
	void marchLeft_pc()
	{
		copyDint(current[0], ancestor[0]);
		copyDint(current[2], ancestor[1]);
	}
	void stack_pc()
	{
		copyDint(current[0], istack[isp++]);
		copyDint(current[2], istack[isp++]);
		copyDint(current[2], ancestor[0]);
		copyDint(current[1], ancestor[1]);
	}
	void unstack_pc()
	{
		// Restores corner 0 into slot 0 and corner 2 into slot 1, the state marchLeft_pc would
		// give.
		copyDint(istack[--isp], ancestor[1]);
		copyDint(istack[--isp], ancestor[0]);
	}
	
	/*Decoding of a root triangle*/
	
	
	
	void decodeRT(int[] g, WrlReaderMp4 ar)
	{
		switch(binding)
		{
		case PB_PER_VERTEX:   decodeRT_pv(g,ar);  break;
		case PB_PER_FACE:     decodeRT_pf(g,ar);  break;
		case PB_PER_CORNER:   decodeRT_pc(g,ar);  break;
		}
	}
	void decodeRT_pv(int[] g, WrlReaderMp4 ar)
	{
		int                indL, indR, indC;
		
		int[] left, right, center;
		if (debug) System.out.printf("...new\n");
		// The three vertex indices and visited flags are all taken from g.
		indR = WrlReaderMp4.indGetRightVertex(g);
		indL = WrlReaderMp4.indGetLeftVertex(g);
		indC = WrlReaderMp4.indGetVertex(g);
	if (debug) System.out.printf("indices: %d %d %d\n",indL,indR,indC);

		// These names alias the rows, so decoding into them fills the slots directly.
		left     = ancestor[1];
		right = ancestor[0];
		center   = current[0];

		/*Decode three vertices*/
		/*Right Vertex*/
		/*Possibly visited*/
		if (WrlReaderMp4.indGetRightVisited(g))
		{	
			copyDint(data[indR],right);
		}
		else
		{
			// An unvisited vertex is read raw and stored so a later visit reuses it.
			decodeRootSample(right,ar);
			copyDint(right,data[indR]);
		}
		iquant(right,reconstructed[0]);
	if (debug) System.out.printf("right: %d,%d,%d\n",right[0],right[1],right[2]);
	if (debug) System.out.printf("iright: %f,%f,%f\n",reconstructed[0][0],reconstructed[0][1],reconstructed[0][2]);
		// Slot 2 also gets the right, so all three ancestor slots hold a value.
		copyDint(right,ancestor[2]);


		/*Left Vertex*/
		/*Possibly visited*/
		if (WrlReaderMp4.indGetLeftVisited(g))
		{	
			copyDint(data[indL],left);
		}
		else
		{	
			decodeSample(left,ar);
			// With all three inputs equal and the weights summing to 1 the prediction is the
			// right's value: right 10 plus residual -3 gives 7.
			predictE(right,right,right,left);
			copyDint(left,data[indL]);
		}
		iquant(left,reconstructed[1]);
	if (debug) System.out.printf("left    : %d,%d,%d\n",left[0],left[1],left[2]);
	if (debug) System.out.printf("ileft   : %f,%f,%f\n",reconstructed[1][0],reconstructed[1][1],reconstructed[1][2]);
		/*Central Vertex*/
		/*Possibly visited*/
		if (WrlReaderMp4.indGetVisited(g))
		{	
			copyDint(data[indC],center);
		}
		else
		{	
			decodeSample(center,ar);
			// The center is predicted from the left in the first weight and the right in the rest.
			predictE(right,right,left,center);
			copyDint(center,data[indC]);
		}
		iquant(center,reconstructed[2]);

	if (debug) System.out.printf("center  : %d,%d,%d\n",center[0],center[1],center[2]);
	if (debug) System.out.printf("icenter : %f,%f,%f\n",reconstructed[2][0],reconstructed[2][1],reconstructed[2][2]);
	}
	
	
	void decodeRT_pf(int[] g, WrlReaderMp4 ar)
	{	
		int[]    center = current[0];
		// Mask of quant low bits, e.g. quant 8 gives 255.
		int      m = (1<<quant)-1;
		/*If polygon, then decode according to triangle prediction*/
		if (WrlReaderMp4.indGetPoly(g)) {
			// A per-face value is read only when g flags a polygon; otherwise current[0] and
			// reconstructed[2] keep their earlier values.
			decodeRootSample(center,ar);

			center[0] = (center[0]) & m;
			center[1] = (center[1]) & m;
			center[2] = (center[2]) & m;

			iquant(center,reconstructed[2]);
			}
	}
	
	void decodeRT_pc(int[] g, WrlReaderMp4 ar)
	{
		int[] left, right, center;
	if (debug) System.out.printf("...newPC\n");
		
		// Corners 0, 1 and 2 of the current triangle are the right, left and center.
		right = current[0];
		left = current[1];
		center = current[2];

		/*Right Vertex*/
		decodeRootSample(right,ar);
		iquant(right,reconstructed[0]);
		if (debug) System.out.printf("Ipos: %f,%f,%f\n",reconstructed[0][0],reconstructed[0][1],reconstructed[0][2]);

		/*Left Vertex, predicted from the right one*/
		ancestor[1][0] = right[0];
		ancestor[1][1] = right[1];
		ancestor[1][2] = right[2];
		decodeSample(left,ar);
		predictE(ancestor[1],ancestor[1],ancestor[1],left);
		iquant(left,reconstructed[1]);
		if (debug) System.out.printf("Ipos: %f,%f,%f\n",reconstructed[1][0],reconstructed[1][1],reconstructed[1][2]);

		/*Center Vertex, predicted from the right one*/
		ancestor[2][0] = right[0];
		ancestor[2][1] = right[1];
		ancestor[2][2] = right[2];
		decodeSample(center,ar);
		predictE(ancestor[2],ancestor[2],ancestor[2],center);
		iquant(center,reconstructed[2]);
		if (debug) System.out.printf("Ipos: %f,%f,%f\n",reconstructed[2][0],reconstructed[2][1],reconstructed[2][2]);

		
	}
	
	
	/* Decoding in Triangle */
	void decodeT(int[] g, WrlReaderMp4 ar)
	{
		switch (binding)
		{
		case PB_PER_VERTEX:   decodeT_pv(g,ar); break;
		case PB_PER_FACE:     decodeT_pf(g,ar); break;
		case PB_PER_CORNER:   decodeT_pc(g,ar); break;
		}
	}
	void decodeT_pv(int[] g, WrlReaderMp4 ar)
	{
		int[] c;
		int indC;
		int[] left, right, center;


		left = ancestor[1];
		right = ancestor[0];
		center = current[0];

		
		indC = WrlReaderMp4.indGetVertex(g);
		c = center;

		/*Central Vertex*/
		/*Possibly visited*/
		if (WrlReaderMp4.indGetVisited(g))
		{
			copyDint(data[indC],c);
		}
		else
		{
			decodeSample(c,ar);
			// Weights pair with right, left, then slot 2; with weights 1, 1, -1, right 10, left 20
			// and slot 2 12 predict 18.
			predictE(ancestor[2],left,right,c);
			copyDint(c, data[indC]);
		}

		iquant(c,reconstructed[2]);

	}
	
	void decodeT_pf(int[] g, WrlReaderMp4 ar)
	{
		int[]    c, left, right, center;
		int      m = (1<<quant)-1;

		left     = ancestor[1];
		right = ancestor[0];
		center   = current[0];

		/*If polygon, then decode according to triangle prediction*/
		if (WrlReaderMp4.indGetPoly(g)) {
			c = center;
			decodeSample(c,ar);
			// The mask below also wraps an unpredicted residual: quant 4 and residual -1 give 15.
			predictE(ancestor[2],left,right,c);

			c[0] = (c[0]) & m;
			c[1] = (c[1]) & m;
			c[2] = (c[2]) & m;
			iquant(c,reconstructed[2]);
			}
	
	}
	
	void decodeT_pc(int[] g, WrlReaderMp4 ar)
	{
		int[] left, right, center;


		
		right = current[0];
		left = current[1];
		center = current[2];

		/*Right Vertex*/
		if (WrlReaderMp4.indGetPoly(g))
		{
			decodeSample(right,ar);
			predictE(ancestor[0],ancestor[0],ancestor[0],right);
		}
		else
		{
			right[0] = ancestor[0][0];
			right[1] = ancestor[0][1];
			right[2] = ancestor[0][2];
		}
		iquant(right,reconstructed[0]);

		/*Left Vertex*/
		if (WrlReaderMp4.indGetPoly(g))
		{
			decodeSample(left,ar);
			predictE(ancestor[1],ancestor[1],ancestor[1],left);
		}
		else
		{
			left[0] = ancestor[1][0];
			left[1] = ancestor[1][1];
			left[2] = ancestor[1][2];
		}
		iquant(left,reconstructed[1]);


		/*Central Vertex, predicted from the right one*/
		ancestor[2][0] = right[0];
		ancestor[2][1] = right[1];
		ancestor[2][2] = right[2];
		decodeSample(center,ar);
		predictE(ancestor[2],ancestor[2],ancestor[2],center);
		iquant(center,reconstructed[2]);
		
	}
	

	
/*
Function for decoding the header of a property
*/

	void decodeHeader(WrlReaderMp4 ar)
	{
		int j;
		float c;

	if (debug) System.out.printf("decodeHeader\n");
		// Field order: 2-bit binding, a box flag with its floats, 5-bit quant, 2-bit prediction
		// mode, then for predicted modes a 2-bit weight count and the weights.
		binding = (int)ar.get_uimsbf(2);
	if (debug) System.out.printf("binding=%d \n",binding);
		if (binding != PB_NONE)
		{
			bbox_corner = new float[_dim];
			for(j = 0;j < _dim ;j++) { bbox_corner[j] = 0.0f;
	if (debug) System.out.printf("init\n");
			}
			bbox_size=1.0f;
			if (ar.get_bool())
				bboxDecode(ar);

		/* Read per-property quantization */
			quant = (int)ar.get_uimsbf(5);
	if (debug) System.out.printf("quant=%d\n",quant);
			/*Setup parameters for dequantization*/
			ibins = 1.0f / ((1<<quant) - 1);

		/* Read property prediction method*/
		pred_type = (int)ar.get_uimsbf(2);

	if (debug) System.out.printf("pred_type=%d\n",pred_type);
			if ( pred_type == PP_TREE || pred_type == PP_PARALLELOGRAM)
			{
				nlambda = (int)ar.get_uimsbf(2);
				if (nlambda > 0 )
				{
					lambda = new float[nlambda];
					for (c=1.0f, j = 0;j < nlambda-1 ; j++) {
						// Each read weight is a signed (quant+3)-bit value scaled by 2^quant:
						// quant 8 and raw 384 give 1.5, and with two weights the last is then 1 -
						// 1.5 = -0.5. A count of 0 reads no weights.
						lambda[j] = (float)(ar.get_simsbf(quant+3)) / (1<<quant);
						c -= lambda[j];
					}
					lambda[nlambda-1] = c;
				}
			}
			
			// Model contexts
			mk = new int[96][];
			  for (int ii= 0; ii < 96 ;ii++)
			  {
			  mk[ii] = _ar.newQstate();
			  }
		}
	}
	

	/*
	Function for decoding the bounding box parameters
	*/

	void bboxDecode(WrlReaderMp4 ar)
	{
		int i; 
	if (debug) System.out.printf("In bboxDecode\n");
		// Reads _dim corner floats, then one size float.
		for (i=0;i<_dim;i++)
		bbox_corner[i] = ar.get_ieeefp();
		bbox_size = ar.get_ieeefp();
	

		

	if (debug) System.out.printf(" corner    %.2f %.2f %.2f\n",bbox_corner[0],bbox_corner[1],bbox_corner[2]);
	if (debug) System.out.printf(" size      %.2f\n",bbox_size);
	}
	
	
	
	void freemem()
	{
		// The model contexts, weights and box are kept; allocmem must run again before decoding.
		ancestor = null;
		current  = null;
		reconstructed = null;
		istack   = null;
		fstack   = null;
		data  = null;
	}
	
	void iquant(int[] q, float[] iq)
	{
		int i;

		// Linear case: quant 8, q 255, size 2 and corner -1 give 255/255*2-1 = 1.
		if (normal)
			iquantNormal(q,iq);
		else
			for (i=0;i<_dim;i++)
				iq[i] = q[i] * ibins * bbox_size +  bbox_corner[i];
		
	}

	void iquantNormal(int[] q, float[] iq)
	{
		int  qmaxhat;
		int  k, m, offset, l, tmp, sign;
		double root;
		float norm, alpha,beta,gamma; 
		float[] eps = {0.33333334f,0.6666667f};

		/*Reconstruction for code*/
		k = quant-3; /*Quantize parameter field*/
		l = ((1<<(k))-1);
		qmaxhat = (1<<(k>>1));

		offset = q[0] & l;


		// Example with quant 7: k 4 and qmaxhat 4; q[0] 0 gives offset 0, root floor(4-4) = 0, m
		// 0, alpha and beta eps[0], and gamma 4 minus both.
		root   = Math.floor(qmaxhat - (float)Math.sqrt((float)((1<<(k))-offset)));
		m      = offset + (int)root*(int)root;
		tmp = m & 1;
		alpha = ((m>>1) & (qmaxhat - 1)) + eps[tmp];
		beta   =  (float)root + eps[tmp];
		gamma  = qmaxhat - alpha - beta;

		// The direction is normalized to length bbox_size; the corner is not added.
		norm = bbox_size * 1.0f / (float)Math.sqrt(alpha*alpha+beta*beta+gamma*gamma);

		iq[0] = alpha * norm;
		iq[1] = beta * norm;
		iq[2] = gamma * norm;

		/*Reconstruction for sign*/
		sign = q[0] >> k;
		/*Use sign to decide signs*/
		if ((sign & 0x4)==0x4)
			iq[0] = -iq[0];
		if ((sign & 0x2)==0x2)
			iq[1] = -iq[1];
		if ((sign & 0x1)==0x1)
			iq[2] = -iq[2];
	}
	
	void predictE(int[] a, int[] b, int[] c, int[] x)
	{
		int i, j;
		float xt;

		/*Check if property is predicted*/
		if (pred_type == PP_PARALLELOGRAM || pred_type == PP_TREE) {

			// For each component the weights pair with c, b, then a for every later weight; the
			// sum is rounded half away from zero (2.5 to 3, -2.5 to -3), added to the residual,
			// and masked to quant bits.
			for (j=0;j<_dim;j++) {
				for(i = 0, xt=0.0f;i < nlambda ; i++) {
					switch(i) {
						case 0:
							xt += lambda[i] * c[j];
							break;
						case 1:
							xt += lambda[i] * b[j];
							break;
						default:
							xt += lambda[i] * a[j];
					}
				}
				// Round the prediction to the nearest integer
				if (xt > 0.0f)
					x[j] = x[j] + (int)(xt+0.5f);
				else
					x[j] = x[j] + (int)(xt-0.5f);
				// Wrap the result to quant bits
				x[j] = x[j] & ( (1<<quant)-1 );
			}
		}
	}


}
