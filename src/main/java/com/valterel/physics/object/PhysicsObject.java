/*
 * Holds the settings for one jbox2d body (shape kind, size or vertices, position, angle and
 * material values) and builds a matching shape definition when it is constructed. The first
 * constructor builds a box or a non-convex polygon, and the second builds a circle. Each
 * constructor stores its arguments in fields first, so the private builders read from those
 * fields. The physics world later reads the definitions, creates the Body and stores it back here
 * through setBody. Setters only change fields, so changing size or material after construction
 * does not rebuild definitions that already exist.
 */
package com.valterel.physics.object;

import com.valterel.exception.GameException;

import java.util.ArrayList;

import org.jbox2d.collision.shapes.CircleDef;
import org.jbox2d.collision.shapes.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.util.nonconvex.Polygon;

public class PhysicsObject {
	private BodyDef bodydef;
	private PolygonDef polygonDef;
	/**
	 * Traced outline used only for polygon shapes; the world splits it into convex pieces, using
	 * polygonDef as the template for each piece.
	 */
	private Polygon polygonShape;
	private CircleDef circleDef;
	private float width;
	private float height;
	private float radius;
	/**
	 * Expected to be one of the three constants below; any other string leaves every shape
	 * definition null.
	 */
	private String shape;
	/**
	 * Stays null until the physics world creates the body from these definitions.
	 */
	private Body body;
	private float restitution;
	private float density;
	private float friction;
	private boolean sensor;
	private boolean dynamic;
	private Vec2 position;
	private float angle;

	public static final String BOX_SHAPE = "box";
	public static final String CIRCLE_SHAPE = "circle";
	public static final String POLYGON_SHAPE = "polygon";

	/**
	 * Fields are assigned before the shape check because the builders read width, height and the
	 * material values from them. A shape string other than box or polygon builds no definition at
	 * all.
	 */
	public PhysicsObject(String bodyShapeType, ArrayList<Vec2> vertices,
			Vec2 position, float width, float height,float angle, float restitution,
			float friction, float density, boolean dynamic, boolean sensor) {
		this.position = position;
		this.width = width;
		this.height = height;
		this.sensor = sensor;
		this.shape = bodyShapeType;
		this.density = density;
		this.restitution = restitution;
		this.friction = friction;
		this.dynamic = dynamic;
		this.angle = angle;
		// Validation failures are thrown as GameException and caught just below, so the
		// constructor never fails; it prints the error and leaves polygonDef null.
		try {

			if (bodyShapeType.equals(POLYGON_SHAPE)) {
				if (vertices == null)
					throw new GameException("vertices should not be null");
				createPolygonFromVertices(vertices);
			} else if (bodyShapeType.equals(BOX_SHAPE)) {
				// A box needs a position and nonzero sizes; negative sizes still pass this check.
				if (position == null || width == 0 || height == 0)
					throw new GameException(
							"postion / width / height can't be 0 (zero)");

				createBox();
			}

		} catch (GameException e) {
			System.err.println(e);
		}
	}

	/**
	 * Angle, width and height are not set here, so they stay 0. A shape string other than circle
	 * leaves circleDef null.
	 */
	public PhysicsObject(String bodyShapeType, Vec2 position, float radius,
			 float restitution, float friction, float density,
			boolean dynamic, boolean sensor) {
		this.position = position;
		this.radius = radius;
		this.sensor = sensor;
		this.shape = bodyShapeType;
		this.density = density;
		this.restitution = restitution;
		this.friction = friction;
		this.dynamic = dynamic;
		try {

			if (bodyShapeType.equals(CIRCLE_SHAPE)) {
				// An invalid position or radius is reported through the catch below, and circleDef
				// stays null.
				if (position == null || radius == 0)
					throw new GameException(
							"postion / radius can't be 0 (zero)");
				createCircularBody();
			}
		} catch (GameException e) {
			System.err.println(e);
		}
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	private void createBox() {
		polygonDef = new PolygonDef();
		// setAsBox takes half-extents, so width 2 and height 1 give a 4 by 2 box centred on the
		// body origin.
		polygonDef.setAsBox(width, height);
		this.polygonDef.density = this.density;
		this.polygonDef.restitution = this.restitution;
		polygonDef.isSensor = sensor;
		polygonDef.friction = this.friction;
	}

	private void createPolygonFromVertices(ArrayList<Vec2> vertices) {

		// copy the vector list as jbox2d Polygon takes only Vec2 array
		Vec2 pt[] = new Vec2[vertices.size()];
		int i = 0;
		for (Vec2 vertex : vertices) {
			// Each vertex is copied, so later changes to the caller's Vec2 objects do not move
			// this shape.
			pt[i] = new Vec2(vertex);
			i++;
		}
		// Only the traced outline is kept; polygonDef gets no vertices here, since the convex
		// pieces are added when the body is built.
		polygonShape = Polygon.traceEdge(new Polygon(pt));
		polygonDef = new PolygonDef();
		polygonDef.density = this.density;
		polygonDef.restitution = this.restitution;
		polygonDef.isSensor = sensor;
		polygonDef.friction = this.friction;
	}

	private void createCircularBody() {
		// Only the radius is set, so the circle stays at the library's default local position on
		// the body.
		circleDef = new CircleDef();
		circleDef.radius = radius;
		circleDef.density = density;
		circleDef.restitution = restitution;
		circleDef.isSensor = sensor;
		circleDef.friction = friction;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public CircleDef getCircleDef() {
		return circleDef;
	}

	public void setCircleDef(CircleDef circleDef) {
		this.circleDef = circleDef;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public BodyDef getBodydef() {
		return bodydef;
	}

	public void setBodydef(BodyDef bodydef) {
		this.bodydef = bodydef;
	}

	public PolygonDef getPolygonDef() {
		return polygonDef;
	}

	public void setPolygonDef(PolygonDef polygonDef) {
		this.polygonDef = polygonDef;
	}

	public Polygon getPolygonShape() {
		return polygonShape;
	}

	public void setPolygonShape(Polygon polygonShape) {
		this.polygonShape = polygonShape;
	}

	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}
	
	

	public float getRestitution() {
		return restitution;
	}

	public void setRestitution(float restitution) {
		this.restitution = restitution;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getFriction() {
		return friction;
	}

	public void setFriction(float friction) {
		this.friction = friction;
	}

	public Vec2 getPosition() {
		return position;
	}

	public void setPosition(Vec2 position) {
		// The reference is kept as given; the world copies its values into the body definition
		// when it builds the body.
		this.position = position;
	}

	/**
	 * Leaves every field null or zero; the shape must be set before createBody, because body
	 * building calls equals on it.
	 */
	public PhysicsObject() {
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}
	
	public float getAngle() {
		return this.angle;
	}
	

}
