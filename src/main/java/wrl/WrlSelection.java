/*
 * Flattens a VRML-style scene graph into one global numbering of vertices, edges, faces and
 * polylines across all its shapes, and keeps a selection label per element for each of the four
 * kinds. setWrl walks the graph once, storing each shape with its accumulated matrix and building
 * prefix-offset tables. Every per-shape query, selection range and match then converts between
 * global and shape-local indices through those tables. Selection state is four int vectors: a
 * per-kind clear value means unselected, and any other value is the label written on selection.
 * Vertex matches between different shapes are entered in two steps and kept both as graph edges on
 * global vertex indices and as two-point polylines in scene coordinates.
 */
package wrl;

import java.util.HashMap;
import java.util.Vector;

import mesh.Graph;
import mesh.GraphEdge;
import mesh.VecFloat;
import mesh.VecInt;

/**
 * One instance owns all the tables below, and they stay consistent with each other only because
 * setWrl rebuilds them together.
 */
public class WrlSelection
	implements
		WrlSelectionPublic
{
	/**
	 * When true, setWrl prints its progress and the offset tables to standard error; the match
	 * methods print whatever its value.
	 */
	private boolean _debug = false;

	//
	//	number of shapes, vertices, edges and faces
	//
	private WrlSceneGraph _wrl = null;
	/**
	 * One entry per shape reached in the walk, pairing the shape with its accumulated matrix; its
	 * position in this list is the shape index used everywhere else.
	 */
	private Vector<WrlMatrixShape> _matrixShape = null;
	/**
	 * Maps a shape's appearance, material, texture and geometry nodes to its shape index; a node
	 * reached through more than one shape keeps the index of the last one, since put replaces.
	 */
	private HashMap<WrlNode, Integer> _shapeIndex = null;
	/**
	 * Prefix offsets: entry i is the first global vertex of shape i and the last entry is the
	 * total, so the vector holds one more entry than there are shapes. With shapes of 4 and 3
	 * coordinates it reads [0, 4, 7].
	 */
	private VecInt _shapeFirstVertex = null;
	/**
	 * Same prefix layout as the vertex offsets, counting edges; shapes without an indexed face set
	 * add zero.
	 */
	private VecInt _shapeFirstEdge = null;
	/**
	 * Same prefix layout, counting faces; only indexed face sets add to it.
	 */
	private VecInt _shapeFirstFace = null;
	/**
	 * Same prefix layout, counting polylines; only indexed line sets add to it.
	 */
	private VecInt _shapeFirstPolyline = null;
	/**
	 * Global vertex index to owning shape index, filled from the per-shape counts; for offsets [0,
	 * 4, 7] it reads [0, 0, 0, 0, 1, 1, 1]. The three maps below follow the same rule for their
	 * kinds.
	 */
	private VecInt _vertexToShape = null;
	private VecInt _edgeToShape = null;
	private VecInt _faceToShape = null;
	private VecInt _polylineToShape = null;

	//
	//	selection
	//
	private int _clearVertexIndex = -1;
	private int _clearEdgeIndex = -1;
	private int _clearFaceIndex = -1;
	private int _clearPolylineIndex = -1;
	/**
	 * Label written into an element's slot on selection; newDefault*Index increments it so later
	 * selections can be told apart, while the clear value (initially -1) keeps meaning unselected.
	 */
	private int _defaultVertexIndex = 0;
	private int _defaultEdgeIndex = 0;
	private int _defaultFaceIndex = 0;
	private int _defaultPolylineIndex = 0;
	/**
	 * Per-element selection labels, one int per global vertex, edge, face and polyline
	 * respectively, sized by the setNumberOf* methods.
	 */
	private VecInt _vIndex = null;
	private VecInt _eIndex = null;
	private VecInt _fIndex = null;
	private VecInt _lIndex = null;

	//
	//	matches
	//
	private int _iShape0 = -1;
	/**
	 * Together with _iShape0, holds the pending first half of a match as a shape index and a
	 * shape-local vertex; -1 in _iShape0 means nothing is pending.
	 */
	private int _iV0 = -1;
	/**
	 * Match edges between global vertex indices; setMatch consults it to skip a pair that is
	 * already matched.
	 */
	private Graph _matches = null;
	/**
	 * Drawable form of the matches: two scene-space points and one coordIndex polyline per match,
	 * coloured per polyline.
	 */
	private WrlIndexedLineSet _matchesIls = null;
	/**
	 * Colour components appended once for each match line.
	 */
	private float _matchesRed = 1f;
	private float _matchesGreen = 0.5f;
	private float _matchesBlue = 0.25f;

	//
	//	Public Methods
	//
	public WrlSelection(WrlSceneGraph wrl)
	{
		// The selection vectors are created before setWrl runs because its null branch erases
		// them.
		_vIndex = new VecInt();
		_eIndex = new VecInt();
		_fIndex = new VecInt();
		_lIndex = new VecInt();

		// Sized from getNumberOfVertices while the offset tables are still null.
		_matches = new Graph(getNumberOfVertices(), false);
		_matchesIls = new WrlIndexedLineSet();
		// One colour per polyline, matching the single colour triple that setMatch appends for
		// each match.
		_matchesIls.setColorPerVertex(false);

		setWrl(wrl);
	}

	public int getNumberOfShapes()
	{
		return (_matrixShape != null) ? _matrixShape.size() : 0;
	}

	public int getFirstVertex(int iShape)
	{
		int n = getNumberOfShapes();
		// An iShape equal to the shape count is accepted and returns the total, so getLast* on the
		// last shape gives an exclusive end; other out-of-range values give -1.
		return (0 <= iShape && iShape <= n) ? _shapeFirstVertex.get(iShape)
			: -1;
	}

	public int getLastVertex(int iShape)
	{
		// Exclusive end, the first vertex of the next shape: for offsets [0, 4, 7], shape 1 spans
		// 4 up to but not including 7.
		return getFirstVertex(iShape + 1);
	}

	public int getNumberOfVertices(int iShape)
	{
		int n = getNumberOfShapes();
		// Strict range here, since entry iShape + 1 must exist; a bad index gives -1.
		return (0 <= iShape && iShape < n) ? _shapeFirstVertex.get(iShape + 1) - _shapeFirstVertex
			.get(iShape)
			: -1;
	}

	public int getNumberOfVertices()
	{
		// The last prefix entry is the total over all shapes; 0 while the offsets are null.
		return (_shapeFirstVertex != null) ? _shapeFirstVertex.getBack() : 0;
	}

	public int getFirstEdge(int iShape)
	{
		int n = getNumberOfShapes();
		// Same bounds and exclusive-end convention as getFirstVertex, over the edge offsets; the
		// face and polyline forms follow the same rule.
		return (0 <= iShape && iShape <= n) ? _shapeFirstEdge.get(iShape) : -1;
	}

	public int getLastEdge(int iShape)
	{
		return getFirstEdge(iShape + 1);
	}

	public int getNumberOfEdges(int iShape)
	{
		int n = getNumberOfShapes();
		return (0 <= iShape && iShape < n) ? _shapeFirstEdge.get(iShape + 1) - _shapeFirstEdge
			.get(iShape)
			: -1;
	}

	public int getNumberOfEdges()
	{
		return (_shapeFirstEdge != null) ? _shapeFirstEdge.getBack() : 0;
	}

	public int getFirstPolyline(int iShape)
	{
		int n = getNumberOfShapes();
		return (0 <= iShape && iShape <= n) ? _shapeFirstPolyline.get(iShape)
			: -1;
	}

	public int getLastPolyline(int iShape)
	{
		return getFirstPolyline(iShape + 1);
	}

	public int getNumberOfPolylines(int iShape)
	{
		int n = getNumberOfShapes();
		return (0 <= iShape && iShape < n) ? _shapeFirstPolyline
			.get(iShape + 1) - _shapeFirstPolyline.get(iShape) : -1;
	}

	public int getNumberOfPolylines()
	{
		return (_shapeFirstPolyline != null) ? _shapeFirstPolyline.getBack()
			: 0;
	}

	public int getFirstFace(int iShape)
	{
		int n = getNumberOfShapes();
		return (0 <= iShape && iShape <= n) ? _shapeFirstFace.get(iShape) : -1;
	}

	public int getLastFace(int iShape)
	{
		return getFirstFace(iShape + 1);
	}

	public int getNumberOfFaces(int iShape)
	{
		int n = getNumberOfShapes();
		return (0 <= iShape && iShape < n) ? _shapeFirstFace.get(iShape + 1) - _shapeFirstFace
			.get(iShape)
			: -1;
	}

	public int getNumberOfFaces()
	{
		return (_shapeFirstFace != null) ? _shapeFirstFace.getBack() : 0;
	}

	public WrlMatrix getMatrix(int iShape)
	{
		// Bounds-checked against the shape list; null when out of range.
		return (0 <= iShape && iShape < _matrixShape.size()) ? _matrixShape
			.get(iShape).getMatrix() : null;
	}

	public WrlShape getShape(int iShape)
	{
		return (0 <= iShape && iShape < _matrixShape.size()) ? _matrixShape
			.get(iShape).getShape() : null;
	}

	public int getShapeIndex(WrlNode node)
	{
		// -1 when the node was not recorded during the scene walk.
		Integer r = _shapeIndex.get(node);
		return (r == null) ? -1 : r.intValue();
	}

	/**
	 * Rebuilds every derived table from wrl (shape list, node-to-shape map, offsets and
	 * element-to-shape maps), then resizes the selection vectors to the new totals. Existing
	 * containers are emptied and reused rather than replaced.
	 */
	public void setWrl(WrlSceneGraph wrl)
	{
		if (_debug)
			System.err.println("WrlSelection() {");

		_wrl = wrl;
		if (wrl != null)
		{
			if (_matrixShape == null)
				_matrixShape = new Vector<WrlMatrixShape>();
			else
				_matrixShape.clear();

			if (_shapeIndex == null)
				_shapeIndex = new HashMap<WrlNode, Integer>();
			else
				_shapeIndex.clear();

			if (_shapeFirstVertex == null)
				_shapeFirstVertex = new VecInt();
			else
				_shapeFirstVertex.erase();
			// Seeding each prefix table with 0 lets each shape's single push append its exclusive
			// end.
			_shapeFirstVertex.pushBack(0);

			if (_shapeFirstEdge == null)
				_shapeFirstEdge = new VecInt();
			else
				_shapeFirstEdge.erase();
			_shapeFirstEdge.pushBack(0);

			if (_shapeFirstFace == null)
				_shapeFirstFace = new VecInt();
			else
				_shapeFirstFace.erase();
			_shapeFirstFace.pushBack(0);

			if (_shapeFirstPolyline == null)
				_shapeFirstPolyline = new VecInt();
			else
				_shapeFirstPolyline.erase();
			_shapeFirstPolyline.pushBack(0);

			if (_vertexToShape == null)
				_vertexToShape = new VecInt();
			else
				_vertexToShape.erase();

			if (_edgeToShape == null)
				_edgeToShape = new VecInt();
			else
				_edgeToShape.erase();

			if (_faceToShape == null)
				_faceToShape = new VecInt();
			else
				_faceToShape.erase();

			if (_polylineToShape == null)
				_polylineToShape = new VecInt();
			else
				_polylineToShape.erase();

			//	parse scene graph
			{
				// Two parallel stacks: vMatrix holds the accumulated matrix for the node at the
				// same position in vNode, so the two are pushed and popped together and must stay
				// the same length.
				Vector<WrlMatrix> vMatrix = new Vector<WrlMatrix>();
				vMatrix.addElement(new WrlMatrix());

				Vector<WrlParent> vNode = new Vector<WrlParent>();
				vNode.addElement(wrl);

				for (;;)
				{
					int n = vNode.size();
					if (n <= 0)
						break;

					// Popping from the end makes the walk depth-first. Shapes directly under a
					// parent are numbered in child order before any nested group is visited, and
					// nested groups are visited last-pushed first.
					WrlParent parent = vNode.remove(n - 1);
					WrlMatrix matrix = vMatrix.remove(n - 1);

					WrlNode[] child = null;
					if ((child = parent.getChildren()) != null)
					{
						for (int i = 0; i < child.length; i++)
						{
							WrlNode node = child[i];

							//	handle USE nodes as well
							if (node instanceof WrlUse)
							{
								// Resolving to the referenced node walks instanced content too, so
								// the same node can be reached more than once and produce several
								// shape entries.
								node = ((WrlUse) node).getUse();
							}

							if (node instanceof WrlParent)
							{
								vNode.addElement((WrlParent) node);
								// A transform composes its own transform onto the inherited
								// matrix; any other group passes on a new matrix built from the
								// inherited one.
								WrlMatrix matrix_i = (node instanceof WrlTransform) ? new WrlMatrix(
									matrix, (WrlTransform) node)
									: new WrlMatrix(matrix);
								vMatrix.addElement(matrix_i);
							}
							else if (node instanceof WrlShape)
							{
								WrlShape shape = (WrlShape) node;

								// The new shape's index is the list size before the shape is
								// added.
								Integer iShape = new Integer(_matrixShape
									.size());
								// Stored with a new matrix built from the current one: the shape's
								// placement in scene coordinates, later used by setMatch.
								_matrixShape.addElement(new WrlMatrixShape(
									new WrlMatrix(matrix), shape));

								WrlNode appearance = null;
								if ((appearance = shape.getAppearance()) != null
									&& appearance instanceof WrlAppearance)
								{
									WrlAppearance a = (WrlAppearance) appearance;

									//	store shape index
									_shapeIndex.put(a, iShape);
									WrlNode material = null;
									if ((material = a.getMaterial()) != null)
									{
										_shapeIndex.put(material, iShape);
									}
									WrlNode texture = null;
									if ((texture = a.getTexture()) != null)
									{
										_shapeIndex.put(texture, iShape);
									}
								}

								//	a shape without geometry is counted too (no elements)
								WrlNode geometry = shape.getGeometry();
								{
									// Counts default to zero, so a shape whose geometry is absent
									// or of any other node type still gets an entry in every
									// offset table, with no elements.
									int numberOfCoord = 0;
									int numberOfEdges = 0;
									int numberOfFaces = 0;
									int numberOfPolylines = 0;

									if (geometry instanceof WrlIndexedFaceSet)
									{
										WrlIndexedFaceSet ifs = (WrlIndexedFaceSet) geometry;

										//	store shape index
										_shapeIndex.put(ifs, iShape);

										//	count faces/edges as well
										if (!ifs.hasFaces())
											ifs.makeFaces();
										// Edges, like faces, are built on the node when absent so
										// the counts read next are valid; this changes the
										// geometry node itself.
										if (!ifs.hasEdges())
											ifs.makeEdges();

										numberOfCoord = ifs.getNumberOfCoord();
										numberOfEdges = ifs.getNumberOfEdges();
										numberOfFaces = ifs.getNumberOfFaces();
										numberOfPolylines = 0;
									}
									else if (geometry instanceof WrlIndexedLineSet)
									{
										WrlIndexedLineSet ils = (WrlIndexedLineSet) geometry;

										//	store shape index
										_shapeIndex.put(ils, iShape);

										//	count polylines as well
										if (!ils.hasPolylines())
											ils.makePolylines();

										numberOfCoord = ils.getNumberOfCoord();
										numberOfEdges = 0;
										numberOfFaces = 0;
										numberOfPolylines = ils
											.getNumberOfPolylines();
									}
									else if (geometry instanceof WrlPointSet)
									{
										WrlPointSet ps = (WrlPointSet) geometry;

										//	store shape index
										_shapeIndex.put(ps, iShape);

										numberOfCoord = ps.getNumberOfCoord();
										numberOfEdges = 0;
										numberOfFaces = 0;
										numberOfPolylines = 0;
									}

									//	update shapes/vertices
									int iShapeFirstVertex = _shapeFirstVertex
										.getBack()
										+ numberOfCoord;
									// Each shape pushes exactly once into each of the four tables,
									// keeping every table one longer than the shape count. For
									// example, a previous end of 4 plus 3 coordinates pushes 7.
									_shapeFirstVertex
										.pushBack(iShapeFirstVertex);

									//	update shapes/edges
									int iShapeFirstEdge = _shapeFirstEdge
										.getBack()
										+ numberOfEdges;
									_shapeFirstEdge.pushBack(iShapeFirstEdge);

									//	update shapes/faces
									int iShapeFirstFace = _shapeFirstFace
										.getBack()
										+ numberOfFaces;
									_shapeFirstFace.pushBack(iShapeFirstFace);

									//	update shapes/polylines
									int iShapeFirstPolyline = _shapeFirstPolyline
										.getBack()
										+ numberOfPolylines;
									_shapeFirstPolyline
										.pushBack(iShapeFirstPolyline);
								}
							}
						}
					}
				}
			}

			//	clear selectionIndices
			setNumberOfVertices(getNumberOfVertices());
			// Resizes the four selection vectors to the new totals. Entries within the old size
			// keep their labels, and added entries start at the clear value.
			setNumberOfEdges(getNumberOfEdges());
			setNumberOfFaces(getNumberOfFaces());
			setNumberOfPolylines(getNumberOfPolylines());

			//	update element-to-shape maps
			int nShapes = getNumberOfShapes();
			// Each shape i appends as many copies of i as it has elements, which builds the
			// element-to-shape lookups in global order.
			for (int i = 0; i <= nShapes; ++i)
			{
				_vertexToShape.pushBack(getNumberOfVertices(i), i);
				_edgeToShape.pushBack(getNumberOfEdges(i), i);
				_faceToShape.pushBack(getNumberOfFaces(i), i);
				_polylineToShape.pushBack(getNumberOfPolylines(i), i);
			}

			if (_debug)
			{
				int n = getNumberOfShapes();
				System.err.println("  nShapes = " + n);
				for (int i = 0; i <= n; ++i)
				{
					System.err.println("[" + i + "] " + "iV="
						+ _shapeFirstVertex.get(i) + " " + "iE="
						+ _shapeFirstEdge.get(i) + " " + "iF="
						+ _shapeFirstFace.get(i) + " " + "iL="
						+ _shapeFirstPolyline.get(i));
				}
			}
		}
		else
		{
			if (_debug)
				System.err.println("  wrl==null");
			//	no scene: no shapes, offsets or selections (as for a new selection of null)
			_matrixShape = null;
			// With the shape list and offsets null, every element total reads 0, so per-element
			// range checks reject all indices.
			_shapeIndex = null;
			_shapeFirstVertex = _shapeFirstEdge = _shapeFirstFace = _shapeFirstPolyline = null;
			_vertexToShape = _edgeToShape = _faceToShape = _polylineToShape = null;
			// The selection vectors are emptied rather than nulled, so the clearAll and selectAll
			// methods, which read their sizes, still work.
			_vIndex.erase(); _eIndex.erase(); _fIndex.erase(); _lIndex.erase();
		}

		if (_debug)
			System.err.println("}");
	}

	/**
	 * Clears the selection labels of all four kinds; the matches and any pending half-match are
	 * left untouched.
	 */
	public void clear()
	{
		clearAllVertices();
		clearAllEdges();
		clearAllFaces();
		clearAllPolylines();
	}

	public void clear(int iShape)
	{
		clearAllVertices(iShape);
		clearAllEdges(iShape);
		clearAllFaces(iShape);
		clearAllPolylines(iShape);
	}

	/**
	 * Clamps first into 0..size but takes last as given, so the loop is empty when last <= first.
	 * For an invalid shape passed to clearAllVertices(iShape), first -1 and last 0 become 0 and 0,
	 * and nothing changes.
	 */
	public void clearVertices(int first, int last)
	{
		if (_vIndex != null)
		{
			if (first < 0)
				first = 0;
			if (first >= _vIndex.size())
				first = _vIndex.size();

			for (int i = first; i < last; ++i)
			{
				clearVertexIndex(i);
			}
		}
	}

	public void clearAllVertices()
	{
		// Whole-range form: writes the current clear value into every vertex slot.
		clearVertices(0, _vIndex.size());
	}

	public void clearAllVertices(int iShape)
	{
		int first = getFirstVertex(iShape);
		int last = getLastVertex(iShape);
		clearVertices(first, last);
	}

	public void clearEdges(int first, int last)
	{
		if (_eIndex != null)
		{
			if (first < 0)
				first = 0;
			if (first >= _eIndex.size())
				first = _eIndex.size();

			for (int i = first; i < last; ++i)
			{
				clearEdgeIndex(i);
			}
		}
	}

	public void clearAllEdges()
	{
		clearEdges(0, _eIndex.size());
	}

	public void clearAllEdges(int iShape)
	{
		int first = getFirstEdge(iShape);
		int last = getLastEdge(iShape);
		clearEdges(first, last);
	}

	public void clearFaces(int first, int last)
	{
		if (_fIndex != null)
		{
			if (first < 0)
				first = 0;
			if (first >= _fIndex.size())
				first = _fIndex.size();

			for (int i = first; i < last; ++i)
			{
				clearFaceIndex(i);
			}
		}
	}

	public void clearAllFaces()
	{
		clearFaces(0, _fIndex.size());
	}

	public void clearAllFaces(int iShape)
	{
		int first = getFirstFace(iShape);
		int last = getLastFace(iShape);
		clearFaces(first, last);
	}

	public void clearPolylines(int first, int last)
	{
		if (_lIndex != null)
		{
			if (first < 0)
				first = 0;
			if (first >= _lIndex.size())
				first = _lIndex.size();

			for (int i = first; i < last; ++i)
			{
				clearPolylineIndex(i);
			}
		}
	}

	public void clearAllPolylines()
	{
		clearPolylines(0, _lIndex.size());
	}

	public void clearAllPolylines(int iShape)
	{
		int first = getFirstPolyline(iShape);
		int last = getLastPolyline(iShape);
		clearPolylines(first, last);
	}

	/**
	 * Writes the current default label into each slot in range. first is clamped as in
	 * clearVertices, and setVertexIndex skips any index at or past the total.
	 */
	public void selectVertices(int first, int last)
	{
		if (_vIndex != null)
		{
			if (first < 0)
				first = 0;
			if (first >= _vIndex.size())
				first = _vIndex.size();

			for (int i = first; i < last; ++i)
			{
				setVertexIndex(i);
			}
		}
	}

	public void selectAllVertices()
	{
		selectVertices(0, _vIndex.size());
	}

	public void selectAllVertices(int iShape)
	{
		int first = getFirstVertex(iShape);
		int last = getLastVertex(iShape);
		selectVertices(first, last);
	}

	public void selectEdges(int first, int last)
	{
		if (_eIndex != null)
		{
			if (first < 0)
				first = 0;
			if (first >= _eIndex.size())
				first = _eIndex.size();

			for (int i = first; i < last; ++i)
			{
				setEdgeIndex(i);
			}
		}
	}

	public void selectAllEdges()
	{
		selectEdges(0, _eIndex.size());
	}

	public void selectAllEdges(int iShape)
	{
		int first = getFirstEdge(iShape);
		int last = getLastEdge(iShape);
		selectEdges(first, last);
	}

	public void selectFaces(int first, int last)
	{
		if (_fIndex != null)
		{
			if (first < 0)
				first = 0;
			if (first >= _fIndex.size())
				first = _fIndex.size();

			for (int i = first; i < last; ++i)
			{
				setFaceIndex(i);
			}
		}
	}

	public void selectAllFaces()
	{
		selectFaces(0, _fIndex.size());
	}

	public void selectAllFaces(int iShape)
	{
		int first = getFirstFace(iShape);
		int last = getLastFace(iShape);
		selectFaces(first, last);
	}

	public void selectPolylines(int first, int last)
	{
		if (_lIndex != null)
		{
			if (first < 0)
				first = 0;
			if (first >= _lIndex.size())
				first = _lIndex.size();

			for (int i = first; i < last; ++i)
			{
				setPolylineIndex(i);
			}
		}
	}

	public void selectAllPolylines()
	{
		selectPolylines(0, _lIndex.size());
	}

	public void selectAllPolylines(int iShape)
	{
		int first = getFirstPolyline(iShape);
		int last = getLastPolyline(iShape);
		selectPolylines(first, last);
	}

	/**
	 * Flips each element: slots holding the clear value receive the default label, and all others
	 * are cleared. No clamping is needed here, because getVertexIndex reports an out-of-range
	 * index as clear, which sends it to setVertexIndex, and that ignores it.
	 */
	public void invertVertices(int first, int last)
	{
		for (int i = first; i < last; ++i)
		{
			if (getVertexIndex(i) == _clearVertexIndex)
				setVertexIndex(i);
			else
				clearVertexIndex(i);
		}
	}

	public void invertAllVertices()
	{
		if (_vIndex != null)
			invertVertices(0, _vIndex.size());
	}

	public void invertAllVertices(int iShape)
	{
		int first = getFirstVertex(iShape);
		int last = getLastVertex(iShape);
		invertVertices(first, last);
	}

	public void invertEdges(int first, int last)
	{
		for (int i = first; i < last; ++i)
		{
			if (getEdgeIndex(i) == _clearEdgeIndex)
				setEdgeIndex(i);
			else
				clearEdgeIndex(i);
		}
	}

	public void invertAllEdges()
	{
		if (_eIndex != null)
			invertEdges(0, _eIndex.size());
	}

	public void invertAllEdges(int iShape)
	{
		int first = getFirstEdge(iShape);
		int last = getLastEdge(iShape);
		invertEdges(first, last);
	}

	public void invertFaces(int first, int last)
	{
		for (int i = first; i < last; ++i)
		{
			if (getFaceIndex(i) == _clearFaceIndex)
				setFaceIndex(i);
			else
				clearFaceIndex(i);
		}
	}

	public void invertAllFaces()
	{
		if (_fIndex != null)
			invertFaces(0, _fIndex.size());
	}

	public void invertAllFaces(int iShape)
	{
		int first = getFirstFace(iShape);
		int last = getLastFace(iShape);
		invertFaces(first, last);
	}

	public void invertPolylines(int first, int last)
	{
		for (int i = first; i < last; ++i)
		{
			if (getPolylineIndex(i) == _clearPolylineIndex)
				setPolylineIndex(i);
			else
				clearPolylineIndex(i);
		}
	}

	public void invertAllPolylines()
	{
		if (_lIndex != null)
			invertPolylines(0, _lIndex.size());
	}

	public void invertAllPolylines(int iShape)
	{
		int first = getFirstPolyline(iShape);
		int last = getLastPolyline(iShape);
		invertPolylines(first, last);
	}

	/**
	 * Resizes in place. Shrinking drops entries from the end, growing appends entries at the clear
	 * value, and n <= 0 empties the vector; kept entries keep their labels. For example, size 5 to
	 * 3 pops 2, and size 3 to 5 appends 2 cleared slots.
	 */
	public void setNumberOfVertices(int n)
	{
		if (_vIndex == null)
			_vIndex = new VecInt();

		if (_vIndex.size() != n)
		{
			if (n <= 0)
			{
				_vIndex.erase();
			}
			else if (n < _vIndex.size())
			{
				int delta = _vIndex.size() - n;
				_vIndex.popBack(delta);
			}
			else
			// (n > _vIndex.size())
			{
				int delta = n - _vIndex.size();
				_vIndex.pushBack(delta, _clearVertexIndex);
			}
		}
	}

	public boolean isSelectedVertex(int iV)
	{
		// False outside the total, so callers need no range check of their own.
		return (0 <= iV && iV < getNumberOfVertices())
			&& (_vIndex.get(iV) != _clearVertexIndex);
	}

	/**
	 * Returns a copy of the label for every vertex, not the indices of selected ones; unselected
	 * slots hold the clear value.
	 */
	public int[] getSelectedVertices()
	{
		int n = getNumberOfVertices();

		int[] vi = new int[n];
		for (int i = 0; i < n; ++i)
			vi[i] = _vIndex.get(i);

		return vi;
	}

	public int getClearVertexIndex()
	{
		return _clearVertexIndex;
	}

	/**
	 * Changes only what counts as clear from now on; slots still holding the old clear value then
	 * read as selected.
	 */
	public void setClearVertexIndex(int index)
	{
		_clearVertexIndex = index;
	}

	public int getDefaultVertexIndex()
	{
		return _defaultVertexIndex;
	}

	public void setDefaultVertexIndex(int index)
	{
		_defaultVertexIndex = index;
	}

	/**
	 * Moves to a fresh label for later selections; slots already selected keep their labels.
	 */
	public void newDefaultVertexIndex()
	{
		++_defaultVertexIndex;
	}

	public int getVertexIndex(int iV)
	{
		return (0 <= iV && iV < getNumberOfVertices()) ? _vIndex.get(iV)
			: _clearVertexIndex;
	}

	public void setVertexIndex(int iV)
	{
		if (0 <= iV && iV < getNumberOfVertices())
			_vIndex.set(iV, _defaultVertexIndex);
	}

	/**
	 * Same effect as setVertexIndex: the default label is written only when iV is inside the
	 * total.
	 */
	public void selectVertex(int iV)
	{
		if (0 <= iV && iV < getNumberOfVertices())
			_vIndex.set(iV, _defaultVertexIndex);
	}

	public void clearVertexIndex(int iV)
	{
		_vIndex.set(iV, _clearVertexIndex);
	}

	public void invertVertexIndex(int iV)
	{
		if (getVertexIndex(iV) == _clearVertexIndex)
			setVertexIndex(iV);
		else
			clearVertexIndex(iV);
	}

	public int getVertexIndex(int iShape, int iV)
	{
		// Shape-local to global: adds the shape's first vertex. For offsets [0, 4, 7], shape 1
		// vertex 2 reads slot 6.
		return getVertexIndex(getFirstVertex(iShape) + iV);
	}

	/**
	 * Looks the owner up in the vertex-to-shape map, giving -1 outside the total.
	 */
	public int getShapeFromVertex(int iV)
	{
		int iShape = -1;
		if (0 <= iV && iV < getNumberOfVertices())
			iShape = _vertexToShape.get(iV);
		return iShape;
	}

	/**
	 * Global to shape-local: subtracts the owning shape's first vertex. Global 5 with offsets [0,
	 * 4, 7] gives shape 1, local vertex 1.
	 */
	public int getShapeVertexFromVertex(int iV)
	{
		int iVertex = -1;
		int iShape = getShapeFromVertex(iV);
		if (iShape >= 0)
			iVertex = iV - getFirstVertex(iShape);
		return iVertex;
	}

	//	edges

	public void setNumberOfEdges(int n)
	{
		// Same resize rule as setNumberOfVertices, with new slots set to the clear edge value.
		if (_eIndex == null)
			_eIndex = new VecInt();

		if (_eIndex.size() != n)
		{
			if (n <= 0)
			{
				_eIndex.erase();
			}
			else if (n < _eIndex.size())
			{
				int delta = _eIndex.size() - n;
				_eIndex.popBack(delta);
			}
			else
			// (n > _eIndex.size())
			{
				int delta = n - _eIndex.size();
				_eIndex.pushBack(delta, _clearEdgeIndex);
			}
		}
	}

	public boolean isSelectedEdge(int iE)
	{
		return (0 <= iE && iE < getNumberOfEdges())
			&& (_eIndex.get(iE) != _clearEdgeIndex);
	}

	/**
	 * A copy of every edge's label, as for vertices, rather than a list of selected indices.
	 */
	public int[] getSelectedEdges()
	{
		int n = getNumberOfEdges();

		int[] ei = new int[n];
		for (int i = 0; i < n; ++i)
			ei[i] = _eIndex.get(i);

		return ei;
	}

	public int getClearEdgeIndex()
	{
		return _clearEdgeIndex;
	}

	public void setClearEdgeIndex(int index)
	{
		_clearEdgeIndex = index;
	}

	public int getDefaultEdgeIndex()
	{
		return _defaultEdgeIndex;
	}

	public void setDefaultEdgeIndex(int index)
	{
		_defaultEdgeIndex = index;
	}

	public void newDefaultEdgeIndex()
	{
		++_defaultEdgeIndex;
	}

	public int getEdgeIndex(int iE)
	{
		return (0 <= iE && iE < getNumberOfEdges()) ? _eIndex.get(iE)
			: _clearEdgeIndex;
	}

	public void setEdgeIndex(int iE)
	{
		if (0 <= iE && iE < getNumberOfEdges())
			_eIndex.set(iE, _defaultEdgeIndex);
	}

	public void selectEdge(int iE)
	{
		if (0 <= iE && iE < getNumberOfEdges())
			_eIndex.set(iE, _defaultEdgeIndex);
	}

	public void clearEdgeIndex(int iE)
	{
		_eIndex.set(iE, _clearEdgeIndex);
	}

	public void invertEdgeIndex(int iE)
	{
		if (getEdgeIndex(iE) == _clearEdgeIndex)
			setEdgeIndex(iE);
		else
			clearEdgeIndex(iE);
	}

	/**
	 * Same shape-local to global step as for vertices, over the edge offsets; out of range reads
	 * as clear.
	 */
	public int getEdgeIndex(int iShape, int iE)
	{
		return getEdgeIndex(getFirstEdge(iShape) + iE);
	}

	public int getShapeFromEdge(int iE)
	{
		int iShape = -1;
		if (0 <= iE && iE < getNumberOfEdges())
			iShape = _edgeToShape.get(iE);
		return iShape;
	}

	public int getShapeEdgeFromEdge(int iE)
	{
		int iEdge = -1;
		int iShape = getShapeFromEdge(iE);
		if (iShape >= 0)
			iEdge = iE - getFirstEdge(iShape);
		return iEdge;
	}

	//	faces

	public void setNumberOfFaces(int n)
	{
		// Same resize rule as for vertices, with new slots set to the clear face value.
		if (_fIndex == null)
			_fIndex = new VecInt();

		if (_fIndex.size() != n)
		{
			if (n <= 0)
			{
				_fIndex.erase();
			}
			else if (n < _fIndex.size())
			{
				int delta = _fIndex.size() - n;
				_fIndex.popBack(delta);
			}
			else
			// (n > _fIndex.size())
			{
				int delta = n - _fIndex.size();
				_fIndex.pushBack(delta, _clearFaceIndex);
			}
		}
	}

	public boolean isSelectedFace(int iF)
	{
		return (0 <= iF && iF < getNumberOfFaces())
			&& (_fIndex.get(iF) != _clearFaceIndex);
	}

	public int[] getSelectedFaces()
	{
		int n = getNumberOfFaces();

		int[] fi = new int[n];
		for (int i = 0; i < n; ++i)
			fi[i] = _fIndex.get(i);

		return fi;
	}

	public int getClearFaceIndex()
	{
		return _clearFaceIndex;
	}

	public void setClearFaceIndex(int index)
	{
		_clearFaceIndex = index;
	}

	public int getDefaultFaceIndex()
	{
		return _defaultFaceIndex;
	}

	public void setDefaultFaceIndex(int index)
	{
		_defaultFaceIndex = index;
	}

	public void newDefaultFaceIndex()
	{
		++_defaultFaceIndex;
	}

	public int getFaceIndex(int iF)
	{
		return (0 <= iF && iF < getNumberOfFaces()) ? _fIndex.get(iF)
			: _clearFaceIndex;
	}

	public void setFaceIndex(int iF)
	{
		if (0 <= iF && iF < getNumberOfFaces())
			_fIndex.set(iF, _defaultFaceIndex);
	}

	public void selectFace(int iF)
	{
		if (0 <= iF && iF < getNumberOfFaces())
			_fIndex.set(iF, _defaultFaceIndex);
	}

	public void clearFaceIndex(int iF)
	{
		_fIndex.set(iF, _clearFaceIndex);
	}

	public void invertFaceIndex(int iF)
	{
		if (getFaceIndex(iF) == _clearFaceIndex)
			setFaceIndex(iF);
		else
			clearFaceIndex(iF);
	}

	public int getFaceIndex(int iShape, int iF)
	{
		return getFaceIndex(getFirstFace(iShape) + iF);
	}

	public int getShapeFromFace(int iF)
	{
		int iShape = -1;
		if (0 <= iF && iF < getNumberOfFaces())
			iShape = _faceToShape.get(iF);
		return iShape;
	}

	public int getShapeFaceFromFace(int iF)
	{
		int iFace = -1;
		int iShape = getShapeFromFace(iF);
		if (iShape >= 0)
			iFace = iF - getFirstFace(iShape);
		return iFace;
	}

	//	polylines

	public void setNumberOfPolylines(int n)
	{
		// Same resize rule as for vertices, with new slots set to the clear polyline value.
		if (_lIndex == null)
			_lIndex = new VecInt();

		if (_lIndex.size() != n)
		{
			if (n <= 0)
			{
				_lIndex.erase();
			}
			else if (n < _lIndex.size())
			{
				int delta = _lIndex.size() - n;
				_lIndex.popBack(delta);
			}
			else
			// (n > _lIndex.size())
			{
				int delta = n - _lIndex.size();
				_lIndex.pushBack(delta, _clearPolylineIndex);
			}
		}
	}

	public boolean isSelectedPolyline(int iL)
	{
		return (0 <= iL && iL < getNumberOfPolylines())
			&& (_lIndex.get(iL) != _clearPolylineIndex);
	}

	public int[] getSelectedPolylines()
	{
		int n = getNumberOfPolylines();

		int[] li = new int[n];
		for (int i = 0; i < n; ++i)
			li[i] = _lIndex.get(i);

		return li;
	}

	public int getClearPolylineIndex()
	{
		return _clearPolylineIndex;
	}

	public void setClearPolylineIndex(int index)
	{
		_clearPolylineIndex = index;
	}

	public int getDefaultPolylineIndex()
	{
		return _defaultPolylineIndex;
	}

	public void setDefaultPolylineIndex(int index)
	{
		_defaultPolylineIndex = index;
	}

	public void newDefaultPolylineIndex()
	{
		++_defaultPolylineIndex;
	}

	public int getPolylineIndex(int iL)
	{
		return (0 <= iL && iL < getNumberOfPolylines()) ? _lIndex.get(iL)
			: _clearPolylineIndex;
	}

	public void setPolylineIndex(int iL)
	{
		if (0 <= iL && iL < getNumberOfPolylines())
			_lIndex.set(iL, _defaultPolylineIndex);
	}

	public void selectPolyline(int iL)
	{
		if (0 <= iL && iL < getNumberOfPolylines())
			_lIndex.set(iL, _defaultPolylineIndex);
	}

	public void clearPolylineIndex(int iL)
	{
		_lIndex.set(iL, _clearPolylineIndex);
	}

	public void invertPolylineIndex(int iL)
	{
		if (getPolylineIndex(iL) == _clearPolylineIndex)
			setPolylineIndex(iL);
		else
			clearPolylineIndex(iL);
	}

	public int getPolylineIndex(int iShape, int iL)
	{
		return getPolylineIndex(getFirstPolyline(iShape) + iL);
	}

	public int getShapeFromPolyline(int iL)
	{
		int iShape = -1;
		if (0 <= iL && iL < getNumberOfPolylines())
			iShape = _polylineToShape.get(iL);
		return iShape;
	}

	public int getShapePolylineFromPolyline(int iL)
	{
		int iPolyline = -1;
		int iShape = getShapeFromPolyline(iL);
		if (iShape >= 0)
			iPolyline = iL - getFirstPolyline(iShape);
		return iPolyline;
	}

	/**
	 * Selects every vertex of the shape containing global vertex iV, found by a linear scan over
	 * the offsets; nothing is selected when iV lies in no shape. It always prints a trace to
	 * standard error.
	 */
	public void setShapeVertexIndex(int iV)
	{
		System.err.println("WrlSelection.setShapeVertexIndex() {");

		int nShapes = getNumberOfShapes();
		for (int iShape = 0; iShape < nShapes; ++iShape)
		{
			int iShapeFirst = getFirstVertex(iShape);
			int iShapeLast = getLastVertex(iShape);
			if (iShapeFirst <= iV && iV < iShapeLast)
			{
				for (int i = iShapeFirst; i < iShapeLast; ++i)
					setVertexIndex(i);
				break;
			}
		}

		System.err.println("}");
	}

	public void clearShapeVertexIndex(int iV)
	{
		System.err.println("WrlSelection.clearShapeVertexIndex() {");

		int nShapes = getNumberOfShapes();
		for (int iShape = 0; iShape < nShapes; ++iShape)
		{
			int iShapeFirst = getFirstVertex(iShape);
			int iShapeLast = getLastVertex(iShape);
			if (iShapeFirst <= iV && iV < iShapeLast)
			{
				for (int i = iShapeFirst; i < iShapeLast; ++i)
					clearVertexIndex(i);
				break;
			}
		}

		System.err.println("}");
	}

	/**
	 * Face counterpart of setShapeVertexIndex: selects all faces of the shape owning face iF,
	 * without tracing.
	 */
	public void setShapeFaceIndex(int iF)
	{
		int nShapes = getNumberOfShapes();
		for (int iShape = 0; iShape < nShapes; ++iShape)
		{
			int iShapeFirst = getFirstFace(iShape);
			int iShapeLast = getLastFace(iShape);
			if (iShapeFirst <= iF && iF < iShapeLast)
			{
				for (int i = iShapeFirst; i < iShapeLast; ++i)
					setFaceIndex(i);
				break;
			}
		}
	}

	public void clearShapeFaceIndex(int iF)
	{
		int nShapes = getNumberOfShapes();
		for (int iShape = 0; iShape < nShapes; ++iShape)
		{
			int iShapeFirst = getFirstFace(iShape);
			int iShapeLast = getLastFace(iShape);
			if (iShapeFirst <= iF && iF < iShapeLast)
			{
				for (int i = iShapeFirst; i < iShapeLast; ++i)
					clearFaceIndex(i);
				break;
			}
		}
	}

	/**
	 * Drops the pending half-match, every match edge and the whole line set, and sets colour back
	 * to per polyline.
	 */
	public void clearAllMatches()
	{
		_iShape0 = -1;
		_iV0 = -1;
		_matches.erase();
		_matchesIls.getCoordValue().erase();
		_matchesIls.getCoordIndex().erase();
		_matchesIls.getColorValue().erase();
		_matchesIls.getColorIndex().erase();
		_matchesIls.setColorPerVertex(false);
	}

	public WrlIndexedLineSet getMatchesIndexedLineSet()
	{
		return _matchesIls;
	}

	/**
	 * Mirrors setPartialMatch but removes. The first call stores a pending vertex, and a later
	 * call on a different shape clears the match between the two and resets the pending state. A
	 * call on the same shape is ignored, and the pending vertex stays.
	 */
	public void clearPartialMatch(int iV)
	{
		if (0 <= iV && iV < getNumberOfVertices())
		{
			System.err.println("WrlSelection.clearPartialMatch(" + iV
				+ ")");

			int iShape = getShapeFromVertex(iV);
			int iVertex = getShapeVertexFromVertex(iV);

			if (_iShape0 < 0)
			{
				_iShape0 = iShape;
				_iV0 = iVertex;
			}
			else if (iShape != _iShape0)
			{
				clearMatch(_iShape0, _iV0, iShape, iVertex);
				_iShape0 = -1;
				_iV0 = -1;
			}
		}
	}

	public void clearPartialMatch(int iShape, int iVertex)
	{
		if (0 <= iShape && iShape < getNumberOfShapes()
			&& 0 <= iVertex
			&& iVertex < getNumberOfVertices(iShape))
		{
			// Converts shape-local to global before delegating, so both overloads share one
			// pending state.
			int iV = getFirstVertex(iShape) + iVertex;
			clearPartialMatch(iV);
		}
	}

	public void setPartialMatch(int iShape, int iVertex)
	{
		if (0 <= iShape && iShape < getNumberOfShapes()
			&& 0 <= iVertex
			&& iVertex < getNumberOfVertices(iShape))
		{
			System.err.println("WrlSelection.setPartialMatch(" + iShape + ","
				+ iVertex + ") {");

			int iV = getFirstVertex(iShape) + iVertex;
			setPartialMatch(iV);
		}
	}

	/**
	 * Two-step entry. With nothing pending, the vertex is stored as a shape index and a local
	 * vertex; the next vertex on another shape completes a match and resets the pending state. A
	 * second vertex on the same shape is ignored, leaving the first one pending.
	 */
	public void setPartialMatch(int iV)
	{
		System.err.println("WrlSelection.setPartialMatch(" + iV + ") {");

		if (0 <= iV && iV < getNumberOfVertices())
		{
			int iShape = getShapeFromVertex(iV);
			int iVertex = getShapeVertexFromVertex(iV);

			if (_iShape0 < 0)
			{
				System.err.println("  saving partial match");
				_iShape0 = iShape;
				_iV0 = iVertex;
			}
			else if (iShape != _iShape0)
			{
				System.err.println("  setting match");
				setMatch(_iShape0, _iV0, iShape, iVertex);
				_iShape0 = -1;
				_iV0 = -1;
			}
		}

		System.err.println("}");
	}

	/**
	 * Orders the pair by shape index so a match given either way round maps to the same graph
	 * edge. It then adds the edge and its line only when the graph does not hold that edge yet.
	 */
	public void setMatch(int iShape0, int iV0, int iShape1, int iV1)
	{
		if (iShape0 > iShape1)
		{
			int tmp = iShape0;
			iShape0 = iShape1;
			iShape1 = tmp;

			tmp = iV0;
			iV0 = iV1;
			iV1 = tmp;
		}

		System.err.println("WrlSelection.setMatch(" + iShape0 + "," + iV0
			+ "|" + iShape1 + "," + iV1 + ") {");

		// Global indices of both ends: with offsets [0, 4, 7], shape 0 vertex 2 and shape 1 vertex
		// 1 give 2 and 5.
		int i0 = getFirstVertex(iShape0) + iV0;
		int i1 = getFirstVertex(iShape1) + iV1;

		if (_matches.getEdge(i0, i1) == null)
		{
			_matches.insertEdge(i0, i1);

			VecFloat cv = _matchesIls.getCoordValue();
			VecInt ci = _matchesIls.getCoordIndex();
			VecFloat ccv = _matchesIls.getColorValue();

			//	both ends in scene coordinates (each shape under its own matrix)
			float[] p = new float[3];

			// Index of the next point, at three floats per point, taken before pushing; the first
			// match gets points 0 and 1, the second gets 2 and 3.
			int iPoint0 = cv.size() / 3;
			WrlMatrixShape matrixShape0 = _matrixShape.get(iShape0);
			// Reads the vertex's three coordinates from the shape and maps them through the
			// shape's stored matrix, so both ends are in one scene space whatever transforms each
			// shape sits under.
			matrixShape0.getMatrix().transformPoint(new float[] {
				matrixShape0.getCoordValue().get(3 * iV0), matrixShape0
				.getCoordValue().get(3 * iV0 + 1), matrixShape0
				.getCoordValue().get(3 * iV0 + 2) }, p);
			cv.pushBack(p);

			int iPoint1 = cv.size() / 3;
			WrlMatrixShape matrixShape1 = _matrixShape.get(iShape1);
			matrixShape1.getMatrix().transformPoint(new float[] {
				matrixShape1.getCoordValue().get(3 * iV1), matrixShape1
				.getCoordValue().get(3 * iV1 + 1), matrixShape1
				.getCoordValue().get(3 * iV1 + 2) }, p);
			cv.pushBack(p);

			// One two-point polyline per match, ended by -1; with colour per polyline, the single
			// colour triple pushed next belongs to this line.
			ci.pushBack(iPoint0);
			ci.pushBack(iPoint1);
			ci.pushBack(-1);

			ccv.pushBack(_matchesRed, _matchesGreen, _matchesBlue);

			System.err.println("  saved");
		}
		else
			System.err.println("  exists");

		System.err.println("  nMatches = " + _matches.getNumberOfEdges());

		System.err.println("}");
	}

	/**
	 * Uses the same ordering and global indices as setMatch, so a pair finds the edge setMatch
	 * created for it given either way round.
	 */
	public void clearMatch(int iShape0, int iV0, int iShape1, int iV1)
	{
		if (iShape0 > iShape1)
		{
			int tmp = iShape0;
			iShape0 = iShape1;
			iShape1 = tmp;

			tmp = iV0;
			iV0 = iV1;
			iV1 = tmp;
		}

		System.err.println("WrlSelection.clearMatch(" + iShape0 + "," + iV0
			+ "|" + iShape1 + "," + iV1 + ") {");

		int i0 = getFirstVertex(iShape0) + iV0;
		int i1 = getFirstVertex(iShape1) + iV1;

		if (_matches.getEdge(i0, i1) == null)
		{
			System.err.println("  does not exists");
		}
		else
		{
			//	the graph keeps no removal: the matches are made again without this one
			VecInt others = new VecInt();
			// Collects both ends of every edge except the one being removed, which is recognised
			// by its endpoints in ascending order.
			for (int i = 0; i < _matches.getNumberOfVertices(); ++i)
				for (GraphEdge e = _matches.getFirstEdge(i); e != null; e = _matches.getNextEdge(e))
					if (e.getVertex(0) != Math.min(i0, i1) || e.getVertex(1) != Math.max(i0, i1))
					{
						others.pushBack(e.getVertex(0));
						others.pushBack(e.getVertex(1));
					}
			// Rebuilds from scratch: clearAllMatches empties the graph and the line set, then each
			// kept pair is converted back to shape and local vertex and re-entered through
			// setMatch. Its existence check inserts a pair gathered twice only once. Points are
			// renumbered from 0, and any pending half-match is dropped.
			clearAllMatches();
			for (int k = 0; k < others.size(); k += 2)
				setMatch(getShapeFromVertex(others.get(k)), getShapeVertexFromVertex(others.get(k)),
					getShapeFromVertex(others.get(k + 1)), getShapeVertexFromVertex(others.get(k + 1)));
			System.err.println("  cleared");
		}

		System.err.println("  nMatches = " + _matches.getNumberOfEdges());

		System.err.println("}");
	}
};
