/*
 * Writes a TetraMesh on its own thread as text in the layout TetraMeshReader parses: a header
 * line, then one TetraMesh node with debug, tetrahedra, coord and property Value fields.
 * setFileName derives the output path that run opens, and the mesh's done flag is cleared before
 * writing and set after a successful close.
 */
package mesh;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class TetraMeshWriter extends Thread
{
    private boolean  _debug = false;
    private TetraMesh _tetraMesh = null;
    private String   _base  = null;
    private String   _dir   = null;
    private String   _sep   = null;
    private Component _cmp   = null;
    
    /**
     * Drops the extension and splits off the directory at the last '/' or else the last '\\'; for
     * example data/mesh.txt gives directory data, base mesh and separator /.
     */
    public void setFileName(String name)
    {
	_base  = null;
	_dir   = null;
	_sep   = null;

	if ( name != null )
	{
	    _base  = new String(name);

	    // cut extension

	    int index = _base.lastIndexOf(".");

	    if ( index >= 0 ) { _base = _base.substring(0, index); }

	    index = _base.lastIndexOf("/");

	    if ( index >= 0 ) 
	    {
		_sep  = "/";
		_dir  = _base.substring(0, index); 
		_base = _base.substring(index+1);
	    }
	    else
	    {
		index = _base.lastIndexOf("\\");

		if ( index >= 0 ) 
		{
		    _sep  = "\\";
		    _dir  = _base.substring(0, index); 
		    _base = _base.substring(index+1);
		}
	    }
	}
    }

    public TetraMeshWriter(TetraMesh tetraMesh, String name, Component cmp)
    {
	_tetraMesh   = tetraMesh;
	_cmp          = cmp;

	setFileName(name);
    }

    public void run()
    {
	String path = "";
	try {
	    
	    _tetraMesh.setDone(false);

	    // The extension is always replaced by .wrl, so data/mesh.txt becomes data/mesh.wrl;
	    // without a directory the file is created relative to the working directory.
	    path = _base + ".wrl";

	    if ( _dir != null && _sep != null )
	    {
		path = _dir + _sep + path;
	    }

	    System.out.println("TetraMeshWriter.run(" + path + ") {");
	    FileWriter   fw = new FileWriter(path);

	    BufferedWriter bw = new BufferedWriter(fw);
	    PrintWriter    os = new PrintWriter(bw, true);

	    os.println(TetraMesh.HEADER);
	    os.println("TetraMesh {");
	    os.println("  debug " + ((_tetraMesh.getDebug()==true)?"TRUE":"FALSE") );

	    // tetrahedra

	    int        nTetrahedra = _tetraMesh.getNumberOfTetrahedra();
	    VecInt     tetrahedra  = _tetraMesh.getTetrahedra();
	    os.println("  tetrahedra [");
	    for ( int i=0; i < nTetrahedra; i++ )
	    {
		for ( int j=0; j < 4; j++ )
		{
		    os.print("" + tetrahedra.get(4*i+j) + " ");
		}
		os.println("");
	    }
	    os.println("  ]");

	    // vertices

	    int        nCoord = _tetraMesh.getNumberOfVertices();
	    VecFloat   coord  = _tetraMesh.getCoord();
	    os.println("  coord Coordinate {");
	    os.println("    point [");
	    for ( int i=0; i < nCoord; i++ )
	    {
		os.print("");
		for ( int j=0; j < 3; j++ )
		{
		    os.print("" + coord.get(3*i+j) + " ");
		}
		os.println("");
	    }

	    os.println("    ]");
	    os.println("  }");

	    // values

	    int      nValues    = _tetraMesh.getNumberOfValues();
	    int      dimValues  = _tetraMesh.getDimensionValues();
	    VecFloat values     = _tetraMesh.getValues();
	    os.println("  property Value {");
	    os.println("    binding PER_VERTEX");
	    os.println("    dimension " + dimValues);
	    os.println("    data [");
	    // The row count is the number of floats divided by the dimension, so 7 floats with
	    // dimension 3 give two rows and the last float is not written.
	    for ( int i=0; i < nValues; i++ )
	    {
		os.print("");
		for ( int j=0; j < dimValues; j++ )
		{
		    os.print("" + values.get(dimValues*i+j) + " ");
		}
		os.println("");
	    }
	    os.println("    ]");
	    os.println("  }");

	    // end

	    os.println("}");

	    os.close();

	    // PrintWriter swallows IO errors, so checkError is the only sign that a write failed; it
	    // is turned into an exception here.
	    if ( os.checkError() ) { throw new IOException("write error on " + path); }

	    // Reached only after a clean write; when an exception is caught the done flag stays false.
	    _tetraMesh.setDone(true);

	    System.out.println("}");

	} catch(Exception e) {

	    System.out.println("TetraMeshWriter EXCEPTION : " + e);
	}

    }
}
