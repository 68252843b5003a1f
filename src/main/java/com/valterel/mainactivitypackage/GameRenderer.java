/*
 * Drives a GameLevel from the GL thread. onSurfaceCreated sets blending, vertex and texture arrays
 * and a centered orthographic projection. onSurfaceChanged sets the viewport and has the level
 * load its textures, and each onDrawFrame updates, clears and draws the level. createGameWorld
 * must run before these surface callbacks fire.
 */
package com.valterel.mainactivitypackage;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.valterel.level.GameLevel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

	private static final float UPDATE_INTERVAL = 0.016666668f;
	private static final float MAX_CYCLES_PER_FRAME = 4.0f;
	private static final int MIN_FRAME_RATE = 15;
	private static final int MAX_FRAME_RATE = 60;
	static float lastFrameTime = 0.0f;
	static float cyclesLeftOver = 0.0f;
	private GameLevel level;
	private Context mContext;

	public GameRenderer(Context mContext) {
		this.mContext = mContext;
	}

	// Sets the level that is updated and drawn each frame.
	public void createGameWorld(GameLevel level) {
		this.level = level;

	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{

		// Updating before clearing means each frame shows the state produced in that same call.
		level.update();
		clearFrame(gl);
		level.draw(gl);

	}

	private void clearFrame(GL10 gl) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		level.initVisualObjects(gl, mContext,width,height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// This replaces the previous blend function, so colors are blended as premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		// The identity load hits the modelview matrix, the default mode; the ortho call then
		// multiplies onto the projection matrix, which is identity on a fresh context.
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		GLU.gluOrtho2D(gl, -GameLevel.SCREEN_WIDTH, GameLevel.SCREEN_WIDTH,
				-GameLevel.SCREEN_HEIGHT, GameLevel.SCREEN_HEIGHT);
		
		gl.glClearColor(0, 0, 0, 0);
	}

	public void touchMode(MotionEvent event,MediaPlayer mplayer) {
		level.processGameTouchControls(event,mplayer);

	}

}
