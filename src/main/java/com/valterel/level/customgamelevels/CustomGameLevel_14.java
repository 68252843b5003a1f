/*
 * Runs one parking level on a JBox2D world: initPhysicalObjects builds a five-sided car body with
 * four box wheels, the obstacle and parking-area bodies, and two bodies that are stepped along
 * fixed waypoint paths. setGreenLandObjectMap and setFinalDestination must be called before
 * initPhysicalObjects, and setGameStateHandler before any message can be posted. Each tick,
 * gameLogic removes wheel slip, pushes and steers the front wheels and advances the path
 * followers. updateObjectTransformation then turns body positions into screen offsets and checks
 * for parking and collisions, and draw renders the layers back to front. Touch input only sets
 * engineSpeed, steeringAngle and the pause, restart and level-selection flags, and state changes
 * go out as numbered messages on gameStateHandler.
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

/**
 * Fields are shared between the physics tick (gameLogic), the per-frame update
 * (updateObjectTransformation), draw and touch handling; for example, carChangedPostion is written
 * in the update and read in draw to place the wheel sprites, and keyPressed is set by touch and
 * read by the parking check.
 */
public class CustomGameLevel_14 extends GameLevel {

	/**
	 * for time mesurement
	 */
	private long initTime = System.currentTimeMillis();

	/**
	 * Handler is created for game states
	 */
	private Handler gameStateHandler;

	/*
	 * // TEMPORARY_VARIABLES
	 */
	private Vec2 killOrthoLocalPoint = new Vec2(0, 0);
	/**
	 * Reused each tick to measure the gap between the car and the bike or the yellow character;
	 * forDis1 and forDis2 only receive the closest points, which are never read.
	 */
	private Distance dis;

	/**
	 * Indicates game started or not ,for car movement
	 */
	private boolean gameStarted = false;

	/**
	 * World-space anchor, converted from image coordinates, that the car vertices and all four
	 * wheel positions are offset from.
	 */
	private Vec2 car_starting_position = null;

	/**
	 * Wheel centres are computed once from car_starting_position, wheelDistanceRadius and the
	 * angle constants; createWheels places the wheel bodies there.
	 */
	private Vec2 leftRearWheelPosition = null;

	private Vec2 rightRearWheelPosition = null;

	private Vec2 leftFrontWheelPosition = null;

	private Vec2 rightFrontWheelPosition = null;

	/**
	 * Every wheel centre lies this far from the car centre, about 2.86 units. draw uses the same
	 * radius and angles, so the wheel sprites line up with the wheel bodies.
	 */
	final float wheelDistanceRadius = (float)Math.sqrt(8.18f);

	/**
	 * LEFT_ANGLE is a and RIGHT_ANGLE is -a; the rear constants are PI - a and PI + a. The four
	 * points therefore form a rectangle, with each rear wheel directly behind the front wheel on
	 * its side (same local y, opposite local x).
	 */
	private final float LEFT_ANGLE = (float)Math.atan(1.9 / 2.3);

	private final float RIGHT_ANGLE = (float)Math.atan(-1.9 / 2.3);

	private final float LEFT_REAR_ANGLE = (float)(Math.atan(-1.9 / 2.3) + Math.PI);

	private final float RIGHT_REAR_ANGLE = (float)(Math.atan(1.9 / 2.3) + Math.PI);

	// Initial angle of the car
	private float carAngle;

	/**
	 * Touch handling sets this to 0, 250, 350 or -250, and gameLogic multiplies it onto each front
	 * wheel's heading vector to get the driving force, so a negative value pushes backwards.
	 */
	public float engineSpeed = 0;

	/*
	 * // Final destination
	 */

	private PhysicsObject finalDestination;

	/*
	 * // Obstacle objects; their bodies are created in createGreenLand()
	 */
	private HashMap<String, PhysicsObject> obstacles = null;

	// To represent the change transformation of the Car

	private Vec2 carChangedPostion = new Vec2();

	/**
	 * Screen offset for everything drawn in world space: the background, roof, parking area, bike
	 * and yellow character all add it to their world positions, so the view scrolls with the car
	 * until the clamps in updateObjectTransformation are reached.
	 */
	private Vec2 bgChangedPosition = new Vec2();

	/**
	 * Latched on the first frame of contact so one crash costs a single life; it is cleared only
	 * after a full second with no contact.
	 */
	private boolean isCollision = false;

	/**
	 * Starts far from any reachable point so that the first collision always passes the movement
	 * test in checkCollision.
	 */
	private Vec2 pointOfCollision = new Vec2(1000, 1000);

	/**
	 * Set by a collision and cleared once crash_2_sprite reaches frame 19; while true, draw
	 * renders both crash sprites.
	 */
	private boolean makeFire;

	private Vec2 killOrthoVelocity;

	private Vec2 killOrthoSidewaysAxis;

	/**
	 * Ensures the score is adjusted and message 0 sent only once per level, even though the
	 * parking conditions stay true over many frames.
	 */
	private boolean isGameCompleted;

	/**
	 * While the car sits parked and uncrashed this is true, and processGameTouchControls then
	 * ignores every touch.
	 */
	private boolean showGameCompleteMessage;

	/**
	 * Time of the most recent frame with contact; checkCollision needs it before it can release
	 * the crash latch.
	 */
	private long lastCollisionTime;

	// Output points for the distance checks between the car and the moving objects

	private Vec2 forDis1 = new Vec2();

	private Vec2 forDis2 = new Vec2();

	/*
	 * // TEMPORARY VARIABLES
	 */
	private Vec2 slidePosion = new Vec2(52, 0);

	/*
	 * // Cross road objects
	 */

	private ArrayList<Vec2> bikePathPoints;

	/**
	 * Number of bike waypoints; when index1 reaches it, the bike is teleported back to the first
	 * point.
	 */
	private int size1;

	/**
	 * Index of the waypoint the bike is heading for; gameLogic advances it once the bike is within
	 * 1 unit of that point.
	 */
	private int index1 = 0;

	private ArrayList<Vec2> yellowCharacterPathPoints;

	private int size2;

	private int index2 = 0;

	/**
	 * Distance per second. gameLogic moves the bike by a thirtieth of it per tick, about 0.73
	 * units, which matches the 1/30 s timestep.
	 */
	private float bikeSpeed = 22f;

	private float yellowCharacterSpeed = 5.0f;

	private Vec2 bikePosition;

	private Vec2 yellowCharacterPosition;

	/**
	 * While true, the yellow character stays put; waitBeforeStart clears it 3000 ms after
	 * initTime.
	 */
	private boolean stopYellowCharacter;

	/**
	 * Scratch heading in degrees, shared by the yellow character and bike blocks in gameLogic. It
	 * is recomputed before each use, so neither block depends on the other's value.
	 */
	private double initAngleDegree;

	private float angle1;

	/**
	 * Parking is recognised only while this is false, so the car cannot finish the level while the
	 * accelerator or reverse is held.
	 */
	private boolean keyPressed = false;

	/**
	 * Timestamp of the last timer increment; updateObjectTransformation advances gameTime only
	 * when more than 1000 ms have passed since it.
	 */
	private long lastTime = System.currentTimeMillis();

	/**
	 * Steering error, recomputed per wheel, between the wanted steeringAngle and the joint's
	 * current angle.
	 */
	private float mspeed;

	/**
	 * Motorized joints for the two front wheels, kept so that gameLogic can drive them towards
	 * steeringAngle and the steering sprite can show the left joint's angle.
	 */
	private RevoluteJoint leftJoint;

	private RevoluteJoint rightJoint;
	
	/**
	 * Counts contacts found in the current frame; the loop breaks after the first hit, so it is at
	 * most 1, and it is reset to 0 at the end of every checkCollision.
	 */
	private short obstaclesCount = 0;
	
	/**
	 * True from a collision until a second with no contact has passed; while it is true, reaching
	 * the parking area neither shows the complete message nor scores.
	 */
	private boolean gameCrash = false;
	
	boolean callcomplete = true;

	/**
	 * Set by the first touch on the steering control; ACTION_MOVE steers only once it is non-null.
	 */
	private Vec2 click;

	/**
	 * Latest steering touch in OpenGL coordinates, passed to
	 * processDoubleMotionMoveForSteeringControl.
	 */
	private Vec2 moved;

	// Intilizing the world and level objects
	@Override
	public void initPhysicalObjects(ArrayList<String> obstacles, float carPositionX, float carPositionY, float carAngle) {
		// Created here rather than at field initialisation, so gameLogic must not run before
		// initPhysicalObjects.
		dis = new Distance();// Create distance obj

		// A 1/30 s step; the path followers move by speed/30 per tick to match, and resuming from
		// pause restores the same value.
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);// assign timestep value
		try {
			// On a null or empty list the GameException is caught just below, so obstaclesName
			// keeps whatever value it had and initialisation carries on.
			if (obstacles == null || obstacles.size() == 0) {
				throw new GameException("Please pass obstacles as ArrayList");
			}
			else {
				obstaclesName = obstacles;
			}

		} catch (GameException e) {
			e.getMessage();
		}
		// Posiiton to insert the car
		car_starting_position = convertImageToWorld(carPositionX, carPositionY);

		// Initial angle of the car
		this.carAngle = carAngle;

		// Create leftRearwheel
		leftRearWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius * Math.cos(LEFT_REAR_ANGLE + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius * Math.sin(LEFT_REAR_ANGLE + carAngle)));

		// Create rightRearWheel
		rightRearWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius * Math.cos(RIGHT_REAR_ANGLE + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius * Math.sin(RIGHT_REAR_ANGLE + carAngle)));

		// Create Leftfrontwheeel
		leftFrontWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius * Math.cos(LEFT_ANGLE + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius * Math.sin(LEFT_ANGLE + carAngle)));

		// Create RightfrontWheel
		rightFrontWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius * Math.cos(RIGHT_ANGLE + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius * Math.sin(RIGHT_ANGLE + carAngle)));

		/*
		 * // Car Body Creation
		 */
		createCarBody();

		/*
		 * // CarWheels & Revolute Joints
		 */

		createWheels();// Create wheels

		// Car Damping

		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		// The car body must exist before this point, because damping and every joint look it up by
		// the name "car".
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);

		// Both joints need the "car" and front wheel bodies already created; the returned joints
		// are kept for steering.
		leftJoint = makeRevoluteJointCarLeftwheel();// Make leftwheel revolution joint
		rightJoint = makeRevoluteJointCarRightwheel();// Make rightwheel revolutionjoint

		// The rear wheels are attached with prismatic joints and get no motor, so only the front
		// wheels are driven and steered.
		makeJointCarRearWheel();// Make rearwheel prismatic joint

		/*
		 * // Creating Grounds & Final destination
		 */

		createGreenLand();
		// The parking area must be a body before the first update, because checkForLevelComplete
		// and draw read "final_destination" by name.
		createFinalDestination();

		/*
		 * // CrossRoad Objects
		 */
		createGameMoveableOjects();

		/*
		 * // Physics Objects
		 */
		getPhysicsWorld().getBody("bike").m_mass = 0;
		// The bike's mass is zeroed and its position kept in bikePosition, which gameLogic
		// advances and writes back through setXForm each tick.
		bikePosition = getPhysicsWorld().getBody("bike").getPosition();

		getPhysicsWorld().getBody("yellow_character").m_mass = 0;
		// Same set-up as the bike: yellowCharacterPosition is the point that gameLogic advances
		// along the path.
		yellowCharacterPosition = getPhysicsWorld().getBody("yellow_character").getPosition();

	}

	/**
	 * Builds the two waypoint lists in world coordinates and records their sizes, which gameLogic
	 * compares against index1 and index2 to wrap each mover back to its first point.
	 */
	private void createGameMoveableOjects() {

		// Bike movements
		bikePathPoints = new ArrayList<Vec2>();
		// The bike route runs from the left edge along a straight, then through closely spaced
		// points that form bends, ending at the last point before it wraps.
		bikePathPoints.add(convertImageToWorld(1, 138));
		bikePathPoints.add(convertImageToWorld(300, 138));
		bikePathPoints.add(convertImageToWorld(308, 141));
		bikePathPoints.add(convertImageToWorld(316, 144));
		bikePathPoints.add(convertImageToWorld(501, 288));
		bikePathPoints.add(convertImageToWorld(504, 297));
		bikePathPoints.add(convertImageToWorld(501, 328));
		bikePathPoints.add(convertImageToWorld(501, 356));
		bikePathPoints.add(convertImageToWorld(505, 363));
		bikePathPoints.add(convertImageToWorld(512, 365));
		size1 = bikePathPoints.size();

		/*
		 * // Yellow Character Movements
		 */

		yellowCharacterPathPoints = new ArrayList<Vec2>();

		// Only two points: the character walks from the first point towards the second, then is
		// teleported back to the first once index2 reaches 2.
		yellowCharacterPathPoints.add(convertImageToWorld(167, 328));
		yellowCharacterPathPoints.add(convertImageToWorld(1, 280));
		size2 = yellowCharacterPathPoints.size();
	}

	/**
	 * Turns the PhysicsObject given to setFinalDestination into the "final_destination" body, then
	 * clears the field, so getFinalDestination returns null after initialisation. If no object was
	 * set, the exception is swallowed and no body is created.
	 */
	private void createFinalDestination() {
		// Create the parking area
		try {
			if (finalDestination == null) {
				throw new GameException("FinalDestination is null..set final destination on LevelConstructor class");
			} else {
				getPhysicsWorld().createBody("final_destination", finalDestination);
				finalDestination = null;

			}
		} catch (GameException e) {
		}
	}

	/*
	 * // Create green land area
	 */
	private void createGreenLand() {
		// Each map key becomes the name of a body; setGreenLandObjectMap must have been called
		// first, since the map is read here without a null check.
		Iterator<String> greenLandObjNameItr = obstacles.keySet().iterator();
		while (greenLandObjNameItr.hasNext()) {
			String greenLandObjName = greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName, obstacles.get(greenLandObjName));
		}
		// The map is cleared once the bodies exist, so getGreenLandObjectMap returns null after
		// initialisation.
		obstacles = null;
	}

	/**
	 * Make prismeticjoint between rear car & rearwheels
	 */
	private void makeJointCarRearWheel() {
		/*
		 * // Prismatic Joint between car and leftRearWheel & car & RightRearWheel
		 */
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("left_rear_wheel"), true, 0f, 0f);
		// Both rear wheels are joined to the car with the same arguments, so left and right behave
		// alike.
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("right_rear_wheel"), true, 0f, 0f);

	}

	/**
	 * Make revoluteJointWithMotor to Car rightfront wheel
	 */
	private RevoluteJoint makeRevoluteJointCarRightwheel() {
		// Same joint set-up as the left wheel; gameLogic gives both the same steering gain.
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("right_wheel"), true, 100f, 0f);

	}

	/**
	 * Make RevoluteJointWithMotor to Car LeftFrontwheel
	 */
	private RevoluteJoint makeRevoluteJointCarLeftwheel() {

		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("left_wheel"), true, 100f, 0f);

	}

	/**
	 * Create car physics Body
	 */
	private void createCarBody() {

		/*
		 * // Adding car Vertices
		 */
		ArrayList<Vec2> vertices = createCarFromPositionAndAngle();

		/*
		 * // Car Creation
		 */
		PhysicsObject car = new PhysicsObject("polygon", vertices, null, 5.4f, 2.8f, carAngle, 0.07f, 0f, 1, true, false);
		// Created from the rotated vertex list and carAngle; the rest of the class finds this body
		// by the name "car".
		getPhysicsWorld().createBody("car", car);

	}

	/**
	 * Create all the wheels of car
	 */
	private void createWheels() {
		/*
		 * // Create left Front Wheel
		 */

		PhysicsObject leftwheel = new PhysicsObject("box", null, leftFrontWheelPosition, 1.2f, 0.6f, carAngle, 0f, 0, 1, true, false);
		// All four wheels are 1.2 by 0.6 boxes rotated by carAngle, so they start aligned with the
		// car body.
		getPhysicsWorld().createBody("left_wheel", leftwheel);

		/*
		 * // Create rightFront wheel
		 */

		PhysicsObject rightwheel = new PhysicsObject("box", null, rightFrontWheelPosition, 1.2f, 0.6f, carAngle, 0f, 0, 1, true, false);
		getPhysicsWorld().createBody("right_wheel", rightwheel);

		/*
		 * // Create leftwheel for rear wheels
		 */

		PhysicsObject leftRearwheel = new PhysicsObject("box", null, leftRearWheelPosition, 1.2f, 0.6f, carAngle, 0f, 0, 1, true, false);
		getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);

		/*
		 * // Create rightRear wheel
		 */

		PhysicsObject rightRearwheel = new PhysicsObject("box", null, rightRearWheelPosition, 1.2f, 0.6f, carAngle, 0f, 0, 1, true, false);
		getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);

	}

	// Intitializing visual components
	@Override
	public void initVisualObjects(GL10 gl, Context mContext, float width, float height) {
		// Texture loading below can allocate heavily, so garbage collection is requested before
		// and after it.
		System.gc();
		// Reset here so that a re-initialised level can score again.
		this.isGameCompleted = false;
		// Calculate respective ratio of the screen
		screenRespectRatio(width, height);

		// Each visual object loads the texture stored under the same key in visualTextureMap, so
		// the two maps must share key names.
		Iterator<String> visualObjNameItr = visualObjectsMap.keySet().iterator();
		while (visualObjNameItr.hasNext()) {
			String visualObjName = visualObjNameItr.next();

			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext, visualTextureMap.get(visualObjName));
		}
		if (visualTextMap != null) {
			Iterator<String> visualTextNameItr = visualTextMap.keySet().iterator();
			while (visualTextNameItr.hasNext()) {
				String visualTextName = visualTextNameItr.next();

				// Text objects are loaded without a texture map, unlike the sprites and dialogs.
				visualTextMap.get(visualTextName).loadText(gl, mContext, null);// No need to pass the visualtexturemap
			}
		}

		if (visualDialogs != null) {
			Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
			while (visualDialogNameItr.hasNext()) {
				String visualDialogName = visualDialogNameItr.next();

				visualDialogs.get(visualDialogName).loadTexture(gl, mContext, visualTextureMap.get(visualDialogName));
			}
		}

		/*
		 * // Setting the Colon Position
		 */
		visualObjectsMap.get("timer_colon").setPosition(colonPosition);
		// Second collection request after all textures are loaded.
		System.gc();
	}

	// program is called for updating the objects transfromation
	@Override
	public void updateObjectTransformation() {
		// While paused nothing moves on screen, and collisions and parking are not checked.
		if (!gamePlayPause) {
			/*
			 * //Calculate Relative Position for the background and car movement; the
			 * background follows the car until the car gets a certain distance away from
			 * the middle of the screen
			 */

			if (getPhysicsWorld().getBody("car").getWorldCenter().x < 16
					&& getPhysicsWorld().getBody("car").getWorldCenter().x > -16) {
				// Inside the band -16 < x < 16 the background shifts opposite to the car and the
				// car stays at screen centre.
				bgChangedPosition.x = -getPhysicsWorld().getBody("car").getWorldCenter().x;
				carChangedPostion.x = 0;

			} else if (getPhysicsWorld().getBody("car").getWorldCenter().x <= -16) {
				// Past the left edge the background is clamped at 16 and the car moves instead;
				// for example, a car at x = -20 gives a background at 16 and the car drawn at -4.
				bgChangedPosition.x = 16;
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x + 16;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().x >= 16) {
				bgChangedPosition.x = -16;
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x - 16;
			}
			// Vertically
			if (getPhysicsWorld().getBody("car").getWorldCenter().y < 1.5577449f
					&& getPhysicsWorld().getBody("car").getWorldCenter().y > -32) {
				// Vertically the band is uneven, from -32 up to 1.5577449, and the clamping
				// follows the same pattern as the horizontal case.
				bgChangedPosition.y = -getPhysicsWorld().getBody("car").getWorldCenter().y;
				carChangedPostion.y = 0;

			} else if (getPhysicsWorld().getBody("car").getWorldCenter().y <= -32) {
				bgChangedPosition.y = 32;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y + 32;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().y >= 1.5577449f) {
				bgChangedPosition.y = -1.5577449f;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y - 1.5577449f;
			}

			visualObjectsMap.get("world_background").setPosition(bgChangedPosition);
			visualObjectsMap.get("world_background").setAngle(0f);

			visualObjectsMap.get("car").setPosition(carChangedPostion);
			// The sprite angle is the body angle plus the carAngle offset, converted from radians
			// to degrees for the renderer.
			visualObjectsMap.get("car").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("car").getAngle() + this.carAngle));

			// The roof moves with the background, so it stays fixed over the same part of the
			// level.
			visualObjectsMap.get("roof_1").setPosition(bgChangedPosition);
			if (getPhysicsWorld().getBody("final_destination") != null) {

				// The parking sprite is placed at the body's world centre shifted by the same
				// background offset.
				visualObjectsMap.get("parking_area")
						.setPosition(getPhysicsWorld().getBody("final_destination").getWorldCenter().add(bgChangedPosition));

			}

			// The joint angle is scaled by PI / MAX_STEER_ANGLE before the degree conversion, so a
			// joint at MAX_STEER_ANGLE turns the wheel sprite 180 degrees.
			visualObjectsMap.get("steering").setAngle((float) Math.toDegrees(leftJoint.getJointAngle() * (Math.PI / MAX_STEER_ANGLE)));
			/*
			 * // Crash fire particle effect
			 */
			if (visualObjectsMap.get("crash_sprite") != null) {
				// Both crash sprites follow the car's screen position, so the fire stays on the
				// car wherever it stops.
				visualObjectsMap.get("crash_sprite").setPosition(carChangedPostion);

			}
			
			if (visualObjectsMap.get("crash_2_sprite")!=null) {
				visualObjectsMap.get("crash_2_sprite").setPosition(carChangedPostion);
			}
			
			/*
			 * // Car Details
			 */

			if (visualObjectsMap.get("damage_indicator") != null && visualObjectsMap.get("damage_indicator_text") != null) {

				// Lives 3, 2, 1 and 0 map to indicator positions and text frames 0 to 3; any other
				// value leaves the indicator unchanged.
				if (MainMenu.playerLife == 3) {
					visualObjectsMap.get("damage_indicator").setPosition(Constants.PERFECT);
					visualObjectsMap.get("damage_indicator_text").setID(0);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.PERFECT_TEXT);
				} else if (MainMenu.playerLife == 2) {
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DENTED);
					visualObjectsMap.get("damage_indicator_text").setID(1);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DENTED_TEXT);
				} else if (MainMenu.playerLife == 1) {
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DAMAGED);
					visualObjectsMap.get("damage_indicator_text").setID(2);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DAMAGED_TEXT);
				} else if (MainMenu.playerLife == 0) {
					visualObjectsMap.get("damage_indicator").setPosition(Constants.WRECKED);
					visualObjectsMap.get("damage_indicator_text").setID(3);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.WRECKED_TEXT);
				}

			}

			/*
			 * // Set the timer
			 */

			if (MenuScreen.currentLevel >= 6) {
				// The timer runs only for levels 6 and above, advancing by one per full second
				// since lastTime.
				if ((System.currentTimeMillis() - lastTime) > 1000) {
					lastTime = System.currentTimeMillis();
					
					// gameTime holds minutes times 100 plus seconds; at 59 seconds it rolls over
					// to the next hundred, so 159 becomes 200.
					if (gameTime % 100 == 59) {
						gameTime = ((gameTime / 100) + 1) * 100;
					} else {
						gameTime++;
					}

				}
			}
			// Physics positions are world coordinates, so the background offset is added to draw
			// them in step with the scrolled map.
			visualObjectsMap.get("bike").setPosition(getPhysicsWorld().getBody("bike").getPosition().add(bgChangedPosition));

			visualObjectsMap.get("yellow_character").setPosition(getPhysicsWorld().getBody("yellow_character").getPosition().add(bgChangedPosition));

			/*
			 * // Game Logic
			 */
			// Check the level is completed or not
			checkForLevelComplete();

			// Runs after the parking check, so a crash found in this frame only affects parking
			// from the next frame on.
			checkCollision();

			// Car frame 3 is the wrecked state reached by the last life; the physics step is
			// stopped there.
			if (visualObjectsMap.get("car").getID() == 3) {
				getPhysicsWorld().setTimestep(0);
			}
			// When the second crash animation reaches frame 19 the fire is hidden and the
			// animation rewound. If the car is also on frame 3, the crash flag is cleared and
			// message 3 is posted.
			if(visualObjectsMap.get("crash_2_sprite").getID()>=19){
				makeFire = false;
				visualObjectsMap.get("crash_2_sprite").setID(0);
				if(visualObjectsMap.get("car").getID()==3){
					gameCrash = false;
					gameStateHandler.sendEmptyMessage(3);
				}
			}
			
			// The arrow is turned every frame, but draw shows it only while the car is more than
			// 35 units from the parking area.
			visualObjectsMap.get("direction_indicator").setAngle(findDirection());
		}
	}

	// Method to kill the orthogonal velocity of car wheels
	private void killOrthogonalVelocity(Body targetBody) {
		// Get the worldVelocity
		killOrthoVelocity = targetBody.getLinearVelocityFromLocalPoint(killOrthoLocalPoint);

		// Column 1 of the rotation matrix is the body's local x axis in world coordinates; it is
		// cloned so that scaling it below does not touch the body's transform.
		killOrthoSidewaysAxis = targetBody.getXForm().R.col1.clone();

		// The dot product is the velocity's component along that axis. Scaling the axis by it
		// keeps only that component, so with velocity (3, 4) and axis (1, 0) the new velocity is
		// (3, 0), and the drift across the wheel is dropped.
		float temp = (killOrthoVelocity.x * killOrthoSidewaysAxis.x + killOrthoVelocity.y * killOrthoSidewaysAxis.y);
		killOrthoSidewaysAxis.x = killOrthoSidewaysAxis.x * temp;
		killOrthoSidewaysAxis.y = killOrthoSidewaysAxis.y * temp;

		// The result replaces the wheel's velocity each tick; the engine force in gameLogic is
		// applied along the same axis.
		targetBody.setLinearVelocity(killOrthoSidewaysAxis);
	}

	// Touch controls are processed
	@Override
	public void processGameTouchControls(MotionEvent event, MediaPlayer mplayer) {
		// Once the parked-and-finished state is reached, every touch is ignored until the car
		// leaves that state.
		if (!showGameCompleteMessage) {
			// The action is masked so that multi-touch pointer-down and pointer-up events reach
			// their own cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				if (!gamePlayPause) {
					// The controls work only while unpaused, and each touch selects at most one of
					// accelerator, reverse or steering.
					if (isForwordTouched3(event, 0)) {
						this.gameStarted = true;
						this.keyPressed = true;
						// Each tap on the accelerator raises the speed, up to two steps
						if (tapCount < 2) {
							tapCount++;
						}
						if (tapCount == 1) {
							this.engineSpeed = 250;
						} else if (tapCount == 2) {
							this.engineSpeed = 350;
						}
						
					} else if (isBackOn1(event, 0)) {
						this.gameStarted = true;
						this.keyPressed = true;
						// Reverse force is fixed at -250, and resetting tapCount makes the next
						// forward tap start again at 250.
						this.engineSpeed = -250;
						tapCount = 0;
					} else if (isSteeringTouched(event, 0)) {
						// The steering touch's pointer id is remembered so that ACTION_MOVE can
						// find this finger among several.
						activePointerId = event.getPointerId(0);
						click = convertTouchToOpenGL(event.getX(), event.getY());
					} else {
						activePointerId = -1;
					}
				}

				// Play Pause Button

				if (isControlClicked(event, 0, "play_pause_button")) {
					gamePlayPause = true;
					// Pausing sets the physics step to zero, and the resume branch below restores
					// it to 1/30 s.
					getPhysicsWorld().setTimestep(0.0f);
					if (visualObjectsMap.get("blue_character") != null) {
						visualObjectsMap.get("blue_character").disableSpriteAnimation();
					}
					if (visualObjectsMap.get("orange_character") != null) {
						visualObjectsMap.get("orange_character").disableSpriteAnimation();
					}
				}
				if (gamePlayPause) {
					if (isPlayClicked(event, 0)) {
						// Resuming and the step are refused while a restart or level-selection
						// confirmation is open, although the character animations are still restored.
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
					// Each menu action requires that no confirmation dialog is already open, so
					// only one dialog can be pending.
					if (isRestartClicked(event, 0) && !restartPressed && !levelSelectionPressed) {
						restartPressed = true;

					}
					if (isLevelSelectorClicked(event, 0) && !restartPressed && !levelSelectionPressed) {
						levelSelectionPressed = true;
					}

					if (isVolumeClicked(event, 0) && !restartPressed && !levelSelectionPressed) {
						if (GameIntroScreen.isSound) {
							GameIntroScreen.isSound = false;
							mplayer.pause();

						} else {

							GameIntroScreen.isSound = true;
							mplayer.start();
						}
					}

					if (isOpenFeintClicked(event, 0) && !restartPressed && !levelSelectionPressed) {
						gameStateHandler.sendEmptyMessage(5);
					}

				}
				// The yes button posts message 2 for restart or 1 for level selection; the no
				// button only closes the dialog.
				if (restartPressed) {

					if (isControlClicked(event, 0, "yes_button")) {

						gameStateHandler.sendEmptyMessage(2);
					} else if (isControlClicked(event, 0, "no_button")) {
						restartPressed = false;
					}

				} else if (levelSelectionPressed) {

					if (isControlClicked(event, 0, "yes_button")) {

						gameStateHandler.sendEmptyMessage(1);
					} else if (isControlClicked(event, 0, "no_button")) {
						levelSelectionPressed = false;

					}
				}
				break;

			case MotionEvent.ACTION_UP:
				// Lifting the last finger stops the engine and centres the steering, whatever was
				// touched.
				engineSpeed = 0;
				this.steeringAngle = 0.0f;

				this.calculatedAngle = 0.0f;

				keyPressed = false;
				activePointerId = -1;
				// Any visible dialog whose ok_button is hit gets hidden; on level 5, closing
				// "dilog_2" also posts message 0.
				if (visualDialogs != null && visualDialogs.size() > 0) {
					Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
					while (visualDialogNameItr.hasNext()) {
						String visualDialogName = visualDialogNameItr.next();
						if (visualDialogs.get(visualDialogName).isVisible()) {

							if (isControlClicked(event, 0, "ok_button")) {

								visualDialogs.get(visualDialogName).setVisibility(false);
								if (visualDialogName.equals("dilog_2") && MenuScreen.currentLevel == 5) {
									gameStateHandler.sendEmptyMessage(0);
								}

							}
						}
					}

				}

				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// Extracts which pointer rose from the action bits, so that only that finger's
				// control is released.
				final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);

				if (pointerId == activePointerId) {
					activePointerId = -1;
				}
				// Lifting a finger from the accelerator or reverse cuts the engine but leaves
				// tapCount unchanged.
				if (isForwordTouched3(event, pointerIndex)) {
					this.keyPressed = false;
					engineSpeed = 0;
				} else if (isBackOn1(event, pointerIndex)) {
					this.keyPressed = false;
					engineSpeed = 0;
				}

				if (isSteeringTouched(event, pointerIndex)) {
					this.steeringAngle = 0.0f;

					this.calculatedAngle = 0.0f;
				}

				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {

				// A second finger can press accelerator or reverse and also steer, because these
				// checks here are not exclusive.
				final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);

				if (!gamePlayPause) {
					if (isForwordTouched3(event, pointerIndex)) {
						this.gameStarted = true;
						this.keyPressed = true;
						if (tapCount < 2) {
							tapCount++;
						}
						if (tapCount == 1) {
							this.engineSpeed = 250;
						} else if (tapCount == 2) {
							this.engineSpeed = 350;
						}
					} else if (isBackOn1(event, pointerIndex)) {
						this.gameStarted = true;
						this.keyPressed = true;
						this.engineSpeed = -250;
						tapCount = 0;
					}

					if (isSteeringTouched(event, pointerIndex)) {
						click = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
						activePointerId = pointerId;
					}
				}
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
					if (isRestartClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed) {
						restartPressed = true;

					}
					if (isLevelSelectorClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed) {
						levelSelectionPressed = true;
					}

					if (isVolumeClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed) {
						if (GameIntroScreen.isSound) {
							GameIntroScreen.isSound = false;
							mplayer.pause();

						} else {

							GameIntroScreen.isSound = true;
							mplayer.start();
						}
					}
					if (isOpenFeintClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed) {
						gameStateHandler.sendEmptyMessage(5);
					}

				}
				if (restartPressed) {

					if (isControlClicked(event, pointerIndex, "yes_button")) {

						gameStateHandler.sendEmptyMessage(2);
					} else if (isControlClicked(event, pointerIndex, "no_button")) {
						restartPressed = false;
					}

				} else if (levelSelectionPressed) {

					if (isControlClicked(event, pointerIndex, "yes_button")) {

						gameStateHandler.sendEmptyMessage(1);
					} else if (isControlClicked(event, pointerIndex, "no_button")) {
						levelSelectionPressed = false;

					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:

				try {
					// When no steering pointer is active the index is invalid; any exception from
					// the lookup is swallowed so the move is ignored.
					final int pointerIndex = event.findPointerIndex(activePointerId);

					if (click != null && isSteeringTouched(event, pointerIndex)) {
						moved = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
						processDoubleMotionMoveForSteeringControl(moved.x, moved.y);
					}

				} catch (Exception e) {
				}

				break;

			}
		}
	}

	/**
	 * Hit test for the steering control in OpenGL coordinates; the accepted box is larger than the
	 * sprite.
	 */
	private boolean isSteeringTouched(MotionEvent event, int index) {
		boolean inSliderX = false, inSliderY = false;

		Vec2 eventValue;
		// The bounds run width / 0.8 on either side of the sprite centre, so a sprite 4 units wide
		// accepts touches within 5 units of its centre.
		eventValue = convertTouchToOpenGL(event.getX(index), event.getY(index));

		// Slider calculations
		float effectiveSliderXMin = visualObjectsMap.get("steering").getPosition().x - ((visualObjectsMap.get("steering").getWidth()) / 0.8f);
		float effectiveSliderXMax = visualObjectsMap.get("steering").getPosition().x + ((visualObjectsMap.get("steering").getWidth()) / 0.8f);

		float effectiveSliderYMin = visualObjectsMap.get("steering").getPosition().y - ((visualObjectsMap.get("steering").getHeight()) / 0.8f);
		float effectiveSliderYMax = visualObjectsMap.get("steering").getPosition().y + ((visualObjectsMap.get("steering").getHeight()) / 0.8f);

		// Now Compare
		if (eventValue.x > effectiveSliderXMin && eventValue.x < effectiveSliderXMax) {

			inSliderX = true;
		}

		if (eventValue.y > effectiveSliderYMin && eventValue.y < effectiveSliderYMax) {

			inSliderY = true;
		}

		// Check In Slider
		if (inSliderX && inSliderY) {

			return true;

		} else {
			return false;
		}

	}

	/**
	 * Draw order sets the layering: background, parking area, wheels, car, movers, roof, effects,
	 * controls, then dialogs on top.
	 */
	@Override
	public void draw(GL10 gl) {
		visualObjectsMap.get("world_background").draw(gl);
		/*
		 * // Draw the parking area
		 */
		if (visualObjectsMap.get("parking_area") != null) {
			visualObjectsMap.get("parking_area").draw(gl);
		}

		/*
		 * // Draw the car & the component
		 */
		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(LEFT_ANGLE + getPhysicsWorld().getBody("car").getAngle() + this.carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(LEFT_ANGLE + getPhysicsWorld().getBody("car").getAngle() + this.carAngle))));
		// The one car_wheel sprite is moved, turned to each wheel body's angle and drawn four
		// times; the positions use the same radius and angles as initPhysicalObjects, rotated by
		// the car's current angle.
		visualObjectsMap.get("car_wheel")
				.setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("left_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(RIGHT_ANGLE + getPhysicsWorld().getBody("car").getAngle() + this.carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(RIGHT_ANGLE + getPhysicsWorld().getBody("car").getAngle() + this.carAngle))));
		visualObjectsMap.get("car_wheel")
				.setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("right_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(LEFT_REAR_ANGLE + getPhysicsWorld().getBody("car").getAngle() + this.carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(LEFT_REAR_ANGLE + getPhysicsWorld().getBody("car").getAngle() + this.carAngle))));
		visualObjectsMap.get("car_wheel")
				.setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("left_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(RIGHT_REAR_ANGLE + getPhysicsWorld().getBody("car").getAngle() + this.carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(RIGHT_REAR_ANGLE + getPhysicsWorld().getBody("car").getAngle() + this.carAngle))));
		visualObjectsMap.get("car_wheel")
				.setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("right_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		// The car is drawn after the wheels so the body covers their inner halves.
		visualObjectsMap.get("car").draw(gl);

		/*
		 * // Draw the cross road objects
		 */
		visualObjectsMap.get("bike").draw(gl);
		// Movers are drawn before the roof, so they pass underneath it.
		visualObjectsMap.get("yellow_character").draw(gl);

		/*
		 * // Draw the roof of the car
		 */

		visualObjectsMap.get("roof_1").draw(gl);

		// The "you" marker shows only until the first accelerator or reverse touch.
		if (visualObjectsMap.get("you") != null && !gameStarted) {
			visualObjectsMap.get("you").draw(gl);
			// Its direction flips to 0 degrees once x drops below -37, and back to 180 degrees
			// otherwise, so it bounces around that edge.
			if(visualObjectsMap.get("you").getPosition().x< -37){
				visualObjectsMap.get("you").getVelocity().setDirection(0.0f);
			}else{
				visualObjectsMap.get("you").getVelocity().setDirection(180.0f);
			}
			
		}

		/*
		 * // Draw the crash particle effect
		 */

		if (makeFire) {
			// Both crash sprites are drawn only while makeFire is set.
			visualObjectsMap.get("crash_sprite").draw(gl);
			visualObjectsMap.get("crash_2_sprite").draw(gl);
		}

		/*
		 * // Draw the Controls
		 */
		visualObjectsMap.get("steering").draw(gl);
		visualObjectsMap.get("acc_back").draw(gl);
		visualObjectsMap.get("timer_image").draw(gl);
		// draw timer
		drawTimeCounter(gl);

		if (visualObjectsMap.get("damagebar") != null && visualObjectsMap.get("damage_indicator") != null && visualObjectsMap.get("damage_indicator_text") != null) {
			visualObjectsMap.get("damagebar").draw(gl);
			visualObjectsMap.get("damage_indicator").draw(gl);
			visualObjectsMap.get("damage_indicator_text").draw(gl);
		}

		// Back key pauses the game
		if (MainMenu.backPressed) {
			// The back key pauses like the pause button, and the flag is consumed so it acts once.
			gamePlayPause = true;
			getPhysicsWorld().setTimestep(0);
			
			MainMenu.backPressed = false;
			
		}
		if (!gamePlayPause) {
			visualObjectsMap.get("play_pause_button").draw(gl);
			// Resetting to 52 while playing makes the side panel slide in from the same place on
			// each pause.
			slidePosion.x=52;
		} else {
			// Draw side panel for game pause
			visualObjectsMap.get("transparent_bg").draw(gl);
			
				// The panel moves 0.5 per frame from 52 to 36, which takes 32 frames.
				if (slidePosion.x > 36) {
					slidePosion.x -= 0.5f;

				}
			visualObjectsMap.get("side_panel").setPosition(slidePosion);
			visualObjectsMap.get("side_panel").draw(gl);
			// Set sound button

			if (visualObjectsMap.get("sound_button") != null) {

				// Sound button frame 0 means sound off and frame 1 means sound on; the button
				// rides with the sliding panel.
				if (!GameIntroScreen.isSound) {
					visualObjectsMap.get("sound_button").setID(0);

				} else {
					visualObjectsMap.get("sound_button").setID(1);
				}

				visualObjectsMap.get("sound_button").setPosition(slidePosion);
				visualObjectsMap.get("sound_button").draw(gl);
			}

			MainMenu.backPressed = false;
		}

		/*
		 * // Draw the direction indicator
		 */

		if (distanceCarParkingArea.distance(distanceVal1, distanceVal2, getPhysicsWorld().getBody("car").getShapeList(), getPhysicsWorld().getBody("car").getXForm(), getPhysicsWorld().getBody("final_destination").getShapeList(), getPhysicsWorld()
				.getBody("final_destination").getXForm()) > 35) {
			// Drawn only when the car is more than 35 units from the parking area, measured
			// between the two bodies' shapes.
			visualObjectsMap.get("direction_indicator").draw(gl);
		}
		
		/*
		 * // Draw dialogs
		 */
		if (restartPressed) {
			// Only one confirmation dialog is drawn, and restart takes priority, matching the
			// touch handler.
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
	 * Detects car contact with any named obstacle, spends one life per crash and keeps a
	 * one-second latch so that a lasting contact is not counted again.
	 */
	private void checkCollision() {

		// Check collision
		for (String obstacleName : obstaclesName) {
			// Only the first obstacle touched is counted, because of the break.
			if (getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody(obstacleName))) {
				// Hitting the yellow character destroys its body and hides its sprite, so it
				// cannot collide again.
				if (obstacleName.equalsIgnoreCase("yellow_character")) {
					getPhysicsWorld().world.destroyBody(getPhysicsWorld().getBody("yellow_character"));
					visualObjectsMap.get("yellow_character").setVisiblity(false);

				}
				obstaclesCount++;
				break;
			}
		}
		if (obstaclesCount > 0) {
			lastCollisionTime = System.currentTimeMillis();
			// A new crash needs the latch to be open and the car to have moved more than 0.001
			// from the last crash point.
			if (!isCollision && getPhysicsWorld().getBody("car").getWorldCenter().sub(pointOfCollision).length() > 0.001) {
				isCollision = true;
				pointOfCollision = getPhysicsWorld().getBody("car").getWorldCenter().clone();
				makeFire = true;
				gameCrash = true;
				// From level 5 on, the car sprite changes with lives left: 3 lives gives frame 1,
				// 2 gives frame 2 and 1 gives frame 3.
				if (MenuScreen.currentLevel > 4 && MainMenu.playerLife > 0) {
					MainMenu.currentCarId = 4 - MainMenu.playerLife;
					visualObjectsMap.get("car").setID(MainMenu.currentCarId);
				}
				// A life is lost on every new crash at any level, even when the sprite is not
				// changed.
				MainMenu.playerLife--;
			}

		} else {
			// The latch opens only after more than 1000 ms without contact, which also clears
			// gameCrash.
			if (System.currentTimeMillis() - lastCollisionTime > 1000) {
				isCollision = false;
				gameCrash = false;
			}
		}
		
		// Cleared so that the next frame counts only its own contacts.
		obstaclesCount = 0;
	}

	/**
	 * Ratios map screen pixels to a 96 by 60 unit view; a 960-pixel-wide screen gives a widthRatio
	 * of 10.
	 */
	private void screenRespectRatio(float screenwidth, float screenHeight) {
		this.widthRatio = screenwidth / 96.0f;
		this.heightRatio = (screenHeight / 60.0f);

	}

	/**
	 * Return the greenLandObject map
	 */
	public HashMap<String, PhysicsObject> getGreenLandObjectMap() {
		// Returns null once initPhysicalObjects has turned the map into bodies.
		return this.obstacles;
	}

	/**
	 * Set the greenLand object map
	 */
	public void setGreenLandObjectMap(HashMap<String, PhysicsObject> greenLandObjectMap) {
		this.obstacles = greenLandObjectMap;
	}

	/**
	 * Must be called before initPhysicalObjects, because createFinalDestination reads and then
	 * clears this field.
	 */
	public void setFinalDestination(PhysicsObject finalDestination) {
		this.finalDestination = finalDestination;
	}

	/**
	 * Get the final destination
	 */
	public PhysicsObject getFinalDestination() {
		return this.finalDestination;
	}

	/**
	 * Set the GameHandler
	 * 
	 * @param gameStateHandler
	 */

	public void setGameStateHandler(Handler gameStateHandler) {
		// Every state message is posted through this handler, so it must be set before play or a
		// message will fail.
		this.gameStateHandler = gameStateHandler;

	}

	/**
	 * The level is complete when all four wheel bodies touch the parking area, no drive key is
	 * held and each velocity component is at most 0.5.
	 */
	private void checkForLevelComplete() {
		if (getPhysicsWorld().getBody("final_destination") != null
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_rear_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_rear_wheel"))
				&& !keyPressed && Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().x) <= 0.5f
				&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().y) <= 0.5f) {

			// A car that has just crashed can rest in the bay without the complete message until
			// the crash latch clears.
			if (!gameCrash) {
				showGameCompleteMessage = true;
			}

			// update the score of the game
			if (!gameCrash && !isGameCompleted) {
				// gameTime is converted from minutes*100+seconds to whole seconds; 205 becomes
				// 2*60+5 = 125.
				int calculatedTime =0;
				if(gameTime>=100){
					 calculatedTime = ((gameTime/100) * 60) + (gameTime - ((gameTime/100) * 100));	
				}else {
					calculatedTime = gameTime;
				}
				// Elapsed seconds come off the score, and a positive rest is multiplied by ten:
				// 300 with 125 seconds gives 175, then 1750. A rest of zero or less becomes 0.
				MainMenu.currentScore -= calculatedTime;

				if (MainMenu.currentScore > 0) {
					MainMenu.currentScore = MainMenu.currentScore * 10;

				} else {
					MainMenu.currentScore = 0;
				}

				// Set before the message, so later frames in the bay skip scoring.
				isGameCompleted = true;
				// A car on frame 3 or later is scored but posts no completion message.
				if (visualObjectsMap.get("car").getID() < 3) {
					gameStateHandler.sendEmptyMessage(0);
				}
			}

		}else{
			// Leaving the bay conditions hides the message again and lets touches through.
			showGameCompleteMessage = false;
		}
	}

	/**
	 * Builds the car polygon by rotating five local points by carAngle around
	 * car_starting_position. The radii are their distances from the centre: sqrt(27.7924) for
	 * (-4.8, ±2.18), sqrt(20.7524) for (4, ±2.18) and sqrt(23.04) for (4.8, 0), giving a box with
	 * a pointed front.
	 */
	private ArrayList<Vec2> createCarFromPositionAndAngle() {
		float ang1 = (float) (Math.atan2(2.18f, -4.8f) + this.carAngle);
		float ang2 = (float) (Math.atan2(-2.18f, -4.8f) + this.carAngle);
		float ang3 = (float) Math.atan2(-2.18f, 4.0) + this.carAngle;
		float ang4 = (float) Math.atan2(0.0, 4.8f) + this.carAngle;
		float ang5 = (float) Math.atan2(2.18f, 4.0) + this.carAngle;

		ArrayList<Vec2> vertices = new ArrayList<Vec2>();
		// Vertices go counterclockwise: rear left, rear right, front right, nose, front left.
		vertices.add(new Vec2((float) (car_starting_position.x + ((Math.sqrt(27.7924) * Math.cos(ang1)))),
				(float) (car_starting_position.y + ((Math.sqrt(27.7924) * Math.sin(ang1))))));
		vertices.add(new Vec2((float) (car_starting_position.x + ((Math.sqrt(27.7924) * Math.cos(ang2)))),
				(float) (car_starting_position.y + ((Math.sqrt(27.7924) * Math.sin(ang2))))));
		vertices.add(new Vec2((float) (car_starting_position.x + ((Math.sqrt(20.7524) * Math.cos(ang3)))),
				(float) (car_starting_position.y + ((Math.sqrt(20.7524) * Math.sin(ang3))))));
		vertices.add(new Vec2((float) (car_starting_position.x + ((Math.sqrt(23.04) * Math.cos(ang4)))),
				(float) (car_starting_position.y + ((Math.sqrt(23.04) * Math.sin(ang4))))));
		vertices.add(new Vec2((float) (car_starting_position.x + ((Math.sqrt(20.7524) * Math.cos(ang5)))),
				(float) (car_starting_position.y + ((Math.sqrt(20.7524) * Math.sin(ang5))))));

		return vertices;

	}

	/**
	 * Physics-side step, run while unpaused: it removes wheel slip, applies the engine force,
	 * moves the two path followers and drives the steering motors.
	 */
	@Override
	protected void gameLogic() {
		if (!gamePlayPause) {
			// All four wheels lose the velocity component across their local x axis before the
			// engine force is added.
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_rear_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_rear_wheel"));

			// The force follows each front wheel's current heading, so the steering angle sets the
			// push direction.
			Vec2 ldirection = getPhysicsWorld().getBody("left_wheel").getXForm().R.col1.clone();
			ldirection.x *= engineSpeed;
			ldirection.y *= engineSpeed;

			Vec2 rdirection = getPhysicsWorld().getBody("right_wheel").getXForm().R.col1.clone();
			rdirection.x *= engineSpeed;
			rdirection.y *= engineSpeed;
			// Only the front wheels are driven, and the force is applied at each wheel's own
			// position.
			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection, getPhysicsWorld().getBody("left_wheel").getPosition());
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection, getPhysicsWorld().getBody("right_wheel").getPosition());

			/*
			 * // YellowCharacterMovements
			 */
			if (!this.stopYellowCharacter) {
				// The character pauses its animation while the car is within 3 units of it and on
				// "yellow_path"; it is not moved in those frames.
				if (dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("yellow_character").getShapeList(),
						getPhysicsWorld().getBody("yellow_character").getXForm(), getPhysicsWorld().getBody("car").getShapeList(),
						getPhysicsWorld().getBody("car").getXForm()) < 3f
						&& getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("yellow_path"))) {
					visualObjectsMap.get("yellow_character").disableSpriteAnimation();
				} else {

					// After the last waypoint the body is placed back on the first point and the
					// position to advance is re-read.
					if (index2 == size2) {
						getPhysicsWorld().getBody("yellow_character").setXForm(yellowCharacterPathPoints.get(0), 0.0f);
						yellowCharacterPosition = getPhysicsWorld().getBody("yellow_character").getPosition();
						index2 = 0;
					}
					try {
						// Heading from the current position to the target waypoint; the sprite
						// gets 90 degrees more, the bike's below gets 180 fewer.
						initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld().getBody("yellow_character").getPosition(), yellowCharacterPathPoints.get(index2));
						angle1 = (float) Math.toRadians(initAngleDegree);
						visualObjectsMap.get("yellow_character").setAngle((float) initAngleDegree + 90);
						getPhysicsWorld().getBody("yellow_character").setXForm(yellowCharacterPosition, angle1);
						// Each tick moves 5/30, about 0.17 units, which is below the 0.5 arrival
						// radius, so a waypoint cannot be stepped over.
						yellowCharacterPosition.x += (float) (this.yellowCharacterSpeed * Math.cos(Math.toRadians(initAngleDegree)) * 1.0 / 30.0);
						yellowCharacterPosition.y += (float) (this.yellowCharacterSpeed * Math.sin(Math.toRadians(initAngleDegree)) * 1.0 / 30.0);

					} catch (Exception e) {
					} finally {
						// Runs even when the block above throws, so the index still advances once
						// the target is within 0.5.
						if (getPhysicsWorld().getBody("yellow_character").getPosition().sub(yellowCharacterPathPoints.get(index2)).length() < 0.5f) {
							index2++;

						}
					}
				}

				// Crossing the narrow x band between image x 8 and 10 stops the character and
				// starts the 3000 ms wait.
				if (getPhysicsWorld().getBody("yellow_character").getPosition().x < convertImageToWorld(10, 400).x && getPhysicsWorld().getBody("yellow_character").getPosition().x > convertImageToWorld(8, 400).x) {
					this.stopYellowCharacter = true;
					initTime = System.currentTimeMillis();

				}

			} else {
				// Returns true until 3000 ms have passed, then false, which lets the walk resume.
				stopYellowCharacter = waitBeforeStart(stopYellowCharacter, this.initTime, 3000);
			}

			/*
			 * // Bike cycle movements
			 */
			float bikeCarDistance = dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("bike").getShapeList(),
					getPhysicsWorld().getBody("bike").getXForm(), getPhysicsWorld().getBody("car").getShapeList(),
					getPhysicsWorld().getBody("car").getXForm());

			// The bike holds its place while the car is within 3 units and on "bike_path";
			// otherwise it follows its route.
			if (!(bikeCarDistance < 3f && getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("bike_path")))) {
				// After index1 passes the last waypoint, the bike is put back at the first point.
				if (index1 == size1) {
					getPhysicsWorld().getBody("bike").setXForm(bikePathPoints.get(0), 0.0f);
					bikePosition = getPhysicsWorld().getBody("bike").getPosition();
					index1 = 0;
				}
				try{
					initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld().getBody("bike").getPosition(), bikePathPoints.get(index1));
					angle1 = (float) Math.toRadians(initAngleDegree);
					visualObjectsMap.get("bike").setAngle((float) initAngleDegree - 180);
					getPhysicsWorld().getBody("bike").setXForm(bikePosition, angle1);
					// A step of 22/30, about 0.73 units, is less than the 1-unit arrival radius,
					// so each waypoint is caught.
					bikePosition.x += (float) (this.bikeSpeed * Math.cos(angle1) * 1.0 / 30.0);
					bikePosition.y += (float) (this.bikeSpeed * Math.sin(angle1) * 1.0 / 30.0);

				} catch (Exception e) {
				} finally {
					// Runs even when the move throws; reaching within 1 unit switches to the next
					// waypoint.
					if (getPhysicsWorld().getBody("bike").getPosition().sub(bikePathPoints.get(index1)).length() < 1f) {
						index1++;

					}
				}
			}

			/*
			 * // Steering Left Joint
			 */
			mspeed = steeringAngle - leftJoint.getJointAngle();
			// The motor speed is proportional to the steering error; a target of 0.5 with the
			// joint at 0.1 gives a speed of 1.0, and it falls to zero as the joint reaches the
			// target.
			leftJoint.setMotorSpeed(mspeed * STEER_SPEED);

			mspeed = steeringAngle - rightJoint.getJointAngle();
			rightJoint.setMotorSpeed(mspeed * STEER_SPEED);

		}
	}


	/**
	 * Returns true until the given interval has passed since initTime
	 */
	private boolean waitBeforeStart(boolean stop, long initTime, int interval) {
		// Compares the elapsed time with the interval; with interval 3000, a call 2000 ms after
		// initTime returns true and one 3001 ms after returns false.
		long difference = System.currentTimeMillis() - initTime;

		if (difference > interval) {

			return false;
		} else {
			return true;
		}

	}
}
