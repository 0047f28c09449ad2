package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends GameHost {
	Bitmap screen() {
		return FreeKickView.renderer.target.bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	// Bitmap column of virtual x, as createSurface sets up the renderer
	int column(int x) throws Exception {
		return (Integer) get("offsetX") + (int) ((x + (Integer) get("leftPanelOffset")) * (Float) get("scaleFactor"));
	}

	@Test
	public void aTouchReleasedOnTheTitlesDownArrowMovesTheMenuDown() throws Exception {
		start();
		// from below the field onto the arrow right of the title menu's box, and lifted there
		float scale = (Float) get("scaleFactor");
		float x0 = column(120), x1 = column(208);
		float dy = (Integer) get("originY") + (2 + (Integer) get("offsetDy")) * scale;
		long down = SystemClock.uptimeMillis();
		StartGame.touch(view, down, MotionEvent.ACTION_DOWN, x0, dy + 364 * scale);
		StartGame.pass(100);
		StartGame.touch(view, down, MotionEvent.ACTION_MOVE, x1, dy + 201 * scale);
		StartGame.pass(100);
		StartGame.touch(view, down, MotionEvent.ACTION_UP, x1, dy + 201 * scale);
		StartGame.pass(300);
		assertEquals(1, get("titleMenuIndex"));
	}

	@Test
	public void aTouchReleasedOnYesAnswersYes() throws Exception {
		start();
		for (int code : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT }) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			StartGame.pass(100);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			StartGame.pass(300);
		}
		// the quit question's focus is on NO; a finger from below the field lifted on YES quits
		assertFalse((Boolean) get("yesFocused"));
		int[] ids = (int[]) get("hitIds");
		int yes = 0;
		while (ids[yes] != 0)
			yes++;
		float scale = (Float) get("scaleFactor");
		float dy = (Integer) get("originY") + (2 + (Integer) get("offsetDy")) * scale;
		float x1 = column(((int[]) get("hitX"))[yes] + 4), y1 = dy + (((int[]) get("hitY"))[yes] + 4) * scale;
		long down = SystemClock.uptimeMillis();
		StartGame.touch(view, down, MotionEvent.ACTION_DOWN, column(120), dy + 364 * scale);
		StartGame.pass(100);
		StartGame.touch(view, down, MotionEvent.ACTION_MOVE, x1, y1);
		StartGame.pass(100);
		StartGame.touch(view, down, MotionEvent.ACTION_UP, x1, y1);
		for (int i = 0; i < 100 && !activity.isFinishing(); i++)
			StartGame.pass(20);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTapOnNoKeepsTheGame() throws Exception {
		start();
		key(KeyEvent.KEYCODE_BACK);
		int[] ids = (int[]) get("hitIds");
		int no = 0;
		while (ids[no] != 1)
			no++;
		float x = column(((int[]) get("hitX"))[no] + 4), y = row(((int[]) get("hitY"))[no] + 4);
		tap(x, y);
		StartGame.pass(200);
		assertFalse((Boolean) get("quitDialogOpen"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pressedAndReleasedButtonDiffer() throws Exception {
		start();
		stop();
		int slot = (Integer) call("indexOfSlot", 0);
		assertTrue(slot >= 0 && ((boolean[]) get("slotShown"))[slot]);
		call("updateSlot", 0, false);
		Bitmap released = screen();
		call("updateSlot", 0, true);
		Bitmap pressed = screen();
		assertFalse(pressed.sameAs(released));
		call("updateSlot", 0, false);
		assertTrue(screen().sameAs(released));
	}

	// Orange focus outline pixels left and right of the middle of the 240-wide field, in the
	// yes/no dialog as the program draws it for the choice it holds
	int[] dialogFocus() throws Exception {
		call("resetScreen");
		call("drawYesNoDialog", "This will delete saved data. Proceed?", 94, 220, get("yesFocused"));
		Bitmap b = screen();
		int mid = column(120);
		int[] n = new int[2];
		for (int py = 0; py < b.getHeight(); py++)
			for (int px = 0; px < b.getWidth(); px++) {
				int c = b.getPixel(px, py);
				if (Color.red(c) > 200 && Color.green(c) > 90 && Color.green(c) < 170 && Color.blue(c) < 80)
					n[px < mid ? 0 : 1]++;
			}
		return n;
	}

	@Test
	public void yesNoDialogFocusMovesWithLeftAndRight() throws Exception {
		start();
		set("dialogType", 2);
		set("yesFocused", true);
		set("gameState", 11);
		StartGame.pass(300);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		int[] no = dialogFocus();
		assertTrue(no[0] == 0 && no[1] > 0);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		int[] yes = dialogFocus();
		assertTrue(yes[0] > 0 && yes[1] == 0);
	}

	@Test
	public void wrappedTextBreaksAtItsWidth() throws Exception {
		start();
		stop();
		call("resetScreen");
		call("drawCenteredTextWidth", "A wrapped text that is much longer than the width it is given here", 100, 0xffffffff, 100);
		Bitmap b = screen();
		int left = b.getWidth(), right = 0, top = b.getHeight(), bottom = 0;
		// only the 240x240 field: the button panels beside or below it are not cleared
		int fieldBottom = (Integer) get("originY") + (int) ((240 + (Integer) get("offsetDy")) * (Float) get("scaleFactor"));
		for (int py = 0; py < fieldBottom; py++)
			for (int px = column(0); px < column(240); px++)
				if (Color.red(b.getPixel(px, py)) > 128) {
					left = Math.min(left, px);
					right = Math.max(right, px);
					top = Math.min(top, py);
					bottom = Math.max(bottom, py);
				}
		assertTrue(left >= column(70) && right <= column(170));
		float scale = (Float) get("scaleFactor");
		// at least three lines of 12-point text
		assertTrue(bottom - top > 3 * 12 * scale);
	}

	// Bitmap row of virtual y
	int row(int y) throws Exception {
		return (Integer) get("originY") + (int) ((y + (Integer) get("offsetDy")) * (Float) get("scaleFactor"));
	}

	// Topmost and bottommost bitmap rows with a light pixel in the field's columns x0..x1
	int[] lightRows(Bitmap b, int x0, int x1) throws Exception {
		int[] r = { b.getHeight(), -1 };
		for (int py = 0; py < row(240); py++)
			for (int px = column(x0); px < column(x1); px++)
				if (Color.red(b.getPixel(px, py)) > 128) {
					r[0] = Math.min(r[0], py);
					r[1] = Math.max(r[1], py);
				}
		return r;
	}

	// A label drawn through drawTextWithColor sits below the top its caller gives it.
	@Test
	public void labelTextSitsBelowItsTop() throws Exception {
		start();
		stop();
		call("resetScreen");
		call("drawTextWithColor", "YES", 100, 100, 0xffffffff);
		int[] r = lightRows(screen(), 90, 150);
		assertTrue(r[0] >= row(99) && r[1] <= row(113));
	}

	// The title menu's last item, MORE FREE GAMES, ends inside its box (60 to 180), short of the
	// arrows at 204.
	@Test
	public void titleMenuItemsFitTheirBox() throws Exception {
		start();
		stop();
		Bitmap b = screen();
		int dark = 0;
		for (int py = row(138 + 4 * 14 + 3); py < row(138 + 5 * 14 + 3); py++)
			for (int px = column(181); px < column(200); px++)
				if (Color.red(b.getPixel(px, py)) < 40 && Color.green(b.getPixel(px, py)) < 40)
					dark++;
		assertEquals(0, dark);
	}

	// A change to landscape lays its fewer buttons out anew: the portrait slots do not stay.
	@Test
	public void orientationChangeDropsTheOldSlots() throws Exception {
		start();
		stop();
		int portrait = (Integer) get("slotMax");
		RuntimeEnvironment.setQualifiers("+land");
		set("orientation", 1);
		call("applyOrientation");
		assertTrue((Integer) get("slotMax") < portrait);
	}

	void key(int code) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		StartGame.pass(100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		StartGame.pass(200);
	}
}
