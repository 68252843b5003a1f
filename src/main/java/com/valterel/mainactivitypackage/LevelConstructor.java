package com.valterel.mainactivitypackage;

import android.os.Handler;

import com.valterel.level.GameLevel;

/**
 * Builds the intro scene and the sixteen levels: each level's sprites, textures, texts, dialogs,
 * obstacle bodies, destination and the car's start.
 */
public class LevelConstructor {

	private static LevelConstructor instance;

	public static LevelConstructor getInstance() {
		if (instance == null)
			instance = new LevelConstructor();
		return instance;
	}

	// ---- shared helpers and intro (owner: levels 1-8) ----

	public GameLevel getIntroScreen(Handler handler) {
		return null;
	}

	// ---- levels 1-8 ----

	public GameLevel getLevel1(Handler handler) {
		return null;
	}

	public GameLevel getLevel2(Handler handler) {
		return null;
	}

	public GameLevel getLevel3(Handler handler) {
		return null;
	}

	public GameLevel getLevel4(Handler handler) {
		return null;
	}

	public GameLevel getLevel5(Handler handler) {
		return null;
	}

	public GameLevel getLevel6(Handler handler) {
		return null;
	}

	public GameLevel getLevel7(Handler handler) {
		return null;
	}

	public GameLevel getLevel8(Handler handler) {
		return null;
	}

	// ---- end of levels 1-8 ----

	// ---- levels 9-12 ----

	public GameLevel getLevel9(Handler handler) {
		return null;
	}

	public GameLevel getLevel10(Handler handler) {
		return null;
	}

	public GameLevel getLevel11(Handler handler) {
		return null;
	}

	public GameLevel getLevel12(Handler handler) {
		return null;
	}

	// ---- end of levels 9-12 ----

	// ---- levels 13-16 ----

	public GameLevel getLevel13(Handler handler) {
		return null;
	}

	public GameLevel getLevel14(Handler handler) {
		return null;
	}

	public GameLevel getLevel15(Handler handler) {
		return null;
	}

	public GameLevel getLevel16(Handler handler) {
		return null;
	}

	// ---- end of levels 13-16 ----
}
