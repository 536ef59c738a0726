/*
 * Holds a 4x4 affine transform as sixteen floats in row-major order, with the translation in
 * indices 3, 7 and 11, and applies it to points and normals. A matrix is built as identity, as a
 * copy, from a transform node's fields, or as the product of two matrices, which _multiply writes
 * into the new object's own array. In a product the right operand acts on a point first, so
 * WrlMatrix(matrix, transform) applies the node's transform before the given matrix.
 */
package wrl;

//
//    WrlMatrix
//
public class WrlMatrix implements WrlMatrixPublic
{
    /**
     * Every constructor assigns a fresh 16-element array, so no two matrices share their values.
     */
    private float[] _m = null;      // values of matrix

// constructor without arguments - identity matrix
public WrlMatrix()
    {
    _m = new float[16];     // values of matrix
    _m[0] = 1; _m[1] = 0; _m[2] = 0; _m[3] = 0;
    _m[4] = 0; _m[5] = 1; _m[6] = 0; _m[7] = 0;
    _m[8] = 0; _m[9] = 0; _m[10] = 1; _m[11] = 0;
    _m[12] = 0; _m[13] = 0; _m[14] = 0; _m[15] = 1;
    }


// constructor with WrlMatrix
// (copy matrix or identity matrix if given matrix is null)
public WrlMatrix(WrlMatrix matrix)
    {
    _m = new float[16];     // values of matrix
    if (matrix == null)
        {
        _m[0] = 1; _m[1] = 0; _m[2] = 0; _m[3] = 0;
        _m[4] = 0; _m[5] = 1; _m[6] = 0; _m[7] = 0;
        _m[8] = 0; _m[9] = 0; _m[10] = 1; _m[11] = 0;
        _m[12] = 0; _m[13] = 0; _m[14] = 0; _m[15] = 1;
        }
    else
        {
        _m[0] = matrix._m[0]; _m[1] = matrix._m[1];
        _m[2] = matrix._m[2]; _m[3] = matrix._m[3];
        _m[4] = matrix._m[4]; _m[5] = matrix._m[5];
        _m[6] = matrix._m[6]; _m[7] = matrix._m[7];
        _m[8] = matrix._m[8]; _m[9] = matrix._m[9];
        _m[10] = matrix._m[10]; _m[11] = matrix._m[11];
        _m[12] = matrix._m[12]; _m[13] = matrix._m[13];
        _m[14] = matrix._m[14]; _m[15] = matrix._m[15];
        }
    }


/**
 * The offsets go in the last column, where transformPoint adds them after the 3x3 part.
 */
private static float[] _makeTranslation(float translation[])
    {
    float mat[] = new float[16];
    mat[0] = 1; mat[1] = 0; mat[2] = 0; mat[3] = translation[0];
    mat[4] = 0; mat[5] = 1; mat[6] = 0; mat[7] = translation[1];
    mat[8] = 0; mat[9] = 0; mat[10] = 1; mat[11] = translation[2];
    mat[12] = 0; mat[13] = 0; mat[14] = 0; mat[15] = 1;
    return mat;
    }


private static float[] _makeScale(float scale[])
    {
    float mat[] = new float[16];
    mat[0] = scale[0]; mat[1] = 0; mat[2] = 0; mat[3] = 0;
    mat[4] = 0; mat[5] = scale[1]; mat[6] = 0; mat[7] = 0;
    mat[8] = 0; mat[9] = 0; mat[10] = scale[2]; mat[11] = 0;
    mat[12] = 0; mat[13] = 0; mat[14] = 0; mat[15] = 1;
    return mat;
    }


/**
 * Returns a 3x3 row-major rotation (nine floats, not sixteen) from x, y, z and an angle in
 * radians, as c*I + s*[axis]x + t*axis*axisT; the axis is used as given, so only a unit axis gives
 * a pure rotation. Example: axis (0,0,1) and angle pi/2 give c=0, s=1, t=1 and rows (0,-1,0),
 * (1,0,0), (0,0,1), which turn (1,0,0) into (0,1,0).
 */
private static float[] _makeRotation(float rotation[])
    {
    float mat[] = new float[9];
    // angle of rotation is zero
    if (rotation[3] == 0)
        {
        // A zero angle gives the exact identity for any axis, including a zero axis.
        mat[0] = 1; mat[1] = 0; mat[2] = 0;
        mat[3] = 0; mat[4] = 1; mat[5] = 0;
        mat[6] = 0; mat[7] = 0; mat[8] = 1;
        }
    else
        {
        // these are initialized for a right-handed coordinate system
        float x = rotation[0];
        float y = rotation[1];
        float z = rotation[2];
        float c = (float)Math.cos(rotation[3]);
        float s = (float)Math.sin(rotation[3]);
        float t = 1 - c;
        mat[0] = c + t * x * x; mat[1] = - s * z + t * x * y; mat[2] = s * y + t * x * z;
        mat[3] = s * z + t * x * y; mat[4] = c + t * y * y; mat[5] = - s * x + t * y * z;
        mat[6] = - s * y + t * x * z; mat[7] = s * x + t * y * z; mat[8] = c + t * z * z;
        }
    return mat;
    }


// matrix of a transform node (rotation, scale with scale orientation,
// center and translation); identity matrix for any other parent
public WrlMatrix(WrlParent parent)
    {
    _m = new float[16];     // values of matrix
    // For a transform node a point p ends up at R*SR*S*SRt*(p - center) + center + translation.
    if (parent instanceof WrlTransform)
        {
        WrlTransform transform = (WrlTransform)parent;
        // mat1 = SR * diag(scale) * SR transposed; the transpose acts as the inverse, which
        // matches only when SR is orthonormal, that is, when its axis has unit length.
        float soRot[] = _makeRotation(transform.getScaleOrientation());
        float scale[] = transform.getScale();
        float mat1[] = new float[9];
        for (int i = 0, ii = 0; i < 3; i++, ii += 3)
            {
            for (int j = 0, jj = 0; j < 3; j++, jj += 3)
                {
		        mat1[ii + j] = (float)0.0;
		        for (int k = 0; k < 3; k++)
                    {
		            mat1[ii + j] += soRot[ii + k] * scale[k] * soRot[jj + k];
                    }
                }
            }
        // mat2 = R * mat1, so points are scaled along the oriented axes before they are rotated.
        float rot[] = _makeRotation(transform.getRotation());
        float mat2[] = new float[9];
        for (int i = 0, ii = 0; i < 3; i++, ii += 3)
            {
            for (int j = 0, jj = 0; j < 3; j++, jj += 3)
                {
		        mat2[ii + j] = (float)0.0;
		        for (int k = 0, kk = 0; k < 3; k++, kk += 3)
                    {
		            mat2[ii + j] += rot[ii + k] * mat1[kk + j];
                    }
                }
            }
	 float center[] = transform.getCenter();
	 float translation[] = transform.getTranslation();
	 float trans[] = new float[3];
        // The translation column is center + translation - mat2*center, so scaling and rotation
        // happen about center. Example: scale 2, no rotation, center (1,0,0) and zero translation
        // give trans[0] = 1 - 2 = -1, so (1,0,0) stays put and (2,0,0) goes to 3.
        for (int i = 0, ii = 0; i < 3; i++, ii += 3)
            {
		        trans[i] = center[i] + translation[i];
		        for (int j = 0; j < 3; j++)
			    trans[i] -= mat2[ii + j] * center[j];
            }
        _m[0] = mat2[0]; _m[1] = mat2[1];
        _m[2] = mat2[2]; _m[3] = trans[0];
        _m[4] = mat2[3]; _m[5] = mat2[4];
        _m[6] = mat2[5]; _m[7] = trans[1];
        _m[8] = mat2[6]; _m[9] = mat2[7];
        _m[10] = mat2[8]; _m[11] = trans[2];
        _m[12] = 0; _m[13] = 0; _m[14] = 0; _m[15] = 1;
        }
    else
        {
        // Null and any parent that is not a transform fail the instanceof test and get identity.
        _m[0] = 1; _m[1] = 0; _m[2] = 0; _m[3] = 0;
        _m[4] = 0; _m[5] = 1; _m[6] = 0; _m[7] = 0;
        _m[8] = 0; _m[9] = 0; _m[10] = 1; _m[11] = 0;
        _m[12] = 0; _m[13] = 0; _m[14] = 0; _m[15] = 1;
        }
    }


/**
 * Writes out = mat1 * mat2, with entry (i,j) the sum over k of a[i][k]*b[k][j]. It reads a and b
 * while filling ab, so out must not share an array with either operand; each caller here passes
 * its own new array. If any argument is null, nothing is written.
 */
private void _multiply(WrlMatrix mat1, WrlMatrix mat2, WrlMatrix out)
    {
    if ((mat1 != null) && (mat2 != null) && (out != null))
        {
        float a[] = mat1._m;
        float b[] = mat2._m;		 
		float[] ab = out._m;
        for (int i = 0, j1 = 0; i < 4; i++, j1 += 4)
        	{
        	for (int j = 0, j2 = 0; j < 4; j++, j2 += 4)
        		{
        		ab[j1 + j] = (float)0.0;
        		for (int k = 0, k1 = 0; k < 4; k++, k1 += 4)
        			{
        			ab[j1 + j] += a[j1 + k] * b[k1 + j];
        			}
        		}
        	}
		}
    }


public WrlMatrix(WrlMatrix mat1, WrlMatrix mat2)
    {
    _m = new float[16];     // values of matrix
    // If mat1 or mat2 is null the product is skipped, and this matrix stays all zeros, not
    // identity.
    _multiply(mat1, mat2, this);
    }


// multiply matrix with matrix of transform node
public WrlMatrix(WrlMatrix mat1, WrlTransform transform)
    {
    _m = new float[16];     // values of matrix
    WrlMatrix mat2 = new WrlMatrix(transform);
    _multiply(mat1, mat2, this);
    }


public WrlMatrix(WrlTransform parent1, WrlTransform parent2)
    {
    _m = new float[16];     // values of matrix
    // The result is parent1's matrix times parent2's, so parent2's transform acts on points first.
    WrlMatrix mat1 = new WrlMatrix(parent1);
    WrlMatrix mat2 = new WrlMatrix(parent2);
	_multiply(mat1, mat2, this);
    }


// normals go by the inverse transpose of the 3x3 part (its cofactors over
// the determinant), scaled back to the length of the given normal
public void transformNormal(float[] in, float[] out)
    {
    // The c values are the cofactors of the upper-left 3x3 block, so before rescaling out = det *
    // inverse-transpose * in.
    float c00 = _m[5] * _m[10] - _m[6] * _m[9], c01 = _m[6] * _m[8] - _m[4] * _m[10], c02 = _m[4] * _m[9] - _m[5] * _m[8];
    float c10 = _m[2] * _m[9] - _m[1] * _m[10], c11 = _m[0] * _m[10] - _m[2] * _m[8], c12 = _m[1] * _m[8] - _m[0] * _m[9];
    float c20 = _m[1] * _m[6] - _m[2] * _m[5], c21 = _m[2] * _m[4] - _m[0] * _m[6], c22 = _m[0] * _m[5] - _m[1] * _m[4];
    // in is read again after out[0] is written, so in and out must be different arrays.
    out[0] = c00 * in[0] + c01 * in[1] + c02 * in[2];
    out[1] = c10 * in[0] + c11 * in[1] + c12 * in[2];
    out[2] = c20 * in[0] + c21 * in[1] + c22 * in[2];
    // Because the cofactors carry the sign of the determinant, f is negated when det is negative.
    // The direction is then inverse-transpose * in itself. Example: the mirror diag(-1,1,1) has
    // det -1 and c00 = 1; normal (1,0,0) gives out (1,0,0) and f = -1, so out ends as (-1,0,0).
    double lOut = Math.sqrt(out[0] * out[0] + out[1] * out[1] + out[2] * out[2]);
    // A zero result, from a zero input or a block whose cofactors send it to zero, stays the zero
    // vector.
    if (lOut > 0)
        {
        float f = (float)(Math.sqrt(in[0] * in[0] + in[1] * in[1] + in[2] * in[2]) / lOut);
        if (_m[0] * c00 + _m[1] * c01 + _m[2] * c02 < 0) f = -f;   // determinant
        out[0] *= f; out[1] *= f; out[2] *= f;
        }
    }


public void transformPoint(float[] in, float[] out)
    {
    // Treats the point as having w = 1, so the translation column is added; the bottom row is
    // never read. in and out must be different arrays, because in[0] is read again after out[0] is
    // set.
    out[0] = _m[0] * in[0] + _m[1] * in[1] + _m[2] * in[2] + _m[3];
    out[1] = _m[4] * in[0] + _m[5] * in[1] + _m[6] * in[2] + _m[7];
    out[2] = _m[8] * in[0] + _m[9] * in[1] + _m[10] * in[2] + _m[11];
    }

};
