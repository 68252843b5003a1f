// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.dynamics.joints;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class RevoluteJointDef extends JointDef {
	public float referenceAngle, lowerAngle, upperAngle, maxMotorTorque, motorSpeed;
	public boolean enableLimit, enableMotor;

	public void initialize(Body b1, Body b2, Vec2 anchor) {
		body1 = b1; body2 = b2;
		this.anchor = anchor.clone();
		referenceAngle = b2.getAngle() - b1.getAngle();
	}
}
