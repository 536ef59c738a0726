import static org.junit.Assert.*;

import org.junit.Test;

public class J3DViewpointTest {

  // a drag in the top strip turns the lights; HOME, and POP of a pushed view, bring them back
  @Test
  public void lightsFollowHomeAndStack() {
    J3DViewpoint vp = new J3DViewpoint(400, 400);
    assertEquals(1f, vp.getGray(0f, 0f, 1f), 1e-6f);
    vp.push();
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
}
