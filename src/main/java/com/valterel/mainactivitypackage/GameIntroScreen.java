/*
 * Activity for the intro screen that shows a banner ad and a translucent GL surface rendering the
 * IntroScreen level through the static GameRenderer, and plays looping background music. The
 * MediaPlayer is released on each pause and recreated on each resume. It is then started 1000 ms
 * after the window gains focus, while the static isSound flag is on. The sound button toggles the
 * music, the play button stops it and moves on to MenuScreen, and back asks before quitting.
 */
package com.valterel.mainactivitypackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.valterel.utils.PreferencesService;
import com.valterel.utils.Utils;
import com.uulkw.ad.AboutActivity;
import com.uulkw.ad.AdUtils;
import com.uulkw.ad.OurMarketActivity;
import com.uulkw.ad.WLND;
import com.wlnd.valterel1.R;

import java.util.HashMap;
import java.util.Map;

public class GameIntroScreen extends Activity {
	/**
	 * Static so GameSurface.onTouchEvent can reach it; each onCreate replaces it with a renderer
	 * for a new intro level.
	 */
	public static GameRenderer renderer;
	protected boolean _active = true;
	protected int _splashTime = 2000;
	private AdView mAdView;
	/**
	 * This first player is never started; onResume releases it before creating the one that plays.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private ImageView soundButton;
	public static boolean isSound=true;

	// const delay
	protected int _delayTime = 1000;
	private GLSurfaceView mGLSurfaceView;
	private AnimationSet animationSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferencesService.init(this);
		setContentView(R.layout.splashscreen);
		LinearLayout adLayout = (LinearLayout) findViewById(getResId(this,
				"id", "splashScreenBanner"));
		mAdView = AdUtils.loadAdmobAd(this, adLayout, 0);
		WLND.onActivityCreate(this);
		renderer = new GameRenderer(this);
		mGLSurfaceView = (GLSurfaceView) findViewById(R.id.surface_view_intro);
		mGLSurfaceView.setZOrderOnTop(true);
		// RGBA at 8 bits each plus a 16-bit depth buffer and no stencil; the alpha bits, with the
		// translucent holder format and on-top ordering, let the layout show through where the
		// renderer clears to alpha 0.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// The level has to be set before setRenderer starts the GL thread, because
		// onSurfaceChanged and onDrawFrame use it.
		renderer.createGameWorld(LevelConstructor.getInstance().getIntroScreen(null));
		mGLSurfaceView.setRenderer(renderer);
		mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

	}

	protected void registerEvent(String eventId) {
	}

	protected void registerEvent(String eventId, Map<String, String> parameters) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		WLND.onActivityResume(this);
		try {
			mGLSurfaceView.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
		soundButton = (ImageView) findViewById(R.id.playSound);
		// isSound is static, so the on/off choice persists across instances and screens. The
		// player made here only starts after the focus delay; with sound off it only answers the
		// sound button's check.
		if (mp != null)
			mp.release();
		mp = MediaPlayer.create(getApplicationContext(), R.raw.computer_magic);
		if (isSound) {
			mp.setLooping(isSound);
		}else{
			isSound=false;
			soundButton.setBackgroundResource(R.drawable.sound_off);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each focus gain with sound on posts another start after _delayTime. If onPause has
		// released mp before it fires, start throws IllegalStateException, which is caught, and
		// the finally block still sets isSound and the on icon.
		if (hasFocus && isSound) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					try {
						mp.start();
					} catch (IllegalStateException ex) {
						ex.getMessage();
					}finally
					{
						isSound = true;
						soundButton.setBackgroundResource(R.drawable.sound_on);
					}

				}
			}, _delayTime);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	public void playClicked(View v) {
		HashMap<String, Integer> extrasMap = new HashMap<String, Integer>();
		extrasMap.put("menu_type", 2);
		try {
			// isSound records whether music was actually playing at the moment of leaving; if
			// pause, stop or release throws, it becomes false instead.
			isSound = mp.isPlaying();
			mp.pause();
			mp.stop();
			mp.release();
		} catch (Exception e) {
			isSound=false;
			e.printStackTrace();
		}
		// The extra menu_type=2 goes to MenuScreen, and finish removes this screen from the back
		// stack.
		Utils.launchActivity(MenuScreen.class, this, extrasMap);
		finish();

	}

	public void playSoundClicked(View v) {
		try {
			// A paused player is not resumed: the else branch releases it and starts a fresh
			// looping one from the beginning.
			if (mp !=null && mp.isPlaying()) {
				mp.pause();
				isSound = false;
				soundButton.setBackgroundResource(R.drawable.sound_off);
				
			} else {
				if (mp != null)
					mp.release();
				mp = MediaPlayer.create(getApplicationContext(), R.raw.computer_magic);
				mp.setLooping(true);
				mp.start();
				isSound = true;
				soundButton.setBackgroundResource(R.drawable.sound_on);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		try {
			// onPause has already released mp by this point, so these calls can throw; the catch
			// lets onDestroy still reach super.onDestroy.
			mp.pause();
			mp.stop();
			mp.release();

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		WLND.onActivityPause(this);

		try {
			mGLSurfaceView.onPause();
			// The player is released on every pause. onResume creates a new one.
			mp.release();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) means only the two buttons close the dialog, and only Ok finishes
		// the activity.
		builder.setMessage("Are you sure you want to quit the game.")
				.setTitle("Alert")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	static int getResId(Context context, String what, String name) {
		// Resolves a resource by name from a string such as package:string/menu_about;
		// getIdentifier returns 0 when nothing matches.
		return context.getResources().getIdentifier(
				context.getPackageName() + ":" + what + "/" + name, null, null);
	}

	public void leaderBoardIconClicked(View view) {

		startActivity(new Intent(GameIntroScreen.this, OurMarketActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected compares against this id to open AboutActivity.
		int menuAbout = 1;
		menu.add(0, menuAbout, 0, getResId(this, "string", "menu_about"))
				.setIcon(getResId(this, "drawable", "menu_about"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			startActivity(new Intent(GameIntroScreen.this, AboutActivity.class));
		}
		return true;
	}
}
