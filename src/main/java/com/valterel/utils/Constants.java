package com.valterel.utils;

import org.jbox2d.common.Vec2;

/**
 * Places of the "damage_indicator" sprite and its "damage_indicator_text" on the damage bar at the
 * top of the screen, one step per damage grade from PERFECT (3 lives) to WRECKED (0 lives).
 */
public final class Constants {

	public static final Vec2 PERFECT = new Vec2(-6.0f, 27.0f);
	public static final Vec2 DENTED = new Vec2(-2.0f, 27.0f);
	public static final Vec2 DAMAGED = new Vec2(2.0f, 27.0f);
	public static final Vec2 WRECKED = new Vec2(6.0f, 27.0f);

	public static final Vec2 PERFECT_TEXT = new Vec2(-6.0f, 24.5f);
	public static final Vec2 DENTED_TEXT = new Vec2(-2.0f, 24.5f);
	public static final Vec2 DAMAGED_TEXT = new Vec2(2.0f, 24.5f);
	public static final Vec2 WRECKED_TEXT = new Vec2(6.0f, 24.5f);

	private Constants() {
	}
}
