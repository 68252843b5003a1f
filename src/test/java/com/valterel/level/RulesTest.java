/*
 * Drives the app through a GameHost under Robolectric, with GL calls shadowed, to check the game
 * rules: level unlocking from stored preferences, crash damage to lives and the damage bar, and
 * the final score. Each test gets a freshly started host. The level tests open level 6 and clear
 * its dialogs before sending any touch or frame. Results are read back from static game state, the
 * shown screen and PreferencesService.
 */
package com.valterel.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.valterel.host.GameHost;
import com.valterel.mainactivitypackage.MainMenu;
import com.valterel.mainactivitypackage.MenuScreen;
import com.valterel.utils.Constants;
import com.valterel.utils.PreferencesService;

import org.jbox2d.common.Vec2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: locks, crash counting and the damage bar, scoring. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGLUtils.class)
public class RulesTest {

	private GameHost host;

	@Before
	public void start() {
		host = new GameHost().start();
	}

	private GameLevel openLevel6() {
		GameLevel level = JobsTest.open(host, 6);
		LevelsTest.acceptDialogs(host, level);
		return level;
	}

	@Test
	public void aLevelStartsOnlyAfterThePreviousOneWasFinished() {
		// With level_2_life at "0", level 3 stays locked, so the click leaves MenuScreen showing;
		// writing "1" is what lets the same click open MainMenu.
		assertEquals("0", PreferencesService.getPreference("level_2_life"));
		host.click("Play");
		host.click("level3");
		assertEquals("MenuScreen", host.activity().getClass().getSimpleName());
		PreferencesService.setPreference("level_2_life", "1");
		host.click("level3");
		assertEquals("MainMenu", host.activity().getClass().getSimpleName());
	}

	@Test
	public void restingAgainstAWallCostsOneLifeAndMovesTheDamageBar() {
		GameLevel level = openLevel6();
		host.touch(MotionEvent.ACTION_DOWN, 100, 440);
		host.frames(120); // into the wall behind, and held there
		host.touch(MotionEvent.ACTION_UP, 100, 440);
		host.frames(3);
		assertEquals(2, MainMenu.playerLife);
		// The bar's position is compared exactly with Constants.DENTED, and the text object's ID
		// must be 1 after the single crash.
		Vec2 bar = level.visualObjectsMap.get("damage_indicator").getPosition();
		assertEquals(Constants.DENTED.x, bar.x, 0);
		assertEquals(Constants.DENTED.y, bar.y, 0);
		assertEquals(1, level.visualObjectsMap.get("damage_indicator_text").getID());
	}

	@Test
	public void scoreLosesTheSecondsTakenAndGainsTheLivesBonus() {
		GameLevel level = openLevel6();
		host.frames(1); // the clock's last tick is now, so no second passes before parking
		level.gameTime = 203; // 2:03 on the clock
		MainMenu.playerLife = 2;
		LevelsTest.park(6, level);
		JobsTest.waitFor(host, MenuScreen.class);
		String shown = host.show();
		// gameTime 203 is read as 2 minutes 3 seconds, which is 123 seconds: (600 - 123) * 10 =
		// 4770, plus 2200 for the lives gives 6970, the same figure the stored high score must
		// match.
		assertTrue(shown, shown.contains("scoreText: " + ((600 - 123) * 10 + 2200)));
		assertEquals("6970", PreferencesService.getPreference("pref_level_6_hs"));
		assertEquals("2", PreferencesService.getPreference("level_6_life"));
	}
}
