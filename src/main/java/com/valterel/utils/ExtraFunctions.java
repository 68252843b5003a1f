package com.valterel.utils;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

/** Movement helpers for the levels' moving obstacles. */
public final class ExtraFunctions {

	private ExtraFunctions() {
	}

	/** Heading in degrees, 0 to 360, from "from" towards "to" (0 along +x, 90 along +y). */
	public static double getMovementAngle(Vec2 from, Vec2 to) {
		double angle = Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
		return angle < 0 ? angle + 360.0 : angle;
	}

	/**
	 * Sets the body moving from start towards end at the given speed, in world units per second.
	 * Once it has passed end, it goes back to start, keeping its angle, and walks again.
	 */
	public static void setBodyAsOneSidedMarquee(Body body, Vec2 start, Vec2 end, float speed) {
		Vec2 direction = new Vec2(end.x - start.x, end.y - start.y);
		float length = direction.normalize();
		Vec2 position = body.getPosition();
		if ((position.x - start.x) * direction.x + (position.y - start.y) * direction.y > length) {
			body.setXForm(new Vec2(start.x, start.y), body.getAngle());
		}
		body.setLinearVelocity(new Vec2(direction.x * speed, direction.y * speed));
	}
}
