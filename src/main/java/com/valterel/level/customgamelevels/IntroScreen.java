/*
 * Intro level that plays three sprite animations in sequence and uses no physics beyond setting
 * the timestep. When the surface changes, initVisualObjects sets the screen ratios and loads
 * textures for every visual object, text and dialog. draw always shows car_sprite and adds
 * parking_title and play once their flags are set. updateObjectTransformation sets those flags
 * when the preceding sprite reports a given frame ID. Both methods look up car_sprite,
 * parking_title and play by key, so all three must be in visualObjectsMap.
 */
package com.valterel.level.customgamelevels;

import android.content.Context;
import android.os.Handler;

import com.valterel.level.GameLevel;
import com.valterel.physics.world.PhysicsWorld;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class IntroScreen extends GameLevel {

	/**
	 * Set once in updateObjectTransformation and never cleared, so the title stays drawn after it
	 * first appears.
	 */
	private boolean drawTitle;
	private boolean drawPlay;
	public IntroScreen() {
		
		gamePlayPause = false;
		drawTitle = false;
		drawPlay = false;
	}

	@Override
	public void initPhysicalObjects(ArrayList<String> nameArray, float x, float y, float angle) {

		// Only the timestep is set; the names, position and angle passed in are not used.
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);

	}

	@Override
	protected void gameLogic() {

	}

	@Override
	public void initVisualObjects(GL10 gl, Context mContext,
			float width, float height) {
		screenRespectRatio(width,height);
		Iterator<String> visualObjNameItr = visualObjectsMap.keySet().iterator();
		while (visualObjNameItr.hasNext()) {
			String visualObjName = visualObjNameItr.next();
			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext,
					visualTextureMap.get(visualObjName));
		}

		if (visualTextMap != null) {
			Iterator<String> visualTextNameItr = visualTextMap.keySet()
					.iterator();
			while (visualTextNameItr.hasNext()) {
				String visualTextName = visualTextNameItr.next();
				visualTextMap.get(visualTextName)
						.loadText(gl, mContext, null);
			}
		}

		if (visualDialogs != null) {
			Iterator<String> visualDialogNameItr = visualDialogs.keySet()
					.iterator();
			while (visualDialogNameItr.hasNext()) {
				String visualDialogName = visualDialogNameItr.next();
				visualDialogs.get(visualDialogName).loadTexture(gl,
						mContext, visualTextureMap.get(visualDialogName));
			}

		}
	}

	@Override
	public void draw(GL10 gl) {
			visualObjectsMap.get("car_sprite").draw(gl);
		
			if(drawTitle)
				visualObjectsMap.get("parking_title").draw(gl);
			
			if(drawPlay)
				visualObjectsMap.get("play").draw(gl);
		
	}

	@Override
	public void updateObjectTransformation() {
		if(visualObjectsMap.get("car_sprite").getID()==38&&!drawTitle)
		{
			/*
			 * Once the car sprite reaches frame 38, stop its animation and start drawing the title.
			 */
			
			visualObjectsMap.get("car_sprite").disableSpriteAnimation();
			drawTitle=	true;
		}
		// This check does not wait for drawTitle; the !drawPlay guard makes the stop and the flag
		// switch run only once.
		if(visualObjectsMap.get("parking_title").getID()==7&&!drawPlay)
		{
			visualObjectsMap.get("parking_title").disableSpriteAnimation();
			drawPlay=true;
		}
		// With no flag guard, the animation is disabled again on every call while the ID stays 6.
		if(visualObjectsMap.get("play").getID()==6)
		{
			/*
			 * Stop the play button animation once it has settled
			 */
			visualObjectsMap.get("play").disableSpriteAnimation();
					
			
		}
	}

	private void screenRespectRatio(float width, float height) {
		// Example: a 960x600 surface gives widthRatio 10 and heightRatio 10.
		widthRatio = width / 96.0f;
		heightRatio = height / 60.0f;

	}

	boolean callcomplete=true;
	private Handler gameStateHandler;

	public void setGameStateHandler(Handler gameStateHandler) {
		this.gameStateHandler = gameStateHandler;
	}

}
