/*
 * Declares the operations of an axis-aligned box of any dimension: reading and setting bounds,
 * center and side lengths, getting corner points and edge index lists, making a smaller centered
 * box, and shifting the box along one axis.
 */
package mesh;

public interface BBoxPublic
{
  public abstract void resetCoord();
  public abstract int getDimension();
	public abstract void setMax(float[] new_max);
	public abstract float[] getMax();
	public abstract float getMax(int ind);
	public abstract void setMin(float[] new_min);
	public abstract float[] getMin();
	public abstract float getMin(int ind);
	public abstract float[] getCenter();
	public abstract float getCenter(int ind);
	public abstract float getSide();
	public abstract float getSide(int ind);
	public abstract VecFloat getCoord();
	public abstract float getCoord(int indx);
	public abstract VecInt getCoordIndex();
	public abstract int getCoordIndex(int indx);
	public abstract BBox makeSubBox(int level);
	public abstract void indxInc(int indx);
	public abstract void indxDec(int indx);
}
