/*
 * Holds a copy of one four-int edge record from Graph's edge array: two vertices, an index and the
 * offset of the next record. Changes to it do not write back to the array, and Graph reads the
 * next offset from it to walk an edge list.
 */
package mesh;

public class GraphEdge implements GraphEdgePublic
{
	private int _v0, _v1, _indx, _next;

	public GraphEdge(int vertex0, int vertex1, int index, int next)
	{
		_v0 = vertex0;
		_v1 = vertex1;
		_indx = index;
		_next = next;
	}

	public GraphEdge(int vertex0, int vertex1, int index)
	{
		_v0 = vertex0;
		_v1 = vertex1;
		_indx = index;
		_next = -1;
	}

	public GraphEdge(int vertex0, int vertex1)
	{
		_v0 = vertex0;
		_v1 = vertex1;
		_indx = -1;
		_next = -1;
	}

	public GraphEdge(VecInt edge, int pos)
	{
		set(edge, pos);
	}

	@Override
	public int getVertex(int which)
	{
		// Any value other than 0 selects the second vertex.
		return (which == 0 ? _v0 : _v1);
	}

	@Override
	public int getIndex()
	{
		return (_indx);
	}

	@Override
	public void set(VecInt edge, int pos)
	{
		// A record that does not fit whole in the array leaves all four fields at -1.
		if (pos + 4 <= edge.size())
		{
			_v0 = edge.get(pos);
			_v1 = edge.get(pos + 1);
			_indx = edge.get(pos + 2);
			_next = edge.get(pos + 3);
		} else
		{
			_v0 = -1;
			_v1 = -1;
			_indx = -1;
			_next = -1;
		}
	}

	@Override
	public void setIndex(int index)
	{
		_indx = index;
	}

	@Override
	public int getNext()
	{
		return (_next);
	}

	@Override
	public void setNext(int next)
	{
		_next = next;
	}

	@Override
	public int getOtherVertex(int vertex)
	{
		// Returns -1 when vertex is neither endpoint.
		return (_v0 == vertex ? _v1 : _v1 == vertex ? _v0 : -1);
	}

	@Override
	public boolean isVertex(int vertex)
	{
		return (_v0 == vertex || _v1 == vertex);
	}

	@Override
	public String toString()
	{
		return "{ " + _indx + "(" + _v0 + "," + _v1 + ") }";
	}
}
