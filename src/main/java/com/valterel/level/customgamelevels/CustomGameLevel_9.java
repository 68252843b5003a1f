/*
 * Runs one parking level: it builds a car from a five-sided chassis and four box wheels, creates
 * the level's other bodies, and then drives play from three per-frame entry points. gameLogic does
 * the physics work each tick: it removes sideways wheel slip, pushes the front wheels, moves the
 * two looping vehicles and the two walking characters, and runs the steering motors.
 * updateObjectTransformation copies body positions into sprites through a clamped scrolling
 * camera, then checks parking and collisions, and draw paints the sprites back to front. Touch
 * handling only writes shared fields such as engineSpeed, steeringAngle and the pause and dialog
 * flags, which the other methods read on the next frame. The obstacle map, final destination and
 * handler setters must be called before initPhysicalObjects, and outcomes reach the handler as
 * numbered empty messages.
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
 * 
 * \brief CustomGameLevel_9 handles the game play for Level 9 of the game.
 * 
 * <p>
 * 
 * \par Project:
 * ValteRel
 */

public class CustomGameLevel_9 extends GameLevel {
	// will be used to calculate wheel position coordinates
	private Vec2 car_starting_position = null;
	/**
	 * Wheel centres in world coordinates, worked out once in initPhysicalObjects from
	 * car_starting_position and carAngle and then used only to place the wheel bodies.
	 */
	private Vec2 leftRearWheelPosition = null;
	private Vec2 rightRearWheelPosition = null;
	private Vec2 leftFrontWheelPosition = null;
	private Vec2 rightFrontWheelPosition = null;
	/**
	 * Distance from the car centre to every wheel centre; all four wheels sit on this one circle,
	 * so each is placed by an angle alone, both in physics setup and when draw places the shared
	 * wheel sprite.
	 */
	final float wheelDistanceRadius = (float) Math.sqrt(8.18f);
	/**
	 * Angular offsets of the wheels from the car's heading, in radians; the front pair sit at plus
	 * and minus the same arctangent, and each rear offset adds pi to the opposite front one, so
	 * the four wheels form a rectangle symmetric about the car's long axis.
	 */
	private final float LEFT_ANGLE = (float) Math.atan(3.8 / 4.6);
	private final float RIGHT_ANGLE = (float) Math.atan(-3.8 / 4.6);
	private final float LEFT_REAR_ANGLE = (float) (Math.atan(-3.8 / 4.6) + Math.PI);
	private final float RIGHT_REAR_ANGLE = (float) (Math.atan(3.8 / 4.6) + Math.PI);
	/**
	 * Starting heading in radians; it is added to every wheel offset and to the body angle
	 * whenever the car or a wheel is drawn.
	 */
	private float carAngle;
	/**
	 * Scratch value for a steering motor speed, recomputed for each front joint in gameLogic.
	 */
	private float mspeed;
	/**
	 * Front wheel joints driven as motors toward steeringAngle in gameLogic; leftJoint's angle
	 * times pi/MAX_STEER_ANGLE also rotates the steering sprite, so a joint at MAX_STEER_ANGLE
	 * shows it turned 180 degrees.
	 */
	private RevoluteJoint rightJoint;
	private RevoluteJoint leftJoint;
	/**
	 * Force magnitude applied along each front wheel's axis every tick: 250 or 350 forward, -250
	 * in reverse, 0 once the pedal is released.
	 */
	public float engineSpeed = 0.0f;
	/**
	 * Bodies to create at setup, keyed by body name; set through setGreenLandObjectMap before
	 * initPhysicalObjects and dropped once they are created.
	 */
	private HashMap<String, PhysicsObject> obstacles = null;
	private PhysicsObject finalDestination;
	/**
	 * Camera offsets: bgChangedPosition shifts the background and every world sprite,
	 * carChangedPostion is where the player car is drawn on screen.
	 */
	private Vec2 carChangedPostion = new Vec2();
	private Vec2 bgChangedPosition = new Vec2();
	/**
	 * Latch for one collision episode, so a long contact costs a single life; it is cleared after
	 * a second without contact.
	 */
	private boolean isCollision = false;
	/**
	 * Car centre at the last counted collision; the next collision counts only once the car has
	 * moved more than 0.001 from this point.
	 */
	private Vec2 pointOfCollision = new Vec2(1000, 1000);
	private Handler gameStateHandler;
	private long lastCollisionTime;
	/**
	 * One Distance helper and two output vectors shared by every proximity test in gameLogic; each
	 * call overwrites the vectors, and only the returned distance is used.
	 */
	private Distance dis;
	private Vec2 forDis1 = new Vec2();
	private Vec2 forDis2 = new Vec2();
	/**
	 * Positions that gameLogic advances by hand each tick to slide the two vehicles along their
	 * paths.
	 */
	private Vec2 spaceCarPosition;
	private Vec2 redTruckPosition;
	/**
	 * Side panel position while paused: x starts at 52 and slides down to 36.
	 */
	private Vec2 slidePosion = new Vec2(52, 0);
	/**
	 * index/size and index2/size2 track the next path point of the space car and the red truck;
	 * when an index reaches its size the vehicle jumps back to point 0.
	 */
	private int index = 0;
	private int size;
	private ArrayList<Vec2> spaceCarPathPoints;
	private int index2 = 0;
	private int size2;
	private ArrayList<Vec2> redTruckPathPoints;
	/**
	 * While true the matching vehicle waits in waitBeforeStart instead of moving.
	 */
	private boolean stopSpaceCar;
	private boolean stopRedTruck;
	/**
	 * Vehicle speeds in world units per second; gameLogic moves them by speed/30 per tick to match
	 * the 1/30 time step, e.g. 22/30, about 0.73 units for the space car.
	 */
	private float spaceCarSpeed = 22f;
	private float redTruckSpeed = 15f;
	/**
	 * Start reference for the delay measured in waitBeforeStart.
	 */
	private long initTime;
	/**
	 * Heading used for both vehicles: 180 degrees for the sprite, and angle1 the same value in
	 * radians for the body.
	 */
	private int initAngleDegree;
	private float angle1;
	/**
	 * Scratch vectors for killOrthogonalVelocity; the local point (0, 0) samples velocity at the
	 * body's origin.
	 */
	private Vec2 killOrthoSidewaysAxis;
	private Vec2 killOrthoVelocity;
	private Vec2 killOrthoLocalPoint = new Vec2(0, 0);
	/**
	 * True while a pedal is held; parking only succeeds when it is false.
	 */
	private boolean keyPressed = false;
	/**
	 * Time of the last timer tick, so gameTime advances at most once per second.
	 */
	private long lastTime = System.currentTimeMillis();
	/**
	 * Set by the first pedal press; until then draw shows the "you" marker.
	 */
	private boolean gameStarted = false;
	/**
	 * True from a counted collision until a second without contact; parking cannot finish while it
	 * is set.
	 */
	private boolean gameCrash = false;
	/**
	 * While true draw shows the two crash sprites; it is cleared once crash_2_sprite reaches ID
	 * 19.
	 */
	private boolean makeFire;
	/**
	 * Number of obstacles touched this frame; checkCollision recounts it and resets it to 0 every
	 * call.
	 */
	private short obstaclesCount = 0;
	boolean callcomplete = true;
	/**
	 * Set while the car stays parked without a crash; while true every touch is ignored.
	 */
	private boolean showGameCompleteMessage;
	/**
	 * Limits scoring and the completion message to once per level start; reset in
	 * initVisualObjects.
	 */
	private boolean isGameCompleted;
	/**
	 * Walking direction of the orange character, flipped at each end of its patrol.
	 */
	private boolean moveOrangeCharacterRight = false;
	/**
	 * Touch points in OpenGL coordinates: click is where a steering touch began and moved is the
	 * latest drag point; a drag is handled only after click has been set.
	 */
	private Vec2 moved;
	private Vec2 click;

	/**
	 * 
	 * This method initializes the car coordinates,built the world by default it
	 * provide default body and its dimension and other physics parameter it
	 * will create the ground, prismatic joint between chassis and wheel
	 * RevoluteJoint between chassis and steering
	 * 
	 * @param obstaclesName
	 *            names of the obstacles
	 * @param carPositionX
	 *            Car's Images X position.
	 * @param carPositionY
	 *            Car's Images Y position.
	 * @param carAngle
	 *            Car's rotation angle
	 * 
	 */

	@Override
	public void initPhysicalObjects(ArrayList<String> obstaclesName,
			float carPositionX, float carPositionY, float carAngle) {
		// Created before any tick, since gameLogic measures distances with it on every step.
		dis = new Distance();
		// A time step of 1/30 s; the hand-moved vehicles in gameLogic also advance by speed/30, so
		// the two values must change together.
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
		try {
			// A null or empty list keeps the previous obstaclesName; the GameException is caught
			// right below, so setup carries on.
			if (obstaclesName != null && obstaclesName.size() != 0)
				this.obstaclesName = obstaclesName;
			else
				throw new GameException("Please pass obstacles as ArrayList");
		} catch (GameException ge) {
			ge.getMessage();
		}
		// Every wheel and chassis vertex below is measured from this world point.
		car_starting_position = convertImageToWorld(carPositionX, carPositionY);
		this.carAngle = carAngle;
		// Each wheel centre is the start point plus a polar offset of radius wheelDistanceRadius
		// at the wheel's offset angle plus carAngle, so the whole layout turns with the car; with
		// carAngle 0 the front wheels lie on the +x side and the left wheels on the +y side.
		leftRearWheelPosition = new Vec2(
				(float) (car_starting_position.x + wheelDistanceRadius
						* Math.cos(LEFT_REAR_ANGLE + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius
						* Math.sin(LEFT_REAR_ANGLE + carAngle)));
		rightRearWheelPosition = new Vec2(
				(float) (car_starting_position.x + wheelDistanceRadius
						* Math.cos(RIGHT_REAR_ANGLE + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius
						* Math.sin(RIGHT_REAR_ANGLE + carAngle)));
		leftFrontWheelPosition = new Vec2((float) (car_starting_position.x
				+ wheelDistanceRadius * Math.cos(LEFT_ANGLE + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius
						* Math.sin(LEFT_ANGLE + carAngle)));
		rightFrontWheelPosition = new Vec2((float) (car_starting_position.x
				+ wheelDistanceRadius * Math.cos(RIGHT_ANGLE + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius
						* Math.sin(RIGHT_ANGLE + carAngle)));
		// Order matters: the chassis and wheel bodies must exist before the joint methods look
		// them up by name.
		createCarBody();
		createWheels();
		// manage car rotation speed
		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);
		// Only the front joints are kept, because gameLogic turns them with motors; the rear
		// wheels are only tied on by prismatic joints.
		leftJoint = makeRevoluteJointCarLeftwheel();
		rightJoint = makeRevoluteJointCarRightwheel();
		makeJointCarRearWheel();
		createGreenLand();
		createFinalDestination();
		createGameMoveableOjects();
		// space_car and red_truck are not created in this class, so they must already be in the
		// physics world by now; their positions seed the hand-driven movement.
		spaceCarPosition = getPhysicsWorld().getBody("space_car").getPosition();
		redTruckPosition = getPhysicsWorld().getBody("red_truck").getPosition();
	}

	/**
	 * 
	 * This method is used to create the moving obstacle of game.
	 * 
	 */
	private void createGameMoveableOjects() {
		// Both vehicles run along image row 233, the truck starting further left and ending
		// further right than the space car.
		spaceCarPathPoints = new ArrayList<Vec2>();
		spaceCarPathPoints.add(convertImageToWorld(-50, 233));
		spaceCarPathPoints.add(convertImageToWorld(520, 233));
		// size and size2 are the wrap bounds checked in gameLogic; with two points each, an index
		// runs 0, 1, 2 and resets at 2.
		size = spaceCarPathPoints.size();
		redTruckPathPoints = new ArrayList<Vec2>();
		redTruckPathPoints.add(convertImageToWorld(-100, 233));
		redTruckPathPoints.add(convertImageToWorld(580, 233));
		size2 = redTruckPathPoints.size();
	}

	/**
	 * This will be used for creating the final destination for vehicle;
	 * 
	 */
	private void createFinalDestination() {
		try {
			// A missing destination throws a GameException that is caught below, so no
			// final_destination body is created.
			if (finalDestination != null)
				getPhysicsWorld().createBody("final_destination",
						finalDestination);
			else
				throw new GameException(
						"FinalDestination is null..set final destination on LevelConstructor class");
			// The object is dropped once it is in the world, so getFinalDestination returns null
			// after setup.
			finalDestination = null;
		} catch (GameException ge) {
		}
	}

	/**
	 * 
	 * This method will create static and kinametic(moving bodies) bodies for
	 * the world
	 * 
	 */
	private void createGreenLand() {
		// Every entry becomes a body under its map key, and checkCollision and gameLogic look
		// these names up later; obstacles must be set before this runs.
		Iterator<String> greenLandObjNameItr = obstacles.keySet().iterator();
		while (greenLandObjNameItr.hasNext()) {
			String greenLandObjName = greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName,
					obstacles.get(greenLandObjName));
		}
		// The map is released after use, so getGreenLandObjectMap returns null from here on.
		obstacles = null;
	}

	/**
	 * This method is used to constraint the wheels of the car along a axis.
	 */
	private void makeJointCarRearWheel() {
		// Both rear wheels are joined with identical arguments, so they behave alike.
		getPhysicsWorld()
				.makePrismaticJoint(getPhysicsWorld().getBody("car"),
						getPhysicsWorld().getBody("left_rear_wheel"), true,
						0.0f, 0.0f);
		getPhysicsWorld()
				.makePrismaticJoint(getPhysicsWorld().getBody("car"),
						getPhysicsWorld().getBody("right_rear_wheel"), true,
						0.0f, 0.0f);
	}

	/**
	 * This method is used to joint the right wheel with the car. As well as it
	 * also constraint the angle of the wheel using max angle.
	 */
	private RevoluteJoint makeRevoluteJointCarRightwheel() {
		// Joined exactly like the left front wheel, so both steer alike; the returned joint is
		// kept for motor control.
		return getPhysicsWorld().makeRevoluteJoints(
				getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("right_wheel"), true, 100.0f, 0.0f);
	}

	/**
	 * This method is used to joint the left wheel with the car. As well as it
	 * also constraint the angle of the wheel using max angle.
	 */
	private RevoluteJoint makeRevoluteJointCarLeftwheel() {
		return getPhysicsWorld().makeRevoluteJoints(
				getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("left_wheel"), true, 100.0f, 0.0f);
	}

	/**
	 * This method will create the car body, it also specity its dimentions and
	 * mass in kg.
	 */
	private void createCarBody() {
		// The vertices are already in world coordinates, turned by carAngle around
		// car_starting_position.
		ArrayList<Vec2> vertices = createCarFromPositionAndAngle();
		PhysicsObject car = new PhysicsObject("polygon", vertices, null, 5.4f,
				2.8f, carAngle, 0.07f, 0.0f, 1.0f, true, false);
		// Registered as "car", the name most methods use to fetch it every frame.
		getPhysicsWorld().createBody("car", car);
	}

	/**
	 * This method will calculate the position of the wheel and create an body
	 * of it.
	 */
	private void createWheels() {
		// All four wheels are equal boxes at carAngle, placed at the positions worked out in
		// initPhysicalObjects; the joints and gameLogic look them up by the names given here.
		PhysicsObject leftwheel = new PhysicsObject("box", null,
				leftFrontWheelPosition, 1.2f, 0.6f, carAngle, 0.0f, 0.0f, 1.0f,
				true, false);
		getPhysicsWorld().createBody("left_wheel", leftwheel);
		PhysicsObject rightwheel = new PhysicsObject("box", null,
				rightFrontWheelPosition, 1.2f, 0.6f, carAngle, 0.0f, 0.0f,
				1.0f, true, false);
		getPhysicsWorld().createBody("right_wheel", rightwheel);
		PhysicsObject leftRearwheel = new PhysicsObject("box", null,
				leftRearWheelPosition, 1.2f, 0.6f, carAngle, 0.0f, 0.0f, 1.0f,
				true, false);
		getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);
		PhysicsObject rightRearwheel = new PhysicsObject("box", null,
				rightRearWheelPosition, 1.2f, 0.6f, carAngle, 0.0f, 0.0f, 1.0f,
				true, false);
		getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);
	}

	/**
	 * 
	 * This method load textures on all visual and text objects
	 * 
	 * @param gl
	 * @param mContext
	 * @param width
	 * @param height
	 * 
	 */
	@Override
	public void initVisualObjects(GL10 gl, Context mContext, float width,
			float height) {

		System.gc();
		// Reset so a fresh start can be scored again.
		isGameCompleted = false;
		screenRespectRatio(width, height);
		// Sprites and dialogs look up their texture under the same key they have in their own map,
		// so the maps must share names.
		Iterator<String> visualObjNameItr = visualObjectsMap.keySet()
				.iterator();
		while (visualObjNameItr.hasNext()) {
			String visualObjName = visualObjNameItr.next();
			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext,
					visualTextureMap.get(visualObjName));
		}
		// The text and dialog maps are optional and skipped when null.
		if (visualTextMap != null) {
			Iterator<String> visualTextNameItr = visualTextMap.keySet()
					.iterator();
			while (visualTextNameItr.hasNext()) {
				String visualTextName = visualTextNameItr.next();
				visualTextMap.get(visualTextName).loadText(gl, mContext, null);
			}
		}
		if (visualDialogs != null) {
			Iterator<String> visualDialogNameItr = visualDialogs.keySet()
					.iterator();
			while (visualDialogNameItr.hasNext()) {
				String visualDialogName = visualDialogNameItr.next();
				visualDialogs.get(visualDialogName).loadTexture(gl, mContext,
						visualTextureMap.get(visualDialogName));
			}
		}
		visualObjectsMap.get("timer_colon").setPosition(colonPosition);
		// Invoke Garbage Collector's
		System.gc();
	}

	/**
	 * 
	 * This method updates the Visual object on the basis of transformation of
	 * the physics object, it also check level completion, collision
	 * 
	 */
	@Override
	public void updateObjectTransformation() {
		// Nothing on screen is updated while paused.
		if (!gamePlayPause) {
			// if car lies on midpoint of the world then dont do anything except
			// rotation
			if (getPhysicsWorld().getBody("car").getWorldCenter().x < 16.0f
					&& getPhysicsWorld().getBody("car").getWorldCenter().x > -16.0f) {
				bgChangedPosition.x = -getPhysicsWorld().getBody("car")
						.getWorldCenter().x;
				carChangedPostion.x = 0;
			}
			// if car lies to the left of the World then base the distance
			// directly
			// to the left side of the car.
			else if (getPhysicsWorld().getBody("car").getWorldCenter().x <= -16.0f) {
				bgChangedPosition.x = 16.0f;
				carChangedPostion.x = getPhysicsWorld().getBody("car")
						.getWorldCenter().x + 16.0f;
			}
			// if car lies to the right of of the world then base the distance
			// directly to the right side of the car
			else if (getPhysicsWorld().getBody("car").getWorldCenter().x >= 16.0f) {
				bgChangedPosition.x = -16.0f;
				carChangedPostion.x = getPhysicsWorld().getBody("car")
						.getWorldCenter().x - 16.0f;
			}
			// /if car lied on the top of the world then do nothing
			if (getPhysicsWorld().getBody("car").getWorldCenter().y < 1.5577449f
					&& getPhysicsWorld().getBody("car").getWorldCenter().y > -32.0f) {
				bgChangedPosition.y = -getPhysicsWorld().getBody("car")
						.getWorldCenter().y;
				carChangedPostion.y = 0;
			}
			// if car lies at below the midpoint of the world towards the
			// bottom then base the distance from down
			else if (getPhysicsWorld().getBody("car").getWorldCenter().y <= -32.0f) {
				bgChangedPosition.y = 32.0f;
				carChangedPostion.y = getPhysicsWorld().getBody("car")
						.getWorldCenter().y + 32.0f;
			}
			// if car comes near to the below of the world from midpoint then
			// base the world's value on upside of the car
			else if (getPhysicsWorld().getBody("car").getWorldCenter().y >= 1.5577449f) {
				bgChangedPosition.y = -1.5577449f;
				carChangedPostion.y = getPhysicsWorld().getBody("car")
						.getWorldCenter().y - 1.5577449f;
			}
			// The background is never rotated; only its offset changes.
			visualObjectsMap.get("world_background").setPosition(
					bgChangedPosition);
			visualObjectsMap.get("world_background").setAngle(0.0f);
			visualObjectsMap.get("car").setPosition(carChangedPostion);
			// update the transformation of the ojects
			visualObjectsMap.get("car").setAngle(
					(float) Math.toDegrees(getPhysicsWorld().getBody("car")
							.getAngle()
							+ carAngle));
			// Other bodies are drawn at their world position plus the background offset so they
			// scroll with it; roof_3 uses the offset alone.
			visualObjectsMap.get("space_car").setPosition(
					getPhysicsWorld().getBody("space_car").getPosition().add(
							bgChangedPosition));
			visualObjectsMap.get("red_truck").setPosition(
					getPhysicsWorld().getBody("red_truck").getPosition().add(
							bgChangedPosition));
			visualObjectsMap.get("orange_character").setPosition(
					getPhysicsWorld().getBody("orange_character").getPosition()
							.add(bgChangedPosition));
			visualObjectsMap.get("blue_character").setPosition(
					getPhysicsWorld().getBody("blue_character").getPosition()
							.add(bgChangedPosition));
			visualObjectsMap.get("roof_1").setPosition(
					getPhysicsWorld().getBody("roof_1").getWorldCenter().add(
							bgChangedPosition));
			visualObjectsMap.get("roof_2").setPosition(
					getPhysicsWorld().getBody("roof_2").getWorldCenter().add(
							bgChangedPosition));
			visualObjectsMap.get("roof_3").setPosition(bgChangedPosition);
			// The parking area only follows final_destination when that body exists.
			if (getPhysicsWorld().getBody("final_destination") != null)
				visualObjectsMap.get("parking_area").setPosition(
						getPhysicsWorld().getBody("final_destination")
								.getWorldCenter().add(bgChangedPosition));
			// to draw the steering joint rotation constraint and setting of the
			// wheel angle
			visualObjectsMap.get("steering").setAngle(
					(float) Math.toDegrees(leftJoint.getJointAngle()
							* (Math.PI / MAX_STEER_ANGLE)));
			// The crash sprites track the car's screen position, ready for when makeFire turns
			// them on.
			if (visualObjectsMap.get("crash_sprite") != null)
				visualObjectsMap.get("crash_sprite").setPosition(
						carChangedPostion);
			if (visualObjectsMap.get("crash_2_sprite") != null)
				visualObjectsMap.get("crash_2_sprite").setPosition(
						carChangedPostion);
			// The damage bar follows playerLife: 3 is perfect, 2 dented, 1 damaged and 0 wrecked;
			// any other value leaves it as it was last set.
			if (visualObjectsMap.get("damage_indicator") != null
					&& visualObjectsMap.get("damage_indicator_text") != null) {
				if (MainMenu.playerLife == 3) {
					visualObjectsMap.get("damage_indicator").setPosition(
							Constants.PERFECT);
					visualObjectsMap.get("damage_indicator_text").setID(0);
					visualObjectsMap.get("damage_indicator_text").setPosition(
							Constants.PERFECT_TEXT);
				} else if (MainMenu.playerLife == 2) {
					visualObjectsMap.get("damage_indicator").setPosition(
							Constants.DENTED);
					visualObjectsMap.get("damage_indicator_text").setID(1);
					visualObjectsMap.get("damage_indicator_text").setPosition(
							Constants.DENTED_TEXT);
				} else if (MainMenu.playerLife == 1) {
					visualObjectsMap.get("damage_indicator").setPosition(
							Constants.DAMAGED);
					visualObjectsMap.get("damage_indicator_text").setID(2);
					visualObjectsMap.get("damage_indicator_text").setPosition(
							Constants.DAMAGED_TEXT);
				} else if (MainMenu.playerLife == 0) {
					visualObjectsMap.get("damage_indicator").setPosition(
							Constants.WRECKED);
					visualObjectsMap.get("damage_indicator_text").setID(3);
					visualObjectsMap.get("damage_indicator_text").setPosition(
							Constants.WRECKED_TEXT);
				}
			}
			// The timer only runs from level 6 on and ticks once per second; gameTime holds
			// minutes*100 + seconds, so 159 (1:59) rolls to 200 while 143 just becomes 144.
			if (MenuScreen.currentLevel >= 6
					&& System.currentTimeMillis() - lastTime > 1000) {
				lastTime = System.currentTimeMillis();
				if (gameTime % 100 == 59)
					gameTime = (gameTime / 100 + 1) * 100;
				else
					gameTime++;
			}
			// logic to check for the car when it is in parking area or if it
			// will get crash
			checkForLevelComplete();
			// Completion is checked before collision, so a contact found this frame blocks parking
			// only from the next frame on, through gameCrash.
			checkCollision();
			// Car sprite 3 is the last damage stage, set when a collision happens with one life
			// left (4 - 1 = 3); physics is frozen from then on.
			if (visualObjectsMap.get("car").getID() == 3)
				getPhysicsWorld().setTimestep(0.0f);
			// Once crash_2_sprite's ID reaches 19 the fire stops and the sprite is rewound, and at
			// damage stage 3 message 3 goes to the handler.
			if (visualObjectsMap.get("crash_2_sprite").getID() >= 19) {
				makeFire = false;
				visualObjectsMap.get("crash_2_sprite").setID(0);
				if (visualObjectsMap.get("car").getID() == 3) {
					gameCrash = false;
					gameStateHandler.sendEmptyMessage(3);
				}
			}
			// The indicator takes its angle from findDirection every frame.
			visualObjectsMap.get("direction_indicator").setAngle(
					findDirection());
		}

	}

	/**
	 * This method removes the sideways velocity of a body, keeping only the
	 * velocity along its own axis.
	 * 
	 * @param targetBody
	 *            the body whose sideways velocity is removed
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		// Keeps only the velocity along the body's local x axis (the first rotation column): with
		// velocity (3, 4) on an unrotated body the axis is (1, 0), the dot product is 3 and the
		// new velocity is (3, 0), so a wheel rolls but does not slide sideways.
		killOrthoVelocity = targetBody
				.getLinearVelocityFromLocalPoint(killOrthoLocalPoint);
		// Cloned because the axis is scaled in place below.
		killOrthoSidewaysAxis = targetBody.getXForm().R.col1.clone();
		float temp = killOrthoVelocity.x * killOrthoSidewaysAxis.x
				+ killOrthoVelocity.y * killOrthoSidewaysAxis.y;
		killOrthoSidewaysAxis.x *= temp;
		killOrthoSidewaysAxis.y *= temp;
		targetBody.setLinearVelocity(killOrthoSidewaysAxis);

	}

	/**
	 * 
	 * @param MotionEvent
	 *            event.
	 * @param mplayer
	 *            that is playing background music and other efects.
	 */
	@Override
	public void processGameTouchControls(MotionEvent event, MediaPlayer mplayer) {
		// Every touch is ignored while the parked message shows.
		if (showGameCompleteMessage == false) {
			// handle the touch event according to its action
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (gamePlayPause == false) {
					// The first forward tap sets 250 and a second sets 350; tapCount stops at 2,
					// so later taps keep 350. Reverse sets -250 and resets tapCount, so the next
					// forward tap starts again at 250.
					if (isForwordTouched3(event, 0)) {
						gameStarted = true;
						keyPressed = true;
						if (tapCount < 2)
							tapCount++;
						if (tapCount == 1)
							engineSpeed = 250.0f;
						else if (tapCount == 2)
							engineSpeed = 350.0f;
					} else if (isBackOn1(event, 0)) {
						gameStarted = true;
						keyPressed = true;
						engineSpeed = -250.0f;
						tapCount = 0;
					} else if (isSteeringTouched(event, 0)) {
						// The steering finger's id and start point are stored; ACTION_MOVE only
						// steers once click is set.
						activePointerId = event.getPointerId(0);
						click = convertTouchToOpenGL(event.getX(), event.getY());
					} else
						activePointerId = -1;
				}

				// Pausing freezes physics with a zero time step and stops both character
				// animations; draw then slides in the side panel.
				if (isControlClicked(event, 0, "play_pause_button")) {
					gamePlayPause = true;
					getPhysicsWorld().setTimestep(0.0f);
					if (visualObjectsMap.get("blue_character") != null)
						visualObjectsMap.get("blue_character")
								.disableSpriteAnimation();
					if (visualObjectsMap.get("orange_character") != null)
						visualObjectsMap.get("orange_character")
								.disableSpriteAnimation();
				}
				if (gamePlayPause) {
					if (isPlayClicked(event, 0)) {
						// Play only unpauses and restores the time step when no confirmation dialog
						// is open; the animations are restored in both cases.
						if (!restartPressed && !levelSelectionPressed) {
							MainMenu.backPressedCount = 0;
							gamePlayPause = false;
						}
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
						if (visualObjectsMap.get("blue_character") != null)
							visualObjectsMap.get("blue_character")
									.enableSpriteAnimation();
						if (visualObjectsMap.get("orange_character") != null)
							visualObjectsMap.get("orange_character")
									.enableSpriteAnimation();
					}
					if (isRestartClicked(event, 0) && !restartPressed
							&& !levelSelectionPressed) {
						restartPressed = true;
					}
					if (isLevelSelectorClicked(event, 0) && !restartPressed
							&& !levelSelectionPressed) {
						levelSelectionPressed = true;
					}
					// The sound toggle flips the shared flag and pauses or starts the player to
					// match.
					if (isVolumeClicked(event, 0) && !restartPressed
							&& !levelSelectionPressed) {
						if (GameIntroScreen.isSound == true) {
							GameIntroScreen.isSound = false;
							mplayer.pause();
						} else {
							GameIntroScreen.isSound = true;
							mplayer.start();
						}
					}
					if (isOpenFeintClicked(event, 0) && !restartPressed
							&& !levelSelectionPressed) {
						gameStateHandler.sendEmptyMessage(5);
					}
				}
				// Confirmation dialogs: yes sends 2 for restart or 1 for level selection, and no
				// closes the dialog; restart is checked first.
				if (restartPressed) {
					if (isControlClicked(event, 0, "yes_button"))
						gameStateHandler.sendEmptyMessage(2);
					else if (isControlClicked(event, 0, "no_button"))
						restartPressed = false;
				} else if (levelSelectionPressed) {
					if (isControlClicked(event, 0, "yes_button"))
						gameStateHandler.sendEmptyMessage(1);
					else if (isControlClicked(event, 0, "no_button"))
						levelSelectionPressed = false;
				}

				break;
			case MotionEvent.ACTION_UP:
				// Lifting the last finger stops the engine, centres the steering and releases the
				// pointer.
				engineSpeed = 0.0f;
				steeringAngle = 0.0f;
				calculatedAngle = 0.0f;
				keyPressed = false;
				activePointerId = -1;
				// An open dialog closes when the release lands on ok_button; dilog_2 on level 5
				// also sends message 0.
				if (visualDialogs != null && visualDialogs.size() > 0) {
					Iterator<String> visualDialogNameItr = visualDialogs
							.keySet().iterator();
					while (visualDialogNameItr.hasNext()) {
						String visualDialogName = visualDialogNameItr.next();
						if (visualDialogs.get(visualDialogName).isVisible()
								&& isControlClicked(event, 0, "ok_button")) {
							visualDialogs.get(visualDialogName).setVisibility(
									false);
							if (visualDialogName.equals("dilog_2")
									&& MenuScreen.currentLevel == 5)
								gameStateHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					// The steering finger is found by its stored id; any exception from the lookup
					// or conversion is swallowed below and leaves the move unhandled.
					int pointerIndex = event.findPointerIndex(activePointerId);
					if (click != null && isSteeringTouched(event, pointerIndex)) {
						moved = convertTouchToOpenGL(event.getX(pointerIndex),
								event.getY(pointerIndex));
						processDoubleMotionMoveForSteeringControl(moved.x,
								moved.y);
					}
				} catch (Exception e) {
					e.getMessage();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The action word carries the index of the pointer that went down; shifting out
				// the index bits gives it, and from that its id.
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);

				if (gamePlayPause == false) {
					if (isForwordTouched3(event, pointerIndex)) {
						gameStarted = true;
						keyPressed = true;
						if (tapCount < 2)
							tapCount++;
						if (tapCount == 1)
							engineSpeed = 250.0f;
						else if (tapCount == 2)
							engineSpeed = 350.0f;

					} else if (isBackOn1(event, pointerIndex)) {
						gameStarted = true;
						keyPressed = true;
						engineSpeed = -250.0f;

						tapCount = 0;
					}
					// Unlike ACTION_DOWN, steering is tested even after a pedal match, and a miss
					// leaves activePointerId unchanged.
					if (isSteeringTouched(event, pointerIndex)) {
						click = convertTouchToOpenGL(event.getX(pointerIndex),
								event.getY(pointerIndex));
						activePointerId = pointerId;
					}

				}

				if (isControlClicked(event, pointerIndex, "play_pause_button")) {
					gamePlayPause = true;
					getPhysicsWorld().setTimestep(0.0f);
					if (visualObjectsMap.get("blue_character") != null)
						visualObjectsMap.get("blue_character")
								.disableSpriteAnimation();
					if (visualObjectsMap.get("orange_character") != null)
						visualObjectsMap.get("orange_character")
								.disableSpriteAnimation();
				}
				if (gamePlayPause) {
					// The pause-menu buttons here are tested with the new finger.
					if (isPlayClicked(event, pointerIndex)) {
						if (!restartPressed && !levelSelectionPressed)
							gamePlayPause = false;
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
						if (visualObjectsMap.get("blue_character") != null)
							visualObjectsMap.get("blue_character")
									.enableSpriteAnimation();
						if (visualObjectsMap.get("orange_character") != null)
							visualObjectsMap.get("orange_character")
									.enableSpriteAnimation();
					}
					if (isRestartClicked(event, pointerIndex) && !restartPressed
							&& !levelSelectionPressed)
						restartPressed = true;
					if (isLevelSelectorClicked(event, pointerIndex) && !restartPressed
							&& !levelSelectionPressed)
						levelSelectionPressed = true;
					if (isVolumeClicked(event, pointerIndex) && !restartPressed
							&& !levelSelectionPressed) {
						if (GameIntroScreen.isSound == true) {
							GameIntroScreen.isSound = false;
							mplayer.pause();
						} else {
							GameIntroScreen.isSound = true;
							mplayer.start();
						}
					}
					if (isOpenFeintClicked(event, pointerIndex) && !restartPressed
							&& !levelSelectionPressed) {
						gameStateHandler.sendEmptyMessage(5);
					}
				}
				if (restartPressed) {
					if (isControlClicked(event, pointerIndex, "yes_button"))
						gameStateHandler.sendEmptyMessage(2);
					else if (isControlClicked(event, pointerIndex, "no_button"))
						restartPressed = false;
				} else if (levelSelectionPressed) {
					if (isControlClicked(event, pointerIndex, "yes_button"))
						gameStateHandler.sendEmptyMessage(1);
					else if (isControlClicked(event, pointerIndex, "no_button"))
						levelSelectionPressed = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				pointerId = event.getPointerId(pointerIndex);
				// Lifting the steering finger clears ownership; lifting a pedal finger stops the
				// engine but leaves tapCount alone.
				if (pointerId == activePointerId)
					activePointerId = -1;
				if (isForwordTouched3(event, pointerIndex)) {
					keyPressed = false;
					engineSpeed = 0.0f;
				} else if (isBackOn1(event, pointerIndex)) {
					keyPressed = false;
					engineSpeed = 0.0f;
				}
				// Releasing over the steering area centres the steering.
				if (isSteeringTouched(event, pointerIndex)) {
					steeringAngle = 0.0f;
					calculatedAngle = 0.0f;
				}
				break;
			}
		}

	}

	/**
	 * This is used to check touch press for Steering.
	 * 
	 * @param MotionEvent
	 *            event that is a touch press of the user.
	 * @param pointerIndex
	 *            to have id of user touched point.
	 * @return true when the touch lies within the steering's touch area
	 */
	private boolean isSteeringTouched(MotionEvent event, int pointerIndex) {
		// eventValue denote the converted event coordinate
		boolean sliderConditionX0 = false, sliderConditionY0 = false;
		// define effective touch area(slider touch area)
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));
		// The hit box spans width/0.8, which is 1.25 widths, on each side of the steering
		// position, and likewise for height; with a width of 4, x must lie strictly within 5 of
		// the position.
		float effectiveSliderXMin = visualObjectsMap.get("steering")
				.getPosition().x
				- visualObjectsMap.get("steering").getWidth() / 0.8f;
		float effectiveSliderXMax = visualObjectsMap.get("steering")
				.getPosition().x
				+ visualObjectsMap.get("steering").getWidth() / 0.8f;
		float effectiveSliderYMin = visualObjectsMap.get("steering")
				.getPosition().y
				- visualObjectsMap.get("steering").getHeight() / 0.8f;
		float effectiveSliderYMax = visualObjectsMap.get("steering")
				.getPosition().y
				+ visualObjectsMap.get("steering").getHeight() / 0.8f;

		// to check event with in allowed x range of the slider
		sliderConditionX0 = (eventValue.x > effectiveSliderXMin)
				&& (eventValue.x < effectiveSliderXMax);
		// to check event with in allowed y range of the slider
		sliderConditionY0 = (eventValue.y > effectiveSliderYMin)
				&& (eventValue.y < effectiveSliderYMax);

		// to check that event is with in the allowed x,y range
		return sliderConditionX0 && sliderConditionY0;
	}

	/**
	 * This will draw the objects along with their positions and texture
	 * coordinates, it also instantiate the Parking complete event and call the
	 * draw() of the physics object
	 * 
	 * @param gl
	 *            is pre defined instance use of rendering the image
	 */

	@Override
	public void draw(GL10 gl) {
		// Painter's order: background, parking area, wheels, then the car over its wheels, the
		// other vehicles and characters, the roofs, and finally the HUD and dialogs on top.
		visualObjectsMap.get("world_background").draw(gl);
		if (visualObjectsMap.get("parking_area") != null)
			visualObjectsMap.get("parking_area").draw(gl);
		// drawing car wheels
		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(LEFT_ANGLE
								+ getPhysicsWorld().getBody("car").getAngle()
								+ carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(LEFT_ANGLE
										+ getPhysicsWorld().getBody("car")
												.getAngle() + carAngle))));
		// One car_wheel sprite is drawn four times; each pass places it at wheelDistanceRadius
		// from carChangedPostion, at the wheel's offset plus body angle plus carAngle, gives it
		// that wheel body's angle, and then draws, so each set must come before its draw.
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("left_wheel")
						.getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2(
						(float) (carChangedPostion.x + wheelDistanceRadius
								* Math.cos(RIGHT_ANGLE
										+ getPhysicsWorld().getBody("car")
												.getAngle() + carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(RIGHT_ANGLE
										+ getPhysicsWorld().getBody("car")
												.getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("right_wheel")
						.getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(LEFT_REAR_ANGLE
								+ getPhysicsWorld().getBody("car").getAngle()
								+ carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(LEFT_REAR_ANGLE
										+ getPhysicsWorld().getBody("car")
												.getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody(
						"left_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(RIGHT_REAR_ANGLE
								+ getPhysicsWorld().getBody("car").getAngle()
								+ carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(RIGHT_REAR_ANGLE
										+ getPhysicsWorld().getBody("car")
												.getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody(
						"right_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		// The car is drawn after the wheels so the chassis covers them.
		visualObjectsMap.get("car").draw(gl);
		visualObjectsMap.get("space_car").draw(gl);
		visualObjectsMap.get("red_truck").draw(gl);
		visualObjectsMap.get("orange_character").draw(gl);
		visualObjectsMap.get("blue_character").draw(gl);
		visualObjectsMap.get("roof_1").draw(gl);
		visualObjectsMap.get("roof_2").draw(gl);
		visualObjectsMap.get("roof_3").draw(gl);
		// Before the first pedal press the "you" marker is shown; its direction is 0 degrees while
		// x is below 11 and 180 degrees from 11 on.
		if (visualObjectsMap.get("you") != null && gameStarted == false) {
			visualObjectsMap.get("you").draw(gl);
			if (visualObjectsMap.get("you").getPosition().x < 11)
				visualObjectsMap.get("you").getVelocity().setDirection(0.0f);
			else
				visualObjectsMap.get("you").getVelocity().setDirection(180.0f);
		}
		if (makeFire) {
			visualObjectsMap.get("crash_sprite").draw(gl);
			visualObjectsMap.get("crash_2_sprite").draw(gl);

		}
		visualObjectsMap.get("steering").draw(gl);
		visualObjectsMap.get("acc_back").draw(gl);
		visualObjectsMap.get("timer_image").draw(gl);
		drawTimeCounter(gl);
		if (visualObjectsMap.get("damagebar") != null
				&& visualObjectsMap.get("damage_indicator") != null
				&& visualObjectsMap.get("damage_indicator_text") != null) {
			visualObjectsMap.get("damagebar").draw(gl);
			visualObjectsMap.get("damage_indicator").draw(gl);
			visualObjectsMap.get("damage_indicator_text").draw(gl);
		}

		// A back press pauses the game just like the pause button, and the flag is consumed.
		if (MainMenu.backPressed) {
			gamePlayPause = true;
			getPhysicsWorld().setTimestep(0.0f);
			MainMenu.backPressed = false;
		}
		if (gamePlayPause) {
			visualObjectsMap.get("transparent_bg").draw(gl);
			// The panel slides in by 0.5 per frame from 52 to 36, which takes 32 frames; unpausing
			// snaps it back to 52.
			if (slidePosion.x > 36)
				slidePosion.x = slidePosion.x - 0.5f;
			visualObjectsMap.get("side_panel").setPosition(slidePosion);
			visualObjectsMap.get("side_panel").draw(gl);
			// The sound button shows frame 0 when muted and 1 when sound is on.
			if (visualObjectsMap.get("sound_button") != null) {
				if (GameIntroScreen.isSound == false)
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
		// The direction indicator only shows while the car is more than 35 units from the parking
		// area, measured shape to shape.
		if (distanceCarParkingArea.distance(distanceVal1, distanceVal2,
				getPhysicsWorld().getBody("car").getShapeList(),
				getPhysicsWorld().getBody("car").getXForm(),
				getPhysicsWorld().getBody("final_destination").getShapeList(),
				getPhysicsWorld().getBody("final_destination").getXForm()) > 35) {
			visualObjectsMap.get("direction_indicator").draw(gl);
		}
		// Confirmation dialogs are drawn last, over everything else.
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
	 * This is used to make the collision among Moving objects and static
	 * objects.
	 */
	private void checkCollision() {
		// Only the first touched obstacle counts in a frame; the two characters are also removed
		// from the world and hidden when they are hit.
		for (String obstacleName : obstaclesName) {
			if (getPhysicsWorld().getBody("car").isTouching(
					getPhysicsWorld().getBody(obstacleName))) {
				if (obstacleName.equalsIgnoreCase("blue_character")) {
					getPhysicsWorld().world.destroyBody(getPhysicsWorld()
							.getBody("blue_character"));
					visualObjectsMap.get("blue_character").setVisiblity(false);
				}
				if (obstacleName.equalsIgnoreCase("orange_character")) {
					getPhysicsWorld().world.destroyBody(getPhysicsWorld()
							.getBody("orange_character"));
					visualObjectsMap.get("orange_character")
							.setVisiblity(false);
				}
				obstaclesCount++;

				break;
			}
		}
		// A new collision counts only when no episode is open and the car has moved from the last
		// collision point: it lights the fire, sets gameCrash and costs one life. From level 5
		// with lives left, the car sprite shows damage stage 4 - life, so lives 3, 2 and 1 give
		// sprites 1, 2 and 3.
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
				if (MenuScreen.currentLevel > 4 && MainMenu.playerLife > 0) {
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
	 * This wll calculate the scale ratio using screen width/height in comparing
	 * with the image width/height.
	 * 
	 * @param width
	 *            is the screen's width.
	 * @param height
	 *            is the screen's height.
	 */
	private void screenRespectRatio(float width, float height) {
		// Screen pixels per unit of a 96-by-60 layout; an 800-by-480 screen gives about 8.33 and
		// 8.
		widthRatio = width / 96.0f;
		heightRatio = height / 60.0f;
	}

	/**
	 * This will collect generated environment shape as hash map of visual
	 * objects
	 * 
	 * @return greenLandObjectMap that will be used to create physics world
	 */

	public HashMap<String, PhysicsObject> getGreenLandObjectMap() {
		return obstacles;
	}

	/**
	 * This will generate environment shape as hash map of visual objects
	 * 
	 */
	public void setGreenLandObjectMap(
			HashMap<String, PhysicsObject> greenLandObjectMap) {
		// Must be called before initPhysicalObjects, which consumes this map.
		this.obstacles = greenLandObjectMap;
	}

	/**
	 * Set the FinalDestination object to level and make it part of physics
	 * world
	 * 
	 * @param finalDestination
	 *            PhysicalDestination object
	 */
	public void setFinalDestination(PhysicsObject finalDestination) {
		// Must be set before initPhysicalObjects for a parking target to exist.
		this.finalDestination = finalDestination;

	}

	/**
	 * Get the FinalDestination object to level
	 * 
	 * @return finalDestination PhysicalDestination object
	 */
	public PhysicsObject getFinalDestination() {
		return finalDestination;
	}

	/**
	 * set handler
	 * 
	 * @param gameStateHandler
	 * 
	 */
	public void setGameStateHandler(Handler gameStateHandler) {
		// Needed before play starts, because crashes, completion and dialog buttons all send
		// messages through it.
		this.gameStateHandler = gameStateHandler;
	}

	/**
	 * This will manage game win or lost event.
	 */
	private void checkForLevelComplete() {
		// The car counts as parked when all four wheels touch final_destination and no pedal is
		// held.
		if (getPhysicsWorld().getBody("final_destination") != null
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("left_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("right_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("left_rear_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("right_rear_wheel"))
				&& !keyPressed) {
			if (!gameCrash)
				showGameCompleteMessage = true;
			// Scored once: gameTime's minutes*100 + seconds is turned into seconds, so 205 gives
			// 2*60 + 5 = 125. That is taken from currentScore; a positive rest is multiplied by 10
			// and anything else becomes 0.
			if (!gameCrash && isGameCompleted == false) {
				int calculatedTime = 0;
				if (gameTime >= 100)
					calculatedTime = (gameTime / 100) * 60
							+ (gameTime - (gameTime / 100) * 100);
				else
					calculatedTime = gameTime;
				MainMenu.currentScore -= calculatedTime;
				if (MainMenu.currentScore > 0)
					MainMenu.currentScore *= 10;
				else
					MainMenu.currentScore = 0;
				isGameCompleted = true;
				// Completion message 0 is only sent while the car is below damage stage 3.
				if (visualObjectsMap.get("car").getID() < 3)
					gameStateHandler.sendEmptyMessage(0);
			}
		} else
			showGameCompleteMessage = false;
	}

	/**
	 * Create Car Polygon based on its starting position and angle and
	 * returns list of car vertices
	 */
	private ArrayList<Vec2> createCarFromPositionAndAngle() {

		// The five chassis vertices are polar offsets from the start point, turned by carAngle;
		// each radius is the length of its atan2 pair, e.g. 27.7924 = 4.8² + 2.18² and 20.7524 =
		// 4² + 2.18². At carAngle 0 the points are (-4.8, 2.18), (-4.8, -2.18), (4, -2.18), (4.8,
		// 0) and (4, 2.18): a square back and a pointed front.
		float ang1 = (float) (Math.atan2(2.18f, -4.8f) + carAngle); // 155
		float ang2 = (float) (Math.atan2(-2.18f, -4.8f) + carAngle); // 204.5
		float ang3 = (float) Math.atan2(-2.18f, 4) + carAngle; // 331.5
		float ang4 = (float) Math.atan2(0, 4.8f) + carAngle;// 0
		float ang5 = (float) Math.atan2(2.18f, 4) + carAngle;// 28.5

		// The vertices are added in cyclically rising angle order, which is counter-clockwise, the
		// winding Box2D polygons need.
		ArrayList<Vec2> vertices = new ArrayList<Vec2>();
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(27.7924)
				* Math.cos(ang1)), (float) (car_starting_position.y + Math
				.sqrt(27.7924) * Math.sin(ang1))));

		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(27.7924)
				* Math.cos(ang2)), (float) (car_starting_position.y + Math
				.sqrt(27.7924) * Math.sin(ang2))));

		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(20.7524)
				* Math.cos(ang3)), (float) (car_starting_position.y + Math
				.sqrt(20.7524) * Math.sin(ang3))));

		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(23.04)
				* Math.cos(ang4)), (float) (car_starting_position.y + Math
				.sqrt(23.04) * Math.sin(ang4))));

		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(20.7524)
				* Math.cos(ang5)), (float) (car_starting_position.y + Math
				.sqrt(20.7524) * Math.sin(ang5))));

		return vertices;
	}

	/**
	 * This method controls the game, it called by gameThread. Calls the Game
	 * logic.
	 */
	@Override
	protected void gameLogic() {
		// Each unpaused tick, in order: wheel grip, engine force, both vehicles, both characters,
		// then the steering motors.
		if (gamePlayPause == false) {
			// Sideways speed is removed from every wheel before new force is applied.
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_rear_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_rear_wheel"));
			// Only the front wheels are driven, each along its own axis, so the push turns with
			// the steering; a negative engineSpeed pushes backward.
			Vec2 ldirection = getPhysicsWorld().getBody("left_wheel")
					.getXForm().R.col1.clone();
			ldirection.x *= (engineSpeed);
			ldirection.y *= (engineSpeed);

			Vec2 rdirection = getPhysicsWorld().getBody("right_wheel")
					.getXForm().R.col1.clone();
			rdirection.x *= (engineSpeed);
			rdirection.y *= (engineSpeed);

			// apply the engine force to the front wheels
			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection,
					getPhysicsWorld().getBody("left_wheel").getPosition());
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection,
					getPhysicsWorld().getBody("right_wheel").getPosition());

			// The space car holds still while it is within 5 units of the player's car and the car
			// is on car_path, or while it is within 5 of the red truck and behind it (smaller x,
			// since both move toward +x); otherwise it advances.
			if (!stopSpaceCar) {
				if ((dis.distance(forDis1, forDis2, getPhysicsWorld().getBody(
						"space_car").getShapeList(), getPhysicsWorld().getBody(
						"space_car").getXForm(), getPhysicsWorld().getBody(
						"car").getShapeList(), getPhysicsWorld().getBody("car")
						.getXForm()) < 5.0f && getPhysicsWorld().getBody("car")
						.isTouching(getPhysicsWorld().getBody("car_path")))
						|| (dis.distance(forDis1, forDis2,
								getPhysicsWorld().getBody("space_car")
										.getShapeList(), getPhysicsWorld()
										.getBody("space_car").getXForm(),
								getPhysicsWorld().getBody("red_truck")
										.getShapeList(), getPhysicsWorld()
										.getBody("red_truck").getXForm()) < 5.0f && getPhysicsWorld()
								.getBody("space_car").getPosition().x < getPhysicsWorld()
								.getBody("red_truck").getPosition().x))
					;
				else {
					// Past the last point the vehicle jumps back to the first and starts the path
					// again.
					if (index == size) {
						getPhysicsWorld().getBody("space_car").setXForm(
								spaceCarPathPoints.get(0), 0f);
						spaceCarPosition = getPhysicsWorld()
								.getBody("space_car").getPosition();
						index = 0;
					}
					try {
						// cos 180° is -1, so subtracting speed*cos/30 adds 22/30, about 0.73, to x
						// each tick, while y barely changes.
						initAngleDegree = 180;
						angle1 = (float) Math.toRadians(initAngleDegree);
						visualObjectsMap.get("space_car").setAngle(
								initAngleDegree);
						getPhysicsWorld().getBody("space_car").setXForm(
								spaceCarPosition, angle1);
						spaceCarPosition.x -= (float) (spaceCarSpeed
								* Math.cos(Math.toRadians(initAngleDegree))
								* 1.0f / 30.0f);
						spaceCarPosition.y -= (float) (spaceCarSpeed
								* Math.sin(Math.toRadians(initAngleDegree))
								* 1.0f / 30.0f);
					} catch (Exception e) {
					} finally {
						// Within 0.5 of the target point the index advances; at index 2 the wrap
						// above fires on the next tick.
						if (getPhysicsWorld().getBody("space_car")
								.getPosition()
								.sub(spaceCarPathPoints.get(index)).length() < 0.5f) {
							index++;
						}
					}
				}
			} else {
				// A stopped vehicle stays stopped until waitBeforeStart reports that the delay is
				// over.
				stopSpaceCar = waitBeforeStart(stopSpaceCar, initTime, 2000);
			}
			// The red truck follows the same scheme at 15/30 = 0.5 units per tick, and it holds
			// back when the space car is close ahead of it.
			if (!stopRedTruck) {
				if ((dis.distance(forDis1, forDis2, getPhysicsWorld().getBody(
						"red_truck").getShapeList(), getPhysicsWorld()
						.getBody("red_truck").getXForm(), getPhysicsWorld()
						.getBody("car").getShapeList(), getPhysicsWorld()
						.getBody("car").getXForm()) < 5.0f && getPhysicsWorld()
						.getBody("car")
						.isTouching(getPhysicsWorld().getBody("car_path")))
						||

						(dis.distance(forDis1, forDis2,
								getPhysicsWorld().getBody("space_car")
										.getShapeList(), getPhysicsWorld()
										.getBody("space_car").getXForm(),
								getPhysicsWorld().getBody("red_truck")
										.getShapeList(), getPhysicsWorld()
										.getBody("red_truck").getXForm()) < 5.0f && getPhysicsWorld()
								.getBody("space_car").getPosition().x > getPhysicsWorld()
								.getBody("red_truck").getPosition().x))
					;
				else {
					if (index2 == size2) {
						getPhysicsWorld().getBody("red_truck").setXForm(
								redTruckPathPoints.get(0), 0f);
						redTruckPosition = getPhysicsWorld()
								.getBody("red_truck").getPosition();
						index2 = 0;
					}
					try {
						initAngleDegree = 180;
						angle1 = (float) Math.toRadians(initAngleDegree);
						visualObjectsMap.get("red_truck").setAngle(
								initAngleDegree);
						getPhysicsWorld().getBody("red_truck").setXForm(
								redTruckPosition, angle1);
						redTruckPosition.x -= (float) (redTruckSpeed
								* Math.cos(Math.toRadians(initAngleDegree))
								* 1.0f / 30.0f);
						redTruckPosition.y -= (float) (redTruckSpeed
								* Math.sin(Math.toRadians(initAngleDegree))
								* 1.0f / 30.0f);
					} catch (Exception e) {
					} finally {
						if (getPhysicsWorld().getBody("red_truck")
								.getPosition()
								.sub(redTruckPathPoints.get(index2)).length() < 0.5f) {
							index2++;
						}
					}
				}
			} else {
				stopRedTruck = waitBeforeStart(stopRedTruck, initTime, 2000);
			}
			// The orange character patrols image row 300 between x 355 and 480. Within 4 units of
			// the car, while the car is on blue_path, a damping of 1000 pins it and its animation
			// stops; otherwise it walks facing 90 degrees.
			if (moveOrangeCharacterRight) {
				if (dis.distance(forDis1, forDis2, getPhysicsWorld().getBody(
						"orange_character").getShapeList(), getPhysicsWorld()
						.getBody("orange_character").getXForm(),
						getPhysicsWorld().getBody("car").getShapeList(),
						getPhysicsWorld().getBody("car").getXForm()) < 4.0f
						&& getPhysicsWorld().getBody("car").isTouching(
								getPhysicsWorld().getBody("blue_path"))) {
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 1000.0f;
					visualObjectsMap.get("orange_character")
							.disableSpriteAnimation();
				} else {
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 0.2f;
					visualObjectsMap.get("orange_character")
							.enableSpriteAnimation();
					visualObjectsMap.get("orange_character").setAngle(90.0f);
					ExtraFunctions.setBodyAsOneSidedMarquee(getPhysicsWorld()
							.getBody("orange_character"),
							convertImageToWorld(355, 300),
							convertImageToWorld(480, 300), 2f);
				}
				// At image x 470 it turns around and is pinned until the next tick; the leftward
				// leg turns at 360, so each leg ends 10 short of its marquee end point.
				if (getPhysicsWorld().getBody("orange_character").getPosition().x >= convertImageToWorld(
						470, 300).x) {
					moveOrangeCharacterRight = false;
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 1000.0f;
				}

			} else {
				// The leftward leg, facing 270 degrees, mirrors the rightward one.
				if (dis.distance(forDis1, forDis2, getPhysicsWorld().getBody(
						"orange_character").getShapeList(), getPhysicsWorld()
						.getBody("orange_character").getXForm(),
						getPhysicsWorld().getBody("car").getShapeList(),
						getPhysicsWorld().getBody("car").getXForm()) < 4.0f
						&& getPhysicsWorld().getBody("car").isTouching(
								getPhysicsWorld().getBody("blue_path"))) {
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 1000.0f;
					visualObjectsMap.get("orange_character")
							.disableSpriteAnimation();
				} else {
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 0.2f;
					visualObjectsMap.get("orange_character")
							.enableSpriteAnimation();
					visualObjectsMap.get("orange_character").setAngle(270.0f);
					ExtraFunctions.setBodyAsOneSidedMarquee(getPhysicsWorld()
							.getBody("orange_character"),
							convertImageToWorld(480, 300),
							convertImageToWorld(355, 300), 2f);
				}
				if (getPhysicsWorld().getBody("orange_character").getPosition().x <= convertImageToWorld(
						360, 300).x) {
					moveOrangeCharacterRight = true;
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 1000.0f;
				}
			}

			// The blue character walks from image (350, 350) toward (400, 450) and freezes the
			// same way, but only while the car is on orange_path.
			if (dis.distance(forDis1, forDis2, getPhysicsWorld().getBody(
					"blue_character").getShapeList(), getPhysicsWorld().getBody(
					"blue_character").getXForm(), getPhysicsWorld().getBody(
					"car").getShapeList(), getPhysicsWorld().getBody("car")
					.getXForm()) < 4.0f
					&& getPhysicsWorld().getBody("car").isTouching(
							getPhysicsWorld().getBody("orange_path"))) {
				getPhysicsWorld().getBody("blue_character").m_linearDamping = 1000.0f;
				visualObjectsMap.get("blue_character").disableSpriteAnimation();
			} else {
				getPhysicsWorld().getBody("blue_character").m_linearDamping = 0.2f;
				visualObjectsMap.get("blue_character").enableSpriteAnimation();
				ExtraFunctions.setBodyAsOneSidedMarquee(getPhysicsWorld()
						.getBody("blue_character"),
						convertImageToWorld(350, 350),
						convertImageToWorld(400, 450), 2f);
			}
			// Each front motor speed is 2.5 times the gap to steeringAngle, so the wheel slows as
			// it closes in: a target of 0.4 with the joint at 0.1 gives 0.75.
			mspeed = steeringAngle - leftJoint.getJointAngle();
			leftJoint.setMotorSpeed(mspeed * STEER_SPEED);

			mspeed = steeringAngle - rightJoint.getJointAngle();
			rightJoint.setMotorSpeed(mspeed * STEER_SPEED);
		}

	}

	/**
	 * This will add delay before render any object on 2D surface.
	 */
	private boolean waitBeforeStart(boolean stop, long initTime1, int interval) {
		// Returns true, meaning keep waiting, until more than interval ms have passed since
		// initTime; with interval 2000 a vehicle waits 2 s.
		if ((System.currentTimeMillis() - initTime) > interval)
			return false;
		else
			return true;
	}

}
