/*
 * Parses a text tetrahedral mesh on its own thread into the TetraMesh of the given isosurface
 * node. run checks the header line, skips tokens up to the word TetraMesh, then fills the debug
 * flag, tetrahedra, coordinates and per-vertex values from that node's fields. The scene graph's
 * done flag is cleared before parsing and set afterwards whether or not parsing succeeds, and any
 * exception empties the mesh. getToken supplies every token that the parse helpers and the
 * expected-token overload build on.
 */
package mesh;

import java.io.InputStream;

import wrl.WrlSceneGraph;
import wrl.WrlTetraMeshIsoSurface;

/**
 * Reads a TetraMesh from a stream, using a tokenizer that optionally
 * ignores comments starting with # and that can backtrack.
 */
public class TetraMeshReader extends Thread {

    private static boolean _debug          = true;
    private static boolean _debugTokenizer = false;

    private WrlSceneGraph _wrl              = null;
    private TetraMesh     _tetraMesh        = null;
    private InputStream   _is               = null;
    private boolean       _skipComments     = true;

    public void ioError(String errorString) throws Exception
    {
        throw new Exception(errorString);
    }

    public TetraMeshReader(WrlSceneGraph        wrl, 
			   WrlTetraMeshIsoSurface tetraMeshIsoSurface,
                           InputStream          is) 
    {
	_wrl       = wrl;
        _tetraMesh = tetraMeshIsoSurface.getTetraMesh();
        _is        = is;
    }

    /**
     * Returns the next token, ignores blanks and skips comments
     * (starting with #) unless comment skipping is off.
     */
    public int getToken(VecChar vc) throws Exception
    {
        int value = 0;
        char c = '\0';

        // Repeats whole tokens while comment skipping is on and the token just read starts with
        // '#', so comments never reach callers.
        do {
	    vc.erase();
	    do {
		value = _is.read();

		// With nothing read yet, the vector holds only the terminator and the call returns 1,
		// which callers take as end of stream.
		if ( value < 0 ) { vc.pushBack('\0'); return vc.size(); } // end of stream
		else {

		    c = (char)value;

                    // Spaces, tabs, line breaks and commas all separate tokens, so a
                    // comma-separated list reads the same as a blank-separated one.
                    if ( c == ' ' || c == '\t' || c == '\n' || c == ',' || c == '\r' )
                    {
                        // ignore blanks
                    }
                    else
                    {
			vc.pushBack(c);
                        break;
                    }
                }
            } while ( true );

            if ( vc.size() > 0 && vc.getFront() == '#' )
            {
		// skip comment line

		if ( c != '\n' )
		{
		    // Collects the rest of the comment line into vc, stopping at the newline, which is not
		    // stored, or returning at end of stream.
		    do {

			vc.pushBack(c);
			value = _is.read();
			if ( value < 0 ) { vc.pushBack('\0'); return vc.size(); } // end of stream
			else { c = (char)value; }

		    } while ( c != '\n' );
		}
            } 
	    else
            {
		// read token

		char front = vc.getFront();
		// A delimiter read first is a one-character token; any other start grows the token until a
		// blank, which is consumed, or a delimiter.
		while ( front != '{' &&
			front != '[' &&
			front != '(' &&
			front != '}' &&
			front != ']' &&
			front != ')' &&
			front != '='   )
		{
		    
		    // Marks one byte so a delimiter ending a word is pushed back for the next call; the
		    // stream must support mark and reset.
		    _is.mark(1);
		    value = _is.read();

		    if ( value < 0 ) { vc.pushBack('\0'); return vc.size(); } // end of stream
		    else { front = (char)value; }

		    if ( front == '{' ||
			 front == '[' ||
			 front == '(' ||
			 front == '}' ||
			 front == ']' ||
			 front == ')' ||
			 front == '=' )
		    {
			_is.reset();
			break;
		    }
		    if ( front == ' '  ||
			 front == '\t' || 
			 front == '\n' ||
			 front == ',' ||
			 front == '\r' )
		    {
			break;
		    }

		    vc.pushBack(front);
		}
	    }

	    // Terminates the token; the returned size counts this '\0', so for example the word point
	    // yields 6.
	    vc.pushBack('\0');

        } while ( _skipComments && vc.getFront() == '#' );

	if ( _debugTokenizer ) { System.out.println("tkn = \""+vc.str()+"\""); }

        return vc.size();
    }

    /**
     * Reads one token and keeps it only if it equals expected; otherwise vc is emptied and 0
     * returned, but the token is consumed either way.
     */
    public int getToken(VecChar vc, String expected) throws Exception
    {
        int value = getToken(vc);

	if ( value > 0 )
	{
	    if ( vc.str().compareTo(expected) == 0 )
	    {
		// token OK
	    }
	    else
	    {
		vc.erase(); value = 0;
	    }
	}

        return value;
    }

    private float parseFloat(VecChar vc) throws Exception
    {
	if ( getToken(vc) <= 0 ) { throw(new Exception("cannot read token")); }
	// A token that is not a number makes the Float constructor throw NumberFormatException, which
	// run reports like any other parse error.
	return( new Float(vc.str()).floatValue() );
    }

    private int parseInt(VecChar vc) throws Exception
    {
	if ( getToken(vc) <= 0 ) { throw(new Exception("cannot read token")); }
	return( new Integer(vc.str()).intValue() );
    }

    private boolean parseBoolean(VecChar vc) throws Exception
    {
	if ( getToken(vc) <= 0 ) { throw(new Exception("cannot read token")); }

        boolean b = true;

	if ( 0 != vc.str().compareTo("TRUE") &&
	     0 != vc.str().compareTo("true"))
	{
	    if ( 0 != vc.str().compareTo("FALSE") &&
		 0 != vc.str().compareTo("false"))
	    {
		ioError("unexpected invalid boolean value");
	    }
	    else
	    {
		b = false;
	    }
	}
	else
	{
	    b = true;
	}

	return b;
    }

    private boolean readHeader(String header) throws Exception
    {
	boolean ok = true;

	byte[] bs = new byte[header.length()];

	// Compares the first header.length() bytes, decoded with the platform charset, against the
	// expected header text.
	_is.read(bs);

	if ( new String(bs).compareTo(header) != 0 )
	{
	    ok = false;
	}
	else
	{
	    // skip the rest of the header line
	    int c;
	    while ( (c = _is.read()) != '\n' && c >= 0 ) {}
	}

	return ok;
    }

    public void run() {

    	if ( _debug ) { System.err.println("TetraMeshReader.run() {"); }

	// Clears the scene graph's done flag and empties the mesh first, so a failed or missing stream
	// leaves no stale data.
	_wrl.setDone(false);
	_tetraMesh.erase();

	if ( _is != null ) {
	try {

	    // header

	    if ( _debug ) { System.err.print("   reading header ... "); }

	    if ( !readHeader(TetraMesh.HEADER) )
	    {
		ioError("no TetraMesh header");
	    }
	    if ( _debug ) { System.err.println("OK"); }

	    VecInt   tetrahedra = _tetraMesh.getTetrahedra();
	    VecFloat coord      = _tetraMesh.getCoord();
	    VecFloat values     = _tetraMesh.getValues();

	    VecChar vc = new VecChar();

	    // skip tokens up to the first TetraMesh node and read only that one
	    while ( getToken(vc) > 1 )
	    {
		// Only the first TetraMesh node is read, since the break after its fields leaves the
		// search; the scan also stops when getToken returns 1 at end of stream.
		if ( vc.str().compareTo("TetraMesh") == 0 )
		{
		    getToken(vc, "{");

		    if ( _debug ) { System.err.println("   TetraMesh {"); }

		    // Reads fields in any order until the node's closing brace; an unknown word aborts the
		    // read through ioError.
		    while ( getToken(vc) > 0 )
		    {
			if ( vc.str().compareTo("debug") == 0 )
			{
			    if ( _debug ) { System.err.println("     debug"); }
			    _tetraMesh.setDebug(parseBoolean(vc));
			    if ( _debug ) 
			    {
				System.err.println
				    ("       " + _tetraMesh.getDebug());
			    }
			}
			else if ( vc.str().compareTo("tetrahedra") == 0 )
			{
			    if ( _debug ) { System.err.println("     tetrahedra"); }

			    getToken(vc, "[");

			    while ( getToken(vc) > 0 && vc.str().compareTo("]") != 0 )
			    {
				// Indices are appended four per tetrahedron in file order, with no check that they
				// name existing vertices.
				tetrahedra.pushBack(Integer.parseInt(vc.str()));
			    }

			    if ( _debug ) 
			    {
				System.err.println
				    ( "       nTetrahedra = " +
				      (tetrahedra.size()/4) );
			    }
			}
			else if ( vc.str().compareTo("coord") == 0 )
			{
			    if ( _debug ) { System.err.println("     coord"); }

			    getToken(vc, "Coordinate");
			    getToken(vc, "{");
			    getToken(vc, "point");
			    getToken(vc, "[");

			    while ( getToken(vc) > 0 && vc.str().compareTo("]") != 0 )
			    {
				coord.pushBack(Float.parseFloat(vc.str()));
			    }

			    getToken(vc, "}");

			    if ( _debug ) 
			    {
				System.err.println
				    ( "       nCoord = " +
				      (coord.size()/3) );
			    }
			}
			else if ( vc.str().compareTo("property") == 0 )
			{
			    if ( _debug ) { System.err.println("     property"); }

			    getToken(vc, "Value");
			    getToken(vc, "{");

			    while ( getToken(vc) > 0 )
			    {
				if ( vc.str().compareTo("binding") == 0 )
				{
				    getToken(vc, "PER_VERTEX");
				}
				else if ( vc.str().compareTo("dimension") == 0 )
				{
				    _tetraMesh.setDimensionValues(parseInt(vc));
				}
				else if ( vc.str().compareTo("data") == 0 )
				{
				    getToken(vc, "[");

				    while ( getToken(vc) > 0 && vc.str().compareTo("]") != 0 )
				    {
					values.pushBack(Float.parseFloat(vc.str()));
				    }
				}
				else if ( vc.str().compareTo("}") == 0 )
				{
				    break;
				}
				else
				{
				    ioError("unexpected token");
				}

			    }

			    if ( _debug ) 
			    {
				int dimValues = _tetraMesh.getDimensionValues();

				System.err.println("       dProperty = " + dimValues);

				System.err.println
				    ( "       nProperty = " +
				      (values.size()/dimValues) );
			    }
			}
			else if ( vc.str().compareTo("}") == 0 )
			{
			    if ( _debug ) { System.err.println("   }"); }
			    break;
			}
			else
			{
			    ioError("unexpected token");
			}
		    }
		    break;
		}
	    }
	} 
	catch( Exception e )
	{
	    System.err.println
		( "TetraMeshReader.ioError(\"" + e + "\")" );

	    // Drops whatever was parsed before the error, so no partly read mesh is kept.
	    _tetraMesh.erase();
	}
	}

	_wrl.setDone(true);

	System.err.println("} TetraMeshReader.run()");
    }
}
