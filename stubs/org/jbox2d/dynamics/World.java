// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.dynamics;

import java.util.ArrayList;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.collision.AABB;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.JointDef;
import org.jbox2d.dynamics.joints.PrismaticJoint;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

/** The bounds are not enforced and bodies never sleep (doSleep is ignored). */
public class World {
	private final org.dyn4j.world.World<org.dyn4j.dynamics.Body> w = new org.dyn4j.world.World<>();
	private final ArrayList<Body> bodies = new ArrayList<Body>();

	public World(AABB worldAABB, Vec2 gravity, boolean doSleep) {
		w.setGravity(gravity.x, gravity.y);
		w.getSettings().setAtRestDetectionEnabled(false);
		// The default clamps (2 units, 0.5 rad per step) are too tight for a fast car.
		w.getSettings().setMaximumTranslation(1000);
		w.getSettings().setMaximumRotation(1000);
	}

	public Body createBody(BodyDef def) {
		Body body = new Body(def);
		bodies.add(body);
		w.addBody(body.b);
		return body;
	}

	public void destroyBody(Body body) {
		if (bodies.remove(body)) w.removeBody(body.b);
		body.destroyed = true;
	}

	public Joint createJoint(JointDef def) {
		org.dyn4j.dynamics.Body b1 = def.body1.b, b2 = def.body2.b;
		if (def instanceof RevoluteJointDef) {
			RevoluteJointDef d = (RevoluteJointDef) def;
			org.dyn4j.dynamics.joint.RevoluteJoint<org.dyn4j.dynamics.Body> j =
					new org.dyn4j.dynamics.joint.RevoluteJoint<>(b1, b2, new Vector2(d.anchor.x, d.anchor.y));
			w.addJoint(j);
			return new RevoluteJoint(d, j);
		}
		// Any def that is not a RevoluteJointDef is cast to PrismaticJointDef here, so other
		// JBox2D joint kinds fail with a ClassCastException in this stub, unlike JBox2D, which
		// builds them.
		PrismaticJointDef d = (PrismaticJointDef) def;
		org.dyn4j.dynamics.joint.PrismaticJoint<org.dyn4j.dynamics.Body> j = new org.dyn4j.dynamics.joint.PrismaticJoint<>(
				b1, b2, new Vector2(d.anchor.x, d.anchor.y), new Vector2(d.axis.x, d.axis.y));
		if (d.enableLimit) j.setLimitsEnabled(d.lowerTranslation, d.upperTranslation);
		w.addJoint(j);
		return new PrismaticJoint();
	}

	public void step(float dt, int iterations) {
		for (Body body : bodies) {
			body.b.setLinearDamping(body.m_linearDamping);
			body.b.setAngularDamping(body.m_angularDamping);
		}
		w.getSettings().setVelocityConstraintSolverIterations(Math.max(1, iterations));
		w.getSettings().setPositionConstraintSolverIterations(Math.max(1, iterations));
		w.step(1, dt);
	}
}
