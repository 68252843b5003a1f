// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.collision.shapes;

import java.util.ArrayList;
import java.util.List;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.common.Vec2;

public class PolygonDef extends ShapeDef {
	public List<Vec2> vertices = new ArrayList<Vec2>();

	/** Box of half-extents hx, hy centred on the body origin. */
	public void setAsBox(float hx, float hy) {
		vertices.clear();
		vertices.add(new Vec2(-hx, -hy)); vertices.add(new Vec2(hx, -hy));
		vertices.add(new Vec2(hx, hy)); vertices.add(new Vec2(-hx, hy));
	}

	@Override public org.dyn4j.geometry.Convex toConvex() {
		Vector2[] v = new Vector2[vertices.size()];
		for (int i = 0; i < v.length; i++) v[i] = new Vector2(vertices.get(i).x, vertices.get(i).y);
		return new org.dyn4j.geometry.Polygon(v);
	}
}
