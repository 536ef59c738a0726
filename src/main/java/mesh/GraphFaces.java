package mesh;

/**
 * GraphFaces: the numbered edges of a face list (a coordIndex whose faces end with -1),
 * with the faces that use each edge. Face ids are the ordinals of the faces in coordIndex.
 */
public class GraphFaces extends Graph
{
	// faces of each edge, by edge index
	protected VecInt[] _edgeFaces = null;

	public GraphFaces(VecInt coordIndex, int numberOfVertices)
	{
		// The base constructor appends a missing final -1 to coordIndex and numbers the edges. So
		// the loop below sees every face and can index _edgeFaces by edge index.
		super(coordIndex, numberOfVertices);
		_edgeFaces = new VecInt[getNumberOfEdges()];
		for (int i = 0; i < _edgeFaces.length; i++)
		{
			_edgeFaces[i] = new VecInt();
		}
		int iFace = 0;
		int i0 = 0;
		for (int i = 0; i < coordIndex.size(); i++)
		{
			if (coordIndex.get(i) < 0)
			{
				for (int j = i0; j < i; j++)
				{
					// The last corner pairs with i0, which closes the face.
					int iEdge = getIndexEdge(coordIndex.get(j), coordIndex.get(j + 1 < i ? j + 1 : i0));
					if (iEdge >= 0)
					{
						_edgeFaces[iEdge].pushBack(iFace);
					}
				}
				++iFace;
				i0 = i + 1;
			}
		}
	}

	public int getNumberOfEdgeFaces(int iEdge)
	{
		return (0 <= iEdge && iEdge < _edgeFaces.length ? _edgeFaces[iEdge].size() : 0);
	}

	public int getEdgeFace(int iEdge, int j)
	{
		return (0 <= j && j < getNumberOfEdgeFaces(iEdge) ? _edgeFaces[iEdge].get(j) : -1);
	}

	public int getEdgeFace(int iEdge)
	{
		return getEdgeFace(iEdge, 0);
	}

	public int getOtherEdgeFace(GraphEdge edge, int iFace)
	{
		int other = -1;
		if (isRegularEdge(edge))
		{
			int f0 = getEdgeFace(edge.getIndex(), 0);
			int f1 = getEdgeFace(edge.getIndex(), 1);
			// -1 when the edge is not shared by exactly two faces, or when iFace is neither of
			// them.
			other = (f0 == iFace ? f1 : f1 == iFace ? f0 : -1);
		}
		return (other);
	}

	public boolean isRegularEdge(GraphEdge edge)
	{
		return (edge != null && getNumberOfEdgeFaces(edge.getIndex()) == 2);
	}
}
