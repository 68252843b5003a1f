/*
 * Walks the app's user journeys through GameHost, each test starting at the launcher as a new
 * process would, with three frames drawn. Tests act only as a user does: clicks, touches at screen
 * pixels, keys, menu items and waiting on the real and looper clocks. They then check the shown
 * activity, the text of show(), static screen state, saved preferences and private level fields
 * read by reflection. open unlocks levels through preferences before walking to one, while tap,
 * hold and waitFor build on GameHost's touch and frame calls. field and waitFor are static so
 * LevelsTest can use them, and these tests use its acceptDialogs and park in turn.
 */
package com.valterel.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.valterel.host.GameHost;
import com.valterel.level.customgamelevels.CustomeGameLevel;
import com.valterel.mainactivitypackage.GameIntroScreen;
import com.valterel.mainactivitypackage.MainMenu;
import com.valterel.mainactivitypackage.MenuScreen;
import com.valterel.utils.PreferencesService;

import java.lang.reflect.Field;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

/** The jobs of shared/JOBS.md, each from the launcher as the user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGLUtils.class)
public class JobsTest {

	/**
	 * The host of the running test; one test replaces it with a second host started afresh.
	 */
	private GameHost host;

	@Before
	public void start() {
		host = new GameHost().start();
		// The three frames let the intro settle and draw, so every test begins with the launcher
		// shown and its GL scene joined.
		host.frames(3);
	}

	/**
	 * Simple class name, so assertions can name screens such as AboutActivity that this class does
	 * not import.
	 */
	private String screen() {
		return host.activity().getClass().getSimpleName();
	}

	/**
	 * Searches the owner's class and then each superclass, so a private field a level inherits is
	 * found, and the nearest declaring class wins. Primitive values come back boxed, which is why
	 * tests compare with assertEquals(true, ...) or cast to Integer. No declaring class, or
	 * refused access, fails the test with an AssertionError.
	 */
	static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}

	/** From the intro, with levels up to n unlocked: Play, the page of level n, level n; its level. */
	static GameLevel open(GameHost host, int n) {
		// For n = 3 this writes level_2_LOCK and level_3_LOCK as "1", and level_1_life and
		// level_2_life as "3". For n = 1 nothing is written.
		for (int i = 2; i <= n; i++) {
			PreferencesService.setPreference("level_" + i + "_LOCK", "1");
			PreferencesService.setPreference("level_" + (i - 1) + "_life", "3");
		}
		host.wait(1200); // the intro's music is on when Play is pressed
		host.click("Play");
		// Levels above 8 sit on the second selection page.
		if (n > 8)
			host.click("rightSelectionArrow");
		host.click("level" + n);
		// The wait gives the level time to load off the main thread, and the frames join and draw
		// its GL surface; if the game screen is not shown by then, the assertion fails.
		host.wait(1200);
		host.frames(3);
		assertEquals(MainMenu.class, host.activity().getClass());
		return MainMenu.level;
	}

	/**
	 * Lifting at the same point makes GameHost lift this finger rather than another one still
	 * held.
	 */
	private void tap(float x, float y) {
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		if (host.surface() != null) // the tap may have left the game
			host.touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * The finger stays down through those frames, each 33 ms apart on both clocks.
	 */
	private void hold(float x, float y, int frames) {
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.frames(frames);
		host.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Frames and waits on the real clock until that screen shows. */
	static void waitFor(GameHost host, Class<?> screen) {
		// At most 100 rounds of one frame plus 30 ms, a few seconds of real time, before the
		// assertion reports the screen actually shown.
		for (int i = 0; i < 100 && host.activity().getClass() != screen; i++) {
			host.frames(1);
			host.wait(30);
		}
		assertEquals(screen, host.activity().getClass());
	}

	@Test
	public void startShowsTheIntroSceneAndLoopsItsMusic() {
		assertEquals("GameIntroScreen", screen());
		// 1200 ms on both clocks lets the intro start its music; the bracketed names in show() are
		// the drawables' resource names.
		host.wait(1200);
		String shown = host.show();
		assertTrue(shown, shown.contains("gl scene IntroScreen") && shown.contains("music playing"));
		assertTrue(shown, shown.contains("playSound [sound_on]"));
	}

	@Test
	public void soundToggleSwapsTheIconAndStopsTheMusic() {
		host.wait(1200);
		host.click("playSound");
		assertFalse(GameIntroScreen.isSound);
		String shown = host.show();
		assertTrue(shown, shown.contains("playSound [sound_off]") && !shown.contains("music playing"));
		host.click("playSound");
		assertTrue(GameIntroScreen.isSound);
		assertTrue(host.show().contains("music playing"));
		shadowOf((MediaPlayer) field(host.activity(), "mp")) // released, it throws as on a device
				.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		host.click("playSound"); // off, away and back, then on again
		// Pausing and resuming between the two toggles checks that sound turned back on still
		// starts the music.
		host.controller.pause().resume();
		host.click("playSound");
		assertTrue(host.show().contains("music playing"));
	}

	@Test
	public void aboutLeaderboardAndRateOpenTheirScreens() {
		host.menu(1);
		assertEquals("AboutActivity", screen());
		host.back();
		host.click("Leaderboard");
		assertEquals("OurMarketActivity", screen());
		host.back();
		host.click("Play");
		host.click("Rate");
		// Rate starts an intent with no component, so no screen opens; GameHost still records it
		// in started, and its last entry is the one checked.
		assertEquals("market://details?id=com.wlnd.valterel1",
				String.valueOf(host.started.get(host.started.size() - 1).getData()));
		host.click("Our games");
		assertEquals("https://market.android.com/details?id=com.wlnd.valterel1",
				String.valueOf(host.started.get(host.started.size() - 1).getData()));
	}

	@Test
	public void levelSelectionShowsLocksAndStarsOnTwoPages() {
		// A life of 2 on level 1 shows as the two-star rating, and only level 2 is unlocked, so
		// lock2 is hidden while lock3 shows. "level1:" matches only the level1 text line, not
		// level16 or level_1_rating.
		PreferencesService.setPreference("level_1_life", "2");
		PreferencesService.setPreference("level_2_LOCK", "1");
		host.click("Play");
		String shown = host.show();
		assertTrue(shown, shown.contains("level_1_rating [level_selc_star_2]"));
		assertFalse(shown, shown.contains("lock2 [lock]"));
		assertTrue(shown, shown.contains("lock3 [lock]") && !shown.contains("level9"));
		host.click("rightSelectionArrow");
		shown = host.show();
		assertTrue(shown, shown.contains("level16") && shown.contains("lock16 [lock]") && !shown.contains("level1:"));
		host.click("leftSelectionArrow");
		assertTrue(host.show().contains("level1:"));
	}

	@Test
	public void pickingALevelLoadsItsSceneAndMusic() {
		GameLevel level = open(host, 1);
		assertTrue(level instanceof CustomeGameLevel);
		assertEquals(1, MenuScreen.currentLevel);
		String shown = host.show();
		assertTrue(shown, shown.contains("gl scene CustomeGameLevel") && shown.contains("music playing"));
	}

	@Test
	public void pedalsMoveTheCarAndTheWheelTurnsIt() {
		Body car = open(host, 1).getPhysicsWorld().getBody("car");
		float x = car.getPosition().x;
		// Forward held at 100, 150 for 20 frames should move the car more than one unit along x.
		hold(100, 150, 20);
		assertTrue(car.getPosition().x > x + 1);
		// The pedal finger stays down while a second finger turns the wheel, so the move events
		// act on the wheel finger, the last one put on.
		host.touch(MotionEvent.ACTION_DOWN, 100, 150);
		host.touch(MotionEvent.ACTION_DOWN, 850, 430);
		for (int step = 1; step <= 8; step++) // clockwise round the wheel's centre
			host.touch(MotionEvent.ACTION_MOVE, 850 + 60 * (float) Math.sin(step / 4.0),
					490 - 60 * (float) Math.cos(step / 4.0));
		host.frames(20);
		// Steps 1 to 8 sweep from 0.25 to 2 radians on a circle of radius 60 around 850, 490;
		// clockwise on screen, where y grows downward, reads as a negative body angle.
		assertTrue("turned: " + car.getAngle(), car.getAngle() < -0.02f);
		host.touch(MotionEvent.ACTION_UP, 850, 430);
		host.touch(MotionEvent.ACTION_UP, 100, 150);
		host.frames(40);
		// After 40 frames with nothing held, reverse at 100, 440 for 60 frames.
		hold(100, 440, 60);
		assertTrue("reversing", car.getLinearVelocity().x < 0);
	}

	@Test
	public void crashesCostLivesUntilTheStatusScreen() {
		GameLevel level = open(host, 6);
		LevelsTest.acceptDialogs(host, level);
		// At most six rounds: each reverses for 60 frames and then pushes forward for 8, and
		// should cost a life. From the second round on, the wheel finger moves right and left in
		// turn.
		for (int hit = 0; hit < 6 && MainMenu.playerLife > 0; hit++) {
			if (hit > 0) { // leave the wall turned, so the next hit is at another point
				host.touch(MotionEvent.ACTION_DOWN, 100, 150);
				host.touch(MotionEvent.ACTION_DOWN, 850, 430);
				host.touch(MotionEvent.ACTION_MOVE, hit % 2 == 1 ? 910 : 790, 490);
				host.frames(15);
				host.touch(MotionEvent.ACTION_UP, 850, 430);
				host.touch(MotionEvent.ACTION_UP, 100, 150);
				host.frames(30);
			}
			hold(100, 440, 60);
			hold(100, 150, 8);
			host.frames(30);
		}
		// With the lives gone, the game gives way to the status screen, which shows the next-level
		// button disabled.
		assertEquals(0, MainMenu.playerLife);
		waitFor(host, MenuScreen.class);
		String shown = host.show();
		assertTrue(shown, shown.contains("Level over") && shown.contains("levelNextDisableView"));
	}

	@Test
	public void parkingEndsOnTheResultScreenAndUnlocksTheNextLevel() {
		open(host, 1);
		// Forward held for 190 frames, then 100 free frames for the car to come to rest in the
		// destination.
		hold(100, 150, 190);
		host.frames(100);
		waitFor(host, MenuScreen.class);
		String shown = host.show();
		assertTrue(shown, shown.contains("Level complete") && shown.contains("currentrating [star_3]"));
		// Finishing level 1 unlocks level 2 and stores three lives for level 1.
		assertEquals("1", PreferencesService.getPreference("level_2_LOCK"));
		assertEquals(3, Integer.parseInt(PreferencesService.getPreference("level_1_life")));
	}

	@Test
	public void sidePanelPausesAndAsksBeforeRestartOrLevelSelect() {
		GameLevel level = open(host, 1);
		host.touch(MotionEvent.ACTION_DOWN, 100, 150); // one finger on the pedal, a second on pause
		tap(920, 40);
		host.touch(MotionEvent.ACTION_UP, 100, 150);
		host.frames(40); // the panel slides in
		assertEquals(true, field(level, "gamePlayPause"));
		tap(850, 100); // restart
		assertEquals(true, field(level, "restartPressed"));
		tap(540, 315); // no
		assertEquals(false, field(level, "restartPressed"));
		tap(850, 370); // volume
		assertFalse(GameIntroScreen.isSound);
		host.frames(1);
		assertEquals(0, level.visualObjectsMap.get("sound_button").getID()); // the panel's muted frame
		tap(850, 370);
		host.frames(1);
		assertEquals(1, level.visualObjectsMap.get("sound_button").getID());
		tap(780, 300); // play
		assertEquals(false, field(level, "gamePlayPause"));
		tap(920, 40);
		host.frames(40);
		tap(850, 500); // our games
		assertEquals("OurMarketActivity", screen());
		host.back();
		tap(920, 40);
		host.frames(40);
		tap(850, 100);
		tap(420, 315); // yes: restart
		host.frames(3);
		// Restart puts a new level object in MainMenu.level, so the later taps and field reads use
		// that one.
		assertNotSame(level, MainMenu.level);
		level = MainMenu.level;
		tap(920, 40);
		host.frames(40);
		tap(850, 230); // level select
		assertEquals(true, field(level, "levelSelectionPressed"));
		tap(420, 315);
		assertEquals("MenuScreen", screen());
		assertTrue(host.show().contains("level1:"));
	}

	@Test
	public void resultButtonsGoToTheNextLevelAgainOrToLevelSelection() {
		// park sets the car still on the destination, so the level ends without any driving.
		LevelsTest.park(1, open(host, 1));
		waitFor(host, MenuScreen.class);
		host.click("nextLevelButton");
		// The next-level button makes 2 the current level.
		assertEquals(2, MenuScreen.currentLevel);
		host.frames(3);
		GameLevel second = MainMenu.level;
		LevelsTest.park(2, second);
		waitFor(host, MenuScreen.class);
		host.click("Play again");
		host.frames(3);
		assertEquals("MainMenu", screen());
		assertEquals(2, MenuScreen.currentLevel);
		LevelsTest.park(2, MainMenu.level);
		waitFor(host, MenuScreen.class);
		host.click("Levels");
		assertTrue(host.show().contains("level2:"));
	}

	@Test
	public void timerDialogsAndMovingObstacles() {
		GameLevel level = open(host, 6);
		// Level 6 opens with a dialog, and its game clock stays at zero while the dialog is shown.
		assertTrue(level.visualDialogs.get("dilog_1").isVisible());
		host.wait(1100);
		host.frames(2);
		assertEquals(0, field(level, "gameTime"));
		LevelsTest.acceptDialogs(host, level);
		assertFalse(level.visualDialogs.get("dilog_1").isVisible());
		// Three rounds of 1000 ms and two frames after the dialog closes should count at least two
		// seconds.
		for (int i = 0; i < 3; i++) {
			host.wait(1000);
			host.frames(2);
		}
		assertTrue("seconds: " + field(level, "gameTime"), (Integer) field(level, "gameTime") >= 2);
		// A second host starts again from the launcher, this time for level 8.
		host = new GameHost().start();
		level = open(host, 8);
		Vec2 yellow = level.getPhysicsWorld().getBody("yellow_car").getPosition();
		host.frames(30);
		// In 30 frames the yellow car should move more than half a unit.
		assertTrue(level.getPhysicsWorld().getBody("yellow_car").getPosition().sub(yellow).length() > 0.5f);
		// The orange walker crosses from image x 156 to 48; set just short of its end, it passes it and starts again.
		Body walker = level.getPhysicsWorld().getBody("orange_character");
		// Image x maps to world x as x / 4 - 64. So 50 gives -51.5, just short of the end at 48,
		// which is -52, while the start at 156 is -25. Having passed the end, the walker goes back
		// to -25 and walks on, so after 15 frames it is past -29 (image 140) and still heading
		// left.
		walker.setXForm(new Vec2(50 / 4f - 64, walker.getPosition().y), walker.getAngle());
		host.frames(15);
		assertTrue("x: " + walker.getPosition().x, walker.getPosition().x > 140 / 4f - 64);
		assertTrue(walker.getLinearVelocity().x < 0);
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		host.back();
		// On the intro, back asks before quitting, and answering no stays there.
		assertTrue(host.show().contains("dialog: Are you sure you want to quit the game."));
		host.answer(false);
		GameLevel level = open(host, 1);
		host.back();
		// In a level the first back pauses the game and only the second one asks; answering yes
		// finishes MainMenu.
		host.frames(1);
		assertEquals(true, field(level, "gamePlayPause"));
		host.back();
		String shown = host.show();
		assertTrue(shown, shown.contains("dialog:"));
		host.answer(true);
		assertTrue(host.activity().isFinishing());
	}
}
