/*
 * Runs one parking level on a JBox2D world: a five-sided car body with four wheel bodies, named
 * obstacles, a parking target, and three scripted movers (a silver car and two characters) that
 * follow fixed waypoint lists. setGreenLandObjectMap and setFinalDestination must be called before
 * initPhysicalObjects builds the world, and initVisualObjects loads textures before draw uses
 * them. gameLogic applies engine and steering forces and steps the movers, while
 * updateObjectTransformation scrolls the background around the car, ticks the timer and calls the
 * collision and completion checks. Touch input sets engineSpeed, steering and pause state, and
 * outcomes leave as integer codes through gameStateHandler, with lives, score and sound kept in
 * static fields of MainMenu and GameIntroScreen.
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
 * Fields such as visualObjectsMap, gamePlayPause, tapCount, steeringAngle, gameTime and
 * activePointerId are not declared here and are read and written as inherited state.
 */
public class CustomGameLevel_13 extends GameLevel {
	
	/**
	 * OpenGL point of the touch that landed on the steering wheel; ACTION_MOVE only steers once
	 * this is non-null.
	 */
	private Vec2 click;
	/**
	 * Latest steering drag point, passed on to processDoubleMotionMoveForSteeringControl.
	 */
	private Vec2 moved;
	/**
	 * Scratch value reused for both front joints: the target steeringAngle minus that joint's
	 * current angle.
	 */
	private float mspeed;
	/**
	 * Revolute joints joining the car to its front wheels; gameLogic drives their motors toward
	 * steeringAngle, and the steering sprite turns by the left joint's angle.
	 */
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;
	/**
	 * Time of the last one-second timer tick in updateObjectTransformation.
	 */
	private long lastTime = System.currentTimeMillis();
	/**
	 * Construction time; while stopDummyCar is set, gameLogic compares against it with a 3000 ms
	 * window.
	 */
	private long initTime = System.currentTimeMillis();
	
	
	/**
	 * World-space centre of the car at start, converted from the image coordinates given to
	 * initPhysicalObjects; wheel positions and body vertices are offsets from it.
	 */
	private Vec2 car_starting_position = null;
	private Vec2 leftRearWheelPosition = null;
	private Vec2 rightRearWheelPosition = null;
	private Vec2 leftFrontWheelPosition = null;
	private Vec2 rightFrontWheelPosition = null;
	/*
	 * distance of all four wheels from the center of the car
	 */
	final float wheelDistanceRadius = (float) Math.sqrt(8.18f); 
	/**
	 * Front wheels sit at plus and minus this angle from the car's local x axis and the rear ones
	 * at those angles plus pi, so the four form a rectangle mirrored about both car axes; the body
	 * angle and carAngle are added before use.
	 */
	private final float LEFT_ANGLE = (float)Math.atan(1.9 / 2.3);
	private final float RIGHT_ANGLE = (float)Math.atan(-1.9 / 2.3);
	private final float LEFT_REAR_ANGLE = (float)(Math.atan(-1.9 / 2.3)+Math.PI);
	private final float RIGHT_REAR_ANGLE = (float)(Math.atan(1.9 / 2.3)+Math.PI);
	/**
	 * Force scale along each front wheel's local x axis: 250 after one forward tap, 350 after two,
	 * -250 in reverse, 0 on release.
	 */
	public float engineSpeed = 0;
	
	/**
	 * Obstacle definitions keyed by body name, supplied through setGreenLandObjectMap and set to
	 * null once createGreenLand has built them.
	 */
	private HashMap<String, PhysicsObject> obstacles = null;
	/**
	 * Screen offsets computed by updateObjectTransformation: the background moves opposite the car
	 * until a clamp is hit, then the car sprite moves instead.
	 */
	private Vec2 carChangedPostion = new Vec2();
	private Vec2 bgChangedPosition = new Vec2();
	/**
	 * True from a counted crash until more than 1000 ms pass without contact, so one crash costs
	 * one life.
	 */
	private boolean isCollision = false;
	/**
	 * Car centre at the last counted crash; the far starting value lets the first contact pass the
	 * 0.001 movement test in checkCollision.
	 */
	private Vec2 pointOfCollision = new Vec2(1000.0f,1000.0f);
	/**
	 * Body-local origin at which wheel velocity is sampled in killOrthogonalVelocity; the next two
	 * fields are its scratch vectors.
	 */
	private Vec2 killOrthoLocalPoint = new Vec2(0,0);
	private Vec2 killOrthoVelocity;
	private Vec2 killOrthoSidewaysAxis;
	/**
	 * True while a pedal is held; checkForLevelComplete requires it false.
	 */
	private boolean keyPressed = false;
	private long lastCollisionTime;
	/**
	 * Receives integer codes: 0 on completion or on closing dilog_2 on level 5, 1 and 2 from the
	 * level-selection and restart confirmations, 3 after the wreck animation, 5 from a pause-panel
	 * control.
	 */
	private Handler gameStateHandler;
	/**
	 * Set once this run's score is computed so scoring and code 0 happen once; initVisualObjects
	 * clears it.
	 */
	private boolean isGameCompleted;
	/**
	 * While true, processGameTouchControls ignores every touch.
	 */
	private boolean showGameCompleteMessage;
	/**
	 * Set by the first pedal press; draw shows the 'you' marker only before that.
	 */
	private boolean gameStarted = false;
	/**
	 * Per-call contact count in checkCollision, reset to 0 at its end; at most 1 because the loop
	 * stops at the first contact.
	 */
	private short obstaclesCount = 0;
	/**
	 * Shared JBox2D distance solver for the proximity tests in gameLogic; forDis1 and forDis2
	 * receive the closest points and are overwritten by each call.
	 */
	private Distance dis;
	private Vec2 forDis1 = new Vec2();
	private Vec2 forDis2 = new Vec2();
	
	/**
	 * When true, gameLogic skips the silver car and recomputes this flag through waitBeforeStart.
	 */
	private boolean stopDummyCar;
	/**
	 * Set on a counted crash; draw shows both crash sprites while it holds, and
	 * updateObjectTransformation clears it when crash_2_sprite reaches frame 19.
	 */
	private boolean makeFire;
	/**
	 * Start angle in radians; the wheel offsets and polygon vertices are pre-rotated by it, and
	 * renderers add it to the car body's angle.
	 */
	private float carAngle;
	
	/**
	 * Waypoints in world units; each mover walks its list in order and jumps back to entry 0 after
	 * the last.
	 */
	private ArrayList<Vec2> dummyCarPathPoints;
	private ArrayList<Vec2> yellowCharacterPathPoints;
	private ArrayList<Vec2> blueCharacterPathPoints;
	
	/**
	 * Next position for each mover, written to its body by setXForm and then advanced one step
	 * along the heading.
	 */
	private Vec2 silverCarPosition;
	private Vec2 yellowCharacterPosition;
	private Vec2 blueCharacterPosition;
	/**
	 * Heading toward the current waypoint in degrees from ExtraFunctions.getMovementAngle, with
	 * angle1 the same in radians; all three movers reuse both within one gameLogic call.
	 */
	private double initAngleDegree;
	private float angle1;
	/**
	 * Pause side-panel position; draw slides x from 52 down to 36 in 0.5 steps, which takes 32
	 * frames, and puts it back at 52 once unpaused.
	 */
	private Vec2 slidePosion = new Vec2(52, 0);
	/**
	 * Waypoint count and current target index for the silver car; the 2 and 3 pairs below do the
	 * same for the yellow and blue characters.
	 */
	private int size;
	private int index = 0;
	private int size2;
	private int index2 = 0;
	private int size3;
	private int index3 = 0;

	/**
	 * Parking target definition; initPhysicalObjects creates the final_destination body from it
	 * and then sets this field to null.
	 */
	private PhysicsObject finalDestination;
	/**
	 * Speeds are divided by 30 per gameLogic call, matching the 1/30 step: 22/30 ≈ 0.73 units for
	 * the silver car and 0.1 for a character, both under the 1-unit radius at which a waypoint
	 * counts as reached.
	 */
	private float dummyCarSpeed = 22.0f;
	private float yellowCharacterSpeed = 3.0f;
	private float blueCharacterSpeed = 3.0f;
	boolean callcomplete = true;
	/**
	 * True during a counted crash; it blocks level completion and clears after 1000 ms without
	 * contact or when the wreck animation ends.
	 */
	private boolean gameCrash = false;
	
	/**
	 * Builds the world in a fixed order: the 1/30 s step, the car polygon and four wheels,
	 * damping, joints (which need both bodies to exist), obstacles, parking target and waypoints,
	 * then caches the movers' positions. A null or empty obsName leaves obstaclesName unchanged,
	 * because the GameException thrown for it is caught here.
	 */
	@Override
	public void initPhysicalObjects(ArrayList<String> obsName, float carPositionX, float carPositionY, float carAngle) {
		dis = new Distance();
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
		
		try{
			if(obsName==null || obsName.size()==0){
				throw new GameException("Please pass obstacles as ArrayList");
			}
			else{
				obstaclesName = obsName;
			}
		}catch (GameException e1) {
			e1.getMessage();
		}
		car_starting_position = convertImageToWorld(carPositionX, carPositionY);
		this.carAngle = carAngle;
		// Each wheel sits wheelDistanceRadius from the centre at its own angle plus carAngle; with
		// carAngle 0 the right front wheel is at (x + r·cos a, y − r·sin a), with a = LEFT_ANGLE.
		leftRearWheelPosition = new Vec2((float)(car_starting_position.x+wheelDistanceRadius*Math.cos(LEFT_REAR_ANGLE+carAngle)), (float)(car_starting_position.y+wheelDistanceRadius*Math.sin(LEFT_REAR_ANGLE+carAngle)));
		rightRearWheelPosition = new Vec2((float)(car_starting_position.x+wheelDistanceRadius*Math.cos(RIGHT_REAR_ANGLE+carAngle)), (float)(car_starting_position.y+wheelDistanceRadius*Math.sin(RIGHT_REAR_ANGLE+carAngle)));
		leftFrontWheelPosition = new Vec2((float)(car_starting_position.x+wheelDistanceRadius*Math.cos(LEFT_ANGLE+carAngle)), (float)(car_starting_position.y+wheelDistanceRadius*Math.sin(LEFT_ANGLE+carAngle)));
		rightFrontWheelPosition = new Vec2((float)(car_starting_position.x+wheelDistanceRadius*Math.cos(RIGHT_ANGLE+carAngle)), (float)(car_starting_position.y+wheelDistanceRadius*Math.sin(RIGHT_ANGLE+carAngle)));
		createCarBody(); 
		createWheels();
		// Damping brings the car to rest after the throttle is released, which matters because
		// completion waits for both velocity components to reach 0.5 or less.
		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);
		// Only the front wheels get revolute joints, and their returned joints are kept for
		// steering; the rear wheels are attached by prismatic joints and are never steered.
		leftJoint = makeRevoluteJointCarLeftwheel();
		rightJoint = makeRevoluteJointCarRightwheel();
		makeJointCarRearWheel();
		createGreenLand();	
		createFinalDestination();
		createGameMoveableOjects();
		
		// The movers are placed by setXForm in gameLogic, not by forces; their mass is zeroed, and
		// their current positions become the first step origins.
		getPhysicsWorld().getBody("silver_car").m_mass = 0;
		silverCarPosition = getPhysicsWorld().getBody("silver_car").getPosition();
		
		getPhysicsWorld().getBody("yellow_character").m_mass = 0;
		yellowCharacterPosition = getPhysicsWorld().getBody("yellow_character").getPosition();
		
		getPhysicsWorld().getBody("blue_character").m_mass = 0;
		blueCharacterPosition = getPhysicsWorld().getBody("blue_character").getPosition();
	}
	
	/**
	 * Waypoints are given in background-image pixels. The silver car's 14 points run along row
	 * 265, down column 60 and along row 481, with short bends between them. Each character has two
	 * points, so it walks to the second point and is then put back at the first.
	 */
	private void createGameMoveableOjects() {
		dummyCarPathPoints = new ArrayList<Vec2>();
		dummyCarPathPoints.add(convertImageToWorld(1, 265));
		dummyCarPathPoints.add(convertImageToWorld(36,265));
		dummyCarPathPoints.add(convertImageToWorld(43, 265));
		dummyCarPathPoints.add(convertImageToWorld(51,267));
		dummyCarPathPoints.add(convertImageToWorld(57, 271));
		dummyCarPathPoints.add(convertImageToWorld(59,279));
		dummyCarPathPoints.add(convertImageToWorld(60, 286));
		dummyCarPathPoints.add(convertImageToWorld(60, 294));
		dummyCarPathPoints.add(convertImageToWorld(60,451));
		dummyCarPathPoints.add(convertImageToWorld(60, 463));
		dummyCarPathPoints.add(convertImageToWorld(61, 472));
		dummyCarPathPoints.add(convertImageToWorld(64,479));
		dummyCarPathPoints.add(convertImageToWorld(76, 481));
		dummyCarPathPoints.add(convertImageToWorld(515, 481));
		
		size = dummyCarPathPoints.size();
		
		yellowCharacterPathPoints = new ArrayList<Vec2>();
		yellowCharacterPathPoints.add(convertImageToWorld(155, 347));
		yellowCharacterPathPoints.add(convertImageToWorld(0,347));
		
		size2 = yellowCharacterPathPoints.size();
		
		blueCharacterPathPoints = new ArrayList<Vec2>();	
		blueCharacterPathPoints.add(convertImageToWorld(0, 354));
		blueCharacterPathPoints.add(convertImageToWorld(155, 404));
		
		size3 = blueCharacterPathPoints.size();
	}
	
	
	private void createFinalDestination() {

		try{
			if(finalDestination==null){
				throw new GameException("FinalDestination is null..set final destination on LevelConstructor class");
			}
			else{
				// The body is registered as final_destination, the name the completion check, draw
				// and updateObjectTransformation look up.
				getPhysicsWorld().createBody("final_destination", finalDestination);
				finalDestination = null;
			}
		}catch(GameException e){
		}
		
	}
	
	/**
	 * Registers each obstacle under its map key and then drops the map, so getGreenLandObjectMap
	 * returns null once the world is built.
	 */
	private void createGreenLand() {
		Iterator<String> greenLandObjNameItr = obstacles.keySet().iterator();
		while(greenLandObjNameItr.hasNext()){
			String greenLandObjName = greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName, obstacles.get(greenLandObjName));
		}
		obstacles = null;
	}
	
	private void makeJointCarRearWheel(){
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("left_rear_wheel"), true, 0.0f, 0.0f); 
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("right_rear_wheel"), true, 0.0f, 0.0f); 
	}

	private RevoluteJoint makeRevoluteJointCarRightwheel() { 
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("right_wheel"), true, 100, 0);	    
	}

	private RevoluteJoint makeRevoluteJointCarLeftwheel(){ 
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("left_wheel"), true, 100, 0);
	}
	
	/**
	 * This function is for making body of car. The body of car is a
	 * polygon made from the vertices around the car start position
	 */
	private void createCarBody() {
		// The vertices are already in world coordinates and rotated by carAngle, so the polygon is
		// created with a null position, unlike the wheel boxes, which are placed by centre.
		ArrayList<Vec2> vertices = createCarFromPositionAndAngle();
		PhysicsObject car = new PhysicsObject("polygon",
				vertices, null, 5.4f, 2.8f,
				carAngle, 0.07f, 0.0f, 1.0f, true, false);
		getPhysicsWorld().createBody("car", car);
			
	}

	/**
	 * This function is for making wheel of car. Wheels must be on the 
	 * edges of the car
	 */
	private void createWheels() {
		// All four wheels are boxes with the same size arguments at the precomputed positions and
		// the car's start angle; joints, gameLogic and checkForLevelComplete fetch them by these
		// names.
		PhysicsObject leftwheel = new PhysicsObject("box",
			null, leftFrontWheelPosition, 1.2f, 0.6f,
				carAngle, 0.0f, 0.0f, 1.0f, true, false);
		getPhysicsWorld().createBody("left_wheel", leftwheel);
		
		PhysicsObject rightwheel = new PhysicsObject("box",
				null, rightFrontWheelPosition, 1.2f, 0.6f,
				carAngle, 0.0f, 0.0f, 1.0f, true, false);
			getPhysicsWorld().createBody("right_wheel", rightwheel);
		
		PhysicsObject leftRearwheel = new PhysicsObject("box",
				null, leftRearWheelPosition, 1.2f, 0.6f,
				carAngle, 0.0f, 0.0f, 1.0f, true, false);
			getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);
		
		PhysicsObject rightRearwheel = new PhysicsObject("box",
				null, rightRearWheelPosition, 1.2f, 0.6f,
				carAngle, 0.0f, 0.0f, 1.0f, true, false);
			getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);
	}

	/**
	 * This function is called each time when game starts.
	 * In this all the images and textures must be loaded. 
	 * @param gl 
	 * @param context
	 * @param width - width of the screen in pixel
	 * @param height - height of the screen in pixel
	 */
	@Override
	public void initVisualObjects(GL10 gl, Context context, float width, float height) {
		// Cleared here so a replayed level can be scored again by checkForLevelComplete.
		System.gc();
		isGameCompleted = false;		
		screenRespectRatio(width, height);
		// Every visual object, and every dialog, takes its texture from visualTextureMap under its
		// own key.
		Iterator<String> visualObjNameItr = visualObjectsMap.keySet().iterator();
		while(visualObjNameItr.hasNext()){
			String visualObjName = visualObjNameItr.next();
			visualObjectsMap.get(visualObjName).loadTexture(gl, context, visualTextureMap.get(visualObjName));
		}
		if(visualTextMap!=null){
			Iterator<String> visualTextNameItr = visualTextMap.keySet().iterator();
			while(visualTextNameItr.hasNext()){
				String visualTextName = visualTextNameItr.next();
				visualTextMap.get(visualTextName).loadText(gl, context, null);
			}
		}
		if(visualDialogs!=null){
			Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
			while(visualDialogNameItr.hasNext()){
				String visualDialogName = visualDialogNameItr.next();
				visualDialogs.get(visualDialogName).loadTexture(gl, context, visualTextureMap.get(visualDialogName));
			}
		}
		visualObjectsMap.get("timer_colon").setPosition(colonPosition);
		System.gc();
	}

	/**
	 * This must contains code for visual transformation of objects as per the physical transformation
	 * in this function calculation for tilt must be kept and calculated position and angle must be set to 
	 * visual object. It is not necessary to define this function if there is no need of visual transformation 
	 * of visual objects as per physical object
	 */
	@Override
	public void updateObjectTransformation() {
		// While paused nothing moves on screen, and the timer, collision and completion checks are
		// skipped.
		if(!gamePlayPause){
			// Horizontal camera: inside (-16, 16) the background shifts by -x and the car stays at
			// screen x 0; beyond that the background stops at ±16 and the car sprite moves
			// instead. For x = 20 the background sits at -16 and the car at 4.
			if(getPhysicsWorld().getBody("car").getWorldCenter().x<16 && getPhysicsWorld().getBody("car").getWorldCenter().x>-16){
				bgChangedPosition.x = -getPhysicsWorld().getBody("car").getWorldCenter().x;
				carChangedPostion.x = 0;
			}
			else if(getPhysicsWorld().getBody("car").getWorldCenter().x<=-16){
				bgChangedPosition.x = 16;
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x + 16;
			}
			else if(getPhysicsWorld().getBody("car").getWorldCenter().x>=16){
				bgChangedPosition.x = -16;
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x - 16;
			}
			
			// Vertical scrolling works the same way between -32 and 1.5577449; for y = -35 the
			// background sits at 32 and the car at -3.
			if(getPhysicsWorld().getBody("car").getWorldCenter().y<1.5577449f && getPhysicsWorld().getBody("car").getWorldCenter().y>-32){
				bgChangedPosition.y = -getPhysicsWorld().getBody("car").getWorldCenter().y;
				carChangedPostion.y = 0;
			}
			else if(getPhysicsWorld().getBody("car").getWorldCenter().y<=-32){
				bgChangedPosition.y = 32;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y + 32;
			}
			else if(getPhysicsWorld().getBody("car").getWorldCenter().y>=1.5577449f){
				bgChangedPosition.y = -1.5577449f;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y - 1.5577449f;
			}
			visualObjectsMap.get("world_background").setPosition(bgChangedPosition);
			visualObjectsMap.get("world_background").setAngle(0);
			visualObjectsMap.get("car").setPosition(carChangedPostion);
			// Body angle plus the start angle, converted to degrees for the sprite.
			visualObjectsMap.get("car").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("car").getAngle() + carAngle));
			visualObjectsMap.get("roof_1").setPosition(bgChangedPosition);
			
			if(getPhysicsWorld().getBody("final_destination")!=null)
				visualObjectsMap.get("parking_area").setPosition(getPhysicsWorld().getBody("final_destination").getWorldCenter().add(bgChangedPosition));
			
			// Scaled so that a joint at MAX_STEER_ANGLE turns the sprite by pi radians, which is
			// 180 degrees.
			visualObjectsMap.get("steering").setAngle((float) Math.toDegrees(leftJoint.getJointAngle() * (Math.PI/MAX_STEER_ANGLE)));
			if(visualObjectsMap.get("crash_sprite")!=null){
				visualObjectsMap.get("crash_sprite").setPosition(carChangedPostion);
			}
			if(visualObjectsMap.get("crash_2_sprite")!=null){
				visualObjectsMap.get("crash_2_sprite").setPosition(carChangedPostion);
			}
			if(visualObjectsMap.get("damage_indicator")!=null && visualObjectsMap.get("damage_indicator_text")!=null){
				// MainMenu.playerLife values 3 down to 0 select damage frames 0 to 3 and the
				// matching position constants; any other value leaves the last state.
				if(MainMenu.playerLife == 3){
					visualObjectsMap.get("damage_indicator").setPosition(Constants.PERFECT);
					visualObjectsMap.get("damage_indicator_text").setID(0);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.PERFECT_TEXT);
				}
				else if(MainMenu.playerLife == 2){
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DENTED);
					visualObjectsMap.get("damage_indicator_text").setID(1);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DENTED_TEXT);
				}
				else if(MainMenu.playerLife == 1){
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DAMAGED);
					visualObjectsMap.get("damage_indicator_text").setID(2);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DAMAGED_TEXT);
				}
				else if(MainMenu.playerLife == 0){
					visualObjectsMap.get("damage_indicator").setPosition(Constants.WRECKED);
					visualObjectsMap.get("damage_indicator_text").setID(3);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.WRECKED_TEXT);
				}
				
			}
			//Timer
			if(MenuScreen.currentLevel>=6){
				if(System.currentTimeMillis()-lastTime>1000){
					lastTime = System.currentTimeMillis();
					if(gameTime%100 == 59){
						gameTime = (gameTime/100+1)*100;
						}
						else{
							++gameTime;
					}
				}
			
			}
			// Mover bodies' positions plus the background offset, so the movers scroll with the
			// scene.
			visualObjectsMap.get("silver_car").setPosition(getPhysicsWorld().getBody("silver_car").getPosition().add(bgChangedPosition));
			visualObjectsMap.get("yellow_character").setPosition(getPhysicsWorld().getBody("yellow_character").getPosition().add(bgChangedPosition));
			visualObjectsMap.get("blue_character").setPosition(getPhysicsWorld().getBody("blue_character").getPosition().add(bgChangedPosition));
			
			//This function is called to check for level completion
			checkForLevelComplete();
			
			
			//This function is called to check for collision
			checkCollision();
			// Car frame 3 is the frame set by a crash with one life left on level 5 or later; the
			// physics step is stopped.
			if(visualObjectsMap.get("car").getID() == 3){
				getPhysicsWorld().setTimestep(0);
			} 
			
			// At frame 19 the fire ends and the sprite rewinds; with car frame 3, code 3 is sent.
			if(visualObjectsMap.get("crash_2_sprite").getID() >= 19){
				makeFire = false;
				visualObjectsMap.get("crash_2_sprite").setID(0);
				if(visualObjectsMap.get("car").getID() == 3){
					gameCrash = false;
					gameStateHandler.sendEmptyMessage(3);
				}
			}
			
			visualObjectsMap.get("direction_indicator").setAngle(findDirection());
			
		}
	}
	
	/**
	 * Keeps only the wheel's velocity along its local x axis (col1 of its rotation): the velocity
	 * at the body origin is projected onto that unit axis and written back, removing sideways
	 * slide. For example, velocity (3, 4) on axis (1, 0) becomes (3, 0). Angular velocity is left
	 * as it is.
	 */
	private void killOrthogonalVelocity(final Body targetBody){
		killOrthoVelocity = targetBody.getLinearVelocityFromLocalPoint(killOrthoLocalPoint);
		killOrthoSidewaysAxis =  targetBody.getXForm().R.col1.clone();
		float temp = killOrthoVelocity.x * killOrthoSidewaysAxis.x + killOrthoVelocity.y * killOrthoSidewaysAxis.y;
		killOrthoSidewaysAxis.x = killOrthoSidewaysAxis.x * temp;
		killOrthoSidewaysAxis.y = killOrthoSidewaysAxis.y * temp;
		targetBody.setLinearVelocity(killOrthoSidewaysAxis);
	}

	/**
	 * This function is for processing touch controls
	 * @param event - motion event
	 * @param mPlayer - background music player
	 */
	@Override
	public void processGameTouchControls(MotionEvent event, MediaPlayer mPlayer) {
		// Once the parking is accepted, every touch is ignored.
		if(!showGameCompleteMessage)
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		
		
		// First finger: a forward press counts taps up to 2, giving 250 then 350; reverse sets
		// -250 and clears the count; a steering press records its pointer and start point; any
		// other press clears activePointerId. ACTION_UP leaves tapCount alone, so after two taps a
		// later forward press gives 350 at once.
		case MotionEvent.ACTION_DOWN:
			if(!gamePlayPause){
				if(isForwordTouched3(event, 0)){
					gameStarted = true;
					keyPressed = true;
					
					if(tapCount<2){
						tapCount++;
				 	}
					if(tapCount==1){
						engineSpeed = 250;
					}
					else if(tapCount==2){
						engineSpeed = 350;
					}
				}
				else if(isBackOn1(event, 0)){// REAR OFF
					gameStarted = true;
					keyPressed = true;
					engineSpeed = -250;
					tapCount=0;
				}
				else if(isSteeringTouched(event, 0)){
					activePointerId = event.getPointerId(0);
					click = convertTouchToOpenGL(event.getX(), event.getY());
				}
				else{
					activePointerId = -1;
				}
			}
			// Pausing sets the step to 0 and freezes the character animations.
			if(isControlClicked(event, 0, "play_pause_button")){
				gamePlayPause = true;
				getPhysicsWorld().setTimestep(0);
				if(visualObjectsMap.get("blue_character")!=null){
					visualObjectsMap.get("blue_character").disableSpriteAnimation();
				}
				if(visualObjectsMap.get("yellow_character")!=null){
					visualObjectsMap.get("yellow_character").disableSpriteAnimation();
				}
			}
			if(gamePlayPause){
				// Play restores the animations, but unpauses and restores the 1/30 step only
				// when no confirmation dialog is open.
				if(isPlayClicked(event, 0)){
					if(!restartPressed && !levelSelectionPressed){
						MainMenu.backPressedCount = 0;
						gamePlayPause = false;
					}
					if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
					if(visualObjectsMap.get("blue_character")!=null){
						visualObjectsMap.get("blue_character").enableSpriteAnimation();
					}
					if(visualObjectsMap.get("yellow_character")!=null){
						visualObjectsMap.get("yellow_character").enableSpriteAnimation();
					}
				}
				// Restart, level selection, volume and the code-5 control respond only while
				// neither confirmation dialog is open.
				if(isRestartClicked(event, 0)&&!restartPressed&&!levelSelectionPressed){
					restartPressed = true;
				}
				if(isLevelSelectorClicked(event, 0)&&!restartPressed&&!levelSelectionPressed){
					levelSelectionPressed = true;
				}
				if(isVolumeClicked(event, 0)&&!restartPressed&&!levelSelectionPressed){
					if(GameIntroScreen.isSound){
						GameIntroScreen.isSound = false;
						mPlayer.pause();
					}
					else{
						GameIntroScreen.isSound = true;
						mPlayer.start();
					}
				}
				if(isOpenFeintClicked(event,0) && !restartPressed && !levelSelectionPressed){
					gameStateHandler.sendEmptyMessage(5);
				}
			}
				
			// An open confirmation dialog: yes sends 2 for restart or 1 for level selection, and
			// no closes it.
			if(restartPressed){
				if(isControlClicked(event, 0, "yes_button")){
					gameStateHandler.sendEmptyMessage(2);
				}
				else if(isControlClicked(event, 0, "no_button")){
					restartPressed = false;
				}
			}
			else if(levelSelectionPressed){
				if(isControlClicked(event, 0, "yes_button")){
					gameStateHandler.sendEmptyMessage(1);
				}
				else if(isControlClicked(event, 0, "no_button")){
					levelSelectionPressed = false;
				}
			}
			
			break;
		// Drags steer only for the pointer saved in activePointerId. For an id missing from the
		// event, findPointerIndex gives -1, and any exception the coordinate lookups then throw is
		// caught, dropping that move.
		case MotionEvent.ACTION_MOVE:		
				try{
					int pointerIndex = event.findPointerIndex(activePointerId);
					if(click != null){
						if(isSteeringTouched(event, pointerIndex)){
							moved = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
							processDoubleMotionMoveForSteeringControl(moved.x, moved.y);
						}
					}
				}catch(Exception e){
				}
			
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
				
				// The action's index bits give the finger that just went down; its index is used
				// for the tests below.
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				// Same pedal rules as ACTION_DOWN, but here the steering test also runs after a
				// pedal hit, and the pause-panel checks below test the new finger too.
				if(!gamePlayPause){
					if(isForwordTouched3(event, pointerIndex)){
						gameStarted = true;
						keyPressed = true;
						if(tapCount<2){
							tapCount++;
					 	}
						if(tapCount==1){
							engineSpeed = 250;
						}
						else if(tapCount==2){
							engineSpeed = 350;
						}
					} 
					else if(isBackOn1(event, pointerIndex)){ // REAR_OFF
						gameStarted = true;
						keyPressed = true;
						engineSpeed = -250;
						tapCount=0;
					}
					if(isSteeringTouched(event, pointerIndex)){
						click = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
						activePointerId = pointerId;
					} 
				}
				if(isControlClicked(event, pointerIndex, "play_pause_button")){
					gamePlayPause = true;
					getPhysicsWorld().setTimestep(0);
					if(visualObjectsMap.get("blue_character")!=null){
						visualObjectsMap.get("blue_character").disableSpriteAnimation();
					}
					if(visualObjectsMap.get("yellow_character")!=null){
						visualObjectsMap.get("yellow_character").disableSpriteAnimation();
					}
				}
				if(gamePlayPause){
					if(isPlayClicked(event, pointerIndex)){
						if(!restartPressed&&!levelSelectionPressed){
							gamePlayPause = false;
						}
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
						if(visualObjectsMap.get("blue_character")!=null){
							visualObjectsMap.get("blue_character").enableSpriteAnimation();
						}
						if(visualObjectsMap.get("yellow_character")!=null){
							visualObjectsMap.get("yellow_character").enableSpriteAnimation();
						}
					}
					if(isRestartClicked(event, pointerIndex)&&!restartPressed&&!levelSelectionPressed){
						restartPressed = true;
						
					}
					if(isLevelSelectorClicked(event, pointerIndex)&&!restartPressed&&!levelSelectionPressed){
						levelSelectionPressed = true;
					}
					if(isVolumeClicked(event, pointerIndex)&&!restartPressed&&!levelSelectionPressed){
						if(GameIntroScreen.isSound){
							GameIntroScreen.isSound = false;
							mPlayer.pause();
						}
						else{
							GameIntroScreen.isSound = true;
							mPlayer.start();
						}
					}
					if(isOpenFeintClicked(event,pointerIndex) && !restartPressed && !levelSelectionPressed){
						gameStateHandler.sendEmptyMessage(5);
					}
				}
					
				if(restartPressed){
					if(isControlClicked(event, pointerIndex, "yes_button")){
						gameStateHandler.sendEmptyMessage(2);
					}
					else if(isControlClicked(event, pointerIndex, "no_button")){
						restartPressed = false;
					}
				}
				else if(levelSelectionPressed){
					if(isControlClicked(event, pointerIndex, "yes_button")){
						gameStateHandler.sendEmptyMessage(1);
					}
					else if(isControlClicked(event, pointerIndex, "no_button")){
						levelSelectionPressed = false;
					}
				}
			
			break;
		// Lifting one finger clears the saved steering pointer if it was that finger, stops the
		// engine if it lay over a pedal, and recentres steering if it lay over the wheel.
		case MotionEvent.ACTION_POINTER_UP:
				
				int pointerIndex1 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId1 = event.getPointerId(pointerIndex1);
				
				if(pointerId1 == activePointerId){
					activePointerId = -1;
				}
				
				if(isForwordTouched3(event, pointerIndex1)){
					keyPressed = false;
					engineSpeed = 0;
				}
				else if(isBackOn1(event, pointerIndex1)){// REAR OFF
					keyPressed = false;
					engineSpeed = 0;
				}
				if(isSteeringTouched(event, pointerIndex1)){
					steeringAngle=0;
					calculatedAngle = 0;
				} 
			
			break;
		case MotionEvent.ACTION_UP:
				// The last finger up resets engine, steering and pointer; an ok press then closes
				// every visible dialog.
				engineSpeed = 0;
				steeringAngle=0;
				calculatedAngle = 0;
				keyPressed = false;
				activePointerId = -1;
				if(visualDialogs!=null && visualDialogs.size()>0){
					Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
					while(visualDialogNameItr.hasNext()){
						String visualDialogName = visualDialogNameItr.next();
						if(visualDialogs.get(visualDialogName).isVisible()){
							if(isControlClicked(event, 0, "ok_button")){
								visualDialogs.get(visualDialogName).setVisibility(false);
								if(visualDialogName.equals("dilog_2") && MenuScreen.currentLevel == 5){
									gameStateHandler.sendEmptyMessage(0);
								}
							}
						}
					}
				}
			
			break;
		}
	}
	/**
	 * Hit test against a box around the steering sprite that extends width/0.8 and height/0.8 from
	 * its position on each side; a sprite 8 wide accepts x within 10 of it. Points on the edges
	 * are rejected.
	 */
	private boolean isSteeringTouched(MotionEvent motionEvent, int pointerIndex) {
		boolean isSteerTouch = true;
		Vec2 touchPoint = convertTouchToOpenGL(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex));
		final float effectiveSliderXMin = visualObjectsMap.get("steering").getPosition().x - (visualObjectsMap.get("steering").getWidth()/0.8f) ; 
		final float effectiveSliderXMax = visualObjectsMap.get("steering").getPosition().x + (visualObjectsMap.get("steering").getWidth()/0.8f) ;
		final float effectiveSliderYMin = visualObjectsMap.get("steering").getPosition().y - (visualObjectsMap.get("steering").getHeight()/0.8f) ; 
		final float effectiveSliderYMax = visualObjectsMap.get("steering").getPosition().y + (visualObjectsMap.get("steering").getHeight()/0.8f) ;
		
		boolean sliderConditionX = (touchPoint.x >effectiveSliderXMin&&touchPoint.x<effectiveSliderXMax);
		boolean sliderConditionY = (touchPoint.y >effectiveSliderYMin&&touchPoint.y<effectiveSliderYMax);
		    
		    if(!sliderConditionX||!sliderConditionY){
		    	isSteerTouch = false;
		    }
		
		return isSteerTouch;
	}

	
	/**
	 * This function is called every frame to draw the visual objects.
	 * In this function draw() of visual object is called. Here not only 
	 * elemental objects but also the complex objects must be called.  
	 * @param gl 
	 */
	@Override
	public void draw(GL10 gl) {
		// Draw order sets the layering: background, target, wheels, car, movers and roof, then HUD
		// and overlays.
		visualObjectsMap.get("world_background").draw(gl);
		if(visualObjectsMap.get("parking_area")!=null)
			visualObjectsMap.get("parking_area").draw(gl);
		// One car_wheel sprite is moved, turned and drawn four times. Each position is the car's
		// screen position plus that wheel's fixed offset, rotated by the body angle plus carAngle,
		// and each turn comes from that wheel body's angle.
		visualObjectsMap.get("car_wheel").setPosition(new Vec2( (float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(LEFT_ANGLE+getPhysicsWorld().getBody("car").getAngle() +carAngle)), (float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(LEFT_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("left_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car_wheel").setPosition(new Vec2( (float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(RIGHT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+ carAngle)), (float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(RIGHT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+ carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("right_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car_wheel").setPosition(new Vec2( (float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(LEFT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+ carAngle)), (float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(LEFT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+ carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("left_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car_wheel").setPosition(new Vec2( (float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(RIGHT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+ carAngle)), (float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(RIGHT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+ carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("right_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car").draw(gl);		
		visualObjectsMap.get("silver_car").draw(gl);
		visualObjectsMap.get("yellow_character").draw(gl);
		visualObjectsMap.get("blue_character").draw(gl);
		visualObjectsMap.get("roof_1").draw(gl);
		if (visualObjectsMap.get("you")!=null && !gameStarted) {
			visualObjectsMap.get("you").draw(gl);
			// The marker's direction is set to 0 degrees while its x is below 7 and to 180
			// otherwise.
			if(visualObjectsMap.get("you").getPosition().x<7){
				visualObjectsMap.get("you").getVelocity().setDirection(0);
			}
			else{
				visualObjectsMap.get("you").getVelocity().setDirection(180);
			}
		}
		if(makeFire){
			visualObjectsMap.get("crash_sprite").draw(gl);
			visualObjectsMap.get("crash_2_sprite").draw(gl);
		}
		visualObjectsMap.get("steering").draw(gl);
		visualObjectsMap.get("acc_back").draw(gl);
		visualObjectsMap.get("timer_image").draw(gl);
		drawTimeCounter(gl);
		if(visualObjectsMap.get("damagebar")!=null && visualObjectsMap.get("damage_indicator")!=null && visualObjectsMap.get("damage_indicator_text")!=null){
			visualObjectsMap.get("damagebar").draw(gl);	
			visualObjectsMap.get("damage_indicator").draw(gl);
			visualObjectsMap.get("damage_indicator_text").draw(gl);
		}
		// A back press flagged in MainMenu pauses the game here; the flag is then cleared.
		if(MainMenu.backPressed){
			gamePlayPause = true;
			getPhysicsWorld().setTimestep(0);
			MainMenu.backPressed = false;
		}
			
		if(gamePlayPause){
			visualObjectsMap.get("transparent_bg").draw(gl);
			if(slidePosion.x>36){
				slidePosion.x = slidePosion.x-0.5f;
			}
			
			visualObjectsMap.get("side_panel").setPosition(slidePosion);
			
			visualObjectsMap.get("side_panel").draw(gl);
			if(visualObjectsMap.get("sound_button")!=null){
				if(!GameIntroScreen.isSound){
					visualObjectsMap.get("sound_button").setID(0);
				}
				else{
					visualObjectsMap.get("sound_button").setID(1);
				}
				visualObjectsMap.get("sound_button").setPosition(slidePosion);
				visualObjectsMap.get("sound_button").draw(gl);
			}				
			MainMenu.backPressed = false;
			
		}else{
			visualObjectsMap.get("play_pause_button").draw(gl);
			slidePosion.x=52f;
		}
		// The direction indicator shows only while the car's shapes are more than 35 units from
		// the target's.
		if(distanceCarParkingArea.distance(distanceVal1, distanceVal2, getPhysicsWorld().getBody("car").getShapeList(), 
        		getPhysicsWorld().getBody("car").getXForm(), getPhysicsWorld().getBody("final_destination").getShapeList(),getPhysicsWorld().getBody("final_destination").getXForm() )>35){
			visualObjectsMap.get("direction_indicator").draw(gl);
		}
		
		// Confirmation dialogs are drawn last so they cover everything else.
		if(restartPressed){
			visualObjectsMap.get("restart_dialog").draw(gl);
			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		}
		else if(levelSelectionPressed){
			visualObjectsMap.get("level_selection_dialog").draw(gl);
			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		}
	}
	
	/**
	 * Tests the car against the named obstacles in order and counts only the first one touched,
	 * whose body and sprite are removed if it is a character. A contact costs a life only when no
	 * crash is active and the car centre differs from the last crash point. On levels above 4 with
	 * lives left, the car moves to damage frame 4 - playerLife before the decrement, so 3 lives
	 * gives frame 1.
	 */
	private void checkCollision() {
		for(String obstacleName:obstaclesName){
			if(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody(obstacleName))){
				if(obstacleName.equalsIgnoreCase("blue_character")){
					getPhysicsWorld().world.destroyBody(getPhysicsWorld().getBody("blue_character"));
					visualObjectsMap.get("blue_character").setVisiblity(false);
				}
				if(obstacleName.equalsIgnoreCase("yellow_character")){
					getPhysicsWorld().world.destroyBody(getPhysicsWorld().getBody("yellow_character"));
					visualObjectsMap.get("yellow_character").setVisiblity(false);
				}
				obstaclesCount++;
				break;
			}
		}
		if(obstaclesCount>0){
			lastCollisionTime = System.currentTimeMillis();
			if(!isCollision && getPhysicsWorld().getBody("car").getWorldCenter().sub(pointOfCollision).length()>0.001){
				isCollision = true;
				pointOfCollision = getPhysicsWorld().getBody("car").getWorldCenter().clone();
				makeFire = true;
				gameCrash = true;
				if(MenuScreen.currentLevel>4&&MainMenu.playerLife>0){
					MainMenu.currentCarId = 4-MainMenu.playerLife;
					visualObjectsMap.get("car").setID(MainMenu.currentCarId);
				}
				MainMenu.playerLife--;
			} 
		}
		else{
			// After more than 1000 ms without contact the crash state clears, so the next contact
			// can cost another life.
			if((System.currentTimeMillis() - lastCollisionTime)>1000){
				isCollision = false;
				gameCrash = false;
			}
		}
		
		obstaclesCount =0;
	}

	private void screenRespectRatio(float width, float height) {
		// Screen size divided by 96 and by 60; a 960 by 600 screen gives 10 for both ratios.
		widthRatio = width/96.0f;
		heightRatio = height/60.0f;
	}

	public HashMap<String, PhysicsObject> getGreenLandObjectMap() {
		return obstacles;
	}

	public void setGreenLandObjectMap(
			HashMap<String, PhysicsObject> greenLandObjectMap) {
		this.obstacles = greenLandObjectMap;
	}
	
	public void setFinalDestination(PhysicsObject finalDestination){
		this.finalDestination = finalDestination;
	}
	public PhysicsObject getFinalDestination(){
		return finalDestination;
	}
	/**
	 * Needed before any event that sends a code.
	 */
	public void setGameStateHandler(Handler gameStateHandler) {
		this.gameStateHandler = gameStateHandler;
	}
	
	/**
	 * Parked means all four wheels touch the target, no pedal is held and both velocity components
	 * are at most 0.5. Without an active crash the time is turned into seconds (gameTime 205 is
	 * 2·60+5 = 125), subtracted from MainMenu.currentScore, and the rest multiplied by 10 (500
	 * becomes 3750), or set to 0 if not positive. isGameCompleted limits this to once, and code 0
	 * goes out only for car frames below 3.
	 */
	private void checkForLevelComplete(){
		if(getPhysicsWorld().getBody("final_destination")!=null){
			if(getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_wheel"))&&
				getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_wheel"))&&
				getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_rear_wheel"))&&
				getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_rear_wheel"))&&
				!keyPressed && Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().x)<=0.5f && Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().y)<=0.5f){
				if(!gameCrash){
					showGameCompleteMessage = true;
				}
				if(!gameCrash&&!isGameCompleted){
					int calculatedTime = 0;
					// Below 100 no minute has passed, so the value is already in seconds.
					if(gameTime>=100){
						calculatedTime = (gameTime/100)*60+(gameTime-(gameTime/100)*100);
					}
					else{
						calculatedTime = gameTime;
					}
					MainMenu.currentScore = MainMenu.currentScore - calculatedTime;
					if(MainMenu.currentScore>0){
						MainMenu.currentScore = MainMenu.currentScore*10;
					}
					else{
						MainMenu.currentScore = 0;
					}
					isGameCompleted = true; 
					if(visualObjectsMap.get("car").getID()<3){
						gameStateHandler.sendEmptyMessage(0);
					}
				}
			}
			else{
				// Leaving the target or moving again turns touch input back on.
				showGameCompleteMessage = false;
			}
			
		}
		else{
			showGameCompleteMessage = false;
		}
	}
	
	/**
	 * This function is for making base body of car. The five vertices of
	 * the car polygon are placed around the car start position and rotated
	 * by the initial car angle
	 */
	private ArrayList<Vec2> createCarFromPositionAndAngle() {
		ArrayList<Vec2> vertices;
		// Each vertex is the start position plus a polar offset whose radius and angle are those
		// of a fixed car-local point, rotated by carAngle. The radii are the lengths of those
		// points, e.g. 27.7924 = 4.8² + 2.18², so the local points are (-4.8, 2.18), (-4.8,
		// -2.18), (4, -2.18), (4.8, 0) and (4, 2.18), listed counter-clockwise.
		float LF_corner_angle = (float) (Math.atan2(2.18f, -4.8f)+carAngle);				
		float RF_corner_angle =  (float) (Math.atan2(-2.18f, -4.8f)+carAngle);				
		float TB_corner_angle = (float)Math.atan2(-2.18f, 4)+ carAngle;		
		float BB_corner_angle =  (float)(Math.atan2(0, 4.8f))+carAngle;			
		float MF_corner_angle = (float)Math.atan2(2.18f, 4)+ carAngle;
		
		vertices = new ArrayList<Vec2>();
		vertices.add(new Vec2((float)(car_starting_position.x+Math.sqrt(27.7924)*Math.cos(LF_corner_angle)), (float)(car_starting_position.y+Math.sqrt(27.7924)*Math.sin(LF_corner_angle))));		
		vertices.add(new Vec2((float)(car_starting_position.x+Math.sqrt(27.7924)*Math.cos(RF_corner_angle)), (float)(car_starting_position.y+Math.sqrt(27.7924)*Math.sin(RF_corner_angle))));
		vertices.add(new Vec2((float)(car_starting_position.x+Math.sqrt(20.7524)*Math.cos(TB_corner_angle)), (float)(car_starting_position.y+Math.sqrt(20.7524)*Math.sin(TB_corner_angle))));
		vertices.add(new Vec2((float)(car_starting_position.x+Math.sqrt(23.04)*Math.cos(BB_corner_angle)), (float)(car_starting_position.y+Math.sqrt(23.04)*Math.sin(BB_corner_angle))));
		vertices.add(new Vec2((float)(car_starting_position.x+Math.sqrt(20.7524)*Math.cos(MF_corner_angle)), (float)(car_starting_position.y+Math.sqrt(20.7524)*Math.sin(MF_corner_angle))));
		return vertices;
		
	}


	/**
	 * While unpaused, each call removes sideways wheel slip, pushes both front wheels along their
	 * local x axis by engineSpeed, drives the steering motors, then moves the silver car and both
	 * characters one step along their waypoints unless something blocks them. The rear wheels get
	 * no force and are pulled along through their joints.
	 */
	@Override
	protected void gameLogic() {
		if(!gamePlayPause){
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_rear_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_rear_wheel"));
			//Forward velocity
			Vec2 ldirection = getPhysicsWorld().getBody("left_wheel").getXForm().R.col1.clone();
			ldirection.x *= engineSpeed;
			ldirection.y *= engineSpeed;
			Vec2 rdirection = getPhysicsWorld().getBody("right_wheel").getXForm().R.col1.clone();
			rdirection.x *= engineSpeed;
			rdirection.y *= engineSpeed;
			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection, getPhysicsWorld().getBody("left_wheel").getPosition());
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection, getPhysicsWorld().getBody("right_wheel").getPosition());
			
			// Motor speed is 2.5 times the remaining angle, so the wheels slow as they near the
			// target: steeringAngle 0.5 with the joint at 0.1 gives speed 1.0.
			mspeed = steeringAngle-leftJoint.getJointAngle();
		    leftJoint.setMotorSpeed(mspeed * STEER_SPEED); 
		    mspeed = steeringAngle-rightJoint.getJointAngle();
		    rightJoint.setMotorSpeed(mspeed * STEER_SPEED);
		    if(!stopDummyCar){
		    	// the silver car stops while the player's car or a character is close to it on its path
		    	if(!(dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("silver_car").getShapeList(), getPhysicsWorld().getBody("silver_car").getXForm(), getPhysicsWorld().getBody("car").getShapeList(), getPhysicsWorld().getBody("car").getXForm())<3
		    		&& getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("car_path")))){
		    		
			    	if(!( (dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("silver_car").getShapeList(), getPhysicsWorld().getBody("silver_car").getXForm(), getPhysicsWorld().getBody("yellow_character").getShapeList(), getPhysicsWorld().getBody("yellow_character").getXForm())<3 )
				    		&& getPhysicsWorld().getBody("yellow_character").isTouching(getPhysicsWorld().getBody("car_path")))){
			    		
				    	if(!( (dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("silver_car").getShapeList(), getPhysicsWorld().getBody("silver_car").getXForm(), getPhysicsWorld().getBody("blue_character").getShapeList(), getPhysicsWorld().getBody("blue_character").getXForm())<3 ) 
				    		&& getPhysicsWorld().getBody("blue_character").isTouching(getPhysicsWorld().getBody("car_path"))))
				    		
			    		{
			    		// After the last waypoint the car jumps back to the first, and the cached
			    		// step position is refetched from the body.
			    		if(index == size){
							getPhysicsWorld().getBody("silver_car").setXForm(dummyCarPathPoints.get(0), 0.0f);
							silverCarPosition = getPhysicsWorld().getBody("silver_car").getPosition();
							index = 0;
						}
			    		
			    		 try{
			    			 
						        // Each step turns the body toward the current waypoint, places it
						        // at the cached position and advances that position by
						        // dummyCarSpeed/30 along the heading; the sprite angle is the
						        // heading minus 180 degrees.
						        initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld().getBody("silver_car").getPosition(), dummyCarPathPoints.get(index));
						        angle1 = (float) Math.toRadians(initAngleDegree);
						        
								visualObjectsMap.get("silver_car").setAngle((float) initAngleDegree-180.0f);
					        	getPhysicsWorld().getBody("silver_car").setXForm(silverCarPosition, angle1);
					        	silverCarPosition.x += (float) (dummyCarSpeed * Math.cos(Math.toRadians(initAngleDegree))*1.0/30.0);
					        	silverCarPosition.y += (float) (dummyCarSpeed * Math.sin(Math.toRadians(initAngleDegree))*1.0/30.0);
					        }catch(Exception e){
					        	
					        }finally{
					        	
					        	// The finally block runs even if the step threw, moving to the
					        	// next waypoint once the body is within 1 unit of it.
					        	if(getPhysicsWorld().getBody("silver_car").getPosition().sub(dummyCarPathPoints.get(index)).length()<1){
					        		index++;
					        	}
					        	
					        }
			    		}
			    	}
		    	}
		    	
		    }else{
		    	// Reached only while stopDummyCar is true; it stays true until more than 3000 ms
		    	// have passed since initTime.
		    	stopDummyCar = waitBeforeStart(stopDummyCar, initTime, 3000 );
		    }
		    
			// The yellow character stops and freezes its animation while the player's car or the
			// silver car is within 3 units of it and touching yellow_path; otherwise it takes one
			// 0.1-unit step toward its waypoint, with the sprite angle at heading plus 90.
			if(dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("yellow_character").getShapeList(), getPhysicsWorld().getBody("yellow_character").getXForm(), getPhysicsWorld().getBody("car").getShapeList(), getPhysicsWorld().getBody("car").getXForm())<3
					&& getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("yellow_path")))
			{
				visualObjectsMap.get("yellow_character").disableSpriteAnimation();
				
			}
			else if( (dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("yellow_character").getShapeList(), getPhysicsWorld().getBody("yellow_character").getXForm(), getPhysicsWorld().getBody("silver_car").getShapeList(), getPhysicsWorld().getBody("silver_car").getXForm())<3)
					&& getPhysicsWorld().getBody("silver_car").isTouching(getPhysicsWorld().getBody("yellow_path")))
			{
				visualObjectsMap.get("yellow_character").disableSpriteAnimation();
			}
			else
			{
				visualObjectsMap.get("yellow_character").enableSpriteAnimation();
				
				// Past the last waypoint the character is put back at the first and its cached
				// position refetched.
				if(index2 == size2){
					getPhysicsWorld().getBody("yellow_character").setXForm(yellowCharacterPathPoints.get(0), 0.0f);
					yellowCharacterPosition = getPhysicsWorld().getBody("yellow_character").getPosition();
					index2 = 0;
				}
				
				try{
					
					initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld().getBody("yellow_character").getPosition(), yellowCharacterPathPoints.get(index2));
			        angle1 = (float) Math.toRadians(initAngleDegree);
					visualObjectsMap.get("yellow_character").setAngle((float) initAngleDegree+90.0f);
				    getPhysicsWorld().getBody("yellow_character").setXForm(yellowCharacterPosition, angle1);
				    yellowCharacterPosition.x += (float)(yellowCharacterSpeed*Math.cos(angle1)*1.0/30.0);
		        	yellowCharacterPosition.y += (float)(yellowCharacterSpeed*Math.sin(angle1)*1.0/30.0);
		  
				}catch(Exception e){
		        	
		        }finally{
		        	
		        	if(getPhysicsWorld().getBody("yellow_character").getPosition().sub(yellowCharacterPathPoints.get(index2)).length()<1){
		        		index2++;
		        	}
		        	
		        }
				
		}
					
			// The blue character follows the same rules, with orange_path as the guarded path.
			if(dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("blue_character").getShapeList(), getPhysicsWorld().getBody("blue_character").getXForm(), getPhysicsWorld().getBody("car").getShapeList(), getPhysicsWorld().getBody("car").getXForm())<3
				&& getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("orange_path")))
			{
				visualObjectsMap.get("blue_character").disableSpriteAnimation();
			}
			else if( (dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("blue_character").getShapeList(), getPhysicsWorld().getBody("blue_character").getXForm(), getPhysicsWorld().getBody("silver_car").getShapeList(), getPhysicsWorld().getBody("silver_car").getXForm())<3)
					&& getPhysicsWorld().getBody("silver_car").isTouching(getPhysicsWorld().getBody("orange_path")))
			{					
				visualObjectsMap.get("blue_character").disableSpriteAnimation();
			}
			else
			{
				
				visualObjectsMap.get("blue_character").enableSpriteAnimation();
				
				if(index3 == size3){
					getPhysicsWorld().getBody("blue_character").setXForm(blueCharacterPathPoints.get(0), 0.0f);
					blueCharacterPosition = getPhysicsWorld().getBody("blue_character").getPosition();
					index3 = 0;
				}
				
				
				try{
					
				initAngleDegree = ExtraFunctions.getMovementAngle(getPhysicsWorld().getBody("blue_character").getPosition(), blueCharacterPathPoints.get(index3));
				angle1 = (float) Math.toRadians(initAngleDegree);
				
				visualObjectsMap.get("blue_character").setAngle((float) initAngleDegree+90.0f);
			    getPhysicsWorld().getBody("blue_character").setXForm(blueCharacterPosition, angle1);
		        blueCharacterPosition.x += (float)(blueCharacterSpeed*Math.cos(angle1)*1.0/30);
		        blueCharacterPosition.y += (float)(blueCharacterSpeed*Math.sin(angle1)*1.0/30);
				
				}catch(Exception e){
					// An exception here ends the whole gameLogic call, though the finally block
					// below still runs first.
					return;
			     }finally{
		        	
		        	if(getPhysicsWorld().getBody("blue_character").getPosition().sub(blueCharacterPathPoints.get(index3)).length()<1){
		        		index3++;
		        	}
		        	
		        }
				
			}
			
		}
		
	}

	
	/**
	 * True while no more than interval milliseconds have passed since initTime.
	 */
	private boolean waitBeforeStart(boolean stopDummyCar, long initTime,
			int interval) {
		return System.currentTimeMillis() - initTime <= interval;
	}
		
	

}
