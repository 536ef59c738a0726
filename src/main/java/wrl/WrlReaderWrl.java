/*
 * Parses a VRML97 text stream into a WrlSceneGraph on its own thread: run checks the header line,
 * then parseChildren reads the top-level nodes into the scene graph until the input ends. After
 * readHeader, getToken is the only reader of the stream. It writes each token into one shared
 * VecChar buffer that every parse method passes down and overwrites, so a value must be taken from
 * tkn.str() before the next read. Each node parser expects an opening brace, then hands each field
 * name to an SF or MF value reader or to a nested node parser until its closing brace. DEF names
 * wait for the next parsed node and are set on it, while USE yields a WrlUse carrying only the
 * name. Any parse error is thrown up to run, which deletes the partial tree and still marks the
 * scene graph done.
 */
package wrl;

import img.Img;

import java.io.InputStream;
import java.util.Arrays;

import mesh.VecChar;
import mesh.VecFloat;
import mesh.VecInt;
import mesh.VecString;

/**
 * Running the thread parses the whole stream once. The parse methods are public and can be called
 * directly, but they all read the shared _is and _eof state, so calls on one instance must not
 * interleave.
 */
public class WrlReaderWrl
  extends Thread
{
  /**
   * The stream must start with exactly these characters; readHeader compares that many bytes, and
   * any text after them on the same line is ignored.
   */
  public static final String VRML97_HEADER = "#VRML V2.0 utf8";
  /**
   * When true, the parse methods that test it print an entry line and a closing brace to standard
   * error, so nested calls show up as nested blocks in the trace.
   */
  private static boolean _debug = false;
  /**
   * When true, getToken prints each token it returns to standard error; comments that are skipped
   * are not printed.
   */
  private static boolean _debugTkn = false;

  /** The current scene graph, or null if no scene graph set. */
  private WrlSceneGraph _wrl = null;

  /** The current input stream from which to read the Wrl file. */
  private InputStream _is = null;

  /** True if comments should be skipped. */
  private boolean _skipComments = true;

  /** True once the input has ended; getToken then returns an empty token. */
  private boolean _eof = false;

  /**
   * Only stores the target and the source; nothing is read until run. The stream must support mark
   * and reset, because getToken uses them to push back a delimiter that directly follows a word.
   */
  public
  WrlReaderWrl(
    WrlSceneGraph wrl,
    InputStream is)
  {
    _wrl = wrl;
    _is = is;
  }

  /**
   * Wraps the message in a plain Exception; errors raised here pass up through the recursive parse
   * calls to the catch in run, which ends the whole load.
   */
  public void
  ioError(String msg)
    throws Exception
  {
    throw new Exception(msg);
  }

  /**
   * Reads the next token into tkn, replacing its content, and returns tkn.size(). Every return
   * path appends a '\0' terminator first and the count includes it, so at the end of input the
   * token is just that '\0' and the size is 1.
   */
  public int
  getToken(
    VecChar tkn)
    throws
      Exception
  {
    // c holds the last character read; after the separator loop it selects the string, comment or
    // word branch.
    char c = '\0';
    
    // When comments are skipped, this loop repeats the whole scan as long as the token just read
    // is a comment, so callers never get a token that starts with '#'.
    do
    {
       // Each pass starts from an empty token, which also drops the text of a comment skipped in
       // the previous pass.
       tkn.erase();

      // skip whitespaces
      do
      {
	// read next char
	int i;
	// A negative read here means the input ended between tokens. This path and the comment path
	// are the only ones that set _eof.
	i = _is.read();
	if( i < 0 ) {
	    _eof = true;
	    tkn.pushBack('\0');
	    return tkn.size();
	}
	// Commas count as separators just like spaces, tabs, CR and LF, so "1, 2" and "1 2" both yield
	// the tokens 1 and 2.
	c = (char)i;

      } while(
	       c==' ' || c=='\t' || c=='\n' || c==',' || c=='\r'
	       );
      // the opening quote of a string is not stored
      if( c != '"' )
	tkn.pushBack( c );

      // string token?
      if( c == '"' )
      {
	// Collects characters up to the next quote that is not escaped. A backslash is held back until
	// the following character shows what it escapes: \" stores only the quote, and any other pair
	// keeps both characters. For example, the input a\"b\tc" yields a"b\tc.
	while( true )
	{
	  // read next char
	  int i;
	  char cPrev = c;
	  i = _is.read();
	  // If the input ends inside a string, the text read so far is returned and _eof is not set;
	  // the next call finds the end again in the separator loop.
	  if( i < 0 ) {
	    tkn.pushBack('\0');
	    return tkn.size();
	  }
	  c = (char)i;

	  // special handling of escaped characters in the string we read
	  if (cPrev == '\\') {
	    if (c == '\"') { // got an escaped \" 
	      tkn.pushBack(c); // put only the " on the stack
	    } else { // keep the backslash and the char
	      tkn.pushBack(cPrev);
	      tkn.pushBack(c);
	    }
	    // Clearing c keeps the next character from counting as escaped. With \\" the two
	    // backslashes are stored as a pair, and the quote then still closes the string.
	    c = '\0'; // the escaped char escapes nothing after it
	    continue;
	  }
	
	  if (c=='\"') break;
	  else {
	    if (c!='\\') tkn.pushBack( c );
	  }
	}
      }

      // is the current token a comment?
      else if( tkn.size() > 0 && tkn.getFront() == '#' )
      {
	// read to end of line
	if( c != '\n' )
	{
	  // Stores characters up to the line end. The newline is consumed but not stored, so it never
	  // starts the next token.
	  do
	  {
	    // read chars and store them
	    tkn.pushBack( c );
	    int i;
	    i = _is.read();
	    // When comments are kept, a comment that ends the input is returned as a token and _eof
	    // stays false.
	    if( i < 0 ) {
	    if( _skipComments ) { tkn.erase(); _eof = true; } // a last comment ends the input like white space
	    tkn.pushBack('\0');
	    return tkn.size();
	  }
	    c = (char)i;

	  } while( c != '\n' );
	}
      }
      else
      {
	// Handles a word or a delimiter. c is reset to the first stored character, so a token that
	// starts with a delimiter ends right away as a single character.
	c = tkn.getFront();
	// For the input point[1 2], successive calls yield point, [, 1, 2 and ].
	do
	{
	  // Each of ( ) [ ] { } = forms a one-character token of its own.
	  if( c == '{' || c == '[' || c == '(' || c == '}' || c == ']' || c == ')' || c == '=' ) {
	    break;
	  }

	  // mark pos
	  _is.mark(1);
	    
	  // read char
	  int i;
	  // One character of read-ahead is marked before this read, so a delimiter that directly
	  // follows a word can be returned to the stream.
	  i = _is.read();
	  // If the input ends right after a word, the word is returned as it is, and the following
	  // call reports the end.
	  if( i < 0 ) {
	    tkn.pushBack('\0');
	    return tkn.size();
	  }

	  c = (char)i;
	  
	  if( c == '{' || c == '[' || c == '(' || c == '}' || c == ']' || c == ')' || c == '=' )
	  {
	    // reset rewinds to the mark, so the delimiter is read again as the next token. On a stream
	    // without mark support, InputStream.reset throws an IOException.
	    _is.reset();
	    break;
	  }

	  // A separator ends the word and is consumed here. This does no harm, because the next call
	  // would skip it anyway.
	  if( c == ' ' || c == '\t' || c == '\n' || c == ',' || c=='\r' ) {
	    break;
	  } 

	  tkn.pushBack( c );

	} while( true );
      }

      // The terminator is added for words, strings and comments alike, so the size returned below
      // counts it.
      tkn.pushBack('\0');
      
    } while( _skipComments && tkn.getFront() == '#' );

    if( _debugTkn )
    {
      System.err.println("tkn = \"" + tkn.str() + "\"");
    }
    
    return tkn.size();
  }

  /**
   * Reads one token and keeps it only if its text equals exp. Otherwise tkn is emptied and 0 is
   * returned; the node parsers use this to demand their opening brace. A token that does not match
   * is consumed either way, not pushed back.
   */
  public int
  getToken(
    VecChar tkn,
    final String exp)
    throws
      Exception
  {
    // read token
    int ret = getToken(tkn);

    // if token should be retrieved
    if( 0 < ret && 0 != tkn.str().compareTo(exp) )
    {
       tkn.erase();
       ret = 0;
    }

    return ret;
  }

  /**
   * Converts the next token with the Float(String) constructor. A token that is not a number, such
   * as }, throws NumberFormatException, which run catches like any other parse error.
   */
  private float
  parseSFFloat(
    VecChar tkn)
    throws
      Exception
  {
    float ret = 0.0f;
    if( 0 >= getToken(tkn) )
    {
      ioError("cannot read token");
    }
    ret = (new Float(tkn.str()).floatValue());
    return ret;
  }

  /**
   * Works like parseSFFloat but for a decimal int, so a token such as 2.5 fails with
   * NumberFormatException.
   */
  private int
  parseSFInt(
    VecChar tkn)
    throws
      Exception
  {
    int ret = 0;
    if( 0 >= getToken(tkn) )
    {
      ioError("cannot read token");
    }
    ret = (new Integer(tkn.str()).intValue());
    return ret;
  }

  /**
   * Accepts only TRUE, true, FALSE or false; any other spelling, for example True, goes to
   * ioError.
   */
  private boolean
  parseSFBool(
    VecChar tkn)
    throws
      Exception
  {
    boolean ret = true;
    if( 0 >= getToken(tkn) )
    {
      throw new Exception("cannot read token");
    }
    if( 0 == tkn.str().compareTo("TRUE") || 0 == tkn.str().compareTo("true") )
    {
      ret = true;
    }
    else if( 0 == tkn.str().compareTo("FALSE") || 0 == tkn.str().compareTo("false") )
    {
      ret = false;
    }
    else
    {
      ioError("unexpected invalid boolean value");
    }
    return ret;
  }

  /**
   * Reads either one bare value or a bracketed list. In list form each token up to ] is appended,
   * and the loop also stops once _eof is set, so a list left open at the end of input ends quietly
   * with the values read so far. Quotes are already removed by getToken, so ["a.png" "b.png"]
   * appends a.png and b.png.
   */
  private void
  parseMFString(
    VecChar tkn,
    VecString str)
    throws
      Exception
  {
    if( 0 == getToken(tkn) )
      ioError("expected token not found");
    if( 0 == tkn.str().compareTo("[") )
      while( 0 < getToken(tkn) && !_eof && 0 != tkn.str().compareTo("]") )
      {
	str.pushBack( tkn.str() );
      }
    else
    {
      str.pushBack( tkn.str() );
    }
  }
  
  /**
   * Same shape as parseMFString, but each token goes through Integer.parseInt. Negative values
   * such as -1 are stored like any other value, and a bare single value is accepted as a
   * one-element list.
   */
  private void
  parseMFInt(
    VecChar tkn,
    VecInt val)
    throws
      Exception
  {
    if( 0 == getToken(tkn) )
      ioError("expected token not found");
    if( 0 == tkn.str().compareTo("[") )
      while( 0 < getToken(tkn) && 0 != tkn.str().compareTo("]") )
      {
	val.pushBack( Integer.parseInt(tkn.str()) );
      }
    else
    {
      val.pushBack( Integer.parseInt(tkn.str()) );
    }
  }

  /**
   * Appends every token between [ and ] as a float in file order, so [0 0 0, 1 0 0] yields six
   * floats; grouping them into triples is left to the node that owns the vector.
   */
  private void
  parseMFFloat(
    VecChar tkn,
    VecFloat val)
    throws
      Exception
  {
    if( 0 == getToken(tkn) )
      ioError("expected token not found");
    if( 0 == tkn.str().compareTo("[") )
      while( 0 < getToken(tkn) && 0 != tkn.str().compareTo("]") )
      {
	val.pushBack( Float.parseFloat(tkn.str()) );
      }
  }

  /**
   * Scans until the termination of the currently open node.
   */
  private void
  skipNode(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.skipNode() {");
    }
    
    if( 0 == getToken(tkn,"{") )
      ioError("expected { not found");
    // Counting starts at one for the brace just consumed. For { a { b } } the level rises to 2,
    // then drops to 1 and 0, and the loop stops right after the node's own closing brace; the _eof
    // test stops it without error if the input ends first.
    int nCount = 1; // brace level
    while( 0 < getToken(tkn) && !_eof )
    {
      if( 0 == tkn.str().compareTo("{") )
      {
	++nCount;
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	--nCount;
	if( nCount == 0 )
	{
	  break;
	}
      }
    }
    
    if( _debug )
    {
      System.err.println("}");
    }
  }

  /**
   * Parses a WorldInfo body. info values are appended through parseMFString, and title takes the
   * single next token; any other field name ends the whole load through ioError.
   */
  public WrlWorldInfo
  parseWorldInfo(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parseWorldInfo() {");
    }
    
    WrlWorldInfo worldInfo = new WrlWorldInfo();
    // The vector returned by getInfo is filled directly by parseMFString, and nothing is set back
    // on the node afterwards.
    VecString info = worldInfo.getInfo();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("info") )
      {
	parseMFString( tkn, info );
      }
      else if( 0 == tkn.str().compareTo("title") )
      {
	// get title
	if( 0 == getToken( tkn ) )
	{
	  ioError("expected title not found");
	}
	
	// set title
	worldInfo.setTitle( tkn.str() );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing WorldInfo");
      }
    }

    if( _debug )
    {
      System.err.println("}");
    }
    
    return worldInfo;
  }

  /**
   * Reads a Coordinate body. The only known field is point, whose floats are pushed onto the
   * vector returned by getPoint; a field given twice appends its values a second time.
   */
  public WrlCoordinate
  parseCoordinate(
    VecChar tkn)
    throws
      Exception
  {
    // create coordinate object
    WrlCoordinate coordinate = new WrlCoordinate();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("point") )
      {
	// get point
	parseMFFloat( tkn, coordinate.getPoint() );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Switch");
      }
    }

    return coordinate;
  }
 
  /**
   * Same pattern as parseCoordinate: the color field's floats are pushed onto the vector returned
   * by getColor.
   */
  public WrlColor
  parseColor(
    VecChar tkn)
    throws
      Exception
  {
    // create color object
    WrlColor color = new WrlColor();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("color") )
      {
	// get color
	parseMFFloat( tkn, color.getColor() );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Switch");
      }
    }

    return color;
  }
 
  /**
   * Same pattern as parseCoordinate, with the vector field filling the vector returned by
   * getVector.
   */
  public WrlNormal
  parseNormal(
    VecChar tkn)
    throws
      Exception
  {
    // create normal object
    WrlNormal normal = new WrlNormal();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("vector") )
      {
	// get vector
	parseMFFloat( tkn, normal.getVector() );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Switch");
      }
    }

    return normal;
  }

  /**
   * Same pattern as parseCoordinate; the floats of point go onto the texture coordinate's point
   * vector, grouped in pairs by whoever reads them.
   */
  public WrlTextureCoordinate
  parseTextureCoordinate(
    VecChar tkn)
    throws
      Exception
  {
    // create texture coordinate object
    WrlTextureCoordinate coordinate = new WrlTextureCoordinate();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("point") )
      {
	// get point
	parseMFFloat( tkn, coordinate.getPoint() );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Switch");
      }
    }

    return coordinate;
  }

  /**
   * Fields may appear in any order and may repeat, with the later value written over the earlier
   * one. Each triple is read as three separate tokens written into the array returned by the
   * getter; for example, location 1 2 3 sets it to {1, 2, 3}.
   */
  public WrlPointLight
  parsePointLight(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parsePointLight() {");
    }
    
    WrlPointLight pointLight = new WrlPointLight();
    
    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("ambientIntensity") )
      {
	pointLight.setAmbientIntensity( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("attenuation") )
      {
	float val[] = pointLight.getAttenuation();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("color") )
      {
	float val[] = pointLight.getColor();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("intensity") )
      {
	pointLight.setIntensity( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("location") )
      {
	float val[] = pointLight.getLocation();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("on") )
      {
	pointLight.setOn( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("radius") )
      {
	pointLight.setRadius( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing PointLight");
      }
    }
    
    if( _debug )
    {
      System.err.println("}");
    }
    
    return pointLight;
  }
  
  /**
   * orientation takes four floats and position three, written into the getter arrays in file
   * order. description is a single token, normally a quoted string that getToken has already
   * unquoted.
   */
  public WrlViewpoint
  parseViewpoint(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parseViewpoint() {");
    }
    
    WrlViewpoint viewpoint = new WrlViewpoint();

    // get {
    if( 0 == getToken( tkn, "{" ) )
    {
      ioError( "expected { not found" );
    }

    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("fieldOfView") )
      {
	viewpoint.setFieldOfView( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("jump") )
      {
	viewpoint.setJump( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("orientation") )
      {
	float val[] = viewpoint.getOrientation();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
	val[3] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("position") )
      {
	float val[] = viewpoint.getPosition();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("description") )
      {
	if( 0 == getToken(tkn) )
	{
	  ioError("expected description not found");
	}
	viewpoint.setDescription( tkn.str() );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Viewpoint");
      }
    }

    if( _debug )
    {
      System.err.println("}");
    }
    
    return viewpoint;
  }

  /**
   * Reads one field value into parent: a single node, a bracketed list, or, when parent is the
   * scene graph, every node up to the end of input. DEF only records a name that the next parsed
   * node takes, and USE appends a WrlUse reference. Background and NavigationInfo bodies are
   * skipped and discard any pending DEF name.
   */
  private void
  parseChildren(
    VecChar tkn,
    WrlParent parent)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parseChildren() {");
    }
    
    String defName = null;
    WrlNode childNode = null;

    // read next token, if children is a multi field, we must have [
    if( 0 == getToken(tkn) )
    {
      ioError("expected token not found");
    }
    // For a list, the [ is consumed and the first entry is read next, so the loop always starts on
    // a node keyword or type token.
    boolean isMultiField = 0 == tkn.str().compareTo("[");

    // if child is a multi field, read the next token
    if( isMultiField && 0 == getToken(tkn) )
    {
      ioError("expected token not found");
    }

    // unless the children are a multi field or the parent is the SceneGraph,
    // return after appending one node
    boolean isSceneGraph = parent instanceof WrlSceneGraph;
    // The loop condition decides when to stop. For a single-node field on a parent with no
    // children, such as children DEF A Shape { }, DEF leaves the count at 0 so reading goes on,
    // Shape raises it to 1, and the loop ends. In a list or at scene level it runs until ] or
    // until the next token text is empty.
    do
    {
      // USE or DEF right after a DEF fails the defName == null test and falls through to the error
      // branch.
      if( 0 == tkn.str().compareTo("USE") && defName == null )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected USE name not found");
	String useName = tkn.str();
	// The reference carries only the name; no DEF target is looked up here.
	WrlNode use = new WrlUse();
	use.setName( useName );
	parent.appendChild( use );
	defName = null;
      }
      else if( 0 == tkn.str().compareTo("DEF") && defName == null )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected DEF name not found");
	// The name waits for the next node branch, which sets it on the node and clears defName.
	defName = tkn.str();
      }
      else if( 0 == tkn.str().compareTo("WorldInfo") )
      {
	childNode = parseWorldInfo( tkn );
	if( defName != null )
	{
	  childNode.setName( defName );
	  defName = null;
	}
	parent.appendChild( childNode );
      }
      else if( 0 == tkn.str().compareTo("Viewpoint") )
      {
	childNode = parseViewpoint( tkn );
	if( defName != null )
	{
	  childNode.setName( defName );
	  defName = null;
	}
	parent.appendChild( childNode );
      }
      else if( 0 == tkn.str().compareTo("PointLight") )
      {
	childNode = parsePointLight( tkn );
	if( defName != null )
	{
	  childNode.setName( defName );
	  defName = null;
	}
	parent.appendChild( childNode );
      }
      else if( 0 == tkn.str().compareTo("Switch") )
      {
	childNode = parseSwitch( tkn );
	if( defName != null )
	{
	  childNode.setName( defName );
	  defName = null;
	}
	parent.appendChild( childNode );
      }
	else if( 0 == tkn.str().compareTo("Group") )
      {
	childNode = parseGroup( tkn );
	if( defName != null )
	{
	  childNode.setName( defName );
	  defName = null;
	}
	parent.appendChild( childNode );
      }
      else if( 0 == tkn.str().compareTo("Transform") )
      {
	childNode = parseTransform( tkn );
	if( defName != null )
	{
	  childNode.setName( defName );
	  defName = null;
	}
	parent.appendChild( childNode );
      }
      else if( 0 == tkn.str().compareTo("Shape") )
      {
	childNode = parseShape( tkn );
	if( defName != null )
	{
	  childNode.setName( defName );
	  defName = null;
	}
	parent.appendChild( childNode );
      }
      else if( 0 == tkn.str().compareTo("Background") )
      {
	// A skipped node is not added to parent, so it does not count toward the single-child stop
	// test either.
	skipNode( tkn );
	defName = null;
      }
      else if( 0 == tkn.str().compareTo("NavigationInfo") )
      {
	skipNode( tkn );
	defName = null;
      }
      else if( 0 == tkn.str().compareTo("]") )
      {
	// ] ends a list; at scene level it also ends the read wherever it appears.
	break;
      }
      else
      {
	// Any other token, including a stray }, aborts the load.
	ioError("[A] unexpected token \"" + tkn.str() + "\" found");
      }

      // stop after the single child of a plain field, or at the end of the input
    } while( (isMultiField || isSceneGraph || 1 != parent.getNumberOfChildren()) &&
	     0 < getToken(tkn) && 0 != tkn.str().compareTo("") );

    if( _debug )
    {
      System.err.println("}");
    }
  }

  /**
   * choice is read through parseChildren with the switch as parent, so the chosen nodes become the
   * switch's children; whichChoice is a plain int.
   */
  public WrlSwitch
  parseSwitch(
    VecChar tkn)
    throws
      Exception
  {
    WrlSwitch s = new WrlSwitch();
    
    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("choice") )
      {
	parseChildren( tkn, s );
      }
      else if( 0 == tkn.str().compareTo("whichChoice") )
      {
	s.setWhichChoice( parseSFInt(tkn) );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Switch");
      }
    }

    return s;
  }

  /**
   * children are appended through parseChildren with the group as parent; bboxCenter and bboxSize
   * take three floats each.
   */
  public WrlGroup
  parseGroup(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parseGroup() {");
    }
    
    WrlGroup group = new WrlGroup();
    
    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("children") )
      {
	parseChildren( tkn, group );
      }
      else if( 0 == tkn.str().compareTo("bboxCenter") )
      {
	float val[] = group.getBboxCenter();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("bboxSize") )
      {
	float val[] = group.getBboxSize();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Group");
      }
    }

    if( _debug )
    {
      System.err.println("}");
    }

    return group;
  }

  /**
   * rotation and scaleOrientation take four floats; center, scale, translation and the two bbox
   * fields take three. The fields may come in any order.
   */
  public WrlTransform
  parseTransform(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parseTransform() {");
    }
    
    WrlTransform transform = new WrlTransform();
    
    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("center") )
      {
	float val[] = transform.getCenter();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("children") )
      {
	parseChildren( tkn, transform );
      }
      else if( 0 == tkn.str().compareTo("rotation") )
      {
	float val[] = transform.getRotation();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
	val[3] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("scale") )
      {
	float val[] = transform.getScale();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("scaleOrientation") )
      {
	float val[] = transform.getScaleOrientation();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
	val[3] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("translation") )
      {
	float val[] = transform.getTranslation();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("bboxCenter") )
      {
	float val[] = transform.getBboxCenter();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("bboxSize") )
      {
	float val[] = transform.getBboxSize();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Transform");
      }
    }

    if( _debug )
    {
      System.err.println("}");
    }
    
    return transform;
  }

  /**
   * appearance and geometry each accept USE with a name, an optional DEF name before the node
   * type, or the node type alone. A repeated field calls the setter again with the newer node.
   */
  public WrlShape
  parseShape(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parseShape() {");
    }
    
    WrlShape shape = new WrlShape();
    WrlAppearance app = null;
    WrlGeometry geo = null;
    
    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("appearance") )
      {
	String defName = null;
	
	if( 0 == getToken(tkn) )
	  ioError("cannot read expected appearance token");
	
	// USE stores a WrlUse reference in place of an Appearance node.
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("cannot read expected USE name");
	  String useName = tkn.str();
	  WrlUse use = new WrlUse();
	  use.setName( useName );
	  shape.setAppearance( use );
	}
	else
	{
	  // DEF consumes the name and the type token after it, so the type test below sees the node
	  // type whether or not a DEF came first.
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("cannot read expected DEF name");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("cannot read expected appearance node type");
	  }
	  
	  if( 0 == tkn.str().compareTo("Appearance") )
	  {
	    app = parseAppearance( tkn );
	    shape.setAppearance( app );
	    // The name is applied after the node has been set on the shape; it is the same object
	    // either way.
	    if( defName != null )
	    {
	      app.setName( defName );
	      defName = null;
	    }
	  }
	  else
	  {
	    ioError("expected Appearance not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("geometry") )
      {
	String defName = null;
	
	if( 0 == getToken(tkn) )
	{
	  ioError("cannot read expected geometry token");
	}

	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("cannot read expected USE name");
	  String useName = tkn.str();
	  WrlUse use = new WrlUse();
	  use.setName( useName );
	  shape.setGeometry( use );
	}
	else
	{
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("cannot read expected DEF name");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("cannot read expected geometry node type");
	  }
	  
	  // Only these three geometry types are recognised; any other type word aborts the load.
	  if( 0 == tkn.str().compareTo("IndexedFaceSet") )
	  {
	    geo = parseIndexedFaceSet( tkn );
	    shape.setGeometry( geo );
	    if( defName != null )
	    {
	      geo.setName( defName );
	      defName = null;
	    }
	  }
	  else if( 0 == tkn.str().compareTo("IndexedLineSet") )
	  {
	    geo = parseIndexedLineSet( tkn );
	    shape.setGeometry( geo );
	    if( defName != null )
	    {
	      geo.setName( defName );
	      defName = null;
	    }
	  }
	  else if( 0 == tkn.str().compareTo("PointSet") )
	  {
	    geo = parsePointSet( tkn );
	    shape.setGeometry( geo );
	    if( defName != null )
	    {
	      geo.setName( defName );
	      defName = null;
	    }
	  }
	  else
	  {
	    ioError("expected geometry node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Shape");
      }
    }

    if( _debug )
    {
      System.err.println("}");
    }
    
    return shape;
  }

  /**
   * material and texture follow the same USE, DEF and type pattern as parseShape. defName is
   * shared by both fields and cleared whenever it is used or a USE is read, so a name does not
   * carry over to a later field.
   */
  public WrlAppearance
  parseAppearance(
    VecChar tkn)
    throws
      Exception
  {
    // create appearance object
    WrlAppearance app = new WrlAppearance();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    String defName = null;
    WrlMaterial material = null;
    WrlTexture tex = null;
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("material") )
      {
	if( 0 == getToken(tkn) )
	  ioError("cannot read expected material token");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("cannot read expected USE name");
	  String useName = tkn.str();
	  WrlUse use = new WrlUse();
	  use.setName( useName );
	  defName = null;
	  app.setMaterial( use );
	}
	else
	{
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("cannot read expected DEF name");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("cannot read expected geometry node type");
	  }
	  
	  if( 0 == tkn.str().compareTo("Material") )
	  {
	    material = parseMaterial( tkn );
	    app.setMaterial( material );
	    if( defName != null )
	    {
	      material.setName( defName );
	      defName = null;
	    }
	  }
	  else
	  {
	    ioError("expected Material not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("texture") )
      {
	if( 0 == getToken(tkn) )
	  ioError("cannot read expected texture token");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("cannot read expected USE name");
	  String useName = tkn.str();
	  WrlUse use = new WrlUse();
	  use.setName( useName );
	  defName = null;
	  app.setTexture( use );
	}
	else
	{
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("cannot read expected DEF name");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("cannot read expected geometry node type");
	  }
	  
	  // The outer test accepts the three texture types, and the inner chain picks the matching
	  // parser. Each texture is named before it is put on the appearance.
	  if( 0 == tkn.str().compareTo("ImageTexture") ||
	      0 == tkn.str().compareTo("MovieTexture") ||
	      0 == tkn.str().compareTo("PixelTexture") )
	  {
	    if( 0 == tkn.str().compareTo("ImageTexture") )
	    {
	      tex = parseImageTexture( tkn );
	      if( defName != null )
	      {
		tex.setName( defName );
		defName = null;
	      }
	      app.setTexture( tex );
	    }
	    else if( 0 == tkn.str().compareTo("MovieTexture") )
	    {
	      tex = parseMovieTexture( tkn );
	      if( defName != null )
	      {
		tex.setName( defName );
		defName = null;
	      }
	      app.setTexture( tex );
	    }
	    else if( 0 == tkn.str().compareTo("PixelTexture") )
	    {
	      tex = parsePixelTexture( tkn );
	      if( defName != null )
	      {
		tex.setName( defName );
		defName = null;
	      }
	      app.setTexture( tex );
	    }
	  }
	  else
	  {
	    ioError("expected texture node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("textureTransform") )
      {
	// The type word must follow directly. The two-argument getToken returns 0 for anything else,
	// which leads to ioError.
	if( 0 < getToken(tkn,"TextureTransform") )
	{
	  app.setTextureTransform( parseTextureTransform(tkn) );
	}
	else
	{
	  ioError("expected TextureTransform not found");
	}
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Appearance");
      }
    }

    return app;
  }

  /**
   * Scalar fields take one float and color fields three, written into the arrays returned by the
   * getters; a field may repeat, and the last value stays.
   */
  public WrlMaterial
  parseMaterial(
    VecChar tkn)
    throws
      Exception
  {
    // create material object
    WrlMaterial mat = new WrlMaterial();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("ambientIntensity") )
      {
	mat.setAmbientIntensity( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("diffuseColor") )
      {
	float val[] = mat.getDiffuseColor();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("emissiveColor") )
      {
	float val[] = mat.getEmissiveColor();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("shininess") )
      {
	mat.setShininess( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("specularColor") )
      {
	float val[] = mat.getSpecularColor();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
	val[2] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("transparency") )
      {
	mat.setTransparency( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing Material");
      }
    }

    return mat;
  }

  /**
   * url is a string list read through parseMFString; repeatS and repeatT are booleans.
   */
  public WrlImageTexture
  parseImageTexture(
    VecChar tkn)
    throws
      Exception
  {
    // create image texture object
    WrlImageTexture tex = new WrlImageTexture();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("url") )
      {
	parseMFString( tkn, tex.getUrl() );
      }
      else if( 0 == tkn.str().compareTo("repeatS") )
      {
	tex.setRepeatS( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("repeatT") )
      {
	tex.setRepeatT( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing ImageTexture");
      }
    }

    return tex;
  }

  /**
   * speed, startTime and stopTime are read as single floats; loop and the repeat flags are
   * booleans.
   */
  public WrlMovieTexture
  parseMovieTexture(
    VecChar tkn)
    throws
      Exception
  {
    // create movie texture object
    WrlMovieTexture tex = new WrlMovieTexture();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("url") )
      {
	parseMFString( tkn, tex.getUrl() );
      }
      else if( 0 == tkn.str().compareTo("repeatS") )
      {
	tex.setRepeatS( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("repeatT") )
      {
	tex.setRepeatT( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("loop") )
      {
	tex.setLoop( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("speed") )
      {
	tex.setSpeed( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("startTime") )
      {
	tex.setStartTime( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("stopTime") )
      {
	tex.setStopTime( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing MovieTexture");
      }
    }

    return tex;
  }

  /**
   * Reads an SFImage value, which is width, height and component count followed by width*height
   * pixel numbers in row order starting at y=0, then copies the pixels into img.
   */
  private void
  parseSFImage(
    VecChar tkn,
    Img img)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parseSFImage() {");
    }
    
    int width = parseSFInt(tkn);
    int height = parseSFInt(tkn);
    int numComponents = parseSFInt(tkn);

    if( img == null )
    {
      ioError("img==null");
    }

    // The long product keeps the check itself from overflowing. For example, 70000 by 70000 is
    // 4.9e9, above Integer.MAX_VALUE, so it is rejected before numPixels is computed as an int.
    if( width < 0 || height < 0 || (long)width * height > Integer.MAX_VALUE )
    {
      ioError("invalid image dimensions parsing SFImage");
    }

    // read all pixel values first, so that the image is only allocated
    // for pixels that are actually present in the file
    int numPixels = width * height;
    // The buffer grows on demand from at most 1024 entries. For 3000 pixels it becomes 2048 at
    // i=1024 and 3000 at i=2048, and it never exceeds numPixels.
    int[] pixels = new int[Math.min(numPixels, 1024)];
    int val;
    for( int i=0; i<numPixels; ++i )
    {
      if( 0 == getToken(tkn) )
      {
	ioError("pixel token not found parsing SFImage");
      }

      // hexadecimal or decimal representation
      String pixelStr = tkn.str();
      // A 0x prefix is parsed as unsigned hex, so 0xFFFFFFFF fits in an int as -1. Decimal values
      // go through parseInt and must fit a signed int.
      if( pixelStr.startsWith("0x") )
      {
	val = Integer.parseUnsignedInt(pixelStr.substring(2), 16);
      }
      else
      {
	val = Integer.parseInt(pixelStr);
      }

      if( i == pixels.length )
      {
	// 2L keeps the doubling in long, so it cannot overflow before the cap at numPixels is applied.
	pixels = Arrays.copyOf(pixels, (int)Math.min(2L * pixels.length, numPixels));
      }
      pixels[i] = val;
    }

    // set image according to dimensions
    img.set(width,height);

    // ensure image has correct alpha setting
    if( (numComponents == 1 || numComponents == 3) && img.hasAlphaChannel() )
    {
      // One or three components means no alpha, two or four means alpha; any other count leaves
      // the image's alpha state unchanged.
      img.removeAlphaChannel();
    }
    if( (numComponents == 2 || numComponents == 4) && !img.hasAlphaChannel() )
    {
      img.addAlphaChannel();
    }
    
    for( int y=0; y<height; ++y )
    {
      for( int x=0; x<width; ++x )
      {
	// The index is row-major: for width 4, pixel (1,2) is entry 2*4+1 = 9.
	img.set(x,y,pixels[y*width+x],numComponents);
      }
    }

    if( _debug )
    {
      System.err.println("}");
    }
    
  }

  /**
   * image is decoded into the Img returned by getImg; parseSFImage sizes and fills it, and a null
   * Img ends the load through ioError.
   */
  public WrlPixelTexture
  parsePixelTexture(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parsePixelTexture() {");
    }
    
    // create pixel texture object
    WrlPixelTexture tex = new WrlPixelTexture();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("image") )
      {
	parseSFImage( tkn, tex.getImg() );
      }
      else if( 0 == tkn.str().compareTo("repeatS") )
      {
	tex.setRepeatS( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("repeatT") )
      {
	tex.setRepeatT( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing PixelTexture");
      }
    }

    if( _debug )
    {
      System.err.println("}");
    }
    
    return tex;
  }

  /**
   * Here center, scale and translation take two floats each and rotation a single float, written
   * in file order.
   */
  public WrlTextureTransform
  parseTextureTransform(
    VecChar tkn)
    throws
      Exception
  {
    // create texture transform object
    WrlTextureTransform trf = new WrlTextureTransform();

    // get {
    if(0 == getToken( tkn, "{" ))
    {
      ioError("expected { not found");
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("center") )
      {
	float val[] = trf.getCenter();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("rotation") )
      {
	trf.setRotation( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("scale") )
      {
	float val[] = trf.getScale();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("translation") )
      {
	float val[] = trf.getTranslation();
	val[0] = parseSFFloat(tkn);
	val[1] = parseSFFloat(tkn);
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token parsing TextureTransform");
      }
    }

    return trf;
  }
  
  /**
   * Each node-valued field (color, coord, normal, texCoord) accepts USE with a name, DEF with a
   * name and then the type, or the type alone. The index fields are int lists, and the rest are
   * single booleans or one float. defName is reset at the start of each node-valued field so a
   * name cannot attach to the wrong node.
   */
  public WrlIndexedFaceSet
  parseIndexedFaceSet(
    VecChar tkn)
    throws
      Exception
  {
    if( _debug )
    {
      System.err.println("WrlReader.parseIndexedFaceSet() {");
    }
    
    // create indexedFaceSet object
    WrlIndexedFaceSet iFaceSet = new WrlIndexedFaceSet();
    String defName = null;
    
    // get {
    if( 0 == getToken( tkn, "{" ))
    {
      ioError( "expected { not found" );
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("color") )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected token not found");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("expected name not found");
	  // The reference goes through the same setter as a parsed node, so the face set may hold
	  // either kind in this slot.
	  WrlNode node = new WrlUse();
	  node.setName( tkn.str() );
	  iFaceSet.setColor( node );
	}
	else
	{
	  defName = null;
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	  }
	  if( 0 == tkn.str().compareTo("Color") )
	  {
	    WrlColor color = parseColor( tkn );
	    if( defName != null )
	    {
	      color.setName( defName );
	      defName = null;
	    }
	    iFaceSet.setColor( color );
	  }
	  else
	  {
	    ioError("expected Color node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("coord") )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected token not found");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("expected name not found");
	  WrlNode node = new WrlUse();
	  node.setName( tkn.str() );
	  iFaceSet.setCoord( node );
	}
	else
	{
	  defName = null;
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	  }
	  if( 0 == tkn.str().compareTo("Coordinate") )
	  {
	    WrlCoordinate coord = parseCoordinate( tkn );
	    if( defName != null )
	    {
	      coord.setName( defName );
	      defName = null;
	    }
	    iFaceSet.setCoord( coord );
	  }
	  else
	  {
	    ioError("expected Coordinate node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("normal") )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected token not found");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("expected name not found");
	  WrlNode node = new WrlUse();
	  node.setName( tkn.str() );
	  iFaceSet.setNormal( node );
	}
	else
	{
	  defName = null;
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	  }
	  if( 0 == tkn.str().compareTo("Normal") )
	  {
	    WrlNormal normal = parseNormal( tkn );
	    if( defName != null )
	    {
	      normal.setName( defName );
	      defName = null;
	    }
	    iFaceSet.setNormal( normal );
	  }
	  else
	  {
	    ioError("expected Normal node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("texCoord") )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected token not found");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("expected name not found");
	  WrlNode node = new WrlUse();
	  node.setName( tkn.str() );
	  iFaceSet.setTexCoord( node );
	}
	else
	{
	  defName = null;
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	  }
	  if( 0 == tkn.str().compareTo("TextureCoordinate") )
	  {
	    WrlTextureCoordinate texCoord = parseTextureCoordinate( tkn );
	    if( defName != null )
	    {
	      texCoord.setName( defName );
	      defName = null;
	    }
	    iFaceSet.setTexCoord( texCoord );
	  }
	  else
	  {
	    ioError("expected TextureCoordinate node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("colorIndex") )
      {
	// Values are pushed onto the vector returned by the getter, which is not cleared first.
	parseMFInt( tkn, iFaceSet.getColorIndex() );
      }
      else if( 0 == tkn.str().compareTo("coordIndex") )
      {
	parseMFInt( tkn, iFaceSet.getCoordIndex() );
      }
      else if( 0 == tkn.str().compareTo("normalIndex") )
      {
	parseMFInt( tkn, iFaceSet.getNormalIndex() );
      }
      else if( 0 == tkn.str().compareTo("texCoordIndex") )
      {
	parseMFInt( tkn, iFaceSet.getTexCoordIndex() );
      }
      else if( 0 == tkn.str().compareTo("colorPerVertex") )
      {
	iFaceSet.setColorPerVertex( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("normalPerVertex") )
      {
	iFaceSet.setNormalPerVertex( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("creaseAngle") )
      {
	iFaceSet.setCreaseAngle( parseSFFloat(tkn) );
      }
      else if( 0 == tkn.str().compareTo("ccw") )
      {
	iFaceSet.setCcw( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("convex") )
      {
	iFaceSet.setConvex( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("solid") )
      {
	iFaceSet.setSolid( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing IndexedLineSet");
      }
    }

    if( _debug )
    {
      System.err.println("}");
    }
    
    return iFaceSet;
  }

  /**
   * Reads color, coord, their index lists and colorPerVertex, with the same USE and DEF handling
   * as parseIndexedFaceSet; any other field name aborts the load.
   */
  public WrlIndexedLineSet
  parseIndexedLineSet(
    VecChar tkn)
    throws
      Exception
  {
    // create indexedLineSet object
    WrlIndexedLineSet iLineSet = new WrlIndexedLineSet();
    String defName = null;
    
    // get {
    if( 0 == getToken( tkn, "{" ))
    {
      ioError( "expected { not found" );
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("color") )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected token not found");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("expected name not found");
	  WrlNode node = new WrlUse();
	  node.setName( tkn.str() );
	  iLineSet.setColor( node );
	}
	else
	{
	  defName = null;
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	  }
	  if( 0 == tkn.str().compareTo("Color") )
	  {
	    WrlColor color = parseColor( tkn );
	    if( defName != null )
	    {
	      color.setName( defName );
	      defName = null;
	    }
	    iLineSet.setColor( color );
	  }
	  else
	  {
	    ioError("expected Color node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("coord") )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected token not found");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("expected name not found");
	  WrlNode node = new WrlUse();
	  node.setName( tkn.str() );
	  iLineSet.setCoord( node );
	}
	else
	{
	  defName = null;
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	  }
	  if( 0 == tkn.str().compareTo("Coordinate") )
	  {
	    WrlCoordinate coord = parseCoordinate( tkn );
	    if( defName != null )
	    {
	      coord.setName( defName );
	      defName = null;
	    }
	    iLineSet.setCoord( coord );
	  }
	  else
	  {
	    ioError("expected Coordinate node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("colorIndex") )
      {
	parseMFInt( tkn, iLineSet.getColorIndex() );
      }
      else if( 0 == tkn.str().compareTo("coordIndex") )
      {
	parseMFInt( tkn, iLineSet.getCoordIndex() );
      }
      else if( 0 == tkn.str().compareTo("colorPerVertex") )
      {
	iLineSet.setColorPerVertex( parseSFBool(tkn) );
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing IndexedLineSet");
      }
    }

    return iLineSet;
  }

  /**
   * Reads only color and coord, each with the same USE and DEF handling as parseIndexedFaceSet;
   * any other field name aborts the load.
   */
  public WrlPointSet
  parsePointSet(
    VecChar tkn)
    throws
      Exception
  {
    // create pointSet object
    WrlPointSet pointSet = new WrlPointSet();
    String defName = null;
    
    // get {
    if( 0 == getToken( tkn, "{" ))
    {
      ioError( "expected { not found" );
    }

    // store everything until }
    while( 0 < getToken(tkn) )
    {
      if( 0 == tkn.str().compareTo("color") )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected token not found");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("expected name not found");
	  WrlNode node = new WrlUse();
	  node.setName( tkn.str() );
	  pointSet.setColor( node );
	}
	else
	{
	  defName = null;
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	  }
	  if( 0 == tkn.str().compareTo("Color") )
	  {
	    WrlColor color = parseColor( tkn );
	    if( defName != null )
	    {
	      color.setName( defName );
	      defName = null;
	    }
	    pointSet.setColor( color );
	  }
	  else
	  {
	    ioError("expected Color node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("coord") )
      {
	if( 0 == getToken(tkn) )
	  ioError("expected token not found");
	if( 0 == tkn.str().compareTo("USE") )
	{
	  if( 0 == getToken(tkn) )
	    ioError("expected name not found");
	  WrlNode node = new WrlUse();
	  node.setName( tkn.str() );
	  pointSet.setCoord( node );
	}
	else
	{
	  defName = null;
	  if( 0 == tkn.str().compareTo("DEF") )
	  {
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	    defName = tkn.str();
	    if( 0 == getToken(tkn) )
	      ioError("expected name not found");
	  }
	  if( 0 == tkn.str().compareTo("Coordinate") )
	  {
	    WrlCoordinate coord = parseCoordinate( tkn );
	    if( defName != null )
	    {
	      coord.setName( defName );
	      defName = null;
	    }
	    pointSet.setCoord( coord );
	  }
	  else
	  {
	    ioError("expected Coordinate node not found");
	  }
	}
      }
      else if( 0 == tkn.str().compareTo("}") )
      {
	break;
      }
      else
      {
	ioError("unexpected token found parsing IndexedLineSet");
      }
    }


    return pointSet;
  }

  private boolean
  readHeader(
    final String headerInfo)
    throws
      Exception
  {
    // readNBytes blocks until header.length bytes or the end of input. A short read leaves zero
    // bytes at the end of the array, so the comparison fails and false is returned. The bytes
    // become a String in the platform charset, and the ASCII header text must match exactly.
    byte[] header = new byte[headerInfo.length()];
    _is.readNBytes(header, 0, header.length);
    if( new String(header).compareTo(headerInfo) != 0 )
    {
      return false;
    }

    // skip the rest of the header line
    int c;
    // The rest of the first line is discarded, for example a note after utf8, so parsing starts at
    // the second line; the end of input also stops this loop.
    do
    {
      c = _is.read();
    } while( c != '\n' && c >= 0 );
      
    return true;
  }
  
  /**
   * Thread entry point. It sets done to false, checks the header, reads all top-level nodes into
   * _wrl and sets done to true. Any Exception, including a NumberFormatException from a bad
   * number, is printed, the partial tree is deleted and done is still set, so done alone does not
   * tell success from failure.
   */
  public void
  run()
  {
    // the nodes named while reading record their DEF names in _wrl
    WrlNode._reading.set(_wrl);
    try
    {
      // With no scene graph, nothing is read and the done flag is not touched.
      if ( _wrl != null ) {
	  _wrl.setDone(false);
	  if( !readHeader(VRML97_HEADER) )
	    {
		ioError("no vrml header");
	    }
	  // A fresh VecChar is the token buffer for the whole parse. With the scene graph as parent,
	  // parseChildren reads until the input ends.
	  parseChildren(new VecChar(),_wrl);
	  _wrl.setDone(true);
      }
    }
    catch( Exception e )
    {
       System.err.println("WrlReader EXCEPTION "+e);
       // discard any partially loaded children
       if( _wrl != null )
       {
	 // Children added before the failure are dropped, so a failed load leaves the scene graph with
	 // none.
	 _wrl.deleteChildren();
	 _wrl.setDone(true);
       }
    }
    // This runs after a normal finish and after a caught exception alike, so the value set at the
    // start of run is removed in both cases.
    WrlNode._reading.remove();
  }

};
