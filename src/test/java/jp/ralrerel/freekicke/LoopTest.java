/*
 * Runs the whole game on its own thread and drives it through the activity with keys, taps,
 * trackball events and lifecycle calls. It reads FreeKickView's private fields by name to check
 * the title menu, key bits, timers and touch mapping. The class qualifier gives a portrait screen,
 * and one test overrides it with landscape. start reads the qualifiers so the surface matches the
 * screen. Each input is followed by StartGame.pass before fields are read.
 */
package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class LoopTest extends GameHost {
	ActivityController<FreeKickE> controller;

	// Starts the game as the start command does and waits for the title.
	void start() throws Exception {
		// xxhdpi is 3 pixels per dp, so 360x640 dp gives 1080x1920, and the landscape 640x360 dp
		// gives 1920x1080.
		boolean land = RuntimeEnvironment.getQualifiers().contains("land");
		controller = Robolectric.buildActivity(FreeKickE.class).setup();
		host(controller.get(), land ? 1920 : 1080, land ? 1080 : 1920);
		waitForTitle();
	}

	/**
	 * Down and up go through the activity 100 ms apart, with 200 ms after the release before the
	 * caller checks a field.
	 */
	void key(int code) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		StartGame.pass(100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		StartGame.pass(200);
	}

	@Test
	public void startUpReachesTheTitleWithTheButtonImagesAndTimers() throws Exception {
		start();
		assertEquals(0, get("gameState"));
		assertTrue(get("upSprite") != null && get("yEnterSprite") != null && get("rightPanelSprite") != null);
		assertTrue(get("musicPlayer") != null);
		assertTrue(((boolean[]) get("timerActive"))[0] && ((boolean[]) get("timerActive"))[1]);
	}

	@Test
	public void keysMoveAndSelectInTheTitleMenu() throws Exception {
		start();
		// From row 0, two downs and an up leave row 1, and the centre key selecting it enters
		// state 2.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(2, get("titleMenuIndex"));
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(1, get("titleMenuIndex"));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2, get("gameState"));
		// the right soft key goes back like Back, the 5 of the number pad selects like the centre
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertEquals(0, get("gameState"));
		key(KeyEvent.KEYCODE_5);
		assertEquals(2, get("gameState"));
	}

	@Test
	public void keyCodesMapToKeyBits() throws Exception {
		start();
		// mapKeyCode is private, so it is called by reflection; KEYCODE_A has no key and maps to
		// -1.
		Method m = FreeKickView.class.getDeclaredMethod("mapKeyCode", int.class);
		m.setAccessible(true);
		int[] codes = { KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_SOFT_LEFT,
			KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_A };
		int[] keys = { 1, 2, 3, 4, 5, 6, 7, 13, 19, -1 };
		for (int i = 0; i < codes.length; i++)
			assertEquals(keys[i], m.invoke(view, codes[i]));
		set("gameThread", null);
		StartGame.pass(200);
		view.pressKey(4);
		// Key 4 sets bit 1 << 4, which is 16, and releaseKey clears it back to 0.
		assertEquals(1 << 4, get("buttonState"));
		view.releaseKey(4);
		assertEquals(0, get("buttonState"));
	}

	@Test
	public void oneKeyPressIsDispatchedPerFrame() throws Exception {
		start();
		// up and down pressed together: up (key 2) goes first, down waits for the next frame
		boolean[] pressed = (boolean[]) get("pendingPresses");
		view.pressKey(2);
		view.pressKey(3);
		for (int i = 0; i < 1000 && pressed[2]; i++)
			Thread.sleep(1);
		assertTrue(pressed[3]);
		// the frame that took up handles it right after clearing its flag
		for (int i = 0; i < 30 && !get("titleMenuIndex").equals(4); i++)
			Thread.sleep(1);
		assertEquals(4, get("titleMenuIndex"));
		StartGame.pass(200);
		assertFalse(pressed[3]);
		assertEquals(0, get("titleMenuIndex"));
	}

	@Test
	public void timerSlotsFireAndStopWhenInvalidated() throws Exception {
		start();
		// With slot 1 repeating, blinkTicks rises at least 3 times in 500 ms. Once timerRepeats[1]
		// is cleared, the slot is inactive within 300 ms and blinkTicks stays put.
		int ticks = (Integer) get("blinkTicks");
		StartGame.pass(500);
		int after = (Integer) get("blinkTicks");
		assertTrue(after - ticks >= 3);
		((boolean[]) get("timerRepeats"))[1] = false;
		StartGame.pass(300);
		assertFalse(((boolean[]) get("timerActive"))[1]);
		int stopped = (Integer) get("blinkTicks");
		StartGame.pass(300);
		assertEquals(stopped, get("blinkTicks"));
	}

	@Test
	public void anOverdueTimerCatchesUpFromAtMost100msLate() throws Exception {
		start();
		// A slot 5000 ms overdue must not fire its backlog: within 100 ms its remaining time is
		// back above -200.
		int[] left = (int[]) get("timerRemaining");
		left[0] = -5000;
		StartGame.pass(100);
		assertTrue(left[0] > -200);
	}

	@Test
	public void backThenYesFinishesTheActivity() throws Exception {
		start();
		// Back is answered yes with the centre key; the state then reads -4 and the activity
		// finishes.
		key(KeyEvent.KEYCODE_BACK);
		StartGame.pass(300);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 100 && !activity.isFinishing(); i++)
			StartGame.pass(20);
		assertTrue(activity.isFinishing());
		assertEquals(-4, get("gameState"));
	}

	@Test
	public void tapsMapToGameCoordinatesAndFingersAreTrackedApart() throws Exception {
		start();
		// the title's cursor at the START row
		int cursor = pixel(70, 146);
		// 1080x1920: scale 4.5, the 240x368 canvas 132 px down. Below the pad, away from buttons:
		tap(540, 1780);
		// 540 / 4.5 = 120, the middle of the 240-unit width.
		assertEquals(120, ((int[]) get("touchCurX"))[0]);
		assertEquals(0, get("gameState"));
		assertEquals(0, get("titleMenuIndex"));
		// the pad's DOWN button (game 79, 344) moves the menu like the key
		tap(356, 1689);
		assertEquals(1, get("titleMenuIndex"));
		// a second finger keeps its own slot
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[0].id = 0;
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = 1060;
		pc[0].y = 1900;
		pc[1].x = 90;
		pc[1].y = 1900;
		StartGame.touch(view, t, MotionEvent.ACTION_DOWN, 1060, 1900);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
			2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		// The first finger at 1060 maps to 1060 / 4.5 = 235. The second, added at index 1 with id
		// 1, maps to 90 / 4.5 = 20, each in the slot of its id.
		assertEquals(235, ((int[]) get("touchCurX"))[0]);
		assertEquals(20, ((int[]) get("touchCurX"))[1]);
		assertTrue(((boolean[]) get("keyHeld"))[0] && ((boolean[]) get("keyHeld"))[1]);
		// a tap on a title row (OPTIONS) selects it
		StartGame.touch(view, t, MotionEvent.ACTION_UP, 1060, 1900);
		// (920 - 132) / 4.5 is about 175, in row 2. Rows lie 14 units apart from START at 146, so
		// the cursor moves from y 146 to 174.
		tap(540, 920);
		assertEquals(2, get("titleMenuIndex"));
		// and the screen shows the cursor there at once, with no key
		assertEquals(cursor, pixel(70, 174));
		assertTrue(pixel(70, 146) != cursor);
	}

	@Test
	public void trackballRollsAndPressesLikeTheDpad() throws Exception {
		start();
		// A roll of one step down moves the menu one row like the DOWN key; the ball's press and
		// release select like the centre key.
		StartGame.ball(view, MotionEvent.ACTION_MOVE, 0, 1);
		StartGame.pass(300);
		assertEquals(1, get("titleMenuIndex"));
		StartGame.ball(view, MotionEvent.ACTION_DOWN, 0, 0);
		StartGame.pass(100);
		StartGame.ball(view, MotionEvent.ACTION_UP, 0, 0);
		StartGame.pass(300);
		assertEquals(2, get("gameState"));
	}

	@Test
	public void stopPausesTheLoopAndResumeRestartsIt() throws Exception {
		start();
		// The activity's timer is read before stopping, so its pending messages can be checked
		// after pause and stop.
		Field timer = FreeKickE.class.getDeclaredField("frameTimer");
		timer.setAccessible(true);
		Handler stopped = (Handler) timer.get(activity);
		controller.pause().stop();
		StartGame.pass(200);
		int ticks = (Integer) get("blinkTicks");
		StartGame.pass(600);
		assertEquals(ticks, get("blinkTicks"));
		// the activity's timer does not tick on in the background
		assertFalse(stopped.hasMessages(0));
		controller.restart().resume();
		StartGame.pass(1200);
		assertTrue((Integer) get("blinkTicks") > ticks);
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
	public void landscapeTapsMapPastTheLeftPanel() throws Exception {
		start();
		// 1920x1080: scale 4.5, the 400x240 canvas 60 px in, the field 100 units right of its edge
		StartGame.touch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1050, 738);
		assertEquals(120, ((int[]) get("touchCurX"))[0]);
		assertEquals(162, ((int[]) get("touchCurY"))[0]);
		StartGame.touch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1050, 738);
		StartGame.pass(300);
		// the title's SCORES row
		assertEquals(1, get("titleMenuIndex"));
	}
}
