/*
 * Reads a polygon mesh from a text stream in one of three formats, an Inventor subset, PLY2 or
 * HHM, into a single shape node of a WrlSceneGraph. The constructor only stores the scene graph,
 * the stream and an operation id. run is the thread body: it clears the graph, appends a new
 * WrlShape and dispatches on the id to one loader. That loader attaches a WrlIndexedFaceSet and
 * fills its coordinate, normal, color and texture arrays and index lists in place. Every loader
 * pulls words through getToken, which splits on separators and single-character delimiters and
 * skips '#' comment lines; a parse error becomes an exception that run answers by erasing the
 * graph, and run then raises the done flag in every case.
 */
package wrl;

import java.io.InputStream;

import mesh.MeshFaces;
import mesh.VecChar;
import mesh.VecFloat;
import mesh.VecInt;

/** wrl package
*
*	<B>Description :</B><DD>
*
*	IndexedFaceSet reader (ply2, iv, ...).
*
*	<P><B>See also :</B><DD>
*
* 	WrlSceneGraph
*/
public class WrlReaderIfs extends Thread
{

/** header written in IV files
*/
public static final String IV_HEADER            = "#Inventor V2.0 ascii";

/** header written in VF files
*/
public static final String VFIELD_HEADER        ="#VECTOR FIELD";

/** operation ids
*/
public static final int IFSR_DO_NOTHING  = -1;
/**
 * Operation ids chosen at construction; run sends IFSR_LOAD_IV, IFSR_LOAD_PLY2 and IFSR_LOAD_HHM
 * to their loaders and treats any other value, IFSR_DO_NOTHING included, as an unsupported
 * operation that leaves the scene graph erased.
 */
public static final int IFSR_LOAD_IV     =  1;
public static final int IFSR_LOAD_PLY2   =  2;
public static final int IFSR_LOAD_HHM    =  3;

// property binding values :
//	0 default, 1 overall, 2 per part, 3 per part indexed, 4 per vertex, 5 per vertex indexed, 6 per face, 7 per face indexed
private static final int PB_DEFAULT = 0;
/**
 * Binding codes recorded while parsing Inventor binding nodes; only PB_PER_FACE and
 * PB_PER_FACE_INDEXED change the result, switching colors or normals to per-face, and every other
 * code leaves them per vertex.
 */
private static final int PB_OVERALL = 1;
private static final int PB_PER_PART = 2;
private static final int PB_PER_PART_INDEXED = 3;
private static final int PB_PER_VERTEX = 4;
private static final int PB_PER_VERTEX_INDEXED = 5;
private static final int PB_PER_FACE = 6;
private static final int PB_PER_FACE_INDEXED = 7;

/**
 * When set, getToken prints each token it returns to standard output; being static, it applies to
 * every reader at once.
 */
private static boolean _debug = false;
private WrlSceneGraph _wrl = null;
private InputStream _is = null;
/**
 * Selects the loader that run invokes; it is fixed by the constructor.
 */
private int _op = IFSR_DO_NOTHING;
/**
 * When true, getToken drops tokens starting with '#' and keeps reading, so callers never see
 * comment lines; nothing in this class sets it to false.
 */
private boolean _skipComments = true;

/** notify read errors
*/
public void ioError(String msg) throws Exception {
	// Always throws, so control never returns to the caller; the message names the field or step
	// that failed.
	throw new Exception(msg);
	}

/** constructor
*/
public WrlReaderIfs(WrlSceneGraph wrl, // Scene graph
                    InputStream is, // Scene stream
                    int op
                   )
	{
	// Nothing is read here; the stream is consumed only when run executes.
	_wrl = wrl;
	_is = is;
	_op = op;
	}

/** read a keyword in a string
*
*	<P><B>Input  :</B>
*	<DD><TABLE>
*	<TR><TD>VecChar vch</TD><TD> string to be filled</TD></TR>
*	</TABLE>
*
*	<P><B>Output :</B>
*	<DD><TABLE>
*	<TR><TD>int</TD><TD> length of vch (including the terminating 0)</TD></TR>
*	</TABLE>
*
*	<P><B>Description :</B>
*	<DD>Read a stream in character by character and fill 
*	   a vector of CHAR. Separators between keywords are
*	   spaces, tabs, commas, carriage return or characters 
*	   like '{','}','[',']','(',')' and '='. Lines starting
*	   with '#' are comments.
*
*/
public int getToken(VecChar vch)
	throws Exception {
	int c = -1;
	int cc = 0;

	// Loops only to discard comment tokens; each pass rebuilds vch from empty.
	while(true) {
		vch.erase();
		// Skips separators (space, tab, newline, comma, carriage return); at end of stream vch
		// holds only the terminator, so the returned length is 1, never 0.
		do {
			c = _is.read();
			if(c < 0) {
				vch.pushBack((char)(0));
				return vch.size();
				}
			cc =(char)c;
			} while((cc==' ') 
				|| (cc=='\t') 
				|| (cc=='\n') 
				|| (cc==',') 
				|| (cc=='\r')
				);
		vch.pushBack((char)cc);
		
		// A token starting with '#' runs up to the end of its line, newline excluded, so it
		// captures a whole comment line.
		if((vch.size()>0) && vch.getFront()=='#') {
			if(cc=='\n') {vch.pushBack((char)(0)); if(_skipComments && vch.getFront()=='#') continue; else break;}
			do {
				vch.pushBack((char)cc);
				c = _is.read();
				if(c < 0) {
					vch.pushBack((char)(0));
					return vch.size();
					}
				cc =(char)c;
				} while(cc!='\n');
			vch.pushBack((char)(0)); 
			if(_skipComments && vch.getFront()=='#') continue; else break;
			}
		else {
			// A lone delimiter such as '{' or '=' is already a complete token, so this loop is
			// skipped; otherwise characters are appended until a separator, which is consumed, or
			// a delimiter, which is put back. Example: "point[" yields "point" and then "[".
			char last = vch.getFront();
			while((last!='{') 
				&& (last!='[') 
				&& (last!='(') 
				&& (last!='}') 
				&& (last!=']') 
				&& (last!=')') 
				&& (last!='=')
				){
				// Marks one character so a delimiter ending the word can be pushed back by reset;
				// the stream must support mark and reset, such as a BufferedInputStream, or reset
				// throws an IOException.
				_is.mark(1);
				c = _is.read();
				if(c < 0) {
					vch.pushBack((char)(0));
					return vch.size();
					}
				last = (char)c;
				if((last=='{') 
					|| (last=='[') 
					|| (last=='(') 
					|| (last=='}') 
					|| (last==']') 
					|| (last==')') 
					|| (last=='=')
					){
					// leave the delimiter for the next token
					_is.reset();
					break;
					}
				if((last==' ') 
					|| (last=='\t') 
					|| (last=='\n') 
					|| (last==',') 
					|| (last=='\r') 
					){
					break;
					}
				vch.pushBack(last);
				}
			}
		// The terminating zero counts in the returned length, so a one-character token such as "}"
		// returns 2.
		vch.pushBack((char)(0));
		// Comment tokens restart the outer loop instead of being returned.
		if(_skipComments) {
			if(vch.getFront()!='#') break;
			}
		else break;
		}
if(_debug) System.out.println("tkn = \"" + vch.str() + "\"");
	return vch.size();
	}


/** read an expected keyword
*
*	<P><B>Input  :</B>
*	<DD><TABLE>
*	<TR><TD>VecChar vch    </TD><TD> string to be filled</TD></TR>
*	<TR><TD>String expected</TD><TD> expected string</TD></TR>
*	</TABLE>
*
*	<P><B>Output :</B>
*	<DD><TABLE>
*	<TR><TD>int =0 error </TD><TD> (keyword does not match)</TD></TR>
*	<TR><TD>int >0 ok    </TD><TD> (length of vch)</TD></TR>
*	</TABLE>
*
*	<P><B>Description :</B>
*	<DD> Fill vch from input stream. Erase it if it does not
*	match the expected keyword.
*
*/
public int getToken(VecChar vch, String expected)
	throws Exception {
	// The token is consumed even when it does not match, so a caller that ignores the 0 result
	// still moves past it.
	int c = getToken(vch);
	if(c>0) { if(vch.str().compareTo(expected)!=0) {vch.erase(); c=0;} }
	return c;
	}

/**
 * Reads the next token as a float; a non-numeric token raises NumberFormatException, which the
 * loaders turn into their generic error.
 */
private float parseFloat(VecChar vch) throws Exception {
	if(getToken(vch)<=0) throw new Exception("cannot read token");
	return new Float(vch.str()).floatValue();
	}

/**
 * Same as parseFloat for an int token; a token with a decimal point is rejected by Integer.
 */
private int parseInt(VecChar vch) throws Exception {
	if(getToken(vch)<=0) throw new Exception("cannot read token");
	return new Integer(vch.str()).intValue();
	}


/** Read and check a header, then skip the rest of its line
*
*/
private boolean readHeader(String header) throws Exception {
	int c = -1;
	// Reads exactly as many bytes as the header has characters and compares them decoded with the
	// platform charset; a short stream leaves zero bytes in the buffer, so the comparison fails.
	byte[] buffer = new byte[header.length()];
	_is.readNBytes(buffer, 0, buffer.length);
	if(new String(buffer).compareTo(header)!=0) return false;
	while((c = _is.read())!='\n' && c>=0) ; 
	return true;
	}

/** load IndexedFaceSet for a polygone soup
*
*	<P><B>Description :</B>
*	<DD>Fill the provided WrlShape with a WrlIndexedFaceSet
*   representing a polygone soup.
*
*/
private void loadIfsPLY2( WrlShape sh // shape to be filled
                        )
	throws Exception {
	// -1) allocate geometry
	WrlIndexedFaceSet ifs = new WrlIndexedFaceSet();
	// The face set is attached before parsing, so after a failure the shape holds partial geometry
	// until run erases the graph.
	sh.setGeometry(ifs);
	
	// 0) get fields
	VecFloat	coord		= ((WrlCoordinate)ifs.getCoord()).getPoint();	
	VecInt	coordIndex	= ifs.getCoordIndex();

	// I) Read Coords
	VecChar vch =null;

	vch = new VecChar();
	// PLY2 layout: vertex count, face count, nV triples of x y z, then for each face its corner
	// count followed by that many vertex indices; both counts must be positive.
	int nV=0, nF=0;
	// II) Read number of vertices
	if(getToken(vch)>0) { try { nV= new Integer(vch.str()).intValue(); } catch (NumberFormatException nfe) { ioError("parsing ply2->nV"); } }
	else  ioError("EOF parsing ply2->nV");
	if(nV<=0) ioError("parsing ply2->nV<=0");
	// II) Read number of faces
	if(getToken(vch)>0) { try { nF= new Integer(vch.str()).intValue(); } catch (NumberFormatException nfe) { ioError("parsing ply2->nF"); } }
	else  ioError("EOF parsing ply2->nF");
	if(nF<=0) ioError("parsing ply2->nF<=0");
	// III) Read vertex coordinates
	int iV=0, j=0;
	float fv = 0.0f;
	// Appends x, y, z for each vertex, so coord ends with 3*nV floats in file order.
	for(iV=0; iV<nV; iV++) {
		for(j=0; j<3; j++) {
			if(getToken(vch)>0) { try { fv= new Float(vch.str()).floatValue(); coord.pushBack(fv);  } catch (NumberFormatException nfe) { ioError("parsing ply2->v[iV,j]"); } }
			else  ioError("EOF parsing ply2->v[iV,j]");
			}
		}
	// IV) Read faces indices
	int iF=0;
	for(iF=0; iF<nF; iF++) {
		int niF=0;
		if(getToken(vch)>0) { try { niF= new Integer(vch.str()).intValue(); } catch (NumberFormatException nfe) { ioError("parsing ply2->niF"); } }
		else  ioError("EOF parsing ply2->niF");
		// Faces may have any positive number of corners; indices are checked only for being
		// non-negative, not against nV.
		if(niF<=0) ioError("parsing ply2->niF<=0");
		int iiF=-1;
		for(iiF=0; iiF<niF; iiF++) {
			int iv=-1;
			if(getToken(vch)>0) { try { iv= new Integer(vch.str()).intValue(); } catch (NumberFormatException nfe) { ioError("parsing ply2->iV"); } }
			else  ioError("EOF parsing ply2->iV");
			if(iv<0) ioError("parsing ply2->iV<=0");
			coordIndex.pushBack(iv);
			}
		// Each face is closed with -1 in coordIndex, the IndexedFaceSet separator. Example: "3 0 1
		// 2" then "4 2 3 4 5" gives 0 1 2 -1 2 3 4 5 -1.
		coordIndex.pushBack(-1);
		}
	}
	
	
	

/** load IndexedFaceSet from Inventor
*
*	<P><B>Description :</B>
*	<DD>Fill the provided WrlShape with a WrlIndexedFaceSet
*   read from a Inventor stream.
*
*/
private void loadIfsIV( WrlShape sh // shape to be filled
                      )
	throws Exception {
	// -1) allocate geometry and appearance
	WrlIndexedFaceSet ifs = new WrlIndexedFaceSet();
	sh.setGeometry(ifs);
	// A new appearance is always attached; Material and Texture2 nodes fill it later.
	WrlAppearance app = new WrlAppearance();
	sh.setAppearance(app);
	
	// 0) get fields
	VecFloat	coord	 	= ((WrlCoordinate)ifs.getCoord()).getPoint();	
	// Each of these arrays is one of the face set's own containers, filled in place by the node
	// branches below.
	VecFloat	normal	 	= ((WrlNormal)ifs.getNormal()).getVector() ;	
	VecFloat	color	 	= ((WrlColor)ifs.getColor()).getColor() ;	
	VecFloat	texCoord	= ((WrlTextureCoordinate)ifs.getTexCoord()).getPoint();	
	VecInt	coordIndex	= ifs.getCoordIndex();
	VecInt	normalIndex	= ifs.getNormalIndex() ;
	VecInt	colorIndex	= ifs.getColorIndex() ;
	VecInt	texCoordIndex = ifs.getTexCoordIndex() ;
	// Any exception inside, NumberFormatException from bad numbers included, is printed to
	// standard error and replaced by a generic error naming this method.
	try {

		// I) Read Coords
		VecChar vch =null;
		int c = 0;
		// Binding modes stay at their defaults until a binding node overrides them; they are
		// applied after the Separator is closed.
		int normPB 		= PB_DEFAULT;
		int mtlPB		= PB_DEFAULT;
		int ctxPB		= PB_DEFAULT;
		
		// II) Read magic number
		if(!readHeader(IV_HEADER)) ioError("no iv header");
		vch = new VecChar();
		while((c=getToken(vch))>1 && vch.str().compareTo("Separator")!=0) ;
		if(c<=1) ioError("did not find \"Separator\"");
		getToken(vch,"{");
		// Each pass reads one node name inside the Separator and dispatches on it; the Separator's
		// closing brace ends the loop.
		while(getToken(vch)>0 && vch.str().compareTo("}")!=0) {
			// Transform and Scale are rejected: ioError throws, which aborts the whole load.
			if(vch.str().compareTo("Transform")==0) {
				getToken(vch,"{");
				ioError("found unsupported node \"" +vch.str()+"\"");
				getToken(vch,"}");
				continue;
				}
			if(vch.str().compareTo("Scale")==0) {
				getToken(vch,"{");
				ioError("found unsupported node \"" +vch.str()+"\"");
				getToken(vch,"}");
				continue;
				}
			// Number lists are read until the first token that is not a float, which must be the
			// closing bracket; points stay flat as x y z triples appended to coord.
			if(vch.str().compareTo("Coordinate3")==0) {
				getToken(vch,"{");
				getToken(vch,"point");
				getToken(vch,"[");
				while(getToken(vch)>0 ) {
					try { 
						float fv= new Float(vch.str()).floatValue();
						coord.pushBack(fv);
						}
					catch (NumberFormatException nfe) { break; }
					}
				if(vch.str().compareTo("]") !=0) ioError("unexpected \"" + vch.str()+"\"");
				getToken(vch,"}");
				continue;
				}
			if(vch.str().compareTo("Normal")==0) {
				getToken(vch,"{");
				getToken(vch,"vector");
				getToken(vch,"[");
				while(getToken(vch)>0) {
					try { 
						float fv= new Float(vch.str()).floatValue();
						normal.pushBack(fv);
						}
					catch (NumberFormatException nfe) { break; }
					}
				if(vch.str().compareTo("]") !=0) ioError("unexpected \"" + vch.str()+"\"");
				getToken(vch,"}");
				continue;
				}
			// Records the normal binding; an unknown value aborts the load.
			if(vch.str().compareTo("NormalBinding")==0) {
				getToken(vch,"{");
				getToken(vch,"value");
				if(getToken(vch)==0) ioError("cannot read token");
				if(vch.str().compareTo("DEFAULT")==0)                   normPB= PB_DEFAULT;
				else if(vch.str().compareTo("PER_VERTEX")==0)           normPB= PB_PER_VERTEX;
				else if(vch.str().compareTo("PER_VERTEX_INDEXED")==0)   normPB= PB_PER_VERTEX_INDEXED;
				else if(vch.str().compareTo("PER_FACE")==0)             normPB= PB_PER_FACE;
				else if(vch.str().compareTo("PER_FACE_INDEXED")==0)     normPB= PB_PER_FACE_INDEXED;
				else ioError("invalid binding value");
				getToken(vch,"}");
				continue;
				}
			// Each Material node replaces the appearance's material with a new one, so only the
			// last Material's scalar fields survive.
			if(vch.str().compareTo("Material")==0) {
				WrlMaterial mtl = new WrlMaterial();
				app.setMaterial(mtl);
				getToken(vch,"{");
				while(getToken(vch)>0) {
					if(vch.str().compareTo("ambientColor")==0) {
						float[] ambientColor = new float[3];
						ambientColor[0] = parseFloat(vch);
						ambientColor[1] = parseFloat(vch);
						ambientColor[2] = parseFloat(vch);
						continue;
						}
					// A bracketed diffuseColor list goes into the face set's color array, while a
					// single triple goes into the material's diffuse color, its first component
					// taken from the token already read.
					if(vch.str().compareTo("diffuseColor")==0) {
						if(getToken(vch)==0) ioError("cannot read token");
						if(vch.str().compareTo("[")==0) {
							while(getToken(vch)>0 ) {
								try { 
									float fv= new Float(vch.str()).floatValue();
									color.pushBack(fv);
									}
								catch (NumberFormatException nfe) { break; }
								}
							if(vch.str().compareTo("]") !=0) ioError("unexpected \"" + vch.str()+"\"");
							continue;
							}
						else {
							float diffuseColor[]=mtl.getDiffuseColor();
							try {
								diffuseColor[0] = new Float(vch.str()).floatValue();
								diffuseColor[1] = parseFloat(vch);
								diffuseColor[2] = parseFloat(vch);
								}
							catch (NumberFormatException nfe) { ioError("parsing single diffuseColor"); }
							continue;
							}
						}
					if(vch.str().compareTo("specularColor")==0) {
						float[] specularColor = mtl.getSpecularColor();
						specularColor[0] = parseFloat(vch);
						specularColor[1] = parseFloat(vch);
						specularColor[2] = parseFloat(vch);
						continue;
						}
					if(vch.str().compareTo("emissiveColor")==0) {
						float[] emissiveColor = mtl.getEmissiveColor();
						emissiveColor[0] = parseFloat(vch);
						emissiveColor[1] = parseFloat(vch);
						emissiveColor[2] = parseFloat(vch);
						continue;
						}
					if(vch.str().compareTo("shininess")==0) {
						mtl.setShininess(parseFloat(vch));
						continue;
						}
					if(vch.str().compareTo("transparency")==0) {
						mtl.setTransparency(parseFloat(vch));
						continue;
						}
					// A field name not handled above aborts the load.
					if(vch.str().compareTo("}")==0) {
						break;
						}
					else ioError("found unsupported Material field");
					}						
				continue;
				}
			// DEFAULT leaves mtlPB unchanged; the binding decides below whether colors apply per
			// face or per vertex.
			if(vch.str().compareTo("MaterialBinding")==0) {
				getToken(vch,"{");
				getToken(vch,"value");
				if(getToken(vch)==0) ioError("cannot read token");
				if(vch.str().compareTo("DEFAULT")==0) {}
				else if(vch.str().compareTo("OVERALL")==0)           mtlPB= PB_OVERALL;
				else if(vch.str().compareTo("PER_VERTEX")==0)        mtlPB= PB_PER_VERTEX;
				else if(vch.str().compareTo("PER_VERTEX_INDEXED")==0)mtlPB= PB_PER_VERTEX_INDEXED;
				else if(vch.str().compareTo("PER_FACE")==0)          mtlPB= PB_PER_FACE;
				else if(vch.str().compareTo("PER_FACE_INDEXED")==0)  mtlPB= PB_PER_FACE_INDEXED;
				else ioError("invalid binding value");
				getToken(vch,"}");
				continue;
				}
			if(vch.str().compareTo("Texture2")==0) {
				getToken(vch,"{");
				while(getToken(vch)>0) {
					// getToken splits on spaces, so only the first word of a filename arrives;
					// quotes are stripped from the second character up to the last quote, so a
					// quoted wood.png gives wood.png, and each filename creates a texture that
					// replaces the previous one.
					if(vch.str().compareTo("filename")==0) {
						if(getToken(vch)==0) ioError("cannot read token");
						String url = new String(vch.str());
						if(url.startsWith("\"")) url = url.substring(1,url.lastIndexOf("\""));
						WrlImageTexture itx = new WrlImageTexture();
						app.setTexture(itx);
						itx.getUrl().pushBack(url);
						continue;
						}
					// wrapS, wrapT and model each consume one value that is not kept; blendColor
					// consumes three.
					if(vch.str().compareTo("wrapS")==0) {
						if(getToken(vch)==0) ioError("cannot read token");
						continue;
						}
					if(vch.str().compareTo("wrapT")==0) {
						if(getToken(vch)==0) ioError("cannot read token");
						continue;
						}
					if(vch.str().compareTo("model")==0) {
						if(getToken(vch)==0) ioError("cannot read token");
						continue;
						}
					if(vch.str().compareTo("blendColor")==0) {
						if(getToken(vch)==0) ioError("cannot read token");
						if(getToken(vch)==0) ioError("cannot read token");
						if(getToken(vch)==0) ioError("cannot read token");
						continue;
						}
					if(vch.str().compareTo("image")==0) {
						ioError("found unsupported Texture2 field");
						continue;
						}
					if(vch.str().compareTo("}")==0) {
						break;
						}
					else ioError("found unsupported Texture2 field");
					}						
				continue;
				}
			// Texture coordinates are appended as flat u v pairs.
			if(vch.str().compareTo("TextureCoordinate2")==0) {
				getToken(vch,"{");
				getToken(vch,"point");
				getToken(vch,"[");
				while(getToken(vch)>0 ) {
					try { 
						float fv= new Float(vch.str()).floatValue();
						texCoord.pushBack(fv);
						}
					catch (NumberFormatException nfe) { break; }
					}
				if(vch.str().compareTo("]") !=0) ioError("unexpected \"" + vch.str()+"\"");
				getToken(vch,"}");
				continue;
				}
			// Only DEFAULT and the per-vertex bindings are accepted for texture coordinates; any
			// other value aborts.
			if(vch.str().compareTo("TextureCoordinateBinding")==0) {
				getToken(vch,"{");
				getToken(vch,"value");
				if(getToken(vch)==0) ioError("cannot read token");
				if(vch.str().compareTo("DEFAULT")==0)           {ctxPB= PB_DEFAULT;}
				else if(vch.str().compareTo("PER_VERTEX")==0)        ctxPB= PB_PER_VERTEX;
				else if(vch.str().compareTo("PER_VERTEX_INDEXED")==0)ctxPB= PB_PER_VERTEX_INDEXED;
				else ioError("invalid binding value");
				getToken(vch,"}");
				continue;
				}
			// Index lists are copied verbatim, -1 separators included, so coordIndex keeps the
			// Inventor face layout; materialIndex feeds colorIndex.
			if(vch.str().compareTo("IndexedFaceSet")==0) {
				getToken(vch,"{");
				while(getToken(vch)>0) {
					if(vch.str().compareTo("coordIndex")==0) {
						getToken(vch,"[");
						while(getToken(vch)>0) {
							try { 
								coordIndex.pushBack(new Integer(vch.str()).intValue()); 
								}
							catch (NumberFormatException nfe) { break; }
							}
						if(vch.str().compareTo("]") !=0) ioError("unexpected \"" + vch.str()+"\"");
						continue;
						}
					if(vch.str().compareTo("normalIndex")==0) {
						getToken(vch,"[");
						while(getToken(vch)>0) {
							try { 
								normalIndex.pushBack(new Integer(vch.str()).intValue()); 
								}
							catch (NumberFormatException nfe) { break; }
							}
						if(vch.str().compareTo("]") !=0) ioError("unexpected \"" + vch.str()+"\"");
						continue;
						}
					if(vch.str().compareTo("materialIndex")==0) {
						getToken(vch,"[");
						while(getToken(vch)>0) {
							try { 
								colorIndex.pushBack(new Integer(vch.str()).intValue()); 
								}
							catch (NumberFormatException nfe) { break; }
							}
						if(vch.str().compareTo("]") !=0) ioError("unexpected \"" + vch.str()+"\"");
						continue;
						}
					if(vch.str().compareTo("textureCoordIndex")==0) {
						getToken(vch,"[");
						while(getToken(vch)>0) {
							try { 
								texCoordIndex.pushBack(new Integer(vch.str()).intValue()); 
								}
							catch (NumberFormatException nfe) { break; }
							}
						if(vch.str().compareTo("]") !=0) ioError("unexpected \"" + vch.str()+"\"");
						continue;
						}
					if(vch.str().compareTo("}")==0) {
						break;
						}
					else ioError("found invalid IndexedFaceSet field");
					}						
				continue;
				}
			// Triangle strips abort the load, as does any other unknown node name.
			if(vch.str().compareTo("IndexedTriangleStripSet")==0) {
				ioError("found unsupported node \"" +vch.str()+"\"");
				continue;
				}
			if(vch.str().compareTo("}")==0) {
				break;
				}
			else {ioError("found unsupported node \"" +vch.str()+"\"") ; }
			}

		// Tune PB
		switch(mtlPB) {
			case PB_PER_FACE:
			case PB_PER_FACE_INDEXED:	ifs.setColorPerVertex(false); break;
			default:					ifs.setColorPerVertex(true); break;
			}
		switch(normPB) {
			case PB_PER_FACE:
			case PB_PER_FACE_INDEXED:	ifs.setNormalPerVertex(false); break;
			default:					ifs.setNormalPerVertex(true); break;
			}			
	} catch (Exception e) { System.err.println("ERROR : " + e.getMessage()); ioError("WrlReaderIfs.loadIfsIV"); }
	}
	


/** load IndexedFaceSet from a HHM stream
*/
private void loadIfsHHM( WrlShape sh // shape to be filled
                       )
	throws Exception {
	// -1) allocate geometry
	WrlIndexedFaceSet ifs = new WrlIndexedFaceSet();
	// HHM is read entry by entry: "Vertex id x y z", "Face id v0 v1 v2" and "Corner v f", each
	// optionally followed by a {...} attribute block; ids in the file start at 1.
	sh.setGeometry(ifs);

	try {
	// vi and fi name the element that the next attribute block applies to; -1 means none.
	int vi= -1; // vertex
	int fi= -1; // face
	int ti= -1; // texture
	
	// 0) get fields
	VecFloat	coord		= ((WrlCoordinate)ifs.getCoord()).getPoint();	
	VecFloat	normal		= ((WrlNormal)ifs.getNormal()).getVector() ;	
	VecFloat	color		= ((WrlColor)ifs.getColor()).getColor() ;
	VecFloat	texCoord	= ((WrlTextureCoordinate)ifs.getTexCoord()).getPoint();	
	VecInt	coordIndex	= ifs.getCoordIndex();
	VecInt	normalIndex	= ifs.getNormalIndex() ;
	VecInt	colorIndex	= ifs.getColorIndex() ;
	VecInt	texCoordIndex = ifs.getTexCoordIndex() ;
	// colors are bound per face
	ifs.setColorPerVertex(false);

	// triplets (texture, vertex, face) read from "wid" entries
	VecInt ctx = new VecInt();
	VecChar vch =null;
	int c = 0;
	
	vch = new VecChar();
	int iv = 0;
	int icrn = 0;
	int ifac = 0;
	// II) Read Coords

    c=getToken(vch);
	tokens:
	while( c>0 && vch.str().compareTo("")!=0 ) {
		if(vch.str().compareTo("Vertex")==0) {
			iv++;
			// Converts the 1-based id and clears fi so a following wid block applies to the vertex
			// alone.
			vi=parseInt(vch)-1;
			fi=-1;
			float x=parseFloat(vch);
			float y=parseFloat(vch);
			float z=parseFloat(vch);
			while(coord.size()<3*(vi+1)) coord.pushBack(0.0f);
			// coord is padded with zeros up to the vertex's triple. Example: Vertex 3 gives vi=2,
			// coord grows to 9 floats and slots 6 to 8 receive x, y, z.
			coord.set(3*vi+0,x);
			coord.set(3*vi+1,y);
			coord.set(3*vi+2,z);
			}
		else if(vch.str().compareTo("Face")==0) {
			ifac++;
			// Clears vi so a following block applies to the face; the three corners are converted
			// from 1-based ids.
			fi=parseInt(vch)-1;
			vi=-1;
			int i0= parseInt(vch)-1;
			int i1= parseInt(vch)-1;
			int i2= parseInt(vch)-1;
			
			while(coordIndex.size()<4*(fi+1)) coordIndex.pushBack(-1);
			// Faces are triangles stored in blocks of four slots, and the -1 padding leaves the
			// fourth slot as separator. Example: Face 2 gives fi=1, coordIndex grows to 8 and
			// slots 4 to 6 receive the corners, slot 7 staying -1.
			coordIndex.set(4*fi+0,i0);
			coordIndex.set(4*fi+1,i1);
			coordIndex.set(4*fi+2,i2);
			}
		else if(vch.str().compareTo("Corner")==0) {
			icrn++;
			// A Corner sets both vi and fi, so its wid block is bound to that vertex within that
			// face only.
			vi= parseInt(vch)-1;
			fi= parseInt(vch)-1;
			}
		else {
			do {
				// Any token other than '{' is skipped; the do-while(false) only gives break a
				// target.
				if(vch.str().compareTo("{")!=0) break;
				if((c=getToken(vch))<=0) {ioError("expected token not found"); break; }
				// Reaching end of stream inside a block ends all parsing.
				if(vch.str().compareTo("")==0) break tokens;
				if(vch.str().compareTo("wid")==0) {
					c=getToken(vch,"=");
					if(c==0) ioError("expected \"=\" not found");
					// The wid value becomes the 0-based texture coordinate slot ti.
					ti=parseInt(vch)-1;
					c=getToken(vch,"normal");
					if(c==0) ioError("expected \"normal\" not found");
					c=getToken(vch,"=");
					if(c==0) ioError("expected \"=\" not found");
					c=getToken(vch,"(");
					if(c==0) ioError("expected \"(\" not found");
					float nx=parseFloat(vch);
					float ny=parseFloat(vch);
					float nz=parseFloat(vch);					
					c=getToken(vch,")");
					if(c==0) ioError("expected \")\" not found");
					c=getToken(vch,"uv");
					if(c==0) ioError("expected \"uv\" not found");
					c=getToken(vch,"=");
					if(c==0) ioError("expected \"=\" not found");
					c=getToken(vch,"(");
					if(c==0) ioError("expected \"(\" not found");
					float u=parseFloat(vch);
					float v=parseFloat(vch);
					c=getToken(vch,")");
					if(c==0) ioError("expected \")\" not found");
					c=getToken(vch,"}");
					if(c==0) ioError("expected } not found");					
					ctx.pushBack(ti);
					ctx.pushBack(vi);
					ctx.pushBack(fi);
					while(texCoord.size()<2*(ti+1)) texCoord.pushBack(0.0f);
					// texCoord is padded to hold pair ti. Example: wid=2 gives ti=1, and slots 2
					// and 3 receive u and v.
					texCoord.set(2*ti+0,u);
					texCoord.set(2*ti+1,v);
					}
				else if(vch.str().compareTo("matid")==0) {
					c=getToken(vch,"=");
					if(c==0) ioError("expected \"=\" not found");
					// matid is used as given, without the 1-based shift, as the face's colorIndex
					// entry and as the color slot. Example: matid=2 writes r, g, b at slots 6 to
					// 8.
					int matid = parseInt(vch);
					c=getToken(vch,"rgb");
					if(c==0) ioError("expected \"rgb\" not found");
					c=getToken(vch,"=");
					if(c==0) ioError("expected \"=\" not found");
					c=getToken(vch,"(");
					if(c==0) ioError("expected \"(\" not found");
					float r=parseFloat(vch);
					float g=parseFloat(vch);
					float b=parseFloat(vch);					
					c=getToken(vch,")");
					if(c==0) ioError("expected \")\" not found");
					c=getToken(vch,"}");
					if(c==0) ioError("expected } not found");
					while(colorIndex.size()<fi+1) colorIndex.pushBack(-1);
					colorIndex.set(fi,matid);
					while(color.size()<3*(matid+1)) color.pushBack(0.0f);
					color.set(3*matid+0,r);
					color.set(3*matid+1,g);
					color.set(3*matid+2,b);
					}
				} while (false);
			}
        // Fetches the token the next pass examines; each handled branch leaves the stream just
        // past its last value.
        c=getToken(vch);
		}
	
		// Sizes texCoordIndex to match coordIndex with -1 entries, so the two lists align slot for
		// slot.
		texCoordIndex.pushBack(coordIndex.size(),-1);
		
		// Built over the finished coordIndex; getCorner's result is used as a slot in
		// texCoordIndex for a (face, vertex) pair.
		MeshFaces mf = new MeshFaces(coordIndex) ;

		int vertexCount = coord.size()/3;
		// Per-vertex texture index from wid blocks that followed a Vertex entry; -1 where there is
		// none.
		int[] vertexTexCoord = new int[vertexCount];
		int ii=0;
		for (ii=0; ii<vertexCount; ii++) vertexTexCoord[ii]=-1;
		// tune current coord
		while(ctx.size()>=3) {
			fi=ctx.getBack();
			ctx.popBack();
			vi=ctx.getBack();
			ctx.popBack();
			ti=ctx.getBack();
			ctx.popBack();
			if(fi>=0) {
				texCoordIndex.set(mf.getCorner(fi,vi),ti);
				}
			else {
				vertexTexCoord[vi]=ti;
				}
			}
		// fill tex indices for vertices
		for(ii=0; ii<coordIndex.size(); ii++) {
			int iii=-1;
			if((iii=coordIndex.get(ii))<0)  continue;
			if((iii=vertexTexCoord[iii])<0) continue;
			texCoordIndex.set(ii,iii);
			}
		
		// map texture coordinates back to vertices
		int jjj=-1;
		// Records for each texture coordinate the vertex of the last slot using it; coordinates no
		// slot uses stay -1.
		int texCoordVertex[] = new int[texCoord.size()/2];
		for (ii=0; ii<texCoordVertex.length; ii++) texCoordVertex[ii]=-1;
	    for (ii=0; ii<coordIndex.size(); ii++) {
	    	if((jjj=texCoordIndex.get(ii))>=0)
	    		texCoordVertex[jjj] = coordIndex.get(ii);
			}
			
	} catch (Exception e) { System.err.println("ERROR : " + e.getMessage()); ioError("WrlReaderIfs.loadIfsHHM"); }
	}


/** wrl reader thread body
*
*	<P><B>Description :</B>
*	<DD>switch between operation types, fill the
*	   wrl scene graph and set the done flag to notify
*	   completion
*
*/
@Override
public void run()
	{
	// Clears previous content and the done flag before loading.
	_wrl.erase();
	_wrl.setDone(false);
	
	// Create Shape node
	WrlShape sh = new WrlShape();
	// The shape is appended before parsing, so the loaders fill it in place.
	_wrl.appendChild(sh);
	
	// With a null stream nothing is parsed and the graph keeps only the empty shape.
	if(_is!=null) try {
		switch(_op) {
			case IFSR_LOAD_IV:     loadIfsIV(sh); break;
			case IFSR_LOAD_PLY2:   loadIfsPLY2(sh); break;
			case IFSR_LOAD_HHM:    loadIfsHHM(sh); break;
			default: throw new Exception("unsupported operation");
			}
		}
	catch(Exception e) {
		// Any failure, an unsupported operation id included, leaves the graph erased.
		_wrl.erase();
		}
	// Set on every path, success or failure, as the completion signal.
	_wrl.setDone(true);
	}


};
