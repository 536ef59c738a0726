package mesh;

/**
 * The class <code>Polylines</code>
 * represents a set of polylines.
 */
public class Polylines implements PolylinesPublic {

    private VecInt _coordIndex = null;
    /**
     * _polyline holds the start offset of each polyline in _coordIndex plus one entry past the
     * last -1, so it has one more entry than there are polylines.
     */
    private VecInt _polyline = null;

    public Polylines(VecInt coordIndex)
    {
        _polyline = new VecInt();
        _polyline.pushBack(0);
	setCoordIndex(coordIndex);
    }

    /**
     * Sets the array of indices.
     */
    public void setCoordIndex(VecInt coordIndex)
    {
        // The caller's vector is stored by reference and gets a final -1 appended if it is
        // missing.
        _coordIndex = coordIndex;

        _polyline.erase();
        _polyline.pushBack(0);

        if ( _coordIndex == null || _coordIndex.size() <= 0 )
        {
	    // EMPTY
        }
        else
        {
	    if ( _coordIndex.getBack() >= 0 ) 
	    { 
		_coordIndex.pushBack(-1); 
	    }
            for ( int i = 0; i < _coordIndex.size(); i++)
            {
            	// Any negative entry ends a polyline. 0,1,2,-1,3,4 becomes 0,1,2,-1,3,4,-1 with
            	// starts 0,4,7, so polyline 1 has two indices.
            	if ( _coordIndex.get(i) < 0 )
            	{
		    _polyline.pushBack(i+1);
            	}
            }
        }
    }

    /**
     * Returns the number of vertices, i.e. one more than the greatest
     * index in the array _coordIndex. It may be bigger than the
     * number of vertices in the set of polylines, if some vertices
     * are not used by a polyline.
     */
    public int getNumberOfVertices()
    {
        int vertexCount = 0;

        if ( _coordIndex != null )
        {
            for ( int i = 0; i < _coordIndex.size(); i++ )
            {
                int index = _coordIndex.get(i);

                if ( index >= vertexCount )
                    vertexCount = index + 1;
            }
        }
        return vertexCount;
    }

    /**
     * Returns the array of indices.
     */
    public VecInt getCoordIndex() { return _coordIndex; }

    public int getNumberOfPolylines()
    {
	return _polyline.size()-1;
    }

    public int getNumberOfPolylineIndices( int polyline )
    {
	// The terminating -1 is excluded from the count.
	return _polyline.get(polyline+1)-_polyline.get(polyline)-1;
    }

    public int getPolylineCoordIndex( int polyline, int vertex )
    {
	return _coordIndex.get(_polyline.get(polyline)+vertex);
    }

    public void setPolylineCoordIndex( int polyline, int vertex, int index )
    {
	_coordIndex.set(_polyline.get(polyline)+vertex, index);
    }
}
