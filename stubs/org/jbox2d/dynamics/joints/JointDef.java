// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.dynamics.joints;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public abstract class JointDef {
	public Body body1, body2;
	/** World anchor given to initialize. */
	public Vec2 anchor = new Vec2();
}
