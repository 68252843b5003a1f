/*
 * Runs one playable parking level on a jbox2d world: it builds a five-sided car body with four box
 * wheels jointed to it, the obstacle bodies and a destination body, then each step drives the
 * front wheels, steers them through motorised joints and moves level 8's yellow car and
 * pedestrians. Per frame, updateObjectTransformation converts body positions into screen positions
 * with a clamped camera, advances the timer, scores collisions and checks for a stop inside the
 * destination. draw renders the result, and processGameTouchControls turns touches into engine
 * force, a steering target, pause-menu actions and numbered messages to gameStateHandler.
 * setGreenLandObjectMap, setFinalDestination and setGameStateHandler must be called before
 * initPhysicalObjects and before the first frame. Level number, lives, score and sound state are
 * shared statics on MenuScreen, MainMenu and GameIntroScreen.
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
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.Distance;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.RevoluteJoint;

/**
 * Branches on MenuScreen.currentLevel throughout, so one instance covers several levels; bodies
 * and visuals are looked up by string names that must match the ones registered in the physics
 * world and in visualObjectsMap.
 */
public class CustomeGameLevel extends GameLevel {

	/**
	 * Time at which the yellow car last halted; waitBeforeStart compares against it, so the
	 * initial construction-time value only matters before the first halt.
	 */
	private long initTime = System.currentTimeMillis();
	/**
	 * World-space centre of the car at spawn, converted from image coordinates; the car polygon
	 * vertices and all four wheel spawn positions are offsets from it.
	 */
	private Vec2 car_starting_position = null;
	
	/**
	 * Spawn centres of the four wheel bodies, each computed in initPhysicalObjects as a point on a
	 * circle of radius wheelDistanceRadius around car_starting_position.
	 */
	private Vec2 leftRearWheelPosition = null;
	private Vec2 rightRearWheelPosition = null;
	private Vec2 leftFrontWheelPosition = null;
	private Vec2 rightFrontWheelPosition = null;
	
	/**
	 * Hinges of the two front wheels; their joint angle is the current steering angle, read by
	 * gameLogic for the motor and by updateObjectTransformation for the steering-wheel graphic.
	 */
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;	
	
	
	/**
	 * Magnitude of the force gameLogic applies along each front wheel's axis every step: 0 when no
	 * pedal is held, 250 after the first forward tap, 350 from the second on, and -250 in reverse.
	 */
	public float engineSpeed = 0;
	
	/**
	 * Obstacle bodies keyed by body name, supplied through setGreenLandObjectMap; createGreenLand
	 * consumes the map and sets it to null, so the getter returns null after initialisation.
	 */
	private HashMap<String, PhysicsObject> obstacles = null;	
	/**
	 * Destination shape supplied through setFinalDestination; createFinalDestination turns it into
	 * the body named "final_destination" and then clears this reference.
	 */
	private PhysicsObject finalDestination ;
	/**
	 * Receives empty messages: 0 on completion or on the level 5 out-of-lives dialog OK, 1 and 2
	 * on confirmed level selection and restart, 3 and 4 at the end of the crash animation, and 5
	 * from the pause-menu button checked by isOpenFeintClicked.
	 */
	private Handler gameStateHandler;
	
	/**
	 * Yellow-car heading in degrees; gameLogic always sets it to 180, so the car only travels
	 * towards smaller x.
	 */
	private int initAngleDegree;
	private float angle1;
	/**
	 * Index of the next yellow-car waypoint; when it reaches size (2), the car is moved back to
	 * the first waypoint and the index restarts at 0.
	 */
	private int index = 0;
	private ArrayList<Vec2> yellowCarPathPoints;
	private Vec2 yellowCarPosition;
	/**
	 * Wall-clock time of the last game-timer tick, so gameTime advances by one second per elapsed
	 * second rather than per frame.
	 */
	private long lastTime = System.currentTimeMillis();
	/**
	 * World units per second; with the 1/30 step applied in gameLogic the car moves 15 / 30 = 0.5
	 * units per call.
	 */
	private float yellowCarSpeed = 15.0f;
	
	/**
	 * Two narrow x windows on the yellow car's road (image x 262 to 268 and 55 to 60, both at y
	 * 358); entering either makes the car halt for two seconds.
	 */
	private float carStopPos1 = convertImageToWorld(268, 358).x;
	private float carStopPos1_2 = convertImageToWorld(262, 358).x;
	private float carStopPos2 = convertImageToWorld(60, 358).x;
	private float carStopPos2_2 = convertImageToWorld(55, 358).x;
	private boolean stopDummyCar;

	/**
	 * Endpoints of the two pedestrian walks on level 8: the orange one moves from image x 156 to
	 * 48 at y 295, the blue one from 48 to 156 at y 282.
	 */
	private Vec2 orangeCharStartPoint = convertImageToWorld(156, 295);
	private Vec2 orangeCharEndPoint = convertImageToWorld(48, 295);
	private Vec2 blueCharStartPoint = convertImageToWorld(48, 282);
	private Vec2 blueCharEndPoint = convertImageToWorld(156, 282);

	private Vec2 moved;
	
	/**
	 * Number of obstacles touched in the current checkCollision call; the loop breaks on the first
	 * hit, so it is only ever 0 or 1, and it is reset at the end of each call.
	 */
	private short obstaclesCount=0;

	/**
	 * showGameCompleteMessage drives the popup and the delayed completion message, isGameCompleted
	 * stops the score from being computed twice on levels 6 and up, and callcomplete lets only one
	 * timer task send message 0.
	 */
	private boolean showGameCompleteMessage;
	private boolean isGameCompleted;
	boolean callcomplete = true;
	
	/**
	 * Screen position of the car sprite and offset of the background; together they implement a
	 * camera that follows the car until the background reaches its edge.
	 */
	private Vec2 carChangedPostion = new Vec2();
	private Vec2 bgChangedPosition = new Vec2();
	/**
	 * Where the last counted collision happened; starting far away at (1000, 1000) guarantees the
	 * first contact passes the moved-since-last-hit test in checkCollision.
	 */
	private Vec2 pointOfCollision = new Vec2(1000, 1000);

	/**
	 * isCollision debounces contact so one crash costs one life; gameCrash keeps a crash frame
	 * from being counted as a successful park.
	 */
	private boolean isCollision =false;
	private boolean gameCrash = false;

	/**
	 * instMessage1 and instMessage2 choose which instruction overlay draw shows on levels up to 5;
	 * dialog_2 makes the level 5 out-of-lives dialog open only once.
	 */
	private boolean instMessage1 =false;
	private boolean instMessage2 =false;
	private boolean dialog_2=true;
	
	/**
	 * gameStarted hides the bobbing "you" marker after the first pedal press; keyPressed blocks
	 * level completion while a pedal is held.
	 */
	private boolean gameStarted=false;
	private boolean keyPressed=false;
	
	/**
	 * Touch position where a steering drag began; ACTION_MOVE ignores movement until this is
	 * non-null.
	 */
	private Vec2 click;
	/**
	 * Distance from the car centre to each wheel centre, about 2.86 world units.
	 */
	final float wheelDistanceRadius = (float) Math.sqrt(8.18f);
	/**
	 * Direction of each wheel from the car centre in the car's own frame: front-left atan(1.9/2.3)
	 * is about 0.690 rad, front-right -0.690, rear-left pi - 0.690 which is about 2.452, and
	 * rear-right pi + 0.690 which is about 3.831. Adding the car's angle rotates them with the
	 * body.
	 */
	private final float  left_angle  =  (float) Math.atan(1.9/2.3);
	private final float  right_angle = (float) Math.atan(-1.9/2.3);
	private final float  left_rear_angle  = (float) (Math.atan(-1.9/2.3) + Math.PI);
	private final float  right_rear_angle = (float) (Math.atan(1.9/2.3) + Math.PI);
	
	/**
	 * Levels start unpaused; the physics timestep is set later by initPhysicalObjects.
	 */
	public CustomeGameLevel() {
		gamePlayPause = false;
	}
	
	/**
	 * Builds every body in dependency order: the car and wheels first, then the joints that
	 * connect them, then the obstacles and destination, then level 8's yellow car lookup and path.
	 * Each getBody call below needs its body to have been created earlier in this method.
	 */
	@Override
	public void initPhysicalObjects(ArrayList<String> obstacles,
			float carPositionX, float carPositionY, float carAngle) {
		
		okClicked = false;
		// Distance calculator that gameLogic uses to measure gaps between the car and level 8's
		// moving bodies.
		bodyDistance = new Distance();
		
		// One step is 1/30 s; pausing and open dialogs set this to 0 and resuming sets it back, so
		// this value is the single running speed.
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
		
		// A null or empty list throws, but the exception is caught in this method and its message
		// is discarded, so initialisation continues and obstaclesName keeps whatever value it
		// already had.
		try {
			if (obstacles == null || obstacles.size() == 0) {
				throw new GameException(
						"Please pass obstacles as ArrayList");
			} else {
				obstaclesName = obstacles;
			}
		} catch (GameException e) {
			e.getMessage();
		}
		
		car_starting_position = convertImageToWorld(carPositionX, carPositionY);
		this.carAngle = carAngle;
		
		// Worked example with carAngle 0: cos and sin of 2.452 are about -0.771 and 0.637, times
		// 2.86 gives an offset of about (-2.21, 1.82), that is behind and to the left of the
		// centre.
		leftRearWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius * Math.cos(left_rear_angle + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius *  Math.sin(left_rear_angle + carAngle)));
				
		rightRearWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius *  Math.cos(right_rear_angle + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius * Math.sin(right_rear_angle + carAngle)));
		
		leftFrontWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius * Math.cos(left_angle + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius * Math.sin(left_angle + carAngle)));
		
		rightFrontWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius * Math.cos(right_angle + carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius * Math.sin(right_angle + carAngle)));

		// The car must exist before the wheels are jointed to it, and all four wheels must exist
		// before the joints are made.
		createCarBody();
		
		createWheels();
		
		// Set after creation, so these damping values replace the 0.07 and 0 passed in
		// createCarBody's PhysicsObject.
		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);
		
		// The front wheels get revolute joints so they can turn for steering; their handles are
		// kept for the motor control in gameLogic.
		leftJoint = makeRevoluteJointCarLeftwheel();
		rightJoint = makeRevoluteJointCarRightwheel();
		// The rear wheels are attached with prismatic joints instead, and no handles are kept for
		// them.
		makeJointCarRearWheel();
		
		createGreenLand();							// create green land after car creation 
		createFinalDestination();
		// Only level 8 has a yellow car; its body comes from the obstacle map, which is why this
		// lookup follows createGreenLand.
		if(MenuScreen.currentLevel ==8) {
			yellowCarPosition = getPhysicsWorld().getBody("yellow_car").getPosition();
		}
		
		createGameMoveableOjects();					
	
	}
	
	/**
	 * The yellow car's route is two waypoints on one horizontal road from image x 512 to -25; size
	 * caches the count that gameLogic compares index against.
	 */
	private void createGameMoveableOjects(){
		
		yellowCarPathPoints = new ArrayList<Vec2>();
		
		yellowCarPathPoints.add(convertImageToWorld(512,358));
		yellowCarPathPoints.add(convertImageToWorld(-25,358));
		
		size = yellowCarPathPoints.size();
			
	}
	
	/**
	 * Creates the destination body at most once, since the reference is cleared after use; without
	 * a prior setFinalDestination the thrown exception is caught silently and no body is created.
	 */
	private void createFinalDestination(){
		
		try {
			if(finalDestination == null){
				throw new GameException("FinalDestination is null..set final destination on LevelConstructor class");
			}else{
				 getPhysicsWorld().createBody("final_destination", finalDestination);
				 finalDestination = null;
			}
		} catch (GameException e) {
		}
	}
		
	/**
	 * Registers each entry of the obstacle map as a body under its key, then drops the map.
	 */
	private void createGreenLand(){

		Iterator<String> greenLandObjNameItr = obstacles.keySet().iterator();
		while(greenLandObjNameItr.hasNext()){
			String greenLandObjName = greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName ,obstacles.get(greenLandObjName));
		}
		obstacles = null;
	}
	
	/**
	 * Both rear wheels are joined to the car with the same arguments, true, 0 and 0.
	 */
	private void makeJointCarRearWheel(){
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("left_rear_wheel"), true, 0f, 0f);
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("right_rear_wheel"), true, 0f, 0f);
	}
	
	/**
	 * Same construction as the left wheel; both hinge settings must stay equal or the two front
	 * wheels would steer unevenly.
	 */
	private RevoluteJoint makeRevoluteJointCarRightwheel(){
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody(
				"car"), getPhysicsWorld().getBody("right_wheel"), true,
				100f, 0f);
	}
	
	private RevoluteJoint makeRevoluteJointCarLeftwheel(){
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody(
				"car"), getPhysicsWorld().getBody("left_wheel"), true,
				100f, 0f);
	}
	
	
	
	/**
	 * The car is a single polygon whose vertices are already placed in world coordinates, so no
	 * separate position is passed.
	 */
	private void createCarBody() {

		ArrayList<Vec2> vertices = createCarFromPositionAndAngle();

		PhysicsObject car = new PhysicsObject("polygon", vertices, null, // shape, vertices, position
				5.4f, // width of the custom shape
				2.8f, // height of the custom shape
				carAngle, // angle
				0.07f, // linear damping
				0, // angular damping
				1, // density
				true, // collidable
				false); // whether to get collision messages from jbox2D

		getPhysicsWorld().createBody("car", car);

	}

	/**
	 * All four wheels are 1.2 by 0.6 boxes rotated to the car's spawn angle, so their local x axis
	 * (the rolling direction used by gameLogic) lines up with the car.
	 */
	private void createWheels() {

		PhysicsObject leftwheel = new PhysicsObject(
				"box",
				null,
				leftFrontWheelPosition,
				1.2f,
				0.6f,
				carAngle, 0f, 0, 1, true, false);

		getPhysicsWorld().createBody("left_wheel", leftwheel);

		PhysicsObject rightwheel = new PhysicsObject(
				"box",
				null,
				rightFrontWheelPosition,
				1.2f,
				0.6f,
				carAngle, 0f, 0, 1f, true, false);

		getPhysicsWorld().createBody("right_wheel", rightwheel);

		PhysicsObject leftRearwheel = new PhysicsObject(
				"box",
				null,
				leftRearWheelPosition,
				1.2f,
				0.6f,
				carAngle, 0f, 0, 1f, true, false);

		getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);

		PhysicsObject rightRearwheel = new PhysicsObject(
				"box",
				null,
				rightRearWheelPosition,
				1.2f,
				0.6f,
				carAngle, 0f, 0, 1f, true, false);
		getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);

	}

	/**
	 * Loads textures, text and dialog images for the level, then picks the starting instruction
	 * message and dialog visibility; it relies on visualTextureMap holding an entry for each
	 * visual object and dialog name.
	 */
	@Override
	public void initVisualObjects(GL10 gl, Context mContext, float width, float height) {

		System.gc();
		
		isGameCompleted = false;
		
		// The screen shows a 96 by 60 world-unit view, so for example a 960 by 600 surface gives
		// 10 pixels per unit on each axis.
		screenRespectRatio(width, height);

		Iterator<String> visualObjNameItr = visualObjectsMap.keySet().iterator();
		while (visualObjNameItr.hasNext()) {
			String visualObjName = visualObjNameItr.next();
			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext, visualTextureMap.get(visualObjName));
		}
		
		if(visualTextMap != null){
			Iterator<String> visualTextNameItr = visualTextMap.keySet().iterator();
			while (visualTextNameItr.hasNext()) {
				String visualTextName = visualTextNameItr.next();
				visualTextMap.get(visualTextName).loadText(gl, mContext,null);
			}
		}
		
		if(visualDialogs != null){
			Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
			while (visualDialogNameItr.hasNext()) {
				String visualDialogName = visualDialogNameItr.next();
				visualDialogs.get(visualDialogName).loadTexture(gl, mContext, visualTextureMap.get(visualDialogName));
			}
		}

		// Levels that provide "first_message" start with it; the others go straight to the second
		// message.
		if (visualObjectsMap.get("first_message") != null)
			instMessage1 =true;
		else
			instMessage2 =true;
		
		// On levels 5 and 6 the intro dialog reopens on reload unless OK was already pressed;
		// while it is shown, both instruction messages and the completion popup are suppressed.
		if(MenuScreen.currentLevel == 5){
			if(visualDialogs.get("dilog_1") != null){
				if(!okClicked){
					visualDialogs.get("dilog_1").setVisibility(true);
				}else{
					visualDialogs.get("dilog_1").setVisibility(false);
				}
				instMessage1 =false;
				instMessage2 =false;
				showGameCompleteMessage = false;
			}
		}
		if(MenuScreen.currentLevel == 6){
			if(visualDialogs.get("dilog_1") != null){
				if(!okClicked){
					visualDialogs.get("dilog_1").setVisibility(true);
				}else{
					visualDialogs.get("dilog_1").setVisibility(false);
				}
				instMessage1 =false;
				instMessage2 =false;
				showGameCompleteMessage = false;
			}
		}
		// Levels above 5 show a timer, so they must provide a "timer_colon" visual object.
		if(MenuScreen.currentLevel > 5 ){
			visualObjectsMap.get("timer_colon").setPosition(colonPosition);
		}
		System.gc();
	}

	/**
	 * Runs once per frame while unpaused: positions every sprite from its body, advances the
	 * timer, runs collision and completion checks, and reacts to the end of the crash animation.
	 * Nothing here runs while the game is paused.
	 */
	@Override
	public void updateObjectTransformation() {
		if(!gamePlayPause){
			// Camera and moving background
			if (getPhysicsWorld().getBody("car").getWorldCenter().x < 16.0f
					&& getPhysicsWorld().getBody("car").getWorldCenter().x > -16.0f) {
				bgChangedPosition.x = -getPhysicsWorld().getBody("car").getWorldCenter().x;
				carChangedPostion.x = 0.0f;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().x <= -16.0f ) {
				bgChangedPosition.x = 16.0f;
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x + 16.0f;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().x >= 16.0f) {
				bgChangedPosition.x = -16.0f;
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x - 16.0f;
			}
			
			// The same clamp on y, but the range is asymmetric, from -32 to 1.5577449.
			if (getPhysicsWorld().getBody("car").getWorldCenter().y < 1.5577449f
					&& getPhysicsWorld().getBody("car").getWorldCenter().y > -32.0f) {
				bgChangedPosition.y = -getPhysicsWorld().getBody("car").getWorldCenter().y;
				carChangedPostion.y = 0.0f;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().y <= -32.0f ) {
				bgChangedPosition.y = 32.0f;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y + 32.0f;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().y >= 1.5577449f) {
				bgChangedPosition.y = -1.5577449f;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y - 1.5577449f;
			}
			
			visualObjectsMap.get("world_background").setPosition(bgChangedPosition);
			visualObjectsMap.get("world_background").setAngle(0f);

			visualObjectsMap.get("car").setPosition(carChangedPostion);
			// The sprite angle is the body's angle plus the spawn angle, converted to degrees.
			visualObjectsMap.get("car").setAngle((float)Math.toDegrees(getPhysicsWorld().getBody("car").getAngle() + carAngle));
			
			if(MenuScreen.currentLevel==8){
			
				// Level 8 actors are drawn at body position plus the background offset, so they
				// scroll with the world.
				visualObjectsMap.get("yellow_car").setPosition(getPhysicsWorld().getBody("yellow_car").getPosition().add(bgChangedPosition));
				visualObjectsMap.get("roof_1").setPosition(getPhysicsWorld().getBody("roof_1").getWorldCenter().add(bgChangedPosition));
				visualObjectsMap.get("roof_2").setPosition(getPhysicsWorld().getBody("roof_2").getWorldCenter().add(bgChangedPosition));
				visualObjectsMap.get("shadow_1").setPosition(getPhysicsWorld().getBody("shadow_1").getWorldCenter().add(bgChangedPosition));
				
				visualObjectsMap.get("orange_character").setPosition(getPhysicsWorld().getBody("orange_character").getPosition().add(bgChangedPosition));
				visualObjectsMap.get("blue_character").setPosition(getPhysicsWorld().getBody("blue_character").getPosition().add(bgChangedPosition));
			}
			
			if (getPhysicsWorld().getBody("final_destination") != null) {
				visualObjectsMap.get("parking_area").setPosition(getPhysicsWorld().getBody("final_destination").getWorldCenter().add(bgChangedPosition));
			}

			// Scaling the joint angle by pi / MAX_STEER_ANGLE makes full lock turn the steering
			// graphic by 180 degrees; for example a joint angle of MAX_STEER_ANGLE gives pi rad,
			// which is 180 degrees.
			visualObjectsMap.get("steering").setAngle((float)Math.toDegrees(leftJoint.getJointAngle() * (Math.PI / MAX_STEER_ANGLE)));

			if(visualObjectsMap.get("crash_sprite") != null){
				visualObjectsMap.get("crash_sprite").setPosition(carChangedPostion);
			}
			if(visualObjectsMap.get("crash_2_sprite") != null){
				visualObjectsMap.get("crash_2_sprite").setPosition(carChangedPostion);
			}
			
			// Chooses the damage bar frame and position from remaining lives 3 to 0; any other
			// value leaves the previous frame in place.
			if(visualObjectsMap.get("damage_indicator") != null && visualObjectsMap.get("damage_indicator_text") != null){
				if(MainMenu.playerLife == 3){
					visualObjectsMap.get("damage_indicator").setPosition(Constants.PERFECT);
					visualObjectsMap.get("damage_indicator_text").setID(0);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.PERFECT_TEXT);
				}else if(MainMenu.playerLife == 2){
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DENTED);
					visualObjectsMap.get("damage_indicator_text").setID(1);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DENTED_TEXT);
				}else if(MainMenu.playerLife == 1){
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DAMAGED);
					visualObjectsMap.get("damage_indicator_text").setID(2);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DAMAGED_TEXT);
				}else if(MainMenu.playerLife == 0){
					visualObjectsMap.get("damage_indicator").setPosition(Constants.WRECKED);
					visualObjectsMap.get("damage_indicator_text").setID(3);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.WRECKED_TEXT);
				}
			}
			
			// On level 5, running out of lives opens dilog_2 once.
			if(MenuScreen.currentLevel == 5 && MainMenu.playerLife == 0 && dialog_2){
				visualDialogs.get("dilog_2").setVisibility(true);
				dialog_2=false;
			}
			
			// While a level 5 dialog is visible the physics is frozen with a zero timestep; only
			// the OK handling in ACTION_UP restores 1/30.
			if(MenuScreen.currentLevel == 5){
				if(okClicked){
					visualDialogs.get("dilog_1").setVisibility(false);
				}			
				if(visualDialogs.get("dilog_1").isVisible() == true || visualDialogs.get("dilog_2").isVisible() == true){
					instMessage1 = false;
					instMessage2 = false;
					getPhysicsWorld().setTimestep(0.0f);
				}
				else if(visualDialogs.get("dilog_1").isVisible() == false && okClicked2 == false){
					instMessage2 = true;
				}
				else if(visualDialogs.get("dilog_1").isVisible() == false || visualDialogs.get("dilog_2").isVisible() == true)
					instMessage2 = false;
			}
			
			if(MenuScreen.currentLevel == 6){
				if(okClicked){
					visualDialogs.get("dilog_1").setVisibility(false);
				}
				if(visualDialogs.get("dilog_1").isVisible() == true){
					instMessage1 = false;
					instMessage2 = false;
					getPhysicsWorld().setTimestep(0.0f);
				}
			}
			
			// The level timer runs on levels 6 and up only while dilog_1 is hidden. Example: 159
			// becomes (1 + 1) * 100 = 200, which is 2:00. After a pause lastTime is stale, so the
			// first tick after resuming comes at once.
			if(MenuScreen.currentLevel >= 6){
				if(visualDialogs == null || 
						visualDialogs.get("dilog_1") == null || 
						!(visualDialogs.get("dilog_1").isVisible()) ){
					if(System.currentTimeMillis() - lastTime > 1000) {
						lastTime = System.currentTimeMillis();
						
						// gameTime holds minutes * 100 + seconds
						if(gameTime%100 == 59){
							gameTime = ((gameTime/100)+1) * 100;
						}else {
							gameTime++;
						}
					}
				}				
			}
			// Collision runs first so that a crash in this frame sets gameCrash before the
			// completion check reads it.
			checkCollision();
			checkForLevelComplete();
			
			// Car frame 3 is the most damaged sprite, set when the last life is lost, and it halts
			// the physics.
			if(visualObjectsMap.get("car").getID() == 3){
				getPhysicsWorld().setTimestep(0.0f);
			}
			// Crash animation frame 19 or higher ends the fire. Levels below 5 then send message
			// 4; levels above 5 send message 3 only if the car is at frame 3; level 5 sends
			// nothing here. A "crash_2_sprite" visual object is required.
			if (visualObjectsMap.get("crash_2_sprite").getID() >= 19){
				makeFire=false;
				visualObjectsMap.get("crash_2_sprite").setID(0);
				if(MenuScreen.currentLevel < 5){
					gameStateHandler.sendEmptyMessage(4);
				}else if(MenuScreen.currentLevel > 5 && visualObjectsMap.get("car").getID() == 3){
					gameCrash = false;
					gameStateHandler.sendEmptyMessage(3);
				}					
			}
		
			// Every level except 1 and 5 has a direction arrow rotated by findDirection.
			if(MenuScreen.currentLevel != 5 && MenuScreen.currentLevel != 1){
				visualObjectsMap.get("direction_indicator").setAngle(findDirection());
			}

		}
	}
	
	/**
	 * Scratch vectors reused by killOrthogonalVelocity, so no new input vector is allocated for
	 * each wheel.
	 */
	private Vec2 localPoint = new Vec2(0.0f, 0.0f);
	private Vec2 velocity2,sidewaysAxis2;	
	
	// Keeps only the velocity component along the body's local x axis
	private void killOrthogonalVelocity(Body targetBody){
	 	// Velocity is sampled at local point (0, 0), the body origin; angular velocity is left
	 	// untouched.
	 	velocity2 = targetBody.getLinearVelocityFromLocalPoint(localPoint);
		sidewaysAxis2 = targetBody.getXForm().R.col1.clone();
		// R.col1 is the body's local x axis in world space. Example: axis (1, 0) and velocity (3,
		// 2) give dprod 3, so the new velocity is (3, 0) and the sideways slide is removed.
		float dprod = velocity2.x*sidewaysAxis2.x + velocity2.y*sidewaysAxis2.y;
		sidewaysAxis2.x *=  dprod;
		sidewaysAxis2.y *=  dprod;
		targetBody.setLinearVelocity(sidewaysAxis2);
	}	
	
	/**
	 * Ignores all touches while the completion popup is shown. Otherwise it dispatches on the
	 * masked action so that extra fingers (POINTER_DOWN/UP) are handled apart from the first
	 * finger down and the last finger up.
	 */
	@Override
	public void processGameTouchControls(MotionEvent event, MediaPlayer mplayer) {
		
		if(!showGameCompleteMessage){
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				// Pedals and steering react only when unpaused and with no intro dialog open;
				// forward, reverse and steering are tried in that order, so one finger selects at
				// most one of them.
				if (!gamePlayPause) {
					if(visualDialogs == null || 
						visualDialogs.get("dilog_1") == null || 
						!(visualDialogs.get("dilog_1").isVisible()) ){
						if (isForwordTouched3(event, 0)) {
							gameStarted=true;
							keyPressed=true;
							instMessage1=false;
							instMessage2=true;

							// tapCount saturates at 2, so the first forward press gives 250 and
							// every later one gives 350, until a reverse press resets it to 0.
							if (tapCount < 2)
								tapCount++;
							if (tapCount == 1) {
								engineSpeed = 250f;
							} else if (tapCount == 2) {
								engineSpeed = 350f;
							}
							
						}else if (isBackOn1(event, 0)) {
							gameStarted=true;
							keyPressed=true;
							engineSpeed = -250f;
							instMessage1=false;
							instMessage2=true;
							tapCount = 0;
						}else if (isSteeringTouched(event, 0)) {
							// Remembers which finger steers and where it started, so ACTION_MOVE
							// can follow that finger.
							activePointerId = event.getPointerId(0);
							click = convertTouchToOpenGL(event.getX(), event.getY());
						} else {
							activePointerId = -1;
						}
					}
				}
				// The pause button works even while a dialog is open; it freezes physics and stops
				// the pedestrian animations.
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
						// Play closes the menu only when no restart or level-select confirmation
						// is pending.
						if(!restartPressed && !levelSelectionPressed){
							MainMenu.backPressedCount = 0;
							gamePlayPause = false;
						}
						
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
						if (visualObjectsMap.get("parking_area") != null)
							visualObjectsMap.get("parking_area").enableSpriteAnimation();
						if (visualObjectsMap.get("blue_character") != null)
							visualObjectsMap.get("blue_character").enableSpriteAnimation();
						if (visualObjectsMap.get("orange_character") != null)
							visualObjectsMap.get("orange_character").enableSpriteAnimation();
					}

					// Restart and level select each require that neither confirmation is pending,
					// so at most one is open at a time.
					if (isRestartClicked(event, 0) && !restartPressed && !levelSelectionPressed) {
						restartPressed = true;
					}

					if (isLevelSelectorClicked(event, 0) && !restartPressed && !levelSelectionPressed) {
						levelSelectionPressed = true;
					}					

					if (isVolumeClicked(event, 0) && !restartPressed && !levelSelectionPressed) {
						if(GameIntroScreen.isSound == true){
					    	GameIntroScreen.isSound = false;
					    	mplayer.pause();
					    }else{
					    	GameIntroScreen.isSound = true;
							mplayer.start();
					    }
					}
					
					if (isOpenFeintClicked(event, 0) && !restartPressed && !levelSelectionPressed) {
						gameStateHandler.sendEmptyMessage(5);
					}
				}
				
				// Yes on the open confirmation sends 2 (restart) or 1 (level select), and No
				// closes it without sending anything.
				if (restartPressed) {
					if (isControlClicked(event, 0, "yes_button")) {
						gameStateHandler.sendEmptyMessage(2);
					} else if (isControlClicked(event, 0, "no_button")) {
						restartPressed = false;
					}
				}else if(levelSelectionPressed){
					if (isControlClicked(event, 0, "yes_button")) {
						gameStateHandler.sendEmptyMessage(1);
					} else if (isControlClicked(event, 0, "no_button")) {
						levelSelectionPressed = false;
					}
				}
				break;

			
			// The last finger lifting stops the engine, centres the steering target and forgets
			// the steering finger. The release point is then used to test the OK button of any
			// visible dialog.
			case MotionEvent.ACTION_UP:

				engineSpeed = 0.0f;
				steeringAngle = 0.0f;
				calculatedAngle = 0.0f;
				
				keyPressed = false;
				activePointerId = -1;
				if(visualDialogs != null && visualDialogs.size() > 0){
					Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
					while (visualDialogNameItr.hasNext()) {
						String visualDialogName = visualDialogNameItr.next();
						if(visualDialogs.get(visualDialogName).isVisible()){
							// OK is ignored while paused; accepting restores the timestep, and on
							// levels 5 and 6 okClicked keeps dilog_1 hidden from then on.
							if (isControlClicked(event, 0, "ok_button") && !gamePlayPause) {
								visualDialogs.get(visualDialogName).setVisibility(false);			
								gamePlayPause = false;
								getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
								if(visualDialogName.equals("dilog_2") && MenuScreen.currentLevel == 5){
									okClicked2 = true;
									gameStateHandler.sendEmptyMessage(0);
								}
								if(visualDialogName.equals("dilog_1") && (MenuScreen.currentLevel == 5 || MenuScreen.currentLevel == 6)){
									okClicked = true;
								}
							}						
						}
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				try{
					// If no steering finger is active the index is -1; any exception from the
					// pointer lookup is caught and the move is ignored.
					int pointerIndex = event.findPointerIndex(activePointerId);
					if (click != null && isSteeringTouched(event, pointerIndex)) {
						moved = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
						processDoubleMotionMoveForSteeringControl(moved.x, moved.y);
					}
				}catch(Exception e){
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:

				// The index of the finger that went down is packed into the action bits and is used
				// for the hit tests; its ID marks the steering finger.
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				
				if (!gamePlayPause) {
					if (isForwordTouched3(event, pointerIndex)) {
						gameStarted=true;
						keyPressed=true;
						instMessage1=false;
						instMessage2=true;

						if (tapCount < 2)
							tapCount++;
						if (tapCount == 1) {
							engineSpeed = 250f;
						} else if (tapCount == 2) {
							engineSpeed = 350f;
						}
						
					}else if (isBackOn1(event, pointerIndex)) {
						gameStarted=true;
						keyPressed=true;
						engineSpeed = -250f;
						instMessage1=false;
						instMessage2=true;
						tapCount = 0;
					}

					// Unlike ACTION_DOWN, steering is tested on its own and not as an else branch,
					// and no dialog check is made, so a second finger can both press a pedal and
					// start steering.
					if (isSteeringTouched(event, pointerIndex)) {
						click = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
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
					// Pause-menu buttons are hit-tested with the new finger.
					if (isPlayClicked(event, pointerIndex)) {
						if(!restartPressed && !levelSelectionPressed){
							gamePlayPause = false;
						}
						
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
						if (visualObjectsMap.get("blue_character") != null)
							visualObjectsMap.get("blue_character").enableSpriteAnimation();
						if (visualObjectsMap.get("orange_character") != null)
							visualObjectsMap.get("orange_character").enableSpriteAnimation();
					}

					if (isRestartClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed) {
						restartPressed = true;
					}

					if (isLevelSelectorClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed) {
						levelSelectionPressed = true;
					}
					
					if (isVolumeClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed) {
						if(GameIntroScreen.isSound == true){
					    	GameIntroScreen.isSound = false;
					    	mplayer.pause();
					    }else{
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
				}else if(levelSelectionPressed){
					if (isControlClicked(event, pointerIndex, "yes_button")) {
						gameStateHandler.sendEmptyMessage(1);
					} else if (isControlClicked(event, pointerIndex, "no_button")) {
						levelSelectionPressed = false;
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				
				// A finger lifting while others stay down: the engine stops only if that finger
				// was on a pedal, and the steering target resets only if it was on the wheel.
				pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				pointerId = event.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					activePointerId = -1;
				}
				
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
			}
		}
	}

	/**
	 * Hit box around the steering graphic that reaches width / 0.8 (1.25 widths) each side of its
	 * centre, and likewise in height. Example: centre x -40 and width 8 accept x from -50 to -30,
	 * both ends excluded. Requires a "steering" visual object.
	 */
	private boolean isSteeringTouched(MotionEvent event, int pointerIndex) {
		boolean sliderTouched = true;
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
		
		float effectiveSliderXMin = visualObjectsMap.get("steering").getPosition().x - visualObjectsMap.get("steering").getWidth() / 0.8f;
		float effectiveSliderXMax = visualObjectsMap.get("steering").getPosition().x + visualObjectsMap.get("steering").getWidth() / 0.8f;

		float effectiveSliderYMin = visualObjectsMap.get("steering").getPosition().y - visualObjectsMap.get("steering").getHeight() / 0.8f;
		float effectiveSliderYMax = visualObjectsMap.get("steering").getPosition().y + visualObjectsMap.get("steering").getHeight() / 0.8f;

		boolean sliderConditionX0 = (eventValue.x > effectiveSliderXMin);
		boolean sliderConditionX1 = (eventValue.x < effectiveSliderXMax);

		boolean sliderConditionY0 = (eventValue.y > (effectiveSliderYMin));
		boolean sliderConditionY1 = (eventValue.y < (effectiveSliderYMax));

		sliderTouched = sliderConditionX0 && sliderConditionX1;
		sliderTouched = sliderTouched && sliderConditionY0 && sliderConditionY1;

		return sliderTouched;
	}
	
	/**
	 * Output buffers for the distance queries in gameLogic, reused across calls.
	 */
	private Vec2 forDis1 = new Vec2();
	private Vec2 forDis2 = new Vec2();

	private Distance bodyDistance;

	private float carAngle;
	
	/**
	 * x position of the sliding pause panel; 52 is its hidden start, and draw moves it towards 36
	 * while paused.
	 */
	private Vec2 slidePosion = new Vec2(52f, 0f);
	/**
	 * Last frame with obstacle contact, used to clear collision state one second after contact
	 * ends.
	 */
	private long lastCollisionTime;
	private boolean okClicked;
	private boolean okClicked2;
	
	/**
	 * Issues draw calls from background to overlays, with pause and confirmation dialogs last; it
	 * also runs the bobbing animations, the pause-panel slide and the back-button pause.
	 */
	@Override
	public void draw(GL10 gl) {
		//Drawing Background
		visualObjectsMap.get("world_background").draw(gl);		

		if (visualObjectsMap.get("parking_area") != null) {
			visualObjectsMap.get("parking_area").draw(gl);
		}

		// Front wheels
		visualObjectsMap.get("car_wheel").setPosition(new Vec2((float) (carChangedPostion.x +  wheelDistanceRadius * Math.cos(left_angle + getPhysicsWorld().getBody("car").getAngle() + carAngle)),
				(float) (carChangedPostion.y + wheelDistanceRadius *  Math.sin(left_angle + getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float)Math.toDegrees(getPhysicsWorld().getBody("left_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		
		visualObjectsMap.get("car_wheel").setPosition(new Vec2((float) (carChangedPostion.x +  wheelDistanceRadius * Math.cos(right_angle + getPhysicsWorld().getBody("car").getAngle() + carAngle)),
				(float) (carChangedPostion.y + wheelDistanceRadius *  Math.sin(right_angle + getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float)Math.toDegrees(getPhysicsWorld().getBody("right_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		
		// Rear wheels
		visualObjectsMap.get("car_wheel").setPosition(new Vec2((float) (carChangedPostion.x +  wheelDistanceRadius * Math.cos(left_rear_angle + getPhysicsWorld().getBody("car").getAngle() + carAngle)),
				(float) (carChangedPostion.y + wheelDistanceRadius *  Math.sin(left_rear_angle + getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float)Math.toDegrees(getPhysicsWorld().getBody("left_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		
		visualObjectsMap.get("car_wheel").setPosition(new Vec2((float) (carChangedPostion.x +  wheelDistanceRadius * Math.cos(right_rear_angle + getPhysicsWorld().getBody("car").getAngle() + carAngle)),
				(float) (carChangedPostion.y + wheelDistanceRadius *  Math.sin(right_rear_angle + getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float)Math.toDegrees(getPhysicsWorld().getBody("right_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);

		//drawCar Visual Object
		visualObjectsMap.get("car").draw(gl, visualObjectsMap.get("car").getWidth(),
				visualObjectsMap.get("car").getHeight());
		
		if(MenuScreen.currentLevel ==8) {
			visualObjectsMap.get("yellow_car").draw(gl);
			visualObjectsMap.get("orange_character").draw(gl);
			visualObjectsMap.get("blue_character").draw(gl);

		}			
		
		// Until the first pedal press the "you" marker is drawn, and its direction flips at a
		// level-specific height: 10 for levels up to 5, 7 for 6, 18 for 7 and -5 for 8.
		if(visualObjectsMap.get("you") != null && !gameStarted){
			visualObjectsMap.get("you").draw(gl);
			if(MenuScreen.currentLevel <= 5){
				if(visualObjectsMap.get("you").getPosition().y < 10){
					visualObjectsMap.get("you").getVelocity().setDirection(90);
				}else{
					visualObjectsMap.get("you").getVelocity().setDirection(-90);
				}
			}else if(MenuScreen.currentLevel == 6){
				if(visualObjectsMap.get("you").getPosition().y < 7){
					visualObjectsMap.get("you").getVelocity().setDirection(90);
				}else{
					visualObjectsMap.get("you").getVelocity().setDirection(-90);
				}
			}else if(MenuScreen.currentLevel == 7){
				if(visualObjectsMap.get("you").getPosition().y < 18){
					visualObjectsMap.get("you").getVelocity().setDirection(90);
				}else{
					visualObjectsMap.get("you").getVelocity().setDirection(-90);
				}				
			}else if(MenuScreen.currentLevel == 8){
				if(visualObjectsMap.get("you").getPosition().y < -5){
					visualObjectsMap.get("you").getVelocity().setDirection(90);
				}else{
					visualObjectsMap.get("you").getVelocity().setDirection(-90);
				}				
			}
		}
		
		// Fire sprites are drawn from a counted collision until crash_2_sprite reaches frame 19.
		if(makeFire){
			visualObjectsMap.get("crash_sprite").draw(gl);
			visualObjectsMap.get("crash_2_sprite").draw(gl);

		}
		// Instruction messages and the completion popup exist only on levels up to 5; on level 5
		// they are hidden while either dialog is visible.
		if(MenuScreen.currentLevel <= 5){
			if (instMessage1){
				if(MenuScreen.currentLevel == 5){
					if(visualDialogs.get("dilog_1").isVisible() == false && visualDialogs.get("dilog_2").isVisible() == false){
						visualObjectsMap.get("first_message").draw(gl);
					}
				}else{
					visualObjectsMap.get("first_message").draw(gl);
				}
			}
			
			if(instMessage2 && !showGameCompleteMessage ){
				if(visualObjectsMap.get("second_message") != null){
					if(MenuScreen.currentLevel == 5){
						if(visualDialogs.get("dilog_1").isVisible() == false && visualDialogs.get("dilog_2").isVisible() == false){
							visualObjectsMap.get("second_message").draw(gl);
						}
					}else{
						visualObjectsMap.get("second_message").draw(gl);
					}
				}
			}			
			
			if (showGameCompleteMessage) {
				visualObjectsMap.get("gamecompletepopup").draw(gl);
			}
		}
		
		// Roofs and shadow are drawn after the car and actors so they cover them.
		if(MenuScreen.currentLevel ==8) {
			visualObjectsMap.get("roof_1").draw(gl);
			visualObjectsMap.get("roof_2").draw(gl);
			visualObjectsMap.get("shadow_1").draw(gl);
		}
		
		visualObjectsMap.get("steering").draw(gl);
		visualObjectsMap.get("acc_back").draw(gl);
		if(MenuScreen.currentLevel >= 6){
			visualObjectsMap.get("timer_image").draw(gl);
		}		
		
		if(visualObjectsMap.get("damagebar") != null &&
			visualObjectsMap.get("damage_indicator") != null && 
			visualObjectsMap.get("damage_indicator_text") != null){
			visualObjectsMap.get("damagebar").draw(gl);
			visualObjectsMap.get("damage_indicator").draw(gl);
			visualObjectsMap.get("damage_indicator_text").draw(gl);			
		}
		if(MenuScreen.currentLevel >= 6){
			drawTimeCounter(gl);			
		}			
	
		if(visualDialogs != null && 
				visualDialogs.get("dilog_1") != null && 
				visualDialogs.get("dilog_1").isVisible()){
			visualDialogs.get("dilog_1").draw(gl);
			if(visualObjectsMap.get("damage_arrow") != null){
				visualObjectsMap.get("damage_arrow").draw(gl);				
				if(visualObjectsMap.get("damage_arrow").getPosition().y < -20){
					visualObjectsMap.get("damage_arrow").getVelocity().setDirection(90);
				}else{
					visualObjectsMap.get("damage_arrow").getVelocity().setDirection(-90);
				}
			}
			visualObjectsMap.get("ok_button").draw(gl);
		}
		
		if(MenuScreen.currentLevel == 5 && 
			visualDialogs.get("dilog_2").isVisible()){
			visualDialogs.get("dilog_2").draw(gl);
			visualObjectsMap.get("ok_button").draw(gl);
		}
		
		// While paused the panel slides left 0.5 units per frame from 52 and stops at 36, which
		// takes 32 frames. Unpausing snaps it back to 52 so the next pause slides in again.
		if(gamePlayPause){
			visualObjectsMap.get("transparent_bg").draw(gl);
			if(slidePosion.x > 36){
				slidePosion.x-=0.5f;					
			}
			visualObjectsMap.get("side_panel").setPosition(slidePosion);
			visualObjectsMap.get("side_panel").draw(gl);
			if(visualObjectsMap.get("sound_button") != null){
				if(GameIntroScreen.isSound== false){
					visualObjectsMap.get("sound_button").setID(0);
				}else{
					visualObjectsMap.get("sound_button").setID(1);
				}
				visualObjectsMap.get("sound_button").setPosition(slidePosion);
				visualObjectsMap.get("sound_button").draw(gl);
			}
			
			// Clearing the flag while paused keeps a back press during the pause from triggering
			// anything, so only a back press during play pauses the game.
			MainMenu.backPressed = false;			
		}else{			
			visualObjectsMap.get("play_pause_button").draw(gl);
			slidePosion.x = 52f;
		}
		
		if(MainMenu.backPressed){
			gamePlayPause = true;
			getPhysicsWorld().setTimestep(0.0f);
			MainMenu.backPressed = false;
			
		}
		

		// On levels above 5 the direction arrow is shown only while the car's shapes are more than
		// 35 units from the destination's shapes.
		if (MenuScreen.currentLevel > 5) { 
			if (distanceCarParkingArea.distance(distanceVal1, distanceVal2,
					getPhysicsWorld().getBody("car").getShapeList(),
					getPhysicsWorld().getBody("car").getXForm(),
					getPhysicsWorld().getBody("final_destination")
							.getShapeList(),
					getPhysicsWorld().getBody("final_destination").getXForm()) > 35) {		
				visualObjectsMap.get("direction_indicator").draw(gl);		
			}			
		}
		if(restartPressed){
			visualObjectsMap.get("restart_dialog").draw(gl);
			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		}else if(levelSelectionPressed){
			visualObjectsMap.get("level_selection_dialog").draw(gl);
			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		}
	}
	
	/**
	 * makeFire is set by a counted collision and cleared when the crash animation ends; size is
	 * the yellow-car waypoint count.
	 */
	private boolean makeFire;
	private int size;
	
	/**
	 * From level 5 up, counts at most one obstacle contact per frame, removes pedestrians that are
	 * hit and charges a life per crash; at level 4 and below, collision and fire state are always
	 * cleared.
	 */
	private void checkCollision() {
		if(MenuScreen.currentLevel > 4){
			for(String obstacleName:obstaclesName){
				if(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody(obstacleName))){
					if(obstacleName.equalsIgnoreCase("blue_character")){
						getPhysicsWorld().world.destroyBody(getPhysicsWorld().getBody("blue_character"));
						visualObjectsMap.get("blue_character").setVisiblity(false);
					}
					if(obstacleName.equalsIgnoreCase("orange_character")){
						getPhysicsWorld().world.destroyBody(getPhysicsWorld().getBody("orange_character"));
						visualObjectsMap.get("orange_character").setVisiblity(false);
					}
					obstaclesCount++;
					break;
				}
			}
			if (obstaclesCount > 0) {		
				lastCollisionTime = System.currentTimeMillis();
				// A hit counts only when no collision is active and the car has moved more than
				// 0.001 from the previous crash point, so resting against an obstacle costs one
				// life.
				if (!isCollision
						&& getPhysicsWorld().getBody("car").getWorldCenter().sub(pointOfCollision).length() > 0.001) {
					isCollision = true;
					gameCrash = true;
					pointOfCollision = getPhysicsWorld().getBody("car").getWorldCenter().clone();
					makeFire=true;
					// The car frame becomes 4 minus the lives before the hit: 3 lives gives frame
					// 1, 2 gives 2, and 1 gives 3, the frame that stops the physics.
					if(MenuScreen.currentLevel > 4 && MainMenu.playerLife >0){
						MainMenu.currentCarId = 4-MainMenu.playerLife;
						visualObjectsMap.get("car").setID(MainMenu.currentCarId);
					}
					MainMenu.playerLife--;
				}
			} else {
				// Collision state clears after more than 1000 ms without contact, allowing the
				// next crash to count.
				if(System.currentTimeMillis() - lastCollisionTime > 1000){
					isCollision = false;
					gameCrash = false;
				}
			}
			obstaclesCount = 0;
		}else{
			isCollision = false;
			gameCrash = false;
			makeFire  = false;
		}
	}
	
	/**
	 * Pixels per world unit for a view 96 units wide and 60 units high.
	 */
	private void screenRespectRatio(float width, float height) {
		widthRatio = width / 96.0f;
		heightRatio = height / 60.0f;
	}
	
	
	/**
	 * Must be set before initPhysicalObjects, which consumes the map and leaves this getter
	 * returning null.
	 */
	public HashMap<String, PhysicsObject> getGreenLandObjectMap() {
		return obstacles;
	}

	public void setGreenLandObjectMap(
			HashMap<String, PhysicsObject> greenLandObjectMap) {
		this.obstacles = greenLandObjectMap;
	}

	/**
	 * Must be set before initPhysicalObjects; the getter returns null once the body has been
	 * created.
	 */
	public void setFinalDestination(PhysicsObject finalDestination){
		this.finalDestination = finalDestination;
	}
	public PhysicsObject getFinalDestination(){
		return finalDestination;
	}
	
	/**
	 * Required before the first frame or touch, since messages are sent on it without a null
	 * check.
	 */
	public void setGameStateHandler(Handler gameStateHandler) {
		this.gameStateHandler = gameStateHandler;
	}	
	
	/**
	 * Parked means that the destination body exists, all four wheels touch it, no pedal is held,
	 * and each velocity component is at most 0.5. Every level branch applies this same test; for
	 * example vx 0.4 with vy -0.6 fails.
	 */
	private boolean checkLevelConditions(){
		boolean levelCompeleted = true;
		if(MenuScreen.currentLevel == 2 || MenuScreen.currentLevel == 7){

			if ((getPhysicsWorld().getBody("final_destination") == null)
					|| (!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_wheel")))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_rear_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_rear_wheel"))))
					|| keyPressed
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().x) <= 0.5f)
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().y) <= 0.5f)) {
				levelCompeleted =  false;
			} 		
		} else if(MenuScreen.currentLevel == 8){
			if ((getPhysicsWorld().getBody("final_destination") == null)
					|| (!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_wheel")))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_rear_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_rear_wheel"))))
					|| keyPressed
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().x) <= 0.5f)
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().y) <= 0.5f)) {
				levelCompeleted =  false;
			}
		} else if(MenuScreen.currentLevel == 3){
			if ((getPhysicsWorld().getBody("final_destination") == null)
					|| (!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_wheel")))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_rear_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_rear_wheel"))))
					|| keyPressed
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().x) <= 0.5f)
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().y) <= 0.5f)) {
				levelCompeleted =  false;
			}
		} else if(MenuScreen.currentLevel == 4){
			if ((getPhysicsWorld().getBody("final_destination") == null)
					|| (!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_wheel")))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_rear_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_rear_wheel"))))
					|| keyPressed
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().x) <= 0.5f)
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().y) <= 0.5f)) {
				levelCompeleted =  false;
			}
		} else{
			if ((getPhysicsWorld().getBody("final_destination") == null)
					|| (!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_wheel")))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("left_rear_wheel"))))
					|| ((!getPhysicsWorld().getBody("final_destination").isTouching(
							getPhysicsWorld().getBody("right_rear_wheel"))))
					|| keyPressed
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().x) <= 0.5f)
					|| !(Math.abs(getPhysicsWorld().getBody("car")
							.getLinearVelocity().y) <= 0.5f)) {
				levelCompeleted =  false;
			}
		}
		return levelCompeleted;
	}
	
	/**
	 * Called every frame. While parked, the completion popup shows unless a crash happened in this
	 * frame. Levels below 6 finish through a delayed message, and levels 6 and up score once and
	 * finish immediately.
	 */
	private void checkForLevelComplete(){
		if(checkLevelConditions()){
			if(!gameCrash){
				showGameCompleteMessage = true;
			}
			if(MenuScreen.currentLevel < 6){
				// A new one-shot timer is scheduled on every frame the conditions hold;
				// callcomplete lets only the first one sending message 0 after 2 s, and only if
				// the popup is still up and there was no crash. Each timer's thread ends after its
				// task.
				final Timer timer = new Timer("Close Timer");
				TimerTask closeTask = new TimerTask() {
					@Override
					public void run() {
						if (callcomplete && showGameCompleteMessage && !gameCrash) {
							callcomplete = false;
							gameStateHandler.sendEmptyMessage(0);
						}
						timer.cancel();
					}
				};
				timer.schedule(closeTask, 2000);
			}else{
				if(!gameCrash && !isGameCompleted){
					int calculatedTime;
					// convert minutes * 100 + seconds into seconds
					if (gameTime >= 100){
						// Converts minutes * 100 + seconds to seconds; for example 203 gives 2 *
						// 60 + 3 = 123.
						calculatedTime = gameTime/100*60 + (gameTime - (gameTime/100*100));
					}else{
						calculatedTime = gameTime;
					}
					
					// Elapsed seconds are taken off the score, then a positive result is
					// multiplied by 10 and anything else becomes 0. Example: 500 - 123 = 377,
					// giving 3770.
					MainMenu.currentScore = MainMenu.currentScore - calculatedTime;
					if(MainMenu.currentScore > 0){
						MainMenu.currentScore = MainMenu.currentScore * 10;
					}else{
						MainMenu.currentScore = 0;
					}					
					isGameCompleted = true;
					// On a fully wrecked car (frame 3) the score is still computed but message 0
					// is not sent.
					if(MenuScreen.currentLevel >= 6 && visualObjectsMap.get("car").getID() < 3){
						gameStateHandler.sendEmptyMessage(0);
					}
				}
			}
		} else {
			showGameCompleteMessage = false;
		}
	}
	

	 /**
	  * Five polygon vertices in polar form around the spawn centre. In the car's frame they are
	  * (-4.8, 2.18), (-4.8, -2.18), (4.0, -2.18), (4.8, 0) and (4.0, 2.18): a counter-clockwise
	  * outline with a pointed nose on +x. Each radius is the hypotenuse, for example sqrt(4.8^2 +
	  * 2.18^2) = sqrt(27.7924).
	  */
	 private ArrayList<Vec2> createCarFromPositionAndAngle() {
	 
		float ang1 = (float) (Math.atan2(2.18f, -4.8f) + carAngle);
		float ang2 = (float) (Math.atan2(-2.18f, -4.8f) + carAngle);
			
		float ang3 = (float) Math.atan2(-2.18f, 4.0f) + carAngle;		
		float ang4 = (float) Math.atan2(0.0f, 4.8f) + carAngle;			
		float ang5 = (float) Math.atan2(2.18f, 4.0f) + carAngle;	
			
		ArrayList<Vec2> vertices = new ArrayList<Vec2>();	
								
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
	

	private float mspeed;
	
	/**
	 * One physics-side update while unpaused: it cancels each wheel's sideways slide, pushes the
	 * front wheels along their axis, moves level 8's yellow car and pedestrians, then drives the
	 * steering motors towards steeringAngle.
	 */
	@Override
	protected void gameLogic() {
		if(!gamePlayPause){

			killOrthogonalVelocity(getPhysicsWorld().getBody("left_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_rear_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_rear_wheel"));
			
			// Drive force is the wheel's local x axis times engineSpeed, so for example axis (0.8,
			// 0.6) at 250 gives (200, 150), applied at the wheel origin; the rear wheels are not
			// driven.
			Vec2 ldirection = getPhysicsWorld().getBody("left_wheel").getXForm().R.col1.clone();
			ldirection.x *= engineSpeed;
			ldirection.y *= engineSpeed;
			
			Vec2 rdirection = getPhysicsWorld().getBody("right_wheel").getXForm().R.col1.clone();
			rdirection.x *= engineSpeed;
			rdirection.y *= engineSpeed;
			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection, getPhysicsWorld().getBody("left_wheel").getPosition());
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection, getPhysicsWorld().getBody("right_wheel").getPosition());
			
			if(MenuScreen.currentLevel==8) {
				if(!stopDummyCar) {
					
					// The yellow car advances unless the player's car is both closer than 5 units
					// and on "car_path", in which case it waits for the player to pass.
					if(!(bodyDistance.distance(forDis1, forDis2, getPhysicsWorld()
							.getBody("yellow_car").getShapeList(), getPhysicsWorld()
							.getBody("yellow_car").getXForm(), getPhysicsWorld()
							.getBody("car").getShapeList(), getPhysicsWorld()
							.getBody("car").getXForm()) < 5.0f)||
							!(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("car_path")))) {
					
						// After the last waypoint the car is moved back to the first one, so it
						// loops along the road.
						if (index == size) {
						getPhysicsWorld().getBody("yellow_car").setXForm(yellowCarPathPoints.get(0), 0.0f);
						yellowCarPosition = getPhysicsWorld().getBody("yellow_car").getPosition();
						index = 0;
						}					
						try {				  
							// Heading is fixed at 180 degrees and the sprite angle at 0, so each
							// step moves x by 15 * cos(pi) / 30, which is -0.5.
							initAngleDegree  = 180;
							angle1 = (float)  Math.toRadians(initAngleDegree);	
							visualObjectsMap.get("yellow_car").setAngle(initAngleDegree-180);				
							getPhysicsWorld().getBody("yellow_car").setXForm(yellowCarPosition, angle1);
							yellowCarPosition.x += yellowCarSpeed * Math.cos(Math.toRadians(initAngleDegree)) * 1.0/30.0;
							yellowCarPosition.y += yellowCarSpeed * Math.sin(Math.toRadians(initAngleDegree)) * 1.0/30.0;
				
						}catch (Exception e){
					
						}
						finally{
							// In the finally block, so the waypoint check runs even when the move
							// step throws; within 0.5 units the next waypoint is targeted.
							if (getPhysicsWorld().getBody("yellow_car").getPosition().sub(yellowCarPathPoints.get(index)).length() < 0.5f)
							{
								index++;
							}
						}
					}
									
					// Entering either stop window halts the car and starts the two-second wait.
					if((getPhysicsWorld().getBody("yellow_car").getPosition().x < carStopPos1)&&
			    			(getPhysicsWorld().getBody("yellow_car").getPosition().x > carStopPos1_2)) {
			    		stopDummyCar = true;
			    		initTime = System.currentTimeMillis();
			    	}
			    	else 
			    	if((getPhysicsWorld().getBody("yellow_car").getPosition().x < carStopPos2)&&
			    			(getPhysicsWorld().getBody("yellow_car").getPosition().x > carStopPos2_2)){
			    		stopDummyCar = true;
			    		initTime = System.currentTimeMillis();
			    	}
				}
				else {
					// Resumes once more than 2000 ms have passed since the halt.
					stopDummyCar = waitBeforeStart(stopDummyCar, initTime, 2000);
				}
				/**********************************************_orange_char_**********************************************/
				
				if (bodyDistance.distance(forDis1, forDis2, getPhysicsWorld()
						.getBody("orange_character").getShapeList(), getPhysicsWorld()
						.getBody("orange_character").getXForm(), getPhysicsWorld()
						.getBody("car").getShapeList(), getPhysicsWorld()
						.getBody("car").getXForm()) < 4.0f && 
						getPhysicsWorld().getBody("car").isTouching
						(getPhysicsWorld().getBody("blue_path"))) {  					
					visualObjectsMap.get("orange_character").disableSpriteAnimation();
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 1000.0f;	
				}
				else 
				{
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 0.2f;
					visualObjectsMap.get("orange_character").enableSpriteAnimation();
					ExtraFunctions.setBodyAsOneSidedMarquee(getPhysicsWorld().getBody("orange_character"),
						orangeCharStartPoint, orangeCharEndPoint, 3.5f);
				}
				
				/**********************************************_blue_char_**********************************************/
				if (bodyDistance.distance(forDis1, forDis2, getPhysicsWorld()
						.getBody("blue_character").getShapeList(), getPhysicsWorld()
						.getBody("blue_character").getXForm(), getPhysicsWorld()
						.getBody("car").getShapeList(), getPhysicsWorld()
						.getBody("car").getXForm()) < 4.0f  &&
						getPhysicsWorld().getBody("car").isTouching
						(getPhysicsWorld().getBody("orange_path"))) {
					visualObjectsMap.get("blue_character").disableSpriteAnimation();
					getPhysicsWorld().getBody("blue_character").m_linearDamping = 1000.0f;
				}
				else 
				{
					getPhysicsWorld().getBody("blue_character").m_linearDamping = 0.2f;
					visualObjectsMap.get("blue_character").enableSpriteAnimation();
					ExtraFunctions.setBodyAsOneSidedMarquee(getPhysicsWorld().getBody("blue_character"),
						blueCharStartPoint, blueCharEndPoint, 3.5f);
				}
				
			}
			// Proportional steering: motor speed is 2.5 times the gap between target and current
			// joint angle. Example: target 0.5 with current 0.1 gives 1.0.
			mspeed = steeringAngle - leftJoint.getJointAngle();
			leftJoint.setMotorSpeed(mspeed * STEER_SPEED);
			mspeed = steeringAngle -rightJoint.getJointAngle();
			rightJoint.setMotorSpeed(mspeed * STEER_SPEED);
			
		}		
	}
	
	/**
	 * The result depends only on the time since initTime; stop is not read. Example: 2500 ms
	 * elapsed with a 2000 ms interval returns false, which releases the car.
	 */
	private boolean waitBeforeStart(boolean stop, long initTime, 
			int interval) {
		if (System.currentTimeMillis() - initTime > interval) {
			return false;
		}
		else 
			return true;
	}

	
	
}
