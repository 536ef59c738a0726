/*
 * Holds a tetrahedral mesh in flat vectors, four vertex indices per tetrahedron, three coordinates
 * per vertex and _dimensionValues floats per vertex, plus a synchronized done flag that threads
 * filling or using the mesh signal each other with.
 */
package mesh;

public class TetraMesh
{
    public static final String HEADER = "#TETRAMESH V1.0";

    private boolean _debug = false;
    private boolean _done  = false;
    private int     _dimensionValues = 1;
    private VecInt  _tetrahedra = new VecInt();
    private VecFloat _coord = new VecFloat();
    private VecFloat _values = new VecFloat();

    /**
     * Clears the geometry and resets the value dimension to 1, but leaves the debug and done flags
     * as they are.
     */
    public void erase()
    {
        _tetrahedra.erase();
        _coord.erase();
        _dimensionValues = 1;
        _values.erase();
    }

    //
    // Getters/Setters
    //

    public boolean getDebug() { return _debug; }
    public void    setDebug( boolean debug ) { _debug = debug; }

    public int getNumberOfTetrahedra() { return _tetrahedra.size()/4; }
    public int getNumberOfVertices()   { return _coord.size()/3; }
    public int getNumberOfValues()
    {
        // Guards the division, so a dimension of zero or less reports no values.
        return( (_dimensionValues>0)? _values.size()/_dimensionValues : 0);
    }

    public int      getDimensionValues() { return _dimensionValues; }
    public void     setDimensionValues(int dimension) { _dimensionValues = dimension; }
    public VecInt   getTetrahedra()   { return _tetrahedra; }
    public VecFloat getCoord()    { return _coord; }
    public VecFloat getValues() { return _values; }

    public synchronized void setDone(boolean done) { _done = done; notifyAll(); }
    public synchronized boolean getDone() { return _done; }
    public synchronized void waitUntilDone()
    {
        // Loops to recheck the flag after each wakeup; an interrupt ends the wait even while the
        // flag is still false.
        while ( _done == false )
        {
            try {
                wait(); 
            }
            catch(InterruptedException e) { break; }
        }
    }

}
