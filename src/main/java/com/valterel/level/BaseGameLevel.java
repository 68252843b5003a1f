package com.valterel.level;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.valterel.physics.world.PhysicsWorld;
import com.valterel.renderer.DrawableObject;
import com.valterel.renderer.DrawableWriteText;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of every level: the visual maps a level is built from, its physics world and the per-frame
 * update that GameRenderer calls before drawing.
 */
public abstract class BaseGameLevel {

	/** Sprites by name. */
	protected HashMap<String, DrawableObject> visualObjectsMap;

	/** Drawable resource ids (one per sprite frame) by sprite or dialog name. */
	protected HashMap<String, ArrayList<Integer>> visualTextureMap;

	/** Texts by name; optional. */
	protected HashMap<String, DrawableWriteText> visualTextMap;

	/** Dialog sprites by name; optional. */
	protected HashMap<String, DrawableObject> visualDialogs;

	/** Names of the obstacle bodies the car is checked against. */
	protected ArrayList<String> obstaclesName;

	private PhysicsWorld physicsWorld;

	public BaseGameLevel() {
		physicsWorld = new PhysicsWorld();
		physicsWorld.createWorld();
	}

	public PhysicsWorld getPhysicsWorld() {
		return physicsWorld;
	}

	/** One frame: step the world, run the level's rules, then move the sprites to their bodies. */
	public void update() {
		physicsWorld.update();
		gameLogic();
		updateObjectTransformation();
	}

	public void setVisualObjectsMap(HashMap<String, DrawableObject> visualObjectsMap) {
		this.visualObjectsMap = visualObjectsMap;
	}

	public void setVisualTextureMap(HashMap<String, ArrayList<Integer>> visualTextureMap) {
		this.visualTextureMap = visualTextureMap;
	}

	public void setVisualDialogs(HashMap<String, DrawableObject> visualDialogs) {
		this.visualDialogs = visualDialogs;
	}

	public abstract void processGameTouchControls(MotionEvent event, MediaPlayer mplayer);

	public abstract void initVisualObjects(GL10 gl, Context context, float screenWidth,
			float screenHeight);

	public abstract void updateObjectTransformation();

	protected abstract void gameLogic();

	public abstract void draw(GL10 gl);

	public abstract void initPhysicalObjects(ArrayList<String> levelBody, float carInitialX,
			float carInitialY, float carInitialAngle);
}
