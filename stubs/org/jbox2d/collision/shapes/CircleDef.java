// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.collision.shapes;

import org.jbox2d.common.Vec2;

public class CircleDef extends ShapeDef {
	public float radius = 1;
	public Vec2 localPosition = new Vec2();

	@Override public org.dyn4j.geometry.Convex toConvex() {
		org.dyn4j.geometry.Circle c = new org.dyn4j.geometry.Circle(radius);
		c.translate(localPosition.x, localPosition.y);
		return c;
	}
}
