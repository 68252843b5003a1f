// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.collision;

import org.jbox2d.common.Vec2;

public class AABB {
	public Vec2 lowerBound = new Vec2(), upperBound = new Vec2();
}
