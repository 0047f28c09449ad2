package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/** The play rules, driven through the game's own methods on a FreeKickView made by FreeKickE. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	FreeKickView view;
	int top;

	@Before
	public void start() throws Exception {
		FreeKickE activity = Robolectric.buildActivity(FreeKickE.class).setup().get();
		view = (FreeKickView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		}
		StartGame.pass(300);
		// The test plays the game thread's part itself.
		Thread thread = (Thread) get("gameThread");
		set("gameThread", null);
		if (thread != null)
			thread.join(2000);
	}

	Object get(String name) throws Exception {
		Field f = FreeKickView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	int i(String name) throws Exception {
		return (Integer) get(name);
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

	void key(int k) throws Exception {
		call("handleKey", k);
	}

	/** Frames of the play state's update until the state leaves the given one. */
	void frames(int state, int max) throws Exception {
		for (int n = 0; n < max && i("gameState") == state; n++)
			call("updateState", 0);
	}

	/** A new game up to the shot choice, then the ball put at the spot with the aim given. */
	void ready() throws Exception {
		set("gameState", 1);
		key(1);
		key(1);
		key(1);
		frames(16, 1);
		key(1);
	}

	int kick(int aim, int angle) throws Exception {
		set("ballX2", 12000);
		set("ballY", 19500);
		set("ballX", 11000);
		((int[]) get("wallX"))[0] = 9000;
		((int[]) get("wallY"))[0] = 15500;
		set("secondWall", false);
		set("timeLimit", aim);
		set("angleIndex", angle);
		call("updateAim");
		key(1);
		frames(19, 15);
		key(1);
		top = 0;
		for (int n = 0; n < 300 && i("gameState") == 20; n++) {
			call("updateState", 0);
			top = Math.max(top, i("ballHeight"));
		}
		return i("gameState");
	}

	@Test
	public void newGameChoosesAShotAimsAndKicks() throws Exception {
		set("gameState", 1);
		key(1);
		assertEquals(13, i("gameState"));
		key(1);
		assertEquals(15, i("gameState"));
		key(1);
		frames(16, 1);
		assertEquals(17, i("gameState"));
		key(1);
		key(17);
		assertEquals(1, i("mode"));
		int energy = i("energy");
		int state = kick(18000, 4000);
		assertEquals(energy - 2, i("energy"));
		assertTrue(top > 0);
		assertTrue(state == 21 || state == 23);
	}

	@Test
	public void aGoalScoresAndAMissCostsABall() throws Exception {
		ready();
		assertEquals(21, kick(18000, 4000));
		key(1);
		assertEquals(22, i("gameState"));
		assertEquals(1, i("score"));
		assertTrue(i("totalScore") > 0);
		key(1);
		frames(16, 1);
		key(1);
		assertEquals(23, kick(30000, 3000));
		frames(23, 50);
		assertEquals(22, i("gameState"));
		assertEquals(1, i("score"));
		assertEquals(4, i("bcScore"));
	}

	@Test
	public void theLastBallEndsTheGameAndTrainsTheSkills() throws Exception {
		ready();
		set("bcScore", 1);
		set("score", 12);
		set("attackStat", 2000);
		kick(12000, 1000);
		frames(23, 50);
		assertEquals(0, i("bcScore"));
		key(1);
		assertEquals(12, i("finalScore"));
		assertEquals(2000, i("previousShotSpeed"));
		assertEquals(2000 + 12 * 8000 / 500, i("attackStat"));
	}

	@Test
	public void aNewShotIsLearnedAndCanBeChosen() throws Exception {
		set("totalScore", 600);
		set("gameState", 24);
		key(1);
		assertEquals(25, i("gameState"));
		assertEquals(2, i("curveLevel"));
		assertEquals(7, i("bonusPoints"));
		key(1);
		assertEquals(2, i("gameState"));
		ready();
		set("energy", 50);
		key(17);
		key(17);
		assertEquals(2, i("mode"));
	}

	@Test
	public void eachStageHasItsWallAndColours() throws Exception {
		set("difficulty2", 4);
		set("ballSpeed3", -1);
		call("setupKick");
		int[] size = (int[]) get("wallSize");
		assertEquals(5, size[0] + ((Boolean) get("secondWall") ? size[1] : 0));
		call("loadOpponentSprites");
		int[][] colours = (int[][]) get("stageTable");
		assertTrue(has((Sprite) get("wallSprite"), colours[4][6]));
		assertTrue(has((Sprite) get("keeperSprite"), colours[4][7]));
	}

	static boolean has(Sprite s, int rgb) {
		for (int x = 0; x < s.getWidth(); x++)
			for (int y = 0; y < s.getHeight(); y++)
				if ((s.bitmap.getPixel(x, y) & 0xffffff) == rgb)
					return true;
		return false;
	}

	@Test
	public void theWallBlocksTheKeeperHoldsAndTheGoalLineScores() throws Exception {
		((int[]) get("wallX"))[0] = 9000;
		((int[]) get("wallY"))[0] = 15500;
		((int[]) get("wallSize"))[0] = 3;
		set("ballX2", 10000);
		set("ballY", 15400);
		set("ballHeight", 1000);
		set("velocityY", -400);
		call("checkShotResult", 100, 156, 0);
		assertTrue((Boolean) get("frozen"));
		assertTrue(i("velocityY") > 0);

		set("animating", true);
		set("aimX", 12000);
		set("ballX2", 12000);
		set("ballY", 5900);
		set("ballHeight", 500);
		call("checkGoalKick", 120, 61);
		assertEquals(23, i("gameState"));

		set("ballX2", 10000);
		set("ballY", 4100);
		set("ballHeight", 1000);
		call("checkPenaltyZone", 100, 43);
		assertEquals(21, i("gameState"));
	}

	@Test
	public void everyFifthStageAGoalAddsABall() throws Exception {
		set("bonusValue", 5);
		set("bcScore", 3);
		call("advanceTurn", true);
		assertEquals(4, i("bcScore"));
		assertEquals(1, i("score"));
		call("advanceTurn", true);
		assertEquals(4, i("bcScore"));
		call("advanceTurn", false);
		assertEquals(3, i("bcScore"));
		assertEquals(2, i("score"));
	}
}
