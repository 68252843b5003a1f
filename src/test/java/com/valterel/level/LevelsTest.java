package com.valterel.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.valterel.host.GameHost;
import com.valterel.mainactivitypackage.MainMenu;
import com.valterel.mainactivitypackage.MenuScreen;
import com.valterel.renderer.DrawableObject;
import com.valterel.utils.PreferencesService;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 13: every level, 1 to 16, is opened from the launcher, loads, drives under the forward pedal
 * and, once the car stands still inside the destination, ends on the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGLUtils.class)
public class LevelsTest {

	private static final String[] PARTS = { "car", "left_wheel", "right_wheel", "left_rear_wheel",
			"right_rear_wheel" };

	@Rule
	public final ErrorCollector errors = new ErrorCollector();

	@Test
	public void everyLevelLoadsPlaysAndCanBeCompleted() {
		for (int n = 1; n <= 16; n++)
			try {
				play(n);
			} catch (Throwable e) {
				errors.addError(new AssertionError("level " + n + " failed", e));
			} finally {
				MainMenu.level = null; // the next start is a new process, without this level
			}
	}

	private void play(int n) {
		GameHost host = new GameHost().start();
		for (int i = 2; i <= n; i++) {
			PreferencesService.setPreference("level_" + i + "_LOCK", "1");
			PreferencesService.setPreference("level_" + (i - 1) + "_life", "1");
		}
		host.click("Play");
		if (n > 8)
			host.click("rightSelectionArrow");
		host.click("level" + n);
		host.frames(3);
		assertTrue("level " + n + " shows the game", host.activity() instanceof MainMenu);
		GameLevel level = MainMenu.level;
		assertNotNull("level " + n + " loaded", level);
		acceptDialogs(host, level);

		Body car = level.getPhysicsWorld().getBody("car");
		Vec2 start = car.getPosition().clone();
		host.touch(MotionEvent.ACTION_DOWN, 100, 150);
		host.frames(10);
		host.touch(MotionEvent.ACTION_UP, 100, 150);
		assertTrue("level " + n + ": the car moves under the pedal",
				car.getPosition().sub(start).length() > 0.1f);
		host.touch(MotionEvent.ACTION_DOWN, 100, 440); // reverse, the wheel and forward held
		host.touch(MotionEvent.ACTION_DOWN, 850, 430);
		host.touch(MotionEvent.ACTION_DOWN, 100, 150);
		host.touch(MotionEvent.ACTION_UP, 850, 430); // the wheel let go first, so ids and indices part
		host.touch(MotionEvent.ACTION_UP, 100, 150);
		assertEquals("level " + n + ": forward let go", 0f, (Float) JobsTest.field(level, "engineSpeed"), 0f);
		host.touch(MotionEvent.ACTION_UP, 100, 440);

		park(n, level);
		JobsTest.waitFor(host, MenuScreen.class);
		View rating = host.activity().findViewById(com.wlnd.valterel1.R.id.currentrating);
		assertTrue("level " + n + " shows the result layout (menu_type 0)", rating != null && rating.isShown());
		if (n >= 6) // from level 6 on a level scores, and a first finish is its best
			assertEquals("level " + n + " best score", String.valueOf(MainMenu.currentScore),
					PreferencesService.getPreference("pref_level_" + n + "_hs"));
	}

	/** Taps OK on every dialog shown, as the user does. */
	static void acceptDialogs(GameHost host, GameLevel level) {
		if (level.visualDialogs == null)
			return;
		for (DrawableObject dialog : level.visualDialogs.values())
			if (dialog.isVisible()) {
				Vec2 ok = level.visualObjectsMap.get("ok_button").getPosition();
				float x = (ok.x + GameLevel.SCREEN_WIDTH) * GameHost.WIDTH / (2 * GameLevel.SCREEN_WIDTH);
				float y = (GameLevel.SCREEN_HEIGHT - ok.y) * GameHost.HEIGHT / (2 * GameLevel.SCREEN_HEIGHT);
				host.touch(MotionEvent.ACTION_DOWN, x, y);
				host.touch(MotionEvent.ACTION_UP, x, y);
			}
	}

	/**
	 * Sets the car, wheels kept in place around it, still on the destination's centre, in the first
	 * heading (the destination's, or a quarter turn on) that has all four wheels touching it.
	 */
	static void park(int n, GameLevel level) {
		Body destination = level.getPhysicsWorld().getBody("final_destination");
		assertNotNull("level " + n + " has a destination", destination);
		Body[] bodies = new Body[PARTS.length];
		Vec2[] offsets = new Vec2[PARTS.length];
		float[] angles = new float[PARTS.length];
		float carAngle = level.getPhysicsWorld().getBody("car").getAngle();
		Vec2 centre = level.getPhysicsWorld().getBody("car").getWorldCenter();
		for (int i = 0; i < PARTS.length; i++) {
			bodies[i] = level.getPhysicsWorld().getBody(PARTS[i]);
			offsets[i] = bodies[i].getPosition().sub(centre);
			angles[i] = bodies[i].getAngle() - carAngle;
		}
		Vec2 target = destination.getWorldCenter();
		for (int turn = 0; turn < 4; turn++) {
			float heading = destination.getAngle() + turn * (float) Math.PI / 2;
			float cos = (float) Math.cos(heading - carAngle), sin = (float) Math.sin(heading - carAngle);
			boolean inside = true;
			for (int i = 0; i < PARTS.length; i++) {
				Vec2 offset = new Vec2(cos * offsets[i].x - sin * offsets[i].y, sin * offsets[i].x + cos * offsets[i].y);
				bodies[i].setXForm(target.add(offset), heading + angles[i]);
				bodies[i].setLinearVelocity(new Vec2(0, 0));
				inside &= i == 0 || destination.isTouching(bodies[i]);
			}
			if (inside)
				return;
		}
		throw new AssertionError("level " + n + ": no heading puts all four wheels on the destination");
	}
}
