/*
 * Runs one parking level: a player car made of a five-sided body and four box wheels in the shared
 * physics world, a blue car and an orange character that loop along fixed waypoint paths, and a
 * parking area where the car must come to rest. Setup has a fixed order: the setters supply the
 * obstacle map, final destination and handler, initPhysicalObjects builds bodies and joints and
 * consumes those objects, and initVisualObjects loads textures. Each frame, gameLogic applies
 * wheel forces, steering motors and path movement, updateObjectTransformation moves the camera and
 * sprites and runs the collision and completion checks, and draw renders the layers. Touch
 * handling only sets shared fields such as engineSpeed, steeringAngle and the pause and dialog
 * flags, which the frame methods then read. Outcomes are reported as numbered messages on
 * gameStateHandler.
 */
package com.valterel.level.customgamelevels;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;

import com.valterel.exception.GameException;
import com.valterel.level.GameLevel;
import com.valterel.mainactivitypackage.GameIntroScreen;
import com.valterel.mainactivitypackage.MainMenu;
import com.valterel.mainactivitypackage.MenuScreen;
import com.valterel.physics.object.PhysicsObject;
import com.valterel.physics.world.PhysicsWorld;
import com.valterel.utils.Constants;
import com.valterel.utils.ExtraFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.Distance;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.RevoluteJoint;

public class CustomGameLevel_16 extends GameLevel {

	/**
	 * World-space centre of the car at start, converted from the image coordinates passed to
	 * initPhysicalObjects; the body vertices and the four wheel start positions are all offsets
	 * from it.
	 */
	private Vec2 car_starting_position = null;
	/**
	 * Start positions of the four wheels, computed once in initPhysicalObjects and read by
	 * createWheels.
	 */
	private Vec2 leftRearWheelPosition = null;
	private Vec2 rightRearWheelPosition = null;
	private Vec2 leftFrontWheelPosition = null;
	private Vec2 rightFrontWheelPosition = null;
	/**
	 * Wheels sit on a circle of radius sqrt(8.18) ≈ 2.86 around the car centre. The front pair is
	 * at +/-atan(1.9/2.3) ≈ +/-0.690 rad (about 39.6°) from the heading, and the rear pair is at
	 * those angles plus π, so left rear ≈ 2.451 rad and right rear ≈ 3.832 rad. drawPlayerCar
	 * reuses the same constants to place the wheel sprites.
	 */
	final float wheelDistanceRadius = (float)Math.sqrt(8.18f);
	private final float LEFT_ANGLE = (float) Math.atan(1.9 / 2.3);
	private final float RIGHT_ANGLE = (float) Math.atan(-1.9 / 2.3);
	private final float LEFT_REAR_ANGLE = (float) (Math.atan(-1.9 / 2.3) + Math.PI);
	private final float RIGHT_REAR_ANGLE = (float) (Math.atan(1.9 / 2.3) + Math.PI);
	/**
	 * Starting heading in radians; drawing adds it to the angle read from the car body.
	 */
	private float carAngle;

	/**
	 * Force multiplier applied along each front wheel's heading in gameLogic: 250 or 350 forward,
	 * -250 in reverse, 0 when released. mspeed is scratch space for the steering motor speed.
	 */
	public float engineSpeed = 0;
	private float mspeed;

	/**
	 * Named bodies to create for the level, supplied by setGreenLandObjectMap; createGreenLand
	 * creates all of them and then sets this to null.
	 */
	private HashMap<String, PhysicsObject> obstacles = null;
	/**
	 * Parking area body, supplied by setFinalDestination; createFinalDestination creates it as
	 * final_destination and then sets this field to null.
	 */
	private PhysicsObject finalDestination;
	/**
	 * Revolute joints that steer the front wheels; gameLogic drives their motors and
	 * updateObjectTransformation reads the left one to turn the steering graphic.
	 */
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;
	private Handler gameStateHandler;
	/**
	 * Makes scoring happen only once, even though the car stays parked over many frames;
	 * initVisualObjects resets it for a new run.
	 */
	private boolean isGameCompleted;
	/**
	 * Screen offsets recomputed every frame: the background scrolls opposite the car until a
	 * camera bound is reached, after which the car sprite moves instead.
	 */
	private Vec2 carChangedPostion = new Vec2();
	private Vec2 bgChangedPosition = new Vec2();
	/**
	 * Crash state: one contact episode costs one life. pointOfCollision starts at (1000, 1000) so
	 * the first crash passes the moved-away test, and isCollision clears after 1000 ms without
	 * contact.
	 */
	private boolean isCollision = false;
	private Vec2 pointOfCollision = new Vec2(1000, 1000);
	private long lastCollisionTime;
	/**
	 * Distance query used by the wait checks of the path movers; forDis1 and forDis2 receive the
	 * closest points.
	 */
	private Distance dis;
	private Vec2 forDis1 = new Vec2();
	private Vec2 forDis2 = new Vec2();
	/**
	 * While true, processGameTouchControls ignores every touch; checkForLevelComplete sets it only
	 * when the car is parked without an active crash.
	 */
	private boolean showGameCompleteMessage;
	/**
	 * Waypoints of the two movers in world space, filled by createGameMoveableOjects.
	 */
	private ArrayList<Vec2> blueCarPathPoints = new ArrayList<Vec2>();
	private ArrayList<Vec2> orangeCharacterPathPoints = new ArrayList<Vec2>();
	/**
	 * Units per second; gameLogic moves each mover by speed/30 per step, so the blue car advances
	 * about 0.667 and the orange character 0.1 per step.
	 */
	private float blueCarSpeed = 20.0f;
	private float orangeCharacterSpeed = 3.0f;
	/**
	 * Index of the waypoint each mover is heading to. It reaches size1 or size2 after the last
	 * point, and that triggers a jump back to point 0.
	 */
	private int index1 = 0;
	private int index2 = 0;
	/**
	 * Scratch heading values, shared by both movers within one gameLogic call.
	 */
	private double initAngleDegree;
	private float angle1;
	private int size1;
	private int size2;
	private Vec2 blueCarPosition = new Vec2();
	private Vec2 orangeCharacterPosition = new Vec2();
	/**
	 * Position of the pause side panel; x starts at 52, slides toward 36 while paused and is reset
	 * to 52 on resume.
	 */
	private Vec2 slidePosion = new Vec2(52, 0);
	/**
	 * Scratch values for killOrthogonalVelocity; the local point (0,0) samples the velocity at the
	 * body origin.
	 */
	private Vec2 killOrthoLocalPoint = new Vec2(0, 0);
	private Vec2 killOrthoVelocity;
	private Vec2 killOrthoSidewaysAxis;
	/**
	 * Set on a crash so that draw shows the crash sprites; cleared when crash_2_sprite reaches
	 * frame 19.
	 */
	private boolean makeFire;
	/**
	 * Start and current points of the steering drag in GL coordinates; ACTION_MOVE steers only
	 * once click is set.
	 */
	private Vec2 click;
	private Vec2 moved;
	/**
	 * True while the accelerate or reverse control is held; level completion requires it to be
	 * false.
	 */
	private boolean keyPressed = false;
	/**
	 * Time of the last timer tick, so the clock advances at most once per second of wall time.
	 */
	private long lastTime = System.currentTimeMillis();
	/**
	 * Stays false until the first pedal press; until then draw shows the you marker.
	 */
	private boolean gameStarted = false;
	/**
	 * obstaclesCount counts contacts within one checkCollision call and is reset at its end.
	 * gameCrash blocks level completion while a crash episode is active.
	 */
	private short obstaclesCount = 0;
	private boolean gameCrash = false;
	boolean callcomplete = true;
	@Override
	public void initPhysicalObjects(ArrayList<String> obstacles,
			float carPositionX, float carPositionY, float carAngle) {
		// Physics runs at TIME_STEP (1/30 s) per step; the same value is restored on resume,
		// and a step of 0 freezes the world.
		dis = new Distance();
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
		// The list names every body that checkCollision tests against the car. A null or empty
		// list raises the exception, which is caught here, leaving obstaclesName as it was.
		try {
			if (obstacles == null || obstacles.size() == 0)
				throw new GameException(
						"Please pass obstacles as ArrayList");
			else
				obstaclesName = obstacles;
		} catch (GameException e) {
			e.getMessage();
		}
		car_starting_position = convertImageToWorld(carPositionX, carPositionY);

		this.carAngle = carAngle;

		
		// Each wheel is at centre + r·(cos(a + carAngle), sin(a + carAngle)). Example with
		// carAngle 0 and the centre at (0,0): the left front wheel is at (2.86·cos 0.690, 2.86·sin
		// 0.690) ≈ (2.20, 1.82).
		leftRearWheelPosition  = new Vec2((float)(car_starting_position.x + wheelDistanceRadius * Math.cos(LEFT_REAR_ANGLE + carAngle)), (float)(car_starting_position.y + wheelDistanceRadius * Math.sin(LEFT_REAR_ANGLE + carAngle)));
		rightRearWheelPosition = new Vec2((float)(car_starting_position.x + wheelDistanceRadius * Math.cos(RIGHT_REAR_ANGLE + carAngle)), (float)(car_starting_position.y + wheelDistanceRadius * Math.sin(RIGHT_REAR_ANGLE + carAngle)));
		leftFrontWheelPosition  = new Vec2((float)(car_starting_position.x +  wheelDistanceRadius * Math.cos(LEFT_ANGLE + carAngle)), (float)(car_starting_position.y + wheelDistanceRadius * Math.sin(LEFT_ANGLE + carAngle)));
		rightFrontWheelPosition = new Vec2((float)(car_starting_position.x +  wheelDistanceRadius * Math.cos(RIGHT_ANGLE + carAngle)), (float)(car_starting_position.y + wheelDistanceRadius * Math.sin(RIGHT_ANGLE + carAngle)));
		
		// Order matters: the car and wheel bodies must exist under their names before the joints
		// look them up. Damping is set on the car body only after it is created, and it slows the
		// car once engineSpeed returns to 0.
		createCarBody();
		createWheels();
		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);
		// The front wheels get revolute joints, which are kept for the steering motors; the rear
		// wheels are attached with prismatic joints.
		leftJoint = makeRevoluteJointCarLeftwheel();
		rightJoint = makeRevoluteJointCarRightwheel();
		makeJointCarRearWheel();
		
		// Creates the obstacle bodies and the parking area; blue_car and orange_character must
		// already exist in the world by the time they are read below.
		createGreenLand();
		createFinalDestination();
		createGameMoveableOjects();
		
		// The mass of both movers is zeroed before gameLogic starts placing them directly with
		// setXForm along their paths.
		getPhysicsWorld().getBody("blue_car").m_mass = 0.0f;
		blueCarPosition = getPhysicsWorld().getBody("blue_car").getPosition();
		getPhysicsWorld().getBody("orange_character").m_mass = 0.0f;
		orangeCharacterPosition = getPhysicsWorld().getBody("orange_character").getPosition();


	}

	/**
	 *For car moving ojects
	 */
	private void createGameMoveableOjects() {
		// The blue car runs from (512,218) leftwards, down the column near x 459 and back right to
		// (512,435), in image coordinates; after the last point it is snapped back to the first.
		blueCarPathPoints = new ArrayList<Vec2>();
		blueCarPathPoints.add(convertImageToWorld(512.0f, 218.0f));
		blueCarPathPoints.add(convertImageToWorld(475.0f, 218.0f));		
		blueCarPathPoints.add(convertImageToWorld(470.0f, 219.0f));
		blueCarPathPoints.add(convertImageToWorld(466.0f, 220.0f));
		blueCarPathPoints.add(convertImageToWorld(460.0f, 229.0f));
		blueCarPathPoints.add(convertImageToWorld(459.0f, 239.0f));
		blueCarPathPoints.add(convertImageToWorld(459.0f, 402.0f));
		blueCarPathPoints.add(convertImageToWorld(467.0f, 421.0f));
		blueCarPathPoints.add(convertImageToWorld(477.0f, 430.0f));
		blueCarPathPoints.add(convertImageToWorld(488.0f, 435.0f));
		blueCarPathPoints.add(convertImageToWorld(512.0f, 435.0f));
		
		// size1 and size2 are cached so gameLogic can detect the wrap with index == size.
		size1 = blueCarPathPoints.size();
				
		orangeCharacterPathPoints = new ArrayList<Vec2>();
		// The orange character walks from (325,280) to (225,280) and is then snapped back to the
		// start.
		orangeCharacterPathPoints.add(convertImageToWorld(325.0f, 280.0f));
		orangeCharacterPathPoints.add(convertImageToWorld(225.0f, 280.0f));
		size2 = orangeCharacterPathPoints.size();

		
	}

	/**
	 * For final Destination body in Physics environment
	 */
	private void createFinalDestination() {
		try {
			// With no destination set, the exception is caught and no final_destination body
			// exists; later frames check for that body before using it. After creation the field
			// is nulled, so getFinalDestination returns null from then on.
			if (finalDestination == null)
				throw new GameException(
						"FinalDestination is null..set final destination on LevelConstructor class");
			else {
				getPhysicsWorld().createBody("final_destination", finalDestination);
				finalDestination = null;
			}

		} catch (GameException e) {

		}
	}

	/**
	 * For greenland in Physics environment
	 */
	private void createGreenLand() {
		// Creates every body in the map under its own key, then drops the map;
		// setGreenLandObjectMap must be called again before another initPhysicalObjects.
		Iterator<String> greenLandObjNameItr = obstacles.keySet().iterator();
		while (greenLandObjNameItr.hasNext()) {
			String greenLandObjName = greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName, obstacles.get(greenLandObjName));
		}
		obstacles = null;
	}

	/**
	 * Joints for rear wheel for car in Physics environment
	 */
	private void makeJointCarRearWheel() {
		// Both rear wheels are attached to the car with prismatic joints and are never steered.
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("left_rear_wheel"), true, 0, 0);
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("right_rear_wheel"), true, 0, 0);
	}

	/**
	 * Joint between rightwheel and car in the Physics environment
	 */
	private RevoluteJoint makeRevoluteJointCarRightwheel() {
		// Right front wheel joint; the handle is kept so gameLogic can drive its motor toward
		// steeringAngle.
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("right_wheel"), true, 100, 0);
	}

	/**
	 * Joint between leftwheel and car in the Physics environment
	 */
	private RevoluteJoint makeRevoluteJointCarLeftwheel() {
		// Left front wheel joint; its angle also drives the steering graphic in
		// updateObjectTransformation.
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("left_wheel"), true, 100, 0);
	}

	/**
	 * Car body in the Physics environment
	 */
	private void createCarBody() {	
		// The polygon vertices already include the start position and carAngle, taken from
		// createCarFromPositionAndAngle.
		ArrayList<Vec2>vertices = createCarFromPositionAndAngle();
		PhysicsObject car = new PhysicsObject("polygon", vertices, null, 5f, 2.5f,
				carAngle, 0.07f, 0.0f, 1f, true, false);
		getPhysicsWorld().createBody("car", car);
	}

	/**
	 * four wheels of car (leftwheel, rightwheel, left_rear_wheel, and
	 * right_rear_wheel) in the Physics environment
	 */
	private void createWheels() {
		// All four wheels are 1.2 by 0.6 boxes at the starting heading. Only the body names
		// differ, and gameLogic, drawPlayerCar and checkForLevelComplete look the wheels up by
		// these names.
		PhysicsObject leftwheel = new PhysicsObject("box", null, leftFrontWheelPosition, 1.2f, 0.6f,
				this.carAngle, 0.0f, 0, 1f, true, false);
		getPhysicsWorld().createBody("left_wheel", leftwheel);

		PhysicsObject rightwheel = new PhysicsObject("box", null, rightFrontWheelPosition, 1.2f, 0.6f,
				this.carAngle, 0.0f, 0, 1f, true, false);
		getPhysicsWorld().createBody("right_wheel", rightwheel);

		PhysicsObject leftRearwheel = new PhysicsObject("box", null, leftRearWheelPosition, 1.2f, 0.6f,
				this.carAngle, 0.0f, 0, 1f, true, false);
		getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);

		PhysicsObject rightRearwheel = new PhysicsObject("box", null, rightRearWheelPosition, 1.2f, 0.6f,
				this.carAngle, 0.0f, 0, 1f, true, false);
		getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);
	}

	/**
	 * Load textures and texts of all visual objects
	 */

	@Override
	public void initVisualObjects(GL10 gl, Context mContext, float width,
			float height) {

		// Resets isGameCompleted so a new run can score again, then loads textures for objects and
		// dialogs by matching each name in visualTextureMap; texts and dialogs are optional.
		System.gc();
		isGameCompleted = false;

		// Respective calculation of how big or small screen on different device
		screenRespectRatio(width, height);
		Iterator<String> visualObjNameItr = visualObjectsMap.keySet().iterator();
		while (visualObjNameItr.hasNext()) {
			String visualObjName = visualObjNameItr.next();
			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext, visualTextureMap.get(visualObjName));	
		}
	
		if(visualTextMap != null) {
			Iterator<String> visualTextNameItr = visualTextMap.keySet().iterator();
			while (visualTextNameItr.hasNext()) {
				String visualTextName = visualTextNameItr.next();
				visualTextMap.get(visualTextName).loadText(gl, mContext, null);				
			}
		}
		
		if(visualDialogs != null) {
			Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
			while (visualDialogNameItr.hasNext()) {
				String visualDialogName = visualDialogNameItr.next();
				visualDialogs.get(visualDialogName).loadTexture(gl, mContext, visualTextureMap.get(visualDialogName));				
			}
		}
		
		
		// Places the colon of the timer display at colonPosition.
		visualObjectsMap.get("timer_colon").setPosition(colonPosition);
		System.gc();
	}

	/**
	 * Updating object in GL sync manner, to draw in GL
	 */

	@Override
	public void updateObjectTransformation() {
		// Every per-frame update is skipped while paused, so the timer, the sprites, and the
		// collision and completion checks all stop.
		if (!gamePlayPause) {
			
		

		// The camera follows the car while x is in (-16, 16): the background shifts by -x and the
		// car stays at screen centre. Past a bound, the background stops at +/-16 and the car
		// sprite moves by the overshoot; for example, a car at x = 20 gives a background of -16
		// and a car at 4.
		if (getPhysicsWorld().getBody("car").getWorldCenter().x < 16
				&& getPhysicsWorld().getBody("car").getWorldCenter().x > -16) {

			bgChangedPosition.x = -getPhysicsWorld().getBody("car")
					.getWorldCenter().x;
			carChangedPostion.x = 0;
		}

		else if (getPhysicsWorld().getBody("car").getWorldCenter().x <= -16) {
			bgChangedPosition.x = 16;
			carChangedPostion.x = getPhysicsWorld().getBody("car")
					.getWorldCenter().x + 16;
		} else if (getPhysicsWorld().getBody("car").getWorldCenter().x >= 16) {
			bgChangedPosition.x = -16;
			carChangedPostion.x = getPhysicsWorld().getBody("car")
					.getWorldCenter().x - 16;
		}

		// Same scheme vertically, between -32 and 1.5577449. For example, a car at y = -40 gives a
		// background of 32 and the car sprite at -8.
		if (getPhysicsWorld().getBody("car").getWorldCenter().y < 1.5577449f
				&& getPhysicsWorld().getBody("car").getWorldCenter().y > -32) {

			bgChangedPosition.y = -getPhysicsWorld().getBody("car")
					.getWorldCenter().y;
			carChangedPostion.y = 0;
		}

		else if (getPhysicsWorld().getBody("car").getWorldCenter().y <= -32) {
			bgChangedPosition.y = 32;
			carChangedPostion.y = getPhysicsWorld().getBody("car")
					.getWorldCenter().y + 32;
		} else if (getPhysicsWorld().getBody("car").getWorldCenter().y >= 1.5577449f) {
			bgChangedPosition.y = -1.5577449f;
			carChangedPostion.y = getPhysicsWorld().getBody("car")
					.getWorldCenter().y - 1.5577449f;
		}

		
		// The background never rotates; only its offset changes.
		visualObjectsMap.get("world_background").setPosition(bgChangedPosition);
		visualObjectsMap.get("world_background").setAngle(0);

		visualObjectsMap.get("car").setPosition(carChangedPostion);
		// The sprite angle is the body angle plus carAngle, converted to degrees.
		visualObjectsMap.get("car").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("car").getAngle() + carAngle));
		
		// The parking area sprite is its world position plus the background offset, so it scrolls
		// with the world.
		if (getPhysicsWorld().getBody("final_destination") != null) {
			visualObjectsMap.get("parking_area").setPosition(
					getPhysicsWorld().getBody("final_destination")
							.getWorldCenter().add(bgChangedPosition));			
		}


		// The joint angle is scaled by π/MAX_STEER_ANGLE, so a joint at MAX_STEER_ANGLE shows the
		// steering graphic turned 180°.
		visualObjectsMap.get("steering").setAngle(
				(float) Math.toDegrees(leftJoint.getJointAngle()
						* (Math.PI / MAX_STEER_ANGLE)));
		
		
		
		// Crash sprites follow the car's screen position so the fire appears on the car.
		if(visualObjectsMap.get("crash_sprite") != null) {			
			visualObjectsMap.get("crash_sprite").setPosition(carChangedPostion);
		}
		if(visualObjectsMap.get("crash_2_sprite") != null) {
			visualObjectsMap.get("crash_2_sprite").setPosition(carChangedPostion);
		}		
		
		if(visualObjectsMap.get("damage_indicator") != null && visualObjectsMap.get("damage_indicator_text") != null) {
			// Lives 3, 2, 1 and 0 map to indicator frames 0 to 3 and to their positions; any other
			// value leaves the previous display.
			if(MainMenu.playerLife == 3) {
				visualObjectsMap.get("damage_indicator").setPosition(Constants.PERFECT);
				visualObjectsMap.get("damage_indicator_text").setID(0);
				visualObjectsMap.get("damage_indicator_text").setPosition(Constants.PERFECT_TEXT);
			}
			else if(MainMenu.playerLife == 2) {
				visualObjectsMap.get("damage_indicator").setPosition(Constants.DENTED);	
				visualObjectsMap.get("damage_indicator_text").setID(1);
				visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DENTED_TEXT);
			}
			else if(MainMenu.playerLife == 1) {
				visualObjectsMap.get("damage_indicator").setPosition(Constants.DAMAGED);
				visualObjectsMap.get("damage_indicator_text").setID(2);
				visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DAMAGED_TEXT);
				}
			else if(MainMenu.playerLife == 0) {
				visualObjectsMap.get("damage_indicator").setPosition(Constants.WRECKED);	
				visualObjectsMap.get("damage_indicator_text").setID(3);
				visualObjectsMap.get("damage_indicator_text").setPosition(Constants.WRECKED_TEXT);
			}
		}
		// From level 6 on, gameTime counts once per wall second as minutes*100 + seconds: 58
		// becomes 59, then 59 becomes 100, and 159 becomes 200.
		if(MenuScreen.currentLevel >= 6) {
			if((System.currentTimeMillis() - lastTime) > 1000) {
				lastTime = System.currentTimeMillis();
				if(gameTime%100 == 59) {
					gameTime = ((gameTime / 100)+1)*100;
				} else {
					gameTime += 1;
				}
			}
		}
		
		// Movers are drawn at their physics positions plus the background offset.
		visualObjectsMap.get("blue_car").setPosition(getPhysicsWorld().getBody("blue_car").getPosition().add(bgChangedPosition));		
		visualObjectsMap.get("orange_character").setPosition(getPhysicsWorld().getBody("orange_character").getPosition().add(bgChangedPosition));

		
		// Completion is checked before collision in each frame, so a crash registered now affects
		// completion only from the next frame.
		checkForLevelComplete();
		checkCollision();

		// Car frame 3 is set by checkCollision when the last life is used, and it freezes the
		// world.
		if(visualObjectsMap.get("car").getID() == 3){		
			getPhysicsWorld().setTimestep(0.0f);
		}
		
		// Frame 19 ends the crash animation: the fire is hidden and rewound. If the car is in
		// frame 3, message 3 is sent only after the animation has finished.
		if (visualObjectsMap.get("crash_2_sprite").getID() >= 19) { 
			makeFire = false;
			visualObjectsMap.get("crash_2_sprite").setID(0);

			if (visualObjectsMap.get("car").getID() == 3) {
				gameCrash = false;
				gameStateHandler.sendEmptyMessage(3);
			}	
		}

		visualObjectsMap.get("direction_indicator").setAngle(findDirection());
		
		}
	}

	/**
	 * Remove all orthogonal velocity of body to flatten its moments
	 * 
	 * @param targetBody
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		// Keeps only the velocity component along the body's local x axis (column 1 of its
		// rotation): v' = (v·a)a. For example, an axis of (1,0) and a velocity of (3,2) give
		// (3,0), which removes sideways slide. clone keeps the scaling below from changing the
		// body's rotation matrix.
		killOrthoVelocity = targetBody
				.getLinearVelocityFromLocalPoint(killOrthoLocalPoint);
		killOrthoSidewaysAxis = targetBody.getXForm().R.col1.clone();
		float temp = killOrthoVelocity.x * killOrthoSidewaysAxis.x
				+ killOrthoVelocity.y * killOrthoSidewaysAxis.y;
		killOrthoSidewaysAxis.x = killOrthoSidewaysAxis.x * temp;
		killOrthoSidewaysAxis.y = killOrthoSidewaysAxis.y * temp;
		targetBody.setLinearVelocity(killOrthoSidewaysAxis);
	}

	/**
	 * code for controls on game screen Processing of game touch controls
	 */
	@Override
	public void processGameTouchControls(MotionEvent event, MediaPlayer mplayer) {
		// All touches are ignored while the car sits parked and the completion message is showing.
		if (!showGameCompleteMessage) {
			// ACTION_MASK strips the pointer index bits, so multi-touch events match the plain
			// action cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (!gamePlayPause) {
					// The first forward press gives 250 and later presses give 350, since tapCount
					// stops at 2. Reverse sets -250 and resets tapCount, so the next forward press
					// starts at 250 again.
					if (isForwordTouched3(event, 0)) {
						gameStarted = true;
						keyPressed = true;
						if (tapCount < 2) {
							tapCount++;
						}

						if (tapCount == 1) {
							engineSpeed = 250f;
						} else if (tapCount == 2) {
							engineSpeed = 350f;
						}
					} else if (isBackOn1(event, 0)) {
						gameStarted = true;
						keyPressed = true;
						engineSpeed = -250f;
						tapCount = 0;
					} else if (isSteeringTouched(event, 0)) {
						activePointerId = event.getPointerId(0);
						click = convertTouchToOpenGL(event.getX(), event
								.getY());
					} else {
						
						// -1 marks that no finger is steering.
						activePointerId = -1;
					}
				}

				// Checked whether or not the game is paused, so the button works mid-drive. The
				// step becomes 0 and the character animations freeze.
				if (isControlClicked(event, 0, "play_pause_button")) {
					gamePlayPause = true;		
					getPhysicsWorld().setTimestep(0.0f);
					if (visualObjectsMap.get("blue_character") != null) {
						visualObjectsMap.get("blue_character").disableSpriteAnimation();
					}
					if (visualObjectsMap.get("orange_character") != null) {
						visualObjectsMap.get("orange_character").disableSpriteAnimation();						
					}
					
				}
				// Pause menu: play resumes only when no confirmation dialog is open; restart and
				// level selection open confirmations; volume toggles the global sound flag; the
				// last check sends message 5.
				if (gamePlayPause) {
					if (isPlayClicked(event, 0)) {
						if (!restartPressed && !levelSelectionPressed) {							
							MainMenu.backPressedCount = 0;
							gamePlayPause = false;
						}	
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);	
						if (visualObjectsMap.get("blue_character") != null) {
							visualObjectsMap.get("blue_character").enableSpriteAnimation();
						}
						if (visualObjectsMap.get("orange_character") != null) {
							visualObjectsMap.get("orange_character").enableSpriteAnimation();						
						}
						
					}

					// Only one confirmation can be open at a time; a second request is ignored
					// while either flag is set.
					if (isRestartClicked(event, 0)) {
						if (restartPressed || levelSelectionPressed) {

						} else {
							restartPressed = true;
						}
					}

					if (isLevelSelectorClicked(event, 0)) {
						if (restartPressed || levelSelectionPressed) {

						} else {
							levelSelectionPressed = true;
						}
					}
					
					if(isVolumeClicked(event, 0)) {
						if (restartPressed || levelSelectionPressed) {

						} else {
							if(GameIntroScreen.isSound) {
								GameIntroScreen.isSound = false;
								mplayer.pause();
							} else {
								GameIntroScreen.isSound = true;				
								mplayer.start();
							}
						}
					}
					
					if (isOpenFeintClicked(event, 0)) {

						if (restartPressed || levelSelectionPressed) {

						} else {
							gameStateHandler.sendEmptyMessage(5);
						}

					}
				}

				// Confirmation answers: yes sends 2 for restart or 1 for level selection, and no
				// closes the dialog while the game stays paused.
				if (restartPressed) {
					if (isControlClicked(event, 0, "yes_button")) {
						gameStateHandler.sendEmptyMessage(2); 
					}

					else if (isControlClicked(event, 0, "no_button"))
						restartPressed = false;
				} else if (levelSelectionPressed) {
					if (isControlClicked(event, 0, "yes_button")) {
						gameStateHandler.sendEmptyMessage(1); 
					} else if (isControlClicked(event, 0, "no_button")) {
						levelSelectionPressed = false;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				try{
					// findPointerIndex gives -1 when the steering finger is gone; any exception
					// that follows is caught and the move is dropped.
					int pointerIndex = event.findPointerIndex(activePointerId);
				
					if(click != null) {
						if(isSteeringTouched(event, pointerIndex)) {
							moved = convertTouchToOpenGL(event.getX(pointerIndex), event
									.getY(pointerIndex));					
							processDoubleMotionMoveForSteeringControl(moved.x,moved.y);
						}					
						
					}
				} catch (Exception e) {
					
				}
				
				break;
			// The last finger lifting stops the engine and centres the steering target, and the
			// steering motors in gameLogic then pull the wheels back to 0.
			case MotionEvent.ACTION_UP:
				engineSpeed = 0;
				steeringAngle = 0.0f;
				calculatedAngle = 0;
				keyPressed = false;
				activePointerId = -1;

				// An ok_button release hides any visible dialog; for dilog_2 on level 5 it also
				// sends message 0.
				if (visualDialogs != null && visualDialogs.size() > 0) {
					Iterator<String> visualDialogNameItr = visualDialogs
							.keySet().iterator();
					while (visualDialogNameItr.hasNext()) {
						String visualDialogName = visualDialogNameItr.next();
						if (visualDialogs.get(visualDialogName).isVisible()) {
							if (isControlClicked(event, 0, "ok_button")) {
								visualDialogs.get(visualDialogName).setVisibility(
										false);
								if (visualDialogName.equals("dilog_2") && MenuScreen.currentLevel == 5) {
									gameStateHandler.sendEmptyMessage(0);
								}
							}
						}
					}
				}
				break;
			

			case MotionEvent.ACTION_POINTER_UP:
				// Index of the finger that changed, taken from the index bits of the action.
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					activePointerId = -1;
				}
				
				// Lifting a pedal finger stops the engine but keeps the steering; lifting the
				// steering finger centres the steering target.
				if (isForwordTouched3(event, pointerIndex)) {
					keyPressed = false;
					engineSpeed = 0.0f;
				} else if (isBackOn1(event, pointerIndex)) {
					keyPressed = false;
					engineSpeed = 0.0f;
				}

				if (isSteeringTouched(event, pointerIndex)) {
					steeringAngle = 0.0f;
					calculatedAngle = 0.0f;
				}
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger pressing down works like ACTION_DOWN, so the player can hold a
				// pedal and steer at once.
				pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				pointerId = event.getPointerId(pointerIndex);
				
				if (!gamePlayPause) {
					if (isForwordTouched3(event, pointerIndex)) {
						gameStarted = true;
						keyPressed = true;
						if (tapCount < 2) {
							tapCount++;
						}

						if (tapCount == 1) {
							engineSpeed = 250f;
						} else if (tapCount == 2) {
							engineSpeed = 350f;
						}
					} else if (isBackOn1(event, pointerIndex)) {
						gameStarted = true;
						keyPressed = true;
						engineSpeed = -250f;
						tapCount = 0;
					} 
					// Checked apart from the pedals, so the steering can be taken by the new
					// finger even while another finger drives.
					if(isSteeringTouched(event, pointerIndex)) {
						click = convertTouchToOpenGL(event.getX(pointerIndex), event
								.getY(pointerIndex));
						activePointerId = pointerId;
					}
				}

				// Same pause and confirmation handling as in ACTION_DOWN, except that resuming
				// does not reset MainMenu.backPressedCount.
				if (isControlClicked(event, pointerIndex, "play_pause_button")) {
					gamePlayPause = true;		
					getPhysicsWorld().setTimestep(0.0f);
					if (visualObjectsMap.get("blue_character") != null) {
						visualObjectsMap.get("blue_character").disableSpriteAnimation();
					}
					if (visualObjectsMap.get("orange_character") != null) {
						visualObjectsMap.get("orange_character").disableSpriteAnimation();						
					}
					
				}
				if (gamePlayPause) {
					if (isPlayClicked(event, pointerIndex)) {
						if (!restartPressed && !levelSelectionPressed) {							
							gamePlayPause = false;
						}	
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);	
						if (visualObjectsMap.get("blue_character") != null) {
							visualObjectsMap.get("blue_character").enableSpriteAnimation();
						}
						if (visualObjectsMap.get("orange_character") != null) {
							visualObjectsMap.get("orange_character").enableSpriteAnimation();						
						}
						
					}

					if (isRestartClicked(event, pointerIndex)) {
						if (restartPressed || levelSelectionPressed) {

						} else {
							restartPressed = true;
						}
					}

					if (isLevelSelectorClicked(event, pointerIndex)) {
						if (restartPressed || levelSelectionPressed) {

						} else {
							levelSelectionPressed = true;
						}
					}
					
					if(isVolumeClicked(event, pointerIndex)) {
						if (restartPressed || levelSelectionPressed) {

						} else {
							if(GameIntroScreen.isSound) {
								GameIntroScreen.isSound = false;
								mplayer.pause();
							} else {
								GameIntroScreen.isSound = true;				
								mplayer.start();
							}
						}
					}
					
					if (isOpenFeintClicked(event, pointerIndex)) {

						if (restartPressed || levelSelectionPressed) {

						} else {
							gameStateHandler.sendEmptyMessage(5);
						}

					}
				}

				if (restartPressed) {
					if (isControlClicked(event, pointerIndex, "yes_button")) {
						gameStateHandler.sendEmptyMessage(2); 
					}

					else if (isControlClicked(event, pointerIndex, "no_button"))
						restartPressed = false;
				} else if (levelSelectionPressed) {
					if (isControlClicked(event, pointerIndex, "yes_button")) {
						gameStateHandler.sendEmptyMessage(1); 
					} else if (isControlClicked(event, pointerIndex, "no_button")) {
						levelSelectionPressed = false;
					}
				}
				
				break;
			}
		}
	}

	/**
	 * The hit box spans the steering centre +/- size/0.8, that is 1.25 sizes each way. For
	 * example, a centre x of 10 and a width of 4 accept x in (5, 15), excluding the edges.
	 */
	private boolean isSteeringTouched(MotionEvent event, int pointerIndex) {
		boolean touched = false;
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));
		float effectiveSliderXMin = visualObjectsMap.get("steering").getPosition().x
				- (visualObjectsMap.get("steering").getWidth() / 0.8f);
		float effectiveSliderXMax = visualObjectsMap.get("steering").getPosition().x
				+ (visualObjectsMap.get("steering").getWidth() / 0.8f);
		float effectiveSliderYMin = visualObjectsMap.get("steering").getPosition().y
				- (visualObjectsMap.get("steering").getHeight() / 0.8f);
		float effectiveSliderYMax = visualObjectsMap.get("steering").getPosition().y
				+ (visualObjectsMap.get("steering").getHeight() / 0.8f);

		boolean sliderConditionX0 = ((eventValue.x > effectiveSliderXMin) && (eventValue.x < effectiveSliderXMax));
		boolean sliderConditionY0 = ((eventValue.y > effectiveSliderYMin) && (eventValue.y < effectiveSliderYMax));

		if (sliderConditionX0 && sliderConditionY0) {
			touched = true;
		}
		return touched;
	}

	/**
	 * Draw order sets the layering: world, parking area, player car, movers, effects, then HUD and
	 * dialogs last so they stay on top.
	 */
	@Override
	public void draw(GL10 gl) {
		visualObjectsMap.get("world_background").draw(gl);
		
		if(visualObjectsMap.get("parking_area") != null) {
			visualObjectsMap.get("parking_area").draw(gl);
		}
		
		drawPlayerCar(gl);
		
		visualObjectsMap.get("blue_car").draw(gl);
		visualObjectsMap.get("orange_character").draw(gl);
		
		
		// The you marker is shown until the first pedal press and bounces by flipping direction at
		// x 19.
		if (visualObjectsMap.get("you") != null && !gameStarted) {
			visualObjectsMap.get("you").draw(gl);
			
			if(visualObjectsMap.get("you").getPosition().x < 19.0f) {
				visualObjectsMap.get("you").getVelocity().setDirection(0);
			} else {
				visualObjectsMap.get("you").getVelocity().setDirection(180);
			}
		}		
	
		if(makeFire) {
			visualObjectsMap.get("crash_sprite").draw(gl);
			visualObjectsMap.get("crash_2_sprite").draw(gl);
			
		}		
		
		
		visualObjectsMap.get("steering").draw(gl);
		visualObjectsMap.get("acc_back").draw(gl);	
		visualObjectsMap.get("timer_image").draw(gl);
		
		
		this.drawTimeCounter(gl);
		
		if(visualObjectsMap.get("damagebar") != null && visualObjectsMap.get("damage_indicator") != null && visualObjectsMap.get("damage_indicator_text") != null) {
			visualObjectsMap.get("damagebar").draw(gl);
			visualObjectsMap.get("damage_indicator").draw(gl);
			visualObjectsMap.get("damage_indicator_text").draw(gl);
		}
		
		
		// A hardware back press pauses the game and freezes physics, and the flag is consumed
		// here.
		if(MainMenu.backPressed) {
			gamePlayPause = true;		
			getPhysicsWorld().setTimestep(0.0f);
			MainMenu.backPressed = false;
		}
		if (gamePlayPause) {
			visualObjectsMap.get("transparent_bg").draw(gl);
			
			// The side panel slides in 0.5 per frame from 52 to 36, which takes 32 frames.
			if(slidePosion.x > 36) {
				slidePosion.x -= 0.5f;
			}
			
			visualObjectsMap.get("side_panel").setPosition(slidePosion);
			visualObjectsMap.get("side_panel").draw(gl);
			
			if(visualObjectsMap.get("sound_button") != null) {
				
				if(!GameIntroScreen.isSound)				 
					visualObjectsMap.get("sound_button").setID(0);
				else
					visualObjectsMap.get("sound_button").setID(1);
				
				visualObjectsMap.get("sound_button").setPosition(slidePosion);
				visualObjectsMap.get("sound_button").draw(gl);
			}		
			
			MainMenu.backPressed = false;
		} else {			
			visualObjectsMap.get("play_pause_button").draw(gl);
			slidePosion.x = 52;
		}

		// The direction indicator appears only while the car is more than 35 units from the
		// parking shape; this needs the final_destination body.
		if (distanceCarParkingArea.distance(distanceVal1,distanceVal2, getPhysicsWorld().getBody("car").getShapeList(),
				getPhysicsWorld().getBody("car").getXForm(), getPhysicsWorld()
						.getBody("final_destination").getShapeList(),
				getPhysicsWorld().getBody("final_destination").getXForm()) > 35) {
			visualObjectsMap.get("direction_indicator").draw(gl);
		}
		if (restartPressed) {

			visualObjectsMap.get("restart_dialog").draw(gl);
			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		} else if (levelSelectionPressed) {
			visualObjectsMap.get("level_selection_dialog").draw(gl);
			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		}
	}

	/**
	 * Drawing Car with four wheels
	 */
	private void drawPlayerCar(GL10 gl) {
						
		// Places one shared wheel sprite four times on the same circle as in initPhysicalObjects,
		// around the car's screen position and at the body angle plus carAngle. Each wheel takes
		// its own body angle, and the car is drawn last so it covers the wheels.
		visualObjectsMap.get("car_wheel").setPosition(new Vec2(
				(float) (carChangedPostion.x + (wheelDistanceRadius * Math
						.cos(LEFT_ANGLE + getPhysicsWorld().getBody("car")
								.getAngle() + carAngle))),
				(float) (carChangedPostion.y + (wheelDistanceRadius * Math
						.sin(LEFT_ANGLE + getPhysicsWorld().getBody("car")
								.getAngle() + carAngle)))));

		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("left_wheel")
						.getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		
		visualObjectsMap.get("car_wheel").setPosition(new Vec2(
				(float) (carChangedPostion.x + (wheelDistanceRadius * Math
						.cos(RIGHT_ANGLE + getPhysicsWorld().getBody("car")
								.getAngle() + carAngle))),
				(float) (carChangedPostion.y + (wheelDistanceRadius * Math
						.sin(RIGHT_ANGLE + getPhysicsWorld().getBody("car")
								.getAngle() + carAngle)))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("right_wheel")
						.getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		
		
		visualObjectsMap.get("car_wheel").setPosition(new Vec2(
				(float) (carChangedPostion.x + (wheelDistanceRadius * Math
						.cos(LEFT_REAR_ANGLE + getPhysicsWorld().getBody("car")
								.getAngle() + carAngle))),
				(float) (carChangedPostion.y + (wheelDistanceRadius * Math
						.sin(LEFT_REAR_ANGLE + getPhysicsWorld().getBody("car")
								.getAngle() + carAngle)))));

		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("left_rear_wheel")
						.getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		
		visualObjectsMap.get("car_wheel").setPosition(new Vec2(
				(float) (carChangedPostion.x + (wheelDistanceRadius * Math
						.cos(RIGHT_REAR_ANGLE + getPhysicsWorld().getBody("car")
								.getAngle() + carAngle))),
				(float) (carChangedPostion.y + (wheelDistanceRadius * Math
						.sin(RIGHT_REAR_ANGLE + getPhysicsWorld().getBody("car")
								.getAngle() + carAngle)))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("right_rear_wheel")
						.getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
				

		visualObjectsMap.get("car").draw(gl);
	}

	/**
	 * Check collision b/w car and any object (greenland)
	 */
	private void checkCollision() {
		// Stops at the first obstacle touching the car, so at most one contact counts per frame.
		// Hitting orange_character destroys its body and hides its sprite.
		for (String obstacleName : obstaclesName) {
			if (getPhysicsWorld().getBody("car").isTouching(
					getPhysicsWorld().getBody(obstacleName))) {
				if(obstacleName.equalsIgnoreCase("orange_character")) {	
					getPhysicsWorld().world.destroyBody(getPhysicsWorld().getBody("orange_character"));
					visualObjectsMap.get("orange_character").setVisiblity(false);
				}
				obstaclesCount++;
				break;
			}

		}

		// Each frame of contact refreshes lastCollisionTime. A new crash needs no active episode
		// and a car centre more than 0.001 from the last crash point.
		if (obstaclesCount > 0) {
			lastCollisionTime = System.currentTimeMillis();
			if (!isCollision
					&& getPhysicsWorld().getBody("car").getWorldCenter()
							.sub(pointOfCollision).length() > 0.001) {						
				isCollision = true;
				pointOfCollision = getPhysicsWorld().getBody("car")
						.getWorldCenter().clone();
				makeFire = true;	
				gameCrash = true;			
				
		
				// On levels above 4, the car frame becomes 4 - lives before the decrement: 3 lives
				// give frame 1, 2 give frame 2, and 1 gives frame 3, which freezes the game.
				if(MenuScreen.currentLevel > 4 && MainMenu.playerLife > 0) {
					MainMenu.currentCarId = 4 - MainMenu.playerLife;			
					visualObjectsMap.get("car").setID(MainMenu.currentCarId);
				}				
			
				MainMenu.playerLife--;						
				
			}
		} else if ((System.currentTimeMillis() - lastCollisionTime) > 1000) {
			isCollision = false;	
			gameCrash = false;			
		}								
		obstaclesCount = 0;

	}

	/**
	 * Calculation to make screen respective
	 * 
	 * @param screenWidth
	 * @param screenHeight
	 */
	private void screenRespectRatio(float screenWidth, float screenHeight) {
		// The screen is treated as 96 by 60 world units; for example, a width of 1920 px gives a
		// widthRatio of 20.
		widthRatio = screenWidth / 96;
		heightRatio = screenHeight / 60;
	}

	/**
	 * The obstacle map must be set before initPhysicalObjects; after that call this returns null.
	 */
	public HashMap<String, PhysicsObject> getGreenLandObjectMap() {
		return obstacles;
	}

	public void setGreenLandObjectMap(
			HashMap<String, PhysicsObject> greenLandObjectMap) {
		this.obstacles = greenLandObjectMap;
	}

	public void setFinalDestination(PhysicsObject finalDestination) {
		this.finalDestination = finalDestination;
	}

	public PhysicsObject getFinalDestination() {
		return finalDestination;
	}

	/**
	 * Must be set before play: the level sends 0 on completion, 1 and 2 on confirmed level
	 * selection and restart, 3 after the final crash, and 5 from the pause menu.
	 */
	public void setGameStateHandler(Handler gameStateHandler) {
		this.gameStateHandler = gameStateHandler;
	}

	/**
	 * For level complete function when car touch to parking area
	 */
	private void checkForLevelComplete() {
		// Parked means all four wheels touch final_destination, no pedal is held, and each
		// velocity axis is at most 0.5.
		if (getPhysicsWorld().getBody("final_destination") != null
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("left_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("right_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("left_rear_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("right_rear_wheel"))
				&& keyPressed == false
				&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().x) <= 0.5f
				&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().y) <= 0.5f) {
			

			if(!gameCrash)
				showGameCompleteMessage = true;
			
			if(!gameCrash && !isGameCompleted) {				
				int calculatedTime = 0;			
				// Converts minutes*100 + seconds into seconds; for example, 205 becomes 2·60 + 5 =
				// 125, and 45 stays 45.
				if(gameTime >= 100) {	
					calculatedTime = ((gameTime/100) * 60) + (gameTime - ((gameTime/100)*100));
				} else {
					calculatedTime = gameTime;
				}
				// Score is the current score minus the seconds, times 10, with a floor of 0. For
				// example, 300 - 125 = 175 gives 1750, and any result of 0 or less gives 0.
				MainMenu.currentScore = MainMenu.currentScore - calculatedTime;

				
				if(MainMenu.currentScore > 0)
					MainMenu.currentScore= MainMenu.currentScore * 10;
				else 
					MainMenu.currentScore = 0;
				
				isGameCompleted = true;
				// Completion is reported only while the car is not in frame 3, the state that
				// instead leads to message 3.
				if(visualObjectsMap.get("car").getID() < 3) {			
					gameStateHandler.sendEmptyMessage(0); 
				}
			}

		} else {
			showGameCompleteMessage = false;
		}
	}

	private ArrayList<Vec2> createCarFromPositionAndAngle() {
		// Vertices in polar form around the start position: the local points are (-4.8, 2.18),
		// (-4.8, -2.18), (4.0, -2.18), (4.8, 0) and (4.0, 2.18), with radii sqrt(27.7924),
		// sqrt(20.7524) and sqrt(23.04) = 4.8, each rotated by carAngle.
		float ang1 = (float) (Math.atan2( 2.180f, -4.800f ) + this.carAngle);
		float ang2 = (float) (Math.atan2( -2.180f, -4.800f ) + this.carAngle);
		float ang3 = (float) Math.atan2( -2.180f,  4.000f ) + this.carAngle;
		float ang4 = (float) Math.atan2( 0,  4.800f ) + this.carAngle;
		float ang5 = (float) Math.atan2( 2.180f,  4.000f ) + this.carAngle;
		ArrayList<Vec2>vertices = new ArrayList<Vec2>();
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(27.7924) * Math.cos(ang1)), (float) (car_starting_position.y + Math.sqrt(27.7924) * Math.sin(ang1))));
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(27.7924) * Math.cos(ang2)), (float) (car_starting_position.y + Math.sqrt(27.7924) * Math.sin(ang2))));
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(20.7524) * Math.cos(ang3)), (float) (car_starting_position.y + Math.sqrt(20.7524) * Math.sin(ang3))));
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(23.0400) * Math.cos(ang4)), (float) (car_starting_position.y + Math.sqrt(23.0400) * Math.sin(ang4))));
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(20.7524) * Math.cos(ang5)), (float) (car_starting_position.y + Math.sqrt(20.7524) * Math.sin(ang5))));
		return vertices;
	}

	@Override
	protected void gameLogic() {
		if (!gamePlayPause) {
			// Sideways slide is removed from all four wheels before the drive force is applied, so
			// the car moves along the wheel headings.
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_rear_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_rear_wheel"));

			// Only the front wheels are driven, each with its local x axis times engineSpeed
			// applied at its own position. For example, a heading of (0,1) at 250 gives a force of
			// (0,250).
			Vec2 ldirection = getPhysicsWorld().getBody("left_wheel").getXForm().R.col1
					.clone();
			ldirection.x = ldirection.x * this.engineSpeed;
			ldirection.y = ldirection.y * this.engineSpeed;

			Vec2 rdirection = getPhysicsWorld().getBody("right_wheel").getXForm().R.col1
					.clone();
			rdirection.x = rdirection.x * this.engineSpeed;
			rdirection.y = rdirection.y * this.engineSpeed;

			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection,
					getPhysicsWorld().getBody("left_wheel").getPosition());
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection,
					getPhysicsWorld().getBody("right_wheel").getPosition());					
			
			
			// The blue car waits while the player's car is close to it on the orange path
			if((dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("blue_car").getShapeList(),
					getPhysicsWorld().getBody("blue_car").getXForm(), getPhysicsWorld().getBody("car").getShapeList(),
					getPhysicsWorld().getBody("car").getXForm()) < 3.0f)
					&& getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("orange_path"))) {
				
			} else {
				
					// After the last waypoint, the body is snapped to the first point and movement
					// restarts from there.
					if (index1 == size1) {
						getPhysicsWorld().getBody("blue_car").setXForm(
								blueCarPathPoints.get(0), 0.0f);
						blueCarPosition = getPhysicsWorld().getBody("blue_car").getPosition();	
						index1 = 0;
					}
					
					try {
						// Heading comes in degrees from getMovementAngle; the sprite faces it
						// minus 180. The body is placed at blueCarPosition, and the position is
						// then advanced by speed/30 along the heading.
						initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld().getBody("blue_car").getPosition(), blueCarPathPoints.get(index1));
						angle1 = (float) Math.toRadians(initAngleDegree);
						visualObjectsMap.get("blue_car").setAngle((float)initAngleDegree-180);						
						getPhysicsWorld().getBody("blue_car").setXForm(blueCarPosition, angle1);
						blueCarPosition.x += blueCarSpeed * Math.cos(angle1)* 1.0/30;
						blueCarPosition.y += blueCarSpeed * Math.sin(angle1)* 1.0/30;					
						
					} catch (Exception e) {
					} finally{
						// A waypoint counts as reached within 1.0 units; the blue car's 0.667 step
						// is smaller than that circle's 2.0 diameter, so it cannot jump past it.
						if(getPhysicsWorld().getBody("blue_car").getPosition().sub(blueCarPathPoints.get(index1)).length() < 1.0f) {
							index1++;
						}	
					}					
			}
			
			// The orange character stops and its animation freezes while the car is within 3.0 of
			// it and touching blue_path; otherwise it walks its two-point loop like the blue car.
			if((dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("orange_character").getShapeList(),
					getPhysicsWorld().getBody("orange_character").getXForm(), getPhysicsWorld().getBody("car").getShapeList(),
					getPhysicsWorld().getBody("car").getXForm()) < 3.0f)
					&& getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("blue_path"))) {
				visualObjectsMap.get("orange_character").disableSpriteAnimation();
			} else {	
				visualObjectsMap.get("orange_character").enableSpriteAnimation();
					if (index2 == size2) {
						getPhysicsWorld().getBody("orange_character").setXForm(
								orangeCharacterPathPoints.get(0), 0.0f);
						orangeCharacterPosition = getPhysicsWorld().getBody("orange_character").getPosition();	
						index2 = 0;
					}
					
					try {
						initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld().getBody("orange_character").getPosition(), orangeCharacterPathPoints.get(index2));
						angle1 = (float) Math.toRadians(initAngleDegree);
						// The orange sprite faces its heading plus 90 degrees.
						visualObjectsMap.get("orange_character").setAngle((float)initAngleDegree+90);	
						getPhysicsWorld().getBody("orange_character").setXForm(orangeCharacterPosition, angle1);
						orangeCharacterPosition.x += orangeCharacterSpeed * Math.cos(angle1)* 1.0/30;
						orangeCharacterPosition.y += orangeCharacterSpeed * Math.sin(angle1)* 1.0/30;					
						
					} catch (Exception e) {
					} finally{
						if(getPhysicsWorld().getBody("orange_character").getPosition().sub(orangeCharacterPathPoints.get(index2)).length() < 1.0f) {
							index2++;
						}	
					}					
			}					
					

			// Proportional steering: the motor speed is 2.5 times the gap to the target. For
			// example, a target of 0.5 and a joint at 0.1 give a speed of 1.0, and the speed falls
			// to 0 as the wheel arrives.
			mspeed = steeringAngle - leftJoint.getJointAngle();
			leftJoint.setMotorSpeed(mspeed * STEER_SPEED);

			mspeed = steeringAngle - rightJoint.getJointAngle();
			rightJoint.setMotorSpeed(mspeed * STEER_SPEED);
			
		}
	}
}
