// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.collision.shapes;

import org.jbox2d.collision.FilterData;

/** One dyn4j fixture; m_filter is its live collision filter. */
public class Shape {
	public final FilterData m_filter = new FilterData();
	public final org.dyn4j.dynamics.BodyFixture m_fixture;
	public final float m_density;

	public Shape(ShapeDef d, org.dyn4j.dynamics.BodyFixture f) {
		m_fixture = f;
		m_density = d.density;
		if (d.density > 0) f.setDensity(d.density);
		f.setFriction(d.friction);
		f.setRestitution(d.restitution);
		f.setSensor(d.isSensor);
		f.setFilter(m_filter);
	}
}
