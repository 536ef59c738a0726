import static org.junit.Assert.*;

import mesh.BBox;
import mesh.VecFloat;

import org.junit.Test;

import wrl.WrlTransform;

public class J3DViewpointTest {

  // a drag in the top strip turns the lights; HOME, and POP of a pushed view, bring them back
  @Test
  public void lightsFollowHomeAndStack() {
    J3DViewpoint vp = new J3DViewpoint(400, 400);
    // At home a normal pointing at the viewer gets full light.
    assertEquals(1f, vp.getGray(0f, 0f, 1f), 1e-6f);
    vp.push();
    // y = 5 lies in the top strip, where a drag turns the lights and not the view.
    vp.mouseDown(200f, 5f);
    vp.mouseDrag(300f, 5f);
    assertTrue(vp.getGray(0f, 0f, 1f) < 0.9f);
    vp.pop();
    assertEquals(1f, vp.getGray(0f, 0f, 1f), 1e-6f);
    vp.mouseDown(200f, 5f);
    vp.mouseDrag(300f, 5f);
    vp.goHome();
    assertEquals(1f, vp.getGray(0f, 0f, 1f), 1e-6f);
  }

  // the screen point of a transform's translation, at the current view
  static int[] screen(J3DViewpoint vp, float[] t) {
    VecFloat v = new VecFloat();
    v.pushBack(t[0], t[1], t[2]);
    int[] p = new int[3];
    vp.transformCoord(v, p);
    return p;
  }

  // after the view is turned, a drag from the left strip moves the selected transform with the mouse
  @Test
  public void selectedTransformFollowsTheMouseInTheLeftStrip() {
    J3DViewpoint vp = new J3DViewpoint(400, 400);
    BBox b = new BBox(3, new float[] {-2f, -2f, -2f}, new float[] {2f, 2f, 2f}, false);
    vp.setBBox(b);
    vp.setSBox(b);
    vp.mouseDown(200f, 200f);
    // The view is turned first, so the check does not hold only for the home orientation.
    vp.mouseDrag(230f, 215f);
    WrlTransform trf = new WrlTransform();
    vp.setSelectedWrlTransform(trf);
    int[] p0 = screen(vp, trf.getTranslation());
    // x = 20 lies in the left strip. The drag of (+60, -40) must move the translation's screen
    // point by the same amount, to within one pixel, at unchanged depth.
    vp.mouseDown(20f, 200f);
    vp.mouseDrag(80f, 160f);
    int[] p1 = screen(vp, trf.getTranslation());
    assertEquals(60, p1[0] - p0[0], 1);
    assertEquals(-40, p1[1] - p0[1], 1);
    assertEquals(p0[2], p1[2], 1);
  }
}
