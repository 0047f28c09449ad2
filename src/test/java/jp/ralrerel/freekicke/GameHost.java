package jp.ralrerel.freekicke;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for the tests, as the start command plays it: FreeKickE on a surface of the
 * given size, the view's own fields and members by name, and its game thread ended after each test.
 */
abstract class GameHost {
	FreeKickE activity;
	FreeKickView view;

	void host(FreeKickE activity, int width, int height) {
		this.activity = activity;
		view = (FreeKickView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}

	// Starts the game at a phone's portrait size and waits for the title.
	void start() throws Exception {
		host(Robolectric.buildActivity(FreeKickE.class).setup().get(), 1080, 1920);
		waitForTitle();
	}

	void waitForTitle() throws Exception {
		for (int i = 0; i < 300 && ((Integer) get("titleStage") < 2 || !(Boolean) get("running")); i++)
			StartGame.pass(20);
		StartGame.pass(600);
	}

	@After
	public void stop() throws Exception {
		if (view != null) {
			Thread t = (Thread) get("gameThread");
			set("gameThread", null);
			if (t != null)
				t.join(2000);
		}
	}

	// A finger down at screen pixel (x, y), lifted there 100 ms later.
	void tap(float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		StartGame.touch(view, t, MotionEvent.ACTION_DOWN, x, y);
		StartGame.pass(100);
		StartGame.touch(view, t, MotionEvent.ACTION_UP, x, y);
		StartGame.pass(300);
	}

	// The screen's pixel at virtual (x, y), as createSurface places the renderer
	int pixel(int x, int y) throws Exception {
		float scale = (Float) get("scaleFactor");
		return FreeKickView.renderer.target.bitmap.getPixel((Integer) get("offsetX") + (int) ((x + (Integer) get("leftPanelOffset") + 0.5f) * scale),
				(Integer) get("originY") + (int) ((y + (Integer) get("offsetDy") + 0.5f) * scale));
	}

	Object get(String name) throws Exception {
		Field f = FreeKickView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	void set(String name, Object value) throws Exception {
		Field f = FreeKickView.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(view, value);
	}

	Object call(String name, Object... args) throws Exception {
		for (Method m : FreeKickView.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(view, args);
			}
		throw new NoSuchMethodException(name);
	}
}
