// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.dynamics.joints;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class PrismaticJointDef extends JointDef {
	public Vec2 axis = new Vec2(1, 0);
	public float lowerTranslation, upperTranslation;
	public boolean enableLimit;

	public void initialize(Body b1, Body b2, Vec2 anchor, Vec2 axis) {
		body1 = b1; body2 = b2;
		this.anchor = anchor.clone();
		this.axis = axis.clone();
	}
}
