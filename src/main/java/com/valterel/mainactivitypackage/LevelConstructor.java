package com.valterel.mainactivitypackage;

import android.os.Handler;

import com.valterel.level.BaseGameLevel;
import com.valterel.level.GameLevel;
import com.valterel.level.customgamelevels.CustomGameLevel_10;
import com.valterel.level.customgamelevels.CustomGameLevel_11;
import com.valterel.level.customgamelevels.CustomGameLevel_12;
import com.valterel.level.customgamelevels.CustomGameLevel_13;
import com.valterel.level.customgamelevels.CustomGameLevel_14;
import com.valterel.level.customgamelevels.CustomGameLevel_15;
import com.valterel.level.customgamelevels.CustomGameLevel_16;
import com.valterel.level.customgamelevels.CustomGameLevel_9;
import com.valterel.level.customgamelevels.CustomeGameLevel;
import com.valterel.level.customgamelevels.IntroScreen;
import com.valterel.physics.object.PhysicsObject;
import com.valterel.renderer.DrawableObject;
import com.valterel.utils.Velocity;
import com.wlnd.valterel1.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.jbox2d.common.Vec2;

/**
 * Builds the intro scene and the sixteen levels: each level's sprites, textures, texts, dialogs,
 * obstacle bodies, destination and the car's start.
 */
public class LevelConstructor {

	private static LevelConstructor instance;

	public static LevelConstructor getInstance() {
		if (instance == null)
			instance = new LevelConstructor();
		return instance;
	}

	/** Image point (0..512, y down) to world (-64..64, y up), as GameLevel.convertImageToWorld. */
	static Vec2 img(float x, float y) {
		return new Vec2(x / 4 - 64, 64 - y / 4);
	}

	/** Static box from an image rectangle: centre (cx, cy), full size (w, h) in image pixels, angle in degrees. */
	static PhysicsObject box(float cx, float cy, float w, float h, float deg, boolean sensor) {
		return new PhysicsObject(PhysicsObject.BOX_SHAPE, null, img(cx, cy), w / 8, h / 8,
				(float) Math.toRadians(deg), 0.2f, 0.5f, 0, false, sensor);
	}

	/** Dynamic circle (a pedestrian) at image (cx, cy) with radius r in image pixels. */
	static PhysicsObject circle(float cx, float cy, float r) {
		return new PhysicsObject(PhysicsObject.CIRCLE_SHAPE, img(cx, cy), r / 4, 0.2f, 0.5f, 1, true, false);
	}

	/** Dynamic box (a car or bike the level moves itself) centred at image (cx, cy), full size (w, h) in image pixels. */
	static PhysicsObject mover(float cx, float cy, float w, float h) {
		return new PhysicsObject(PhysicsObject.BOX_SHAPE, null, img(cx, cy), w / 8, h / 8, 0, 0.2f, 0.5f, 1, true, false);
	}

	/** Where CustomeGameLevel's camera first shows a car that starts at image (x, y). */
	static Vec2 view(float x, float y) {
		Vec2 p = img(x, y);
		p.x = p.x > 16 ? p.x - 16 : p.x < -16 ? p.x + 16 : 0;
		p.y = p.y >= 1.5577449f ? p.y - 1.5577449f : p.y <= -32 ? p.y + 32 : 0;
		return p;
	}

	/** One level's sprites, textures, dialogs, bodies and obstacle names while it is being built. */
	static final class Scene {
		final HashMap<String, DrawableObject> sprites = new HashMap<String, DrawableObject>();
		final HashMap<String, ArrayList<Integer>> textures = new HashMap<String, ArrayList<Integer>>();
		HashMap<String, DrawableObject> dialogs;
		final HashMap<String, PhysicsObject> bodies = new HashMap<String, PhysicsObject>();
		final ArrayList<String> obstacles = new ArrayList<String>();
		PhysicsObject dest;

		/** Sprite at view (x, y) with half-size (w, h) and n frames, frame i showing ids[i % ids.length]. */
		DrawableObject frames(String name, float x, float y, float w, float h, int n, int... ids) {
			DrawableObject o = new DrawableObject(true, new Vec2(x, y), 0);
			o.setWidthHeight(w, h);
			ArrayList<Integer> f = new ArrayList<Integer>();
			for (int i = 0; i < Math.max(n, ids.length); i++)
				f.add(ids[i % ids.length]);
			sprites.put(name, o);
			textures.put(name, f);
			return o;
		}

		DrawableObject sprite(String name, float x, float y, float w, float h, int... ids) {
			return frames(name, x, y, w, h, ids.length, ids);
		}

		/** Sprite that plays its n frames at fps. */
		DrawableObject anim(String name, float x, float y, float w, float h, float fps, int n, int... ids) {
			DrawableObject o = frames(name, x, y, w, h, n, ids);
			o.setFrameRate(fps);
			o.enableSpriteAnimation();
			return o;
		}

		/** Dialog centred a little above the middle; its texture goes under the same name. */
		DrawableObject dialog(String name, int id, boolean visible) {
			if (dialogs == null)
				dialogs = new HashMap<String, DrawableObject>();
			dialogs.put(name, frames(name, 0, 2, 22, 14, 1, id));
			sprites.remove(name);
			dialogs.get(name).setVisiblity(visible);
			sprite("ok_button", 0, -8, 4, 2.5f, R.drawable.lvl_ok);
			return dialogs.get(name);
		}

		/** Registers a body; obstacle ones are also listed for the collision checks. */
		PhysicsObject body(String name, boolean obstacle, PhysicsObject o) {
			bodies.put(name, o);
			if (obstacle)
				obstacles.add(name);
			return o;
		}

		/** Static boxes from image rows {cx, cy, w, h[, degrees]}, named prefix0, prefix1, ... */
		void boxes(String prefix, boolean obstacle, float[]... rows) {
			for (int i = 0; i < rows.length; i++)
				body(prefix + i, obstacle, box(rows[i][0], rows[i][1], rows[i][2], rows[i][3],
						rows[i].length > 4 ? rows[i][4] : 0, false));
		}

		/** Walls just outside what the camera can show (image x 0..512, y 130..504), obstacles border0..3. */
		void border() {
			boxes("border", true, new float[] { 256, 122, 544, 16 }, new float[] { 256, 512, 544, 16 },
					new float[] { -8, 317, 16, 406 }, new float[] { 520, 317, 16, 406 });
		}

		/** Destination sensor box (image rectangle) and its "parking_area" sprite of the same size. */
		void destination(float cx, float cy, float w, float h) {
			dest = box(cx, cy, w, h, 0, true);
			sprite("parking_area", 0, 0, w / 8, h / 8, R.drawable.lvl_dest);
		}

		/** Car, wheels, background, crash, driving controls, pause panel, its sound sprite and dialogs, direction arrow. */
		void hud() {
			sprite("world_background", 0, 0, 64, 64, R.drawable.lvl_bg);
			sprite("car", 0, 0, 4.8f, 2.18f, R.drawable.lvl_car_0, R.drawable.lvl_car_1,
					R.drawable.lvl_car_2, R.drawable.lvl_car_3);
			sprite("car_wheel", 0, 0, 1.2f, 0.6f, R.drawable.lvl_wheel);
			sprite("crash_sprite", 0, 0, 5, 3, R.drawable.lvl_fire);
			anim("crash_2_sprite", 0, 0, 3, 3, 10, 20, R.drawable.lvl_fire);
			sprite("steering", 37, -19, 8, 8, R.drawable.lvl_steer);
			sprite("acc_back", -38, 0.5f, 5, 19.5f, R.drawable.lvl_pedals);
			sprite("play_pause_button", 44, 26, 2.5f, 2.5f, R.drawable.lvl_pause);
			sprite("transparent_bg", 0, 0, 48, 30, R.drawable.lvl_shade);
			sprite("side_panel", 52, 0, 12, 30, R.drawable.lvl_panel);
			// Drawn over the panel: frame 0 while muted, 1 while sound is on.
			sprite("sound_button", 52, 0, 12, 30, R.drawable.lvl_sound_0, R.drawable.lvl_sound_1);
			sprite("restart_dialog", 0, 2, 15, 7.5f, R.drawable.lvl_dlg_restart);
			sprite("level_selection_dialog", 0, 2, 15, 7.5f, R.drawable.lvl_dlg_levels);
			sprite("yes_button", -6, -1.5f, 4, 2, R.drawable.lvl_yes);
			sprite("no_button", 6, -1.5f, 4, 2, R.drawable.lvl_no);
			sprite("direction_indicator", 22, 26, 3, 1.5f, R.drawable.lvl_arrow);
		}

		/** Damage bar on Constants' places: bar at y 27, marker from x -6 to 6, its words at y 24.5. */
		void damage() {
			sprite("damagebar", 0, 27, 8.5f, 0.6f, R.drawable.lvl_damagebar);
			sprite("damage_indicator", -6, 27, 1.2f, 1.2f, R.drawable.lvl_damage_mark);
			sprite("damage_indicator_text", -6, 24.5f, 3.6f, 0.9f, R.drawable.lvl_dmg_0, R.drawable.lvl_dmg_1,
					R.drawable.lvl_dmg_2, R.drawable.lvl_dmg_3);
		}

		/** Timer behind GameLevel's digit slots (x -42..-35, y 27): timer_image, timer_colon, timer_counter 0-9. */
		void timer() {
			sprite("timer_image", -38.5f, 27, 5.5f, 1.6f, R.drawable.lvl_timer_bg);
			sprite("timer_colon", -38.5f, 27, 0.45f, 1.2f, R.drawable.lvl_colon);
			sprite("timer_counter", -35, 27, 0.9f, 1.2f, R.drawable.lvl_digit_0, R.drawable.lvl_digit_1,
					R.drawable.lvl_digit_2, R.drawable.lvl_digit_3, R.drawable.lvl_digit_4, R.drawable.lvl_digit_5,
					R.drawable.lvl_digit_6, R.drawable.lvl_digit_7, R.drawable.lvl_digit_8, R.drawable.lvl_digit_9);
		}

		/** Sprite at view (x, y) moving 1 unit per step at 5 steps a second, starting upwards; the level turns it to bob. */
		void bobbing(String name, float x, float y, float w, float h, int id) {
			DrawableObject o = sprite(name, x, y, w, h, id);
			o.setVelocity(new Velocity(1, 90.0f));
			o.setFrameRate(5);
			o.enableMove();
		}

		/** Bobbing "you" marker at view (x, y). */
		void you(float x, float y) {
			bobbing("you", x, y, 2.5f, 1.3f, R.drawable.lvl_you);
		}

		<L extends BaseGameLevel> L visuals(L level) {
			level.setVisualObjectsMap(sprites);
			level.setVisualTextureMap(textures);
			level.setVisualDialogs(dialogs);
			return level;
		}
	}

	public GameLevel getIntroScreen(Handler handler) {
		Scene s = new Scene();
		s.anim("car_sprite", 0, 4, 14, 7, 20, 39, R.drawable.intro_car);
		s.anim("parking_title", 0, 20, 24, 6, 8, 8, R.drawable.intro_title);
		s.anim("play", 0, -12, 10, 5, 7, 7, R.drawable.intro_play);
		IntroScreen level = s.visuals(new IntroScreen());
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 0, 0, 0);
		return level;
	}

	/** Heights around which CustomeGameLevel.draw bobs the "you" marker, levels 1 to 8. */
	private static final float[] YOU_Y = { 10, 10, 10, 10, 10, 7, 18, -5 };

	private static final float[][] NONE = {};

	private static final float LEFT = (float) Math.PI;

	/** A parked car the size of the player's car, as an image row. */
	private static float[] parked(float cx, float cy, boolean vertical) {
		return vertical ? new float[] { cx, cy, 17.6f, 38.4f } : new float[] { cx, cy, 38.4f, 17.6f };
	}

	/**
	 * What levels 1-8, 13 and 14 share: HUD and border, instruction texts and popup (1-5), damage bar (5 on),
	 * timer (6 on), the destination {cx, cy, w, h} and parked cars and walls as obstacles (image rows).
	 */
	private static Scene scene(int n, float[] dest, float[][] cars, float[][] walls) {
		Scene s = new Scene();
		s.hud();
		s.border();
		if (n <= 5) {
			s.sprite("first_message", 0, 20, 20, 2.5f, R.drawable.lvl_msg_1);
			s.sprite("second_message", 0, 20, 20, 2.5f, R.drawable.lvl_msg_2);
			s.sprite("gamecompletepopup", 0, 12, 12, 6, R.drawable.lvl_parked);
		}
		if (n >= 5)
			s.damage();
		if (n >= 6)
			s.timer();
		s.destination(dest[0], dest[1], dest[2], dest[3]);
		s.boxes("parked_car", true, cars);
		s.boxes("wall", true, walls);
		return s;
	}

	/** Places "you" over the car, then sets bodies, destination and handler before initPhysicalObjects builds them. */
	private static GameLevel custom(Scene s, Handler handler, int n, float carX, float carY, float carAngle) {
		s.you(view(carX, carY).x, YOU_Y[n - 1]);
		CustomeGameLevel level = s.visuals(new CustomeGameLevel());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, carX, carY, carAngle);
		return level;
	}

	/** Drive ahead into the bay. */
	public GameLevel getLevel1(Handler handler) {
		return custom(scene(1, new float[] { 336, 234, 52, 32 }, NONE, NONE), handler, 1, 136, 234, 0);
	}

	/** Reverse into the bay behind; a wall blocks the way ahead. */
	public GameLevel getLevel2(Handler handler) {
		return custom(scene(2, new float[] { 156, 234, 52, 32 }, NONE, new float[][] { { 392, 234, 8, 64 } }),
				handler, 2, 336, 234, 0);
	}

	/** Turn down into a bay between two parked cars. */
	public GameLevel getLevel3(Handler handler) {
		return custom(scene(3, new float[] { 336, 336, 32, 52 },
				new float[][] { parked(288, 336, true), parked(384, 336, true) }, NONE), handler, 3, 96, 234, 0);
	}

	/** Turn into a garage open at the top. */
	public GameLevel getLevel4(Handler handler) {
		return custom(scene(4, new float[] { 96, 336, 32, 48 }, NONE,
				new float[][] { { 96, 372, 68, 8 }, { 62, 332, 8, 72 }, { 130, 332, 8, 72 } }), handler, 4, 376, 234, LEFT);
	}

	/** A row of parked cars with one free bay; crashes now cost damage (dialogs explain it). */
	public GameLevel getLevel5(Handler handler) {
		Scene s = scene(5, new float[] { 264, 336, 32, 52 }, new float[][] { parked(168, 336, true),
				parked(216, 336, true), parked(312, 336, true), parked(360, 336, true) }, NONE);
		s.dialog("dilog_1", R.drawable.lvl_dlg_damage, true);
		// Under the damage dialog; the level bobs it about y -20 while the dialog shows.
		s.bobbing("damage_arrow", 0, -20, 2, 2, R.drawable.lvl_dmg_arrow);
		s.dialog("dilog_2", R.drawable.lvl_dlg_wrecked, false);
		return custom(s, handler, 5, 96, 234, 0);
	}

	/** Round a building to a far bay against the clock. */
	public GameLevel getLevel6(Handler handler) {
		Scene s = scene(6, new float[] { 436, 448, 32, 52 },
				new float[][] { parked(388, 448, true), parked(484, 448, true) }, new float[][] { { 256, 336, 112, 80 } });
		s.dialog("dilog_1", R.drawable.lvl_dlg_timer, true);
		return custom(s, handler, 6, 76, 256, 0);
	}

	/** Round the divider, then parallel park against the kerb. */
	public GameLevel getLevel7(Handler handler) {
		return custom(scene(7, new float[] { 96, 376, 52, 28 },
				new float[][] { parked(36, 376, false), parked(156, 376, false) },
				new float[][] { { 208, 256, 416, 8 }, { 108, 400, 216, 8 } }), handler, 7, 76, 202, 0);
	}

	/**
	 * Cross the yellow car's road (image y 358) and the pedestrian crossing (y 282 / 295, x 48..156) to the
	 * bay between two roofed parked cars.
	 */
	public GameLevel getLevel8(Handler handler) {
		Scene s = scene(8, new float[] { 104, 192, 32, 52 },
				new float[][] { parked(52, 192, true), parked(156, 192, true) }, NONE);
		s.body("yellow_car", true, box(512, 358, 38.4f, 17.6f, 0, false));
		s.body("orange_character", true, circle(156, 295, 4.8f));
		s.body("blue_character", true, circle(48, 282, 4.8f));
		s.body("car_path", false, box(256, 358, 512, 48, 0, true));
		s.body("orange_path", false, box(102, 295, 116, 12, 0, true));
		s.body("blue_path", false, box(102, 282, 116, 12, 0, true));
		s.body("roof_1", false, box(52, 192, 40, 56, 0, true));
		s.body("roof_2", false, box(156, 192, 40, 56, 0, true));
		s.body("shadow_1", false, box(336, 256, 48, 48, 0, true));
		s.sprite("yellow_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_yellow_car);
		s.sprite("orange_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_orange);
		s.sprite("blue_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_blue);
		s.sprite("roof_1", 0, 0, 5, 7, R.drawable.lvl_roof);
		s.sprite("roof_2", 0, 0, 5, 7, R.drawable.lvl_roof);
		s.sprite("shadow_1", 0, 0, 6, 6, R.drawable.lvl_shadow);
		return custom(s, handler, 8, 376, 436, LEFT);
	}

	/**
	 * From the roofed bays at the bottom go up past the orange walker (y 300, x 355..480) and the blue
	 * one (from (350, 350) down to the right), cross the road (y 233) where the space car and the red
	 * truck run left to right, and park in the middle bay under the carport roof (x 380..471, y 140..203).
	 */
	public GameLevel getLevel9(Handler handler) {
		Scene s = l9Scene(new float[] { 426, 172, 32, 52 });
		s.boxes("parked_car", true, parked(388, 172, true), parked(464, 172, true), parked(316, 476, true),
				parked(412, 476, true));
		// Both vehicles start on their path's first point (x -50 / -100), off the left edge.
		s.body("space_car", true, box(-50, 233, 38.4f, 17.6f, 0, false));
		s.body("red_truck", true, box(-100, 233, 56, 22, 0, false));
		s.body("orange_character", true, circle(480, 300, 4.8f));
		s.body("blue_character", true, circle(350, 350, 4.8f));
		s.body("car_path", false, box(256, 233, 512, 48, 0, true));
		// The level pins the orange walker for a car on "blue_path" and the blue one for a car on "orange_path".
		s.body("blue_path", false, box(418, 300, 150, 24, 0, true));
		s.body("orange_path", false, box(381, 412, 140, 24, -63.4f, true));
		s.body("roof_1", false, box(316, 476, 40, 56, 0, true));
		s.body("roof_2", false, box(412, 476, 40, 56, 0, true));
		s.sprite("space_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_space_car);
		s.sprite("red_truck", 0, 0, 7, 2.75f, R.drawable.lvl_red_truck);
		s.sprite("orange_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_orange);
		s.sprite("blue_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_blue);
		s.sprite("roof_1", 0, 0, 5, 7, R.drawable.lvl_roof);
		s.sprite("roof_2", 0, 0, 5, 7, R.drawable.lvl_roof);
		// The whole-world carport roof, drawn at the world's centre.
		s.sprite("roof_3", 0, 0, 64, 64, R.drawable.lvl_roof9_3);
		// The level bobs "you" sideways about view x 11, which is where a car at image x 364 shows.
		s.you(view(364, 476).x, view(364, 476).y + 8);
		CustomGameLevel_9 level = s.visuals(new CustomGameLevel_9());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 364, 476, (float) Math.PI / 2);
		return level;
	}

	/**
	 * From the upper left cross the road (y 212, where the white car runs left to right and halts at x
	 * 100..105 and 385..390), go down the left side past the block at x 111..217, turn along below the two
	 * blocks where the walkers cross (orange from (348, 333) up to the left, blue along y 292 to the
	 * right), and park in the middle bay under the carport roof (x 148..331, y 380..471).
	 */
	public GameLevel getLevel10(Handler handler) {
		Scene s = l9Scene(new float[] { 240, 426, 32, 52 });
		s.boxes("parked_car", true, parked(192, 426, true), parked(288, 426, true));
		// The two blocks stand just past the walkers' end points: each walker goes back to its start before it.
		s.boxes("wall", true, new float[] { 164, 302, 94, 64, -11.9f }, new float[] { 410, 302, 108, 64 });
		s.body("white_car", true, box(-25, 212, 38.4f, 17.6f, 0, false));
		s.body("orange_character", true, circle(348, 333, 4.8f));
		s.body("blue_character", true, circle(222, 292, 4.8f));
		s.body("car_path", false, box(256, 212, 512, 48, 0, true));
		// As in level 9, "blue_path" lies along the orange walk and "orange_path" along the blue one.
		s.body("blue_path", false, box(284, 320, 140, 24, -11.9f, true));
		s.body("orange_path", false, box(284, 292, 130, 24, 0, true));
		s.sprite("white_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_white_car);
		s.sprite("orange_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_orange);
		s.sprite("blue_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_blue);
		s.sprite("roof_1", 0, 0, 64, 64, R.drawable.lvl_roof10_1);
		// The level bobs "you" sideways about view x -30, where a car at image x 72 shows.
		s.you(view(72, 160).x, view(72, 160).y - 8);
		CustomGameLevel_10 level = s.visuals(new CustomGameLevel_10());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 72, 160, (float) -Math.PI / 2);
		return level;
	}

	/** What levels 9 to 12, 15 and 16 share: HUD, border, damage bar, timer and the destination {cx, cy, w, h}. */
	private static Scene l9Scene(float[] dest) {
		Scene s = new Scene();
		s.hud();
		s.border();
		s.damage();
		s.timer();
		s.destination(dest[0], dest[1], dest[2], dest[3]);
		return s;
	}

	/**
	 * Leave the middle bay under the carport roof (x 228..332, y 440..504), cross the figure-eight
	 * road where the yellow, blue and white cars loop (the upper-right diagonal runs over the bridge at
	 * (339, 329), the other diagonal under it) and park in the bay between two parked cars at the top.
	 */
	public GameLevel getLevel11(Handler handler) {
		Scene s = l9Scene(new float[] { 330, 172, 32, 52 });
		s.boxes("parked_car", true, parked(282, 172, true), parked(378, 172, true), parked(244, 460, true),
				parked(316, 460, true));
		// Each car first drives straight to its first path point (index 0, 26, 27) from off the right
		// edge; these starts leave them a third of the loop apart.
		s.body("yellow_car", true, mover(555, 403, 38.4f, 17.6f));
		s.body("blue_car", true, mover(550, -37, 38.4f, 17.6f));
		s.body("white_car", true, mover(630, -696, 38.4f, 17.6f));
		s.body("yellow_car_head", false, box(555, 403, 16, 16, 0, true));
		s.body("blue_car_head", false, box(550, -37, 16, 16, 0, true));
		s.body("white_car_head", false, box(630, -696, 16, 16, 0, true));
		// Across the under-bridge diagonal, 62 px either side of the crossing: a car going up to the left
		// goes under at the first and comes back over at the second; the player is under left of the first.
		s.body("bridge_trigger", false, box(389, 365, 10, 44, -36.7f, true));
		s.body("bridge_trigger_2", false, box(289, 292, 10, 44, -36.7f, true));
		s.sprite("yellow_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_yellow_car);
		s.sprite("blue_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_blue_car);
		s.sprite("white_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_white_car);
		// The bridge deck, drawn between the cars under it and those over it, and the carport roof on top.
		s.sprite("roof_1", 0, 0, 64, 64, R.drawable.lvl_roof11_1);
		s.sprite("roof_2", 0, 0, 64, 64, R.drawable.lvl_roof11_2);
		// The level bobs "you" about view y -10, just above a car at image y 460.
		s.you(view(280, 460).x, view(280, 460).y + 9);
		CustomGameLevel_11 level = s.visuals(new CustomGameLevel_11());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 280, 460, (float) Math.PI / 2);
		return level;
	}

	/**
	 * Leave the middle bay under the carport roof (x 60..204, y 148..244), pass the orange walker's
	 * crossing (from (248, 272) to (375, 320)), cross the road (y 400) where the red truck runs right to
	 * left and halts at x 380..385 for three seconds, and park in the bay between two parked cars below it.
	 */
	public GameLevel getLevel12(Handler handler) {
		Scene s = l9Scene(new float[] { 300, 464, 32, 52 });
		s.boxes("parked_car", true, parked(56, 196, true), parked(152, 196, true), parked(252, 464, true),
				parked(348, 464, true));
		// The truck starts on its path's first point (x 516) and the walker on hers (248, 272).
		s.body("red_truck", true, box(516, 400, 56, 22, 0, false));
		s.body("orange_character", true, circle(248, 272, 4.8f));
		s.body("car_path", false, box(256, 400, 512, 48, 0, true));
		s.body("blue_path", false, box(311.5f, 296, 136, 24, -20.7f, true));
		s.sprite("red_truck", 0, 0, 7, 2.75f, R.drawable.lvl_red_truck);
		s.sprite("orange_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_orange);
		s.sprite("roof_1", 0, 0, 64, 64, R.drawable.lvl_roof12_1);
		// The level bobs "you" sideways about view x -22, which is where a car at image x 104 shows.
		s.you(view(104, 196).x, view(104, 196).y + 7);
		CustomGameLevel_12 level = s.visuals(new CustomGameLevel_12());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 104, 196, (float) -Math.PI / 2);
		return level;
	}

	/**
	 * Wait for the silver car (image row 265, down column 60, along row 481) and the two walkers
	 * (x 0..155, y 347..404), then turn down into the bay left of a parked car, below the crossing.
	 */
	public GameLevel getLevel13(Handler handler) {
		Scene s = scene(13, new float[] { 110, 440, 32, 52 },
				new float[][] { parked(158, 440, true), parked(206, 440, true) }, new float[][] { { 390, 370, 160, 120 } });
		s.body("silver_car", true, mover(1, 265, 38.4f, 17.6f));
		s.body("yellow_character", true, circle(155, 347, 4.8f));
		s.body("blue_character", true, circle(0, 354, 4.8f));
		s.body("car_path", false, box(60, 373, 4, 216, 0, true));
		s.body("yellow_path", false, l13Path(155, 347, 0, 347, 12));
		s.body("orange_path", false, l13Path(0, 354, 155, 404, 12));
		s.sprite("silver_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_white_car);
		s.sprite("yellow_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl13_person_yellow);
		s.sprite("blue_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_blue);
		s.sprite("roof_1", 0, 0, 64, 64, R.drawable.lvl13_roof);
		s.you(7, view(348, 200).y + 5);
		CustomGameLevel_13 level = s.visuals(new CustomGameLevel_13());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 348, 200, LEFT);
		return level;
	}

	/**
	 * From the bottom left, cross the walker's path (167, 328 to 1, 280) and drive up into the bay
	 * below the bike's road (image row 138, then down to the right edge), left of the building.
	 */
	public GameLevel getLevel14(Handler handler) {
		Scene s = scene(14, new float[] { 150, 200, 32, 52 },
				new float[][] { parked(102, 200, true), parked(198, 200, true) }, new float[][] { { 330, 330, 120, 100 } });
		s.body("bike", true, mover(1, 138, 20, 8));
		s.body("yellow_character", true, circle(167, 328, 4.8f));
		s.body("bike_path", false, box(150, 138, 300, 24, 0, true));
		s.body("yellow_path", false, l13Path(167, 328, 1, 280, 12));
		s.sprite("bike", 0, 0, 2.5f, 1, R.drawable.lvl14_bike);
		s.sprite("yellow_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl13_person_yellow);
		s.sprite("roof_1", 0, 0, 64, 64, R.drawable.lvl14_roof);
		s.you(-37, view(44, 468).y - 5);
		CustomGameLevel_14 level = s.visuals(new CustomGameLevel_14());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 44, 468, 0);
		return level;
	}

	/** Sensor strip of width w (image pixels) from image (x1, y1) to (x2, y2), along a walker's or rider's way. */
	private static PhysicsObject l13Path(float x1, float y1, float x2, float y2, float w) {
		return box((x1 + x2) / 2, (y1 + y2) / 2, (float) Math.hypot(x2 - x1, y2 - y1), w,
				(float) -Math.toDegrees(Math.atan2(y2 - y1, x2 - x1)), true);
	}

	/**
	 * From the upper street turn down through the gap in the divider (image x 190..300), cross the
	 * right-to-left traffic lane (y 356, where the silver car halts just right of the gap at x
	 * 330..340) and park in the bay between two parked cars below it.
	 */
	public GameLevel getLevel15(Handler handler) {
		Scene s = l9Scene(new float[] { 245, 440, 32, 52 });
		s.boxes("parked_car", true, parked(197, 440, true), parked(293, 440, true));
		s.boxes("wall", true, new float[] { 95, 283, 190, 66 }, new float[] { 406, 283, 212, 66 });
		// Both traffic cars start right of their lane's first point (x 512 / 522), which they must pass.
		s.body("yellow_car", true, box(600, 356, 38.4f, 17.6f, 0, false));
		s.body("silver_car", true, box(522, 356, 38.4f, 17.6f, 0, false));
		s.body("car_path", false, box(256, 356, 512, 52, 0, true));
		s.sprite("yellow_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_yellow_car);
		s.sprite("silver_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_white_car);
		s.you(view(112, 200).x, view(112, 200).y + 5);
		CustomGameLevel_15 level = s.visuals(new CustomGameLevel_15());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 112, 200, 0);
		return level;
	}

	/**
	 * From the bottom street turn up the aisle between two blocks (image x 214..335), past the
	 * pedestrian crossing (y 280, x 225..325), into the bay at its top end. The blue car loops down
	 * the road on the right (x 459, y 218..435) behind the start.
	 */
	public GameLevel getLevel16(Handler handler) {
		Scene s = l9Scene(new float[] { 275, 175, 32, 52 });
		s.boxes("parked_car", true, parked(227, 175, true), parked(323, 175, true));
		s.boxes("wall", true, new float[] { 107, 320, 214, 180 }, new float[] { 387, 320, 106, 180 });
		s.body("blue_car", true, box(512, 218, 38.4f, 17.6f, 0, false));
		s.body("orange_character", true, circle(325, 280, 4.8f));
		// The level stops the blue car for a car on "orange_path" and the pedestrian for one on "blue_path".
		s.body("orange_path", false, box(476, 326, 72, 250, 0, true));
		s.body("blue_path", false, box(275, 280, 120, 24, 0, true));
		s.sprite("blue_car", 0, 0, 4.8f, 2.2f, R.drawable.lvl_blue_car);
		s.sprite("orange_character", 0, 0, 1.2f, 1.2f, R.drawable.lvl_person_orange);
		s.you(view(396, 470).x, view(396, 470).y + 5);
		CustomGameLevel_16 level = s.visuals(new CustomGameLevel_16());
		level.setGreenLandObjectMap(s.bodies);
		level.setFinalDestination(s.dest);
		level.setGameStateHandler(handler);
		level.initPhysicalObjects(s.obstacles, 396, 470, LEFT);
		return level;
	}
}
