package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The screens through FreeKickE: keys go through the activity to the running game; the rule tests
 * stop the game thread and drive the screen state's own handlers (handleKey, onKey, toggleSetting)
 * and drawer (runState).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends GameHost {
	static final int SELECT = 1, UP = 2, DOWN = 3, LEFT = 4, RIGHT = 5, SOFT1 = 6, SOFT2 = 7;
	static final int K_UP = KeyEvent.KEYCODE_DPAD_UP, K_DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
		K_LEFT = KeyEvent.KEYCODE_DPAD_LEFT, K_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
		K_SELECT = KeyEvent.KEYCODE_DPAD_CENTER, K_SOFT1 = KeyEvent.KEYCODE_SOFT_LEFT,
		K_SOFT2 = KeyEvent.KEYCODE_SOFT_RIGHT;

	@Before
	public void start() throws Exception {
		// the music player under Robolectric needs to know its media
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		host(Robolectric.buildActivity(FreeKickE.class).setup().get(), 1080, 1920);
		for (int i = 0; i < 300 && ((Integer) get("titleStage") < 2 || state() != 0); i++)
			StartGame.pass(20);
		StartGame.pass(500);
	}

	// Stops the loop so that only the test drives the handlers, then shows the given screen.
	void screen(int state) throws Exception {
		stop();
		set("titleStage", 2);
		set("gameState", state);
	}

	void key(int... codes) throws Exception {
		for (int code : codes) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			StartGame.pass(100);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			StartGame.pass(200);
		}
	}

	void until(int state) throws Exception {
		for (int i = 0; i < 50 && state() != state; i++)
			StartGame.pass(100);
		assertEquals(state, state());
	}

	// What the game has drawn so far.
	static int[] shown() {
		Bitmap b = FreeKickView.renderer.target.bitmap;
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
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
		return shown();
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

	// A finger put down at one point of the 240-wide virtual screen, moved to a second and lifted
	// there, placed on the surface as onTouchEvent reads it.
	void drag(int x0, int y0, int x1, int y1) throws Exception {
		float scale = (Float) get("scaleFactor");
		int dx = (Integer) get("offsetX") + (int) ((Integer) get("leftPanelOffset") * scale);
		int dy = (Integer) get("originY") + (int) ((2 + (Integer) get("offsetDy")) * scale);
		long down = SystemClock.uptimeMillis();
		StartGame.touch(view, down, MotionEvent.ACTION_DOWN, dx + x0 * scale, dy + y0 * scale);
		StartGame.pass(100);
		StartGame.touch(view, down, MotionEvent.ACTION_MOVE, dx + x1 * scale, dy + y1 * scale);
		StartGame.pass(100);
		StartGame.touch(view, down, MotionEvent.ACTION_UP, dx + x1 * scale, dy + y1 * scale);
		StartGame.pass(300);
	}

	@Test
	public void aTappedTitleRowIsSelectedAndASecondTapOpensIt() throws Exception {
		// OPTIONS, the third row of the title menu
		drag(100, 175, 100, 175);
		assertEquals(2, get("titleMenuIndex"));
		assertEquals(0, state());
		drag(100, 175, 100, 175);
		until(9);
	}

	@Test
	public void titleMenuOpensScoresOptionsAndHelp() throws Exception {
		int[] screens = { 2, 9, 8 };
		for (int i = 0; i < 3; i++) {
			key(K_DOWN);
			int[] title = shown();
			assertFalse(blank(title));
			key(K_SELECT);
			assertEquals(screens[i], state());
			assertFalse(Arrays.equals(title, shown()));
			key(K_SOFT2);
			assertEquals(0, state());
		}
		assertEquals(1, get("helpPage"));
	}

	@Test
	public void startMenuContinueOnlyWithASavedGame() throws Exception {
		key(K_SELECT);
		assertEquals(1, state());
		assertEquals(0, get("startMenuIndex"));
		key(K_DOWN);
		assertEquals(0, get("startMenuIndex"));
		key(K_SOFT2);
		assertEquals(0, state());
		set("hasSaveData", true);
		key(K_SELECT);
		assertEquals(1, get("startMenuIndex"));
		key(K_UP, K_SELECT);
		// NEW GAME over a saved game asks first
		assertEquals(11, state());
		assertEquals(2, get("dialogType"));
	}

	@Test
	public void optionsChangeWithLeftRightAndRedraw() throws Exception {
		set("musicVolume", 100);
		key(K_DOWN, K_DOWN, K_SELECT);
		assertEquals(9, state());
		int[] before = shown();
		key(K_RIGHT);
		assertEquals(0, get("musicVolume"));
		assertFalse(Arrays.equals(before, shown()));
		key(K_LEFT, K_LEFT);
		assertEquals(90, get("musicVolume"));
		boolean foot = (Boolean) get("facingRight"), indirect = (Boolean) get("indirectKicksOff");
		key(K_DOWN, K_RIGHT, K_DOWN, K_LEFT);
		assertNotEquals(foot, get("facingRight"));
		assertNotEquals(indirect, get("indirectKicksOff"));
		key(K_DOWN);
		assertEquals(0, get("optionIndex"));
		// the foot stays while a game is saved
		set("hasSaveData", true);
		key(K_DOWN, K_RIGHT);
		assertNotEquals(foot, get("facingRight"));
		key(K_SOFT2);
		assertEquals(0, state());
	}

	@Test
	public void settingsToggleFlipTheirFlagAndLabel() throws Exception {
		screen(0);
		// one row for each kind, in kind order: 0 clock, 1 sub-key side, 2 screen sleep, 3 display
		set("menuActions", new int[] { 0, 1, 2, 3, 4 });
		String[] labels = (String[]) get("entryLabels");
		int[][] flips = { { 0, 1 }, { 1, 4 }, { 3, 0x400 } };
		for (int[] f : flips) {
			int flags = (Integer) get("optionFlags");
			call("toggleSetting", f[0]);
			assertEquals(flags ^ f[1], get("optionFlags"));
			String label = labels[f[0]];
			call("toggleSetting", f[0]);
			assertNotEquals(label, labels[f[0]]);
		}
		int sleep = (Integer) get("keepScreenOn");
		call("toggleSetting", 2);
		assertEquals(sleep ^ 1, get("keepScreenOn"));
		assertEquals(call("deviceModeLabel"), labels[2]);
	}

	@Test
	public void helpPagesWrapAndGoBack() throws Exception {
		key(K_UP, K_UP, K_SELECT);
		assertEquals(8, state());
		int[] first = shown();
		key(K_LEFT);
		assertEquals(13, get("helpPage"));
		assertFalse(Arrays.equals(first, shown()));
		key(K_RIGHT, K_RIGHT);
		assertEquals(2, get("helpPage"));
		key(K_SOFT2);
		assertEquals(0, state());
	}

	@Test
	public void rulesPageIsDrawnBeforeTheRound() throws Exception {
		screen(13);
		assertFalse(blank(drawn()));
	}

	@Test
	public void linksOpenTheirPages() throws Exception {
		key(K_UP, K_SELECT);
		nextUrl();
		key(K_SOFT1);
		nextUrl();
		key(K_UP, K_SELECT, K_LEFT, K_LEFT, K_SOFT1);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		key(K_RIGHT, K_SOFT1);
		nextUrl();
	}

	@Test
	public void pauseMenuOpensTeamProfileAndLeaves() throws Exception {
		// START, NEW GAME, past the rules page and the new team to the shot of state 17
		key(K_SELECT, K_SELECT);
		until(13);
		key(K_SELECT);
		until(15);
		key(K_SELECT, K_LEFT);
		until(17);
		key(K_SOFT2);
		assertEquals(31, state());
		key(K_SELECT);
		assertEquals(28, state());
		key(K_SOFT2);
		assertEquals(17, state());
		key(K_SOFT2, K_UP, K_UP);
		assertEquals(2, get("pauseMenuIndex"));
		int[] menu = shown();
		key(K_SELECT);
		assertEquals(11, state());
		assertEquals(3, get("dialogType"));
		assertFalse(Arrays.equals(menu, shown()));
		set("yesFocused", false);
		key(K_LEFT, K_SELECT);
		assertEquals(0, state());
	}

	// The yes/no dialog of state 11: left/right flip the choice, select answers, back says no.
	@Test
	public void dialogsAnswerYesAndNo() throws Exception {
		screen(11);
		int[][] outcomes = { { 0, 3, 2 }, { 1, 6, 2 }, { 3, 0, 16 } };
		for (int[] o : outcomes) {
			set("dialogType", o[0]);
			set("gameState", 11);
			set("yesFocused", false);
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
		set("yesFocused", false);
		keys("onKey", SELECT);
		assertEquals(1, state());
	}

	// Yes to the comment question opens the comment input; its OK starts the upload.
	@Test
	public void commentInputFollowsYes() throws Exception {
		screen(11);
		set("dialogType", 1);
		set("yesFocused", true);
		keys("onKey", SELECT);
		assertEquals(6, state());
		drawn();
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the input answers as Cancel does, and the next yes opens it again
		AlertDialog back = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		back.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, get("pendingStatus"));
		set("gameState", 11);
		set("yesFocused", true);
		keys("onKey", SELECT);
		drawn();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotSame(back, d);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, get("pendingStatus"));
	}

	// The screens are laid out again on the surface that createSurface makes for each orientation.
	@Test
	public void titleAndOptionsLayOutInBothOrientations() throws Exception {
		screen(0);
		// the game's orientation numbers, as FreeKickE.applyOrientation passes them: 1 landscape, 2 portrait
		int[][] sizes = { { 1, 1920, 1080 }, { 2, 1080, 1920 } };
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

	// Menu on the title opens the quit dialog's settings mode: a row released under the finger flips
	// its setting and shows it, soft key 1 (OK) closes it, and the last row (touch position) starts
	// the adjustment.
	@Test
	public void menuKeyOpensTheSettings() throws Exception {
		key(KeyEvent.KEYCODE_MENU);
		assertTrue((Boolean) get("quitDialogOpen") && (Boolean) get("settingsMode"));
		int sleep = (Integer) get("keepScreenOn");
		int[] before = shown();
		// the rows' buttons are 80x22 at x 128, 30 px apart from y 20; with the pad below the field
		// they are screen sleep, display and touch position
		drag(120, 364, 168, 31);
		assertEquals(sleep ^ 1, get("keepScreenOn"));
		assertFalse(Arrays.equals(before, shown()));
		key(K_SOFT1);
		assertFalse((Boolean) get("quitDialogOpen"));
		assertEquals(0, state());
		key(KeyEvent.KEYCODE_MENU);
		drag(120, 364, 168, 91);
		until(-10340);
	}
}
