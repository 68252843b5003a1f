/*
 * Holds the screen geometry, touch hit-testing and steering math that game levels share, while its
 * per-frame hooks (touch handling, object setup, update, logic and drawing) have empty bodies. Raw
 * touch pixels go through convertTouchToOpenGL into view coordinates, shifted by SCREEN_WIDTH and
 * SCREEN_HEIGHT with y pointing up. The is...Clicked and Touched methods then test that point
 * against rectangles built from "side_panel" or a named icon in visualObjectsMap, or against fixed
 * squares. processDoubleMotionMoveForSteeringControl turns successive touch points around the
 * "steering" icon into a steering angle and keeps the previous sample in ang1 between calls.
 * findDirection reads the "car" and "final_destination" physics bodies, and drawTimeCounter
 * renders gameTime as four digits with one reused sprite.
 */
package com.valterel.level;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.Distance;
import org.jbox2d.common.Vec2;

public class GameLevel extends BaseGameLevel {

	/**
	 * Scale between image units and world units; at 1 it leaves WORLD_WIDTH and WORLD_HEIGHT at 8
	 * * 16 = 128.
	 */
	protected static final float IMAGE_WORLD_RATIO = 1;

	/**
	 * Half-extents of the view: convertTouchToOpenGL subtracts 48 and 30 after scaling, so a
	 * scaled touch of (48, 30) maps to the origin.
	 */
	public static final float SCREEN_WIDTH = 48;

	public static final float SCREEN_HEIGHT = 30;

	protected static final int HORSEPOWERS = 350;

	protected static final float STEER_SPEED = 2.5f;

	/**
	 * Used only as a divisor below: π divided by this π/4 is 4, so the steering result is a
	 * quarter of calculatedAngle in radians.
	 */
	protected static final float MAX_STEER_ANGLE = (float) Math.toRadians(45);

	protected boolean levelSelectionPressed = false;

	protected boolean restartPressed = false;

	/**
	 * Angle in degrees, 0 to 360, of the previous steering touch around the steering icon; the
	 * next move compares ang2 against it.
	 */
	protected float ang1;

	protected float ang2;

	/**
	 * Accumulated wheel rotation in degrees, moved in 4-degree steps; it stops growing once it
	 * reaches 90, so from 0 it can reach 92, and likewise down to -92.
	 */
	protected float calculatedAngle;

	protected float tmpAngle;

	protected float slope;

	/**
	 * Steering result in radians, e.g. calculatedAngle 90 gives π/8, about 0.39.
	 */
	protected float steeringAngle;

	protected int activePointerId;

	/**
	 * Pixels per view unit; touch coordinates are divided by these, so with a value of zero the
	 * conversion yields infinite or NaN coordinates.
	 */
	protected float widthRatio;

	protected float heightRatio;

	protected boolean gamePlayPause;

	/**
	 * Timer digit slots, read right to left: ones at x -35, tens at -37, the colon at -38.5,
	 * hundreds at -40 and thousands at -42, all at y 27.
	 */
	private Vec2 firstTime = new Vec2(-35f, 27f);

	private Vec2 secondTime = new Vec2(-37f, 27f);

	protected Vec2 colonPosition = new Vec2(-38.5f, 27f);

	private Vec2 thirdTime = new Vec2(-40f, 27f);

	private Vec2 fourthTime = new Vec2(-42f, 27f);

	protected int tapCount = 0;

	/**
	 * Value shown by drawTimeCounter; only its last four decimal digits appear.
	 */
	protected int gameTime = 0;

	protected float xValue, yValue;

	protected double carDestinationSlop;

	protected float carDestAngle;

	/**
	 * With IMAGE_WORLD_RATIO 1 both sizes are 128; convertImageToWorld subtracts them after
	 * halving image coordinates.
	 */
	protected static final float WORLD_WIDTH = 8 * IMAGE_WORLD_RATIO * 16;

	protected static final float WORLD_HEIGHT = 8 * IMAGE_WORLD_RATIO * 16;

	/**
	 * Scratch vector created on first use and returned by every convertTouchToOpenGL call.
	 */
	private Vec2 tmp;

	protected Distance distanceCarParkingArea = new Distance();

	protected Vec2 distanceVal1 = new Vec2();

	protected Vec2 distanceVal2 = new Vec2();

	protected boolean onGameResume;

	@Override
	public void processGameTouchControls(MotionEvent event, MediaPlayer mplayer) {

	}

	@Override
	public void initVisualObjects(GL10 gl, Context context,
			float screenWidth, float screenHeight) {

	}

	@Override
	public void updateObjectTransformation() {

	}

	@Override
	protected void gameLogic() {

	}

	@Override
	public void draw(GL10 gl) {

	}

	/**
	 * Halves the image coordinate, subtracts 128, halves again and negates y so it points up.
	 * Example: x 0 gives -64 and x 512 gives 64; y 0 gives 64 and y 512 gives -64. A new Vec2 is
	 * built on every call, so callers may keep the result.
	 */
	public Vec2 convertImageToWorld(final float x, final float y) {

		final Vec2 tmp = new Vec2();

		tmp.x = ((x / 2.0f) - WORLD_WIDTH) / 2;
		tmp.y = -((y / 2.0f) - WORLD_HEIGHT) / 2;
		return tmp;
	}

	@Override
	public void initPhysicalObjects(ArrayList<String> levelBody,
			float carInitialX, float carInitialY, float carInitialAngle) {

	}

	/**
	 * Scales raw pixels by widthRatio and heightRatio, then shifts by the half-extents. Example
	 * with both ratios at 10: touch (480, 300) gives (0, 0) and touch (0, 0) gives (-48, 30). The
	 * shared tmp vector is returned each time, so a caller must read or copy it before converting
	 * another touch.
	 */
	protected Vec2 convertTouchToOpenGL(final float x, final float y) {

		if (tmp == null)
			tmp = new Vec2();

		tmp.x = (x / widthRatio) - SCREEN_WIDTH;
		tmp.y = (y / heightRatio) - SCREEN_HEIGHT;
		// Screen y grows downward while view y grows upward, so the sign is flipped after the
		// shift.
		tmp.y = -tmp.y;

		return tmp;
	}

	/**
	 * Returns true if the play was touched
	 * 
	 */
	protected boolean isPlayClicked(MotionEvent event, int pointerIndex) {
		// Accepts x from the panel position minus its full width up to the position, and y within
		// a fifth of the panel height either side of the position; every comparison is strict, so
		// a touch exactly on an edge misses.
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));

		boolean sliderConditionX0 = false;
		boolean sliderConditionY0 = false;

		float effectiveSliderXMin = visualObjectsMap.get("side_panel")
				.getPosition().x
				- visualObjectsMap.get("side_panel").getWidth();
		float effectiveSliderXMax = visualObjectsMap.get("side_panel")
				.getPosition().x;

		float effectiveSliderYMin = visualObjectsMap.get("side_panel")
				.getPosition().y
				- visualObjectsMap.get("side_panel").getHeight() / 5;
		float effectiveSliderYMax = visualObjectsMap.get("side_panel")
				.getPosition().y
				+ visualObjectsMap.get("side_panel").getHeight() / 5;
		if (eventValue.x > effectiveSliderXMin
				&& eventValue.x < effectiveSliderXMax)
			sliderConditionX0 = true;
		if (eventValue.y > effectiveSliderYMin
				&& eventValue.y < effectiveSliderYMax)
			sliderConditionY0 = true;

		if (sliderConditionX0 && sliderConditionY0) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true if the restart was touched
	 * 
	 */
	protected boolean isRestartClicked(MotionEvent event, int pointerIndex) {
		// This and the next three tests share an x span from an eighth of the panel width left of
		// its position to a full width right of it, and split y into bands; here y runs from half
		// to 1/1.2 of the height above the position, e.g. 10 to about 16.7 for height 20.
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));

		boolean sliderConditionX0 = false;
		boolean sliderConditionY0 = false;

		float effectiveSliderXMin = visualObjectsMap.get("side_panel")
				.getPosition().x
				- visualObjectsMap.get("side_panel").getWidth() / 8;
		float effectiveSliderXMax = visualObjectsMap.get("side_panel")
				.getPosition().x
				+ visualObjectsMap.get("side_panel").getWidth();

		float effectiveSliderYMin = visualObjectsMap.get("side_panel")
				.getPosition().y
				+ visualObjectsMap.get("side_panel").getHeight() / 2f;
		float effectiveSliderYMax = visualObjectsMap.get("side_panel")
				.getPosition().y
				+ visualObjectsMap.get("side_panel").getHeight() / 1.2f;
		if (eventValue.x > effectiveSliderXMin
				&& eventValue.x < effectiveSliderXMax)
			sliderConditionX0 = true;
		if (eventValue.y > effectiveSliderYMin
				&& eventValue.y < effectiveSliderYMax)
			sliderConditionY0 = true;

		if (sliderConditionX0 && sliderConditionY0) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true if the level selector was touched
	 * 
	 */
	protected boolean isLevelSelectorClicked(MotionEvent event, int pointerIndex) {
		// Band from 1 unit to height/2.2 above the panel position, e.g. 1 to about 9.1 for height
		// 20. It overlaps the play band in y and in the eighth of width left of the position, so a
		// touch there satisfies both tests.
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));

		boolean sliderConditionX0 = false;
		boolean sliderConditionY0 = false;

		float effectiveSliderXMin = visualObjectsMap.get("side_panel")
				.getPosition().x
				- visualObjectsMap.get("side_panel").getWidth() / 8;
		float effectiveSliderXMax = visualObjectsMap.get("side_panel")
				.getPosition().x
				+ visualObjectsMap.get("side_panel").getWidth();

		float effectiveSliderYMin = visualObjectsMap.get("side_panel")
				.getPosition().y
				+ 1;
		float effectiveSliderYMax = visualObjectsMap.get("side_panel")
				.getPosition().y
				+ visualObjectsMap.get("side_panel").getHeight() / 2.2f;
		if (eventValue.x > effectiveSliderXMin
				&& eventValue.x < effectiveSliderXMax)
			sliderConditionX0 = true;
		if (eventValue.y > effectiveSliderYMin
				&& eventValue.y < effectiveSliderYMax)
			sliderConditionY0 = true;

		if (sliderConditionX0 && sliderConditionY0) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true if the volume was touched
	 * 
	 */
	protected boolean isVolumeClicked(MotionEvent event, int pointerIndex) {
		// Mirror of the level-selector band below the position: from height/2.2 below to 1 unit
		// below, e.g. about -9.1 to -1 relative to the position for height 20.
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));

		boolean sliderConditionX0 = false;
		boolean sliderConditionY0 = false;

		float effectiveSliderXMin = visualObjectsMap.get("side_panel")
				.getPosition().x
				- visualObjectsMap.get("side_panel").getWidth() / 8;
		float effectiveSliderXMax = visualObjectsMap.get("side_panel")
				.getPosition().x
				+ visualObjectsMap.get("side_panel").getWidth();

		float effectiveSliderYMin = visualObjectsMap.get("side_panel")
				.getPosition().y
				- visualObjectsMap.get("side_panel").getHeight() / 2.2f;
		float effectiveSliderYMax = visualObjectsMap.get("side_panel")
				.getPosition().y
				- 1;
		if (eventValue.x > effectiveSliderXMin
				&& eventValue.x < effectiveSliderXMax)
			sliderConditionX0 = true;
		if (eventValue.y > effectiveSliderYMin
				&& eventValue.y < effectiveSliderYMax)
			sliderConditionY0 = true;

		if (sliderConditionX0 && sliderConditionY0) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true if the openFeint was touched
	 * 
	 */
	protected boolean isOpenFeintClicked(MotionEvent event, int pointerIndex) {
		// Lowest band, mirroring the restart band: from height/1.2 to height/2 below the panel
		// position, e.g. about -16.7 to -10 relative to it for height 20.
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));

		boolean sliderConditionX0 = false;
		boolean sliderConditionY0 = false;

		float effectiveSliderXMin = visualObjectsMap.get("side_panel")
				.getPosition().x
				- visualObjectsMap.get("side_panel").getWidth() / 8;
		float effectiveSliderXMax = visualObjectsMap.get("side_panel")
				.getPosition().x
				+ visualObjectsMap.get("side_panel").getWidth();

		float effectiveSliderYMin = visualObjectsMap.get("side_panel")
				.getPosition().y
				- visualObjectsMap.get("side_panel").getHeight() / 1.2f;
		float effectiveSliderYMax = visualObjectsMap.get("side_panel")
				.getPosition().y
				- visualObjectsMap.get("side_panel").getHeight() / 2;
		if (eventValue.x > effectiveSliderXMin
				&& eventValue.x < effectiveSliderXMax)
			sliderConditionX0 = true;
		if (eventValue.y > effectiveSliderYMin
				&& eventValue.y < effectiveSliderYMax)
			sliderConditionY0 = true;

		if (sliderConditionX0 && sliderConditionY0) {
			return true;
		} else
			return false;
	}

	/**
	 * Draws time counter
	 * 
	 * @param gl
	 */
	protected void drawTimeCounter(GL10 gl) {
		// One "timer_counter" sprite is moved, given a digit ID and drawn for each slot in turn,
		// so each set-position, set-ID and draw group must stay together.
		visualObjectsMap.get("timer_colon").draw(gl);
		// For gameTime of zero or more every condition holds, so all four digits are drawn with
		// leading zeros. Example: 1234 reads 12:34, 7 reads 00:07 and 12345 shows 23:45.
		if (gameTime >= 0) {
			visualObjectsMap.get("timer_counter").setPosition(firstTime);
			visualObjectsMap.get("timer_counter").setID(gameTime % 10);
			visualObjectsMap.get("timer_counter").draw(gl);
		}

		if (gameTime / 10 >= 0) {
			visualObjectsMap.get("timer_counter").setPosition(secondTime);
			visualObjectsMap.get("timer_counter").setID((gameTime / 10) % 10);
			visualObjectsMap.get("timer_counter").draw(gl);
		}

		if (gameTime / 100 >= 0) {
			visualObjectsMap.get("timer_counter").setPosition(thirdTime);
			visualObjectsMap.get("timer_counter").setID((gameTime / 100) % 10);
			visualObjectsMap.get("timer_counter").draw(gl);
		}

		if (gameTime / 1000 >= 0) {
			visualObjectsMap.get("timer_counter").setPosition(fourthTime);
			visualObjectsMap.get("timer_counter").setID((gameTime / 1000) % 10);
			visualObjectsMap.get("timer_counter").draw(gl);
		}
	}

	/**
	 * Returns true if the forward menu was touched
	 * 
	 */
	protected boolean isForwordTouched3(MotionEvent event, int pointerIndex) {
		// Fixed 10-by-10 square in view coordinates, x -43 to -33 and y 10 to 20, independent of
		// any visual object.
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));

		boolean sliderConditionX0 = false;
		boolean sliderConditionY0 = false;

		float effectiveSliderXMin = -43;
		float effectiveSliderXMax = -33;

		float effectiveSliderYMin = 10;
		float effectiveSliderYMax = 20;
		if (eventValue.x > effectiveSliderXMin
				&& eventValue.x < effectiveSliderXMax)
			sliderConditionX0 = true;
		if (eventValue.y > effectiveSliderYMin
				&& eventValue.y < effectiveSliderYMax)
			sliderConditionY0 = true;

		if (sliderConditionX0 && sliderConditionY0) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true if the backward menu was touched
	 * 
	 */
	protected boolean isBackOn1(MotionEvent event, int pointerIndex) {
		// Same x span as the forward square, but y runs from -19 to -9, below it.
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));

		boolean sliderConditionX0 = false;
		boolean sliderConditionY0 = false;

		float effectiveSliderXMin = -43;
		float effectiveSliderXMax = -33;

		float effectiveSliderYMin = -19;
		float effectiveSliderYMax = -9;
		if (eventValue.x > effectiveSliderXMin
				&& eventValue.x < effectiveSliderXMax)
			sliderConditionX0 = true;
		if (eventValue.y > effectiveSliderYMin
				&& eventValue.y < effectiveSliderYMax)
			sliderConditionY0 = true;

		if (sliderConditionX0 && sliderConditionY0) {
			return true;
		} else
			return false;
	}

	/**
	 * Expects x and y already in view coordinates; each call compares the touch angle around the
	 * steering icon with the previous one and moves calculatedAngle 4 degrees in the direction of
	 * rotation.
	 */
	protected void processDoubleMotionMoveForSteeringControl(float x, float y) {

		float x1 = x - visualObjectsMap.get("steering").getPosition().x;
		float y1 = y - visualObjectsMap.get("steering").getPosition().y;

		tmpAngle = 0;
		// atan covers only -90 to 90 degrees, so the quadrant fixes below place the angle in 0 to
		// 360: (-1, -1) gives 45 + 180 = 225 and (1, -1) gives -45 + 360 = 315. With x1 of 0 the
		// float division gives an infinity and atan returns ±90; with both offsets 0 it gives NaN,
		// which fails both comparisons below and leaves calculatedAngle unchanged.
		slope = y1 / x1;
		tmpAngle = (float) Math.atan(slope);
		tmpAngle = (float) Math.toDegrees(tmpAngle);

		if (x1 < 0 && y1 < 0)
			tmpAngle = tmpAngle + 180;
		if (x1 < 0 && y1 > 0)
			tmpAngle = tmpAngle + 180;
		if (x1 > 0 && y1 < 0)
			tmpAngle = tmpAngle + 360;

		ang2 = tmpAngle;

		// A rise of more than 1 degree since the last call (counterclockwise) raises
		// calculatedAngle, and a fall of more than 1 degree lowers it; smaller changes leave it as
		// is.
		// The change is taken the short way round, so 359 to 1 degrees is a rise of 2.
		if (ang1 - ang2 > 180)
			ang1 -= 360;
		else if (ang1 - ang2 < -180)
			ang1 += 360;
		if (ang1 - ang2 < -1) {
			if (calculatedAngle < 90) {
				calculatedAngle = calculatedAngle + 4;
			}
		} else if (ang1 - ang2 > 1) {
			if (calculatedAngle > -90) {
				calculatedAngle = calculatedAngle - 4;
			}
		}

		steeringAngle = (float) Math.toRadians(calculatedAngle);
		steeringAngle = (float) (steeringAngle / (Math.PI / MAX_STEER_ANGLE));
		// Saved last so the next call compares against this sample; storing it before the
		// comparison would make the difference always zero.
		ang1 = ang2;

	}

	/**
	 * Returns the angle in degrees, counterclockwise from +x, of the car's centre as seen from the
	 * destination's centre, using the same quadrant correction as the steering code; the pieces
	 * stay in xValue, yValue and carDestAngle. Example: a car at (-3, -3) relative to the
	 * destination gives 45 + 180 = 225, and (10, 0) gives 0.
	 */
	protected float findDirection() {

		yValue = getPhysicsWorld().getBody("car").getWorldCenter().y
				- getPhysicsWorld().getBody("final_destination")
						.getWorldCenter().y;

		xValue = getPhysicsWorld().getBody("car").getWorldCenter().x
				- getPhysicsWorld().getBody("final_destination")
						.getWorldCenter().x;

		carDestAngle = 0f;
		carDestinationSlop = yValue / xValue;
		carDestAngle = (float) Math.atan(carDestinationSlop);
		carDestAngle = (float) Math.toDegrees(carDestAngle);

		if (xValue < 0 && yValue < 0)
			carDestAngle = carDestAngle + 180;
		if (xValue < 0 && yValue > 0)
			carDestAngle = carDestAngle + 180;
		if (xValue > 0 && yValue < 0)
			carDestAngle = carDestAngle + 360;

		return carDestAngle;

	}

	public void setOnGameResume(boolean onGameResume) {
		this.onGameResume = onGameResume;
	}

	public boolean isOnGameResume() {
		return onGameResume;
	}

	/**
	 * The box spans the icon position plus or minus its width and height, so those act as
	 * half-extents: an icon at (10, 5) with width 2 and height 3 accepts x between 8 and 12 and y
	 * between 2 and 8. Returns false when controlIcon has no entry in visualObjectsMap.
	 */
	protected boolean isControlClicked(final MotionEvent event,
			final int pointerIndex, String controlIcon) {

		boolean isForwordOrBackward = false;
		final Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));

		if (visualObjectsMap.get(controlIcon) != null) {

			boolean sliderConditionX0 = false;
			boolean sliderConditionY0 = false;

			float effectiveSliderXMin = -visualObjectsMap.get(controlIcon)
					.getWidth() + visualObjectsMap.get(controlIcon).getPosition().x;

			float effectiveSliderXMax = visualObjectsMap.get(controlIcon)
					.getWidth() + visualObjectsMap.get(controlIcon).getPosition().x;

			float effectiveSliderYMin = -visualObjectsMap.get(controlIcon)
					.getHeight() + visualObjectsMap.get(controlIcon).getPosition().y;
			float effectiveSliderYMax = visualObjectsMap.get(controlIcon)
					.getHeight() + visualObjectsMap.get(controlIcon).getPosition().y;

			// Increase the touch area of pause play icon
			if (controlIcon.equalsIgnoreCase("play_pause_button")) {
				// The name match ignores case, and with five units added on every side the example
				// icon above would accept x between 3 and 17.
				effectiveSliderXMin = effectiveSliderXMin - 5;
				effectiveSliderXMax = effectiveSliderXMax + 5;
				effectiveSliderYMin = effectiveSliderYMin - 5;
				effectiveSliderYMax = effectiveSliderYMax + 5;
			}

			if (eventValue.x > effectiveSliderXMin
					&& eventValue.x < effectiveSliderXMax) {
				sliderConditionX0 = true;
			}
			if (eventValue.y > effectiveSliderYMin
					&& eventValue.y < effectiveSliderYMax) {
				sliderConditionY0 = true;
			}

			if ((sliderConditionX0 && sliderConditionY0)) {
				isForwordOrBackward = true;
			}
		}
		return isForwordOrBackward;
	}

}
