// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.dynamics.joints;

import org.jbox2d.dynamics.Body;

/** Box2D sign convention: the angle and motor speed are body2's rotation relative to body1. */
public class RevoluteJoint extends Joint {
	private static final int SIGN = -1;
	private final org.dyn4j.dynamics.joint.RevoluteJoint<?> j;
	private final Body body1, body2;
	private final float referenceAngle;

	public RevoluteJoint(RevoluteJointDef d, org.dyn4j.dynamics.joint.RevoluteJoint<?> j) {
		this.j = j;
		body1 = d.body1; body2 = d.body2;
		referenceAngle = d.referenceAngle;
		j.setMotorEnabled(d.enableMotor);
		j.setMaximumMotorTorqueEnabled(true);
		j.setMaximumMotorTorque(d.maxMotorTorque);
		setMotorSpeed(d.motorSpeed);
		if (d.enableLimit)
			j.setLimitsEnabled(SIGN > 0 ? d.lowerAngle : -d.upperAngle, SIGN > 0 ? d.upperAngle : -d.lowerAngle);
	}

	public float getJointAngle() {
		double a = body2.getAngle() - body1.getAngle() - referenceAngle;
		return (float) Math.atan2(Math.sin(a), Math.cos(a));
	}

	public void setMotorSpeed(float speed) { j.setMotorSpeed(SIGN * speed); }
}
