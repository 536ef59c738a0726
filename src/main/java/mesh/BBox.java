/*
 * Models an axis-aligned box in any number of dimensions, built from explicit corners, from the
 * extent of a flat coordinate list, or as a unit box, with an option to make every side as long as
 * the longest. Each constructor widens zero-width axes, fills coord and coordIndex with corner
 * points and edge indices through resetCoord, and sets _step to the longest side. Setters and
 * shifts change the shared arrays and rebuild the geometry. Getters hand out the live arrays, so
 * writing through them skips both the center update and the rebuild until resetCoord is called.
 */
package mesh;

public class BBox implements BBoxPublic
{
	
	private float[] _min		= null;
	private float[] _max		= null;
	private float[] _center	= null;
	/**
	 * Distance that indxInc and indxDec move the box: the longest side after construction, or the
	 * half-width chosen by makeSubBox.
	 */
	private float _step		= 0;
	
	/**
	 * Corner points flattened with getDimension values per vertex; coordIndex holds edges as two
	 * vertex numbers followed by -1.
	 */
	VecFloat coord				= null;
	VecInt coordIndex			= null;

	public BBox(int new_dim, float[] new_min, float[] new_max, boolean new_cube)
	{
		coord			= new VecFloat();
		coordIndex	= new VecInt();
		if (new_dim > 0 && new_min != null && new_max != null)
		{
			// Cloned so that cubing and widening below never alter the caller's arrays.
			_min		= new_min.clone();
			_max		= new_max.clone();
			_center	= new float[new_dim];
			for (int ind = 0; ind < new_dim; ind++)
			{
				_center[ind] = (_min[ind] + _max[ind]) / 2;
			}
			if (new_cube)
			{
				// Example: min {0,0} and max {4,2} give half-sides 2 and 1, so max_side is 2 and
				// center {2,1} yields min {0,-1} and max {4,3}.
				float max_side = 0;
				for (int ind = 0; ind < new_dim; ind++)
				{
					float side = (_max[ind] - _min[ind]) / 2;
					if (side > max_side){ max_side = side; }
				}
				for (int ind = 0; ind < new_dim; ind++)
				{
					_min[ind] = _center[ind] - max_side;
					_max[ind] = _center[ind] + max_side;
				}
			}
			// give flat axes a small extent based on the smallest non-zero half-side
			float min_side = 0;
			for (int ind = 0; ind < new_dim; ind++)
			{
				float side = (_max[ind] - _min[ind]) / 2;
				if (side > 0)
				{
					if (min_side == 0 || side < min_side)
					{
						min_side = side;
					}
				}
			}
			// If every axis is flat, the pad falls back to 0.05; otherwise a smallest half-side of
			// 2 gives a pad of 0.1 on each side of a flat axis.
			if (min_side == 0){ min_side = 1; }
			min_side *= 0.05f;
			for (int ind = 0; ind < new_dim; ind++)
			{
				if (_max[ind] == _min[ind])
				{
					_min[ind] -= min_side;
					_max[ind] += min_side;
				}
			}
			resetCoord();
			_step = this.getSide();
		}
	}
	
	public BBox(int new_dim, VecFloat new_coord, boolean new_cube)
	{
		coord			= new VecFloat();
		coordIndex	= new VecInt();
		if (new_dim > 0)
		{
			_min		= new float[new_dim];
			_max		= new float[new_dim];
			_center	= new float[new_dim];
			// Values past the last full row are ignored; with no full row, min, max and center
			// stay zero and each axis is later widened to -0.05..0.05.
			int rows = new_coord.size() / new_dim;
			if (rows > 0)
			{
				for (int ind = 0; ind < new_dim; ind++)
				{
					// The first row seeds min and max so later rows only need comparisons.
					float val = new_coord.get(ind);
					_min[ind] = val;
					_max[ind] = val;
				}
				for (int cl = 1; cl < rows; cl++)
				{
					for (int ind = 0; ind < new_dim; ind++)
					{
						float val = new_coord.get(new_dim * cl + ind);
						if (val < _min[ind]){ _min[ind] = val; }
						if (val > _max[ind]){ _max[ind] = val; }
					}
				}
				for (int ind = 0; ind < new_dim; ind++)
				{
					_center[ind] = (_min[ind] + _max[ind]) / 2;
				}
			}
			if (new_cube)
			{
				float max_side = 0;
				for (int ind = 0; ind < new_dim; ind++)
				{
					float side = (_max[ind] - _min[ind]) / 2;
					if (side > max_side){ max_side = side; }
				}
				for (int ind = 0; ind < new_dim; ind++)
				{
					_min[ind] = _center[ind] - max_side;
					_max[ind] = _center[ind] + max_side;
				}
			}
			// give flat axes a small extent based on the smallest non-zero half-side
			float min_side = 0;
			for (int ind = 0; ind < new_dim; ind++)
			{
				float side = (_max[ind] - _min[ind]) / 2;
				if (side > 0)
				{
					if (min_side == 0 || side < min_side)
					{
						min_side = side;
					}
				}
			}
			if (min_side == 0){ min_side = 1; }
			min_side *= 0.05f;
			for (int ind = 0; ind < new_dim; ind++)
			{
				if (_max[ind] == _min[ind])
				{
					_min[ind] -= min_side;
					_max[ind] += min_side;
				}
			}
			resetCoord();
			_step = this.getSide();
		}
	}
	
	/**
	 * Unit box from 0 to 1 on every axis; the flat-axis pass below changes nothing here because
	 * every side is 1.
	 */
	public BBox(int new_dim)
	{
		coord			= new VecFloat();
		coordIndex	= new VecInt();
		if (new_dim > 0)
		{
			_min		= new float[new_dim];
			_max		= new float[new_dim];
			_center	= new float[new_dim];
			for (int ind = 0; ind < new_dim; ind++)
			{
				_min[ind] = 0.0f;
				_max[ind] = 1.0f;
				_center[ind] = 0.5f;
			}
			// give flat axes a small extent based on the smallest non-zero half-side
			float min_side = 0;
			for (int ind = 0; ind < new_dim; ind++)
			{
				float side = (_max[ind] - _min[ind]) / 2;
				if (side > 0)
				{
					if (min_side == 0 || side < min_side)
					{
						min_side = side;
					}
				}
			}
			if (min_side == 0){ min_side = 1; }
			min_side *= 0.05f;
			for (int ind = 0; ind < new_dim; ind++)
			{
				if (_max[ind] == _min[ind])
				{
					_min[ind] -= min_side;
					_max[ind] += min_side;
				}
			}
			resetCoord();
			_step = this.getSide();
		}
	}

	public void resetCoord()
	{
		coord.erase();
		coordIndex.erase();
		int new_dim = this.getDimension();
		// corner vertices: bit ind1 of ind0 selects max or min on axis ind1
		int cnt0 = 1 << new_dim;
		for (int ind0 = 0; ind0 < cnt0; ind0++)
		{
			for (int ind1 = 0; ind1 < new_dim; ind1++)
			{
				if ((ind0 & (1 << ind1)) != 0)
				{
					coord.pushBack(_max[ind1]);
				}
				else
				{
					coord.pushBack(_min[ind1]);
				}
			}
		}
		// edges along each axis, as index pairs terminated by -1
		for (int ind0 = 0; ind0 < new_dim; ind0++)
		{
			int cnt1 = 1 << (ind0);
			int cnt2 = 1 << (new_dim - ind0 - 1);
			for (int ind1 = 0; ind1 < cnt1; ind1++)
			{
				for (int ind2 = 0; ind2 < cnt2; ind2++)
				{
					// i0 inserts a zero bit at position ind0 between ind1 (low bits) and ind2
					// (high bits), and i1 sets that bit; with two axes this gives edges 0-1 and
					// 2-3 along axis 0, then 0-2 and 1-3 along axis 1.
					int i0 = ind1 | (ind2 << (ind0 + 1));
					int i1 = i0 | (1 << ind0);
					coordIndex.pushBack(i0);
					coordIndex.pushBack(i1);
					coordIndex.pushBack(-1);
				}
			}
		}
	}

	public int getDimension()
	{
		// Zero when the constructor got a non-positive dimension or null bounds.
		return _min != null ? _min.length : 0;
	}

	/**
	 * Copies element by element, so new_max must be at least as long as the box dimension; _step
	 * is left unchanged.
	 */
	public void setMax(float[] new_max)
	{
		for (int i = 0; i < _max.length; i++)
		{
			_max[i] = new_max[i];
			_center[i] = (_min[i] + _max[i]) / 2;
		}
		resetCoord();
	}
	
	public float[] getMax()
	{
		return _max;
	}
	
	public float getMax(int ind)
	{
		return _max[ind];
	}
	
	public void setMin(float[] new_min)
	{
		for (int i = 0; i < _min.length; i++)
		{
			_min[i] = new_min[i];
			_center[i] = (_min[i] + _max[i]) / 2;
		}
		resetCoord();
	}
	
	public float[] getMin()
	{
		return _min;
	}
	
	public float getMin(int ind)
	{
		return _min[ind];
	}
	
	public float[] getCenter()
	{
		return _center;
	}
	
	public float getCenter(int ind)
	{
		return _center[ind];
	}
	
	/**
	 * Returns the longest full side length, not a half-side.
	 */
	public float getSide()
	{
		float side = 0;
		int dim = _center.length;
		for (int ind = 0; ind < dim; ind++)
		{
			float len = (_max[ind] - _min[ind]);
			if (len > side){ side = len; }
		}
		return side;
	}

	public float getSide(int ind)
	{
		int dim = _center.length;
		// Out-of-range indices are clamped to the first or last axis instead of failing.
		if (ind < 0){ ind = 0; }
		if (ind >= dim){ ind = dim - 1; }
		return _max[ind] - _min[ind];
	}

	public VecFloat getCoord()
	{
		return coord;
	}
	
	public float getCoord(int indx)
	{
		return coord.get(indx);
	}
	
	public VecInt getCoordIndex()
	{
		return coordIndex;
	}
	
	public int getCoordIndex(int indx)
	{
		return coordIndex.get(indx);
	}
	
	/**
	 * Builds a box around this center with half-width getSide()/2^(level+1); example with side 8
	 * and level 2: step goes 4, 2, 1, so the sub-box spans center plus or minus 1, and level 0
	 * keeps half-width 4.
	 */
	public BBox makeSubBox(int level)
	{
		int new_dim = this.getDimension();
		BBox subBox = new BBox(new_dim);
		float[] subCenter = subBox.getCenter();
		float step;
		for (int ind = 0; ind < new_dim; ind++)
		{
			// Written through the live array returned by getCenter, as are max and min below,
			// which is why resetCoord is called explicitly afterwards.
			subCenter[ind] = _center[ind];
		}
		step = this.getSide() * 0.5f;
		while ((--level) >= 0)
		{
			step = step * 0.5f;
		}
		float[] subMax = subBox.getMax();
		for (int ind = 0; ind < new_dim; ind++)
		{
			subMax[ind] = _center[ind] + step;
		}
		float[] subMin = subBox.getMin();
		for (int ind = 0; ind < new_dim; ind++)
		{
			subMin[ind] = _center[ind] - step;
		}
		// Setting the half-width as the step makes each indxInc or indxDec move the sub-box by
		// half its own side.
		subBox._step = step;
		subBox.resetCoord();
		return subBox;
	}

	public void indxInc(int indx)
	{
		// An index outside the box dimension is silently ignored.
		if (indx >= 0 && indx < this.getDimension())
		{
			float step = _step;
			_min[indx] += step;
			_center[indx] += step;
			_max[indx] += step;
			resetCoord();
		}
	}

	public void indxDec(int indx)
	{
		if (indx >= 0 && indx < this.getDimension())
		{
			float step = _step;
			_min[indx] -= step;
			_center[indx] -= step;
			_max[indx] -= step;
			resetCoord();
		}
	}
	
}
