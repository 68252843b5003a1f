/*
 * Runs one parking level on a jbox2d physics world: it builds a steerable four-wheel car, the
 * static obstacles, the parking target, a truck that patrols a fixed line and a walking character,
 * then advances them on every tick. Setup must run in order: the setters supply the obstacle map,
 * final destination and handler, then initPhysicalObjects builds the bodies, then
 * initVisualObjects loads the textures. After that, gameLogic applies driving forces and moves the
 * scripted actors, updateObjectTransformation maps physics positions onto sprites and checks for
 * crashes and completion, and draw renders the layers. Touch input only changes shared fields such
 * as engineSpeed, steeringAngle and the pause flags, which those loops then read.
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

public class CustomGameLevel_12 extends GameLevel{
	private float angle1;
	private Distance dis;
	private float carAngle;
	private Handler gameStateHandler;
	private long initTime = System.currentTimeMillis();
	private Vec2 car_starting_position = null;
	private RevoluteJoint leftJoint,rightJoint;
	private Vec2 leftRearWheelPosition = null;
	private Vec2 rightRearWheelPosition = null;
	private Vec2 leftFrontWheelPosition = null;
	private Vec2 rightFrontWheelPosition = null;
	/**
	 * Distance from the car centre to each wheel centre; initPhysicalObjects uses it to place the
	 * wheel bodies and draw uses it to place the wheel sprites.
	 */
	final float wheelDistanceRadius=(float)Math.sqrt(8.18f);
	/**
	 * Front-wheel bearing from the car's forward axis. RIGHT_ANGLE is its mirror image, and the
	 * two rear angles are those bearings turned by PI, so the four wheels sit at the corners of a
	 * rectangle.
	 */
	private final float LEFT_ANGLE = (float) Math.atan(1.9 / 2.3);
	private final float RIGHT_ANGLE = (float) Math.atan(-1.9 / 2.3);
	private final float LEFT_REAR_ANGLE = (float) (Math.atan(-1.9 / 2.3) + Math.PI);
	private final float RIGHT_REAR_ANGLE = (float) (Math.atan(1.9 / 2.3) + Math.PI);
	public float engineSpeed = 0f;
	private float mspeed;
	private int size;
	private boolean stopDummyCar;
	private boolean showGameCompleteMessage,isGameCompleted;
	private ArrayList<Vec2> dummyCarPathPoints,orangeCharacterPathPoints;
	private HashMap<String, PhysicsObject> obstacles = null;
	private PhysicsObject finalDestination;
	private Vec2 killOrthoVelocity,killOrthoSidewaysAxis;
	private Vec2 carChangedPostion = new Vec2();
	private Vec2 bgChangedPosition = new Vec2();
	private Vec2 click,moved;
	private boolean isCollision=false;
	private boolean makeFire;
	/**
	 * Starts far from any reachable point so the first crash always passes the distance test in
	 * checkCollision.
	 */
	private Vec2 pointOfCollision=new Vec2(1000f,1000f);
	private Vec2 forDis1=new Vec2();
	private Vec2 forDis2=new Vec2();
	/**
	 * Pause side-panel position; draw slides x from 52 down to 36 while paused and puts it back to
	 * 52 on resume.
	 */
	private Vec2 slidePosion=new Vec2(52,0);
	private long lastCollisionTime;
	private int index=0,size2,index2=0;
	/**
	 * World units per second; gameLogic advances the truck by dummyCarSpeed / 30 per tick, about
	 * 0.733 units at the 1/30 s timestep.
	 */
	private float dummyCarSpeed=22f;
	private Vec2 yellowCarPosition,orangeCharacterPosition;
	/**
	 * Walking speed in world units per second, applied as orangeCharacterSpeed / 30 per tick,
	 * about 0.167 units.
	 */
	private float orangeCharacterSpeed=5f;
	private double initAngleDegree;
	private Vec2 killOrthoLocalPoint = new Vec2(0.0f, 0.0f);
	private boolean keyPressed=false;
	/**
	 * Time of the last timer increment; the clock advances once per elapsed second.
	 */
	private long lastTime = System.currentTimeMillis();
	private boolean gameStarted=false;
	/**
	 * Number of obstacle contacts found in the current checkCollision pass; it is reset to zero at
	 * the end of each pass.
	 */
	private short obstaclesCount=0;
	boolean callcomplete=true;
	private boolean gameCrash=false;

	@Override
	public void initPhysicalObjects(ArrayList<String> obstacles, float carPositionX, float carPositionY , float carAngle) {
		dis=new Distance();
		// Each physics step is 1/30 s; pausing sets the timestep to 0 and resuming restores this
		// value.
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
		try {
			if (obstacles == null || obstacles.size() == 0)
				throw new GameException("Please pass obstacles as ArrayList");
			obstaclesName=obstacles;
		} catch (GameException e) {
			e.getMessage();
		}
		car_starting_position = convertImageToWorld(
				carPositionX,
				carPositionY);
		this.carAngle=carAngle;
		// Each wheel position is the car start point plus a polar offset of wheelDistanceRadius at
		// the wheel's fixed bearing plus carAngle, so the wheels rotate with the car's starting
		// heading.
		leftRearWheelPosition = new Vec2(
				(float)(car_starting_position.x+wheelDistanceRadius*Math.cos(LEFT_REAR_ANGLE+carAngle)),
				(float)(car_starting_position.y+wheelDistanceRadius*Math.sin(LEFT_REAR_ANGLE+carAngle)));

		rightRearWheelPosition = new Vec2(
				(float)(car_starting_position.x+wheelDistanceRadius*Math.cos(RIGHT_REAR_ANGLE+carAngle)),
				(float)(car_starting_position.y+wheelDistanceRadius*Math.sin(RIGHT_REAR_ANGLE+carAngle)));

		leftFrontWheelPosition = new Vec2(
				(float)(car_starting_position.x+wheelDistanceRadius*Math.cos(LEFT_ANGLE+carAngle)),
				(float)(car_starting_position.y+wheelDistanceRadius*Math.sin(LEFT_ANGLE+carAngle)));

		rightFrontWheelPosition = new Vec2(
				(float)(car_starting_position.x+wheelDistanceRadius*Math.cos(RIGHT_ANGLE+carAngle)),
				(float)(car_starting_position.y+wheelDistanceRadius*Math.sin(RIGHT_ANGLE+carAngle)));
		createCarBody();
		createWheels();
		// Damping slows the body when no force is applied, so the car coasts to a stop once the
		// accelerator is released.
		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);
		// The front-wheel joints are kept because gameLogic drives their motors to steer and
		// updateObjectTransformation reads the left joint angle for the steering sprite.
		leftJoint = makeRevoluteJointCarLeftwheel();
		rightJoint = makeRevoluteJointCarRightwheel();
		makeJointCarRearWheel();
		createGreenLand();
		createFinalDestination();
		createGameMoveableOjects();
		// The masses are zeroed before their positions are captured; the captured Vec2s become the
		// running positions that gameLogic advances on every tick.
		getPhysicsWorld().getBody("red_truck").m_mass = 0f;
		yellowCarPosition=getPhysicsWorld().getBody("red_truck").getPosition();
		getPhysicsWorld().getBody("orange_character").m_mass = 0f;
		orangeCharacterPosition=getPhysicsWorld().getBody("orange_character").getPosition();
	}

	/**
	 * Sets up the two patrol routes. The truck's route is two points with the same y, from right
	 * to left, and the character's route is two points it walks between. size and size2 are used
	 * as wrap markers: reaching them resets the actor to the first point.
	 */
	private void createGameMoveableOjects() {
		dummyCarPathPoints=new ArrayList<Vec2>();
		dummyCarPathPoints.add(convertImageToWorld(516f, 400f));
		dummyCarPathPoints.add(convertImageToWorld(-4f, 400f));
		size=dummyCarPathPoints.size();
		orangeCharacterPathPoints=new ArrayList<Vec2>();
		orangeCharacterPathPoints.add(convertImageToWorld(248f, 272f));
		orangeCharacterPathPoints.add(convertImageToWorld(375f, 320f));
		size2=orangeCharacterPathPoints.size();
	}

	/**
	 * Registers the parking target under "final_destination" and then clears the field, so
	 * getFinalDestination returns null after setup. If setFinalDestination was never called, no
	 * body is created.
	 */
	private void createFinalDestination() {
		try {
			if (finalDestination == null)
				throw new GameException(
						"FinalDestination is null..set final destination on LevelConstructor class");
			getPhysicsWorld().createBody("final_destination", finalDestination);
			finalDestination = null;
			} catch (GameException e) {
			}
	}

	/**
	 * Creates one static body per entry of the obstacle map, keyed by the map's names, then drops
	 * the map, so getGreenLandObjectMap returns null after setup.
	 */
	private void createGreenLand() {
		for (Iterator<String> greenLandObjNameItr = obstacles.keySet()
				.iterator(); greenLandObjNameItr.hasNext();) {
			String greenLandObjName = greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName,
					obstacles.get(greenLandObjName));
		}
		obstacles = null;
	}

	/**
	 * The rear wheels are fixed to the car with prismatic joints, with no revolute motor, so they
	 * never turn. Steering and drive only act through the front wheels.
	 */
	private void makeJointCarRearWheel() { 
				
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("left_rear_wheel"), true, 0.0f, 0.0f);
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("right_rear_wheel"), true, 0.0f, 0.0f);
	}
	
	/**
	 * Revolute joint with a motor, using 100 as a parameter; gameLogic changes only its motor
	 * speed to turn the wheel toward steeringAngle.
	 */
	private RevoluteJoint makeRevoluteJointCarRightwheel() {
		 return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("right_wheel"), true, 100.0f, 0.0f);
	}
	
	private RevoluteJoint makeRevoluteJointCarLeftwheel() {
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"),
				getPhysicsWorld().getBody("left_wheel"), true, 100.0f, 0.0f);
	}
	
	/**
	 * The car is a polygon built from five world-space vertices, so its shape already includes the
	 * start position and carAngle.
	 */
	private void createCarBody(){
		ArrayList<Vec2> vertices = createCarFromPositionAndAngle();	
		PhysicsObject car = new PhysicsObject("polygon",
				vertices,null,5.4f, 2.8f,
				carAngle, 0.07f, 0f, 1f, true,false);	
			getPhysicsWorld().createBody("car", car);
	}
	
	/**
	 * All four wheels are 1.2 by 0.6 boxes starting at carAngle; only the wheels named left_wheel
	 * and right_wheel receive engine force in gameLogic.
	 */
	private void createWheels() {
		PhysicsObject leftwheel = new PhysicsObject("box",null,leftFrontWheelPosition, 1.2f,0.6f,
				carAngle, 0.0f, 0f, 1f, true,false);
		getPhysicsWorld().createBody("left_wheel", leftwheel);

		PhysicsObject rightwheel = new PhysicsObject("box",null,rightFrontWheelPosition, 1.2f,0.6f,
				carAngle,0.0f, 0f, 1f, true,false);
		getPhysicsWorld().createBody("right_wheel", rightwheel);

		PhysicsObject leftRearwheel = new PhysicsObject("box",null,leftRearWheelPosition, 1.2f,0.6f,
				carAngle,0.0f, 0f, 1f, true,false);
		getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);

		PhysicsObject rightRearwheel = new PhysicsObject("box",null,rightRearWheelPosition, 1.2f,0.6f,
				carAngle, 0.0f, 0f, 1f, true,false);
		getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);
	}
	
	@Override
	public void initVisualObjects(GL10 gl, Context mContext, float width,
			float height) {
		// Texture loading happens between two gc calls. The ratios must be set first because the
		// touch conversion helpers of the base class presumably depend on them.
		System.gc();
		isGameCompleted=false;
		screenRespectRatio(width, height);
		for (Iterator<String> visualObjNameItr = visualObjectsMap.keySet()
				.iterator(); visualObjNameItr.hasNext();) {
			String visualObjName = visualObjNameItr.next();

			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext,
					visualTextureMap.get(visualObjName));
		}
		// Text and dialog maps may be null for a level, so they are guarded; visualObjectsMap is
		// assumed to hold every sprite used below.
		if (visualTextMap != null){
			for (Iterator<String> visualTextNameItr = visualTextMap.keySet()
					.iterator(); visualTextNameItr.hasNext();) {
				String visualTextName = visualTextNameItr.next();

				visualTextMap.get(visualTextName).loadText(gl, mContext, null);
			}
		}
		if (visualDialogs != null){
			for (Iterator<String> visualDialogNameItr = visualDialogs.keySet()
					.iterator(); visualDialogNameItr.hasNext();) {
				String visualDialogName = visualDialogNameItr.next();
				visualDialogs.get(visualDialogName).loadTexture(gl, mContext, visualTextureMap.get(visualDialogName));
			}
		}
		// colonPosition comes from the base class and places the separator of the minutes:seconds
		// timer.
		visualObjectsMap.get("timer_colon").setPosition(colonPosition);	
		System.gc();
	}

	@Override
	public void updateObjectTransformation() {
		// Skipped entirely while paused, so sprites, the timer, collision and completion checks
		// all freeze with the physics.
		if(!gamePlayPause){
		
			// scroll the background with the car until the world edges are reached
			if ((getPhysicsWorld().getBody("car").getWorldCenter().x < 16f)&& (getPhysicsWorld().getBody("car").getWorldCenter().x > -16f)) {

				// Inside the scroll range the background moves opposite to the car and the car
				// sprite stays centred. Outside it the background is clamped and the car sprite
				// moves instead. Example: car x = 10 gives background -10 and car 0; car x = 20
				// gives background -16 and car 4.
				bgChangedPosition.x = -getPhysicsWorld().getBody("car").getWorldCenter().x;
					carChangedPostion.x = 0;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().x <= -16f) {
				bgChangedPosition.x = 16f;
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x + 16f;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().x >= 16f) {
				bgChangedPosition.x = -16f;
				carChangedPostion.x = getPhysicsWorld().getBody("car").getWorldCenter().x - 16f;
			}
			// Vertical limits are asymmetric: the view scrolls only while y is between -32 and
			// 1.5577449, the same clamp-then-move rule as for x.
			if (getPhysicsWorld().getBody("car").getWorldCenter().y < 1.5577449f
					&& getPhysicsWorld().getBody("car").getWorldCenter().y > -32f) {
				bgChangedPosition.y = -getPhysicsWorld().getBody("car").getWorldCenter().y;
				carChangedPostion.y = 0;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().y <= -32f) {
				bgChangedPosition.y = 32f;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y + 32f;
			} else if (getPhysicsWorld().getBody("car").getWorldCenter().y >= 1.5577449f) {
				bgChangedPosition.y = -1.5577449f;
				carChangedPostion.y = getPhysicsWorld().getBody("car").getWorldCenter().y -1.5577449f;
			}
			
			visualObjectsMap.get("world_background").setPosition(bgChangedPosition);
			visualObjectsMap.get("world_background").setAngle(0);
			visualObjectsMap.get("car").setPosition(carChangedPostion);
			// The body angle counts from the spawn heading, so carAngle is added back to turn the
			// sprite to the true heading.
			visualObjectsMap.get("car").setAngle((float)Math.toDegrees(getPhysicsWorld().getBody("car").getAngle()+carAngle));
			visualObjectsMap.get("roof_1").setPosition(bgChangedPosition);
			if(getPhysicsWorld().getBody("final_destination")!=null)
				visualObjectsMap.get("parking_area").setPosition((getPhysicsWorld().getBody("final_destination").getWorldCenter().add(bgChangedPosition)));
			// Scales the front joint angle so a full MAX_STEER_ANGLE deflection gives PI radians,
			// shown as 180 degrees of steering-wheel rotation.
			visualObjectsMap.get("steering").setAngle((float) Math.toDegrees(leftJoint.getJointAngle()*(Math.PI/MAX_STEER_ANGLE)));
			if(visualObjectsMap.get("crash_sprite")!=null)
			visualObjectsMap.get("crash_sprite").setPosition(carChangedPostion);
			if(visualObjectsMap.get("crash_2_sprite")!=null)
			visualObjectsMap.get("crash_2_sprite").setPosition(carChangedPostion);
			if(visualObjectsMap.get("damage_indicator")!=null && visualObjectsMap.get("damage_indicator_text")!=null){
				// Maps the remaining lives 3, 2, 1, 0 to the four damage-bar positions and text
				// frames. Any other value leaves the indicator where it was.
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
			if(MenuScreen.currentLevel>=6){
				if(System.currentTimeMillis() - lastTime > 1000){
					lastTime = System.currentTimeMillis();
					// gameTime holds minutes * 100 + seconds
					if(gameTime %100==59){
						// Example: 159 (1:59) becomes 200 (2:00) rather than 160; any other value
						// just adds one second.
						gameTime = ((gameTime/100)+1)*100;
					}
					else{
					gameTime++;
					}
				}	
			}
			// Physics positions are world coordinates, so the background offset is added to keep
			// these actors fixed to the scrolling scene.
			visualObjectsMap.get("red_truck").setPosition((getPhysicsWorld().getBody("red_truck").getPosition().add(bgChangedPosition)));
			visualObjectsMap.get("orange_character").setPosition((getPhysicsWorld().getBody("orange_character").getPosition().add(bgChangedPosition)));
			// The completion check runs before the crash check, so the crash state it reads comes
			// from the previous frame.
			checkForLevelComplete();
			checkCollision();
			// Car sprite frame 3 is set by checkCollision once lives run out; a zero timestep then
			// freezes the physics.
			if(visualObjectsMap.get("car").getID()==3){
			    getPhysicsWorld().setTimestep(0f);
			}
			// After the fire animation reaches frame 19 it is hidden and rewound. If the car is on
			// frame 3, message 3 goes to the handler, and that only happens once the fire has
			// finished playing.
			if(visualObjectsMap.get("crash_2_sprite").getID()>=19 ){
		    	makeFire=false;
		    	visualObjectsMap.get("crash_2_sprite").setID(0);
		    	if(visualObjectsMap.get("car").getID()==3){
		    		gameCrash=false;
		    		gameStateHandler.sendEmptyMessage(3);
			    	}
		    	}
			visualObjectsMap.get("direction_indicator").setAngle(findDirection());
		}
	}
	/**
	 * Projects the body's velocity onto its own x axis (column 1 of the rotation) and keeps only
	 * that part, removing sideways sliding so wheels roll rather than skid. Example: axis (1, 0)
	 * and velocity (3, 2) give temp 3 and new velocity (3, 0).
	 */
	private void killOrthogonalVelocity(Body targetBody) {

		killOrthoVelocity = targetBody.getLinearVelocityFromLocalPoint(killOrthoLocalPoint);

		killOrthoSidewaysAxis = targetBody.getXForm().R.col1.clone();
		float temp = killOrthoVelocity.x * killOrthoSidewaysAxis.x + killOrthoVelocity.y * killOrthoSidewaysAxis.y;
		killOrthoSidewaysAxis.x = killOrthoSidewaysAxis.x*temp;
		killOrthoSidewaysAxis.y = killOrthoSidewaysAxis.y*temp;

		targetBody.setLinearVelocity(killOrthoSidewaysAxis);	
	}
	
	@Override
	public void processGameTouchControls(MotionEvent event, MediaPlayer mplayer) {
	// While the completion message is active every touch is ignored, including pause.
	if(!showGameCompleteMessage){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if(!gamePlayPause){
			// Repeated forward taps step the speed: the first tap gives 250, the second and later
			// taps give 350, because tapCount is capped at 2. A reverse tap sets -250 and resets
			// tapCount, so the next forward tap starts at 250 again.
			if (isForwordTouched3(event, 0)) {
				gameStarted=true;
				keyPressed=true;
				if(tapCount<2)
					tapCount++;
				if(tapCount==1)
					engineSpeed=250f;
				else if(tapCount==2)
					engineSpeed=350f;
			} 
			else if (isBackOn1(event, 0)) {
				gameStarted=true;
				keyPressed=true;
				engineSpeed=-250f;
				tapCount=0;
			} 
			else if (isSteeringTouched(event, 0)) {
				// Remembers which finger owns the steering wheel and where it first touched;
				// ACTION_MOVE only steers for that pointer.
				activePointerId = event.getPointerId(0);
				click = convertTouchToOpenGL(event.getX(), event.getY());
			}
			   else{	
				activePointerId = -1;
			   }
			}
			// Pausing stops the physics with a zero timestep and freezes both character
			// animations; draw then shows the side panel.
			if(isControlClicked(event, 0, "play_pause_button")){
				gamePlayPause=true;
				getPhysicsWorld().setTimestep(0f);
				if(visualObjectsMap.get("blue_character") != null)
					visualObjectsMap.get("blue_character").disableSpriteAnimation();
				if(visualObjectsMap.get("orange_character") != null)
					visualObjectsMap.get("orange_character").disableSpriteAnimation();
			}
			if(gamePlayPause){	
				if(isPlayClicked(event, 0)){
					// Resume and the timestep are refused while a restart or level-select
					// confirmation is open, although the animations are restored anyway.
					if(!restartPressed && !levelSelectionPressed){
	    				MainMenu.backPressedCount = 0;
						gamePlayPause=false;		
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
				if(isVolumeClicked(event, 0) && !restartPressed && !levelSelectionPressed){
					if(GameIntroScreen.isSound){
						GameIntroScreen.isSound = false;
						mplayer.pause();
					}
					else{
						GameIntroScreen.isSound = true;
						mplayer.start();
					}
				}
				if(isOpenFeintClicked(event, 0) && !restartPressed && !levelSelectionPressed){
					gameStateHandler.sendEmptyMessage(5);
				}
			}
				// The yes and no buttons belong to whichever confirmation is open. Yes sends 2 for
				// restart or 1 for level select; no just closes it.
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
		
		case MotionEvent.ACTION_UP:
				// Lifting the last finger stops the engine and centres the steering target, so
				// gameLogic's joint motors turn the wheels back to straight.
				engineSpeed = 0f;
				steeringAngle = 0f;
				calculatedAngle = 0f;
				keyPressed=false;
				activePointerId=-1;
				if (visualDialogs != null && visualDialogs.size()>0) {
			          for (Iterator<String> visualDialogNameItr = visualDialogs.keySet().iterator(); visualDialogNameItr.hasNext();) {
				           String visualDialogName = visualDialogNameItr.next();
				           // An ok_button tap hides any visible dialog; closing "dilog_2" on level
				           // 5 also sends message 0.
				           if(visualDialogs.get(visualDialogName).isVisible())
				           if(isControlClicked(event, 0,  "ok_button")){
                               visualDialogs.get(visualDialogName).setVisibility(false);
                               if(visualDialogName.equals("dilog_2")&& MenuScreen.currentLevel == 5)
                            	   gameStateHandler.sendEmptyMessage(0);
                           }
			          }
		        }
			break;

		case MotionEvent.ACTION_MOVE:
			try{
				// findPointerIndex returns -1 when the steering finger is gone; the resulting
				// exception from getX is caught and the move is ignored.
				int pointerIndex=event.findPointerIndex(activePointerId);
				if (click!=null && isSteeringTouched(event, pointerIndex)) {
					moved = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
					// Steering reads the drag relative to click inside the base-class helper,
					// which sets steeringAngle for gameLogic.
					processDoubleMotionMoveForSteeringControl(moved.x,moved.y);
				}
			break;		
		}catch(Exception e){
			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN:
			             // Decodes the index of the extra finger from the packed action bits, so
			             // accelerator and steering can be held at once.
			             int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
			                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					       int pointerId = event.getPointerId(pointerIndex);
					       if(!gamePlayPause){
						   if (isForwordTouched3(event, pointerIndex)) {
							   gameStarted=true;
								keyPressed=true;
								if(tapCount<2)
									tapCount++;
								
								if(tapCount==1)
									engineSpeed=250f;
								else if(tapCount==2)
									engineSpeed=350f;
									  
							} else if (isBackOn1(event, pointerIndex)) {
								gameStarted=true;
								keyPressed=true;
								engineSpeed=-250f;
								tapCount=0;
						} 	
						// Unlike ACTION_DOWN, steering is checked here even when a pedal matched,
						// so one extra finger can take both.
						if (isSteeringTouched(event, pointerIndex)) {
							click = convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
							activePointerId = pointerId;
						}
					   } 
			    if(isControlClicked(event, pointerIndex, "play_pause_button")){
					gamePlayPause=true;
					getPhysicsWorld().setTimestep(0f);
					if(visualObjectsMap.get("blue_character") != null)
						visualObjectsMap.get("blue_character").disableSpriteAnimation();
					if(visualObjectsMap.get("orange_character") != null)
						visualObjectsMap.get("orange_character").disableSpriteAnimation();
			    }
			if(gamePlayPause){
				// The pause-panel buttons are tested with the new finger.
				if(isPlayClicked(event, pointerIndex)){
					if(!restartPressed && !levelSelectionPressed)
						gamePlayPause=false;		
					if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
					if(visualObjectsMap.get("blue_character") != null)
						visualObjectsMap.get("blue_character").enableSpriteAnimation();
					if(visualObjectsMap.get("orange_character") != null)
						visualObjectsMap.get("orange_character").enableSpriteAnimation();

				}
				if(isRestartClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed){
					restartPressed = true;
				}
				if(isLevelSelectorClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed){
					levelSelectionPressed = true;
				}
				if(isVolumeClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed){
					if(GameIntroScreen.isSound){
						GameIntroScreen.isSound = false;
						mplayer.pause();
					}
					else{
						GameIntroScreen.isSound = true;
						mplayer.start();
					}
				}
				if(isOpenFeintClicked(event, pointerIndex) && !restartPressed && !levelSelectionPressed){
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
		case MotionEvent.ACTION_POINTER_UP:
			   // When a lifted finger was on a pedal, the engine stops; when it was on the
			   // steering wheel, the wheels are recentred. Other fingers keep their effects.
			   pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
	                   >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;				
			   pointerId = event.getPointerId(pointerIndex);
			    
			    if(pointerId==activePointerId){
				     activePointerId=-1;
			    }
				if (isForwordTouched3(event, pointerIndex)) {
					keyPressed=false;
					engineSpeed = 0f;
				} 
				else if (isBackOn1(event, pointerIndex)) {
					keyPressed=false;
					engineSpeed = 0f;
				}
				if (isSteeringTouched(event, pointerIndex)) {
					steeringAngle = 0f;
					calculatedAngle = 0f;
				}
			break;
			}
	}
	}
	

	/**
	 * Hit box centred on the steering sprite, with half-extents of size / 0.8 (1.25 times width
	 * and height), so touches slightly outside the graphic still count.
	 */
	private boolean isSteeringTouched(MotionEvent event, int pointerIndex) {
		Vec2 eventValue = convertTouchToOpenGL(event.getX(pointerIndex),
				event.getY(pointerIndex));
		float effectiveSliderXMin = visualObjectsMap.get("steering").getPosition().x-(visualObjectsMap.get("steering").getWidth()/0.8f);
		float effectiveSliderXMax = visualObjectsMap.get("steering").getPosition().x+(visualObjectsMap.get("steering").getWidth()/0.8f);
		float effectiveSliderYMin = visualObjectsMap.get("steering").getPosition().y-(visualObjectsMap.get("steering").getHeight()/0.8f);
		float effectiveSliderYMax = visualObjectsMap.get("steering").getPosition().y+(visualObjectsMap.get("steering").getHeight()/0.8f);
		boolean sliderConditionX0 = eventValue.x > effectiveSliderXMin
				&& eventValue.x < effectiveSliderXMax;
		boolean sliderConditionY0 = eventValue.y > effectiveSliderYMin
				&& eventValue.y < effectiveSliderYMax;
		return sliderConditionX0 && sliderConditionY0;
	}
	
	@Override
	public void draw(GL10 gl) {
		// Draw order sets the layers: background, parking area, wheels under the car body, the
		// actors, the roof over them, then the HUD and dialogs on top.
		visualObjectsMap.get("world_background").draw(gl);
		if(visualObjectsMap.get("parking_area")!=null)
		visualObjectsMap.get("parking_area").draw(gl);
		// One car_wheel sprite is moved and drawn four times. Its position repeats the polar wheel
		// offset using the current body angle, and its rotation comes from each wheel body.
		visualObjectsMap.get("car_wheel").setPosition(new Vec2(
				(float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(LEFT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle)),
				(float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(LEFT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("left_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car_wheel").setPosition(new Vec2(
				(float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(RIGHT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle)),
				(float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(RIGHT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("right_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		
		visualObjectsMap.get("car_wheel").setPosition(new Vec2(
				(float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(LEFT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle)),
				(float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(LEFT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("left_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
				
		visualObjectsMap.get("car_wheel").setPosition(new Vec2(
				(float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(RIGHT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle)),
				(float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(RIGHT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle))));
		visualObjectsMap.get("car_wheel").setAngle(
				(float) Math.toDegrees(getPhysicsWorld().getBody("right_rear_wheel").getAngle()));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car").draw(gl);
		visualObjectsMap.get("red_truck").draw(gl);
		visualObjectsMap.get("orange_character").draw(gl);
		visualObjectsMap.get("roof_1").draw(gl);
		
		// The "you" marker shows until the first pedal press. Its direction becomes 0 once x drops
		// below -22 and is set back to 180 otherwise.
		if(visualObjectsMap.get("you") != null && !gameStarted){
			visualObjectsMap.get("you").draw(gl);
			if(visualObjectsMap.get("you").getPosition().x<-22)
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
		drawTimeCounter(gl);
		if(visualObjectsMap.get("damagebar")!=null && visualObjectsMap.get("damage_indicator")!=null && visualObjectsMap.get("damage_indicator_text")!=null){
				visualObjectsMap.get("damagebar").draw(gl);
				visualObjectsMap.get("damage_indicator").draw(gl);
				visualObjectsMap.get("damage_indicator_text").draw(gl);
			}
		// A back press from the main activity is turned into a pause here, during drawing, and the
		// flag is cleared so it only fires once.
		if(MainMenu.backPressed){
			gamePlayPause = true;
			getPhysicsWorld().setTimestep(0f);
			MainMenu.backPressed = false;
		}
		if(gamePlayPause){
			visualObjectsMap.get("transparent_bg").draw(gl);
			// slide the pause panel in
			if(slidePosion.x>36){
				slidePosion.x -= 0.5f;
			}
			visualObjectsMap.get("side_panel").setPosition(slidePosion);
			visualObjectsMap.get("side_panel").draw(gl);
			if (visualObjectsMap.get("sound_button") != null) {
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
		else{ 
			visualObjectsMap.get("play_pause_button").draw(gl);
			slidePosion.x=52f;
		}
	
		
	  // The direction arrow is drawn only when the car's shapes are more than 35 units from the
	  // parking target.
	  double distance=	distanceCarParkingArea.distance(distanceVal1, distanceVal2, 
				getPhysicsWorld().getBody("car").getShapeList(),
				getPhysicsWorld().getBody("car").getXForm(),
				getPhysicsWorld().getBody("final_destination").getShapeList(),
				getPhysicsWorld().getBody("final_destination").getXForm());
			if(distance>35)
			visualObjectsMap.get("direction_indicator").draw(gl);
			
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
	 * Checks the car against each named obstacle and stops at the first contact. Touching the
	 * character removes its body and hides its sprite, so it is hit only once.
	 */
	private void checkCollision() {
		for (String obstacleName : obstaclesName) {
			if (getPhysicsWorld().getBody("car").isTouching(
					getPhysicsWorld().getBody(obstacleName))) {
				if(obstacleName.equalsIgnoreCase("orange_character")){
					getPhysicsWorld().world.destroyBody(getPhysicsWorld().getBody("orange_character"));
					visualObjectsMap.get("orange_character").setVisiblity(false);
				}
				obstaclesCount++;
				break;
				}
			}
			if(obstaclesCount>0){
				lastCollisionTime=System.currentTimeMillis();
			// A crash is counted once per contact episode. isCollision stays set until 1000 ms
			// pass without contact, and a new crash also needs the car to have moved from the
			// previous crash point.
			if(!isCollision && getPhysicsWorld().getBody("car").getWorldCenter().sub(pointOfCollision).length() >0.001){
				isCollision = true;
					pointOfCollision=getPhysicsWorld().getBody("car").getWorldCenter().clone();
				     makeFire=true;
				     gameCrash=true;
				  // From level 5 up the car sprite shows damage: lives 3, 2, 1 give frames 1, 2,
				  // 3. Frame 3 then triggers the freeze and end message in
				  // updateObjectTransformation.
				  if(MenuScreen.currentLevel > 4 && MainMenu.playerLife > 0){
					MainMenu.currentCarId = 4 - MainMenu.playerLife;
					visualObjectsMap.get("car").setID(MainMenu.currentCarId);
					}
					// A life is lost on every counted crash whatever the level, so playerLife can
					// fall below zero.
					MainMenu.playerLife--;
				}
		}else{
			if(System.currentTimeMillis()-lastCollisionTime>1000){
			isCollision=false;
			gameCrash=false;	
			}
		}	
			obstaclesCount=0;
		
	}
	private void screenRespectRatio(float width, float height) {
		// Converts screen pixels to the 96 by 60 world units; for example a 960 by 600 screen
		// gives ratios of 10 and 10.
		widthRatio = width / 96f;
		heightRatio = height / 60f;
	}

	/**
	 * @return the greenLandObjectMap
	 */
	public HashMap<String, PhysicsObject> getGreenLandObjectMap() {
		return obstacles;
	}

	/**
	 * @param greenLandObjectMap
	 *            the greenLandObjectMap to set
	 */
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

	public void setGameStateHandler(Handler gameStateHandler) {
		this.gameStateHandler = gameStateHandler;
	}
	
	/**
	 * Parking succeeds only when all four wheels touch the target, no pedal is held and both
	 * velocity components are at most 0.5.
	 */
	private void checkForLevelComplete(){
		if(getPhysicsWorld().getBody("final_destination")!=null &&
				getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_wheel")) &&
				getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_wheel")) &&
				getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_rear_wheel")) &&
				getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_rear_wheel")) && !keyPressed 
			&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().x) <=0.5f
			&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().y) <=0.5f
				){	
		if(!gameCrash){
			showGameCompleteMessage=true;
		}
		// isGameCompleted makes the scoring run once, even though the condition keeps holding on
		// later frames.
		if(!gameCrash	&& !isGameCompleted){
			// convert minutes * 100 + seconds into seconds
			int calculatedTime = 0;
			// Example: 205 (2:05) gives 2*60 + 205 - 200 = 125 seconds. Values under 100 are
			// already seconds.
			if(gameTime >= 100)
				calculatedTime = (gameTime/100)*60 + gameTime - (gameTime/100)*100;
			else
				calculatedTime = gameTime;
		
			// Example: score 500 and 125 seconds give 375, then 3750. A result of zero or below is
			// clamped to 0.
			MainMenu.currentScore = MainMenu.currentScore - calculatedTime;
			if(MainMenu.currentScore > 0)
				MainMenu.currentScore = MainMenu.currentScore * 10;
			else
				MainMenu.currentScore = 0;
			
			isGameCompleted = true;
			// Completion is reported only if the car is not on the wrecked frame 3.
			if(visualObjectsMap.get("car").getID()<3)
			gameStateHandler.sendEmptyMessage(0);
		  }	
		}else{
			showGameCompleteMessage=false;
		}
	}

	private ArrayList<Vec2> createCarFromPositionAndAngle() {
		// Each vertex is a local offset turned by carAngle. The radius is that offset's length,
		// e.g. 4.8 squared plus 2.18 squared is 27.7924, so the points are (-4.8, 2.18), (-4.8,
		// -2.18), (4, -2.18), (4.8, 0) and (4, 2.18): a five-sided body pointed at the front.
		float ang1 = (float)(Math.atan2(2.18f,-4.8f) + carAngle);
		float ang2 = (float)(Math.atan2(-2.18f,-4.8f) + carAngle);
		float ang3 = (float)Math.atan2(-2.18f,4) + carAngle;
		float ang4 = (float)Math.atan2(0 , 4.8f) + carAngle;
		float ang5 = (float)Math.atan2(2.18f,4) + carAngle;
	
		ArrayList<Vec2> vertices=new ArrayList<Vec2>();
		vertices.add(new Vec2((float)(car_starting_position.x +Math.sqrt(27.7924)*Math.cos(ang1)),(float)(car_starting_position.y +Math.sqrt(27.7924)*Math.sin(ang1))));
		vertices.add(new Vec2((float)(car_starting_position.x +Math.sqrt(27.7924)*Math.cos(ang2)),(float)(car_starting_position.y +Math.sqrt(27.7924)*Math.sin(ang2))));
		vertices.add(new Vec2((float)(car_starting_position.x +Math.sqrt(20.7524)*Math.cos(ang3)),(float)(car_starting_position.y +Math.sqrt(20.7524)*Math.sin(ang3))));
		vertices.add(new Vec2((float)(car_starting_position.x +Math.sqrt(23.04)*Math.cos(ang4)),(float)(car_starting_position.y +Math.sqrt(23.04)*Math.sin(ang4))));
		vertices.add(new Vec2((float)(car_starting_position.x +Math.sqrt(20.7524)*Math.cos(ang5)),(float)(car_starting_position.y +Math.sqrt(20.7524)*Math.sin(ang5))));
		
		return vertices;
		
	}
	

	@Override
	protected void gameLogic() {
		// Paused ticks skip all forces and scripted motion, matching the zero timestep set by
		// pause.
		if(!gamePlayPause){
		// Sideways velocity is removed from all four wheels every tick before the drive force is
		// added.
		killOrthogonalVelocity(getPhysicsWorld().getBody("left_wheel"));
		killOrthogonalVelocity(getPhysicsWorld().getBody("right_wheel"));
		killOrthogonalVelocity(getPhysicsWorld().getBody("left_rear_wheel"));
		killOrthogonalVelocity(getPhysicsWorld().getBody("right_rear_wheel"));
			// Drive force is the front wheel's own x axis times engineSpeed, applied at its
			// centre, so the push follows the steered direction; a negative engineSpeed pushes
			// backward.
			Vec2 ldirection =getPhysicsWorld().getBody("left_wheel").getXForm().R.col1.clone();
			ldirection.x *=engineSpeed;
			ldirection.y *= engineSpeed;
			Vec2 rdirection = getPhysicsWorld().getBody("right_wheel").getXForm().R.col1.clone();
			rdirection.x *=engineSpeed;
			rdirection.y *= engineSpeed;
	
			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection,
					getPhysicsWorld().getBody("left_wheel").getPosition());
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection,
					getPhysicsWorld().getBody("right_wheel").getPosition());
			// Proportional steering: the motor speed is 2.5 times the remaining angle error.
			// Example: target 0.5 and current 0.1 give 1.0.
			mspeed = steeringAngle - leftJoint.getJointAngle();
			leftJoint.setMotorSpeed(mspeed*STEER_SPEED);
			
			mspeed = steeringAngle - rightJoint.getJointAngle();
			rightJoint.setMotorSpeed(mspeed*STEER_SPEED);
		if(!stopDummyCar){
			// The truck holds still while the car is within 3 units of it and on car_path, so it
			// never drives into a car crossing its lane.
			if(dis.distance(forDis1,forDis2,getPhysicsWorld().getBody("red_truck").getShapeList(),getPhysicsWorld().getBody("red_truck").getXForm(),getPhysicsWorld().getBody("car").getShapeList(),getPhysicsWorld().getBody("car").getXForm())<3f && getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("car_path")))
			   {	
				// truck waits while the car is close to it on its path
			    }else{
			    // After passing the last path point the truck jumps back to the first point and
			    // restarts the run.
			    if(index==size){
				   getPhysicsWorld().getBody("red_truck").setXForm(dummyCarPathPoints.get(0), 0);
				   yellowCarPosition=getPhysicsWorld().getBody("red_truck").getPosition();
				   index=0;
			   }
				 try {
					 // The heading is always 180 degrees, so each tick x drops by dummyCarSpeed /
					 // 30 and y stays the same; the sprite angle becomes 0.
					 initAngleDegree=180;
				 angle1=(float) (Math.toRadians(initAngleDegree));
				 visualObjectsMap.get("red_truck").setAngle((float)initAngleDegree-180);
				 getPhysicsWorld().getBody("red_truck").setXForm(yellowCarPosition, angle1);
					   yellowCarPosition.x=  yellowCarPosition.x + (float) (dummyCarSpeed * Math.cos(Math.toRadians(initAngleDegree)) * 1.0 / 30.0);
						yellowCarPosition.y = yellowCarPosition.y + (float) (dummyCarSpeed * Math.sin(Math.toRadians(initAngleDegree)) * 1.0 / 30.0);
				}catch (Exception e) {
				}
			   finally{
				// Moves on to the next waypoint once the body is within 0.5 units of the current
				// one.
				if (getPhysicsWorld().getBody("red_truck").getPosition()
						.sub(dummyCarPathPoints.get(index)).length() < 0.5f){
				 index++;				
				}
			   }	   
			   }	  
			  // Crossing the x band between image points 380 and 385 stops the truck and starts a
			  // 3000 ms pause.
			  if(getPhysicsWorld().getBody("red_truck").getPosition().x<convertImageToWorld(385f, 400f).x
						&& getPhysicsWorld().getBody("red_truck").getPosition().x>convertImageToWorld(380f, 400f).x){
					stopDummyCar=true;
					initTime = System.currentTimeMillis();
				}
			  
		}else{
			// Stays stopped until waitBeforeStart reports that 3000 ms have passed since the truck
			// stopped.
			stopDummyCar=waitBeforeStart(stopDummyCar, initTime, 3000);
		}			
		// The character freezes, without animation, while the car is within 3 units and on
		// blue_path; otherwise it keeps walking.
		if(dis.distance(forDis1,forDis2,getPhysicsWorld().getBody("orange_character").getShapeList(),getPhysicsWorld().getBody("orange_character").getXForm(),getPhysicsWorld().getBody("car").getShapeList(),getPhysicsWorld().getBody("car").getXForm())<3f && getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("blue_path")))
		{
		visualObjectsMap.get("orange_character").disableSpriteAnimation();
		}else{
		visualObjectsMap.get("orange_character").enableSpriteAnimation();
		if(index2==size2){
			   getPhysicsWorld().getBody("orange_character").setXForm(orangeCharacterPathPoints.get(0), 0);
			   orangeCharacterPosition=getPhysicsWorld().getBody("orange_character").getPosition();
			   index2=0;
		   }
			 try {
				 // Heads the character toward its current waypoint and steps orangeCharacterSpeed
				 // / 30 along that heading; the sprite angle is offset by 90 degrees.
				 initAngleDegree= ExtraFunctions.getMovementAngle(getPhysicsWorld().getBody("orange_character").getPosition(), orangeCharacterPathPoints.get(index2));
				 angle1=(float) (Math.toRadians(initAngleDegree));
				 visualObjectsMap.get("orange_character").setAngle((float)initAngleDegree+90);
				 getPhysicsWorld().getBody("orange_character").setXForm(orangeCharacterPosition, angle1);
					   orangeCharacterPosition.x=  orangeCharacterPosition.x + (float) (orangeCharacterSpeed * Math.cos(angle1) * 1.0 / 30.0);
							orangeCharacterPosition.y = orangeCharacterPosition.y + (float) (orangeCharacterSpeed * Math.sin(angle1) * 1.0 / 30.0);
			 }catch (Exception e) {
			  }
	   finally{
		if (getPhysicsWorld().getBody("orange_character").getPosition()
				.sub(orangeCharacterPathPoints.get(index2)).length() < 0.5f){
		 index2++;				
		}
	 }
		        	}
		    }     
			}	

	/**
	 * Returns true, meaning keep waiting, until more than interval milliseconds have passed since
	 * initTime, then false.
	 */
	private boolean waitBeforeStart(boolean stop, long initTime, int interval) {
		if(System.currentTimeMillis() - initTime > interval)
			return false;
		else
			return true;
	}

}
