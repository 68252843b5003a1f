/*
 * Runs one parking level on a JBox2D world: a car made of a pentagon chassis and four box wheels,
 * two traffic cars that slide left along a fixed lane, scenery obstacles and a parking target.
 * initPhysicalObjects builds the bodies and joints from the obstacle map and destination set
 * beforehand, and initVisualObjects loads textures. After that, each frame gameLogic applies
 * engine force, steering and traffic movement, updateObjectTransformation pans the view, runs the
 * clock and checks crashes and completion, and draw renders everything back to front. Touch input
 * from processGameTouchControls sets engineSpeed, steeringAngle and the pause and dialog flags
 * that those per-frame methods read. Outcomes leave through gameStateHandler as empty messages
 * with small integer codes.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.Distance;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.RevoluteJoint;

/**
 * All level state lives in instance fields that the physics step (gameLogic), the render path
 * (updateObjectTransformation, draw) and touch handling all read and write.
 */
public class CustomGameLevel_15 extends GameLevel {

	/**
	 * Start of the current traffic-car pause. It is reset when the silver car reaches its stop
	 * zone and is compared against 3000 ms by waitBeforeStart.
	 */
	private long initTime=System.currentTimeMillis();
	/* Game Designer :Parameters to specify car starting position,all wheel and chassis positions */
	private Vec2 car_starting_position=null;
	/**
	 * Wheel centres in world units, derived in initPhysicalObjects by rotating the fixed offsets
	 * below by carAngle around car_starting_position.
	 */
	private Vec2 leftRearWheelPosition =null;
	private Vec2 rightRearWheelPosition =null;
	private Vec2 leftFrontWheelPosition=null;
	private Vec2 rightFrontWheelPosition=null;

	/**
	 * Distance from the car centre to each wheel, sqrt(8.18) ≈ 2.86. With the angles below this
	 * puts the wheels at about (±2.2, ±1.82) in the car's frame, since 2.86·cos(0.69) ≈ 2.2 and
	 * 2.86·sin(0.69) ≈ 1.82.
	 */
	final float wheelDistanceRadius = (float) Math.sqrt(8.18f) ;
	/**
	 * atan(0.826) ≈ 0.69 rad places the front-left wheel ahead and to the left, and RIGHT_ANGLE
	 * mirrors it below the axis. Adding π moves both to the back, e.g. LEFT_REAR_ANGLE ≈ 2.45 rad
	 * gives (-2.2, +1.82).
	 */
	private final float LEFT_ANGLE = (float) Math.atan(1.9 / 2.3);
	private final float RIGHT_ANGLE= (float) Math.atan(-1.9 / 2.3);
	private final float LEFT_REAR_ANGLE = (float) (Math.atan(-1.9 / 2.3)+Math.PI);
	private final float RIGHT_REAR_ANGLE= (float) (Math.atan(1.9 / 2.3)+Math.PI);


		

	/* Game Programmer : Engine speed and SteerinAngle is only for Moving Car*/

	public float engineSpeed =0.0f;
	/* Game Designer : Angle of the car when restart*/
	private float carAngle;
	/* Game Programmer : Joint to rotate front wheels of a car*/
	private RevoluteJoint leftJoint ;
	private RevoluteJoint rightJoint ;
	/*Game Programmer : Set of GameLevel Object*/
	private HashMap<String, PhysicsObject> obstacles=null;
	/**
	 * Where the player car sprite is drawn relative to the screen centre: zero on an axis while
	 * the view can still follow the car, otherwise how far the car has gone past the pan limit.
	 */
	private Vec2 carChangedPostion=new Vec2();
	/**
	 * Offset added to world positions when drawing the background, parking area and traffic cars.
	 * It is the negated car centre, clamped to the pan limits.
	 */
	private Vec2 bgChangedPosition=new Vec2();
	private boolean isCollision=false;
	/**
	 * World centre of the last counted crash. It starts at (1000, 1000) so the first contact
	 * passes the distance test in checkCollision.
	 */
	private Vec2 pointOfCollision=new Vec2(1000f, 1000f);

	/**
	 * Lane waypoints for each traffic car. A car heads for the point at its index and is put back
	 * at point 0 after passing the last one.
	 */
	private ArrayList<Vec2> yellowCarPathPoints; 

	private ArrayList<Vec2> silverCarPathPoints; 
	/**
	 * Scratch outputs for Distance.distance, reused by every proximity test in gameLogic.
	 */
	private Vec2 forDis1=new Vec2();
	private Vec2 forDis2=new Vec2();
	private Distance dis;
	/**
	 * size and size2 hold the waypoint counts (2 each). index and index2 are the waypoints the
	 * yellow and silver cars are heading for.
	 */
	private int size,size2,index = 0,index2=0,initAngleDegree;
	/**
	 * Positions the traffic cars are placed at each tick; gameLogic advances these values itself
	 * instead of letting forces move the bodies.
	 */
	private Vec2 yellowCarPosition,silverCarPosition;
	private float angle1;

	/* Game Designer :Parameters to store the touched(Slide,Restart,Levelselection,back) points*/

	private Vec2 click;
	/**
	 * Latest steering-finger position in OpenGL coordinates. click is set when a finger lands on
	 * the steering and must be non-null before moves are handled.
	 */
	private Vec2 moved;

	/*Game designer: Position of the sliding side panel*/
	private Vec2 slidePosion=new Vec2(52f,0f);

	/*Game designer: Silver car speed*/
	private float silverCarSpeed=22f;
	/**
	 * Traffic speeds are applied as speed/30 per tick, so yellow moves 0.5 units and silver about
	 * 0.73 units each gameLogic call.
	 */
	private float yellowCarSpeed=15f;

	/*Game Design : To kill sideways velocity*/
	
	private float mspeed;
	/**
	 * Velocity is sampled at the wheel's local origin (0,0). The other two fields hold per-call
	 * results of killOrthogonalVelocity.
	 */
	private Vec2 killOrthoLocalPoint= new Vec2(0,0);
	private Vec2 killOrthoVelocity;
	private Vec2 killOrthoSidewaysAxis ;

	/*Game Designer :Tells whether keys pressed(forward/Reverse)*/

	private boolean keyPressed = false;

	/*Game Designer :Speed System*/

	private long lastTime=System.currentTimeMillis();
	
	/*Physics Designer: determines whether Game Started or not*/
	
	private boolean gameStarted=false;
	
	/*Game Programmer: Number of obstacles touched in the current check*/
	private short obstaclesCount=0;
	/*Game Designer : Boolean to determine whether the game completed or not */
	private boolean isGameCompleted;
	/**
	 * While a flag is true, its traffic car is held still and only waitBeforeStart is consulted.
	 */
	private boolean stopYellowCar=false;
	private boolean stopSilverCar=false;

	boolean callcomplete = true;

	/**
	 * Time of the most recent frame with obstacle contact. isCollision and gameCrash clear only
	 * after 1000 ms without contact.
	 */
	private long lastCollisionTime;
	
	/**
	 * Set on a counted crash so that draw shows the crash sprites; cleared when crash_2_sprite's
	 * frame reaches 19.
	 */
	private boolean makeFire;
	
	/**
	 * True while the car sits parked and uncrashed on the target. processGameTouchControls ignores
	 * every touch while it is set.
	 */
	private boolean showGameCompleteMessage;
	/**
	 * Set by a counted crash and cleared after a second without contact, or when the wrecked car's
	 * animation ends. Level completion is blocked while it is true.
	 */
	private boolean gameCrash=false;
	/**
	 * Target body description, consumed and set to null by createFinalDestination.
	 */
	private PhysicsObject finalDestination;
	/**
	 * Receives the outcome codes: 0 on completion (or on dismissing dilog_2 on level 5), 1 when
	 * level selection is confirmed, 2 when restart is confirmed, 3 when the wreck animation ends,
	 * and 5 from one more pause-menu control.
	 */
	private Handler gameStateHandler;
	
	public CustomGameLevel_15()
	{
	}

	/**
	 * Must run before gameLogic or updateObjectTransformation, because those look up the car,
	 * wheels, traffic cars and final_destination by name. The chassis and wheels have to exist
	 * before the joints that link them, which fixes the creation order below.
	 */
	@Override
	public void initPhysicalObjects(ArrayList<String> obstacles,float carPositionX,float carPositionY,float carAngle)
	{



		dis = new Distance();
		// The unpause path restores this same step, and pausing sets it to 0.
		getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
		

		try 
		{
			// A null or empty list raises a GameException that is caught right here, so
			// obstaclesName keeps whatever it held and loading carries on.
			if(obstacles!=null && obstacles.size()!=0 )
			{
				obstaclesName=obstacles;
			}
			else throw new GameException("Please pass obstacles as ArrayList");
		} 
		catch (GameException e)
		{
			e.getMessage();
		}

		// The start position arrives in image coordinates. Each wheel is then placed at
		// wheelDistanceRadius along its fixed angle plus carAngle; for example, carAngle 0 puts
		// the front-left wheel about (2.2, 1.82) from the start.
		car_starting_position = convertImageToWorld(carPositionX,carPositionY);
		this.carAngle=carAngle;
		leftRearWheelPosition=new Vec2((float)(car_starting_position.x+ wheelDistanceRadius*Math.cos(LEFT_REAR_ANGLE+carAngle)),(float)(car_starting_position.y+wheelDistanceRadius*Math.sin(LEFT_REAR_ANGLE+carAngle))); 
		rightRearWheelPosition=new Vec2((float)(car_starting_position.x+ wheelDistanceRadius*Math.cos(RIGHT_REAR_ANGLE+carAngle)),(float)(car_starting_position.y+wheelDistanceRadius*Math.sin(RIGHT_REAR_ANGLE+carAngle)));
		leftFrontWheelPosition=new Vec2((float)(car_starting_position.x + wheelDistanceRadius*Math.cos(LEFT_ANGLE+carAngle)), (float)(car_starting_position.y+wheelDistanceRadius*Math.sin(LEFT_ANGLE+carAngle)));
		rightFrontWheelPosition=new Vec2((float)(car_starting_position.x + wheelDistanceRadius*Math.cos(RIGHT_ANGLE+carAngle)), (float)(car_starting_position.y+wheelDistanceRadius*Math.sin(RIGHT_ANGLE+carAngle)));
		/**********************For Car Body*****************************************/
		createCarBody();
		/*****************************************************************************/

		/*******************Car Wheels********************************************/
		createWheels();
		/*****************************************************************************/

		getPhysicsWorld().getBody("car").setLinearDamping(1.5f);
		// Damping lets the car slow down by itself once engineSpeed drops to 0, which the
		// low-speed test in checkForLevelComplete needs before a park can count.
		getPhysicsWorld().getBody("car").setAngularDamping(1.2f);

		/************************Motor Joints************************************************/
		leftJoint= makeRevoluteJointCarLeftwheel();
		// The front wheels use revolute joints so gameLogic can turn them through motor speeds;
		// the rear wheels get prismatic joints instead.
		rightJoint = makeRevoluteJointCarRightwheel();
		/******************************************************************************************/

		makeJointCarRearWheel();
		/********************Green land Obj******************/
		createGreenLand();

		/*****************************************************/


		/*********************Final Destination******************************/
		createFinalDestination();
		/************************************************************************/

		/************************Moving Game Objects***********************************/
		createGameMoveableOjects();

		// Traffic cars get zero mass and are positioned by setXForm in gameLogic rather than by
		// forces. Their current positions become the starting point of that movement.
		getPhysicsWorld().getBody("silver_car").m_mass = 0f;
		silverCarPosition= getPhysicsWorld().getBody("silver_car").getPosition();
		getPhysicsWorld().getBody("yellow_car").m_mass = 0f;
		yellowCarPosition= getPhysicsWorld().getBody("yellow_car").getPosition();

	}


	/**
	 * Each traffic car gets a two-point lane on image row 356, running from the right side to just
	 * past the left edge, so both drive right to left.
	 */
	private void createGameMoveableOjects()
	{
		yellowCarPathPoints =new ArrayList<Vec2>(); 
		yellowCarPathPoints.add(convertImageToWorld(512,356));
		yellowCarPathPoints.add(convertImageToWorld(-1,356));
		size=yellowCarPathPoints.size();
		silverCarPathPoints =new  ArrayList<Vec2>();
		silverCarPathPoints.add(convertImageToWorld(522,356));
		silverCarPathPoints.add(convertImageToWorld(-5,356));
		size2=silverCarPathPoints.size();
	}

	/**
	 * Adds the target body once and then drops the description. If none was set, the GameException
	 * is caught and ignored, and the world is left without final_destination.
	 */
	private void createFinalDestination()
	{
		try {
			if(finalDestination!=null)
			{
				getPhysicsWorld().createBody("final_destination", finalDestination);
				finalDestination=null;
			}
			else
				throw new GameException("FinalDestination is null..set final destination on LevelConstructor class");
		} catch (GameException e) 
		{
		}

	}

	/**
	 * Creates one body per map entry under its key and then drops the map, so
	 * setGreenLandObjectMap must be called again before another initPhysicalObjects.
	 */
	private void createGreenLand()
	{
		Iterator<String> greenLandObjNameItr = obstacles.keySet().iterator();
		while(greenLandObjNameItr.hasNext()){
			String greenLandObjName=greenLandObjNameItr.next();
			getPhysicsWorld().createBody(greenLandObjName, obstacles.get(greenLandObjName));
		}
		obstacles=null;
	}

	/**
	 * Both rear wheels are tied to the chassis with identical prismatic joint arguments.
	 */
	private void makeJointCarRearWheel()
	{

		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("left_rear_wheel"),true,0,0);
		getPhysicsWorld().makePrismaticJoint(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("right_rear_wheel"),true,0,0);
	}

	private RevoluteJoint makeRevoluteJointCarRightwheel()
	{
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("right_wheel"), true,100,0);
	}

	private RevoluteJoint makeRevoluteJointCarLeftwheel()
	{
		return getPhysicsWorld().makeRevoluteJoints(getPhysicsWorld().getBody("car"), getPhysicsWorld().getBody("left_wheel"), true, 100, 0);
	}

	/**
	 * Builds the chassis from the five world-space vertices of createCarFromPositionAndAngle and
	 * registers it as "car", the name every other method looks up.
	 */
	private void createCarBody()
	{

		ArrayList<Vec2> vertices=createCarFromPositionAndAngle();

		PhysicsObject car=new PhysicsObject("polygon", vertices, null, 5.4f, 2.8f, carAngle, 0.07f, 0.0f, 1.0f, true, false);

		getPhysicsWorld().createBody("car",car);
	}

	/**
	 * All four wheels share the same box size and carAngle arguments; only their positions differ.
	 */
	private void createWheels()
	{
		PhysicsObject leftwheel=new PhysicsObject("box", null, leftFrontWheelPosition, 1.2f, 0.6f, carAngle, 0f, 0.0f, 1.0f,true,false);
		getPhysicsWorld().createBody("left_wheel", leftwheel);

		PhysicsObject rightwheel=new PhysicsObject("box", null, rightFrontWheelPosition, 1.2f, 0.6f, carAngle, 0f, 0.0f, 1.0f,true,false);
		getPhysicsWorld().createBody("right_wheel", rightwheel);

		PhysicsObject leftRearwheel=new PhysicsObject("box", null, leftRearWheelPosition, 1.2f, 0.6f, carAngle, 0f, 0.0f, 1.0f,true,false);
		getPhysicsWorld().createBody("left_rear_wheel", leftRearwheel);

		PhysicsObject rightRearwheel=new PhysicsObject("box", null, rightRearWheelPosition, 1.2f, 0.6f, carAngle, 0f, 0.0f, 1.0f,true,false);
		getPhysicsWorld().createBody("right_rear_wheel", rightRearwheel);
	}

	/**
	 * Loads the texture of every registered visual, looked up in visualTextureMap under the same
	 * key, plus any texts and dialogs. widthRatio and heightRatio are set first from the screen
	 * size.
	 */
	@Override
	public void initVisualObjects(GL10 gl, Context mContext,float width, float height)
	{
		System.gc();
		isGameCompleted = false;
		screenRespectRatio(width, height);

		Iterator<String> visualObjNameItr=visualObjectsMap.keySet().iterator();
		while(visualObjNameItr.hasNext())
		{
			String visualObjName = visualObjNameItr.next();
			visualObjectsMap.get(visualObjName).loadTexture(gl, mContext, visualTextureMap.get(visualObjName));
		}

		if(visualTextMap!=null)
		{

			Iterator<String> visualTextNameItr=visualTextMap.keySet().iterator();
			while(visualTextNameItr.hasNext())
			{
				String visualTextName = visualTextNameItr.next();
				visualTextMap.get(visualTextName).loadText(gl, mContext,null);
			}
		}
		if(visualDialogs!=null)
		{
			Iterator<String> visualDialogNameItr=visualDialogs.keySet().iterator();
			while(visualDialogNameItr.hasNext())
			{
				String visualDialogName = visualDialogNameItr.next();
				visualDialogs.get(visualDialogName).loadTexture(gl, mContext, visualTextureMap.get(visualDialogName));
			}
		}
		/*
		 * Setting the Time Colon here for only once
		 */
		visualObjectsMap.get("timer_colon").setPosition(colonPosition);

		System.gc();
	}

	/**
	 * Updates the visual objects' positions and angles from the physics world.
	 * Handles the Panning of Game Screen
	 */
	@Override
	public void updateObjectTransformation()
	{

		// Everything below is skipped while paused, so positions, the clock and the collision
		// checks freeze along with the physics step.
		if(!gamePlayPause)
		{
			/********************Game View********************/

			/**************Panning of Game Background***********************************/
			if(getPhysicsWorld().getBody("car").getWorldCenter().x< 16 && getPhysicsWorld().getBody("car").getWorldCenter().x > -16 )
			{
				// Between -16 and 16 the background moves opposite the car and the car stays
				// centred. Beyond that range the background is pinned and the car sprite moves
				// instead; for example, car x = 20 gives background -16 and car sprite x = 4.
				bgChangedPosition.x=-getPhysicsWorld().getBody("car").getWorldCenter().x;
				carChangedPostion.x=0;

			}
			else if( getPhysicsWorld().getBody("car").getWorldCenter().x <=-16 )
			{
				bgChangedPosition.x=16;
				carChangedPostion.x=getPhysicsWorld().getBody("car").getWorldCenter().x+16;
			}
			else if ( getPhysicsWorld().getBody("car").getWorldCenter().x >=16)
			{
				bgChangedPosition.x=-16;
				carChangedPostion.x=	getPhysicsWorld().getBody("car").getWorldCenter().x-16;

			}

			if(getPhysicsWorld().getBody("car").getWorldCenter().y < 1.5577449f && getPhysicsWorld().getBody("car").getWorldCenter().y > -32)
			{
				// Vertical panning works the same way between -32 and 1.5577449. For example, car
				// y = -35 pins the background at 32 and draws the car at -3.
				bgChangedPosition.y=-getPhysicsWorld().getBody("car").getWorldCenter().y;
				carChangedPostion.y=0;

			}
			else if ( getPhysicsWorld().getBody("car").getWorldCenter().y <=-32)
			{
				bgChangedPosition.y=32;
				carChangedPostion.y=	getPhysicsWorld().getBody("car").getWorldCenter().y+32;

			}
			else if ( getPhysicsWorld().getBody("car").getWorldCenter().y >=1.5577449f)
			{
				bgChangedPosition.y=-1.5577449f;
				carChangedPostion.y=	getPhysicsWorld().getBody("car").getWorldCenter().y-1.5577449f;

			}
			/************************************************************************************/
			/********************************Updating Game Object Positions**********************************/	

			/*************************Background and Car Position*******************/
			visualObjectsMap.get("world_background").setPosition(bgChangedPosition);
			visualObjectsMap.get("world_background").setAngle(0);

			visualObjectsMap.get("car").setPosition(carChangedPostion);
			// The sprite angle is the body angle plus carAngle, converted to degrees.
			visualObjectsMap.get("car").setAngle((float) Math.toDegrees(getPhysicsWorld().getBody("car").getAngle() + carAngle));
			/***************************************************************************************************/

			/************************Final Destination Position*********************************************/
			// parking_area is drawn at the target's world centre shifted by the pan offset, and is
			// left in place when no target body exists.
			if(getPhysicsWorld().getBody("final_destination")!=null)
				visualObjectsMap.get("parking_area").setPosition(getPhysicsWorld().getBody("final_destination").getWorldCenter().add(bgChangedPosition));

			/************************************Steering Position*********************************/

			visualObjectsMap.get("steering").setAngle((float) Math.toDegrees(leftJoint.getJointAngle() * (Math.PI / MAX_STEER_ANGLE)));

			/************************************************************************************************************/
			if(visualObjectsMap.get("crash_sprite")!=null)
				visualObjectsMap.get("crash_sprite").setPosition(carChangedPostion);
			if(visualObjectsMap.get("crash_2_sprite")!=null)
				visualObjectsMap.get("crash_2_sprite").setPosition(carChangedPostion);
			
			/******************************Quality Indicator**************************************************/
			
			if(visualObjectsMap.get("damage_indicator")!=null && visualObjectsMap.get("damage_indicator_text")!=null)
			{
				// The damage bar follows MainMenu.playerLife: 3 perfect, 2 dented, 1 damaged, 0
				// wrecked. Any other value leaves the bar as it was.
				if(MainMenu.playerLife==3)
				{
					visualObjectsMap.get("damage_indicator").setPosition(Constants.PERFECT);
					visualObjectsMap.get("damage_indicator_text").setID(0);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.PERFECT_TEXT);
				}else if(MainMenu.playerLife==2)
				{
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DENTED);
					visualObjectsMap.get("damage_indicator_text").setID(1);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DENTED_TEXT);
				}else if(MainMenu.playerLife==1)
				{
					visualObjectsMap.get("damage_indicator").setPosition(Constants.DAMAGED);
					visualObjectsMap.get("damage_indicator_text").setID(2);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.DAMAGED_TEXT);
				}else if(MainMenu.playerLife==0)
				{
					visualObjectsMap.get("damage_indicator").setPosition(Constants.WRECKED);
					visualObjectsMap.get("damage_indicator_text").setID(3);
					visualObjectsMap.get("damage_indicator_text").setPosition(Constants.WRECKED_TEXT);
				}
			}
			
			/************************************************************************************************/
			/****************************Time *************************************/
			/* gameTime is kept as minutes*100 + seconds */
			if(MenuScreen.currentLevel>=6)
			{
				// The clock ticks once on each frame that finds more than a second since lastTime,
				// and only on levels 6 and up. A seconds value of 59 rolls into the next minute,
				// e.g. 159 becomes 200.
				if ((System.currentTimeMillis()-lastTime) > 1000)
				{
					lastTime=System.currentTimeMillis();
					if(gameTime%100 == 59)
					{
						gameTime =(gameTime/100+ 1) *100;
					}
					else				
					{
						gameTime++;
					}

				}
			}

			// Traffic cars are drawn at their body positions plus the pan offset, like the parking
			// area.
			visualObjectsMap.get("yellow_car").setPosition(getPhysicsWorld().getBody("yellow_car").getPosition().add(bgChangedPosition));
			
			visualObjectsMap.get("silver_car").setPosition(getPhysicsWorld().getBody("silver_car").getPosition().add(bgChangedPosition));
			

			// Completion is tested before collisions, so on a frame with both, the gameCrash value
			// left by the previous frame decides completion.
			checkForLevelComplete();
			checkCollision();

	
			// Car sprite ID 3 is the last damage stage, and reaching it freezes physics with a
			// zero timestep.
			if(visualObjectsMap.get("car").getID() ==3) 
			{
				getPhysicsWorld().setTimestep(0);
			}
			// When the second crash animation reaches frame 19, the fire ends and the frame
			// resets. If the car is wrecked, message 3 is sent.
			if(visualObjectsMap.get("crash_2_sprite").getID()>=19)
			{
				makeFire=false;
				visualObjectsMap.get("crash_2_sprite").setID(0);
				if(visualObjectsMap.get("car").getID() ==3) 
				{
					gameCrash=false;					
					gameStateHandler.sendEmptyMessage(3);
				}

			}

			/****************************************************************************************************/
			/***************************Direction Indicator*********************************/
			visualObjectsMap.get("direction_indicator").setAngle(findDirection());

		}
	}

	/**
	 * Removes the sideways velocity of a wheel body
	 */

	private void killOrthogonalVelocity(Body targetBody )
	{

		// Projects the wheel's velocity at its local origin onto the first column of its rotation
		// (its local x axis) and sets that projection as the new velocity, so any component across
		// the axis is dropped. Example: axis (1, 0) and velocity (3, 2) give (3, 0).
		killOrthoVelocity = targetBody.getLinearVelocityFromLocalPoint(killOrthoLocalPoint); 
		// The clone matters because the next lines scale the vector in place, which would
		// otherwise change the body's own rotation matrix.
		killOrthoSidewaysAxis  = targetBody.getXForm().R.col1.clone();
		float temp = killOrthoVelocity.x * killOrthoSidewaysAxis.x + killOrthoVelocity.y * killOrthoSidewaysAxis.y;
		killOrthoSidewaysAxis.x = killOrthoSidewaysAxis.x * temp;
		killOrthoSidewaysAxis.y = killOrthoSidewaysAxis.y * temp;
		targetBody.setLinearVelocity(killOrthoSidewaysAxis); 
	}

	/**
	 * Touches are handled only while no completion message is showing. ACTION_DOWN tests controls
	 * against the first pointer only; extra fingers arrive through ACTION_POINTER_DOWN, and
	 * ACTION_UP resets driving input when the last finger lifts.
	 */
	@Override
	public void processGameTouchControls(MotionEvent event,MediaPlayer mplayer)
	{
		

		if(!showGameCompleteMessage)
		{
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:

				if(!gamePlayPause)
				{
					if(isForwordTouched3(event, 0)) // accelerator
					{
						gameStarted=true;
						keyPressed = true;
						
						// tapCount stops at 2. The first forward press after a reverse gives 250
						// and later presses give 350.
						if(tapCount < 2) 
						{
							tapCount+=1;
						}
						if(tapCount == 1) // One time switch from reverse to forward
						{
							engineSpeed=250f;
						}
						else if(tapCount == 2) // Double tap to forward button
						{
							engineSpeed=350f;
	
						}
	
	
	
					}else if(isBackOn1(event, 0)) // decelerator and reverser
					{
						gameStarted=true;
						keyPressed = true;

						// Reverse always sets -250 and clears tapCount, so the next forward press
						// starts again at 250.
						engineSpeed=-250f;
						tapCount=0;
						
	
					}
					
					else if( isSteeringTouched( event,0))
					{
						// Remembers which pointer steers and where it landed; ACTION_MOVE follows
						// only this pointer.
						activePointerId=event.getPointerId(0);
						click= convertTouchToOpenGL(event.getX(), event.getY());
					}
					
					else
					{
						// A touch on none of the driving controls clears the steering pointer.
						activePointerId=-1;
					}
				}
				
				// Pausing stops physics by zeroing the timestep and freezes the character sprites.
				// The pause flags are then checked in this same event.
				if(isControlClicked(event,0,"play_pause_button"))
				{
					gamePlayPause=true;
					getPhysicsWorld().setTimestep(0);
					if(visualObjectsMap.get("blue_character")!=null)
						visualObjectsMap.get("blue_character").disableSpriteAnimation();
					if(visualObjectsMap.get("orange_character")!=null)
						visualObjectsMap.get("orange_character").disableSpriteAnimation();

				}
				if(gamePlayPause)
				{
					// Play clears gamePlayPause and restores the running timestep only when no
					// confirmation dialog is pending.
					if(isPlayClicked(event,0))
					{
						if(!restartPressed && !levelSelectionPressed)
						{
							MainMenu.backPressedCount=0;
							gamePlayPause=false;
						}
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);
						
						if(visualObjectsMap.get("blue_character")!=null)
							visualObjectsMap.get("blue_character").enableSpriteAnimation();
						if(visualObjectsMap.get("orange_character")!=null)
							visualObjectsMap.get("orange_character").enableSpriteAnimation();

					}
					// Restart and level selection each open a confirmation only if neither is
					// already pending, so at most one of them is active.
					if(isRestartClicked(event,0))
					{

						if(!restartPressed && !levelSelectionPressed )
						{
							restartPressed=true;


						}

					}
					if(isLevelSelectorClicked(event,0))
					{
						if(!restartPressed && !levelSelectionPressed )
						levelSelectionPressed=true;
						
					}
					if(isVolumeClicked(event,0))
					{
						if(!restartPressed && !levelSelectionPressed )
						{
						// The sound control toggles the shared GameIntroScreen.isSound flag and
						// pauses or starts the given player to match.
						if(GameIntroScreen.isSound)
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
					if(isOpenFeintClicked(event,0))
					{
						if(!restartPressed && !levelSelectionPressed )
						{
						gameStateHandler.sendEmptyMessage(5);
						}
					}
				}
				// Answers to a pending confirmation: yes sends 2 for restart or 1 for level
				// selection, and no just closes the dialog.
				if(restartPressed)
				{
					if(isControlClicked(event,0,"yes_button"))
					{
						
						gameStateHandler.sendEmptyMessage(2);
						
					}
					else if(isControlClicked(event,0,"no_button"))
					{
						restartPressed=false;
					}

				}
				else if(levelSelectionPressed)
				{
					if(isControlClicked(event,0,"yes_button"))
					{
						gameStateHandler.sendEmptyMessage(1);
					}
					else if(isControlClicked(event,0,"no_button"))
					{
						levelSelectionPressed=false;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				try
				{ 
					// findPointerIndex gives -1 when the steering pointer is unset or gone. If
					// getX then throws for that index, the empty catch drops the move.
					int pointerIndex = event.findPointerIndex(activePointerId);
					if(click!=null)
					{
						
						if(isSteeringTouched( event, pointerIndex))//click single finger to move, update angle using click and move vector
						{
	
							moved= convertTouchToOpenGL(event.getX(pointerIndex),  event.getY(pointerIndex));
	
							processDoubleMotionMoveForSteeringControl(moved.x,moved.y);
						}
					}
				}
				catch (Exception e) 
				{
				}
				break;

			case MotionEvent.ACTION_UP:
				
				engineSpeed = 0; // stop car and reset all car steering variables when all finger up
				steeringAngle = 0;
				calculatedAngle = 0;
				keyPressed = false;
				activePointerId=-1;
				// A dialog closes only when it is visible and the lifting finger is on ok_button.
				// Closing dilog_2 on level 5 reports completion with message 0.
				if(visualDialogs!= null && visualDialogs.size()>0)
				{
					Iterator<String> visualDialogNameItr=visualDialogs.keySet().iterator();
					while(visualDialogNameItr.hasNext())
					{
						String visualDialogName = visualDialogNameItr.next();
						
							if(visualDialogs.get(visualDialogName).isVisible() && isControlClicked(event, 0, "ok_button"))
							{
								visualDialogs.get(visualDialogName).setVisibility(false);
								if(visualDialogName.equals("dilog_2") && MenuScreen.currentLevel==5){
									gameStateHandler.sendEmptyMessage(0);
								}
							}
						
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN: // a further finger touches the screen
			{
				// Extracts the index of the finger that changed from the action bits; for example,
				// action 0x0105 with mask 0xff00 and shift 8 gives index 1.
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);

				if(!gamePlayPause)
				{
					if(isForwordTouched3(event, pointerIndex)) // accelerator
					{
						gameStarted=true;
						keyPressed = true;

						if(tapCount < 2) 
						{
							tapCount+=1;
						}
						if(tapCount == 1) // One time switch from reverse to forward
						{
							engineSpeed=250f;

						}
						else if(tapCount == 2) // Double tap to forward button
						{

							engineSpeed=350f;

						}



					}else if(isBackOn1(event, pointerIndex)) // decelerator and reverser
					{
						gameStarted=true;
						keyPressed = true;
						engineSpeed=-250f;
						tapCount=0;

					}
					// Unlike ACTION_DOWN, steering is tested even when a pedal was hit, so one new
					// finger can both drive and steer where the areas overlap.
					if(isSteeringTouched(event, pointerIndex))
					{

						click= convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
						activePointerId=pointerId;
					}
				}
				
				// Pause handling repeats the ACTION_DOWN logic for the new finger.
				if(isControlClicked(event,pointerIndex,"play_pause_button"))
				{
					gamePlayPause=true;
					getPhysicsWorld().setTimestep(0.f);
					if(visualObjectsMap.get("blue_character")!=null)
						visualObjectsMap.get("blue_character").disableSpriteAnimation();
					if(visualObjectsMap.get("orange_character")!=null)
						visualObjectsMap.get("orange_character").disableSpriteAnimation();

				}
				
				if(gamePlayPause)
				{
					if( isPlayClicked(event,pointerIndex) )
					{
						if(!restartPressed && !levelSelectionPressed)
							gamePlayPause=false;
						if (!gamePlayPause) getPhysicsWorld().setTimestep(PhysicsWorld.TIME_STEP);

					
						if(visualObjectsMap.get("blue_character")!=null)
							visualObjectsMap.get("blue_character").enableSpriteAnimation();
						if(visualObjectsMap.get("orange_character")!=null)
							visualObjectsMap.get("orange_character").enableSpriteAnimation();

					}
					if(isRestartClicked(event,pointerIndex))
					{
						if(!restartPressed && !levelSelectionPressed )
							restartPressed=true;


					}
					if(isLevelSelectorClicked(event,pointerIndex))
					{
						if(!restartPressed && !levelSelectionPressed )
						levelSelectionPressed=true;


					}
					if(isVolumeClicked(event, pointerIndex))
					{
						if(!restartPressed && !levelSelectionPressed )
						{
						if(GameIntroScreen.isSound)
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
					if(isOpenFeintClicked(event,pointerIndex))
					{
						if(!restartPressed && !levelSelectionPressed )
						{
						gameStateHandler.sendEmptyMessage(5);
						}
					}

				}
				if(restartPressed)
				{
					if(isControlClicked(event,pointerIndex,"yes_button"))
					{

						gameStateHandler.sendEmptyMessage(2);

					}
					else if(isControlClicked(event,pointerIndex,"no_button"))
					{
						restartPressed=false;
					}

				}
				else if(levelSelectionPressed)
				{
					if(isControlClicked(event,pointerIndex,"yes_button"))
					{
						gameStateHandler.sendEmptyMessage(1);
					}
					else if(isControlClicked(event,pointerIndex,"no_button"))
					{
						levelSelectionPressed=false;
					}
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: // When second finger is up, reset the accelerator
			{
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);

				// Lifting the steering finger stops ACTION_MOVE from following it. Lifting over a
				// pedal cuts the engine, and lifting over the steering recentres it.
				if(pointerId==activePointerId)
					activePointerId=-1;
				if(isForwordTouched3(event, pointerIndex))
				{	
					keyPressed=false;
					engineSpeed=0f;
				}
				else if(isBackOn1(event, pointerIndex))
				{
					keyPressed=false;
					engineSpeed=0f;
				}
				if(isSteeringTouched(event, pointerIndex))
				{
					steeringAngle = 0;
					calculatedAngle =0f;
				}
				break;
			}
			}
		}
	}

	/**
	 * Hit test for the steering wheel in OpenGL coordinates. The box reaches width/0.8 and
	 * height/0.8 on each side of its centre; for example, width 8 accepts x within ±10 of the
	 * centre, with the edges excluded.
	 */
	private boolean isSteeringTouched(MotionEvent event,int pointerIndex)
	{
		Vec2 eventValue= convertTouchToOpenGL(event.getX(pointerIndex), event.getY(pointerIndex));
		float effectiveSliderXMin = visualObjectsMap.get("steering").getPosition().x - (visualObjectsMap.get("steering").getWidth()/0.8f);
		float effectiveSliderXMax = visualObjectsMap.get("steering").getPosition().x + (visualObjectsMap.get("steering").getWidth()/0.8f);
		float effectiveSliderYMin= visualObjectsMap.get("steering").getPosition().y - (visualObjectsMap.get("steering").getHeight()/0.8f);
		float effectiveSliderYMax= visualObjectsMap.get("steering").getPosition().y + (visualObjectsMap.get("steering").getHeight()/0.8f);

		boolean sliderConditionX0 = eventValue.x> effectiveSliderXMin && eventValue.x< effectiveSliderXMax;
		boolean sliderConditionY0 = eventValue.y> effectiveSliderYMin && eventValue.y< effectiveSliderYMax;
		return  sliderConditionX0 && sliderConditionY0;
	}

	/** Game Renderer  and Game Screen */

	@Override
	public void draw(GL10 gl)
	{
		

		// Drawing runs back to front: background, parking area, wheels, car, traffic cars, marker,
		// fire, controls, clock, damage bar, menu and dialogs. Later draws cover earlier ones.
		visualObjectsMap.get("world_background").draw(gl); // draw ground

		if(visualObjectsMap.get("parking_area")!=null)
			visualObjectsMap.get("parking_area").draw(gl);
		// A single car_wheel sprite is moved and redrawn for each wheel. It uses the same radius
		// and angles as initPhysicalObjects, around the car's screen position at its current body
		// angle plus carAngle, while the sprite angle comes from the wheel body itself.
		visualObjectsMap.get("car_wheel").setPosition(new Vec2((float)(carChangedPostion.x+wheelDistanceRadius * Math.cos(LEFT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle)),(float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(LEFT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees((getPhysicsWorld().getBody("left_wheel").getAngle())));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(new Vec2((float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(RIGHT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle)), (float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(RIGHT_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees((getPhysicsWorld().getBody("right_wheel").getAngle())));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(new Vec2((float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(LEFT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle)), (float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(LEFT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees((getPhysicsWorld().getBody("left_rear_wheel").getAngle())));
		visualObjectsMap.get("car_wheel").draw(gl);

		visualObjectsMap.get("car_wheel").setPosition(new Vec2((float)(carChangedPostion.x+wheelDistanceRadius*Math.cos(RIGHT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle)), (float)(carChangedPostion.y+wheelDistanceRadius*Math.sin(RIGHT_REAR_ANGLE+getPhysicsWorld().getBody("car").getAngle()+carAngle))));
		visualObjectsMap.get("car_wheel").setAngle((float) Math.toDegrees((getPhysicsWorld().getBody("right_rear_wheel").getAngle()) ));
		visualObjectsMap.get("car_wheel").draw(gl);
		visualObjectsMap.get("car").draw(gl);
		visualObjectsMap.get("yellow_car").draw(gl);
		visualObjectsMap.get("silver_car").draw(gl);

		
		// The "you" marker shows until the first pedal press. Its heading flips to 0 once it is
		// left of x = -20 and back to 180 otherwise, so it sways around that line.
		if(visualObjectsMap.get("you")!=null && !gameStarted)
		{
			visualObjectsMap.get("you").draw(gl);
			if(visualObjectsMap.get("you").getPosition().x< -20)
			{
				visualObjectsMap.get("you").getVelocity().setDirection(0);
			}

			else
			{
				visualObjectsMap.get("you").getVelocity().setDirection(180);
			}	
			
		}

		if(makeFire)
		{
			visualObjectsMap.get("crash_sprite").draw(gl);
			visualObjectsMap.get("crash_2_sprite").draw(gl);
		}

		/**********************User controls*************************************/
		visualObjectsMap.get("steering").draw(gl);
		visualObjectsMap.get("acc_back").draw(gl); // Images for both forward and back button

		/********************Time Counter*********************************************/
		visualObjectsMap.get("timer_image").draw(gl);
		drawTimeCounter(gl);

		if(visualObjectsMap.get("damagebar")!=null && visualObjectsMap.get("damage_indicator")!=null && visualObjectsMap.get("damage_indicator_text")!=null)
		{
			visualObjectsMap.get("damagebar").draw(gl);
			visualObjectsMap.get("damage_indicator").draw(gl);
			visualObjectsMap.get("damage_indicator_text").draw(gl);
		}
		// A system back press pauses the game just like the pause button, then the flag is
		// cleared.
		if(MainMenu.backPressed)
		{
			gamePlayPause=true;
			getPhysicsWorld().setTimestep(0.f);
			MainMenu.backPressed=false;
		}
		/****************************Menu Buttons***************************************/
		if(gamePlayPause)
		{
			visualObjectsMap.get("transparent_bg").draw(gl);
			// The side panel slides in by 0.5 per frame from x = 52 to 36, which takes 32 frames;
			// unpausing snaps it back to 52.
			if(slidePosion.x>36)
			{
			
				slidePosion.x-=0.5f;
			
			}
			visualObjectsMap.get("side_panel").setPosition(slidePosion);

			visualObjectsMap.get("side_panel").draw(gl);
			
			
			if(visualObjectsMap.get("sound_button")!=null)
			{
				if(!GameIntroScreen.isSound)
				{
					visualObjectsMap.get("sound_button").setID(0);
				}else
				{
					visualObjectsMap.get("sound_button").setID(1);
				}
				visualObjectsMap.get("sound_button").setPosition(slidePosion);
				visualObjectsMap.get("sound_button").draw(gl);
			}
			MainMenu.backPressed=false;
		}
		else
		{
			visualObjectsMap.get("play_pause_button").draw(gl);
			
			slidePosion.x=52f;
			

		}
		/****		Direction indicator Image******/


		if(distanceCarParkingArea.distance(distanceVal1, distanceVal2,getPhysicsWorld().getBody("car").getShapeList(),getPhysicsWorld().getBody("car").getXForm(),getPhysicsWorld().getBody("final_destination").getShapeList(),getPhysicsWorld().getBody("final_destination").getXForm())>35)
		{
			// The direction arrow is drawn only while the car's shapes are more than 35 units from
			// the target's shapes.
			visualObjectsMap.get("direction_indicator").draw(gl);
		}
		
		// A pending restart confirmation is drawn in preference to a level-selection one.
		if(restartPressed)
		{
			visualObjectsMap.get("restart_dialog").draw(gl);

			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);
		}else if(levelSelectionPressed)
		{
			visualObjectsMap.get("level_selection_dialog").draw(gl);

			visualObjectsMap.get("yes_button").draw(gl);
			visualObjectsMap.get("no_button").draw(gl);

		}
	}

	/**
	 * Counts at most one touching obstacle per frame. A new crash needs contact, no crash already
	 * active, and the car moved more than 0.001 from the last crash point; it then starts the
	 * fire, sets gameCrash and costs a life. On levels above 4 with lives left, the car sprite
	 * becomes 4 - playerLife before the decrement, so 3 lives gives sprite 1 and 1 life gives the
	 * wrecked sprite 3.
	 */
	private void checkCollision()
	{

		for(String obstacleName:obstaclesName)
		{
			if(getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody(obstacleName)))
			{
				obstaclesCount++;
				break;
			}
		}
		if(obstaclesCount>0)
		{			
			lastCollisionTime=System.currentTimeMillis();
			if(!isCollision && getPhysicsWorld().getBody("car").getWorldCenter().sub(pointOfCollision).length()>0.001)
			{
				isCollision=true;
				pointOfCollision=getPhysicsWorld().getBody("car").getWorldCenter().clone();
				makeFire=true;
				gameCrash=true;
				if(MenuScreen.currentLevel>4)
				{
					if(MainMenu.playerLife>0)
					{
						MainMenu.currentCarId=4 - MainMenu.playerLife;
						visualObjectsMap.get("car").setID(MainMenu.currentCarId);
					}

				}
				MainMenu.playerLife--;
			}

		}
		else
		{

			// After a full second without contact, a later hit can count as a new crash.
			if(System.currentTimeMillis()-lastCollisionTime>1000)
			{
				isCollision=false;
				gameCrash=false;
			}

		}
		// Reset so that each call starts counting from zero.
		obstaclesCount=0;
	}


	/**
	 * Screen-to-world ratios for a 96 by 60 unit view; for example, a 960-pixel width gives
	 * widthRatio 10.
	 */
	private void screenRespectRatio(float width,float height)
	{
		widthRatio=width / 96.0f;
		heightRatio=height / 60.0f;
	}

	/**
	 * Returns null once initPhysicalObjects has consumed the map.
	 */
	public HashMap<String, PhysicsObject> getGreenLandObjectMap() {
		return obstacles;
	}

	public void setGreenLandObjectMap(
			HashMap<String, PhysicsObject> greenLandObjectMap) {
		this.obstacles=greenLandObjectMap;
	}

	public void setFinalDestination(PhysicsObject finalDestination) {
		this.finalDestination = finalDestination;
	}

	/**
	 * Returns null after createFinalDestination has built the target body.
	 */
	public PhysicsObject getFinalDestination() {
		return finalDestination;
	}

	/**
	 * Must be set before any path that sends a message runs, since those paths call it without a
	 * null check.
	 */
	public void setGameStateHandler(Handler gameStateHandler) {
		this.gameStateHandler = gameStateHandler;
	}


	/**
	 * The car counts as parked when all four wheel bodies touch the target, no pedal is held, and
	 * both velocity components of the car are at most 0.5. An uncrashed park raises
	 * showGameCompleteMessage, and isGameCompleted makes the score update run only once. Message 0
	 * goes out only while the car sprite is below the wrecked stage 3.
	 */
	private void checkForLevelComplete()
	{
		if(getPhysicsWorld().getBody("final_destination")!=null && 
				( getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_wheel"))  )
				&& ( getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_wheel")) )
				&& ( getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("left_rear_wheel")) )
				&& ( getPhysicsWorld().getBody("final_destination").isTouching(getPhysicsWorld().getBody("right_rear_wheel")) )

				&& (keyPressed == false) 
				&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().x) <= 0.5f
				&& Math.abs(getPhysicsWorld().getBody("car").getLinearVelocity().y) <= 0.5f
				)
		{
			if (!gameCrash ) 
			{
				showGameCompleteMessage=true;
			}
			{
				
				
				if (!gameCrash && !isGameCompleted) 
				{
	
					// Converts minutes*100+seconds into seconds, e.g. 205 becomes 2*60+5 = 125.
					// Values below 100 are already seconds.
					int calculatedTime=0;
					if(gameTime>=100)
					{
						int counter=gameTime/100;
						int time=gameTime-(counter*100);
						calculatedTime=(counter*60) + time;
					}
					else
					{
						calculatedTime=gameTime;					
					}
					{
	
						// The score loses one point per second and is then multiplied by 10, or
						// set to 0 if not positive. For example, 500 minus 125 gives 3750.
						MainMenu.currentScore-=calculatedTime;						
						if(MainMenu.currentScore > 0){
							MainMenu.currentScore = (MainMenu.currentScore * 10);
						}else{
							MainMenu.currentScore =0;
						}
					}
					isGameCompleted=true;
					if(visualObjectsMap.get("car").getID() <3)
					{
						gameStateHandler.sendEmptyMessage(0);
					}
				}
			}

		}
		else
		{
			// Leaving the target hides the message, so touches are handled again.
			showGameCompleteMessage=false;
		}
	}

	/**
	 * Returns the chassis outline in world space. The local points (-4.8, 2.18), (-4.8, -2.18),
	 * (4, -2.18), (4.8, 0) and (4, 2.18) are each written as a radius and angle, rotated by
	 * carAngle and shifted to the start position. The radii are the points' lengths, e.g.
	 * sqrt(4.8² + 2.18²) = sqrt(27.7924). The points run counterclockwise, with the pointed end on
	 * +x.
	 */
	private ArrayList<Vec2> createCarFromPositionAndAngle()
	{
		float ang1=(float) (Math.atan2(2.18f,-4.8f) + carAngle);
		float ang2=(float) (Math.atan2(-2.18f,-4.8f) + carAngle);
		float ang3=(float) Math.atan2(-2.18f, 4f) + carAngle;
		float ang4=(float) Math.atan2(0, 4.8f) + carAngle;
		float ang5=(float) Math.atan2(2.18f, 4f)+ carAngle;

		ArrayList<Vec2> vertices = new ArrayList<Vec2>() ;
		vertices.add(new Vec2((float)(car_starting_position.x+ (Math.sqrt(27.7924)*Math.cos(ang1)) ),(float)(car_starting_position.y+ (Math.sqrt(27.7924)*Math.sin(ang1)) )));
		
		vertices.add(new Vec2((float)(car_starting_position.x+ (Math.sqrt(27.7924)*Math.cos(ang2)) ),(float)(car_starting_position.y+ (Math.sqrt(27.7924)*Math.sin(ang2)) )));
		vertices.add(new Vec2((float)(car_starting_position.x+ (Math.sqrt(20.7524)*Math.cos(ang3)) ),(float)(car_starting_position.y+ (Math.sqrt(20.7524)*Math.sin(ang3)) )));
		vertices.add(new Vec2((float)(car_starting_position.x+ (Math.sqrt(23.04)*Math.cos(ang4)) ),(float)(car_starting_position.y+ (Math.sqrt(23.04)*Math.sin(ang4)) )));
		vertices.add(new Vec2((float)(car_starting_position.x+ (Math.sqrt(20.7524)*Math.cos(ang5)) ),(float)(car_starting_position.y+ (Math.sqrt(20.7524)*Math.sin(ang5)) )));

		return vertices;
	}
	
	/**
	 * Per tick while not paused: strip each wheel's velocity down to its local x axis, push the
	 * front wheels along that axis with force engineSpeed, move the traffic cars, and turn the
	 * front joints toward steeringAngle.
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
			// The force is the wheel's local x axis scaled by engineSpeed and applied at the wheel
			// centre; for example, axis (0, 1) with 350 gives (0, 350). With engineSpeed 0 nothing
			// is pushed.
			Vec2 ldirection=getPhysicsWorld().getBody("left_wheel").getXForm().R.col1.clone();
			ldirection.x*=engineSpeed;
			ldirection.y*=engineSpeed;
			Vec2 rdirection=getPhysicsWorld().getBody("right_wheel").getXForm().R.col1.clone();
			rdirection.x*=engineSpeed;
			rdirection.y*=engineSpeed;

			getPhysicsWorld().getBody("left_wheel").applyForce(ldirection, getPhysicsWorld().getBody("left_wheel").getPosition());
			getPhysicsWorld().getBody("right_wheel").applyForce(rdirection, getPhysicsWorld().getBody("right_wheel").getPosition());

			/********************************************************************************/

			if(!stopYellowCar)
				{
					// yellow car waits while the player's car is close and on the car path, or while it is close behind the silver car
					if(dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("yellow_car").getShapeList(), 
							getPhysicsWorld().getBody("yellow_car").getXForm(), 
							getPhysicsWorld().getBody("car").getShapeList(), 
							getPhysicsWorld().getBody("car").getXForm()) < 5.0f &&		
							getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("car_path")))
					;				
	        	else if(dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("yellow_car").getShapeList(), 
						getPhysicsWorld().getBody("yellow_car").getXForm(), 
						getPhysicsWorld().getBody("silver_car").getShapeList(), 
						getPhysicsWorld().getBody("silver_car").getXForm()) < 5.0f &&  
						(getPhysicsWorld().getBody("yellow_car").getPosition().x > getPhysicsWorld().getBody("silver_car").getPosition().x))
					;
				else
 				{
					// After the last waypoint the car is put back at point 0 with angle 0, and its
					// tracked position is read again.
					if(index==size)
					{	
						getPhysicsWorld().getBody("yellow_car").setXForm(yellowCarPathPoints.get(0),0);
						yellowCarPosition=getPhysicsWorld().getBody("yellow_car").getPosition();
						index=0;
					}

					try 
					{
						// The heading is fixed at 180°, so each tick moves the tracked position by
						// -15/30 = -0.5 in x and effectively 0 in y. The body is placed before the
						// position advances, and the sprite angle stays at 0.
						initAngleDegree =180;
						angle1 =(float) Math.toRadians(initAngleDegree);
						visualObjectsMap.get("yellow_car").setAngle(initAngleDegree-180);
						getPhysicsWorld().getBody("yellow_car").setXForm(yellowCarPosition,angle1);
						yellowCarPosition.x += (float) (yellowCarSpeed * Math.cos(Math.toRadians(initAngleDegree)) * 1.0 / 30.0);
						yellowCarPosition.y += (float) (yellowCarSpeed * Math.sin(Math.toRadians(initAngleDegree)) * 1.0 / 30.0);
					} 
					catch (Exception e)
					{
					}
					finally
					{
						// Coming within 0.5 of the current waypoint moves the target to the next
						// one.
						if(getPhysicsWorld().getBody("yellow_car").getPosition().sub(yellowCarPathPoints.get(index)).length() < 0.5f)
							index++;
					}
				}
			}
			else
			{
				// Stays stopped until more than 3000 ms have passed since initTime, which the
				// silver car's stop also resets.
				stopYellowCar=waitBeforeStart(stopYellowCar, initTime, 3000);

			}
			
			
			if(!stopSilverCar)
				{
					// silver car waits while the player's car is close and on the car path, or while it is close behind the yellow car
					if(dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("silver_car").getShapeList(), 
							getPhysicsWorld().getBody("silver_car").getXForm(), 
							getPhysicsWorld().getBody("car").getShapeList(), 
							getPhysicsWorld().getBody("car").getXForm()) < 5.0f
							&& getPhysicsWorld().getBody("car").isTouching(getPhysicsWorld().getBody("car_path")))
					;
				else if(dis.distance(forDis1, forDis2, getPhysicsWorld().getBody("yellow_car").getShapeList(), 
							getPhysicsWorld().getBody("yellow_car").getXForm(), 
							getPhysicsWorld().getBody("silver_car").getShapeList(), 
							getPhysicsWorld().getBody("silver_car").getXForm()) < 5.0f 
							&& (getPhysicsWorld().getBody("yellow_car").getPosition().x < getPhysicsWorld().getBody("silver_car").getPosition().x))
					;
				
	        	else
				{
					// The silver car follows the same waypoint loop at 22/30 ≈ 0.73 units per
					// tick.
					if(index2==size2)
					{	
						getPhysicsWorld().getBody("silver_car").setXForm(silverCarPathPoints.get(0),0);
						silverCarPosition=getPhysicsWorld().getBody("silver_car").getPosition();
						index2=0;
					}
					
					try 
					{
						initAngleDegree =180;
						angle1 =(float) Math.toRadians(initAngleDegree);
						visualObjectsMap.get("silver_car").setAngle(initAngleDegree-180);
						getPhysicsWorld().getBody("silver_car").setXForm(silverCarPosition,angle1);
						silverCarPosition.x += (float) (silverCarSpeed * Math.cos(Math.toRadians(initAngleDegree)) * 1.0 / 30.0);
						silverCarPosition.y += (float) (silverCarSpeed * Math.sin(Math.toRadians(initAngleDegree)) * 1.0 / 30.0);
					} 
					catch (Exception e)
					{
					}
					finally
					{
						if(getPhysicsWorld().getBody("silver_car").getPosition().sub(silverCarPathPoints.get(index2)).length() < 0.5f)
							index2++;
					}
				}
				// Between image x 330 and 340 on the lane, the silver car halts and restarts the
				// 3000 ms wait from the current time.
				if(getPhysicsWorld().getBody("silver_car").getPosition().x < convertImageToWorld(340, 356).x &&
						getPhysicsWorld().getBody("silver_car").getPosition().x > convertImageToWorld(330, 356).x)
				{
					stopSilverCar=true;
					initTime=System.currentTimeMillis();
				}
			}
			else
			{
				stopSilverCar=waitBeforeStart(stopSilverCar, initTime, 3000);

			}
						
			// Proportional steering: the motor speed is 2.5 times the gap between the wanted
			// steeringAngle and the joint's angle, so the wheel slows as it closes in. Example:
			// target 0.5 with the joint at 0.1 gives 1.0.
			mspeed = (steeringAngle - leftJoint.getJointAngle());
			leftJoint.setMotorSpeed(mspeed * STEER_SPEED);

			mspeed = (steeringAngle - rightJoint.getJointAngle());
			rightJoint.setMotorSpeed(mspeed * STEER_SPEED);
		}
	}	


	/**
	 * Returns true while no more than interval ms have passed since initTime, e.g. 3000 ms after
	 * it with interval 3000, and false after that.
	 */
	private boolean waitBeforeStart(boolean stop,long initTime,int interval)
	{
		if(System.currentTimeMillis()-initTime<=interval)
			return true;
		else
			return false;
	}


}
