/*
 * Finds a Reeds-Shepp route between two locations for a vehicle with a minimum turning radius.
 * generateShortestPath calls generatePaths. That method uses base000 to express the target
 * relative to the start, with distances measured in turning radii. It then runs each of twelve
 * path families on that target and on three mirrored variants, and undoes the mirroring with
 * timeflip and reflect. The candidates are sorted by gear preference and length. The first one is
 * wrapped in a single ReedsSheppInstruction with minRadius, so it can be turned back into world
 * positions.
 */
package com.synotor.trafficsim.simulation.pathing.algorithms.reedsshepp;

import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class that implements the ReedsShepp algorithm
 */
public class ReedsShepp {

    /**
     * Length priority codes for generateShortestPath; only LONGEST changes the result, by
     * reversing the sorted order, and these values 0 to 4 are separate from the ±1 gear stored in
     * path elements.
     */
    public static final int SHORTEST = 0;
    public static final int LONGEST = SHORTEST + 1;

    //Different Gear Types , used for sorting
    public static final int FORWARD = LONGEST + 1,
                            BACKWARD = FORWARD + 1,
                            NONE = BACKWARD + 1;

    /**
     * Float copy of pi so the family angle arithmetic stays in float.
     */
    private final static float PI = (float) Math.PI;

    //PI by 2
    private final static float PIBY2 = PI / 2F;

    /**
     * Turning radius in world units; base000 divides distances by it so every family works with
     * radius 1, and ReedsSheppInstruction multiplies it back in.
     */
    private final float minRadius;

    //Generates the path of a single path family
    interface PathFunction{
        /**
         * Takes the target's x, y and heading in the normalized frame; families with a range check
         * return an empty path when the check fails.
         */
        ReedSheppPath doAction(float x , float y , float theta);
    }

    private final PathFunction f1 , f2 , f3 , f4 , f5 , f6
            , f7 , f8 , f9 , f10 , f11 , f12;

    /**
     * Only stores the radius and binds the family functions; nothing is computed until
     * generateShortestPath.
     */
    public ReedsShepp(float minRadius){

        this.minRadius = minRadius;

        // Each lambda forwards to one private family method.
        f1 = (x2 , y2 , theta2) -> C_C_C83(x2 , y2 , theta2);
              f2 = (x2 , y2 , theta2) -> C_CC84(x2 , y2 , theta2);
              f3 = (x2 , y2 , theta2) -> CC_C84(x2 , y2 , theta2);
              f4 = (x2 , y2 , theta2) -> CC_CC87(x2 , y2 , theta2);
              f5 = (x2 , y2 , theta2) -> C_CC_C88(x2 , y2 , theta2);
              f6 = (x2 , y2 , theta2) -> C_CSC89(x2 , y2 , theta2);
              f7 = (x2 , y2 , theta2) -> CSC_C89(x2 , y2 , theta2);
              f8 = (x2 , y2 , theta2) -> C_CSC810(x2 , y2 , theta2);
              f9 = (x2 , y2 , theta2) -> CSC_C810(x2 , y2 , theta2);
              f10 = (x2 , y2 , theta2) -> CSC82(x2 , y2 , theta2);
              f11 = (x2 , y2 , theta2) -> CSC81(x2 , y2 , theta2);
              f12 = (x2 , y2 , theta2) -> C_CSC_C811( x2 , y2 , theta2);
    }

    /**
    * Generate ALL possible paths with the given start and end location
    *
    * @param start orginal location
    * @param end orginal location
    * @return a list of generated paths
    */
     private List<ReedSheppPath> generatePaths(Location start , Location end){

         // Target position and heading change relative to the start, in units of minRadius.
         float[] fa = base000(start , end);
         float x = fa[0];
         float y = fa[1];
         float theta = fa[2];

         // The array order sets the candidate order, and Collections.sort is stable, so among
         // equal keys the candidate from the earlier function comes first.
         PathFunction[] pathFunctions = {f1 , f2 , f3 , f4 , f5 , f6 , f7 , f8 , f9 , f10 , f11 , f12};

         List<ReedSheppPath> allPaths = new ArrayList<>();

         //Add all possible paths, anaylsing each path for time flip and
         //reflection. Function only handles start location 0,0 , to convert
         //accordingly

         for(PathFunction f : pathFunctions){

             // Family solved for the target as given.
             ReedSheppPath path0 = f.doAction(x ,y , theta);
             allPaths.add(path0);

             // Solved with x and heading negated, then every segment's gear flipped, so the same
             // shape is driven in the opposite gear.
             ReedSheppPath path1 = f.doAction(-x , y , -theta).timeflip();
             allPaths.add(path1);

             // Solved with y and heading negated, then every segment's steering flipped, mirroring
             // the turn directions.
             ReedSheppPath path2 = f.doAction(x , -y , -theta).reflect();
             allPaths.add(path2);

             // Both mirrorings combined; each family yields four candidates, 48 in all before
             // filtering.
             ReedSheppPath path3 = f.doAction( -x , -y , theta).timeflip().reflect();
             allPaths.add(path3);
          }

         // Iterates over a copy because paths are removed from allPaths inside the loop; removing
         // from the list being iterated would throw ConcurrentModificationException.
         List<ReedSheppPath> copy = new ArrayList<>(allPaths);
         for(ReedSheppPath path : copy){
             // An empty path means the family's range check failed for this variant.
             if(path.isEmpty()){
                 allPaths.remove(path);
                 continue;
             }

             // Same copy approach for elements: segments of exactly zero length are dropped in
             // place. For example, CSC81 for a target 3 radii straight ahead gives segments 0, 3,
             // 0 and keeps only the 3.
             List<ReedSheppPathElement> copy1 = new ArrayList<>(path.elements);
             for(ReedSheppPathElement e : copy1){
                 if( e.value != 0 ) continue;
                 path.elements.remove(e);
             }
         }
         // A path whose segments were all zero, such as when the target equals the start, stays in
         // the list with no elements.
         return allPaths;
    }

    /**
     * Get the shortest path between start and end location
     *
     * @param start original Location
     * @param end   target Location
     * @param pathLengthPrio weather to prioritise shortest or longest paths
     * @return the optimal path between the original location and the target location
     */
    public Path generateShortestPath(Location start, Location end, int pathLengthPrio, int pathGearPrio) {

        //Generate all possible reeds sheep paths between start and end location
        List<ReedSheppPath> paths = generatePaths(start, end);

        // FORWARD ranks paths by least reverse driving, ties broken by total length; all lengths
        // are in turning radii.
        if (pathGearPrio == FORWARD) {
            Collections.sort(paths, (p1, p2) -> {
                int c = Double.valueOf(p1.lengthBackward()).compareTo(p2.lengthBackward());
                return c != 0 ? c : Double.valueOf(p1.length()).compareTo(p2.length());
            });
        } else if (pathGearPrio == BACKWARD) {
            // BACKWARD ranks by least forward driving; any other gear value, NONE included, sorts
            // by total length only.
            Collections.sort(paths, (p1, p2) -> {
                int c = Double.valueOf(p1.lengthForward()).compareTo(p2.lengthForward());
                return c != 0 ? c : Double.valueOf(p1.length()).compareTo(p2.length());
            });
        } else
            Collections.sort(paths, (p1, p2) -> Double.valueOf(p1.length()).compareTo(p2.length()));

        //Longest paths first when prioritising length
        if (pathLengthPrio == LONGEST) Collections.reverse(paths);

        //No paths, empty instruction list
        if (paths.isEmpty()) return new Path();
        // With LONGEST the reversal covers the gear key too, so the first entry has the most
        // driving in the other gear.
        ReedSheppPath shortest = paths.get(0);

        // minRadius is passed so the instruction can scale the normalized segments back to world
        // distances.
        return new Path(new ArrayList<>(Arrays.asList(new ReedsSheppInstruction[]{new ReedsSheppInstruction(start, shortest , minRadius )
        })));
    }

    /**
     * Five segments: a turn forward, a quarter turn, a straight and a quarter turn in reverse,
     * then a turn forward.
     */
    private ReedSheppPath C_CSC_C811(float x , float y , float theta){

       ReedSheppPath path = new ReedSheppPath();

       // xi and eta give the offset from the circle centre (0,1) beside the start to the centre
       // one unit on the opposite side of the target.
       float xi = (float) (x + Math.sin(theta));
       float eta = (float) (y - 1 - Math.cos(theta));
       PolarCoordinates pc = R(xi, eta);

       // Only centre distances of at least 4 are solved here.
       if (pc.radius >= 4) {

           // u is negative for r below √20 ≈ 4.47, for example r = 4 gives u ≈ -0.54, and
           // addElement then stores the straight as 0.54 driven forward.
           float u = (float) (Math.sqrt(pc.radius * pc.radius - 4) - 4),
                   A = (float) Math.atan2(2, u + 4);

           float t = M(pc.theta + PIBY2 + A),
                   v = M(t - theta);

           //Add Elements to path
           path.addElement(t, -1, 1);
           // Quarter turns are fixed at π/2; only t, u and v vary.
           path.addElement(PIBY2, 1, -1);
           path.addElement(u, 0, -1);
           path.addElement(PIBY2, -1, -1);
           path.addElement(v, 1, 1);
       }
        return path;
  }

  /**
   * Turn, straight, turn, both turns with steering -1 and all segments forward; there is no range
   * check, so it always returns three elements before zero ones are stripped.
   */
  private ReedSheppPath CSC81(float xIn , float yIn , float theta){

      ReedSheppPath path = new ReedSheppPath();

      // Offset from the circle centre (0,1) beside the start to the centre one unit beside the
      // target on the same side, (x - sinθ, y + cosθ).
      float x =  (xIn - (float) Math.sin(theta));
      float y =  (yIn - 1 + (float) Math.cos(theta));

      PolarCoordinates pc = R(x , y);
      // Both unit circles turn the same way, so the straight equals the centre distance, and t is
      // the heading of the line joining the centres.
      float u = pc.radius;
      float t = pc.theta;
      float v = M(theta - t);

      //Add elements to path
      path.addElement(t, -1 , 1);
      path.addElement(u , 0 , 1);
      path.addElement(v , -1 , 1);

      return path;
    }

  /**
   * Turn forward, then a quarter turn, a straight and a turn all in reverse.
   */
  private ReedSheppPath C_CSC810(float x , float y , float theta){

      ReedSheppPath path = new ReedSheppPath();

      // xi and eta use the opposite-side target centre (x + sinθ, y - cosθ) minus (0,1), the form
      // shared with CSC_C810, C_CC_C88, CC_CC87, C_CSC_C811 and CSC82.
      float xi = x + (float) Math.sin(theta);
      float eta = y - 1 - (float) Math.cos(theta);
      PolarCoordinates pc = R(xi , eta);

      // r ≥ 2 keeps u = r - 2 non-negative; for example, r = 3 gives a reversed straight of 1
      // radius.
      if(pc.radius >= 2) {

          float t =  M(pc.theta + (PIBY2)),
                  u = pc.radius - 2,
                  v = M(theta - t - (PIBY2));

          //Add elements to path
          path.addElement(t , - 1 , 1);
          path.addElement(PIBY2 , 1 , -1);
          path.addElement(u , 0 , -1);
          path.addElement(v , 1 , -1);
      }

      return path;
  }

  /**
   * Same centre offset as C_CSC810, but the straight and the quarter turn are driven forward and
   * only the last turn reverses.
   */
  private ReedSheppPath CSC_C810(float x , float y, float theta){

        ReedSheppPath path = new ReedSheppPath();

      // The parameters are overwritten with the centre offset.
      x = x + (float) Math.sin(theta);
      y = y - 1 - (float) Math.cos(theta);
      PolarCoordinates pc = R(x,y);

      if(pc.radius >= 2){

          float t = M(pc.theta),
               u = pc.radius - 2,
                v = M(theta - t - (PIBY2));

          //Add elements to path
          path.addElement(t , -1 , 1);
          path.addElement(u , 0 , 1);
          path.addElement(PIBY2 , -1 , 1);
          path.addElement(v , 1 , -1);
      }

        return path;
  }

  /**
   * Turn forward, then a quarter turn, a straight and a turn in reverse, using the same-side
   * centre offset.
   */
  private ReedSheppPath C_CSC89(float x , float y , float theta){

        ReedSheppPath path = new ReedSheppPath();
        float xi = x - (float) Math.sin(theta);
        float eta = y - 1 + (float) Math.cos(theta);
        PolarCoordinates pc = R(xi , eta);

        // r ≥ 2 keeps r² - 4 non-negative for the square root.
        if(pc.radius >= 2){

            // u goes negative when r is below √8 ≈ 2.83, and addElement then stores the straight
            // as forward driving; for example, r = 2 gives u = -2 and A = π/2.
            float u = (float) (Math.sqrt(pc.radius * pc.radius - 4) -2),
                   A = (float) Math.atan2(2 , u + 2);

            float t = M(pc.theta + (PIBY2) + A),
                    v = M(t-theta + (PIBY2));

            //Add elements to path
            path.addElement(t , -1 , 1);
            path.addElement(PIBY2 , 1 ,  -1);
            path.addElement(u , 0 , -1);
            path.addElement(v , -1 , -1);
        }

        return path;
  }

  /**
   * Mirror ordering of C_CSC89: turn, straight and quarter turn forward, then the last turn in
   * reverse.
   */
  private ReedSheppPath CSC_C89(float x , float y , float theta){

      float xi = x - (float) Math.sin(theta);
      float eta = y - 1 + (float) Math.cos(theta);
      PolarCoordinates pc = R(xi , eta);

      ReedSheppPath path = new ReedSheppPath();

      if(pc.radius >= 2){

          // atan2 arguments are swapped relative to C_CSC89, and A is subtracted when forming t.
          float u = (float) (Math.sqrt(pc.radius * pc.radius - 4) -2),
                   A = (float) Math.atan2(u + 2 , 2);

          float t = M(pc.theta + (PIBY2) - A),
                v = M(t - theta - (PIBY2));

          //Add elements to the path
          path.addElement(t , - 1 , 1);
          path.addElement(u , 0 , 1);
          path.addElement(PIBY2 , 1 , 1);
          path.addElement(v , -1 , -1);
      }
      return path;
  }

  /**
   * Four turns with two equal middle arcs u, the middle pair reversed.
   */
  private ReedSheppPath C_CC_C88( float x , float y , float theta){

      ReedSheppPath path = new ReedSheppPath();
      float xi = x + (float) Math.sin(theta);
      float eta = y - 1 - (float) Math.cos(theta);
      PolarCoordinates pc = R(xi , eta);

      // u1 is the cosine of the middle arcs; it lies in [0,1] only when r² is between 4 and 20,
      // which keeps acos defined; for example, r = 4 gives u1 = 0.25.
      float u1 = (20 - (pc.radius * pc.radius)) / 16;

      if(pc.radius <= 6 && 0 <= u1 && u1 <= 1){

          float u = (float) Math.acos(u1),
                   A = (float) Math.asin( (2) * Math.sin(u) / pc.radius);
          float t = M(pc.theta + (PIBY2) + A);
          float v = M(t - theta);

          //Add elements to the path
          path.addElement(t , -1 , 1);
          path.addElement(u , 1 , -1);
          path.addElement(u , -1 , -1);
          path.addElement(v , 1 , 1);
      }
      return path;
  }

  /**
   * Four turns with two equal middle arcs, the first pair forward and the second pair reversed.
   */
  private ReedSheppPath CC_CC87( float x , float y , float theta){

      float xi = (float)(x + Math.sin(theta));
      float eta = (float)(y - 1 - Math.cos(theta));
      PolarCoordinates pc = R(xi , eta);

      ReedSheppPath path = new ReedSheppPath();

      // Only centre distances up to 4 are solved.
      if (pc.radius <= 4){

          // The branch keeps the acos argument within range: (r+2)/4 lies in [0.5,1] for r ≤ 2,
          // and (r-2)/4 lies in (0,0.5] above 2.
          if(pc.radius <= 2){

              float A = (float) Math.acos((pc.radius + 2) / 4),
                      t = M(pc.theta + (PIBY2) + A),
                      u = M(A),
                      v = M(theta - t + 2 * u);

              path.addElement(t , - 1 , 1);
              path.addElement(u , 1 , 1);
              path.addElement(u , -1 , -1);
              path.addElement(v , 1 , -1);
          }else{

              float A = (float) Math.acos((pc.radius - 2) / 4),
                    t = M(pc.theta + (PIBY2) - A),
                    u = M(PI - A),
                    v = M(theta - t + 2 * u);

              path.addElement(t , -1 , 1);
              path.addElement(u , 1 , 1);
              path.addElement(u , -1 , -1);
              path.addElement(v , 1 , -1);
          }
      }
      return path;
  }

  /**
   * Turn forward, then the middle arc and the last turn in reverse.
   */
  private ReedSheppPath C_CC84( float x , float y , float theta){

      ReedSheppPath path = new ReedSheppPath();
      float xi = x - (float) Math.sin(theta);
      float eta = y - 1 + (float) Math.cos(theta);
      PolarCoordinates pc = R(xi , eta);

      // r ≤ 4 keeps r/4 within the domain of acos, because r is never negative.
      if(pc.radius <= 4){

          float A = (float) Math.acos(pc.radius / 4),
                t = M(pc.theta + (PIBY2) + A),
                 u = M(PI - 2* A),
                 v = M(t + u - theta);

          //Add elements to path
          path.addElement(t , -1 , 1);
          path.addElement(u , 1 , -1);
          path.addElement(v , - 1 , -1);
      }

      return path;
  }

  /**
   * Turn and middle arc forward, then the last turn in reverse.
   */
  private ReedSheppPath CC_C84( float x , float y , float theta){

      float xi = x - (float) Math.sin(theta),
              eta = y - 1 + (float)Math.cos(theta);

      PolarCoordinates pc = R(xi ,eta);
      ReedSheppPath path = new ReedSheppPath();

     if(pc.radius <= 4){

         // 1 - r²/8 stays within [-1,1] for r up to 4; asin divides 2·sin u by the centre
         // distance.
         float u = (float) Math.acos(1 - (pc.radius * pc.radius) / 8),
                 A = (float) Math.asin(2 * Math.sin(u) / pc.radius),
                 t = M(pc.theta + (PIBY2) - A),
                 v = M(t - u - theta);

         //Add elements to path
         path.addElement(t , -1 , 1);
         path.addElement(u , 1 , 1);
         path.addElement(v , -1 , -1);
     }

     return path;
  }

  /**
   * Turn, straight, turn with opposite steering, all forward, using the opposite-side centre
   * offset.
   */
  private ReedSheppPath CSC82( float xIn , float yIn , float theta){

      ReedSheppPath path = new ReedSheppPath();
      PolarCoordinates pc = R((float)(xIn + Math.sin(theta)), (float)(yIn - 1 - Math.cos(theta)));

      // u = sqrt(r² - 4) is the tangent length between unit circles turning opposite ways; for
      // example, target (3,0,0) gives r = √13, u = 3 and t = v = 0.
      if(pc.radius * pc.radius >= 4){
          float u = (float)Math.sqrt(pc.radius * pc.radius - 4),
                  t = M((float)(pc.theta + Math.atan2(2 , u))),
                  v = M((t - theta));

          //Add elements to path
          path.addElement(t , -1 , 1);
          path.addElement(u , 0 , 1);
          path.addElement(v , 1 , 1);
      }

      return path;
  }

  /**
   * Three turns with the middle one reversed.
   */
  private ReedSheppPath C_C_C83( float x , float y , float theta){

        ReedSheppPath path = new ReedSheppPath();
        float xi = (float)(x - Math.sin(theta));
        float eta = (float)(y - 1 + Math.cos(theta));
        PolarCoordinates pc = R(xi , eta);

        if(pc.radius <= 4){

            // For example, r = 4 gives A = 0, and M(π) wraps to about -π, so addElement stores the
            // middle arc as π driven forward.
            float A = (float) Math.acos(pc.radius / 4),
                    t = M(pc.theta + (PIBY2) + A),
                    u = M(PI - 2 * A),
                    v = M(theta - t - u);

            //Add elements to the path
            path.addElement(t , -1 , 1);
            path.addElement(u , 1 , -1);
            path.addElement(v , - 1 , 1);
        }

        return path;
  }

    /**
     * Produces a starting point (0,0).
     *
     * @param initialLocation original Location
     * @param target          target Location
     */
    private float[] base000(Location initialLocation, Location target) {

        // The start yaw is normalized by yawTo360 before it becomes radians; world z becomes the
        // local x axis and negated world x the local y axis, both divided by minRadius. For
        // example, a start angle of 0 with the target 10 further along z and minRadius 5 gives (2,
        // 0).
        float theta = (float) Math.toRadians(MathUtil.yawTo360(initialLocation.getYaw()));
        float t_x = (float) (target.z - initialLocation.z) / minRadius;
        float t_y = (float) (-target.x - -initialLocation.x) / minRadius;

        //reset angle to 0 degrees
        //Matrix multiplication to rotate
         float new_x = (float) (t_x * Math.cos(theta) + t_y * Math.sin(theta)),
                 new_y = (float) (-t_x * Math.sin(theta) + t_y * Math.cos(theta)),
                 new_theta = (float) Math.toRadians(target.getYaw() - initialLocation.getYaw());

        // new_theta is not wrapped into a range; the families only feed it to sin, cos and M, so
        // whole turns of 2π do not change their results.
        return new float[]{new_x , new_y , new_theta};
    }

    /**
     * Cut the angle to specific cased scenarios (-PI -> PI).
     * @param thetaIn A given angle
     * @return        M(θ)
     */
    private float M(float thetaIn){
        // Java % keeps the sign of the dividend, so the remainder lies in (-2π, 2π) and one shift
        // brings it into [-π, π); for example, 4 maps to about -2.28 and -4 to about 2.28.
        float theta =  (float) (thetaIn % (2.0d * Math.PI));
        if( theta < - Math.PI )
            return (float) (theta + 2.0d * Math.PI);
        else {
            if( theta >= Math.PI )
                return (float) (theta - 2.0d * Math.PI);
            else
                return theta;
        }
    }

    /**
     * Transform cartesian coordinates to polar coordinates.
     *
     * @param x
     * @param y
     * @return {@link PolarCoordinates}
     */
    private PolarCoordinates R( final float x, final float y){
        // atan2 gives the angle from the positive x axis in (-π, π]; the radius is never negative.
        final float r = (float) Math.sqrt(x * x + y * y),
                theta = (float) Math.atan2(y, x);
        return new PolarCoordinates(r, theta);
    }
}
