package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	FreeKickE activity;
	FreeKickView view;

	// Starts the game as the start command does, waits for the title and stops the game thread,
	// so that only the test draws.
	void start() throws Exception {
		activity = Robolectric.buildActivity(FreeKickE.class).setup().get();
		view = (FreeKickView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		}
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
		for (Method m : FreeKickView.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(view, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	Bitmap screen() {
		return FreeKickView.renderer.target.bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	static void save(Bitmap b, String path) throws Exception {
		try (FileOutputStream os = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	@Test
	public void debugPicture() throws Exception {
		start();
		stop();
		Bitmap released = screen();
		call("updateSlot", 0, true);
		call("updateSlot", 5, true);
		save(screen(), "/tmp/wt-pressed.png");
		save(released, "/tmp/wt-released.png");
		call("updateTextSlot", 1, "WEB\nSITE");
		call("updateTextSlot", 2, "GO\nBACK");
		call("dispatchMenuEvents");
		save(screen(), "/tmp/wt-soft.png");
		int n = (Integer) get("slotMax");
		for (int i = 0; i < n; i++)
			System.out.println("SLOT " + ((int[]) get("objectKinds"))[i] + " vis " + ((boolean[]) get("stageCleared"))[i] + " x " + ((int[]) get("messageTable"))[i] + " y " + ((int[]) get("objectY_copy"))[i] + " w " + ((int[]) get("buttonIds_copy"))[i] + " h " + ((int[]) get("objectHeight_copy"))[i] + " label " + ((StringBuffer[]) get("buttonLabels"))[i]);
		System.out.println("OFS " + get("leftPanelOffset") + " " + get("offsetDy") + " " + get("bottomOffset") + " land " + get("landscape") + " vert " + get("verticalScreen") + " gs " + get("gameState") + " log " + get("logBuffer"));
		call("clearScreen");
		call("drawYesNoCentered", "This will delete saved data. Proceed?", 94, true);
		call("drawCenteredTextWidth", "A wrapped text that is much longer than the width it is given here", 160, 0xffffffff, 100);
		save(screen(), "/tmp/wt-dialog.png");
	}
}
