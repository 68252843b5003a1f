// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.util.nonconvex;

import org.dyn4j.geometry.Convex;
import org.dyn4j.geometry.Vector2;
import org.dyn4j.geometry.decompose.Bayazit;
import org.dyn4j.geometry.decompose.Decomposer;
import org.dyn4j.geometry.decompose.EarClipping;
import org.jbox2d.collision.shapes.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class Polygon {
	public final Vec2[] v;

	public Polygon(Vec2[] v) { this.v = v; }

	/** Outline without repeated points, turned counter-clockwise. */
	public static Polygon traceEdge(Polygon p) {
		java.util.ArrayList<Vec2> out = new java.util.ArrayList<Vec2>();
		float area = 0;
		for (int i = 0; i < p.v.length; i++) {
			Vec2 a = p.v[i], b = p.v[(i + 1) % p.v.length];
			area += a.x * b.y - b.x * a.y;
			if (a.sub(b).length() > 1e-5f) out.add(a.clone());
		}
		if (area < 0) java.util.Collections.reverse(out);
		return new Polygon(out.toArray(new Vec2[0]));
	}

	/** Splits p into convex pieces, each added to body as a shape with def's material. */
	public static void decomposeConvexAndAddTo(Polygon p, Body body, PolygonDef def) {
		Vector2[] pts = new Vector2[p.v.length];
		for (int i = 0; i < pts.length; i++) pts[i] = new Vector2(p.v[i].x, p.v[i].y);
		for (Decomposer dec : new Decomposer[] { new Bayazit(), new EarClipping() }) {
			try {
				java.util.List<Convex> pieces = dec.decompose(pts);
				for (Convex c : pieces) {
					PolygonDef pd = new PolygonDef();
					pd.density = def.density; pd.friction = def.friction;
					pd.restitution = def.restitution; pd.isSensor = def.isSensor;
					for (Vector2 q : ((org.dyn4j.geometry.Polygon) c).getVertices()) pd.vertices.add(new Vec2((float) q.x, (float) q.y));
					body.createShape(pd);
				}
				return;
			} catch (RuntimeException e) {
				System.err.println("polygon decomposition: " + e);
			}
		}
	}
}
