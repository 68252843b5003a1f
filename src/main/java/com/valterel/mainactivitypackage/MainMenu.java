/*
 * Hosts one game level. Each resume shows a loading layout, builds or reuses the static level on
 * an AsyncTask, picks looping music by whether the level number is even or odd, then shows a
 * GameSurface drawn by the shared GameIntroScreen.renderer. Game-state messages reach
 * gameStateHandler, which is handed to LevelConstructor when a level is built, and their what code
 * picks the next screen. Codes 0 and 3 first run a volume-fade thread that sends the same code
 * back once the fade ends. Progress is saved through PreferencesService as a best life count per
 * level plus an unlock flag for the next level.
 */
package com.valterel.mainactivitypackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.valterel.level.GameLevel;
import com.valterel.level.customgamelevels.CustomeGameLevel;
import com.valterel.physics.world.PhysicsWorld;
import com.valterel.utils.PreferencesService;
import com.valterel.utils.Utils;
import com.uulkw.ad.OurMarketActivity;
import com.wlnd.valterel1.R;

import java.util.HashMap;

public class MainMenu extends Activity {

	public static final String LEADERBOARD_ID = "838456";

	// Static because to store game status variables
	public static GameLevel level;

	/**
	 * Reset to 3 for each new level, compared with the stored best in setStarForLevels, and
	 * message 4 only leaves this screen while it is above 0.
	 */
	public static int playerLife = 3;

	public static int currentCarId = 0;

	/**
	 * Starts at 600 for a new level, is zeroed on completion of levels below 6, and gets a star
	 * bonus on completion of levels above 5.
	 */
	public static int currentScore = 600;

	/**
	 * Cleared as soon as any game-state message arrives, after which the back key drops the level
	 * instead of counting presses.
	 */
	public static boolean isGameRunning = true;

	/**
	 * Counts back presses up to 2, and reaching 2 opens the exit dialog.
	 */
	public static short backPressedCount = 0;

	public static boolean backPressed = false;

	private GameSurface gameSurface;

	private int menuType;

	/**
	 * Faded from 1.0 by volLevel every 50 ms while above 0.2, which takes about 16 steps (1.0 - 16
	 * * 0.05), give or take one for float rounding.
	 */
	private float volume = 1.0f;
	private float volLevel = .05f;

	/**
	 * Once true, messages 0 and 3 skip the fade and go straight to the menu.
	 */
	private boolean isFadeOut = false;

	/**
	 * Set in onPause and cleared in onResume, it blocks level building and music start while the
	 * activity is paused.
	 */
	private boolean pause;

	/**
	 * Reused for the extras passed to Utils.launchActivity and cleared before each use, so no
	 * stale key is carried over.
	 */
	HashMap<String, Integer> extrasMap = new HashMap<String, Integer>();

	/**
	 * Starts as an empty player so the first release in getGameLevel has an object to release.
	 */
	private MediaPlayer mp = new MediaPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loading layout stays until onPostExecute replaces it with gameSurface.
		setContentView(R.layout.load);
		gameSurface = new GameSurface(this);

		backPressed = false;// Stores the back key pressed value
		isGameRunning = true;// Stores the game running status

		try {
			gameSurface.onResume();
		} catch (Exception e) {
		}
		pause = false;
		// The level is built off the UI thread while the progress dialog shows.
		new LoadGameLevel().execute();

	}

	// getting the game level to be rendered
	private void getGameLevel() {

		// Builds only when no level exists and the activity is not paused, so a resumed game keeps
		// its lives, score and car.
		if (level == null && !pause) {

			HashMap<String, String> flurryParams = new HashMap<String, String>();

			flurryParams.put("level", "level_" + MenuScreen.currentLevel);

			backPressedCount = 0;

			playerLife = 3;

			currentCarId = 0;

			currentScore = 600;

			// Each currentLevel from 1 to 16 has its own builder, and any other value leaves level
			// as it was.
			if (MenuScreen.currentLevel == 1) {
				level = LevelConstructor.getInstance().getLevel1(
						gameStateHandler);

			} else if (MenuScreen.currentLevel == 2) {
				level = LevelConstructor.getInstance().getLevel2(
						gameStateHandler);
			}

			else if (MenuScreen.currentLevel == 3) {
				level = LevelConstructor.getInstance().getLevel3(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 4) {
				level = LevelConstructor.getInstance().getLevel4(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 5) {
				level = LevelConstructor.getInstance().getLevel5(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 6) {
				level = LevelConstructor.getInstance().getLevel6(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 7) {
				level = LevelConstructor.getInstance().getLevel7(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 8) {
				level = LevelConstructor.getInstance().getLevel8(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 9) {
				level = LevelConstructor.getInstance().getLevel9(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 10) {
				level = LevelConstructor.getInstance().getLevel10(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 11) {
				level = LevelConstructor.getInstance().getLevel11(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 12) {
				level = LevelConstructor.getInstance().getLevel12(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 13) {
				level = LevelConstructor.getInstance().getLevel13(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 14) {
				level = LevelConstructor.getInstance().getLevel14(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 15) {
				level = LevelConstructor.getInstance().getLevel15(
						gameStateHandler);
			} else if (MenuScreen.currentLevel == 16) {
				level = LevelConstructor.getInstance().getLevel16(
						gameStateHandler);
			}

		}

		level.setOnGameResume(true);

		// The old player is released before a new one is made. For example, level 7 gives 7 % 2 =
		// 1 and so uses level_odd.
		mp.release();
		if (MenuScreen.currentLevel % 2 == 0) {
			mp = MediaPlayer
					.create(getApplicationContext(), R.raw.level_even);
		} else if (MenuScreen.currentLevel % 2 != 0) {
			mp = MediaPlayer.create(getApplicationContext(), R.raw.level_odd);
		}

		// Playback does not start here but in onWindowFocusChanged, once the window has focus.
		mp.setLooping(true);
		gameSurface.setMplayer(mp);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Music starts only when sound is on and the activity is not paused.
			if (GameIntroScreen.isSound && hasFocus == true && !pause)
				mp.start();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is consumed by returning true, and the power key does nothing.
		if (keyCode == KeyEvent.KEYCODE_POWER) {

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isGameRunning) {
				backPressed = true;
				// The first press sets the count to 1 and the second to 2, which opens the dialog.
				// Because onPause presets 1, one press after coming back opens it.
				if (backPressedCount < 2) {
					backPressedCount++;
				}
				if (backPressedCount == 2) {

					showExtiDialog();
				}

			} else {
				// With the game stopped, back only clears the level, so the next resume builds it
				// again.
				level = null;
			}
		}
		return true;
	}

	/**
	 * Ok resets the count, clears the level and finishes. Cancel drops the count back to 1, so the
	 * next back press reopens the dialog.
	 */
	private void showExtiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to quit the game.")
				.setTitle("Alert").setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						backPressedCount = 0;
						level = null;
						finish();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						backPressedCount--;
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Handler to change the GameStates
	 */
	private Handler gameStateHandler = new Handler() {

		// Every message first stops the game and pauses the surface, and menuType keeps the code
		// so the fade thread knows which message to send back.
		public void handleMessage(Message msg) {

			isGameRunning = false;
			gameSurface.onPause();
			menuType = msg.what;
			switch (msg.what) {

			// Code 0 runs twice. On the first arrival it starts the fade and stops. On the second,
			// sent by the fade thread, it saves stars and opens MenuScreen with menu_type 0.
			case 0:
				backPressedCount = 0;
				if (!isFadeOut) {
					// the fade thread sends this message again once done
					isFadeCompleted();
					break;
				}

				if (isFadeOut) {
					level = null;

					if (MenuScreen.currentLevel < 6) {
						currentScore = 0;
					}

					setStarForLevels();

					extrasMap.clear();
					extrasMap.put("menu_type", 0);

					Utils.launchActivity(MenuScreen.class, MainMenu.this,
							extrasMap);

					finish();
				}

				break;

			// Code 2 relaunches this activity with no extras, and because level is null a fresh
			// level is built there.
			case 2:
				backPressedCount = 0;
				level = null;

				Utils.launchActivity(MainMenu.class, MainMenu.this, null);

				finish();
				break;
			// Code 3 fades like code 0 but opens menu_type 1 and saves no progress.
			case 3:
				backPressedCount = 0;

				if (!isFadeOut) {
					// the fade thread sends this message again once done
					isFadeCompleted();
					break;
				}

				if (isFadeOut) {

					level = null;

					extrasMap.clear();
					extrasMap.put("menu_type", 1);
					Utils.launchActivity(MenuScreen.class, MainMenu.this,
							extrasMap);

					finish();
				}
				break;
			// Code 1 opens menu_type 2 at once, without a fade.
			case 1:

				backPressedCount = 0;

				level = null;

				extrasMap.clear();
				extrasMap.put("menu_type", 2);
				Utils.launchActivity(MenuScreen.class, MainMenu.this,
						extrasMap);
				finish();

				break;
			// Code 5 opens the market screen and then resumes the same level, setting
			// isGameRunning back to true.
			case 5:
				ourGamesClicked();

				level.setOnGameResume(true);

				isGameRunning = true;

				gameSurface.onResume();

				// The timestep is set again after the return from the market screen.
				level.getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);

				break;

			// With no lives left nothing is launched, so this activity stays open with level null.
			case 4:

				backPressedCount = 0;

				level = null;

				if (playerLife > 0) {
					extrasMap.clear();
					extrasMap.put("menu_type", 1);
					Utils.launchActivity(MenuScreen.class, MainMenu.this,
							extrasMap);

					finish();
				}

				break;

			default:
				break;
			}

		};

		// For levels 1-4 and 6-16, the stored life count is parsed with Integer.valueOf, so it
		// must be a numeric string. Only a strictly higher playerLife is saved, and only then is
		// "1" written to the next level's LOCK key. For example, stored 2 and 3 lives left saves 3
		// and unlocks the next level, while stored 3 and 3 lives left writes nothing.
		private void setStarForLevels() {

			if (MenuScreen.currentLevel > 5) {
				setScoreAccordingToStar();
			}

			switch (MenuScreen.currentLevel) {
			case 1:
				if (Integer.valueOf(PreferencesService.getPreference("level_1_life")) < playerLife) {
					PreferencesService.setPreference("level_1_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_2_LOCK", "1");
				}
				break;
			case 2:
				if (Integer.valueOf(PreferencesService.getPreference("level_2_life")) < playerLife) {
					PreferencesService.setPreference("level_2_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_3_LOCK", "1");
				}
				break;
			case 3:
				if (Integer.valueOf(PreferencesService.getPreference("level_3_life")) < playerLife) {
					PreferencesService.setPreference("level_3_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_4_LOCK", "1");
				}
				break;
			case 4:
				if (Integer.valueOf(PreferencesService.getPreference("level_4_life")) < playerLife) {
					PreferencesService.setPreference("level_4_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_5_LOCK", "1");
				}
				break;
			case 5:
				// Level 5 always stores 3 and unlocks level 6, whatever playerLife is.
				PreferencesService.setPreference("level_5_life",
						String.valueOf(3));
				PreferencesService.setPreference("level_6_LOCK", "1");
				break;
			case 6:
				if (Integer.valueOf(PreferencesService.getPreference("level_6_life")) < playerLife) {
					PreferencesService.setPreference("level_6_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_7_LOCK", "1");
				}
				break;
			case 7:
				if (Integer.valueOf(PreferencesService.getPreference("level_7_life")) < playerLife) {
					PreferencesService.setPreference("level_7_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_8_LOCK", "1");
				}
				break;
			case 8:
				if (Integer.valueOf(PreferencesService.getPreference("level_8_life")) < playerLife) {
					PreferencesService.setPreference("level_8_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_9_LOCK", "1");
				}
				break;
			case 9:
				if (Integer.valueOf(PreferencesService.getPreference("level_9_life")) < playerLife) {
					PreferencesService.setPreference("level_9_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_10_LOCK", "1");
				}
				break;
			case 10:
				if (Integer.valueOf(PreferencesService.getPreference("level_10_life")) < playerLife) {
					PreferencesService.setPreference("level_10_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_11_LOCK", "1");
				}
				break;
			case 11:
				if (Integer.valueOf(PreferencesService.getPreference("level_11_life")) < playerLife) {
					PreferencesService.setPreference("level_11_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_12_LOCK", "1");
				}
				break;
			case 12:
				if (Integer.valueOf(PreferencesService.getPreference("level_12_life")) < playerLife) {
					PreferencesService.setPreference("level_12_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_13_LOCK", "1");
				}
				break;
			case 13:
				if (Integer.valueOf(PreferencesService.getPreference("level_13_life")) < playerLife) {
					PreferencesService.setPreference("level_13_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_14_LOCK", "1");
				}
				break;
			case 14:
				if (Integer.valueOf(PreferencesService.getPreference("level_14_life")) < playerLife) {
					PreferencesService.setPreference("level_14_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_15_LOCK", "1");
				}
				break;
			case 15:
				if (Integer.valueOf(PreferencesService.getPreference("level_15_life")) < playerLife) {
					PreferencesService.setPreference("level_15_life",
							String.valueOf(playerLife));
					PreferencesService.setPreference("level_16_LOCK", "1");
				}
				break;
			case 16:
				// Level 16 has no next level to unlock.
				if (Integer.valueOf(PreferencesService.getPreference("level_16_life")) < playerLife) {
					PreferencesService.setPreference("level_16_life",
							String.valueOf(playerLife));

				}
				break;
			default:
				break;
			}
		}

		// Adds 1000, 2200 or 6000 for 1, 2 or 3 lives and nothing otherwise. For example, a score
		// of 600 with 3 lives becomes 6600.
		private void setScoreAccordingToStar() {
			switch (playerLife) {
			case 1:
				currentScore += 1000;
				break;
			case 2:
				currentScore += 2200;
				break;
			case 3:
				currentScore += 6000;
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is tied to this activity's window, so the reference is dropped once the
		// activity is stopped.
		progessDialog = null;
	}

	@Override
	protected void onPause() {

		// Levels below 9 are cast to CustomeGameLevel so their engine speed can be zeroed while
		// paused.
		if (MenuScreen.currentLevel < 9 && level != null) {
			((CustomeGameLevel) level).engineSpeed = 0;
		}
		if (progessDialog != null && progessDialog.isShowing()) {
			progessDialog.dismiss();
		}

		// Pausing mid-game presets the back state, so one back press after returning opens the
		// exit dialog.
		if (isGameRunning) {
			backPressed = true;
			backPressedCount = 1;
		}

		pause = true;
		// The player is released here, and a new one is created in getGameLevel on the next
		// resume.
		mp.release();

		try {
			gameSurface.onPause();
		} catch (Exception e) {

		}

		super.onPause();

	}

	/**
	 * Each call starts a new thread that writes volume and isFadeOut. The follow-up work goes back
	 * through gameStateHandler so that it runs on the handler's thread, not this one.
	 */
	public void isFadeCompleted() {
		final Thread fadeEffect = new Thread() {
			@Override
			public void run() {
				try {
					while (volume > .2f) {

						sleep(50);
						fadeOut();
						volume = volume - volLevel;
					}
					if (volume <= .2f) {
						// After the fade, the thread waits one more second before sending the
						// message back.
						sleep(1000);
						isFadeOut = true;
						if (menuType == 0) {
							gameStateHandler.sendEmptyMessage(0);
						} else if (menuType == 3) {

							gameStateHandler.sendEmptyMessage(3);
						}
						return;
					}
				} catch (InterruptedException e) {

				}
			}
		};

		fadeEffect.start();

	}

	public void fadeOut() {
		// Failures from a player that onPause has already released during the fade are swallowed,
		// and the fade keeps counting down.
		try {
			mp.setVolume(volume, volume);
		} catch (IllegalStateException e) {
			e.getMessage();
		}
	}

	public void ourGamesClicked() {
		startActivity(new Intent(this, OurMarketActivity.class));
	}

	private ProgressDialog progessDialog;

	/**
	 * The progress dialog is shown before the background build and dismissed after it, both on the
	 * UI thread. After the build the level's world is created in the shared renderer, and the
	 * surface becomes the content view.
	 */
	private class LoadGameLevel extends AsyncTask<Void, Void, Void> {

		final Context currentCtx = MainMenu.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progessDialog = new ProgressDialog(currentCtx);
				progessDialog.setMessage("Loading Level..");
				progessDialog.setCancelable(false);
				progessDialog.setIndeterminate(true);
				progessDialog.show();

			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				getGameLevel();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {
				if (progessDialog != null && progessDialog.isShowing()) {
					progessDialog.dismiss();
				}

				// Exceptions here are swallowed, so a failed world setup leaves the loading layout
				// on screen.
				GameIntroScreen.renderer.createGameWorld(level);
				gameSurface.setRenderer(GameIntroScreen.renderer);
				setContentView(gameSurface);
			} catch (Exception e) {
			}
		}
	}

}
