/*
 * Declares the accessors Graph uses to read and step through edge records.
 */
package mesh;

public interface GraphEdgePublic
{
	int getVertex(int which);
	int getIndex();
	void set(VecInt edge, int pos);
	void setIndex(int index);
	int getNext();
	void setNext(int next);
	int getOtherVertex(int vertex);
	boolean isVertex(int vertex);
}
