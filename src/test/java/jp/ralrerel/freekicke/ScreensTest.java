package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The screens through FreeKickE: the game thread is stopped after start-up and the tests drive the
 * screen state's own key handlers (handleKey, onKey) and drawers (runState) on the view it made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	static final int SELECT = 1, UP = 2, DOWN = 3, LEFT = 4, RIGHT = 5, SOFT1 = 6, SOFT2 = 7;
	FreeKickE activity;
	FreeKickView view;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(FreeKickE.class).setup().get();
		view = (FreeKickView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		}
		StartGame.pass(300);
	}

	@After
	public void stop() throws Exception {
		Thread t = (Thread) get("gameThread");
		set("gameThread", null);
		if (t != null)
			t.join(2000);
	}

	// Stops the loop so that only the test drives the handlers, then shows the given screen.
	void screen(int state) throws Exception {
		stop();
		set("titleStage", 2);
		set("gameState", state);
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

	int state() throws Exception {
		return (Integer) get("gameState");
	}

	void keys(String handler, int... keys) throws Exception {
		for (int k : keys)
			call(handler, k);
	}

	// What runState draws for the current state, as pixels.
	int[] drawn() throws Exception {
		FreeKickView.renderer.clear();
		view.runState();
		Bitmap b = FreeKickView.renderer.target.bitmap;
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	static boolean blank(int[] px) {
		for (int p : px)
			if ((p & 0xffffff) != 0)
				return false;
		return true;
	}

	String nextUrl() {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return String.valueOf(i.getData());
	}

	@Test
	public void titleMenuMovesWrapsAndOpensEachScreen() throws Exception {
		screen(0);
		assertFalse(blank(drawn()));
		keys("handleKey", UP);
		assertEquals(4, get("titleMenuIndex"));
		keys("handleKey", DOWN, DOWN);
		assertEquals(1, get("titleMenuIndex"));
		int[] expected = { 1, 2, 9, 8 };
		for (int i = 0; i < 4; i++) {
			set("gameState", 0);
			set("titleMenuIndex", i);
			keys("handleKey", SELECT);
			assertEquals(expected[i], state());
			assertFalse(blank(drawn()));
		}
		assertEquals(1, get("helpPage"));
	}

	@Test
	public void startMenuContinueOnlyWithASavedGame() throws Exception {
		screen(1);
		set("startMenuIndex", 0);
		keys("handleKey", DOWN);
		assertEquals(0, get("startMenuIndex"));
		set("hasSaveData", true);
		keys("handleKey", DOWN);
		assertEquals(1, get("startMenuIndex"));
		keys("handleKey", UP, SELECT);
		// NEW GAME over a saved game asks first
		assertEquals(11, state());
		assertEquals(2, get("dialogType"));
		set("gameState", 1);
		keys("handleKey", SOFT2);
		assertEquals(0, state());
	}

	@Test
	public void optionsChangeWithLeftRightAndRedraw() throws Exception {
		screen(9);
		set("musicVolume", 100);
		int[] before = drawn();
		keys("handleKey", RIGHT);
		assertEquals(0, get("musicVolume"));
		assertFalse(Arrays.equals(before, drawn()));
		keys("handleKey", LEFT, LEFT);
		assertEquals(90, get("musicVolume"));
		boolean foot = (Boolean) get("rightFoot"), indirect = (Boolean) get("indirectKicksOff");
		keys("handleKey", DOWN, RIGHT, DOWN, LEFT);
		assertNotEquals(foot, get("rightFoot"));
		assertNotEquals(indirect, get("indirectKicksOff"));
		keys("handleKey", DOWN);
		assertEquals(0, get("optionIndex"));
		// the foot stays while a game is saved
		set("hasSaveData", true);
		keys("handleKey", DOWN, RIGHT);
		assertNotEquals(foot, get("rightFoot"));
		keys("handleKey", SOFT2);
		assertEquals(0, state());
	}

	@Test
	public void settingsToggleFlipTheirFlagAndLabel() throws Exception {
		screen(0);
		// rows 0 clock, 2 screen sleep, 3 display, as fillRowOrder builds them in portrait
		set("menuActions", new int[] { 0, 1, 2, 3, 4 });
		String[] labels = (String[]) get("labelCache");
		int[][] flips = { { 0, 1 }, { 1, 4 }, { 3, 0x400 } };
		for (int[] f : flips) {
			int flags = (Integer) get("bestScore");
			call("toggleSetting", f[0]);
			assertEquals(flags ^ f[1], get("bestScore"));
			String label = labels[f[0]];
			call("toggleSetting", f[0]);
			assertNotEquals(label, labels[f[0]]);
		}
		int sleep = (Integer) get("configCount");
		call("toggleSetting", 2);
		assertEquals(sleep ^ 1, get("configCount"));
		assertEquals(call("deviceModeLabel"), labels[2]);
	}

	@Test
	public void helpPagesWrapAndGoBack() throws Exception {
		screen(8);
		set("helpPage", 1);
		int[] first = drawn();
		keys("onKey", LEFT);
		assertEquals(13, get("helpPage"));
		assertFalse(Arrays.equals(first, drawn()));
		keys("onKey", RIGHT, RIGHT);
		assertEquals(2, get("helpPage"));
		keys("onKey", SOFT2);
		assertEquals(0, state());
	}

	@Test
	public void rulesPageIsDrawnBeforeTheRound() throws Exception {
		screen(13);
		assertFalse(blank(drawn()));
	}

	@Test
	public void linksOpenTheirPages() throws Exception {
		screen(0);
		set("titleMenuIndex", 4);
		keys("handleKey", SELECT);
		nextUrl();
		keys("handleKey", SOFT1);
		nextUrl();
		screen(8);
		set("helpPage", 12);
		keys("onKey", SOFT1);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		set("helpPage", 13);
		keys("onKey", SOFT1);
		nextUrl();
	}

	@Test
	public void pauseMenuOpensTeamProfileAndLeaves() throws Exception {
		screen(17);
		keys("handleKey", SOFT2);
		assertEquals(30, state());
		assertFalse(blank(drawn()));
		assertEquals(31, state());
		keys("handleKey", UP);
		assertEquals(3, get("pauseMenuIndex"));
		set("pauseMenuIndex", 0);
		keys("handleKey", SELECT);
		assertEquals(28, state());
		assertFalse(blank(drawn()));
		keys("handleKey", SOFT2);
		drawn();
		assertEquals(17, state());
		set("gameState", 31);
		set("pauseMenuIndex", 2);
		keys("handleKey", SELECT);
		assertEquals(11, state());
		assertEquals(3, get("dialogType"));
		set("gameState", 31);
		set("pauseMenuIndex", 1);
		keys("handleKey", SELECT);
		assertEquals(0, state());
		assertEquals(true, get("hasSaveData"));
	}

	// The yes/no dialog of state 11: left/right flip the choice, select answers, back says no.
	@Test
	public void dialogsAnswerYesAndNo() throws Exception {
		screen(11);
		int[][] outcomes = { { 0, 3, 2 }, { 1, 6, 2 }, { 3, 0, 16 } };
		for (int[] o : outcomes) {
			set("dialogType", o[0]);
			set("gameState", 11);
			set("dirtyFlag", false);
			assertFalse(blank(drawn()));
			keys("onKey", RIGHT, SELECT);
			assertEquals(o[1], state());
			set("gameState", 11);
			keys("onKey", LEFT, SELECT);
			assertEquals(o[2], state());
			set("gameState", 11);
			keys("onKey", SOFT2);
			assertEquals(o[2], state());
		}
		set("dialogType", 2);
		set("gameState", 11);
		set("dirtyFlag", false);
		keys("onKey", SELECT);
		assertEquals(1, state());
	}

	// Yes to the comment question opens the comment input; its OK starts the upload.
	@Test
	public void commentInputFollowsYes() throws Exception {
		screen(11);
		set("dialogType", 1);
		set("dirtyFlag", true);
		keys("onKey", SELECT);
		assertEquals(6, state());
		drawn();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, get("pendingStatus"));
	}

	// The screens are laid out again on the surface that createSurface makes for each orientation.
	@Test
	public void titleAndOptionsLayOutInBothOrientations() throws Exception {
		screen(0);
		int[][] sizes = { { Configuration.ORIENTATION_LANDSCAPE, 1920, 1080 }, { Configuration.ORIENTATION_PORTRAIT, 1080, 1920 } };
		for (int[] o : sizes) {
			view.setOrientation(o[0], o[1], o[2]);
			call("createSurface", o[1], o[2]);
			assertEquals(o[1], FreeKickView.renderer.target.bitmap.getWidth());
			for (int state : new int[] { 0, 9 }) {
				set("gameState", state);
				assertFalse(blank(drawn()));
			}
		}
	}
}
