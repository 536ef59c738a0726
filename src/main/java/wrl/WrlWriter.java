/*
 * Writes a scene graph to a .wrl file on its own thread. setFileName splits the name into
 * directory, separator and base, dropping any extension. run() rebuilds the path with .wrl, prints
 * the header and the graph, and reports success through the graph's done flag.
 */
package wrl;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

public class WrlWriter extends Thread implements WrlWriterPublic {

	private WrlSceneGraph _wrl;
	private String        _base;
	private String        _dir;
	private String        _sep;
	private Component     _cmp;

	/**
	 * For example "models/cube.obj" gives dir "models", sep "/" and base "cube".
	 */
	public void setFileName(String fileName) {
		_base = null;
		_dir  = null;
		_sep  = null;
		if (fileName != null) {
			_base = new String(fileName);
			int idx = _base.lastIndexOf(".");
			// A dot counts as an extension only after the last separator, so "a.b/file" keeps the
			// base "file".
			if (idx > Math.max(_base.lastIndexOf("/"), _base.lastIndexOf("\\"))) {
				_base = _base.substring(0, idx);
			}
			idx = _base.lastIndexOf("/");
			if (idx >= 0) {
				_sep = "/";
				_dir = _base.substring(0, idx);
				_base = _base.substring(idx+1);
			} else if ((idx = _base.lastIndexOf("\\")) >= 0) {
				_sep = "\\";
				_dir = _base.substring(0, idx);
				_base = _base.substring(idx+1);
			}
		}
	}

	public WrlWriter(WrlSceneGraph wrl, String fileName, Component cmp) {
		super();
		_wrl = wrl;
		_cmp = cmp;
		setFileName(fileName);
	}

	public void run() {
		try {
			// The flag is cleared first, so a caught exception leaves it false.
			_wrl.setDone(false);
			String outFileName = _base + ".wrl";
			if (_dir != null && _sep != null) {
				outFileName = _dir + _sep + outFileName;
			}
			FileWriter out = new FileWriter(outFileName);
			BufferedWriter bWriter = new BufferedWriter(out);
    		PrintWriter fo = new PrintWriter(bWriter, true);
			fo.println(WrlReaderWrl.VRML97_HEADER);
			_wrl.write(fo);
			fo.close();
			// a PrintWriter keeps its write errors: done only if none
			_wrl.setDone(!fo.checkError());
		} catch(Exception e) {

		}
	}
}
