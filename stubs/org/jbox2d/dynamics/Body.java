// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.dynamics;

import java.util.ArrayList;
import org.dyn4j.collision.narrowphase.Gjk;
import org.dyn4j.geometry.MassType;
import org.dyn4j.geometry.Transform;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.collision.shapes.ShapeDef;
import org.jbox2d.common.Mat22;
import org.jbox2d.common.Vec2;
import org.jbox2d.common.XForm;

public class Body {
	private static final Gjk GJK = new Gjk();
	/** Read into dyn4j before every step. m_mass is kept for callers only. */
	public float m_linearDamping, m_angularDamping, m_mass;
	final org.dyn4j.dynamics.Body b = new org.dyn4j.dynamics.Body();
	final ArrayList<Shape> shapes = new ArrayList<Shape>();
	boolean destroyed;

	Body(BodyDef d) {
		b.getTransform().rotate(d.angle);
		b.getTransform().translate(d.position.x, d.position.y);
		b.setMass(MassType.INFINITE);
		b.setUserData(this);
	}

	public Shape createShape(ShapeDef d) {
		Shape s = new Shape(d, b.addFixture(d.toConvex()));
		shapes.add(s);
		b.setMass(b.getMass().getType());
		return s;
	}

	/** Static (infinite mass) when the shapes' densities add up to 0. */
	public void setMassFromShapes() {
		float density = 0;
		for (Shape s : shapes) density += s.m_density;
		b.setMass(density > 0 ? MassType.NORMAL : MassType.INFINITE);
		m_mass = (float) b.getMass().getMass();
	}

	public boolean isStatic() { return b.getMass().getType() == MassType.INFINITE; }
	public Shape getShapeList() { return shapes.isEmpty() ? null : shapes.get(0); }
	public Vec2 getPosition() { return v(b.getTransform().getTranslation()); }
	public Vec2 getWorldCenter() { return v(b.getWorldCenter()); }
	public float getAngle() { return (float) b.getTransform().getRotationAngle(); }
	public XForm getXForm() { return new XForm(getPosition(), new Mat22(getAngle())); }

	public boolean setXForm(Vec2 position, float angle) {
		Transform t = b.getTransform();
		t.identity();
		t.rotate(angle);
		t.translate(position.x, position.y);
		return true;
	}

	public Vec2 getLinearVelocity() { return v(b.getLinearVelocity()); }

	public void setLinearVelocity(Vec2 v) {
		if (!isStatic()) b.setLinearVelocity(v.x, v.y);
	}

	public void setLinearDamping(float d) { m_linearDamping = d; }
	public void setAngularDamping(float d) { m_angularDamping = d; }

	/** Force in world units applied at a world point, for the next step. */
	public void applyForce(Vec2 force, Vec2 point) {
		b.applyForce(new Vector2(force.x, force.y), new Vector2(point.x, point.y));
	}

	public Vec2 getLinearVelocityFromLocalPoint(Vec2 local) {
		Vector2 r = b.getTransform().getTransformed(new Vector2(local.x, local.y)).subtract(b.getWorldCenter());
		double w = b.getAngularVelocity();
		return new Vec2((float) (b.getLinearVelocity().x - w * r.y), (float) (b.getLinearVelocity().y + w * r.x));
	}

	/** True while any pair of their shapes overlaps and passes the filters (sensors included). */
	public boolean isTouching(Body other) {
		if (other == null || destroyed || other.destroyed || (isStatic() && other.isStatic())) return false;
		for (Shape s : shapes)
			for (Shape o : other.shapes)
				if (s.m_filter.isAllowed(o.m_filter) && GJK.detect(s.m_fixture.getShape(), b.getTransform(),
						o.m_fixture.getShape(), other.b.getTransform()))
					return true;
		return false;
	}

	private static Vec2 v(Vector2 p) { return new Vec2((float) p.x, (float) p.y); }
}
