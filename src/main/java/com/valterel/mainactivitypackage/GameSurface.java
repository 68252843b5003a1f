/*
 * GLSurfaceView that consumes every touch by returning true and passes it, with the stored
 * MediaPlayer, to GameIntroScreen.renderer, which must be set before the first touch.
 */
package com.valterel.mainactivitypackage;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GameSurface extends GLSurfaceView {

	private MediaPlayer mplayer;

	public GameSurface(Context context) {
		super(context);
	}

	public MediaPlayer getMplayer() {
		return mplayer;
	}

	public void setMplayer(MediaPlayer mplayer) {
		this.mplayer = mplayer;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		GameIntroScreen.renderer.touchMode(event, mplayer);
		return true;
	}

}
