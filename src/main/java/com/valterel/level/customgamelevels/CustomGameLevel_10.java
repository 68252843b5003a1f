/*
 * Runs one parking level on a JBox2D physics world. initPhysicalObjects builds a car body with
 * four wheel bodies jointed to it, plus the obstacles and parking target passed in through the
 * setters. initVisualObjects loads textures once the screen size is known. Each frame, gameLogic
 * drives and steers the front wheels and, on level 10, moves a white car and two walking
 * characters; updateObjectTransformation maps bodies into a clamped camera view, ticks the timer
 * and checks crashes and completion; draw renders the scene. Touches set engineSpeed, steering and
 * pause state, and outcomes leave as gameStateHandler messages. Call the setters before
 * initPhysicalObjects, because it uses and then clears the obstacle map and parking object.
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
 * Inherited members used here include getPhysicsWorld, the visual object, texture, text and dialog
 * maps, the touch hit tests, and shared state such as gamePlayPause, steeringAngle,
 * calculatedAngle, tapCount, gameTime and activePointerId.
 */
public class CustomGameLevel_10 extends GameLevel{

	/**
	 * Starting heading in radians. The car vertices and wheel bodies are created already rotated
	 * by it, and rendering adds it to the body angle returned by getAngle().
	 */
	private float carAngle;

	/**
	 * Time the white car last entered a stop window; waitBeforeStart measures the 2000 ms pause
	 * from here.
	 */
	private long initTime = System.currentTimeMillis();

	private Vec2 car_starting_position = null;
	private Vec2 leftRearWheelPosition = null;
	private Vec2 rightRearWheelPosition = null;
	private Vec2 leftFrontWheelPosition = null;
	private Vec2 rightFrontWheelPosition = null;

	/**
	 * Distance from the car centre to each wheel centre. Physics placement and the wheel sprites
	 * in draw both put every wheel on a circle of this radius, about 2.86.
	 */
	final float wheelDistanceRadius = (float) Math.sqrt(8.18f);
	
	/**
	 * Slot angles of the wheels relative to the car heading. The front wheels sit at plus and
	 * minus atan(3.8/4.6), about 39.6 degrees. The rear wheels are those angles turned by pi,
	 * about 140.4 and 219.6 degrees.
	 */
	private final float LEFT_ANGLE = (float) Math.atan(3.8/4.6);
	private final float RIGHT_ANGLE = (float) Math.atan(-3.8/4.6);
	private final float LEFT_REAR_ANGLE = (float) (Math.atan(-3.8/4.6)+Math.PI);
	private final float RIGHT_REAR_ANGLE = (float) (Math.atan(3.8/4.6)+Math.PI);
	/**
	 * Force magnitude applied along each front wheel's axis on every gameLogic step: 250 or 350
	 * forward, -250 in reverse, 0 when the pedal is released.
	 */
	public float engineSpeed = 0.00f;

	/**
	 * Named obstacle definitions from setGreenLandObjectMap. createGreenLand turns each one into a
	 * body and then nulls this map, so the getter returns null after initialisation.
	 */
	private HashMap<String, PhysicsObject> obstacles = null;
	/**
	 * Parking target definition. createFinalDestination builds the final_destination body from it
	 * and then nulls it.
	 */
	private PhysicsObject finalDestination;
	/**
	 * Per-frame screen offsets. bgChangedPosition scrolls the background opposite to the car;
	 * carChangedPostion moves the car sprite only after the camera hits its clamp.
	 */
	private Vec2 carChangedPostion = new Vec2();
	private Vec2 bgChangedPosition = new Vec2();
	/**
	 * isCollision is true while a crash is active. pointOfCollision starts at (1000, 1000), far
	 * from the play area, so the first contact always counts as a new crash.
	 */
	private boolean isCollision = false;
	private Vec2 pointOfCollision = new Vec2(1000f,1000f);

	/**
	 * Motorised front-wheel joints. gameLogic drives their motor speed toward steeringAngle, and
	 * the steering sprite reads the left joint's angle.
	 */
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;

	/**
	 * Touch points in OpenGL coordinates: click is where a steering touch began, moved is the
	 * latest drag point. Drags are processed only once click is set.
	 */
	private Vec2 click;
	private Vec2 moved; 
	private float mspeed;

	/**
	 * Shape-distance calculator and its two output points, reused to measure the gap between the
	 * player's car and the white car or a character.
	 */
	private Distance dis;
	private Vec2 forDis1 = new Vec2();
	private Vec2 forDis2 = new Vec2();
	
	/**
	 * Pause side panel position. It starts at x = 52 and moves 0.5 left per drawn frame while
	 * above 36, so the slide takes 32 frames. It resets to 52 when the game is unpaused.
	 */
	private Vec2 slidePosion = new Vec2(52f, 0f);
	private Handler gameStateHandler;
	private boolean isGameCompleted;
	
	private boolean showGameCompleteMessage;
	
	/**
	 * Waypoints for the white car. index is the waypoint being approached and size is the number
	 * of waypoints.
	 */
	private ArrayList<Vec2> whiteCarPathPoints;
	
	private Vec2 whiteCarPosition;
	/**
	 * World units per second. At the 1/30 s step this moves the white car 0.5 units per step.
	 */
	private float whiteCarSpeed = 15;
	private int index = 0;
	private int size;
	private int initAngleDegree;
	private float angle1;
	
	/**
	 * True while the white car waits in a stop window; waitBeforeStart clears it after 2000 ms.
	 */
	private boolean stopDummyCar;
	
	/**
	 * Two x windows, each five image pixels wide, on the white car's row. Entering either window
	 * makes the car pause. They are converted to world units when the level object is constructed.
	 */
	private float carStopPos1 =   convertImageToWorld(100.0f, 212.0f).x;
	private float carStopPos1_2 = convertImageToWorld(105.0f, 212.0f).x;
	private float carStopPos2 =   convertImageToWorld(385.0f, 212.0f).x;
	private float carStopPos2_2 = convertImageToWorld(390.0f, 212.0f).x;
	/**
	 * Local origin reused by killOrthogonalVelocity to sample velocity without allocating a new
	 * vector.
	 */
	private Vec2 killOrthoLocalPoint = new Vec2(0,0);
	/**
	 * True while a pedal is held. Completion requires it to be false, so the player must release
	 * the pedal to finish.
	 */
	private boolean keyPressed = false;
	/**
	 * Last timer tick. gameTime advances at most once per frame, and only after more than 1000 ms.
	 */
	private long lastTime = System.currentTimeMillis();

	/**
	 * Set by the first pedal press; from then on the "you" marker is no longer drawn.
	 */
	private boolean gameStarted = false;
	/**
	 * Number of contacts found in the current checkCollision call. It never exceeds 1 and is reset
	 * to 0 at the end of each call.
	 */
	private short obstaclesCount = 0;
	
	/**
	 * Time of the latest frame with a contact. The crash state clears one second after it.
	 */
	private long lastCollisionTime;

	/**
	 * Enables drawing of the two crash sprites. It is cleared when crash_2_sprite reaches frame
	 * 19.
	 */
	private boolean makeFire;
	boolean callcomplete = true;
	/**
	 * True from a counted crash until a contact-free second passes or the crash sequence ends.
	 * While true it blocks level completion.
	 */
	protected boolean gameCrash = false;

	
	/**
	 * Builds the physics in a dependent order. The car and the four wheels must exist before the
	 * joints that look them up by name. Obstacles and the target come next, and white_car is
	 * looked up by name only after the obstacle bodies exist.
	 */
	@Override
	public void initPhysicalObjects(ArrayList<String> obstacles,
			float carPositionX, float carPositionY, float carAngle) {
		
		dis = new Distance();
		// One physics step covers 1/30 s. Pausing sets the step to 0 and resuming restores this
		// value.
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
		
		try {
			// Obstacle names are kept in obstaclesName for checkCollision. A null or empty list
			// leaves obstaclesName unchanged.
			if (obstacles == null || obstacles.size() == 0)
				throw new GameException("Please pass obstacles as ArrayList");
			else
				obstaclesName = obstacles;

		} catch (GameException e) {
			e.getMessage();
		}

		// The car position is given in image pixels and is converted to world units before the
		// wheels are placed.
		car_starting_position = convertImageToWorld(carPositionX, carPositionY);

		this.carAngle = carAngle;

		// Each wheel centre is the car centre plus wheelDistanceRadius along its slot angle turned
		// by carAngle. With the car at the origin and carAngle 0, the left front wheel lands near
		// (2.86 cos 39.6°, 2.86 sin 39.6°), about (2.20, 1.82).
		leftRearWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius
				* Math.cos(LEFT_REAR_ANGLE+carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius
						* Math.sin(LEFT_REAR_ANGLE+carAngle)));
		rightRearWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius
				* Math.cos(RIGHT_REAR_ANGLE+carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius
						* Math.sin(RIGHT_REAR_ANGLE+carAngle)));
		leftFrontWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius
				* Math.cos(LEFT_ANGLE+carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius
						* Math.sin(LEFT_ANGLE+carAngle)));
		rightFrontWheelPosition = new Vec2((float) (car_starting_position.x + wheelDistanceRadius
				* Math.cos(RIGHT_ANGLE+carAngle)),
				(float) (car_starting_position.y + wheelDistanceRadius
						* Math.sin(RIGHT_ANGLE+carAngle)));

		createCarBody();

		// Create the wheels
		
		createWheels();
		// Damping on the car body lets it coast down once engineSpeed returns to 0, toward the 0.5
		// speed limit that completion checks.
		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);

		// Create the joint
		leftJoint = makeRevoluteJointCarLeftwheel();
		// The returned joints are kept so gameLogic can drive their motors each step.
		rightJoint = makeRevoluteJointCarRightwheel();
		// The rear wheels get prismatic joints instead of motorised revolute ones, so only the
		// front wheels steer.
		makeJointCarRearWheel();
		
		 // Both helpers null their source after use, so running initPhysicalObjects again needs
		 // fresh setter calls.
		 createGreenLand();
		 createFinalDestination();
		 
		 createGameMoveableOjects();
		 
		 whiteCarPosition = getPhysicsWorld().getBody("white_car").getPosition();
	}

	/**
	 * Defines the white car's two-point path along image row 212, from x = -25 to x = 540. It also
	 * records size for the wraparound check in gameLogic.
	 */
	private void createGameMoveableOjects() {
		
		 whiteCarPathPoints = new ArrayList<Vec2>();

		 whiteCarPathPoints.add(convertImageToWorld(-25.0f , 212.0f));
		 whiteCarPathPoints.add(convertImageToWorld(540.0f , 212.0f));

		 size = whiteCarPathPoints.size(); 
		 
	}

	/**
	 * Creates the body named final_destination, which the completion, camera and draw code look
	 * up. Nothing is created when no target was set.
	 */
	private void createFinalDestination() {
		try {
			if(finalDestination==null)
				throw new GameException("FinalDestination is null..set final destination on LevelConstructor class");
			
			getPhysicsWorld().createBody("final_destination", finalDestination);	
			finalDestination = null;
			
		} catch (GameException e) {
			
		}
		
	}

	/**
	 * Creates one body per map entry, named by its key. Those keys are the names that getBody
	 * calls elsewhere rely on. setGreenLandObjectMap must have been called first.
	 */
	private void createGreenLand() {
		Iterator<String> greenLandObjNameItr = obstacles.keySet().iterator();
		while (greenLandObjNameItr.hasNext()) {
			String greenLandObjName = greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName, obstacles.get(greenLandObjName));
		}
		obstacles = null;
	}

	/**
	 * Ties both rear wheels to the car body with prismatic joints that use zero values.
	 */
	private void makeJointCarRearWheel() {
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("left_rear_wheel"), true,
				0.0f, 0.0f);

		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("right_rear_wheel"), true,
				0.0f, 0.0f);
	}

	/**
	 * Joins the right front wheel to the car with a motorised revolute joint and returns it for
	 * rightJoint.
	 */
	private RevoluteJoint makeRevoluteJointCarRightwheel() {
		
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("right_wheel"), true, 100.0f, 0.0f);

	}

	/**
	 * Same as the right wheel, for the left front wheel; its joint angle also drives the steering
	 * sprite.
	 */
	private RevoluteJoint makeRevoluteJointCarLeftwheel() {
		
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("left_wheel"), true, 100.0f, 0.0f);
		
	}

	/**
	 * Builds the car as a polygon from five outline points that are already in world space and
	 * rotated.
	 */
	private void createCarBody() {
		// Create the car
		ArrayList<Vec2> vertices = createCarFromPositionAndAngle();
		
		
		PhysicsObject car = new PhysicsObject("polygon",vertices,
				null, 5.4f, 2.8f, carAngle,0.07f, 0f, 1.0f, true,false); 
		
		getPhysicsWorld().createBody("car", car);
	}

	/**
	 * Creates four identical 1.2 by 0.6 boxes, each at the position computed in
	 * initPhysicalObjects and rotated to carAngle. Their names are the ones the joints, completion
	 * check and draw code look up.
	 */
	private void createWheels() {
		PhysicsObject leftwheel = new PhysicsObject("box",
				null, leftFrontWheelPosition, 1.2f, 0.6f, carAngle, 0.0f, 0, 1, true,false);
		
		getPhysicsWorld().createBody("left_wheel", leftwheel);
		
		PhysicsObject rightwheel = new PhysicsObject("box",
				null, rightFrontWheelPosition, 1.2f, 0.6f, carAngle, 0.0f, 0, 1, true,false);
 
		getPhysicsWorld().createBody("right_wheel", rightwheel);
		
		PhysicsObject leftRearwheel = new PhysicsObject("box",
				null, leftRearWheelPosition, 1.2f, 0.6f, carAngle, 0.0f, 0, 1, true,false);
 
		getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);
		
		PhysicsObject rightRearwheel = new PhysicsObject("box",
				null, rightRearWheelPosition, 1.2f, 0.6f, carAngle, 0.0f, 0, 1, true,false);
 
		getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);
	}
	
	
	/**
	 * Loads every texture, text and dialog into the GL context and records the screen scale. It
	 * also resets isGameCompleted so the level can be completed again.
	 */
	@Override
	public void initVisualObjects(GL10 gl, Context mContext, float width,
			float height) {
		System.gc();
		isGameCompleted = false;
		
		// Must run before any touch conversion, because the ratios it sets scale screen pixels to
		// world units.
		screenRespectRatio(width, height);
			
		// Each object's texture is fetched with the object's own key, so visualObjectsMap and
		// visualTextureMap must share names.
		Iterator<String> visualObjNameItr = visualObjectsMap.keySet().iterator();
		while (visualObjNameItr.hasNext()) {
			String visualObjName = visualObjNameItr.next();
			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext, visualTextureMap.get(visualObjName));
		}
		
		
		if(visualTextMap!=null){
			Iterator<String> visualTextNameItr = visualTextMap.keySet().iterator();
			while (visualTextNameItr.hasNext()) {
				String visualTextName = visualTextNameItr.next();
				visualTextMap.get(visualTextName).loadText(gl, mContext,null);
			}
		}
		
		
		if(visualDialogs!=null){
			Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
			while(visualDialogNameItr.hasNext()){
				String visualDialogName = visualDialogNameItr.next();

				visualDialogs.get(visualDialogName).loadTexture(gl, mContext, visualTextureMap.get(visualDialogName));
			}
		}
		visualObjectsMap.get("timer_colon").setPosition(colonPosition);
		System.gc();
	}

	

	/**
	 * Per-frame sync while not paused. It sets the camera and sprite positions, ticks the timer,
	 * checks completion and then collisions, and ends the crash sequence.
	 */
	@Override
	public void updateObjectTransformation() {
		if (!gamePlayPause) {
			
		// The background follows the car while the car's x is inside (-16, 16). Outside that range
		// the background holds at its limit and the car sprite moves instead. Example: car x = 20
		// gives a background x of -16 and a car sprite x of 4; car x = 5 gives -5 and 0.
		if(getPhysicsWorld().getBody("car").getWorldCenter().x < 16
				&& getPhysicsWorld().getBody("car").getWorldCenter().x > -16){
				
			bgChangedPosition.x = -getPhysicsWorld().getBody("car").getWorldCenter().x;
			carChangedPostion.x = 0;
			
		}else if(getPhysicsWorld().getBody("car").getWorldCenter().x <= -16){
			
			bgChangedPosition.x = 16;
			carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x + 16;
			
			
		}else if(getPhysicsWorld().getBody("car").getWorldCenter().x >= 16){
			
			bgChangedPosition.x = -16;
			carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x - 16;
		}
		
		// The vertical axis uses the same scheme with bounds -32 and 1.5577449. Example: car y =
		// -40 gives a background y of 32 and a car sprite y of -8.
		if(getPhysicsWorld().getBody("car").getWorldCenter().y < 1.5577449f
				&& getPhysicsWorld().getBody("car").getWorldCenter().y > -32){
			
			bgChangedPosition.y = -getPhysicsWorld().getBody("car").getWorldCenter().y;
			carChangedPostion.y = 0;
			
		}else if(getPhysicsWorld().getBody("car").getWorldCenter().y <= -32){
			
			bgChangedPosition.y = 32;
			carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y + 32;
			
			
		}else if(getPhysicsWorld().getBody("car").getWorldCenter().y >= 1.5577449f){
			
			bgChangedPosition.y =  -1.5577449f;
			carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y - 1.5577449f;
		}
		
		
		visualObjectsMap.get("world_background").setPosition(bgChangedPosition);
		visualObjectsMap.get("world_background").setAngle(0);
		visualObjectsMap.get("car").setPosition(carChangedPostion);
		// Physics angles are in radians and sprite angles in degrees, so the total heading is
		// converted here.
		visualObjectsMap.get("car").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("car").getAngle()+ carAngle));
		
		// Level-10 objects are drawn at their world position plus the background offset, so they
		// scroll with the map.
		if(MenuScreen.currentLevel == 10){
		visualObjectsMap.get("white_car").setPosition(getPhysicsWorld().getBody("white_car").getPosition().add(bgChangedPosition));
			visualObjectsMap.get("roof_1").setPosition(bgChangedPosition);
	
			
			visualObjectsMap.get("orange_character").setPosition(getPhysicsWorld().getBody("orange_character").getPosition().add(bgChangedPosition));
			visualObjectsMap.get("blue_character").setPosition(getPhysicsWorld().getBody("blue_character").getPosition().add(bgChangedPosition));
		
		
		}
			
		
		if(getPhysicsWorld().getBody("final_destination") != null) 
			visualObjectsMap.get("parking_area").setPosition(getPhysicsWorld().getBody("final_destination").getWorldCenter().add(bgChangedPosition));
		
			// The left joint angle is scaled by pi / MAX_STEER_ANGLE, so a joint at
			// MAX_STEER_ANGLE turns the steering sprite 180 degrees.
			visualObjectsMap.get("steering").setAngle((float) Math.toDegrees( (leftJoint.getJointAngle() * (Math.PI/MAX_STEER_ANGLE)) ));

		if(visualObjectsMap.get("crash_sprite") != null)
			visualObjectsMap.get("crash_sprite").setPosition(carChangedPostion);
		if(visualObjectsMap.get("crash_2_sprite") != null)
			visualObjectsMap.get("crash_2_sprite").setPosition(carChangedPostion);
		// playerLife values 3, 2, 1 and 0 select text frames 0 to 3 and their matching positions.
		// Any other value keeps the last placement.
		if(visualObjectsMap.get("damage_indicator")!=null && visualObjectsMap.get("damage_indicator_text")!=null){
			if(MainMenu.playerLife  == 3){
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
		
			// gameTime is kept as minutes * 100 + seconds
			if(MenuScreen.currentLevel >= 6 && System.currentTimeMillis() - lastTime > 1000){
				lastTime = System.currentTimeMillis();
				// Minutes*100+seconds rollover: 159 (1:59) becomes 200 (2:00), while 158 simply
				// becomes 159.
				if(gameTime % 100 == 59){
					gameTime = (gameTime/100 + 1) * 100;
				}else{
					gameTime += 1;
				}
			}
			
			// Completion reads gameCrash before checkCollision updates it, so a crash found in
			// this frame affects completion from the next frame on.
			checkForLevelComplete();	//check for level complete...
			
			checkCollision();				//check for collision...
			
			// Car frame 3 is set by checkCollision only when a crash happens with playerLife 1 (4
			// - 1). Zeroing the timestep then freezes the world.
			if(visualObjectsMap.get("car").getID() == 3)
				getPhysicsWorld().setTimestep(0f);
			
			// At frame 19 the fire animation is hidden and rewound. If the car shows frame 3, the
			// handler receives message 3.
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

	private Vec2 killOrthoVelocity;
	private Vec2 killOrthoSidewaysAxis;
	

	/**
	 * Keeps only the velocity along the body's first rotation column and drops the sideways part,
	 * so the wheels roll without sliding. Example: velocity (3, 4) with axis (1, 0) gives dot 3
	 * and a new velocity of (3, 0). The column is cloned so the scaling does not write into the
	 * body's transform.
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		// Velocity of the body at its local origin
		killOrthoVelocity = targetBody
				.getLinearVelocityFromLocalPoint(killOrthoLocalPoint);
		// First column of the body's rotation matrix
		killOrthoSidewaysAxis = targetBody.getXForm().R.col1
				.clone();
		
		// Compute the dot product of this axis and the body's velocity
		float temp = killOrthoVelocity.x * killOrthoSidewaysAxis.x
				+ killOrthoVelocity.y * killOrthoSidewaysAxis.y;
		// Keep only the velocity component along this axis
		killOrthoSidewaysAxis.x *= temp;
		killOrthoSidewaysAxis.y *= temp;

		// The scaled axis replaces the body's velocity entirely.
		targetBody.setLinearVelocity(killOrthoSidewaysAxis);
	}
	
	
	/**
	 * Handles multi-touch input, but only while no completion message is showing. Pedals, steering,
	 * the pause button, the pause menu and dialogs work on the pointer that fired the event.
	 */
	@Override
	public void processGameTouchControls(MotionEvent event,MediaPlayer mplayer) {
		if(!showGameCompleteMessage){
		
			// The mask removes the pointer index bits so secondary-pointer actions compare
			// correctly.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if (!gamePlayPause) {
						// The first forward press sets 250 and the second sets 350; tapCount stops
						// at 2, so later presses keep 350. A reverse press sets -250 and resets
						// tapCount, the only reset in this method.
						if(isForwordTouched3(event, 0)){
							gameStarted = true;
							keyPressed = true;
							if(tapCount < 2)
								tapCount += 1;
							if(tapCount == 1)
								this.engineSpeed = 250.0f;
							else if(tapCount == 2)	
								this.engineSpeed = 350.0f;
						}
						else if(isBackOn1(event, 0)){
							gameStarted = true;
							keyPressed = true;
							this.engineSpeed = -250.0f;
							tapCount = 0;
						}
						else if(isSteeringTouched(event, 0)){
							// The steering finger is tracked by its pointer id so ACTION_MOVE
							// reads that finger. A touch anywhere else sets the id to -1.
							activePointerId = event.getPointerId(0);
							click = convertTouchToOpenGL(event.getX(), event.getY());
						}
						else
							activePointerId = -1;
					}
					
					// Pausing zeroes the timestep and stops the character animations. The pause
					// button is checked whether or not the game is already paused.
					if(isControlClicked(event, 0, "play_pause_button")){
						gamePlayPause = true;
						getPhysicsWorld().setTimestep(0f);
						
						if(visualObjectsMap.get("blue_character") != null)
							visualObjectsMap.get("blue_character").disableSpriteAnimation();
						if(visualObjectsMap.get("orange_character") != null)
							visualObjectsMap.get("orange_character").disableSpriteAnimation();
					}
					
					// Play unpauses and restores the timestep only when no confirmation dialog is
					// open. The animations are restored on every Play press.
					if(gamePlayPause){
						if(isPlayClicked(event, 0)){
							if(!restartPressed && !levelSelectionPressed){
								MainMenu.backPressedCount = 0;
								gamePlayPause = false;
							}
							
							if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
							
							if(visualObjectsMap.get("blue_character") != null)
								visualObjectsMap.get("blue_character").enableSpriteAnimation();
							if(visualObjectsMap.get("orange_character") != null)
								visualObjectsMap.get("orange_character").enableSpriteAnimation();
							
						}
						if(isRestartClicked(event, 0) && !restartPressed && !levelSelectionPressed){
							restartPressed = true;
						}
						if(isLevelSelectorClicked(event, 0) && !restartPressed && !levelSelectionPressed){
							levelSelectionPressed = true;
						}
						// Toggles the shared sound flag and pauses or resumes the passed
						// MediaPlayer to match.
						if(isVolumeClicked(event, 0) && !restartPressed && !levelSelectionPressed){
							if(GameIntroScreen.isSound){
								GameIntroScreen.isSound = false;
								mplayer.pause();
							}else{
								GameIntroScreen.isSound = true;
								mplayer.start();
							}
						}
						
						if(isOpenFeintClicked(event, 0) && !restartPressed && !levelSelectionPressed){
							gameStateHandler.sendEmptyMessage(5);
						}
					
					}
					
					// Confirmation dialogs: yes sends message 2 for restart or 1 for level
					// selection, and no closes the dialog.
					if(restartPressed){
						if(isControlClicked(event, 0, "yes_button")){
							gameStateHandler.sendEmptyMessage(2);
						}else if(isControlClicked(event, 0, "no_button")){
							restartPressed = false;
						}
					}
					else if(levelSelectionPressed){
						if(isControlClicked(event, 0, "yes_button")){
							gameStateHandler.sendEmptyMessage(1);
						}else if(isControlClicked(event, 0, "no_button")){
							levelSelectionPressed = false;
						}
					}
					
					break;
	
				// Steering drags use the tracked pointer. An exception from the lookup, for
				// example for an untracked id, ends handling of that move.
				case MotionEvent.ACTION_MOVE:
					// a pointer was moved
					try{
						final int pointerIndex = event.findPointerIndex(activePointerId);
						if(click!=null && isSteeringTouched(event, pointerIndex)){
							moved = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
							
							processDoubleMotionMoveForSteeringControl(moved.x,moved.y);
						}
					}catch(Exception e){
						
					}
					break;
					
				case MotionEvent.ACTION_POINTER_DOWN:
					// Extracts the index of the finger that just went down from the packed action
					// value.
					final int  pressedPointerIndex = 
						(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 
							MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					
					int pressedPointerId = event.getPointerId(pressedPointerIndex);
					
					if (!gamePlayPause) {
						if(isForwordTouched3(event, pressedPointerIndex)){
							gameStarted = true;
							keyPressed = true;
							if(tapCount < 2)
								tapCount += 1;
							if(tapCount == 1)
								this.engineSpeed = 250.0f;
							else if(tapCount == 2)	
								this.engineSpeed = 350.0f;
						}
						else if(isBackOn1(event, pressedPointerIndex)){
							gameStarted = true;
							keyPressed = true;
							this.engineSpeed = -250.0f;
							tapCount = 0;
						}
						
						// A new finger landing on the steering wheel takes over steering tracking.
						if(isSteeringTouched(event, pressedPointerIndex)){
							click = convertTouchToOpenGL(event.getX(pressedPointerIndex), event.getY(pressedPointerIndex));
							activePointerId = pressedPointerId;
						}
						
					}
					
					if(isControlClicked(event, pressedPointerIndex, "play_pause_button")){
						gamePlayPause = true;
						getPhysicsWorld().setTimestep(0f);
						if(visualObjectsMap.get("blue_character") != null)
							visualObjectsMap.get("blue_character").disableSpriteAnimation();
						if(visualObjectsMap.get("orange_character") != null)
							visualObjectsMap.get("orange_character").disableSpriteAnimation();
					}
					
					if(gamePlayPause){
						if(isPlayClicked(event, pressedPointerIndex)){
							if(!restartPressed && !levelSelectionPressed)
								gamePlayPause = false;
							if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
							if(visualObjectsMap.get("blue_character") != null)
								visualObjectsMap.get("blue_character").enableSpriteAnimation();
							if(visualObjectsMap.get("orange_character") != null)
								visualObjectsMap.get("orange_character").enableSpriteAnimation();
						}
						if(isRestartClicked(event, pressedPointerIndex) && !restartPressed && !levelSelectionPressed){
							restartPressed = true;
						}
						if(isLevelSelectorClicked(event, pressedPointerIndex) && !restartPressed && !levelSelectionPressed){
							levelSelectionPressed = true;
						}
						if(isVolumeClicked(event, pressedPointerIndex) && !restartPressed && !levelSelectionPressed){
							if(GameIntroScreen.isSound){
								GameIntroScreen.isSound = false;
								mplayer.pause();
							}else{
								GameIntroScreen.isSound = true;
								mplayer.start();
							}
						}
						if(isOpenFeintClicked(event, pressedPointerIndex) && !restartPressed && !levelSelectionPressed){
							gameStateHandler.sendEmptyMessage(5);
						}
					}
				
					if(restartPressed){
						if(isControlClicked(event, pressedPointerIndex, "yes_button")){
							gameStateHandler.sendEmptyMessage(2);
						}else if(isControlClicked(event, pressedPointerIndex, "no_button")){
							restartPressed = false;
						}
					}else if(levelSelectionPressed){
						if(isControlClicked(event, pressedPointerIndex, "yes_button")){
							gameStateHandler.sendEmptyMessage(1);
						}else if(isControlClicked(event, pressedPointerIndex, "no_button")){
							levelSelectionPressed = false;
						}
					}
					
					break;
					
				// Compares pointer ids, so lifting one finger clears tracking only if it was the
				// steering finger. Lifting a pedal finger zeroes engineSpeed, and lifting the
				// steering finger centres the steering.
				case MotionEvent.ACTION_POINTER_UP:
					
					int  liftedPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
							MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					
					int liftedPointerId = event.getPointerId(liftedPointerIndex);
					
					if(liftedPointerId == activePointerId)
						activePointerId = -1;
					
					if(isForwordTouched3(event, liftedPointerIndex)){
						keyPressed = false;
						this.engineSpeed = 0.0f;
					}
					else if(isBackOn1(event, liftedPointerIndex)){
						keyPressed = false;
						this.engineSpeed = 0.0f;
					}
					
					if(isSteeringTouched(event, liftedPointerIndex)){
						this.steeringAngle = 0.0f;
						this.calculatedAngle = 0.0f;
					}
					
					break;
				 	
				// The last finger lifting resets speed, steering, pedal state and pointer tracking
				// all at once.
				case MotionEvent.ACTION_UP:
					this.engineSpeed = 0.0f;
					this.steeringAngle = 0.0f;
					this.calculatedAngle = 0.0f;
					
					keyPressed = false;
					
					activePointerId = -1;
					
					// Any visible dialog closes when ok_button is hit. Closing dilog_2 on level 5
					// also sends message 0.
					if(visualDialogs !=null && visualDialogs.size()>0){
						Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator();
						while(visualDialogNameItr.hasNext()){
							String visualDialogName = visualDialogNameItr.next();
							
							if(visualDialogs.get(visualDialogName).isVisible() && isControlClicked(event, 0, "ok_button")){
								visualDialogs.get(visualDialogName).setVisibility(false);
								if(visualDialogName.equals("dilog_2"))
									if(MenuScreen.currentLevel == 5){
										gameStateHandler.sendEmptyMessage(0);
									}
							}
						}
					}
					
					break;
			}
		}
	}
	
	/**
	 * Hit test against the steering sprite's centre plus or minus width / 0.8 and height / 0.8.
	 * For example, a width of 8 accepts x within 10 of the centre.
	 */
	private boolean isSteeringTouched(MotionEvent event, int pointerIndex){
		Vec2 touchPoint = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
		float effectiveSliderXMin =  visualObjectsMap.get("steering").getPosition().x - (visualObjectsMap.get("steering").getWidth() / 0.8f) ;
		float effectiveSliderXMax =  visualObjectsMap.get("steering").getPosition().x + (visualObjectsMap.get("steering").getWidth() / 0.8f) ;
		float effectiveSliderYMin =  visualObjectsMap.get("steering").getPosition().y - (visualObjectsMap.get("steering").getHeight() / 0.8f) ;
		float effectiveSliderYMax =  visualObjectsMap.get("steering").getPosition().y + (visualObjectsMap.get("steering").getHeight() / 0.8f) ;

		boolean sliderConditionX =  touchPoint.x > effectiveSliderXMin && touchPoint.x < effectiveSliderXMax;
		boolean sliderConditionY =  touchPoint.y > effectiveSliderYMin && touchPoint.y < effectiveSliderYMax;

		return sliderConditionX  && sliderConditionY; 
	}
	
	
	/**
	 * Draws back to front: background, target, wheels, car, level objects, effects, controls, the
	 * pause panel and then dialogs. The one car_wheel sprite is moved and drawn four times, using
	 * the physics slot angles plus the car's current angle.
	 */
	@Override
	public void draw(GL10 gl) {
			visualObjectsMap.get("world_background").draw(gl);
			if(visualObjectsMap.get("parking_area") != null){
					visualObjectsMap.get("parking_area").draw(gl);
			}
			
			visualObjectsMap.get("car_wheel").setPosition(new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
					* Math.cos(LEFT_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle)),
					(float) (carChangedPostion.y + wheelDistanceRadius
							* Math.sin(LEFT_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle))));
			visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("left_wheel").getAngle()));
			visualObjectsMap.get("car_wheel").draw(gl);
			visualObjectsMap.get("car_wheel").setPosition(new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
					* Math.cos(RIGHT_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle)),
					(float) (carChangedPostion.y + wheelDistanceRadius
							* Math.sin(RIGHT_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle))));
			visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("right_wheel").getAngle()));
			visualObjectsMap.get("car_wheel").draw(gl);
			visualObjectsMap.get("car_wheel").setPosition(new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
					* Math.cos(LEFT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle)),
					(float) (carChangedPostion.y + wheelDistanceRadius
							* Math.sin(LEFT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle))));
			visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("left_rear_wheel").getAngle()));
			visualObjectsMap.get("car_wheel").draw(gl);
			visualObjectsMap.get("car_wheel").setPosition(new Vec2((float) (carChangedPostion.x + wheelDistanceRadius
					* Math.cos(RIGHT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle)),
					(float) (carChangedPostion.y + wheelDistanceRadius
							* Math.sin(RIGHT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle() + carAngle))));
			visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("right_rear_wheel").getAngle()));
			visualObjectsMap.get("car_wheel").draw(gl);
			visualObjectsMap.get("car").draw(gl);
	
			if(MenuScreen.currentLevel == 10){
				visualObjectsMap.get("white_car").draw(gl);
	
				visualObjectsMap.get("orange_character").draw(gl);
				visualObjectsMap.get("blue_character").draw(gl);
			}
			visualObjectsMap.get("roof_1").draw(gl);
			
			// Shown only before the first pedal press. Its velocity direction is set to 0 once its
			// x is below -30, and to 180 otherwise.
			if(visualObjectsMap.get("you") !=null && !gameStarted ){
				visualObjectsMap.get("you").draw(gl);
				if(visualObjectsMap.get("you").getPosition().x < -30)
					visualObjectsMap.get("you").getVelocity().setDirection(0);
				else
					visualObjectsMap.get("you").getVelocity().setDirection(180);
			}
	
			if(makeFire){
				visualObjectsMap.get("crash_sprite").draw(gl);
				visualObjectsMap.get("crash_2_sprite").draw(gl);
			}
			
			
		
			visualObjectsMap.get("steering").draw(gl);
			visualObjectsMap.get("acc_back").draw(gl);
			visualObjectsMap.get("timer_image").draw(gl);
	
			if(MenuScreen.currentLevel >= 6)
				drawTimeCounter(gl);
			if(visualObjectsMap.get("damagebar")!=null && visualObjectsMap.get("damage_indicator")!=null 
					&& visualObjectsMap.get("damage_indicator_text")!=null){
				visualObjectsMap.get("damagebar").draw(gl);
				visualObjectsMap.get("damage_indicator").draw(gl);
				visualObjectsMap.get("damage_indicator_text").draw(gl);
			}
			
			
			// A back press recorded since the last frame pauses the game here, and the flag is
			// consumed.
			if(MainMenu.backPressed){
				gamePlayPause = true;
				getPhysicsWorld().setTimestep(0);
				MainMenu.backPressed = false;
			}
				
			// While paused, the overlay is drawn and the panel slides in. The sound button shares
			// the panel position and shows frame 1 when sound is on.
			if(gamePlayPause){
				visualObjectsMap.get("transparent_bg").draw(gl);
				if(slidePosion.x > 36){
					slidePosion.x -= 0.5;
				}
				visualObjectsMap.get("side_panel").setPosition(slidePosion);
				visualObjectsMap.get("side_panel").draw(gl);
				if(visualObjectsMap.get("sound_button")!=null){
					if(!GameIntroScreen.isSound)
						visualObjectsMap.get("sound_button").setID(0);
					else
						visualObjectsMap.get("sound_button").setID(1);
					
					visualObjectsMap.get("sound_button").setPosition(slidePosion);
					visualObjectsMap.get("sound_button").draw(gl);
				}
				MainMenu.backPressed = false;
			}
			else{
				visualObjectsMap.get("play_pause_button").draw(gl);
				slidePosion.x = 52f;
			}
			
			// The direction arrow appears only while the car is more than 35 units from
			// final_destination.
			if(distanceCarParkingArea.distance(distanceVal1, distanceVal2, 
					getPhysicsWorld().getBody("car").getShapeList(), getPhysicsWorld().getBody("car").getXForm(),	
					getPhysicsWorld().getBody("final_destination").getShapeList(), getPhysicsWorld().getBody("final_destination").getXForm())>35){
				visualObjectsMap.get("direction_indicator").draw(gl);
			}
			
			// Drawn last so the confirmation dialog and its buttons sit above everything else.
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
	 * Counts at most one contact per frame, stopping at the first listed obstacle the car touches.
	 * Touching a character destroys its body and hides its sprite.
	 */
	private void checkCollision(){
				for (String obstacleName : obstaclesName) {
					if (getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody(obstacleName))) {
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
		
		// A crash counts only if none is active and the car is more than 0.001 from the last crash
		// point. On levels above 4 the car sprite becomes frame 4 - playerLife, and then
		// playerLife drops. Example: the first crash at life 3 shows frame 1 and leaves life 2.
		if(obstaclesCount > 0){
			lastCollisionTime = System.currentTimeMillis();
			if(!isCollision && 
				getPhysicsWorld().getBody("car").getWorldCenter().sub(pointOfCollision).length() > 0.001)
			{
				isCollision = true;
				pointOfCollision = getPhysicsWorld().getBody("car").getWorldCenter().clone();
				
				makeFire = true;
				
				gameCrash = true;
				
				if(MenuScreen.currentLevel > 4){
					if(MainMenu.playerLife > 0){
					
						MainMenu.currentCarId = 4 - MainMenu.playerLife;
						visualObjectsMap.get("car").setID(MainMenu.currentCarId);
					}
				}
				MainMenu.playerLife--;
			}
		}
		else if(System.currentTimeMillis() - lastCollisionTime > 1000){
			isCollision = false;
			gameCrash = false;
		}
		obstaclesCount = 0;
	}

	/**
	 * Scales screen pixels to a 96 by 60 unit view. For example, a 960 by 600 screen gives 10
	 * pixels per unit on both axes.
	 */
	private void screenRespectRatio(float width, float height) {
		
		widthRatio = width / 96f;
		heightRatio = height / 60f;
		
	}
	
	
	public HashMap<String, PhysicsObject> getGreenLandObjectMap() {
		return obstacles;
	}

	public void setGreenLandObjectMap(HashMap<String, PhysicsObject> greenLandObjectMap) {
		this.obstacles = greenLandObjectMap;
	}
	
	public void setFinalDestination(PhysicsObject finalDestination){
		this.finalDestination = finalDestination;
	}
	
	public PhysicsObject getFinalDestination()
	{
		return this.finalDestination;
	}

	  /**
	   * Receives messages 0 (completion), 1 and 2 (dialog confirmations), 3 (crash end) and 5. It
	   * must be set before any touch or completion reaches this level.
	   */
	  public void setGameStateHandler(Handler handler){
        this.gameStateHandler = handler;
	  }
	  

	/**
	 * Success needs all four wheel bodies touching final_destination, no pedal held, and both
	 * velocity components at most 0.5. showGameCompleteMessage then blocks touch input.
	 * isGameCompleted makes the scoring run only once.
	 */
	private void checkForLevelComplete() {
		
		if (getPhysicsWorld().getBody("final_destination")!=null 
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_rear_wheel"))
				&& getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_rear_wheel"))
				&& !keyPressed
				&& (Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().x)) <= 0.5f
				&& (Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().y)) <= 0.5f) {
			if(!gameCrash)
				showGameCompleteMessage = true;
			if(!gameCrash && !isGameCompleted){
				// Converts gameTime to seconds: 205 (2:05) gives 2*60 + 5 = 125. The score loses
				// those seconds and is multiplied by 10, or floored at 0; for example, 300 after
				// 125 s becomes 1750.
				int calculatedTime;
				if(gameTime >= 100)
					calculatedTime = (gameTime/100)*60 + (gameTime - (gameTime/100)*100);
				else
					calculatedTime = gameTime;
				MainMenu.currentScore = MainMenu.currentScore - calculatedTime;
				if(MainMenu.currentScore > 0)
					MainMenu.currentScore = MainMenu.currentScore * 10;
				else
					MainMenu.currentScore = 0;
				isGameCompleted = true;
				// Message 0 is sent only while the car sprite frame is below 3.
				if(visualObjectsMap.get("car").getID() < 3)
					gameStateHandler.sendEmptyMessage(0);
			}
		}else{
			showGameCompleteMessage = false;
		}
		
	}
	
	
	/**
	 * Outline points, listed counterclockwise: rear corners (-4.8, ±2.18), front corners (4.0,
	 * ±2.18) and a nose point (4.8, 0). Each is turned into an angle and radius, rotated by
	 * carAngle and added to the start position. The square-rooted constants are squared distances,
	 * e.g. 4.8² + 2.18² = 27.7924.
	 */
	private ArrayList<Vec2> createCarFromPositionAndAngle()
	{
		float ang1 = (float) (Math.atan2(2.18f, -4.8f) + carAngle);
		float ang2 = (float) (Math.atan2(-2.18f, -4.8f) + carAngle);
		float ang3 = (float) Math.atan2(-2.18f, 4.0) + carAngle;
		float ang4 = (float) Math.atan2(0, 4.8f) + carAngle;
		float ang5 = (float) Math.atan2(2.18f, 4.0) + carAngle;
		
		
		ArrayList<Vec2> vertices = new ArrayList<Vec2>();
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(27.7924)
				* Math.cos(ang1)),
			(float) (car_starting_position.y + Math.sqrt(27.7924)
							* Math.sin(ang1))));
		
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(27.7924)
				* Math.cos(ang2)),
			(float) (car_starting_position.y + Math.sqrt(27.7924)
							* Math.sin(ang2))));
		
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(20.7524)
				* Math.cos(ang3)),
			(float) (car_starting_position.y + Math.sqrt(20.7524)
							* Math.sin(ang3))));
		
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(23.04)
				* Math.cos(ang4)),
			(float) (car_starting_position.y + Math.sqrt(23.04)
							* Math.sin(ang4))));
		
		vertices.add(new Vec2((float) (car_starting_position.x + Math.sqrt(20.7524)
				* Math.cos(ang5)),
			(float) (car_starting_position.y + Math.sqrt(20.7524)
							* Math.sin(ang5))));
		
		return vertices;
	}
	
	
	/**
	 * Runs each physics step while unpaused. It removes sideways wheel slip, pushes the front
	 * wheels, runs the level-10 traffic, then turns the steering motors.
	 */
	@Override
	protected void gameLogic() 
	{
		
		if(!gamePlayPause)
		{
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("left_rear_wheel"));
			killOrthogonalVelocity(getPhysicsWorld().getBody("right_rear_wheel"));
			
			// The drive force is each front wheel's first rotation column scaled by engineSpeed
			// and applied at the wheel's position. A negative speed pushes backward.
			Vec2 ldirection = getPhysicsWorld().getBody("left_wheel").getXForm().R.col1.clone();
			ldirection.x = ldirection.x *engineSpeed;
			ldirection.y = ldirection.y *engineSpeed;
			Vec2 rdirection = getPhysicsWorld().getBody("right_wheel").getXForm().R.col1.clone();
			rdirection.x = rdirection.x *engineSpeed;
			rdirection.y = rdirection.y *engineSpeed;
			
			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection, getPhysicsWorld().getBody("left_wheel").getPosition());  
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection, getPhysicsWorld().getBody("right_wheel").getPosition());
	
			if(MenuScreen.currentLevel == 10){
					// The white car advances unless it is within 2 units of the player's car while
					// the player's car touches car_path.
					if(!stopDummyCar){
						// Move the white car unless the player's car is close to it on its path
						if(!((dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("white_car").getShapeList(), getPhysicsWorld().getBody("white_car").getXForm(),	
			getPhysicsWorld().getBody("car").getShapeList(), getPhysicsWorld().getBody("car").getXForm())) < 2) || !getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("car_path") )){
				
						// Once every waypoint has been reached, the car is teleported back to the
						// first one.
						if(index == size){
							getPhysicsWorld().getBody("white_car").setXForm(whiteCarPathPoints.get(0), 0);
							whiteCarPosition = getPhysicsWorld().getBody("white_car").getPosition();
							index = 0;
						}
						try{
							// The heading is fixed at 180 degrees, so cos is -1 and each step adds
							// 15/30 = 0.5 to x while y stays effectively unchanged.
							initAngleDegree = 180;
							angle1 = (float) Math.toRadians(initAngleDegree);
							visualObjectsMap.get("white_car").setAngle(initAngleDegree);
							getPhysicsWorld().getBody("white_car").setXForm(whiteCarPosition, angle1);
							whiteCarPosition.x -= (float) (whiteCarSpeed * Math.cos(Math.toRadians(initAngleDegree)) * 1 / 30);
							whiteCarPosition.y -= (float) (whiteCarSpeed * Math.sin(Math.toRadians(initAngleDegree)) * 1 / 30);
						}catch(Exception e){
							
						}finally{
							// index moves on once the car is within 0.5 of the current waypoint.
							// When it equals size, the block above restarts the path.
							if((getPhysicsWorld().getBody("white_car").getPosition().sub(whiteCarPathPoints.get(index))).length() < 0.5f)
								index = index + 1;
						}
						}
					
						//Check whether white car is in parking...
						if(getPhysicsWorld().getBody("white_car").getPosition().x > carStopPos1 && 
								getPhysicsWorld().getBody("white_car").getPosition().x < carStopPos1_2){
							stopDummyCar = true;
							initTime = System.currentTimeMillis();
						}else if(getPhysicsWorld().getBody("white_car").getPosition().x > carStopPos2 && 
								getPhysicsWorld().getBody("white_car").getPosition().x < carStopPos2_2){
							stopDummyCar = true;
							initTime = System.currentTimeMillis();
						}
					}else{
						// The stop holds until more than 2000 ms have passed since initTime.
						stopDummyCar = waitBeforeStart(stopDummyCar, initTime, 2000);
					}
				
				// The orange character freezes, with damping 1000 and its animation off, when the
				// car is within 3.4 units of it and touching blue_path. Otherwise it walks between
				// two image points via setBodyAsOneSidedMarquee with argument 3.5.
				if((dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("orange_character").getShapeList(), getPhysicsWorld().getBody("orange_character").getXForm(),	
						getPhysicsWorld().getBody("car").getShapeList(), getPhysicsWorld().getBody("car").getXForm())) < 3.4f && getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("blue_path") )){
					visualObjectsMap.get("orange_character").disableSpriteAnimation();
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 1000f;
				}else{
					getPhysicsWorld().getBody("orange_character").m_linearDamping = 0.2f;
					visualObjectsMap.get("orange_character").enableSpriteAnimation();
					ExtraFunctions.setBodyAsOneSidedMarquee(getPhysicsWorld().getBody("orange_character"), convertImageToWorld(348,333), 
							convertImageToWorld(220,306), 3.5f);
				}
				
				// Same rule for the blue character, tested against orange_path and walking between
				// its own two points.
				if((dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("blue_character").getShapeList(), getPhysicsWorld().getBody("blue_character").getXForm(),	
						getPhysicsWorld().getBody("car").getShapeList(), getPhysicsWorld().getBody("car").getXForm())) < 3.4f && getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("orange_path") )){
					visualObjectsMap.get("blue_character").disableSpriteAnimation();
					getPhysicsWorld().getBody("blue_character").m_linearDamping = 1000f;
				}else{
					getPhysicsWorld().getBody("blue_character").m_linearDamping = 0.2f;
					visualObjectsMap.get("blue_character").enableSpriteAnimation();
					ExtraFunctions.setBodyAsOneSidedMarquee(getPhysicsWorld().getBody("blue_character"),  convertImageToWorld(222,292), 
							convertImageToWorld(345,292), 3.5f);
				}
			}
			
			// Each front joint's motor speed is 2.5 times the gap between steeringAngle and the
			// joint's angle. Example: a target of 0.4 with the joint at 0.1 gives 0.75.
			mspeed = this.steeringAngle - leftJoint.getJointAngle();
			
			leftJoint.setMotorSpeed(mspeed*STEER_SPEED);
			
			mspeed=this.steeringAngle - rightJoint.getJointAngle();
			rightJoint.setMotorSpeed(mspeed*STEER_SPEED);
		}
		
	}
		
	
	
	/**
	 * Returns false only when more than interval ms have passed since initTime; otherwise it
	 * returns true.
	 */
	private boolean waitBeforeStart(boolean stop, long initTime, int interval){
		if(System.currentTimeMillis() - initTime > interval)
			return false;
		return true;
	}
	
	
}
