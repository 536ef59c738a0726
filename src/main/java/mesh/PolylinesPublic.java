/*
 * Declares the operations for reading and editing a set of polylines kept in one array of vertex
 * indices.
 */
package mesh;

public interface PolylinesPublic
{
    void setCoordIndex( VecInt coordIndex );

    int getNumberOfVertices();

    VecInt getCoordIndex();

    int getNumberOfPolylines();

    int getNumberOfPolylineIndices( int polyline );

    int getPolylineCoordIndex( int polyline, int vertex );

    void setPolylineCoordIndex( int polyline, int vertex, int index );
}
