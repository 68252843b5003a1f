package com.valterel.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.mainactivitypackage.GameIntroScreen;
import com.valterel.mainactivitypackage.MainMenu;
import com.valterel.mainactivitypackage.MenuScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does the host's part for the app under Robolectric. It starts the launcher activity,
 * follows the activities the app starts, gives window focus, plays the GL renderer's
 * surface-created/changed and draw-frame calls on a GL10 stand-in that accepts every call (the GPU
 * is a device), hands touches and keys on and prints what the screens show. Commands come one per
 * line on stdin: show, frames N, click ID, touch down|move|up X Y, back, menu ID, dialog ok|cancel,
 * wait MS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGLUtils.class)
public class GameHost {

	/** Texture upload stand-in: the GPU is a device, so the upload is accepted and dropped. */
	@Implements(GLUtils.class)
	public static class ShadowGLUtils {
		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		}
	}

	public static final int WIDTH = 960, HEIGHT = 600;

	/** GL10 stand-in: accepts every call, draws nothing; counts draw calls. */
	public int drawCalls;

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().startsWith("glDraw"))
					drawCalls++;
				Class<?> type = method.getReturnType();
				return type == int.class ? 0 : type == boolean.class ? false : null;
			});

	public ActivityController<? extends Activity> controller;

	private Object surfaceLevel;

	/** Stopped activities under the shown one; a finished activity shows the one below again. */
	private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();

	/** Audio stand-in: every media file opens as a ten-minute clip, so looping music stays quiet. */
	public GameHost() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	public Activity activity() {
		return controller.get();
	}

	/** Starts the launcher activity with the screens' static state as a new process has it. */
	public GameHost start() {
		GameIntroScreen.isSound = true;
		MainMenu.level = null;
		MainMenu.playerLife = 3;
		MainMenu.currentCarId = 0;
		MainMenu.currentScore = 600;
		MainMenu.isGameRunning = true;
		MainMenu.backPressedCount = 0;
		MainMenu.backPressed = false;
		MenuScreen.isBackClicked = false;
		open(new Intent(Intent.ACTION_MAIN).setClassName("com.wlnd.valterel1",
				GameIntroScreen.class.getName()));
		return this;
	}

	private void open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			if (controller != null && activity().isFinishing())
				controller.pause().stop().destroy();
			else if (controller != null)
				backStack.push(controller.pause().stop());
			present(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Every intent the screens started, in order, including those no screen here answers. */
	public final List<Intent> started = new ArrayList<>();

	private boolean focused;

	/** The shown activity becomes this one: unfocused until settle sees no dialog over it, no fingers on it. */
	private void present(ActivityController<? extends Activity> shown) {
		controller = shown;
		focused = false;
		pointers.clear();
		surfaceLevel = null;
	}

	/** Runs the main thread's due work, follows a started activity and joins a new GL surface. */
	public void settle() {
		for (int i = 0; i < 500; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if ((dialog() == null) != focused) { // a dialog over the window takes its focus
				focused = !focused;
				controller.windowFocusChanged(focused);
			}
			Intent next = Shadows.shadowOf(activity()).getNextStartedActivity();
			if (next != null)
				started.add(next);
			if (next != null && next.getComponent() != null) {
				open(next);
				continue;
			}
			if (activity().isFinishing() && !backStack.isEmpty()) {
				controller.pause().stop().destroy();
				present(backStack.pop().restart().resume());
				continue;
			}
			if (activity() instanceof MainMenu && surface() == null) {
				sleepReal(20); // the level loads on its own thread
				continue;
			}
			break;
		}
		Object level = GameIntroScreen.renderer == null ? null : rendererLevel();
		if (surface() != null && level != null && level != surfaceLevel) {
			surfaceLevel = level;
			GameIntroScreen.renderer.onSurfaceCreated(gl, null);
			GameIntroScreen.renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
		}
	}

	private Object rendererLevel() {
		try {
			java.lang.reflect.Field field = GameIntroScreen.renderer.getClass().getDeclaredField("level");
			field.setAccessible(true);
			return field.get(GameIntroScreen.renderer);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public GLSurfaceView surface() {
		return find(activity().getWindow().getDecorView(), GLSurfaceView.class);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown())
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Draws n frames, as the GL thread would, 33 ms apart on both the real clock (that the sprites and
	 * timers read) and the main looper's clock, letting the main thread run between them.
	 */
	public void frames(int n) {
		settle();
		for (int i = 0; i < n && surface() != null && surfaceLevel != null; i++) {
			GameIntroScreen.renderer.onDrawFrame(gl);
			sleepReal(33);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			settle();
		}
	}

	/** Sleeps on the real clock, which the game's sprites and timers read. */
	private static void sleepReal(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void wait(int millis) {
		sleepReal(millis);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Clicks the shown view with that id name, or else the shown button with that word. */
	public void click(String idName) {
		int id = activity().getResources().getIdentifier(idName, "id", "com.wlnd.valterel1");
		View view = id != 0 ? activity().findViewById(id) : null;
		if (view == null)
			view = withText(activity().getWindow().getDecorView(), idName);
		if (view == null)
			throw new IllegalArgumentException("no view " + idName);
		view.performClick();
		settle();
	}

	/** Fingers on the screen by pointer id: x, y in screen pixels. */
	private final TreeMap<Integer, float[]> pointers = new TreeMap<>();

	/**
	 * Hands a touch at screen pixels to the game surface: down puts a new finger on (a second one
	 * while one is held), move acts on the last finger put on, up on the one held at x, y or else
	 * the last.
	 */
	public void touch(int action, float x, float y) {
		int id = pointers.isEmpty() ? 0 : pointers.lastKey() + (action == MotionEvent.ACTION_DOWN ? 1 : 0);
		for (Map.Entry<Integer, float[]> pointer : pointers.entrySet()) // up lifts the finger held there
			if (action == MotionEvent.ACTION_UP && pointer.getValue()[0] == x && pointer.getValue()[1] == y)
				id = pointer.getKey();
		pointers.put(id, new float[] { x, y });
		int index = pointers.headMap(id).size(), count = pointers.size();
		if (count > 1 && action != MotionEvent.ACTION_MOVE)
			action = (action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN
					: MotionEvent.ACTION_POINTER_UP) | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int i = 0;
		for (Map.Entry<Integer, float[]> pointer : pointers.entrySet()) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointer.getKey();
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointer.getValue()[0];
			coords[i++].y = pointer.getValue()[1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1,
				1, 0, 0, 0, 0);
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
				|| (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)
			pointers.remove(id);
		surface().dispatchTouchEvent(event);
		event.recycle();
		settle();
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public void back() {
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	public void menu(int itemId) {
		Shadows.shadowOf(activity()).clickMenuItem(itemId);
		settle();
	}

	public AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public void answer(boolean ok) {
		dialog().getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
	}

	/** What the screen shows: the activity, its shown texts and images, the GL scene, a dialog. */
	public String show() {
		StringBuilder out = new StringBuilder("screen " + activity().getClass().getSimpleName()
				+ (activity().isFinishing() ? " (finished)" : "") + "\n");
		describe(activity().getWindow().getDecorView(), out);
		out.append(music());
		if (surface() != null && surfaceLevel != null) {
			drawCalls = 0;
			frames(1);
			out.append("  gl scene ").append(surfaceLevel.getClass().getSimpleName()).append(": ")
					.append(drawCalls).append(" sprites drawn\n");
			if (MainMenu.level != null && MainMenu.level.getPhysicsWorld().getBody("car") != null) {
				out.append("  car at ").append(MainMenu.level.getPhysicsWorld().getBody("car").getWorldCenter())
						.append(" angle ").append(Math.round(Math.toDegrees(MainMenu.level.getPhysicsWorld().getBody("car").getAngle())))
						.append(", lives ").append(MainMenu.playerLife).append("\n");
				for (String walker : new String[] { "orange_character", "blue_character", "yellow_character" })
					if (MainMenu.level.getPhysicsWorld().getBody(walker) != null)
						out.append("  ").append(walker).append(" at ")
								.append(MainMenu.level.getPhysicsWorld().getBody(walker).getPosition()).append("\n");
			}
		}
		if (dialog() != null)
			out.append("  dialog: ").append(Shadows.shadowOf(dialog()).getMessage()).append("\n");
		return out.toString();
	}

	/** " [name]" of a drawable loaded from a resource, else "". */
	private static String drawableName(Drawable drawable) {
		int id = drawable == null ? 0 : Shadows.shadowOf(drawable).getCreatedFromResId();
		return id > 0 ? " [" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + "]" : "";
	}

	/** The shown activity's own media players that are playing. */
	private String music() {
		StringBuilder out = new StringBuilder();
		for (Class<?> c = activity().getClass(); c != Activity.class; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields())
				if (field.getType() == MediaPlayer.class)
					try {
						field.setAccessible(true);
						MediaPlayer player = (MediaPlayer) field.get(Modifier.isStatic(field.getModifiers()) ? null : activity());
						if (player != null && player.isPlaying())
							out.append("  music playing: ").append(field.getName()).append("\n");
					} catch (ReflectiveOperationException | IllegalStateException e) {
						// released player: not playing
					}
		return out.toString();
	}

	private void describe(View view, StringBuilder out) {
		if (!view.isShown())
			return;
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(name == null ? "text" : name).append(": ")
					.append(((TextView) view).getText()).append("\n");
		else if (name != null && (view instanceof ImageView || view.isClickable()))
			out.append("  ").append(name).append(drawableName(view.getBackground()))
					.append(view instanceof ImageView ? drawableName(((ImageView) view).getDrawable()) : "")
					.append("\n");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void play() throws Exception {
		start();
		frames(3);
		System.out.print(show());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] word = line.trim().split("\\s+");
			try {
				switch (word[0]) {
				case "frames": frames(Integer.parseInt(word[1])); break;
				case "click": click(word[1]); break;
				case "touch":
					touch(word[1].equals("down") ? MotionEvent.ACTION_DOWN : word[1].equals("up")
							? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
							Float.parseFloat(word[2]), Float.parseFloat(word[3]));
					break;
				case "back": back(); break;
				case "menu": menu(Integer.parseInt(word[1])); break;
				case "dialog": answer(word[1].equals("ok")); break;
				case "wait": wait(Integer.parseInt(word[1])); break;
				case "quit": return;
				default: break;
				}
			} catch (RuntimeException e) {
				System.out.println("  error: " + e);
			}
			System.out.print(show());
		}
	}
}
