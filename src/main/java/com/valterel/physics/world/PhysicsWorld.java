/*
 * Wraps a jbox2d World: createWorld builds it, createBody turns PhysicsObject definitions into
 * bodies registered under a name, the joint helpers connect bodies, and update advances the
 * simulation. createWorld must run before the other methods, since they all use world. Gravity is
 * zero, so bodies move only through forces, impulses and collisions applied from outside.
 */
package com.valterel.physics.world;

import com.valterel.physics.object.PhysicsObject;

import java.util.HashMap;

import org.jbox2d.collision.AABB;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.joints.PrismaticJoint;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;
import org.jbox2d.util.nonconvex.Polygon;

public class PhysicsWorld {

	/**
	 * One thirtieth of a second. update reads the timestep field, not this constant, so a caller
	 * must set timestep before stepping.
	 */
	public static final float TIME_STEP = 1.0f / 30f;
	/**
	 * Half-extents of the world bounds, giving a box from -128 to 128 on both axes that jbox2d
	 * tracks bodies within.
	 */
	private static final int WORLD_HEIGHT = 128;
	private static final int WORLD_WIDTH = 128;

	public float timestep;
	public final String REVOLUTE_JOINT = "RevoluteJoint";
	public final String PRISMATIC_JOINT = "PrismaticJoint";
	public World world;
	private AABB worldAABB;
	/**
	 * Duplicate names replace the earlier map entry, while the earlier body stays in the world.
	 */
	private HashMap<String, Body> bodies = new HashMap<String, Body>();
	RevoluteJoint leftJoint;
	RevoluteJoint rightJoint;

	public float getTimestep() {
		return timestep;
	}

	public void setTimestep(float timestep) {
		this.timestep = timestep;
	}

	public void createWorld() {
		worldAABB = new AABB();
		worldAABB.lowerBound.set(new Vec2(-WORLD_WIDTH, -WORLD_HEIGHT));
		worldAABB.upperBound.set(new Vec2(WORLD_WIDTH, WORLD_HEIGHT));
		Vec2 gravity = new Vec2(0, 0);
		// The final true lets resting bodies sleep.
		this.world = new World(worldAABB, gravity, true);
	}

	/**
	 * Builds the body and then stores it under bodyName; getBody returns null for names never
	 * registered.
	 */
	public void createBody(String bodyName, PhysicsObject pObject) {
		this.makeBodyDef(pObject);
		bodies.put(bodyName, pObject.getBody());
	}

	private void makeBodyDef(PhysicsObject pObject) {
		BodyDef bd = new BodyDef();
		
		// adding object position
		if (pObject.getPosition() != null)
		{
			// Values are copied into the definition. Without a position the body starts at the
			// origin with angle 0, even if an angle was stored.
			bd.position.set(pObject.getPosition());
			bd.angle = pObject.getAngle();
		}

		pObject.setBody(world.createBody(bd));

		// These strings match the PhysicsObject constants; any other shape gives a body with no
		// shapes.
		if (pObject.getShape().equals("box"))
			pObject.getBody().createShape(pObject.getPolygonDef());
		else if (pObject.getShape().equals("polygon"))
			Polygon.decomposeConvexAndAddTo(pObject.getPolygonShape(),
					pObject.getBody(), pObject.getPolygonDef());
		else if (pObject.getShape().equals("circle"))
			pObject.getBody().createShape(pObject.getCircleDef());

		// Only dynamic objects get mass from their shapes; others keep zero mass, which jbox2d
		// treats as static.
		if (pObject.isDynamic())
			pObject.getBody().setMassFromShapes();
	}

	public RevoluteJoint makeRevoluteJoints(Body body1, Body body2,
			boolean enableMotor, float maxMotorTorque, float upperAngle) {
		RevoluteJointDef joinDef = new RevoluteJointDef();
		// The anchor is body2's centre, so body2 turns about its own centre relative to body1.
		joinDef.initialize(body1, body2, body2.getWorldCenter());
		joinDef.enableMotor = enableMotor;

		joinDef.upperAngle = upperAngle;
		joinDef.maxMotorTorque = maxMotorTorque;

		return (RevoluteJoint) world.createJoint(joinDef);
	}

	public PrismaticJoint makePrismaticJoint(Body body1, Body body2,
			boolean enableLimit, float lowerTranslation, float upperTranslation) {
		PrismaticJointDef jointDef;
		jointDef = new PrismaticJointDef();
		// The slide axis is the world x axis through body2's centre, and the limits are measured
		// along it.
		jointDef.initialize(body1, body2, body2.getWorldCenter(),
				new Vec2(1.f, 0.f));
		// joint limits
		jointDef.enableLimit = enableLimit;
		jointDef.lowerTranslation = lowerTranslation;
		jointDef.upperTranslation = upperTranslation;
		return (PrismaticJoint) world.createJoint(jointDef);
	}

	public void update() {
		// Five constraint iterations per step, with the step length taken from timestep.
		world.step(timestep, 5);
	}

	
	public Body getBody(String bodyName) {
		return bodies.get(bodyName);
	}

	public PhysicsWorld() {
	}
}
