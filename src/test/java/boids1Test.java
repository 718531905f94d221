/*
 * Launches the real sketch once for all tests, waits until it has drawn forty frames or about
 * sixty seconds pass, then stops its loop and checks the running flock's size and bounds. The
 * other tests build boids by hand and call each steering rule directly, comparing the returned or
 * updated vectors with values worked out by hand. The mouse coordinates are shared sketch fields,
 * so the mouse tests set them before calling the rules.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import processing.core.PApplet;
import processing.core.PVector;

/** Runs the real sketch in a window (under Xvfb in CI), then checks its rules on boids placed by hand. */
public class boids1Test {
  static boids1 sketch;

  @BeforeClass
  public static void start() throws Exception {
    sketch = new boids1();
    sketch.mouseX = sketch.mouseY = -1000; // the pointer away from every boid
    PApplet.runSketch(new String[] { "boids1" }, sketch);
    for (int i = 0; i < 600 && sketch.frameCount < 40; i++) {
      Thread.sleep(100);
    }
    // Freezing the flock keeps later reads of its boids steady; the sleep gives any frame already
    // under way time to end.
    sketch.noLoop();
    Thread.sleep(500);
  }

  boids1.Boid boid(float x, float y, float vx, float vy) {
    // Boid is an inner class, so it needs the sketch as its enclosing instance.
    boids1.Boid boid = sketch.new Boid();
    boid.pos = new PVector(x, y);
    boid.vel = new PVector(vx, vy);
    return boid;
  }

  void assertVector(float x, float y, PVector vector) {
    // The tolerance absorbs float rounding in the worked products.
    assertEquals(x, vector.x, 1e-4f);
    assertEquals(y, vector.y, 1e-4f);
  }

  @Test
  public void startsAFlockThatStaysInTheWindowAndUnderTheSpeedCap() {
    assertTrue(sketch.frameCount >= 40);
    assertEquals(700, sketch.width);
    assertEquals(500, sketch.height);
    assertEquals(300, sketch.boids.length);
    for (boids1.Boid boid : sketch.boids) {
      assertTrue(boid.pos.x >= 0 && boid.pos.x <= 700 && boid.pos.y >= 0 && boid.pos.y <= 500);
      // The small margin over five allows for rounding after the speed cap.
      assertTrue(boid.vel.mag() <= 5.0001f);
    }
  }

  @Test
  public void steersByCohesionSeparationAndAlignmentWithNearBoidsOnly() {
    boids1.Boid a = boid(100, 100, 0, 0);
    boids1.Boid near = boid(105, 100, 2, 0);
    boids1.Boid seen = boid(100, 130, 0, -1);
    boids1.Boid alone = boid(400, 400, 0, 3);
    boids1.Boid[] flock = { a, near, seen, alone };
    // Mean of the two within 100 px is (102.5, 115); only the one within 10 px repels.
    assertVector(2.5f * 0.005f, 15 * 0.005f, a.goToCenter(flock));
    // Only near, offset (5, 0), lies within 10 px, giving -0.5 on x.
    assertVector(-5 * 0.1f, 0, a.keepDistance(flock));
    // The mean velocity of near and seen is (1, -0.5); a's is zero, so the whole difference is
    // scaled by 0.08.
    assertVector(1 * 0.08f, -0.5f * 0.08f, a.matchVelocity(flock));
    // No other boid lies within 100 px, so both rules return zero.
    assertVector(0, 0, alone.goToCenter(flock));
    assertVector(0, 0, alone.matchVelocity(flock));
  }

  @Test
  public void capsSpeedAtFiveKeepingDirection() {
    boids1.Boid fast = boid(100, 100, 6, 8);
    fast.limitVelocity(5);
    // Speed 10 is halved, giving (3, 4).
    assertVector(3, 4, fast.vel);
    boids1.Boid slow = boid(100, 100, 3, -1);
    slow.limitVelocity(5);
    // Speed is about 3.16, so the velocity is untouched.
    assertVector(3, -1, slow.vel);
  }

  @Test
  public void pushesBackIntoTheBoxOnlyPastItsEdges() {
    // The box spans x 70..630 and y 50..450.
    assertVector(1, -1, boid(10, 480, 0, 0).keepInBox());
    assertVector(-1, 1, boid(650, 20, 0, 0).keepInBox());
    assertVector(0, 0, boid(350, 250, 0, 0).keepInBox());
  }

  @Test
  public void fleesTheMouseOnlyWithinFiftyPixels() {
    sketch.mouseX = 300;
    sketch.mouseY = 200;
    boids1.Boid upRight = boid(324, 182, 0, 0);
    boids1.Boid downLeft = boid(276, 218, 0, 0);
    boids1.Boid atFifty = boid(330, 160, 1, 1);
    upRight.escapeFromMouse();
    downLeft.escapeFromMouse();
    atFifty.escapeFromMouse();
    // Both are 30 px away: 30 * 0.03 per axis.
    assertVector(0.9f, -0.9f, upRight.vel);
    assertVector(-0.9f, 0.9f, downLeft.vel);
    // The offset (30, -40) is exactly 50 px, so the boundary does not flee.
    assertVector(1, 1, atFifty.vel);
  }

  @Test
  public void tendsToPlaceAndUpdatesPositionInTheRulesOrder() {
    // Each axis gives the offset times 0.001: 100 and 200.
    assertVector(0.1f, 0.2f, boid(100, 100, 0, 0).tendToPlace(200, 300));

    boids1.Boid a = boid(100, 100, 6, 0);
    boids1.Boid[] flock = { a, boid(105, 100, 2, 0), boid(100, 130, 0, -1) };
    sketch.mouseX = 90;
    sketch.mouseY = 100;
    a.updatePosition(flock);
    float vx = 6 + 2.5f * 0.005f - 0.5f, vy = 15 * 0.005f; // cohesion, separation
    vx += (1 - vx) * 0.08f; // alignment against the velocity already changed
    vy += (-0.5f - vy) * 0.08f;
    // vx is about 5.51 here, so the cap applies.
    float scale = 5 / PApplet.mag(vx, vy); // speed cap
    vx = vx * scale + 10 * 0.03f; // the mouse 10 px away, after the cap
    vy = vy * scale + 10 * 0.03f;
    assertVector(vx, vy, a.vel);
    assertVector(100 + vx, 100 + vy, a.pos);
  }
}
