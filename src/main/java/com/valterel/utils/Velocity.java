package com.valterel.utils;

import org.jbox2d.common.Vec2;

/** A sprite's movement per animation step: speed units along direction (none when null). */
public class Velocity {

	private int speed;

	private Vec2 direction;

	public Velocity(int speed, Vec2 direction) {
		this.speed = speed;
		this.direction = direction;
	}

	public Vec2 calculateNextPosition(Vec2 position) {
		if (direction == null)
			return position;
		return new Vec2(position.x + direction.x * speed, position.y + direction.y * speed);
	}
}
