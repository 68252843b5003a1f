// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.common;

public class Mat22 {
	public Vec2 col1 = new Vec2(1, 0), col2 = new Vec2(0, 1);
	public Mat22() {}
	public Mat22(float angle) { set(angle); }
	public void set(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		col1.set(c, s); col2.set(-s, c);
	}
}
