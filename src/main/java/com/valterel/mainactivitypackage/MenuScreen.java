/*
 * Android activity that draws one of three screens from the integer "menu_type" extra: 0 is the
 * result screen after a won level, 1 the status screen after a failed level, and 2 the 16-level
 * selection grid. Per-level progress is read from and written to PreferencesService under keys
 * built from the level number: level_N_life (star count, where nonzero opens level N+1),
 * level_N_LOCK and pref_level_N_hs (high score). The public static currentLevel carries the chosen
 * level across launches of MainMenu and of this activity. onResume rebuilds the layout and, on the
 * selection screen, a looping music player; onPause releases the player and the ad banner, so each
 * resume must recreate them before use.
 */
package com.valterel.mainactivitypackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.valterel.utils.PreferencesService;
import com.valterel.utils.Utils;
import com.uulkw.ad.AdUtils;
import com.uulkw.ad.OurMarketActivity;
import com.uulkw.ad.WLND;
import com.wlnd.valterel1.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One activity class serves all three menu screens; menuType, read once in onCreate, picks the
 * layout that setSelectorViewContent inflates on every resume.
 */
public class MenuScreen extends Activity {

	/**
	 * Value of the "menu_type" extra: 0 result, 1 status, 2 level selection; 3 and any other value
	 * inflate no layout at all.
	 */
	private int menuType;
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Level being played or picked, from 1 to 16; being static, it keeps its value across activity
	 * instances, so the result and status screens read the level that was set before the game was
	 * launched.
	 */
	public static int currentLevel;
	/**
	 * Starts as an empty player; for menu types other than 0 and 1, onResume releases it and
	 * replaces it with the looping track, and onPause releases it again.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private ImageView soundButton;
	/**
	 * True while the grid shows levels 1 to 8, false for levels 9 to 16; it picks which half
	 * setAllRatings fills and which table is visible.
	 */
	private boolean firstEight = true;
	ImageView leftSelectionArrow;
	ImageView rightSelectionArrow;
	/**
	 * Flipped on every back press, whichever dialog button is then chosen, so its value tells only
	 * whether the number of presses so far is odd.
	 */
	public static boolean isBackClicked = false;
	private com.google.ads.AdView mAdView;
	private boolean isScoreSubmitted;
	public static final String LEADERBOARD_ID = "838456";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WLND.onActivityCreate(this);
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is missing, which would select the result screen.
		menuType = bundle.getInt("menu_type");
		isScoreSubmitted = false;
	}

	@Override
	protected void onResume() {
		// Music is only set up on the selection screen; the previous player must be released
		// before it is replaced, since the field holds the only reference to it.
		if (menuType != 1 && menuType != 0) {
			mp.release();
			mp = MediaPlayer.create(getApplicationContext(),
					R.raw.computer_magic);
			mp.setLooping(true);
		}
		// The whole layout is inflated again on each resume, so star ratings, locks and sound
		// state show preferences changed while another activity was on top.
		setSelectorViewContent();
		super.onResume();
		WLND.onActivityResume(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Playback starts on focus rather than in onResume, so music begins only once the window
		// is shown and only if the shared sound flag is on; types 0 and 1 never start it.
		if (hasFocus) {
			if (GameIntroScreen.isSound && menuType != 1 && menuType != 0) {
				mp.start();
			}
		}
	}

	/**
	 * Sums every preference value whose key ends in "hs", which covers the pref_level_N_hs keys
	 * written by checkForHighScore; for example pref_level_1_hs = 120 and pref_level_2_hs = 80
	 * give 200. Any value that is not a whole number makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private long getScoreFromPreference() {
		long score = 0;
		Map<String, ?> prefs = PreferencesService.getAllPreferences();
		for (Map.Entry<String, ?> currentPreference : prefs.entrySet()) {
			// The test is on the key suffix alone, so any other preference whose name ends in "hs"
			// is added as well.
			if (currentPreference.getKey().endsWith("hs")) {
				score = score
						+ Long.parseLong(currentPreference.getValue()
								.toString());
			}

		}
		return score;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	protected void registerEvent(String event) {

	}

	protected void registerEvent(String event, Map<String, String> parameters) {

	}

	/**
	 * Fills the visible half of the grid: for each level it sets a star image from level_N_life
	 * and shows or hides the lock image according to whether the previous level's life value is
	 * nonzero. The unlock image is set visible in every case; the lock image is drawn or hidden on
	 * top of it.
	 */
	private void setAllRatings(View v) {
		String reteString = null;
		// firstEight must be set before this call, because it alone decides which eight levels are
		// touched; views of the other half keep whatever state they had.
		if (firstEight) {
			ImageView lock;
			ImageView unlock;
			ImageView rating;
			// Level 1 has no previous level, so its lock is always hidden.
			reteString = PreferencesService.getPreference("level_1_life");
			rating = (ImageView) findViewById(R.id.level_1_rating);
			lock = (ImageView) findViewById(R.id.lock1);
			unlock = (ImageView) findViewById(R.id.unlock1);
			lock.setVisibility(View.INVISIBLE);
			unlock.setVisibility(View.VISIBLE);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_2_life");
			ImageView lock2 = (ImageView) findViewById(R.id.lock2);
			ImageView unlock2 = (ImageView) findViewById(R.id.unlock2);
			// The previous level's life string is parsed as a float; a nonzero value opens this
			// level. For example level_1_life "2" hides lock2, while "0" leaves lock2 showing.
			float r1Val = Float.valueOf(PreferencesService
					.getPreference("level_1_life")).floatValue();
			if (r1Val != 0) {

				lock2.setVisibility(View.INVISIBLE);
				unlock2.setVisibility(View.VISIBLE);
			} else {

				// When the previous level has no stars, both images are visible and the lock marks
				// this level as closed.
				lock2.setVisibility(View.VISIBLE);
				unlock2.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_2_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_3_life");
			ImageView lock3 = (ImageView) findViewById(R.id.lock3);
			ImageView unlock3 = (ImageView) findViewById(R.id.unlock3);
			float r2Val = Float.valueOf(PreferencesService
					.getPreference("level_2_life")).floatValue();
			if (r2Val != 0) {

				lock3.setVisibility(View.INVISIBLE);
				unlock3.setVisibility(View.VISIBLE);
			} else {
				lock3.setVisibility(View.VISIBLE);
				unlock3.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_3_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_4_life");
			ImageView lock4 = (ImageView) findViewById(R.id.lock4);
			ImageView unlock4 = (ImageView) findViewById(R.id.unlock4);
			float r3Val = Float.valueOf(PreferencesService
					.getPreference("level_3_life")).floatValue();
			if (r3Val != 0) {

				lock4.setVisibility(View.INVISIBLE);
				unlock4.setVisibility(View.VISIBLE);
			} else {

				lock4.setVisibility(View.VISIBLE);
				unlock4.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_4_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_5_life");
			ImageView lock5 = (ImageView) findViewById(R.id.lock5);
			ImageView unlock5 = (ImageView) findViewById(R.id.unlock5);
			float r4Val = Float.valueOf(PreferencesService
					.getPreference("level_4_life")).floatValue();
			if (r4Val != 0) {

				lock5.setVisibility(View.INVISIBLE);
				unlock5.setVisibility(View.VISIBLE);
			} else {

				lock5.setVisibility(View.VISIBLE);
				unlock5.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_5_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_6_life");
			ImageView lock6 = (ImageView) findViewById(R.id.lock6);
			ImageView unlock6 = (ImageView) findViewById(R.id.unlock6);
			float r5Val = Float.valueOf(PreferencesService
					.getPreference("level_5_life")).floatValue();
			if (r5Val != 0) {

				lock6.setVisibility(View.INVISIBLE);
				unlock6.setVisibility(View.VISIBLE);
			} else {

				lock6.setVisibility(View.VISIBLE);
				unlock6.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_6_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_7_life");
			ImageView lock7 = (ImageView) findViewById(R.id.lock7);
			ImageView unlock7 = (ImageView) findViewById(R.id.unlock7);
			float r6Val = Float.valueOf(PreferencesService
					.getPreference("level_6_life")).floatValue();
			if (r6Val != 0) {

				lock7.setVisibility(View.INVISIBLE);
				unlock7.setVisibility(View.VISIBLE);
			} else {

				lock7.setVisibility(View.VISIBLE);
				unlock7.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_7_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_8_life");
			ImageView lock8 = (ImageView) findViewById(R.id.lock8);
			ImageView unlock8 = (ImageView) findViewById(R.id.unlock8);
			float r7Val = Float.valueOf(PreferencesService
					.getPreference("level_7_life")).floatValue();
			if (r7Val != 0) {

				lock8.setVisibility(View.INVISIBLE);
				unlock8.setVisibility(View.VISIBLE);
			} else {

				lock8.setVisibility(View.VISIBLE);
				unlock8.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_8_rating);
			setRateing(reteString, rating);

		} else {
			// Second half, levels 9 to 16: each level's lock depends on the level before it, so
			// level 9 reads level_8_life even though level 8 sits in the other table.
			ImageView lock;
			ImageView unlock;
			ImageView rating;
			reteString = PreferencesService.getPreference("level_9_life");
			lock = (ImageView) findViewById(R.id.lock9);
			unlock = (ImageView) findViewById(R.id.unlock9);
			// Same rule as the first half: level_8_life "0" keeps lock9 showing, any nonzero value
			// hides it.
			float r8Val = Float.valueOf(PreferencesService
					.getPreference("level_8_life")).floatValue();
			if (r8Val != 0) {

				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			} else {

				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_9_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_10_life");
			lock = (ImageView) findViewById(R.id.lock10);
			unlock = (ImageView) findViewById(R.id.unlock10);
			float r9Val = Float.valueOf(PreferencesService
					.getPreference("level_9_life")).floatValue();
			if (r9Val != 0) {

				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			} else {

				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_10_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_11_life");
			lock = (ImageView) findViewById(R.id.lock11);
			unlock = (ImageView) findViewById(R.id.unlock11);
			float r10Val = Float.valueOf(PreferencesService
					.getPreference("level_10_life")).floatValue();
			if (r10Val != 0) {

				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			} else {

				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_11_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_12_life");
			lock = (ImageView) findViewById(R.id.lock12);
			unlock = (ImageView) findViewById(R.id.unlock12);
			float r11Val = Float.valueOf(PreferencesService
					.getPreference("level_11_life")).floatValue();
			if (r11Val != 0) {

				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			} else {

				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_12_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_13_life");
			lock = (ImageView) findViewById(R.id.lock13);
			unlock = (ImageView) findViewById(R.id.unlock13);
			float r12Val = Float.valueOf(PreferencesService
					.getPreference("level_12_life")).floatValue();
			if (r12Val != 0) {

				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			} else {

				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_13_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_14_life");
			lock = (ImageView) findViewById(R.id.lock14);
			unlock = (ImageView) findViewById(R.id.unlock14);
			float r13Val = Float.valueOf(PreferencesService
					.getPreference("level_13_life")).floatValue();

			if (r13Val != 0) {

				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			} else {

				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_14_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_15_life");
			lock = (ImageView) findViewById(R.id.lock15);
			unlock = (ImageView) findViewById(R.id.unlock15);
			float r14Val = Float.valueOf(PreferencesService
					.getPreference("level_14_life")).floatValue();
			if (r14Val != 0) {

				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			} else {

				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_15_rating);
			setRateing(reteString, rating);

			reteString = PreferencesService.getPreference("level_16_life");
			lock = (ImageView) findViewById(R.id.lock16);
			unlock = (ImageView) findViewById(R.id.unlock16);
			float r15Val = Float.valueOf(PreferencesService
					.getPreference("level_15_life")).floatValue();
			if (r15Val != 0) {

				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			} else {

				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			rating = (ImageView) findViewById(R.id.level_16_rating);
			setRateing(reteString, rating);
		}
	}

	/**
	 * Maps a star count string to its drawable: 3, 2 and 1 pick the matching star image and 0
	 * picks level_selc_star_4. Any other whole number leaves the background as it was, and a
	 * non-integer string makes Integer.valueOf throw NumberFormatException, which reaches the
	 * caller.
	 */
	private void setRateing(String reteString, View rating) {
		if (Integer.valueOf(reteString).intValue() == 3) {
			rating.setBackgroundResource(R.drawable.level_selc_star_3);
		} else if (Integer.valueOf(reteString).intValue() == 2) {
			rating.setBackgroundResource(R.drawable.level_selc_star_2);
		} else if (Integer.valueOf(reteString).intValue() == 1) {

			rating.setBackgroundResource(R.drawable.level_selc_star_1);
		} else if (Integer.valueOf(reteString).intValue() == 0) {
			rating.setBackgroundResource(R.drawable.level_selc_star_4);
		}
	}

	/**
	 * Inflates and fills the layout for menuType; any exception thrown while doing so, including a
	 * bad preference value parsed further down, is caught and printed, leaving the screen partly
	 * filled.
	 */
	private void setSelectorViewContent() {
		try {
			switch (menuType) {
			// Result screen after a level is cleared, built from the static MainMenu.playerLife,
			// MainMenu.currentScore and currentLevel.
			case 0:
				setContentView(R.layout.result);
				ImageView rating = (ImageView) findViewById(R.id.currentrating);

				// With all three lives kept and currentLevel above 5, the ad layout replaces the
				// normal one; for example level 7 with playerLife 3 shows the ad layout, while
				// level 4 with playerLife 3 shows the normal layout.
				if (MainMenu.playerLife == 3) {
					if (currentLevel > 5) {
						LinearLayout normalLayout = (LinearLayout) findViewById(R.id.normalLayout);
						normalLayout.setVisibility(View.GONE);
						LinearLayout adLayout = (LinearLayout) findViewById(R.id.advertisementLayout);
						adLayout.setVisibility(View.VISIBLE);
						// Level 16 has no next level, so the part of the layout meant for levels
						// up to 15 is swapped for the level 16 one.
						if (currentLevel == 16) {
							LinearLayout belowLevel15Layout = (LinearLayout) findViewById(R.id.belowLevel15);
							belowLevel15Layout.setVisibility(View.GONE);
							LinearLayout statusLevel16Layout = (LinearLayout) findViewById(R.id.statusLevel16);
							statusLevel16Layout.setVisibility(View.VISIBLE);
						}
					} else {
						LinearLayout adLayout = (LinearLayout) findViewById(R.id.advertisementLayout);
						adLayout.setVisibility(View.GONE);
						LinearLayout normalLayout = (LinearLayout) findViewById(R.id.normalLayout);
						normalLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// With fewer than three lives the normal layout is always used, and level 16
					// gets the same swap as above.
					if (currentLevel == 16) {
						LinearLayout belowLevel15Layout = (LinearLayout) findViewById(R.id.belowLevel15);
						belowLevel15Layout.setVisibility(View.GONE);
						LinearLayout statusLevel16Layout = (LinearLayout) findViewById(R.id.statusLevel16);
						statusLevel16Layout.setVisibility(View.VISIBLE);
					}
					LinearLayout adLayout = (LinearLayout) findViewById(R.id.advertisementLayout);
					adLayout.setVisibility(View.GONE);
					LinearLayout normalLayout = (LinearLayout) findViewById(R.id.normalLayout);
					normalLayout.setVisibility(View.VISIBLE);
				}

				// The star image follows the lives left; playerLife 0 shows star_3 on level 5 and
				// star_4 on every other level, and a value outside 0 to 3 leaves the image
				// unchanged.
				if (MainMenu.playerLife == 3) {
					rating.setBackgroundResource(R.drawable.star_3);
				} else if (MainMenu.playerLife == 2) {
					rating.setBackgroundResource(R.drawable.star_2);
				} else if (MainMenu.playerLife == 1) {
					rating.setBackgroundResource(R.drawable.star_1);
				} else if (MainMenu.playerLife == 0) {
					if (currentLevel == 5) {
						rating.setBackgroundResource(R.drawable.star_3);
					} else {
						rating.setBackgroundResource(R.drawable.star_4);
					}

				}
				ImageView highScoreView = (ImageView) findViewById(R.id.newHighScoreView);
				// The high-score check runs before the negative score is clamped below, so it
				// compares the raw value of MainMenu.currentScore.
				checkForHighScore(highScoreView);
				TextView scoreText = (TextView) findViewById(R.id.scoreText);
				TextView scoreTextView = (TextView) findViewById(R.id.scoreTextView);
				// A negative score is stored back as 0, so the shared static value is changed, not
				// just the displayed text.
				if (MainMenu.currentScore < 0) {
					MainMenu.currentScore = 0;
				}
				// Levels 1 to 5 show "AWESOME" and hide the number; from level 6 on the numeric
				// score is shown.
				if (currentLevel < 6) {
					scoreText.setVisibility(View.GONE);
					scoreTextView.setText("AWESOME");
				} else {
					scoreTextView.setText("SCORE ");
					scoreText.setText(String.valueOf(MainMenu.currentScore));
					updateScore();
				}

				break;
			case 1:
				/*
				 * level status menu
				 */
				setContentView(R.layout.status);
				// Status screen after a failed level; level 16 gets its own section in place of
				// the one for lower levels.
				if (currentLevel == 16) {
					LinearLayout belowLevel15Layout = (LinearLayout) findViewById(R.id.belowfailLevel15);
					belowLevel15Layout.setVisibility(View.GONE);
					LinearLayout statusLevel16Layout = (LinearLayout) findViewById(R.id.statusfailLevel16);
					statusLevel16Layout.setVisibility(View.VISIBLE);
				}
				// When the next level is not opened, the next button stops taking clicks and,
				// except on level 16, an overlay image marks it as disabled.
				if (!checkForLevelLock()) {
					ImageView levelStatusNextButton = (ImageView) findViewById(R.id.nextLevelButton);
					levelStatusNextButton.setClickable(false);
					if (currentLevel != 16) {
						ImageView levelNextDisableView = (ImageView) findViewById(R.id.levelNextDisableView);
						levelNextDisableView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:

				// Level selection screen: banner, sound toggle, arrow buttons and the current half
				// of the 16-level grid.
				setContentView(R.layout.level_selection);

				// Builds the banner and keeps its view in mAdView, which onPause destroys.
				setAdmobContent();

				// The sound button image reflects the shared GameIntroScreen.isSound flag, which
				// playSoundClicked also updates.
				soundButton = (ImageView) findViewById(R.id.playSound);
				if (GameIntroScreen.isSound) {
					soundButton.setBackgroundResource(R.drawable.sound_on);
				} else {
					soundButton.setBackgroundResource(R.drawable.sound_off);
				}
				// The arrow fields are assigned only here, so the two arrow click handlers depend
				// on this screen having been built first.
				leftSelectionArrow = (ImageView) findViewById(R.id.leftSelectionArrow);
				rightSelectionArrow = (ImageView) findViewById(R.id.rightSelectionArrow);
				// Ratings are filled before the tables are shown, for whichever half firstEight
				// selects.
				setAllRatings(null);
				// On the first half the left arrow is hidden, on the second half the right one,
				// since there is nothing further in that direction.
				if (firstEight) {
					LinearLayout firstEightLevels = (LinearLayout) findViewById(R.id.levelSelectionTable1to8);
					firstEightLevels.setVisibility(View.VISIBLE);
					LinearLayout lastEightle = (LinearLayout) findViewById(R.id.levelSelectionTable9to16);
					lastEightle.setVisibility(View.GONE);
					leftSelectionArrow.setVisibility(View.INVISIBLE);
				} else {
					LinearLayout firstEightLevels = (LinearLayout) findViewById(R.id.levelSelectionTable1to8);
					firstEightLevels.setVisibility(View.GONE);
					LinearLayout lastEightle = (LinearLayout) findViewById(R.id.levelSelectionTable9to16);
					lastEightle.setVisibility(View.VISIBLE);
					rightSelectionArrow.setVisibility(View.INVISIBLE);

				}
				break;
			// Type 3, like any other value, inflates no layout.
			case 3:
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Failures are only printed, so the activity stays open with whatever was set up
			// before the exception.
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the level after currentLevel has its level_N_LOCK preference equal to "1";
	 * for example currentLevel 4 reads level_5_LOCK. Level 16, or any value outside 1 to 15,
	 * returns false.
	 */
	private boolean checkForLevelLock() {
		boolean status = false;
		switch (currentLevel) {
		case 1:
			if (PreferencesService.getPreference("level_2_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}
			break;
		case 2:

			if (PreferencesService.getPreference("level_3_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}
			break;
		case 3:
			if (PreferencesService.getPreference("level_4_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}
			break;
		case 4:
			if (PreferencesService.getPreference("level_5_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}

			break;
		case 5:
			if (PreferencesService.getPreference("level_6_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}

			break;
		case 6:
			if (PreferencesService.getPreference("level_7_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}

			break;
		case 7:
			if (PreferencesService.getPreference("level_8_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}
			break;
		case 8:
			if (PreferencesService.getPreference("level_9_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}

			break;
		case 9:
			if (PreferencesService.getPreference("level_10_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}
			break;
		case 10:
			if (PreferencesService.getPreference("level_11_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}

			break;
		case 11:
			if (PreferencesService.getPreference("level_12_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}
			break;
		case 12:
			if (PreferencesService.getPreference("level_13_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}

			break;
		case 13:
			if (PreferencesService.getPreference("level_14_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}
			break;
		case 14:
			if (PreferencesService.getPreference("level_15_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}

			break;
		case 15:
			if (PreferencesService.getPreference("level_16_LOCK").equals("1")) {
				status = true;
			} else {
				status = false;
			}
			break;
		// Level 16 has no following level, so the status screen disables its next button.
		default:
			status = false;
			break;
		}
		return status;
	}

	/**
	 * Compares MainMenu.currentScore with the stored high score for currentLevel, from
	 * pref_level_1_hs to pref_level_16_hs. Only a strictly higher score shows the new-high-score
	 * image and writes the score back; an equal score changes nothing. A currentLevel outside 1 to
	 * 16 does nothing.
	 */
	private void checkForHighScore(ImageView highScoreView) {
		if (currentLevel == 1) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_1_hs"))
					.intValue();
			// For example a stored value of "150" and a current score of 180 show the image and
			// store "180"; a current score of 150 leaves both alone.
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_1_hs",
						String.valueOf(MainMenu.currentScore));
			}
		} else if (currentLevel == 2) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_2_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_2_hs",
						String.valueOf(MainMenu.currentScore));
			}
		} else if (currentLevel == 3) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_3_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_3_hs",
						String.valueOf(MainMenu.currentScore));
			}
		} else if (currentLevel == 4) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_4_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_4_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 5) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_5_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_5_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 6) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_6_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_6_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 7) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_7_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_7_hs",
						String.valueOf(MainMenu.currentScore));
			}
		} else if (currentLevel == 8) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_8_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_8_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 9) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_9_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_9_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 10) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_10_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_10_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 11) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_11_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_11_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 12) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_12_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_12_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 13) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_13_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_13_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 14) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_14_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_14_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 15) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_15_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_15_hs",
						String.valueOf(MainMenu.currentScore));
			}

		} else if (currentLevel == 16) {
			int highScore = Integer.valueOf(
					PreferencesService.getPreference("pref_level_16_hs"))
					.intValue();
			if (highScore < MainMenu.currentScore) {
				highScoreView.setVisibility(View.VISIBLE);
				PreferencesService.setPreference("pref_level_16_hs",
						String.valueOf(MainMenu.currentScore));
			}

		}
	}

	/**
	 * Left arrow handler: switches to levels 1 to 8, refills their ratings and locks, then shows
	 * that table and the right arrow.
	 */
	public void levelSelectionleftarrowclicked(View clickedVeiw) {

		firstEight = true;
		// The flag is set before refilling, since setAllRatings reads it to choose which half to
		// fill.
		setAllRatings(null);
		if (firstEight) {
			LinearLayout firstEightLevels = (LinearLayout) findViewById(R.id.levelSelectionTable1to8);
			firstEightLevels.setVisibility(View.VISIBLE);
			LinearLayout lastEightLevels = (LinearLayout) findViewById(R.id.levelSelectionTable9to16);
			lastEightLevels.setVisibility(View.GONE);
			rightSelectionArrow.setVisibility(View.VISIBLE);
			leftSelectionArrow.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Right arrow handler: switches to levels 9 to 16, refills their ratings and locks, then shows
	 * that table and the left arrow.
	 */
	public void levelSelectionRightarrowclicked(View clickedView) {
		firstEight = false;
		setAllRatings(null);
		if (firstEight == false) {
			LinearLayout firstEightLevels = (LinearLayout) findViewById(R.id.levelSelectionTable1to8);
			firstEightLevels.setVisibility(View.GONE);
			LinearLayout lastEightle = (LinearLayout) findViewById(R.id.levelSelectionTable9to16);
			lastEightle.setVisibility(View.VISIBLE);
			leftSelectionArrow.setVisibility(View.VISIBLE);
			rightSelectionArrow.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Starts MainMenu for the tapped level and closes this screen. Level 1 always starts; level N
	 * starts only when level_(N-1)_life parses to a nonzero integer. currentLevel is assigned
	 * before that check, so tapping a closed level still changes the shared value while the grid
	 * stays open.
	 */
	public void levelSelected(View v) {
		if (v.getId() == R.id.level1) {
			currentLevel = 1;
			Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
			finish();
		} else if (v.getId() == R.id.level2) {
			currentLevel = 2;
			int l1Life = Integer.valueOf(
					PreferencesService.getPreference("level_1_life"))
					.intValue();
			// For example level_1_life "0" keeps level 2 closed and the activity stays on the
			// grid.
			if (l1Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level3) {
			currentLevel = 3;
			int l2Life = Integer.valueOf(
					PreferencesService.getPreference("level_2_life"))
					.intValue();
			if (l2Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level4) {
			currentLevel = 4;
			int l3Life = Integer.valueOf(
					PreferencesService.getPreference("level_3_life"))
					.intValue();
			if (l3Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level5) {
			currentLevel = 5;
			int l4Life = Integer.valueOf(
					PreferencesService.getPreference("level_4_life"))
					.intValue();
			if (l4Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level6) {
			currentLevel = 6;
			int l5Life = Integer.valueOf(
					PreferencesService.getPreference("level_5_life"))
					.intValue();
			if (l5Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level7) {
			currentLevel = 7;
			int l6Life = Integer.valueOf(
					PreferencesService.getPreference("level_6_life"))
					.intValue();
			if (l6Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level8) {
			currentLevel = 8;
			int l7Life = Integer.valueOf(
					PreferencesService.getPreference("level_7_life"))
					.intValue();
			if (l7Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level9) {
			currentLevel = 9;
			int l8Life = Integer.valueOf(
					PreferencesService.getPreference("level_8_life"))
					.intValue();
			if (l8Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level10) {
			currentLevel = 10;
			int l9Life = Integer.valueOf(
					PreferencesService.getPreference("level_9_life"))
					.intValue();
			if (l9Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level11) {
			currentLevel = 11;
			int l10Life = Integer.valueOf(
					PreferencesService.getPreference("level_10_life"))
					.intValue();
			if (l10Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level12) {
			currentLevel = 12;
			int l11Life = Integer.valueOf(
					PreferencesService.getPreference("level_11_life"))
					.intValue();
			if (l11Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level13) {
			currentLevel = 13;
			int l12Life = Integer.valueOf(
					PreferencesService.getPreference("level_12_life"))
					.intValue();
			if (l12Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level14) {
			currentLevel = 14;
			int l13Life = Integer.valueOf(
					PreferencesService.getPreference("level_13_life"))
					.intValue();
			if (l13Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level15) {
			currentLevel = 15;
			int l14Life = Integer.valueOf(
					PreferencesService.getPreference("level_14_life"))
					.intValue();
			if (l14Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		} else if (v.getId() == R.id.level16) {
			currentLevel = 16;
			int l15Life = Integer.valueOf(
					PreferencesService.getPreference("level_15_life"))
					.intValue();
			if (l15Life != 0) {
				Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
				finish();
			}
		}
		String lev = null;

		lev = "LevelSelect" + currentLevel;

	}

	/**
	 * Handles the three buttons shown on the result and status screens; each one finishes this
	 * activity after launching the next.
	 */
	public void levelStatusButtonClicked(View v) {
		if (v.getId() == R.id.nextLevelButton) {
			// Next advances the level but stops at 16, so on the last level Next starts level 16
			// again.
			if (currentLevel < 16) {
				currentLevel++;
			}

			Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
			finish();
		} else if (v.getId() == R.id.levelSelectButton) {
			// Back to the grid by launching this class again with menu_type 2, so the new instance
			// builds the selection layout in onResume.
			HashMap<String, Integer> extrasMap = new HashMap<String, Integer>();
			extrasMap.put("menu_type", 2);
			Utils.launchActivity(MenuScreen.class, MenuScreen.this, extrasMap);
			finish();
		} else if (v.getId() == R.id.playAgainButton) {
			// Play again keeps currentLevel as it is, so the same level is started.
			Utils.launchActivity(MainMenu.class, MenuScreen.this, null);
			finish();
		}

	}

	/**
	 * Toggles music from the player's actual state rather than from the flag, and keeps the shared
	 * flag and the button image in step with it; soundButton is set only by the selection layout.
	 */
	public void playSoundClicked(View v) {
		if (mp.isPlaying()) {
			mp.pause();
			GameIntroScreen.isSound = false;
			soundButton.setBackgroundResource(R.drawable.sound_off);

		} else {
			mp.start();
			GameIntroScreen.isSound = true;
			soundButton.setBackgroundResource(R.drawable.sound_on);
		}
	}

	/**
	 * Opens the store page through the market URI scheme, which only an app that handles that
	 * scheme can open.
	 */
	public void rateThisAppClicked(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=com.wlnd.valterel1"));
		startActivity(i);
	}

	/**
	 * Opens the same store page through a web URL, which a browser can also handle.
	 */
	public void ourGamesClicked(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri
				.parse("https://market.android.com/details?id=com.wlnd.valterel1"));
		startActivity(i);
	}

	/**
	 * Back does not close the screen at once; a dialog that cannot be dismissed by touching
	 * outside asks first, and only Ok finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to quit the game.")
				.setTitle("Alert")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		// The flag is flipped as soon as the dialog is shown, before the user picks either button.
		isBackClicked = !isBackClicked;
	}

	@Override
	protected void onPause() {
		// The player is released on every pause and recreated in onResume; the banner created by
		// setAdmobContent is destroyed here as well.
		WLND.onActivityPause(this);
		super.onPause();
		mp.release();
		if (mAdView != null)
			mAdView.destroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Resolves a resource id by its type and name in this package.
	static int getResId(Context context, String type, String idString) {
		// Builds a "package:type/name" string; for example type "id" and name
		// "levelSelectionbannerLayout" give the package name followed by
		// ":id/levelSelectionbannerLayout". getIdentifier returns 0 when no such resource exists.
		return context.getResources().getIdentifier(
				context.getPackageName() + ":" + type + "/" + idString, null,
				null);
	}

	/**
	 * Looks up the banner container by name rather than through a generated id, then loads an ad
	 * into it with AdUtils.loadAdmobAd and keeps the returned view so onPause can destroy it.
	 */
	private void setAdmobContent() {
		LinearLayout adLayout = (LinearLayout) findViewById(MenuScreen
				.getResId(this, "id", "levelSelectionbannerLayout"));

		mAdView = AdUtils.loadAdmobAd(this, adLayout, 0);

	}

	private void updateScore() {

	}

	/**
	 * The leaderboard button opens OurMarketActivity inside the app; this activity is not
	 * finished, so back returns here.
	 */
	public void leaderBoardClicked(View v) {

		startActivity(new Intent(this, OurMarketActivity.class));

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}
}
