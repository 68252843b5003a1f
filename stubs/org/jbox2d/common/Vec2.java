// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.common;

public class Vec2 {
	public float x, y;
	public Vec2() {}
	public Vec2(float x, float y) { this.x = x; this.y = y; }
	public Vec2(Vec2 v) { this(v.x, v.y); }
	public Vec2 set(Vec2 v) { x = v.x; y = v.y; return this; }
	public Vec2 set(float x, float y) { this.x = x; this.y = y; return this; }
	public Vec2 add(Vec2 v) { return new Vec2(x + v.x, y + v.y); }
	public Vec2 sub(Vec2 v) { return new Vec2(x - v.x, y - v.y); }
	public Vec2 mul(float a) { return new Vec2(x * a, y * a); }
	public float length() { return (float) Math.sqrt(x * x + y * y); }
	public float normalize() {
		float l = length();
		if (l > 1e-7f) { x /= l; y /= l; }
		return l;
	}
	@Override public Vec2 clone() { return new Vec2(x, y); }
	@Override public String toString() { return "(" + x + "," + y + ")"; }
}
