// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.common;

public class XForm {
	public Vec2 position = new Vec2();
	public Mat22 R = new Mat22();
	public XForm() {}
	public XForm(Vec2 position, Mat22 R) { this.position = position; this.R = R; }
}
