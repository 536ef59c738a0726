/*
 * Runs the viewer: main builds a Frame around a J3DDesktop, attaches the J3DPGPMenu and can load
 * the file named by the first argument. Dialog choices go through fileChosen, which loads a scene,
 * saves it, exports the viewpoint or writes the visible canvas as EPS or JPEG. Loading peeks at
 * the file's first line to pick a reader thread and waits for it. It then adds missing materials,
 * normals and the selection before installing the scene with setWrl. Each reader and writer thread
 * is joined at once, so each action finishes before its call returns.
 */
import img.Img;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

import mesh.MeshFacesGeometry;
import mesh.TetraMesh;
import mesh.TetraMeshReader;

import wrl.WrlIndexedFaceSet;
import wrl.WrlNode;
import wrl.WrlReaderBpa;
import wrl.WrlReaderIfs;
import wrl.WrlReaderWrl;
import wrl.WrlSceneGraph;
import wrl.WrlShape;
import wrl.WrlSceneGraphTraversal;
import wrl.WrlTetraMeshIsoSurface;
import wrl.WrlWriter;

/**
 * The program: a J3DDesktop shown in a Frame with the FILE, VIEWPOINT
 * and SHOW menus of J3DPGPMenu.
 */
public class J3DPGP extends J3DDesktop {

  /**
   * Parent window for the file dialogs.
   */
  private Frame      _frame = null;
  /**
   * Set in main after construction; setState dereferences it, so it must exist before the first
   * setState.
   */
  private J3DPGPMenu _menu  = null;

  public J3DPGP(Frame frame) {
      _frame = frame;
  }

  /////////////////////////////////////////////////////////////////////////////
  // start
  /////////////////////////////////////////////////////////////////////////////
  public static void main(String[] args) {
      Frame frame = new Frame("J3DPGP");
      final J3DPGP app = new J3DPGP(frame);
      app.setWidth(1000);
      app.setHeight(720);
      app.setPreferredSize(new Dimension(1000,720));
      app.initGUI();
      // The menu is built after initGUI and before setState(null), which reaches into both the
      // menu and the RELOAD button.
      app._menu = new J3DPGPMenu(app);
      frame.setMenuBar(app._menu);
      frame.add(app);
      frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) { app.quit(); }
      });
      frame.pack();
      frame.setVisible(true);
      // No scene yet, so the menu state is cleared and RELOAD is disabled.
      app.setState(null);
      app.updateState();
      // A failed load only prints to stderr and leaves the empty state in place.
      if(args.length>0) app.load(args[0]);
  }

  /////////////////////////////////////////////////////////////////////////////
  // menu actions
  /////////////////////////////////////////////////////////////////////////////
  public void quit() {
      System.exit(0);
  }

  public void reload() {
      // Reads the file again from the current scene's path; it needs a loaded scene, which is the
      // only case where setState leaves RELOAD enabled.
      load(getWrl().getFileName());
  }

  protected void setState(WrlSceneGraph wrl) {
      _menu.setState(wrl);
      _button_RELOAD.setEnabled(wrl!=null);
  }

  /**
   * 0 LOAD, 7 SAVE AS WRL, 12 EXPORT CAMERA, 13 IMG EPS, 14 IMG JPEG.
   */
  public void popFileDialog(int op) {
      // Only op 0 opens in LOAD mode; every other op asks for a target to save to.
      FileDialog fd = new FileDialog(_frame,(op==0 ? "LOAD" : "SAVE"),(op==0 ? FileDialog.LOAD : FileDialog.SAVE));
      fd.setVisible(true);
      // getFile is null when the dialog is cancelled.
      if(fd.getFile()==null) return;
      fileChosen(op,fd.getDirectory()+fd.getFile());
  }

  // the action of popFileDialog on the chosen path (tests call it without the dialog)
  void fileChosen(int op, String path) {
      // Any failure is printed and swallowed, so the GUI keeps running; an op matching no case
      // does nothing.
      try {
          switch(op) {
          case 0:
              load(path);
              break;
          case 7:
              Thread w = new WrlWriter(getWrl(),path,this);
              // Joining makes the save synchronous, so getDone can be checked right after.
              w.start(); w.join();
              // The warning is cleared only when the writer reports that it finished.
              if(getWrl().getDone()) setWarningStatus(false);
              break;
          case 12:
              Thread v = new J3DViewpointWriter(getViewpoint(),path);
              v.start(); v.join();
              break;
          case 13:
          case 14:
              // Captures whichever canvas is showing, falling back to the second one when the
              // first is hidden.
              Img img = (getJ3DCanvas1().isVisible() ? getJ3DCanvas1() : getJ3DCanvas2()).getImgScreen();
              if(op==14) {
                  // Each value of img.get is stored as that pixel's RGB int; no alpha channel is
                  // kept.
                  BufferedImage bi = new BufferedImage(img.getWidth(),img.getHeight(),BufferedImage.TYPE_INT_RGB);
                  for(int y=0;y<img.getHeight();y++)
                      for(int x=0;x<img.getWidth();x++)
                          bi.setRGB(x,y,img.get(x,y));
                  ImageIO.write(bi,"jpg",new File(path));
              } else writeEps(img,path);
              break;
          }
      } catch(Exception e) {
          System.err.println("J3DPGP EXCEPTION "+e);
      }
  }

  // an RGB image, top row first, as hex rows of colorimage
  private void writeEps(Img img, String path) throws Exception {
      int w = img.getWidth();
      int h = img.getHeight();
      PrintWriter out = new PrintWriter(new FileWriter(path));
      out.println("%!PS-Adobe-3.0 EPSF-3.0");
      out.println("%%BoundingBox: 0 0 "+w+" "+h);
      out.println("%%EndComments");
      // One row holds 3*w bytes; for w=2 the string is 6 bytes long and a red-then-green row is
      // written as ff000000ff00.
      out.println("/line "+(3*w)+" string def");
      out.println(w+" "+h+" scale");
      // The matrix [w 0 0 -h 0 h] flips the y axis, so the first hex row lands at the top of the w
      // by h box set up by scale.
      out.println(w+" "+h+" 8 ["+w+" 0 0 -"+h+" 0 "+h+"]");
      out.println("{currentfile line readhexstring pop} false 3 colorimage");
      for(int y=0;y<h;y++) {
          StringBuilder s = new StringBuilder();
          // Two hex digits per channel, so each channel is written as a value from 0 to 255.
          for(int x=0;x<w;x++)
              s.append(String.format("%02x%02x%02x",img.getR(x,y),img.getG(x,y),img.getB(x,y)));
          out.println(s);
      }
      out.println("showpage");
      out.println("%%EOF");
      out.close();
  }

  /////////////////////////////////////////////////////////////////////////////
  // loading
  /////////////////////////////////////////////////////////////////////////////
  void load(String path) {
      WrlSceneGraph wrl = new WrlSceneGraph();
      wrl.setFileName(path);
      // update(0,0) runs before reading and update(1,0) only after a successful load.
      update(0.0f,0.0f);
      try {
          BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
          // The mark covers the at most 256 bytes the peek can read (255 characters plus the line
          // end), so reset hands the reader the file from its start.
          in.mark(256);
          StringBuilder line = new StringBuilder();
          int c;
          while(line.length()<255 && (c=in.read())>=0 && c!='\n' && c!='\r') line.append((char)c);
          in.reset();
          String first = line.toString();
          // A path with no dot yields the whole path here; it matches no extension and falls
          // through to the VRML reader.
          String ext = path.substring(path.lastIndexOf('.')+1).toLowerCase();

          Thread reader = null;
          // Headers win over extensions; for example, a .iv file that starts with the VRML97
          // header is read as VRML.
          if(first.startsWith(WrlReaderWrl.VRML97_HEADER)) {
              reader = new WrlReaderWrl(wrl,in);
          } else if(first.startsWith(TetraMesh.HEADER)) {
              // A tetra mesh is wrapped in a Shape whose iso-surface geometry is DEF'd as
              // TetraMeshIsoSurface, and the reader fills that node.
              WrlTetraMeshIsoSurface tmis = new WrlTetraMeshIsoSurface();
              WrlShape shape = new WrlShape();
              shape.setGeometry(tmis);
              wrl.appendChild(shape);
              wrl.def("TetraMeshIsoSurface",tmis);
              reader = new TetraMeshReader(wrl,tmis,in);
          } else if(first.startsWith(WrlReaderIfs.IV_HEADER) || ext.equals("iv")) {
              reader = new WrlReaderIfs(wrl,in,WrlReaderIfs.IFSR_LOAD_IV);
          } else if(ext.equals("ply2")) {
              reader = new WrlReaderIfs(wrl,in,WrlReaderIfs.IFSR_LOAD_PLY2);
          } else if(ext.equals("hhm")) {
              reader = new WrlReaderIfs(wrl,in,WrlReaderIfs.IFSR_LOAD_HHM);
          } else if(ext.equals("bpa")) {
              reader = new WrlReaderBpa(wrl,in);
          } else {
              reader = new WrlReaderWrl(wrl,in);
          }
          reader.start();
          reader.join();
          in.close();
      } catch(Exception e) {
          System.err.println("J3DPGP EXCEPTION "+e);
          // The previous scene stays installed because setWrl is never reached.
          return;
      }
      // Done before setWrl, so the installed scene already has materials, normals and a selection.
      wrl.addMissingMaterialNodes();
      addMissingNormals(wrl);
      wrl.makeSelection();
      setWrl(wrl);
      updateState();
      setWarningStatus(false);
      update(1.0f,0.0f);
  }

  // normals per face or per vertex, as _addNormalPerFace/_addNormalPerVertex
  // say, for the IndexedFaceSets that have none
  private void addMissingNormals(WrlSceneGraph wrl) {
      WrlSceneGraphTraversal traversal = new WrlSceneGraphTraversal(wrl);
      WrlNode n = null;
      while((n=traversal.getCurrentNode())!=null) {
          // A Shape is checked through its geometry node.
          if(n instanceof WrlShape) n = ((WrlShape)n).getGeometry();
          // Nothing is added when neither flag is set or when the face set already has normals.
          if(n instanceof WrlIndexedFaceSet && !((WrlIndexedFaceSet)n).hasNormals()
             && (_addNormalPerFace || _addNormalPerVertex)) {
              WrlIndexedFaceSet ifs = (WrlIndexedFaceSet)n;
              // Faces are built on demand because MeshFacesGeometry works from them.
              if(!ifs.hasFaces()) ifs.makeFaces();
              MeshFacesGeometry geo = new MeshFacesGeometry(ifs.getFaces());
              // When both flags are set, per-face normals win: per-vertex is switched off and face
              // normals are appended.
              ifs.setNormalPerVertex(!_addNormalPerFace);
              if(_addNormalPerFace)
                  geo.appendFaceNormals(ifs.getCoordValue(),ifs.getNormalValue(),true);
              else
                  geo.appendVertexNormals(ifs.getCoordValue(),ifs.getNormalValue());
          }
          traversal.advance();
      }
  }
}
