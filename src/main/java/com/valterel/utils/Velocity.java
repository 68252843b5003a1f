package com.valterel.utils;

import org.jbox2d.common.Vec2;

/** A sprite's movement per animation step: speed units along direction degrees (none when null). */
public class Velocity {

	private int speed;

	private Float direction;

	public Velocity(int speed, Float direction) {
		this.speed = speed;
		this.direction = direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public Vec2 calculateNextPosition(Vec2 position) {
		if (direction == null)
			return position;
		double radians = Math.toRadians(direction);
		return new Vec2(position.x + (float) (speed * Math.cos(radians)),
				position.y + (float) (speed * Math.sin(radians)));
	}
}
