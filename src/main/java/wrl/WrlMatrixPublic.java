/*
 * Exposes the two operations WrlMatrix provides: transforming a normal and transforming a point.
 */
package wrl;

//
//    WrlMatrixPublic
//
public interface WrlMatrixPublic
    {
    public void transformNormal(float [] in, float [] out);
    public void transformPoint(float [] in, float [] out);
    };
