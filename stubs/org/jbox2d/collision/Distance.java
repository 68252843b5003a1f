// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.collision;

import org.dyn4j.collision.narrowphase.Gjk;
import org.dyn4j.collision.narrowphase.Separation;
import org.dyn4j.geometry.Transform;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.common.XForm;

public class Distance {
	private final Gjk gjk = new Gjk();
	private final Separation sep = new Separation();

	/** Distance between the shapes (0 when they overlap); x1, x2 get the closest points. */
	public float distance(Vec2 x1, Vec2 x2, Shape s1, XForm xf1, Shape s2, XForm xf2) {
		if (!gjk.distance(s1.m_fixture.getShape(), tf(xf1), s2.m_fixture.getShape(), tf(xf2), sep)) {
			x1.set(xf1.position); x2.set(xf2.position);
			return 0;
		}
		x1.set((float) sep.getPoint1().x, (float) sep.getPoint1().y);
		x2.set((float) sep.getPoint2().x, (float) sep.getPoint2().y);
		return (float) sep.getDistance();
	}

	private static Transform tf(XForm xf) {
		Transform t = new Transform();
		t.rotate(Math.atan2(xf.R.col1.y, xf.R.col1.x));
		t.translate(xf.position.x, xf.position.y);
		return t;
	}
}
