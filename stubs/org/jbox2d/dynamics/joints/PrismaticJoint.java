// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.dynamics.joints;

public class PrismaticJoint extends Joint {
}
