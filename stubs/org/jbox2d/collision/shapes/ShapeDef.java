// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.collision.shapes;

public abstract class ShapeDef {
	public float density, friction = 0.2f, restitution;
	public boolean isSensor;
	/** The dyn4j geometry in body coordinates. */
	public abstract org.dyn4j.geometry.Convex toConvex();
}
