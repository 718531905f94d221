/*
 * Animates a flock of 300 dots in a Processing window, steering each one every frame by summed
 * forces. Each frame, draw clears the canvas, then draws and immediately updates each boid in
 * turn, so later boids in the array react to earlier ones' already-updated positions and
 * velocities. A boid's new velocity adds cohesion, separation, velocity matching and a push back
 * into a central box, is capped, then gets a mouse-escape impulse.
 */
import processing.core.PApplet;
import processing.core.PVector;

public class boids1 extends PApplet {

  int nbrBoids = 300;

  Boid[] boids = new Boid[nbrBoids];

  public void setup() {
    size(700, 500);
    frameRate(30);

    for (int i = 0; i < nbrBoids; i++) {
      // Boids are built after size(), because the constructor reads width and height.
      boids[i] = new Boid();
    }
  }

  public void draw() {
    background(255);

    for (int i = 0; i < nbrBoids; i++) {
      ellipse(boids[i].pos.x, boids[i].pos.y, boids[i].siz, boids[i].siz);
      boids[i].updatePosition(boids);
    }
  }

  class Boid {
    float cohesion = 0.005f;
    float avoidance = 0.1f;
    float imitation = 0.08f;

    float siz = 5;
    float aura = 2 * siz;
    float observation = 20 * siz;

    PVector pos;
    PVector vel;

    Boid() {
      // Starts inside the central box that keepInBox enforces, at rest.
      pos = new PVector(random(width * 0.1f, width * 0.9f), random(height * 0.1f, height * 0.9f));
      vel = new PVector();
    }

    public float distanceTo(Boid boid) {
      return sqrt(sq(pos.x - boid.pos.x) + sq(pos.y - boid.pos.y) + sq(pos.z - boid.pos.z));
    }

    public PVector goToCenter(Boid[] boids) {
      PVector vector = new PVector();
      int neighbours = 0;

      for (int j = 0; j < boids.length; j++) {
        if (boids[j] != this) {
          if (distanceTo(boids[j]) < observation) {
            vector.add(boids[j].pos);
            neighbours++;
          }
        }
      }
      if (neighbours == 0) {
        return new PVector();
      } else {
        // Average neighbour position minus own position, scaled: a centre 40 px to the right gives
        // a push of 0.2.
        return PVector.mult(PVector.sub(PVector.div(vector, neighbours), pos), cohesion);
      }
    }

    public PVector keepDistance(Boid[] boids) {
      PVector vector = new PVector();

      for (int i = 0; i < boids.length; i++) {
        if (boids[i] != this) {
          if (distanceTo(boids[i]) < aura) {
            // Adds the vector pointing away from each neighbour closer than aura (10): one 3 px to
            // the right contributes (-3, 0), scaled by 0.1 to (-0.3, 0).
            vector.sub(PVector.sub(boids[i].pos, pos));
          }
        }
      }
      return PVector.mult(vector, avoidance);
    }

    public PVector matchVelocity(Boid[] boids) {
      PVector vector = new PVector();
      int neighbours = 0;

      for (int j = 0; j < boids.length; j++) {
        if (boids[j] != this) {
          if (distanceTo(boids[j]) < observation) {
            vector.add(boids[j].vel);
            neighbours++;
          }
        }
      }
      if (neighbours == 0) {
        return new PVector();
      } else {
        return PVector.mult(PVector.sub(PVector.div(vector, neighbours), vel), imitation);
      }
    }

    public void limitVelocity(float maxSpeed) {
      if (vel.mag() > maxSpeed) {
        // Rescales to the cap while keeping direction: (6, 8) with cap 5 becomes (3, 4).
        vel = PVector.mult(PVector.div(vel, vel.mag()), maxSpeed);
      }
    }

    public PVector tendToPlace(int x, int y) {
      return PVector.mult(PVector.sub(new PVector(x, y), pos), 0.001f);
    }

    public PVector keepInBox() {
      float push = 1;
      PVector vector = new PVector();

      if (pos.x <= width * 0.1f) {
        vector.x = push;
      } else if (pos.x > width * 0.9f) {
        vector.x = -push;
      }
      if (pos.y <= height * 0.1f) {
        vector.y = push;
      } else if (pos.y > height * 0.9f) {
        vector.y = -push;
      }
      noFill();
      // The outline is redrawn on each call, once per boid per frame.
      rect(width * 0.1f, height * 0.1f, width * 0.8f, height * 0.8f);
      return vector;
    }

    public void escapeFromMouse() {
      float strength = 0.03f;
      float dist = dist(mouseX, mouseY, pos.x, pos.y);

      if (dist < aura * 5) {
        if (pos.x >= mouseX) {
          // The impulse grows with distance inside the 50 px radius: at 40 px each axis gets 1.2.
          vel.x += dist * strength;
        } else {
          vel.x -= dist * strength;
        }
        if (pos.y >= mouseY) {
          vel.y += dist * strength;
        } else {
          vel.y -= dist * strength;
        }
      }
    }

    public void updatePosition(Boid[] boids) {
      vel.add(goToCenter(boids));
      vel.add(keepDistance(boids));
      vel.add(matchVelocity(boids));
      vel.add(keepInBox());
      limitVelocity(5);
      // Applied after the cap, so a boid near the cursor can move faster than 5 per frame.
      escapeFromMouse();

      pos.add(vel);
    }
  }


  static public void main(String[] passedArgs) {
    PApplet.main(new String[] { "--bgcolor=#F0F0F0", "boids1" });
  }
}
