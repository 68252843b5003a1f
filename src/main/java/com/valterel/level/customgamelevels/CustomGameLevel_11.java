/*
 * Runs one parking level: the player steers a car built from a five-vertex polygon body and four
 * box wheels to a parking target, while three computer-driven cars loop along a shared list of
 * waypoints. The level's setters must supply the obstacle map and destination before
 * initPhysicalObjects builds the world, and initVisualObjects loads textures and sets the draw
 * order. After that, gameLogic applies engine force, steering and dummy-car motion each step, and
 * updateObjectTransformation moves sprites with the camera, swaps collision layers at the bridge,
 * counts crashes and checks for completion. draw renders the result, and processGameTouchControls
 * turns touches into engineSpeed, steeringAngle and pause-menu state. These methods share that
 * state through fields, and a Handler carries the level's outcome back out as numbered messages.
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
import com.valterel.renderer.DrawableObject;
import com.valterel.utils.Constants;
import com.valterel.utils.ExtraFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.RevoluteJoint;

/**
 * One level with a bridge: collision filter bits switch every car between an over-bridge layer and
 * an under-bridge layer so cars on different layers pass through each other.
 */
public class CustomGameLevel_11 extends GameLevel
{
	// these points are like the axles of the car body
	private Vec2 car_starting_position = null;
	/**
	 * Axle points in world coordinates, computed once in initPhysicalObjects by rotating fixed
	 * polar offsets around the start position by carAngle; only used to place the wheel bodies.
	 */
	private Vec2 leftRearWheelPosition = null;
	private Vec2 rightRearWheelPosition = null;
	private Vec2 leftFrontWheelPosition = null;
	private Vec2 rightFrontWheelPosition = null;

	/**
	 * Distance from the car center to every wheel; initPhysicalObjects and drawPlayerCar both
	 * place wheels at this radius, so the drawn wheels follow any change to it.
	 */
	final float wheelDistanceRadius = (float) Math.sqrt(8.18f);// approx = 2.86 mt
	/**
	 * How far ahead of each dummy car's center its head body is placed every frame; with headAngle
	 * equal to atan(0) = 0 the head lies straight along the car's heading.
	 */
	final float headDistance = 7.5f;
	
	// angle to be given from the center of car
	private final float headAngle = (float)Math.atan(0);
	
	/**
	 * Front wheel directions relative to the heading are mirror images across it; atan returns an
	 * angle between -90° and 90°, so with carAngle 0 both front wheels sit at positive x.
	 */
	private final float LEFT_ANGLE =  (float) Math.atan(1.9 / 2.3);
	private final float RIGHT_ANGLE = (float) Math.atan(-1.9 / 2.3);
	/**
	 * Rear offsets are the front ones turned by pi, which puts the rear wheels behind the center
	 * on the opposite side of each front wheel.
	 */
	private final float LEFT_REAR_ANGLE = (float) (Math.PI + Math.atan(-1.9 / 2.3));
	private final float RIGHT_REAR_ANGLE = (float) (Math.PI + Math.atan(1.9 / 2.3));
	

	// collision masks for over and under the bridge
	private static final int CAR_OVER_BRIDGE = 3;
	/**
	 * JBox2D lets two shapes collide only when each one's category shares a bit with the other's
	 * mask. Over the bridge a shape uses category 1 with mask 3; under it, category 8 with mask
	 * 13. Over car versus under car: 1 & 13 = 1 but 8 & 3 = 0, so they do not collide. Two under
	 * cars give 8 & 13 = 8 both ways and do collide.
	 */
	private static final int CAR_UNDER_BRIDGE = 13;

	/**
	 * Force magnitude gameLogic applies along each front wheel's axis; touches set it to 250, 350
	 * or -250, and releasing the control sets it back to 0.
	 */
	public float engineSpeed = 0.0f;

	// joints
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;

	/**
	 * Scratch value for the steering motor speed, recomputed for each front joint in gameLogic.
	 */
	private float mspeed;

	// user click vector
	private Vec2 click;
	/**
	 * Touch points in OpenGL coordinates; click is set when a press lands on the steering control,
	 * and ACTION_MOVE is only processed once click is non-null.
	 */
	private Vec2 moved;

	// velocity killer private members
	private Vec2 killOrthoVelocity;
	/**
	 * Scratch vectors reused by killOrthogonalVelocity; the axis vector is a clone that gets
	 * scaled and then passed to setLinearVelocity.
	 */
	private Vec2 killOrthoSidewaysAxis;

	// obstacles map to keep reference of virtual world objects
	// which are not allowed to change position
	private HashMap<String, PhysicsObject> obstacles = null;

	// object which need to be moved along with world
	private Vec2 carChangedPostion = new Vec2();
	/**
	 * Camera offsets rebuilt every frame: the background shifts opposite the car until a clamp is
	 * reached, and past the clamp the car sprite moves instead.
	 */
	private Vec2 bgChangedPosition = new Vec2();

	// car destination
	private PhysicsObject finalDestination;

	// car starting angle
	private float carAngle;

	// current dummy car angle in radians
	private float angle1;

	/**
	 * isCollision latches a crash so a lasting contact costs one life; pointOfCollision starts at
	 * (1000, 1000), so the first contact passes the moved-distance check in checkCollision.
	 */
	private boolean isCollision = false;
	private Vec2 pointOfCollision = new Vec2(1000, 1000);
	// game state handler
	private Handler gameStateHandler;
	private boolean playCarCrossStatus;
	// game complete status
	private boolean isGameCompleted;
	/**
	 * Waypoint counts for the three dummy cars, all set to the path size; an index equal to its
	 * size wraps back to 0 before use.
	 */
	private int size;
	private int size2;
	private int size3;

	// side menu animation
	private Vec2 slidePosion = new Vec2(0, 0);

	// head position
	private Vec2 headjointYellow = new Vec2(0, 0);
	/**
	 * Head body positions for the dummy cars, recomputed each frame in updateObjectTransformation.
	 */
	private Vec2 headjointBlue = new Vec2(0, 0);
	private Vec2 headjointwhite = new Vec2(0, 0);

	/**
	 * Local point (0, 0) at which killOrthogonalVelocity samples a wheel's velocity.
	 */
	private Vec2 killOrthoLocalPoint = new Vec2(0, 0);

	// forward or back pressed
	private boolean keyPressed = false;

	// current angle
	private double initAngleDegree;

	// time counter variables
	private long lastTime = System.currentTimeMillis();

	// game started or not
	private boolean gameStarted = false;

	// game over screen display or not
	private boolean showGameCompleteMessage;

	// yellow car
	private float yellowCarSpeed = 45;

	private boolean isCarOnBridgeTrigger = false;

	/**
	 * World-space waypoints that all three dummy cars follow, each with its own index.
	 */
	private ArrayList<Vec2> yellowCarPathPoints = new ArrayList<Vec2>();
	private boolean yellowCarCrossStatus;
	/**
	 * Next waypoint for the yellow car; it advances once the car comes within one unit of it.
	 */
	private int index;
	private boolean isYellowCarOnBridgerTrigger = false;
	/**
	 * Position each dummy car is placed at through setXForm; gameLogic advances it by a fixed step
	 * per call.
	 */
	private Vec2 yellowCarPosition = new Vec2();

	// blue car
	private boolean blueCarCrossStatus;
	private float blueCarSpeed = 45;
	/**
	 * Next waypoint indices for the blue and white cars, working the same way as index.
	 */
	private int index2;
	private boolean isBlueCarOnBridgerTrigger = false;
	private Vec2 blueCarPosition = new Vec2();

	// white car
	private boolean whiteCarCrossStatus;
	private float whiteCarSpeed = 45;
	private int index3;
	private boolean isWhiteCarOnBridgerTrigger = false;
	private Vec2 whiteCarPosition = new Vec2();

	// objects drawn in bridge order
	private short elements = 6;
	/**
	 * Cars and roof_1 in the order draw renders them; each frame Collections.sort reorders them
	 * using crossedTime values of -1 under the bridge, 0 for roof_1 and 1 over it.
	 */
	private ArrayList<DrawableObject> drawCarAndBridge = new ArrayList<DrawableObject>(elements);

	// obstacles count
	private short obstaclesCount;
	/**
	 * Time of the latest frame with obstacle contact; the crash latch clears only after 1000 ms
	 * without contact.
	 */
	private long lastCollisionTime;

	boolean callcomplete = true;

	/**
	 * Set by a new crash and cleared when crash_2_sprite reaches frame 19; while it is true, draw
	 * shows both crash sprites.
	 */
	private boolean makeFire;

	/**
	 * Set by a new crash and cleared after a second without contact or when the wreck animation
	 * ends; while it is true, reaching the parking area does not complete the level.
	 */
	private boolean gameCrash=false;

	/**
	 * Holds no setup itself; the obstacle map, destination and handler arrive through setters
	 * before initPhysicalObjects runs.
	 */
	public CustomGameLevel_11()
	{
	}

	/**
	 * Builds the physics world in a fixed order. Bodies come before the joints and filters that
	 * look them up by name, and the named dummy-car bodies must already exist in the world when
	 * their filters are set here.
	 */
	@Override
	public void initPhysicalObjects(ArrayList<String> obstaclesName, float carPositionX, float carPositionY,
			float carAngle)
	{
		// time step as iteration per seconds
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);

		// initialize obstacles names
		try
		{
			// The list is stored only when non-empty; otherwise the exception is caught right here
			// and obstaclesName keeps whatever it held before, and checkCollision iterates it
			// every frame.
			if (obstaclesName == null || obstaclesName.size() == 0)
				throw new GameException("Please pass obstacles as ArrayList");
			this.obstaclesName = obstaclesName;
		}
		catch (GameException g)
		{
			g.getMessage();
		}

		// car wheel angle as parameter
		this.car_starting_position = convertImageToWorld(carPositionX, carPositionY);
		// Kept so later code can add it to the body angle: the vertices are already rotated by
		// this angle, so the body itself starts at angle 0.
		this.carAngle = carAngle;

		// Each wheel center is start + wheelDistanceRadius·(cos, sin)(offset + carAngle); with
		// carAngle = pi the whole layout turns half a circle and the front wheels end up at
		// negative x.
		this.leftRearWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius
				* Math.cos(LEFT_REAR_ANGLE + carAngle)), (float) (car_starting_position.y + wheelDistanceRadius
				* Math.sin(LEFT_REAR_ANGLE + carAngle)));
		this.rightRearWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius
				* Math.cos(RIGHT_REAR_ANGLE + carAngle)), (float) (car_starting_position.y + wheelDistanceRadius
				* Math.sin(RIGHT_REAR_ANGLE + carAngle)));

		this.leftFrontWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius
				* Math.cos(LEFT_ANGLE + carAngle)), (float) (car_starting_position.y + wheelDistanceRadius
				* Math.sin(LEFT_ANGLE + carAngle)));

		this.rightFrontWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius
				* Math.cos(RIGHT_ANGLE + carAngle)), (float) (car_starting_position.y + wheelDistanceRadius
				* Math.sin(RIGHT_ANGLE + carAngle)));

		// car body
		createCarBody();

		// add wheels
		createWheels();

		// set linear and angular damping for car body
		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		// Damping makes the car slow down and stop turning once the engine force is removed.
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);

		// set motor driven joints to drive left front wheel
		leftJoint = makeRevoluteJointCarLeftwheel();

		// set motor driven joints to drive right front wheel
		rightJoint = makeRevoluteJointCarRightwheel();

		// fixed joints of left and right rear wheels with car chassis
		makeJointCarRearWheel();

		// create green land
		createGreenLand();

		// create final_destination
		createFinalDestination();

		// create game objects which can be managed from level constructor class
		createGameMoveableOjects();

		// create Path of dummy cars
		createPathOfDummyCars();

		// set car category bits and car mask bits
		setCarCategoryBit(1);
		// The player starts on the over-bridge layer; setCarCategoryBit and setCarMaskBit apply
		// this to the body and all four wheels.
		setCarMaskBit(CAR_OVER_BRIDGE);

		getPhysicsWorld().getBody("yellow_car").getShapeList().m_filter.categoryBits = 1;
		getPhysicsWorld().getBody("yellow_car").getShapeList().m_filter.maskBits = CAR_OVER_BRIDGE;
		// Dummy car masses are set to zero directly; they move only through setXForm in gameLogic.
		getPhysicsWorld().getBody("yellow_car").m_mass = 0;
		// The position vector captured here becomes the target that gameLogic advances and passes
		// back to setXForm.
		yellowCarPosition = getPhysicsWorld().getBody("yellow_car").getPosition();

		getPhysicsWorld().getBody("blue_car").getShapeList().m_filter.categoryBits = 1;
		getPhysicsWorld().getBody("blue_car").getShapeList().m_filter.maskBits = CAR_OVER_BRIDGE;
		getPhysicsWorld().getBody("blue_car").m_mass = 0;
		blueCarPosition = getPhysicsWorld().getBody("blue_car").getPosition();

		getPhysicsWorld().getBody("white_car").getShapeList().m_filter.categoryBits = 1;
		getPhysicsWorld().getBody("white_car").getShapeList().m_filter.maskBits = CAR_OVER_BRIDGE;
		getPhysicsWorld().getBody("white_car").m_mass = 0;
		whiteCarPosition = getPhysicsWorld().getBody("white_car").getPosition();

		// Start indices 0, 26 and 27 of the 29 waypoints stagger the cars: blue and white first
		// drive to the last points of the path, then wrap to 0.
		index = 0;
		index2 = 26;
		index3 = 27;

	}

	/**
	 * Waypoints are given in image pixels and converted to world units; the last point leads back
	 * to the first by wrapping, so the cars loop.
	 */
	private void createPathOfDummyCars()
	{
		// 29 path points shared by all dummy cars
		yellowCarPathPoints.add(convertImageToWorld(525, 455));
		yellowCarPathPoints.add(convertImageToWorld(512, 454));
		yellowCarPathPoints.add(convertImageToWorld(475, 427));
		yellowCarPathPoints.add(convertImageToWorld(358, 343));
		yellowCarPathPoints.add(convertImageToWorld(295, 296));
		yellowCarPathPoints.add(convertImageToWorld(255, 265));
		yellowCarPathPoints.add(convertImageToWorld(232, 251));
		yellowCarPathPoints.add(convertImageToWorld(207, 236));
		yellowCarPathPoints.add(convertImageToWorld(175, 227));
		yellowCarPathPoints.add(convertImageToWorld(135, 224));
		yellowCarPathPoints.add(convertImageToWorld(95, 230));
		yellowCarPathPoints.add(convertImageToWorld(57, 247));
		yellowCarPathPoints.add(convertImageToWorld(22, 276));
		yellowCarPathPoints.add(convertImageToWorld(4, 300));
		yellowCarPathPoints.add(convertImageToWorld(0, 330));
		yellowCarPathPoints.add(convertImageToWorld(0, 370));
		yellowCarPathPoints.add(convertImageToWorld(20, 405));
		yellowCarPathPoints.add(convertImageToWorld(55, 446));
		yellowCarPathPoints.add(convertImageToWorld(108, 466));
		yellowCarPathPoints.add(convertImageToWorld(143, 463));
		yellowCarPathPoints.add(convertImageToWorld(204, 430));
		yellowCarPathPoints.add(convertImageToWorld(300, 360));
		yellowCarPathPoints.add(convertImageToWorld(444, 244));
		yellowCarPathPoints.add(convertImageToWorld(470, 228));
		yellowCarPathPoints.add(convertImageToWorld(500, 223));
		yellowCarPathPoints.add(convertImageToWorld(512, 223));
		yellowCarPathPoints.add(convertImageToWorld(550, 223));
		yellowCarPathPoints.add(convertImageToWorld(630, 223));
		yellowCarPathPoints.add(convertImageToWorld(660, 223));

		// All three counts equal the list length, 29 with the points above.
		size = yellowCarPathPoints.size();
		size2 = yellowCarPathPoints.size();
		size3 = yellowCarPathPoints.size();

	}

	// method to create all game object through level constructor class
	private void createGameMoveableOjects()
	{
	}

	// method to create finaldestination
	private void createFinalDestination()
	{
		// A destination is added only if setFinalDestination was called; a null reference throws,
		// which is caught below and leaves no "final_destination" body.
		try
		{
			if (finalDestination == null)
				throw new GameException("FinalDestination is null..set final destination on LevelConstructor class");

			getPhysicsWorld().createBody("final_destination", finalDestination);
			// The reference is dropped once the body exists, so getFinalDestination returns null
			// after initialisation.
			finalDestination = null;
		}
		catch (GameException g)
		{

		}
	}

	// method to create bodies from obstacles map
	private void createGreenLand()
	{
		String greenLandObjName;
		// Requires setGreenLandObjectMap with a non-null map before initPhysicalObjects. Each
		// entry becomes a body under its key, and the map is then released, so
		// getGreenLandObjectMap returns null afterwards.
		Iterator<String> greenLandObjNameItr = obstacles.keySet().iterator();
		while (greenLandObjNameItr.hasNext())
		{
			greenLandObjName = greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName, obstacles.get(greenLandObjName));
		}
		obstacles = null;

	}

	// joint left and right rear wheels
	private void makeJointCarRearWheel()
	{
		// Rear wheels are attached to the chassis with prismatic joints, while only the front
		// wheels get motor-driven revolute joints.
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("left_rear_wheel"), true, 0, 0);
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("right_rear_wheel"), true, 0, 0);

	}

	// joint right front wheel
	private RevoluteJoint makeRevoluteJointCarRightwheel()
	{
		// The joint is returned so gameLogic can set its motor speed and read its current angle.
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("right_wheel"), true, 100, 0);
	}

	// joint left front wheel
	private RevoluteJoint makeRevoluteJointCarLeftwheel()
	{
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("left_wheel"), true, 100, 0);

	}

	// create car body
	private void createCarBody()
	{
		// The vertices are already in world coordinates around the start position and rotated by
		// carAngle, and the same carAngle is passed along with them.
		ArrayList<Vec2> vertices = createCarFromPositionAndAngle();
		PhysicsObject car = new PhysicsObject("polygon", vertices, null, 5.0f, 2.5f, carAngle, 0.07f, 0f,
				1f, true, false);
		getPhysicsWorld().createBody("car", car);
		// Only the category is set here; the mask is set later in initPhysicalObjects through
		// setCarMaskBit.
		getPhysicsWorld().getBody("car").getShapeList().m_filter.categoryBits = 1;

	}

	// create wheels
	private void createWheels()
	{
		// left wheel
		PhysicsObject leftwheel = new PhysicsObject("box", null, leftFrontWheelPosition, 1.2f, 0.6f, carAngle,
				0.0f, 0f, 1f, true, false);
		// All four wheels are identical boxes with the car's angle; they differ only in the axle
		// point used.
		this.getPhysicsWorld().createBody("left_wheel", leftwheel);
		getPhysicsWorld().getBody("left_wheel").getShapeList().m_filter.categoryBits = 1;

		// right wheel
		PhysicsObject rightwheel = new PhysicsObject("box", null, rightFrontWheelPosition, 1.2f, 0.6f, carAngle,
				0.0f, 0f, 1f, true, false);
		this.getPhysicsWorld().createBody("right_wheel", rightwheel);
		getPhysicsWorld().getBody("right_wheel").getShapeList().m_filter.categoryBits = 1;

		// left rear wheel
		PhysicsObject leftRearwheel = new PhysicsObject("box", null, leftRearWheelPosition, 1.2f, 0.6f,
				carAngle, 0.0f, 0f, 1f, true, false);
		this.getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);
		getPhysicsWorld().getBody("left_rear_wheel").getShapeList().m_filter.categoryBits = 1;

		// right rear wheel
		PhysicsObject rightRearwheel = new PhysicsObject("box", null, rightRearWheelPosition, 1.2f, 0.6f,
				carAngle, 0.0f, 0f, 1f, true, false);
		this.getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);
		getPhysicsWorld().getBody("right_rear_wheel").getShapeList().m_filter.categoryBits = 1;

	}

	// create visual objects
	@Override
	public void initVisualObjects(GL10 gl, Context mContext, float width, float height)
	{
		// Loads every texture and the draw list for the current GL context.
		System.gc();
		// Cleared so that a newly started round can score again in checkForLevelComplete.
		isGameCompleted = false;

		// set screen and game world ratio
		screenRespectRatio(width, height);

		// load objects texture
		String visualObjName;
		Iterator<String> visualObjNameItr = visualObjectsMap.keySet().iterator();
		while (visualObjNameItr.hasNext())
		{
			visualObjName = visualObjNameItr.next();
			// Each drawable takes the texture stored under its own key in visualTextureMap.
			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext, visualTextureMap.get(visualObjName));
		}

		// load texts texture
		String visualTextName;
		// Text and dialog maps are optional, so each is checked for null first, while
		// visualObjectsMap is used without a check.
		if (visualTextMap != null)
		{
			Iterator<String> visualTextNameItr = visualTextMap.keySet().iterator();
			while (visualTextNameItr.hasNext())
			{
				visualTextName = visualTextNameItr.next();
				visualTextMap.get(visualTextName).loadText(gl, mContext, null);
			}
		}

		// load visual dilogs texture
		String visualDialogName;
		if (visualDialogs != null)
		{
			Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
			while (visualDialogNameItr.hasNext())
			{
				visualDialogName = visualDialogNameItr.next();
				visualDialogs.get(visualDialogName).loadTexture(gl, mContext, visualTextureMap.get(visualDialogName));
			}
		}

		// add in ArrayList to draw by order
		drawCarAndBridge.clear();
		drawCarAndBridge.add(visualObjectsMap.get("roof_1"));
		drawCarAndBridge.add(visualObjectsMap.get("car"));
		drawCarAndBridge.add(visualObjectsMap.get("yellow_car"));
		drawCarAndBridge.add(visualObjectsMap.get("blue_car"));
		drawCarAndBridge.add(visualObjectsMap.get("white_car"));

		// On a resume the crossedTime values are kept, so a car that was under the bridge is still
		// drawn beneath the roof.
		if (!onGameResume)
		{
			visualObjectsMap.get("roof_1").crossedTime = 0;
			visualObjectsMap.get("car").crossedTime = 1;
			visualObjectsMap.get("yellow_car").crossedTime = 1;
			visualObjectsMap.get("blue_car").crossedTime = 1;
			visualObjectsMap.get("white_car").crossedTime = 1;
		}
		visualObjectsMap.get("timer_colon").setPosition(colonPosition);
		System.gc();


	}

	// update visual transformation according to physical transformation
	@Override
	public void updateObjectTransformation()
	{
		// While paused nothing moves, counts or completes, because the whole update is skipped.
		if (!gamePlayPause)
		{
			// car change position
			if (getPhysicsWorld().getBody("car").getWorldCenter().x < (32f / 2)
					&& getPhysicsWorld().getBody("car").getWorldCenter().x > -(32f / 2))
			{
				// Horizontal camera: inside ±16 the background shifts by -x and the car sprite
				// stays centered. Example: car x = 20 takes the third branch, so the background
				// holds at -16 and the car sprite moves to x = 4.
				bgChangedPosition.x = -getPhysicsWorld().getBody("car").getWorldCenter().x;
				carChangedPostion.x = 0;
			}
			else if (getPhysicsWorld().getBody("car").getWorldCenter().x <= -(32f / 2))
			{
				bgChangedPosition.x = (32f / 2);
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x + (32f / 2);
			}
			else if (getPhysicsWorld().getBody("car").getWorldCenter().x >= (32f / 2))
			{
				bgChangedPosition.x = -(32f / 2);
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x - (32f / 2);
			}

			// The vertical range is not symmetric: the camera follows the car between -32 and topScrollY
			// and clamps outside it the same way as x.
			float topScrollY = 1.5577449f;
			if (getPhysicsWorld().getBody("car").getWorldCenter().y < topScrollY
					&& getPhysicsWorld().getBody("car").getWorldCenter().y > -(64f / 2))
			{
				bgChangedPosition.y = -getPhysicsWorld().getBody("car").getWorldCenter().y;
				carChangedPostion.y = 0;
			}
			else if (getPhysicsWorld().getBody("car").getWorldCenter().y <= -(64f / 2))
			{
				bgChangedPosition.y = (64f / 2);
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y + (64f / 2);
			}
			else if (getPhysicsWorld().getBody("car").getWorldCenter().y >= topScrollY)
			{
				bgChangedPosition.y = -topScrollY;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y - topScrollY;
			}
			
			// The background and both roof layers share one offset, so the roof stays aligned with
			// the road beneath it.
			visualObjectsMap.get("world_background").setPosition(bgChangedPosition);
			visualObjectsMap.get("world_background").setAngle(0f);			
			visualObjectsMap.get("roof_1").setPosition(bgChangedPosition);
			visualObjectsMap.get("roof_2").setPosition(bgChangedPosition);
			visualObjectsMap.get("car").setPosition(carChangedPostion);
			// The body angle is added to carAngle because the body was built with vertices already
			// turned by carAngle and starts at angle 0.
			visualObjectsMap.get("car").setAngle((float)Math.toDegrees(getPhysicsWorld().getBody("car").getAngle()+carAngle));
			
			// collision detection car under bridge
			if (getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("bridge_trigger")))
			{
				// While the car overlaps bridge_trigger, its side of the trigger's center decides
				// the layer and is checked again every frame: the right side puts it over, the
				// left side under.
				if ((getPhysicsWorld().getBody("car").getWorldCenter().x > getPhysicsWorld().getBody("bridge_trigger")
						.getWorldCenter().x))
				{
					// over bridge
					setCarCategoryBit(1);
					setCarMaskBit(CAR_OVER_BRIDGE);
					visualObjectsMap.get("car").crossedTime = 1;
				}
				else if (getPhysicsWorld().getBody("car").getWorldCenter().x < getPhysicsWorld().getBody("bridge_trigger")
						.getWorldCenter().x)
				{
					// under bridge
					setCarCategoryBit(8);
					setCarMaskBit(CAR_UNDER_BRIDGE);
					visualObjectsMap.get("car").crossedTime = -1;
				}
			}
			
			// collision detection yellow car under or over bridge
			if ((getPhysicsWorld().getBody("yellow_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) || getPhysicsWorld()
					.getBody("yellow_car").isTouching(getPhysicsWorld().getBody("bridge_trigger_2")))
					&& !isYellowCarOnBridgerTrigger)
			{
				// The flag makes one contact toggle the layer once, even though the overlap lasts
				// many frames.
				isYellowCarOnBridgerTrigger = true;
				// Each new contact with either trigger flips the layer: the first contact sets the
				// status true and sends the car under, and the next contact brings it back over.
				yellowCarCrossStatus = !yellowCarCrossStatus;
				if (yellowCarCrossStatus)
				{
					getPhysicsWorld().getBody("yellow_car").getShapeList().m_filter.categoryBits = 8;
					getPhysicsWorld().getBody("yellow_car").getShapeList().m_filter.maskBits = CAR_UNDER_BRIDGE;
					visualObjectsMap.get("yellow_car").crossedTime = -1;
				}
				else
				{
					getPhysicsWorld().getBody("yellow_car").getShapeList().m_filter.categoryBits = 1;
					getPhysicsWorld().getBody("yellow_car").getShapeList().m_filter.maskBits = CAR_OVER_BRIDGE;
					visualObjectsMap.get("yellow_car").crossedTime = 1;
				}
			}
			if (!getPhysicsWorld().getBody("yellow_car").isTouching(getPhysicsWorld().getBody("bridge_trigger"))
					&& !getPhysicsWorld().getBody("yellow_car").isTouching(getPhysicsWorld().getBody("bridge_trigger_2")))
			{
				// The flag is reset only when the car touches neither trigger, so the next trigger
				// contact can toggle again.
				isYellowCarOnBridgerTrigger = false;
			}
			
			// collision detection blue car under or over bridge
			if ((getPhysicsWorld().getBody("blue_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) || getPhysicsWorld()
					.getBody("blue_car").isTouching(getPhysicsWorld().getBody("bridge_trigger_2")))
					&& !isBlueCarOnBridgerTrigger)
			{
				// The blue car follows the same single-toggle rule as the yellow car.
				isBlueCarOnBridgerTrigger = true;
				blueCarCrossStatus = !blueCarCrossStatus;
				if (blueCarCrossStatus)
				{
					getPhysicsWorld().getBody("blue_car").getShapeList().m_filter.categoryBits = 8;
					getPhysicsWorld().getBody("blue_car").getShapeList().m_filter.maskBits = CAR_UNDER_BRIDGE;
					visualObjectsMap.get("blue_car").crossedTime = -1;
				}
				else
				{
					getPhysicsWorld().getBody("blue_car").getShapeList().m_filter.categoryBits = 1;
					getPhysicsWorld().getBody("blue_car").getShapeList().m_filter.maskBits = CAR_OVER_BRIDGE;
					visualObjectsMap.get("blue_car").crossedTime = 1;
				}
			}
			
			if (!getPhysicsWorld().getBody("blue_car").isTouching(getPhysicsWorld().getBody("bridge_trigger"))
					&& !getPhysicsWorld().getBody("blue_car").isTouching(getPhysicsWorld().getBody("bridge_trigger_2")))
			{
				// Resets the blue car's flag once it leaves both triggers.
				isBlueCarOnBridgerTrigger = false;
			}
			
			// collision detection white car under or over bridge
			if ((getPhysicsWorld().getBody("white_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) || getPhysicsWorld()
					.getBody("white_car").isTouching(getPhysicsWorld().getBody("bridge_trigger_2")))
					&& !isWhiteCarOnBridgerTrigger)
			{
				// The white car follows the same single-toggle rule.
				isWhiteCarOnBridgerTrigger = true;
				whiteCarCrossStatus = !whiteCarCrossStatus;
				if (whiteCarCrossStatus)
				{
					getPhysicsWorld().getBody("white_car").getShapeList().m_filter.categoryBits = 8;
					getPhysicsWorld().getBody("white_car").getShapeList().m_filter.maskBits = CAR_UNDER_BRIDGE;
					visualObjectsMap.get("white_car").crossedTime = -1;
				}
				else
				{
					getPhysicsWorld().getBody("white_car").getShapeList().m_filter.categoryBits = 1;
					getPhysicsWorld().getBody("white_car").getShapeList().m_filter.maskBits = CAR_OVER_BRIDGE;
					visualObjectsMap.get("white_car").crossedTime = 1;
				}
			}
			
			if (!getPhysicsWorld().getBody("white_car").isTouching(getPhysicsWorld().getBody("bridge_trigger"))
					&& !getPhysicsWorld().getBody("white_car").isTouching(getPhysicsWorld().getBody("bridge_trigger_2")))
			{
				// Resets the white car's flag once it leaves both triggers.
				isWhiteCarOnBridgerTrigger = false;
			}

			if (getPhysicsWorld().getBody("final_destination") != null)
			{
				// The parking sprite sits at the destination's world center shifted by the camera
				// offset, like every other world-fixed object.
				visualObjectsMap.get("parking_area").setPosition(
						getPhysicsWorld().getBody("final_destination").getWorldCenter().add(bgChangedPosition));
			}
			// steering rotation
			visualObjectsMap.get("steering").setAngle(
					(float) Math.toDegrees(leftJoint.getJointAngle() * (Math.PI / MAX_STEER_ANGLE)));

			// crash sprite position change

			if (visualObjectsMap.get("crash_sprite") != null)
			{
				// The crash sprites follow the car's on-screen position, not its world position.
				visualObjectsMap.get("crash_sprite").setPosition(carChangedPostion);
			}

			if (visualObjectsMap.get("crash_2_sprite") != null)
			{
				visualObjectsMap.get("crash_2_sprite").setPosition(carChangedPostion);
			}

			// display damage indicator
			if (visualObjectsMap.get("damage_indicator") != null && visualObjectsMap.get("damage_indicator_text") != null)
			{
				// Player lives 3, 2, 1 and 0 pick the indicator position and the text frame IDs 0
				// to 3; any other value leaves the indicator where it was.
				if (MainMenu.playerLife == 3)
				{
					visualObjectsMap.get("damage_indicator").setPosition(Constants.PERFECT);
					visualObjectsMap.get("damage_indicator_text").setID(0);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.PERFECT_TEXT);
				}
				else if (MainMenu.playerLife == 2)
				{
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DENTED);
					visualObjectsMap.get("damage_indicator_text").setID(1);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DENTED_TEXT);
				}
				else if (MainMenu.playerLife == 1)
				{
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DAMAGED);
					visualObjectsMap.get("damage_indicator_text").setID(2);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DAMAGED_TEXT);
				}
				else if (MainMenu.playerLife == 0)
				{
					visualObjectsMap.get("damage_indicator").setPosition(Constants.WRECKED);
					visualObjectsMap.get("damage_indicator_text").setID(3);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.WRECKED_TEXT);
				}
			}

			// From level 6 on, gameTime counts up once per elapsed second.
			if (MenuScreen.currentLevel >= 6)
			{
				if (System.currentTimeMillis() - lastTime > 1000)
				{
					lastTime = System.currentTimeMillis();
					// gameTime stores minutes·100 + seconds; at 159, 159 % 100 = 59, so it becomes
					// (1 + 1)·100 = 200, which is 2:00.
					if (gameTime % 100 == 59)
					{
						gameTime = ((gameTime / 100) + 1) * 100;
					}
					else
					{
						gameTime++;
					}
				}
			}

			// Dummy sprites use the physics position plus the camera offset, so they scroll with
			// the background.
			visualObjectsMap.get("yellow_car").setPosition(
					getPhysicsWorld().getBody("yellow_car").getPosition().add(bgChangedPosition));

			visualObjectsMap.get("blue_car").setPosition(
					getPhysicsWorld().getBody("blue_car").getPosition().add(bgChangedPosition));

			visualObjectsMap.get("white_car").setPosition(
					getPhysicsWorld().getBody("white_car").getPosition().add(bgChangedPosition));

			// sort draw array list for better look view
			Collections.sort(drawCarAndBridge);

			// update position of head for dummy car
			headjointYellow.x = (float) (getPhysicsWorld().getBody("yellow_car").getPosition().x + Math.cos(headAngle
					+ getPhysicsWorld().getBody("yellow_car").getAngle())
					* headDistance);
			headjointYellow.y = (float) (getPhysicsWorld().getBody("yellow_car").getPosition().y + Math.sin(headAngle
					+ getPhysicsWorld().getBody("yellow_car").getAngle())
					* headDistance);
			// Each head body is placed headDistance ahead along its car's angle; gameLogic stops a
			// car while another car touches its head.
			getPhysicsWorld().getBody("yellow_car_head").setXForm(headjointYellow,
					getPhysicsWorld().getBody("yellow_car").getAngle());

			headjointBlue.x = (float) (getPhysicsWorld().getBody("blue_car").getPosition().x + Math.cos(headAngle
					+ getPhysicsWorld().getBody("blue_car").getAngle())
					* headDistance);
			headjointBlue.y = (float) (getPhysicsWorld().getBody("blue_car").getPosition().y + Math.sin(headAngle
					+ getPhysicsWorld().getBody("blue_car").getAngle())
					* headDistance);
			getPhysicsWorld().getBody("blue_car_head").setXForm(headjointBlue,
					getPhysicsWorld().getBody("blue_car").getAngle());

			headjointwhite.x = (float) (getPhysicsWorld().getBody("white_car").getPosition().x + Math.cos(headAngle
					+ getPhysicsWorld().getBody("white_car").getAngle())
					* headDistance);
			headjointwhite.y = (float) (getPhysicsWorld().getBody("white_car").getPosition().y + Math.sin(headAngle
					+ getPhysicsWorld().getBody("white_car").getAngle())
					* headDistance);
			getPhysicsWorld().getBody("white_car_head").setXForm(headjointwhite,
					getPhysicsWorld().getBody("white_car").getAngle());

			// The completion check runs before the crash check, so a contact in the same frame
			// does not yet block completion through gameCrash.
			checkForLevelComplete();

			checkCollision();

			// Car sprite ID 3 is the last damage frame reached through checkCollision; the physics
			// freezes by setting the timestep to 0.
			if (visualObjectsMap.get("car").getID() == 3)
			{
				getPhysicsWorld().setTimestep(0);
			}
			// Frame 19 ends the crash animation: the fire stops, the sprite rewinds, and a wrecked
			// car sends message 3 to the handler.
			if (visualObjectsMap.get("crash_2_sprite").getID() >= 19)
			{
				makeFire = false;
				visualObjectsMap.get("crash_2_sprite").setID(0);
				if (visualObjectsMap.get("car").getID() == 3)
				{
					gameCrash=false;
					gameStateHandler.sendEmptyMessage(3);
				}
			}

			visualObjectsMap.get("direction_indicator").setAngle(findDirection());
		}

	}

	/**
	 * The body and all four wheels always get the same category, so the whole car changes layer
	 * together.
	 */
	private void setCarCategoryBit(int categoryBit)
	{
		getPhysicsWorld().getBody("car").getShapeList().m_filter.categoryBits = categoryBit;
		getPhysicsWorld().getBody("left_rear_wheel").getShapeList().m_filter.categoryBits = categoryBit;
		getPhysicsWorld().getBody("left_wheel").getShapeList().m_filter.categoryBits = categoryBit;
		getPhysicsWorld().getBody("right_rear_wheel").getShapeList().m_filter.categoryBits = categoryBit;
		getPhysicsWorld().getBody("right_wheel").getShapeList().m_filter.categoryBits = categoryBit;
	}

	/**
	 * The mask is applied to all five car shapes together, for the same reason.
	 */
	private void setCarMaskBit(int maskBit)
	{
		getPhysicsWorld().getBody("car").getShapeList().m_filter.maskBits = maskBit;
		getPhysicsWorld().getBody("left_rear_wheel").getShapeList().m_filter.maskBits = maskBit;
		getPhysicsWorld().getBody("left_wheel").getShapeList().m_filter.maskBits = maskBit;
		getPhysicsWorld().getBody("right_rear_wheel").getShapeList().m_filter.maskBits = maskBit;
		getPhysicsWorld().getBody("right_wheel").getShapeList().m_filter.maskBits = maskBit;
	}

	// killer of orthogonal velocity
	// to achieve non zero car friction with ground
	private void killOrthogonalVelocity(Body targetBody)
	{
		// Keeps only the velocity along the wheel's local x axis (R.col1). Example: velocity (3,
		// 4) with axis (1, 0) gives a dot product of 3, so the new velocity is (3, 0) and the
		// sideways part is removed.
		killOrthoVelocity = targetBody.getLinearVelocityFromLocalPoint(killOrthoLocalPoint);
		killOrthoSidewaysAxis = targetBody.getXForm().R.col1.clone();
		float temp = killOrthoVelocity.x * killOrthoSidewaysAxis.x + killOrthoVelocity.y * killOrthoSidewaysAxis.y;
		killOrthoSidewaysAxis.x *= temp;
		killOrthoSidewaysAxis.y *= temp;
		targetBody.setLinearVelocity(killOrthoSidewaysAxis);
	}

	// process the controls
	@Override
	public void processGameTouchControls(MotionEvent event, MediaPlayer mplayer)
	{
		// run time motion events
		if (!showGameCompleteMessage)
		{
			// Touch input is ignored while the completion message is shown; the pointer's action
			// is masked so that multi-touch down and up events reach their own cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					if (!gamePlayPause)
					{
						// Forward taps go through 250 and then 350, and tapCount stays at 2 after
						// that; pressing back resets it so the next forward tap starts at 250
						// again.
						if (isForwordTouched3(event, 0))
						{
							gameStarted = true;
							keyPressed = true;
							if (tapCount < 2)
							{
								tapCount++;
							}
							if (tapCount == 1)
							{
								engineSpeed = 250;
							}
							else if (tapCount == 2)
							{
								engineSpeed = 350;
							}
						}
						else if (isBackOn1(event, 0))
						{
							gameStarted = true;
							keyPressed = true;
							// Reverse uses a negative force along the same wheel axis.
							engineSpeed = -250;
							tapCount = 0;
						}
						else if (isSteeringTouched(event, 0))
						{
							// Remembers which pointer holds the steering control so ACTION_MOVE
							// follows that finger.
							activePointerId = event.getPointerId(0);
							click = convertTouchToOpenGL(event.getX(), event.getY());
						}
						else
						{
							// A press on no control clears the tracked pointer, so later moves are
							// not treated as steering.
							activePointerId = -1;
						}
					}

					// Pausing sets the physics timestep to 0 and stops the character animations;
					// draw then shows the side panel.
					if (isControlClicked(event, 0, "play_pause_button"))
					{
						gamePlayPause = true;
						getPhysicsWorld().setTimestep(0);
						if (visualObjectsMap.get("blue_character") != null)
						{
							visualObjectsMap.get("blue_character").disableSpriteAnimation();
						}
						if (visualObjectsMap.get("orange_character") != null)
						{
							visualObjectsMap.get("orange_character").disableSpriteAnimation();
						}
						
					}

					// Pause menu buttons act only when no restart or level-select confirmation is
					// pending.
					if (gamePlayPause)
					{
						if (isPlayClicked(event, 0))
						{
							// Play unpauses and restores the 1/30 timestep only when no confirmation
							// dialog is open, but it restores the animations either way.
							if (!restartPressed && !levelSelectionPressed)
							{
								MainMenu.backPressedCount = 0;
								gamePlayPause = false;
							}
							if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
							if (visualObjectsMap.get("blue_character") != null)
							{
								visualObjectsMap.get("blue_character").enableSpriteAnimation();
							}
							if (visualObjectsMap.get("orange_character") != null)
							{								
								visualObjectsMap.get("orange_character").enableSpriteAnimation();
							}
						}
						if (isRestartClicked(event, 0))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								restartPressed = true;
							}
						}

						if (isLevelSelectorClicked(event, 0))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								levelSelectionPressed = true;
							}

						}

						if (isVolumeClicked(event, 0))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								if (GameIntroScreen.isSound)
								{
									GameIntroScreen.isSound = false;
									mplayer.pause();
								}
								else
								{
									GameIntroScreen.isSound = true;
									mplayer.start();
								}
							}
						}

						if (isOpenFeintClicked(event, 0))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								gameStateHandler.sendEmptyMessage(5);
							}
						}

					}
					// Confirming sends message 2 for restart or message 1 for level select to the
					// handler; "no" closes the dialog.
					if (restartPressed)
					{
						if (isControlClicked(event, 0, "yes_button"))
						{
							gameStateHandler.sendEmptyMessage(2);
						}
						else if (isControlClicked(event, 0, "no_button"))
						{
							restartPressed = false;
						}
					}
					else if (levelSelectionPressed)
					{
						if (isControlClicked(event, 0, "yes_button"))
						{
							gameStateHandler.sendEmptyMessage(1);
						}
						else if (isControlClicked(event, 0, "no_button"))
						{
							levelSelectionPressed = false;
						}
					}
				}
					break;

				case MotionEvent.ACTION_MOVE: // a pointer was moved
				{
					try
					{
						// findPointerIndex maps the stored steering pointer to its index in this
						// event; any failure, such as no tracked pointer, is ignored.
						int pointerIndex = event.findPointerIndex(activePointerId);
						if (click != null && isSteeringTouched(event, pointerIndex))
						{
							moved = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
							processDoubleMotionMoveForSteeringControl(moved.x, moved.y);
						}
					}
					catch (Exception ex)
					{
						// ignore the exception
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					// Lifting the last finger stops the engine and centers the steering.
					engineSpeed = 0;
					steeringAngle = 0.0f;
					calculatedAngle = 0;
					keyPressed = false;
					activePointerId = -1;
					if (visualDialogs != null && visualDialogs.size() > 0)
					{
						Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
						while (visualDialogNameItr.hasNext())
						{
							String visualDialogName = visualDialogNameItr.next();
							if (visualDialogs.get(visualDialogName).isVisible())
							{
								// The first visible dialog whose ok button was hit is hidden, and
								// dialog "dilog_2" on level 5 also sends message 0.
								if (isControlClicked(event, 0, "ok_button"))
								{
									visualDialogs.get(visualDialogName).setVisibility(false);
									if (visualDialogName.equals("dilog_2")
											&& MenuScreen.currentLevel == 5)
									{
										gameStateHandler.sendEmptyMessage(0);
									}
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Extracts which pointer went down from the packed action bits so its own
					// coordinates can be tested.
					int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pointerId = event.getPointerId(pointerIndex);
					if (!gamePlayPause)
					{
						if (isForwordTouched3(event, pointerIndex))
						{
							gameStarted = true;
							keyPressed = true;
							if (tapCount < 2)
							{
								tapCount++;
							}
							if (tapCount == 1)
							{
								engineSpeed = 250;
							}
							else if (tapCount == 2)
							{
								engineSpeed = 350;
							}
						}
						else if (isBackOn1(event, pointerIndex))
						{
							gameStarted = true;
							keyPressed = true;
							engineSpeed = -250;
							tapCount = 0;
						}
						// This is a separate test, not an else branch, so one pointer can both
						// drive and claim the steering.
						if (isSteeringTouched(event, pointerIndex))
						{
							click = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
							activePointerId = pointerId;
						}
					}

					if (isControlClicked(event, pointerIndex, "play_pause_button"))
					{
						gamePlayPause = true;
						getPhysicsWorld().setTimestep(0);
						if (visualObjectsMap.get("blue_character") != null)
						{
							visualObjectsMap.get("blue_character").disableSpriteAnimation();
						}
						if (visualObjectsMap.get("orange_character") != null)
						{
							visualObjectsMap.get("orange_character").disableSpriteAnimation();
						}
					}

					// The pause menu and confirmation handling here repeat ACTION_DOWN, except
					// that resuming does not reset backPressedCount.
					if (gamePlayPause)
					{
						if (isPlayClicked(event, pointerIndex))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								gamePlayPause = false;
							}
							if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
							if (visualObjectsMap.get("blue_character") != null)
							{
								visualObjectsMap.get("blue_character").enableSpriteAnimation();
							}
							if (visualObjectsMap.get("orange_character") != null)
							{
								visualObjectsMap.get("orange_character").enableSpriteAnimation();
							}
							
						}
						if (isRestartClicked(event, pointerIndex))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								restartPressed = true;
							}
						}

						if (isLevelSelectorClicked(event, pointerIndex))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								levelSelectionPressed = true;
							}

						}

						if (isVolumeClicked(event, pointerIndex))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								if (GameIntroScreen.isSound)
								{
									GameIntroScreen.isSound = false;
									mplayer.pause();
								}
								else
								{
									GameIntroScreen.isSound = true;
									mplayer.start();
								}
							}
						}

						if (isOpenFeintClicked(event, pointerIndex))
						{
							if (!restartPressed && !levelSelectionPressed)
							{
								gameStateHandler.sendEmptyMessage(5);
							}
						}

					}
					if (restartPressed)
					{
						if (isControlClicked(event, pointerIndex, "yes_button"))
						{
							gameStateHandler.sendEmptyMessage(2);
						}
						else if (isControlClicked(event, pointerIndex, "no_button"))
						{
							restartPressed = false;
						}
					}
					else if (levelSelectionPressed)
					{
						if (isControlClicked(event, pointerIndex, "yes_button"))
						{
							gameStateHandler.sendEmptyMessage(1);
						}
						else if (isControlClicked(event, pointerIndex, "no_button"))
						{
							levelSelectionPressed = false;
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pointerId1 = event.getPointerId(pointerIndex);
					// Releasing the steering finger forgets it, so moves by other fingers do not
					// steer.
					if (pointerId1 == activePointerId)
					{
						activePointerId = -1;
					}
					// Releasing a drive button stops the engine without resetting tapCount.
					if (isForwordTouched3(event, pointerIndex))
					{
						keyPressed = false;
						engineSpeed = 0;
					}
					else if (isBackOn1(event, pointerIndex))
					{
						keyPressed = false;
						engineSpeed = 0;
					}
					if (isSteeringTouched(event, pointerIndex))
					{
						steeringAngle = 0.0f;
						calculatedAngle = 0;
					}
					break;
			}
		}
	}

	// check touch for steering control
	private boolean isSteeringTouched(MotionEvent event, int pointerIndex)
	{
		// Hit test for the steering control, in OpenGL coordinates.
		boolean sliderConditionX;
		boolean sliderConditionY;

		// touchPoint contains opengl touch coords corresponding to the x,y coords of
		// the touch
		Vec2 touchPoint = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));

		// The accepted box extends width / 0.8 = 1.25 widths on each side of the sprite's
		// position; for a width of 4, touches from x - 5 to x + 5 count.
		float effectiveSliderXMin = visualObjectsMap.get("steering").getPosition().x
				- visualObjectsMap.get("steering").getWidth() / 0.8f;
		float effectiveSliderXMax = visualObjectsMap.get("steering").getPosition().x
				+ visualObjectsMap.get("steering").getWidth() / 0.8f;
		float effectiveSliderYMin = visualObjectsMap.get("steering").getPosition().y
				- visualObjectsMap.get("steering").getHeight() / 0.8f;
		float effectiveSliderYMax = visualObjectsMap.get("steering").getPosition().y
				+ visualObjectsMap.get("steering").getHeight() / 0.8f;

		if (touchPoint.x > effectiveSliderXMin && touchPoint.x < effectiveSliderXMax)
			sliderConditionX = true;
		else
			sliderConditionX = false;

		if (touchPoint.y > effectiveSliderYMin && touchPoint.y < effectiveSliderYMax)
			sliderConditionY = true;
		else
			sliderConditionY = false;

		return sliderConditionX && sliderConditionY;
	}

	// draw the objects
	@Override
	public void draw(GL10 gl)
	{
		// Background and parking area are drawn first, then the sorted cars and roof_1, then
		// roof_2 over all of them, then the interface.
		visualObjectsMap.get("world_background").draw(gl);

		if (visualObjectsMap.get("parking_area") != null)
		{
			visualObjectsMap.get("parking_area").draw(gl);
		}

		for (DrawableObject tempObject : drawCarAndBridge)
		{
			// The player car needs its wheels drawn first, so it goes through drawPlayerCar
			// instead of a plain draw.
			if (tempObject == visualObjectsMap.get("car"))
			{
				drawPlayerCar(gl);
				continue;
			}
			tempObject.draw(gl);
		}

		visualObjectsMap.get("roof_2").draw(gl);

		if (visualObjectsMap.get("you") != null && !gameStarted)
		{
			visualObjectsMap.get("you").draw(gl);
			// The marker's velocity direction flips at y = -10, so it bobs up and down until the
			// game starts.
			if (visualObjectsMap.get("you").getPosition().y < -10)
			{
				visualObjectsMap.get("you").getVelocity().setDirection(90);
			}
			else
			{
				visualObjectsMap.get("you").getVelocity().setDirection(-90);
			}
		}

		if (makeFire)
		{
			visualObjectsMap.get("crash_sprite").draw(gl);
			visualObjectsMap.get("crash_2_sprite").draw(gl);

		}

		// draw steering bar
		visualObjectsMap.get("steering").draw(gl);

		// draw forward and backward button element
		visualObjectsMap.get("acc_back").draw(gl);

		// draw time counter
		visualObjectsMap.get("timer_image").draw(gl);
		if (MenuScreen.currentLevel >= 6)
		{
			drawTimeCounter(gl);
		}

		// draw damage_indicator
		if (visualObjectsMap.get("damagebar") != null && visualObjectsMap.get("damage_indicator") != null
				&& visualObjectsMap.get("damage_indicator_text") != null)
		{
			visualObjectsMap.get("damagebar").draw(gl);
			visualObjectsMap.get("damage_indicator").draw(gl);
			visualObjectsMap.get("damage_indicator_text").draw(gl);
		}

		// side pause menu
		if (MainMenu.backPressed)
		{
			// A back press pauses the game here during drawing, then clears the flag so it takes
			// effect once.
			gamePlayPause = true;
			getPhysicsWorld().setTimestep(0);
			MainMenu.backPressed = false;
		}
		if (gamePlayPause)
		{
			visualObjectsMap.get("transparent_bg").draw(gl);
			// The panel slides in from x = 52 to 36 at 0.5 per frame, which takes 32 frames; it is
			// put back at 52 whenever the game is not paused.
			if (slidePosion.x > 36)
			{
				slidePosion.x -= 0.5f;
			}
			visualObjectsMap.get("side_panel").setPosition(slidePosion);
			visualObjectsMap.get("side_panel").draw(gl);
			if (visualObjectsMap.get("sound_button") != null)
			{
				if (!GameIntroScreen.isSound)
				{
					visualObjectsMap.get("sound_button").setID(0);
				}
				else
				{
					visualObjectsMap.get("sound_button").setID(1);
				}
				visualObjectsMap.get("sound_button").setPosition(slidePosion);
				visualObjectsMap.get("sound_button").draw(gl);

			}
			MainMenu.backPressed = false;
		}
		else
		{
			visualObjectsMap.get("play_pause_button").draw(gl);
			slidePosion.x = 52;
		}

		// display direction indicator when car is far from parking area
		if (distanceCarParkingArea.distance(distanceVal1, distanceVal2, getPhysicsWorld().getBody("car").getShapeList(),
				getPhysicsWorld().getBody("car").getXForm(), getPhysicsWorld().getBody("final_destination")
						.getShapeList(),
				getPhysicsWorld().getBody("final_destination").getXForm()) > 35)
		{
			// The arrow appears only while the shape distance between the car and
			// "final_destination" exceeds 35; this needs that body to exist.
			visualObjectsMap.get("direction_indicator").draw(gl);
		}

		if (restartPressed)
		{
			visualObjectsMap.get("restart_dialog").draw(gl);
			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		}
		else if (levelSelectionPressed)
		{
			visualObjectsMap.get("level_selection_dialog").draw(gl);
			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		}

	}

	private void drawPlayerCar(GL10 gl)
	{
		// One car_wheel drawable is moved, rotated and drawn four times, at the same polar offsets
		// used to place the wheels, turned by the body angle plus carAngle.
		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(LEFT_ANGLE + getPhysicsWorld().getBody("car").getAngle() + carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(LEFT_ANGLE + getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("left_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(RIGHT_ANGLE + getPhysicsWorld().getBody("car").getAngle() + carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(RIGHT_ANGLE + getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("right_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(LEFT_REAR_ANGLE + getPhysicsWorld().getBody("car").getAngle() + carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(LEFT_REAR_ANGLE + getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("left_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(
				new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
						* Math.cos(RIGHT_REAR_ANGLE + getPhysicsWorld().getBody("car").getAngle() + carAngle)),
						(float) (carChangedPostion.y + wheelDistanceRadius
								* Math.sin(RIGHT_REAR_ANGLE + getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("right_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);

		// The body is drawn last so it covers the wheel sprites.
		visualObjectsMap.get("car").draw(gl);

	}

	private void checkCollision()
	{
		// Stops at the first obstacle the car touches, so obstaclesCount is either 0 or 1 in each
		// call.
		for (String obstacleName : obstaclesName)
		{
			if (getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody(obstacleName)))
			{
				obstaclesCount++;
				break;
			}
		}

		if (obstaclesCount > 0)
		{
			lastCollisionTime = System.currentTimeMillis();

			if (!isCollision)
			{
				// A crash counts only if the car's center moved more than 0.001 from where the
				// previous crash was recorded.
				if (getPhysicsWorld().getBody("car").getWorldCenter().sub(pointOfCollision).length() > 0.001)
				{
					isCollision = true;
					pointOfCollision = getPhysicsWorld().getBody("car").getWorldCenter().clone();

					makeFire = true;

					// game stats
					gameCrash=true;
					
					// From level 5 on, the car sprite shows damage: ID = 4 - lives, so 3 lives
					// give ID 1, 2 give 2 and 1 gives 3, the wreck.
					if (MenuScreen.currentLevel > 4 && MainMenu.playerLife > 0)
					{
						MainMenu.currentCarId = (4 - MainMenu.playerLife);
						visualObjectsMap.get("car").setID(MainMenu.currentCarId);
					}
					// A life is lost on every counted crash at any level.
					MainMenu.playerLife--;
				}
			}
		}
		else
		{			
			// The latch clears only after a full second without contact, so scraping along a wall
			// costs one life.
			if (System.currentTimeMillis() - lastCollisionTime > 1000)
			{
				isCollision = false;
				gameCrash=false;
			}
		}
		// Reset so that the next frame counts contact from scratch.
		obstaclesCount = 0;

	}

	// screen with game world ratio
	private void screenRespectRatio(float width, float height)
	{
		// The world view is 96 by 60 units; a 960×600 screen gives ratios of 10 and 10.
		widthRatio = width / 96;
		heightRatio = height / 60;
	}

	// get set greenland map
	public HashMap<String, PhysicsObject> getGreenLandObjectMap()
	{
		// Returns null once createGreenLand has consumed the map.
		return obstacles;
	}

	public void setGreenLandObjectMap(HashMap<String, PhysicsObject> greenLandObjectMap)
	{
		// Must be given a non-null map before initPhysicalObjects.
		this.obstacles = greenLandObjectMap;
	}

	// get set final destination car
	public void setFinalDestination(PhysicsObject finalDestination)
	{
		// Must be set before initPhysicalObjects, or the level has no parking target.
		this.finalDestination = finalDestination;
	}

	public PhysicsObject getFinalDestination()
	{
		// Returns null after createFinalDestination has built the body.
		return finalDestination;
	}

	// get set game state handler
	public void setGameStateHandler(Handler gameStateHandler)
	{
		// Required before play, because crash, completion and menu actions send messages through
		// it.
		this.gameStateHandler = gameStateHandler;
	}

	// check for level completed
	private void checkForLevelComplete()
	{

		// Completion needs all four wheels touching the destination, no drive control held, and
		// speed of at most 0.5 on each axis.
		if (getPhysicsWorld().getBody("final_destination") != null
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_wheel"))
				&& getPhysicsWorld().getBody("final_destination")
						.isTouching(getPhysicsWorld().getBody("left_rear_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(
						getPhysicsWorld().getBody("right_rear_wheel")) && !keyPressed
				&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().x) <= 0.5f
				&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().y) <= 0.5f)
		{
			// After a crash the level cannot finish until gameCrash clears.
			if (!gameCrash)
			{
				showGameCompleteMessage = true;
			}
			// isGameCompleted makes the score get computed only once per round.
			if (!gameCrash && !isGameCompleted)
			{
				// game time is kept as minutes * 100 + seconds
				int calculatedTime = gameTime;
				if (calculatedTime >= 100)
				{
					// Converts minutes·100 + seconds into seconds: 205 becomes 2·60 + 5 = 125.
					calculatedTime = (calculatedTime / 100 * 60) + (calculatedTime - (calculatedTime / 100 * 100));
				}
				// The score is reduced by the elapsed seconds and then multiplied by 10, or set to
				// 0: a score of 300 at 125 seconds gives 175·10 = 1750.
				MainMenu.currentScore = MainMenu.currentScore - calculatedTime;
				if (MainMenu.currentScore > 0)
				{
					MainMenu.currentScore = MainMenu.currentScore * 10;
				}
				else
				{
					MainMenu.currentScore = 0;
				}
				isGameCompleted = true;

				// Message 0 is sent only while the car is not wrecked (ID below 3).
				if (visualObjectsMap.get("car").getID() < 3)
				{
					gameStateHandler.sendEmptyMessage(0);
				}
			}
		}
		else
		{
			showGameCompleteMessage = false;
		}

	}

	// create Car shapes
	private ArrayList<Vec2> createCarFromPositionAndAngle()
	{
		// Five corners around the center, given as angle and radius: two rear corners at (-4.8,
		// ±2.18), two front shoulders at (4, ±2.18) and a nose at (4.8, 0), all rotated by
		// carAngle.
		float ang1 = (float) (Math.atan2(2.18f, -4.8f) + carAngle);
		float ang2 = (float) (Math.atan2(-2.18f, -4.8f) + carAngle);
		float ang3 = (float) Math.atan2(-2.18f, 4.0) + carAngle;
		float ang4 = (float) Math.atan2(0, 4.8f) + carAngle;
		float ang5 = (float) Math.atan2(2.18f, 4.0) + carAngle;

		ArrayList<Vec2> vertices = new ArrayList<Vec2>();
		// Each radius is the corner's distance from the center: 4.8² + 2.18² = 23.04 + 4.7524 =
		// 27.7924, then 16 + 4.7524 = 20.7524 for the shoulders and 4.8² = 23.04 for the nose.
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(27.7924) * Math.cos(ang1)),
				(float) (car_starting_position.y + Math.sqrt(27.7924) * Math.sin(ang1))));

		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(27.7924) * Math.cos(ang2)),
				(float) (car_starting_position.y + Math.sqrt(27.7924) * Math.sin(ang2))));

		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(20.7524) * Math.cos(ang3)),
				(float) (car_starting_position.y + Math.sqrt(20.7524) * Math.sin(ang3))));

		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(23.04) * Math.cos(ang4)),
				(float) (car_starting_position.y + Math.sqrt(23.04) * Math.sin(ang4))));

		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(20.7524) * Math.cos(ang5)),
				(float) (car_starting_position.y + Math.sqrt(20.7524) * Math.sin(ang5))));

		return vertices;
	}

	// game logic method to smoothen the regular game logic calculations
	@Override
	protected void gameLogic()
	{
		// Runs each logic step while unpaused: removes sideways slip, drives the front wheels,
		// steers them and moves the dummy cars.
		if (!gamePlayPause)
		{
			// kill orthogonal velocity
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_wheel"));
			// Each wheel keeps only its rolling velocity, which makes the car turn with its wheels
			// instead of sliding.
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_rear_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_rear_wheel"));

			// calculate engine response
			Vec2 ldirection = getPhysicsWorld().getBody("left_wheel").getXForm().R.col1.clone();
			// The drive force points along the wheel's own x axis, so it follows the steered wheel
			// direction.
			ldirection.x = ldirection.x * engineSpeed;
			ldirection.y = ldirection.y * engineSpeed;

			Vec2 rdirection = getPhysicsWorld().getBody("right_wheel").getXForm().R.col1.clone();
			rdirection.x = rdirection.x * engineSpeed;
			rdirection.y = rdirection.y * engineSpeed;

			// set wheel forces
			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection,
					getPhysicsWorld().getBody("left_wheel").getPosition());
			// The force acts at the wheel's center, so it pushes the wheel without spinning it.
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection,
					getPhysicsWorld().getBody("right_wheel").getPosition());

			// set wheel joint angles
			mspeed = steeringAngle - leftJoint.getJointAngle();
			// The motor speed is proportional to the remaining steering error: target 0.5 with the
			// joint at 0.1 gives (0.5 - 0.1)·2.5 = 1.0.
			leftJoint.setMotorSpeed(mspeed * STEER_SPEED);
			mspeed = steeringAngle - rightJoint.getJointAngle();
			rightJoint.setMotorSpeed(mspeed * STEER_SPEED);

			// update yellow car position unless something blocks its head
			if (!(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("yellow_car_head")) && getPhysicsWorld()
					.getBody("yellow_car").getShapeList().m_filter.categoryBits == getPhysicsWorld().getBody("car")
					.getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("white_car").isTouching(getPhysicsWorld().getBody("yellow_car_head")) && getPhysicsWorld()
							.getBody("white_car").getShapeList().m_filter.categoryBits == getPhysicsWorld()
							.getBody("yellow_car").getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("blue_car").isTouching(getPhysicsWorld().getBody("yellow_car_head")) && getPhysicsWorld()
							.getBody("yellow_car").getShapeList().m_filter.categoryBits == getPhysicsWorld()
							.getBody("blue_car").getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("car").isTouching(getPhysicsWorld().getBody("yellow_car_head")))
					&& !(getPhysicsWorld().getBody("blue_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("blue_car").isTouching(getPhysicsWorld().getBody("yellow_car_head")))
					&& !(getPhysicsWorld().getBody("white_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("white_car").isTouching(getPhysicsWorld().getBody("yellow_car_head"))))
			{

				// Reached only when no car on the yellow car's layer touches its head and no car
				// touching bridge_trigger touches it. The index wraps after the last waypoint.
				if (index == size)
				{
					index = 0;
				}
				try
				{

					// The heading toward the current waypoint, in degrees, sets the body's
					// rotation and the step direction.
					initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld()
							.getBody("yellow_car").getPosition(), yellowCarPathPoints.get(index));
					angle1 = (float) Math.toRadians(initAngleDegree);
					// The sprite is turned by 180° from the movement angle.
					visualObjectsMap.get("yellow_car").setAngle((float) initAngleDegree - 180.0f);
					getPhysicsWorld().getBody("yellow_car").setXForm(yellowCarPosition, angle1);
					// Each step moves 45 / 70 ≈ 0.64 units toward the waypoint; the new position
					// is applied on the next call through setXForm.
					yellowCarPosition.x += (float) (yellowCarSpeed
							* Math.cos(Math.toRadians(initAngleDegree)) * 1.0 / 70.0);
					yellowCarPosition.y += (float) (yellowCarSpeed
							* Math.sin(Math.toRadians(initAngleDegree)) * 1.0 / 70.0);
				}
				catch (Exception ex)
				{
				}

				finally
				{
					// Runs even if the step failed; the car moves on to the next waypoint once it
					// is within one unit of the current one.
					if (getPhysicsWorld().getBody("yellow_car").getPosition()
							.sub(yellowCarPathPoints.get(index)).length() < 1)
						index++;
				}

			}

			// update blue car position
			if (!(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("blue_car_head")) && getPhysicsWorld()
					.getBody("blue_car").getShapeList().m_filter.categoryBits == getPhysicsWorld().getBody("car")
					.getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("white_car").isTouching(getPhysicsWorld().getBody("blue_car_head")) && getPhysicsWorld()
							.getBody("white_car").getShapeList().m_filter.categoryBits == getPhysicsWorld()
							.getBody("blue_car").getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("yellow_car").isTouching(getPhysicsWorld().getBody("blue_car_head")) && getPhysicsWorld()
							.getBody("blue_car").getShapeList().m_filter.categoryBits == getPhysicsWorld()
							.getBody("yellow_car").getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("car").isTouching(getPhysicsWorld().getBody("blue_car_head")))
					&& !(getPhysicsWorld().getBody("white_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("white_car").isTouching(getPhysicsWorld().getBody("blue_car_head")))
					&& !(getPhysicsWorld().getBody("yellow_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("yellow_car").isTouching(getPhysicsWorld().getBody("blue_car_head"))))
			{

				// The blue car uses the same blocking rule, with its own head and index2.
				if (index2 == size2)
				{
					index2 = 0;
				}
				try
				{

					// The blue car steers toward its own waypoint on the shared path.
					initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld()
							.getBody("blue_car").getPosition(), yellowCarPathPoints.get(index2));
					angle1 = (float) Math.toRadians(initAngleDegree);
					visualObjectsMap.get("blue_car").setAngle((float) initAngleDegree - 180.0f);
					getPhysicsWorld().getBody("blue_car").setXForm(blueCarPosition, angle1);
					blueCarPosition.x += (float) (blueCarSpeed
							* Math.cos(Math.toRadians(initAngleDegree)) * 1.0 / 70.0);
					blueCarPosition.y += (float) (blueCarSpeed
							* Math.sin(Math.toRadians(initAngleDegree)) * 1.0 / 70.0);
				}
				catch (Exception ex)
				{
				}

				finally
				{
					// The blue car advances its index with the same one-unit rule.
					if (getPhysicsWorld().getBody("blue_car").getPosition()
							.sub(yellowCarPathPoints.get(index2)).length() < 1)
						index2++;
				}
			}

			// update white car position
			if (!(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("white_car_head")) && getPhysicsWorld()
					.getBody("white_car").getShapeList().m_filter.categoryBits == getPhysicsWorld().getBody("car")
					.getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("blue_car").isTouching(getPhysicsWorld().getBody("white_car_head")) && getPhysicsWorld()
							.getBody("white_car").getShapeList().m_filter.categoryBits == getPhysicsWorld()
							.getBody("blue_car").getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("yellow_car").isTouching(getPhysicsWorld().getBody("white_car_head")) && getPhysicsWorld()
							.getBody("white_car").getShapeList().m_filter.categoryBits == getPhysicsWorld()
							.getBody("yellow_car").getShapeList().m_filter.categoryBits)
					&& !(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("car").isTouching(getPhysicsWorld().getBody("white_car_head")))
					&& !(getPhysicsWorld().getBody("blue_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("blue_car").isTouching(getPhysicsWorld().getBody("white_car_head")))
					&& !(getPhysicsWorld().getBody("yellow_car").isTouching(getPhysicsWorld().getBody("bridge_trigger")) && getPhysicsWorld()
							.getBody("yellow_car").isTouching(getPhysicsWorld().getBody("white_car_head"))))
			{

				// The white car wraps index3 the same way.
				if (index3 == size3)
				{
					index3 = 0;
				}
				try
				{

					initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld()
							.getBody("white_car").getPosition(), yellowCarPathPoints.get(index3));
					angle1 = (float) Math.toRadians(initAngleDegree);
					visualObjectsMap.get("white_car").setAngle((float) initAngleDegree - 180.0f);
					getPhysicsWorld().getBody("white_car").setXForm(whiteCarPosition, angle1);
					whiteCarPosition.x += (float) (whiteCarSpeed
							* Math.cos(Math.toRadians(initAngleDegree)) * 1.0 / 70.0);
					whiteCarPosition.y += (float) (whiteCarSpeed
							* Math.sin(Math.toRadians(initAngleDegree)) * 1.0 / 70.0);
				}
				catch (Exception ex)
				{
					// Unlike the other two cars, a failure here returns from gameLogic; the
					// finally block still runs before leaving.
					return;
				}

				finally
				{
					// The white car advances its index with the same one-unit rule.
					if (getPhysicsWorld().getBody("white_car").getPosition()
							.sub(yellowCarPathPoints.get(index3)).length() < 1)
						index3++;
				}
			}
		}
	}

}
