/*
 * Stores a sparse graph as a flat VecInt of four-int edge records, plus two per-vertex offset
 * tables. Each record holds the first vertex, the second vertex, an edge index and the offset of
 * the next record in the same list. Each vertex heads a singly linked list of the records whose
 * first vertex it is, kept sorted by second vertex. Lookups walk that list, and GraphEdge objects
 * are filled from a record by its offset. Edges can be inserted until enumerateEdges numbers them
 * and marks the graph constant, and an unoriented graph stores each pair once with the smaller
 * vertex first.
 */
package mesh;

public class Graph implements GraphPublic
{
	/**
	 * Set by enumerateEdges; while true, insertEdge does nothing and enumerateEdges does not
	 * renumber, until erase clears it.
	 */
	protected boolean _isConst = false;
	/**
	 * When false, vertex pairs are swapped so the smaller vertex comes first, both on insert and
	 * on lookup.
	 */
	protected boolean _isOriented = false;
	/**
	 * Four ints per edge at offsets pos to pos+3: first vertex, second vertex, index, and the
	 * offset of the next record in the first vertex's list or -1.
	 */
	protected VecInt _edge = null;
	/**
	 * Per vertex, the offset of the head record of its sorted list, or -1; its size is the vertex
	 * count.
	 */
	protected VecInt _firstEdge = null;
	/**
	 * Per vertex, the offset of the first record inserted that touches it at either end, or -1.
	 */
	protected VecInt _oneEdge = null;

	/**
	 * Returns the record offset of edge (vertex1, vertex2), or -1 when a vertex is out of range,
	 * the two are equal, or no such edge exists.
	 */
	private int _getPos(int vertex1, int vertex2)
	{
		int pos = -1;
		if (!_isOriented)
		{
			if (vertex2 < vertex1)
			{
				int v = vertex2;
				vertex2 = vertex1;
				vertex1 = v;
			}
		}
		final int numberOfVertices = getNumberOfVertices();
		if (0 <= vertex1 && vertex1 < numberOfVertices &&
				0 <= vertex2 && vertex2 < numberOfVertices &&
				vertex1 != vertex2)
		{
			if (_firstEdge.get(vertex1) >= 0)
			{
				// Follows the next-offset slots of vertex1's list; the list is sorted, but the
				// scan runs until a match or the end.
				for (int i = _firstEdge.get(vertex1); i >= 0; i = _edge.get(i + 3))
				{
					if (_edge.get(i + 1) == vertex2)
					{
						pos = i;
						break;
					}
				}
			}
		}
		return (pos);
	}

	private GraphEdge _getEdge(int pos, GraphEdge edge)
	{
		if (pos < 0) return (null);
		// Rounds down to the start of a record, so any offset inside a record selects it; for
		// example 9 becomes 8.
		pos = (pos / 4) * 4;
		if (pos >= _edge.size()) return (null);
		// Reuses the caller's edge object when one is given, so loops over edges need not
		// allocate.
		if (edge == null)
		{
			edge = new GraphEdge(_edge, pos);
		} else
		{
			edge.set(_edge, pos);
		}
		return (edge);
	}

	public Graph()
	{
		_isOriented = false;
		_isConst = false;
		_edge = new VecInt();
		_firstEdge = new VecInt();
		_oneEdge = new VecInt();
	}

	public Graph(Graph graph)
	{
		_isOriented = graph._isOriented;
		_isConst = graph._isConst;
		_edge = new VecInt(graph._edge);
		_firstEdge = new VecInt(graph._firstEdge);
		_oneEdge = new VecInt(graph._oneEdge);
	}

	public Graph(boolean isOriented)
	{
		_isOriented = isOriented;
		_isConst = false;
		_edge = new VecInt();
		_firstEdge = new VecInt();
		_oneEdge = new VecInt();
	}

	public Graph(int numberOfVertices)
	{
		_isOriented = false;
		_isConst = false;
		_edge = new VecInt();
		_firstEdge = new VecInt(numberOfVertices, -1);
		_oneEdge = new VecInt(numberOfVertices, -1);
	}

	public Graph(int numberOfVertices, boolean isOriented)
	{
		_isOriented = isOriented;
		_isConst = false;
		_edge = new VecInt();
		_firstEdge = new VecInt(numberOfVertices, -1);
		_oneEdge = new VecInt(numberOfVertices, -1);
	}

	/**
	 * Builds a graph from polygons in id, each a run of vertex numbers ended by a negative value,
	 * closing each polygon with edges between consecutive vertices and from the last back to the
	 * first. For example {0,1,2,-1} yields records (0,1), (1,2) and (0,2). The graph ends numbered
	 * and constant.
	 */
	public Graph(VecInt id, int numberOfVertices)
	{
		// Appends a terminator to the caller's id when the last run is open, so the loop below
		// still closes that polygon.
		if (id.size() > 0 && id.getBack() >= 0)
		{
			id.pushBack(-1);
		}
		_isOriented = false;
		_isConst = false;
		_edge = new VecInt();
		// Renvoie le numero maximum des sommets utilisé dans id
		int maxId = -1;
		int nbpoly = 0;
		for (int i = 0; i < id.size(); i++)
		{
			if (id.get(i) >= 0)
			{
				if (maxId < 0 || id.get(i) > maxId)
				{
					maxId = id.get(i);
				}
			} else
			{
				nbpoly++;
			}
		}
		// The vertex count is the largest id plus one, or numberOfVertices when that is larger.
		++maxId;
		if (numberOfVertices > maxId)
		{
			maxId = numberOfVertices;
		}

		_firstEdge = new VecInt(maxId, -1);
		_oneEdge = new VecInt(maxId, -1);
		int p0 = 0;
		int p1 = 0;
		int numberOfIds = 0;
		int id0 = -1;
		for (int i = 0; i < id.size(); i++)
		{
			if (id.get(i) >= 0)
			{
				// A nonnegative value at the start or right after a negative one begins a new
				// polygon run.
				if (i == 0 || id.get(i - 1) < 0)
				{
					id0 = i;
					numberOfIds = 0;
				}
				++numberOfIds;
			} else
			{
				// On a separator, closes the current run; sides already present, such as one
				// shared by two polygons, are rejected by insertEdge.
				for (int j = 0; j < numberOfIds; j++)
				{
					p0 = j;
					p1 = (p0 + 1) % numberOfIds;
					insertEdge(id.get(id0 + p0), id.get(id0 + p1));
				}
			}
		}
		enumerateEdges();
	}

	@Override
	public void erase()
	{
		_isConst = false;
		_edge.erase();
		_firstEdge.erase();
		_oneEdge.erase();
	}

	@Override
	public boolean isConst()
	{
		return (_isConst);
	}

	@Override
	public boolean isOriented()
	{
		return (_isOriented);
	}

	@Override
	public int getNumberOfVertices()
	{
		return (_firstEdge != null ? _firstEdge.size() : 0);
	}

	@Override
	public int getNumberOfEdges()
	{
		return (_edge != null ? _edge.size() / 4 : 0);
	}

	@Override
	public GraphEdge getEdge(int vertex1, int vertex2, GraphEdge edge)
	{
		return _getEdge(_getPos(vertex1, vertex2), edge);
	}

	@Override
	public GraphEdge getEdge(int vertex1, int vertex2)
	{
		return getEdge(vertex1, vertex2, null);
	}

	@Override
	public GraphEdge getInverseEdge(GraphEdge edge)
	{
		// An unoriented graph stores one record per pair, so the edge is its own inverse; an
		// oriented graph looks up the reversed pair.
		return (!_isOriented ? edge : (edge != null ? getEdge(edge.getVertex(1), edge.getVertex(0)) : (null)));
	}

	@Override
	public boolean hasInverseEdge(GraphEdge edge)
	{
		return (getInverseEdge(edge) != null);
	}

	@Override
	public GraphEdge getFirstEdge(int vertex, GraphEdge edge)
	{
		int pos = (vertex < 0 || vertex >= _firstEdge.size() ? -1 : _firstEdge.get(vertex));
		return (pos < 0 ? (null) : _getEdge(pos, edge));
	}

	@Override
	public GraphEdge getFirstEdge(int vertex)
	{
		return getFirstEdge(vertex, null);
	}

	@Override
	public GraphEdge getNextEdge(GraphEdge edge)
	{
		// Refills the same edge object with the next record in the list, or returns null at the
		// end.
		int n = (edge == null ? -1 : edge.getNext());
		return (n < 0 ? (null) : _getEdge(n, edge));
	}

	@Override
	public int getIndexEdge(int vertex1, int vertex2)
	{
		int id = -1;
		int pos = _getPos(vertex1, vertex2);
		if (pos >= 0)
		{
			// Slot pos+2 of a record holds its index.
			id = _edge.get(pos + 2);
		}
		return (id);
	}

	@Override
	public int getIndexEdge(GraphEdge edge)
	{
		int id = -1;
		if (edge != null)
		{
			id = getIndexEdge(edge.getVertex(0), edge.getVertex(1));
		}
		return (id);
	}

	@Override
	public void setIndexEdge(int vertex1, int vertex2, int index)
	{
		int pos = _getPos(vertex1, vertex2);
		if (pos >= 0)
		{
			_edge.set(pos + 2, index);
		}
	}

	@Override
	public void setIndexEdge(GraphEdge edge, int index)
	{
		if (edge != null)
		{
			setIndexEdge(edge.getVertex(0), edge.getVertex(1), index);
		}
	}

	@Override
	public GraphEdge getOneEdge(int vertex, GraphEdge edge)
	{
		int pos = (vertex < 0 || vertex >= _oneEdge.size() ? -1 : _oneEdge.get(vertex));
		return (pos < 0 ? (null) : _getEdge(pos, edge));
	}

	@Override
	public GraphEdge getOneEdge(int vertex)
	{
		return getOneEdge(vertex, null);
	}

	@Override
	public void enumerateEdges()
	{
		// Numbers edges from 0 in order of first vertex and then second vertex, overwriting any
		// index given to insertEdge; runs once, then freezes the graph.
		if (!_isConst)
		{
			final int numberOfVertices = getNumberOfVertices();
			int cpt = 0;
			for (int i = 0; i < numberOfVertices; i++)
			{
				for (int j = _firstEdge.get(i); j >= 0; j = _edge.get(j + 3))
				{
					_edge.set(j + 2, cpt);
					++cpt;
				}
			}
			_isConst = true;
		}
	}

	@Override
	public void insertEdge(int vertex1, int vertex2, int index)
	{
		// Rejects a constant graph, negative vertices, self-loops and an edge already present;
		// vertices beyond the current count grow both tables with -1.
		if (!_isConst && 0 <= vertex1 && 0 <= vertex2 && vertex1 != vertex2 && getEdge(vertex1, vertex2) == null)
		{
			if (!_isOriented && vertex2 < vertex1)
			{
				final int v = vertex2;
				vertex2 = vertex1;
				vertex1 = v;
			}

			while (_firstEdge.size() <= vertex1 || _firstEdge.size() <= vertex2)
			{
				_firstEdge.pushBack(-1);
				_oneEdge.pushBack(-1);
			}
			// Offset of the new record, which is appended at the end of _edge.
			final int index0 = _edge.size();

			_edge.pushBack(vertex1);
			_edge.pushBack(vertex2);
			_edge.pushBack(index);
			_edge.pushBack(-1);

			// _oneEdge keeps the first record ever inserted that touches each vertex.
			if (_oneEdge.get(vertex1) < 0)
			{
				_oneEdge.set(vertex1, index0);
			}
			if (_oneEdge.get(vertex2) < 0)
			{
				_oneEdge.set(vertex2, index0);
			}

			// Links the record into vertex1's list so it stays ascending by second vertex: as the
			// new head, before the first larger successor, or at the tail. For example, with
			// second vertices 2 and 5 listed, a new second vertex 3 is linked between them.
			int index1 = _firstEdge.get(vertex1);
			if (index1 < 0)
			{
				_firstEdge.set(vertex1, index0);
			} else if (vertex2 < _edge.get(index1 + 1))
			{
				_edge.set(index0 + 3, index1);
				_firstEdge.set(vertex1, index0);
			} else
			{
				while (true)
				{
					if (_edge.get(index1 + 3) < 0)
					{
						_edge.set(index1 + 3, index0);
						break;
					} else
					{
						final int index2 = _edge.get(index1 + 3);
						if (vertex2 < _edge.get(index2 + 1))
						{
							_edge.set(index1 + 3, index0);
							_edge.set(index0 + 3, index2);
							break;
						} else
						{
							index1 = index2;
						}
					}
				}
			}
		}
	}

	@Override
	public void insertEdge(int vertex1, int vertex2)
	{
		insertEdge(vertex1, vertex2, -1);
	}

	@Override
	public void insertEdge(int[] by2)
	{
		// A trailing odd element is ignored.
		int numberOfEdges = by2.length / 2;
		for (int i = 0; i < numberOfEdges; ++i)
		{
			insertEdge(by2[2 * i], by2[2 * i + 1]);
		}
	}

	@Override
	public int[] getVertexOrderArray()
	{
		int numberOfVertices = getNumberOfVertices();
		int[] orderArray = new int[numberOfVertices];
		for (int i = 0; i < numberOfVertices; i++)
		{
			orderArray[i] = 0;
		}
		// Each stored record adds one to both endpoints; for example records (0,1) and (0,2) give
		// {2,1,1}.
		for (int i = 0; i < numberOfVertices; i++)
		{
			GraphEdge graphEdge = getFirstEdge(i);
			while (graphEdge != null)
			{
				for (int j = 0; j < 2; j++)
				{
					orderArray[graphEdge.getVertex(j)]++;
				}
				graphEdge = getNextEdge(graphEdge);
			}
		}
		return orderArray;
	}

	@Override
	public float computeMeanEdgeLength(float[] xyz)
	{
		// xyz holds three floats per vertex; the result is the sum of edge lengths divided by the
		// edge count, or 0 when there are no edges.
		float meanSize = 0.0f;
		GraphEdge graphEdge = null;

		int numberOfEdges = getNumberOfEdges();
		int numberOfVertices = getNumberOfVertices();
		for (int i = 0; i < numberOfVertices; i++)
		{
			graphEdge = getFirstEdge(i, graphEdge);
			while (graphEdge != null)
			{
				int vertex0 = graphEdge.getVertex(0);
				int vertex1 = graphEdge.getVertex(1);
				float length = 0.0f;
				float distance2 = 0.0f;
				for (int j = 0; j < 3; j++)
				{
					distance2 += (xyz[vertex1 * 3 + j] - xyz[vertex0 * 3 + j]) * (xyz[vertex1 * 3 + j] - xyz[vertex0 * 3 + j]);
				}
				// The square root is taken only of a positive sum, so coincident endpoints keep
				// length 0.
				if (distance2 > 0.0f)
				{
					length = (float) Math.sqrt(distance2);
				}
				meanSize += length;
				graphEdge = getNextEdge(graphEdge);
			}
		}
		if (numberOfEdges > 0)
		{
			meanSize /= numberOfEdges;
		}
		return (meanSize);
	}

	@Override
	public float[] computeEdgeLengthArray(float[] xyz)
	{
		float[] lengthArray = null;
		if (xyz != null)
		{
			int numberOfEdges = getNumberOfEdges();
			lengthArray = new float[numberOfEdges];
			for (int i = 0; i < numberOfEdges; i++)
			{
				lengthArray[i] = 0.0f;
			}
			GraphEdge graphEdge = null;
			int numberOfVertices = getNumberOfVertices();
			for (int i = 0; i < numberOfVertices; i++)
			{
				graphEdge = getFirstEdge(i);
				while (graphEdge != null)
				{
					// Lengths are stored by edge index, so indices must lie in 0 to
					// numberOfEdges-1, as enumerateEdges assigns them.
					int graphEdgeId = graphEdge.getIndex();
					int vertex0 = graphEdge.getVertex(0);
					int vertex1 = graphEdge.getVertex(1);
					float length = 0.0f;
					float distance2 = 0.0f;
					for (int j = 0; j < 3; j++)
					{
						distance2 += (xyz[vertex1 * 3 + j] - xyz[vertex0 * 3 + j]) * (xyz[vertex1 * 3 + j] - xyz[vertex0 * 3 + j]);
					}
					if (distance2 > 0.0f)
					{
						length = (float) Math.sqrt(distance2);
					}
					lengthArray[graphEdgeId] = length;
					graphEdge = getNextEdge(graphEdge);
				}
			}
		}
		return (lengthArray);
	}

	@Override
	public float[] computeEdgeLengthArray(VecFloat xyz)
	{
		return (xyz == null ? (null) : computeEdgeLengthArray(xyz.getArray()));
	}
}
