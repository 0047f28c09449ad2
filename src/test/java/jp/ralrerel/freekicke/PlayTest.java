package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The play rules, driven through the game's own methods on a FreeKickView made by FreeKickE. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest extends GameHost {
	@Before
	public void start() throws Exception {
		host(Robolectric.buildActivity(FreeKickE.class).setup().get(), 1080, 1920);
	}

	/** For the rule tests the test plays the game thread's part itself. */
	void stopThread() throws Exception {
		StartGame.pass(300);
		stop();
	}

	void press(String... keys) throws Exception {
		for (String k : keys) {
			int code = StartGame.keyCode(k);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			StartGame.pass(100);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			StartGame.pass(100);
		}
	}

	/** Lets the game run until it reaches the state, and fails if it does not within 10 s. */
	void until(int state) throws Exception {
		for (int n = 0; n < 200 && i("gameState") != state; n++)
			StartGame.pass(50);
		assertEquals(state, i("gameState"));
		StartGame.pass(300);
	}

	/** Title, START, NEW GAME, the rules, the new opponent, to the shot choice. */
	void newGame() throws Exception {
		until(0);
		StartGame.pass(2500);
		press("center");
		until(1);
		press("center");
		until(13);
		press("center");
		until(15);
		press("center");
		until(17);
	}

	/** The ball at the spot, the wall on the left and the keeper at the left post. */
	void clearShot() throws Exception {
		set("directKick", true);
		set("shotAccuracy", 9000);
		set("ballX", 12000);
		set("ballY", 19500);
		call("updateAim");
		((int[]) get("wallX"))[0] = 3000;
		set("secondWall", false);
		set("keeperX", 5500);
	}

	/** Aims, dashes, shoots, and waits for the ball to come to its end. */
	int kickWithKeys(int aim, int angle) throws Exception {
		set("aimTargetX", aim);
		set("aimHeight", angle);
		press("center");
		until(19);
		StartGame.pass(500);
		press("center");
		for (int n = 0; n < 200 && i("gameState") == 20; n++)
			StartGame.pass(50);
		return i("gameState");
	}

	int i(String name) throws Exception {
		return (Integer) get(name);
	}

	void key(int k) throws Exception {
		call("handleKey", k);
	}

	@Test
	public void newGameChoosesAShotAimsAndKicks() throws Exception {
		newGame();
		press("9");
		assertEquals(1, i("currentShot"));
		int aim = i("aimTargetX"), angle = i("aimHeight"), energy = i("energy");
		press("right", "up");
		assertTrue(i("aimTargetX") > aim);
		assertTrue(i("aimHeight") > angle);
		press("center");
		until(19);
		StartGame.pass(500);
		press("center");
		assertEquals(energy - 2, i("energy"));
		int top = 0;
		for (int n = 0; n < 500 && i("gameState") == 20; n++) {
			StartGame.pass(20);
			top = Math.max(top, i("ballHeight"));
		}
		assertTrue(top > 0);
		assertTrue(i("gameState") >= 21);
	}

	// CHOOSE SHOT again turns the shot list, with its marker on the first shot, into the SKILLS
	// page, where up and down move nothing, and back; a tap on the button does the same, and
	// lifting the finger keeps the page.
	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
	public void chooseShotAgainShowsTheSkillsPageByKeyAndByTap() throws Exception {
		newGame();
		press("softleft");
		until(18);
		int marker = Color.rgb(0, 0, 220);
		assertEquals(marker, pixel(52, 76));
		press("softleft", "down");
		StartGame.pass(300);
		assertTrue(pixel(52, 76) != marker);
		assertEquals(0, i("pendingShot"));
		tap(909, 1400);
		assertEquals(marker, pixel(52, 76));
		tap(909, 1400);
		tap(352, 1688);
		assertTrue(pixel(52, 76) != marker);
		assertEquals(0, i("pendingShot"));
	}

	@Test
	public void twoAimsGiveAGoalAndAMiss() throws Exception {
		newGame();
		clearShot();
		assertEquals(21, kickWithKeys(15500, 3000));
		press("center");
		until(22);
		assertEquals(1, i("score"));
		assertTrue(i("totalScore") > 0);
		press("center");
		until(17);
		clearShot();
		assertEquals(23, kickWithKeys(30000, 3000));
		until(22);
		assertEquals(1, i("score"));
		assertEquals(4, i("ballsLeft"));
	}

	@Test
	public void theTurnsOutcomeIsLabelledOverTheField() throws Exception {
		newGame();
		clearShot();
		assertEquals(21, kickWithKeys(15500, 3000));
		press("center");
		until(22);
		stopThread();
		int kind = i("outcomeLabel");
		assertTrue(3 <= kind && kind <= 8);
		FreeKickView.renderer.clear();
		view.runState();
		Bitmap labelled = FreeKickView.renderer.target.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		set("outcomeLabel", 0);
		FreeKickView.renderer.clear();
		view.runState();
		assertFalse(FreeKickView.renderer.target.bitmap.sameAs(labelled));
	}

	// When a miss's wait ends the loop draws its labelled screen with no key pressed.
	@Test
	public void aMissIsLabelledByItself() throws Exception {
		newGame();
		clearShot();
		assertEquals(23, kickWithKeys(30000, 3000));
		until(22);
		stopThread();
		// Drawing the screen again over what the loop left changes nothing.
		Bitmap shown = FreeKickView.renderer.target.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		view.runState();
		assertTrue(FreeKickView.renderer.target.bitmap.sameAs(shown));
	}

	@Test
	public void theLastBallEndsTheGameAndTrainsTheSkills() throws Exception {
		newGame();
		clearShot();
		set("ballsLeft", 1);
		set("score", 12);
		set("shotSpeed", 2000);
		kickWithKeys(30000, 3000);
		until(22);
		assertEquals(0, i("ballsLeft"));
		press("center");
		StartGame.pass(300);
		assertEquals(24, i("gameState"));
		assertEquals(12, i("finalScore"));
		assertTrue((Boolean) get("newTopScore"));
		assertEquals(2000, i("previousShotSpeed"));
		assertEquals(2000 + 12 * 8000 / 500, i("shotSpeed"));
	}

	@Test
	public void aNewShotIsLearnedAndCanBeChosen() throws Exception {
		stopThread();
		set("totalScore", 600);
		set("gameState", 24);
		key(1);
		assertEquals(25, i("gameState"));
		assertEquals(2, i("lastUnlockedShot"));
		assertEquals(7, i("unlockedShots"));
		key(1);
		assertEquals(2, i("gameState"));
		set("gameState", 17);
		set("energy", 50);
		key(17);
		key(17);
		assertEquals(2, i("currentShot"));
	}

	@Test
	public void eachStageHasItsWallAndColours() throws Exception {
		stopThread();
		set("opponentTier", 4);
		set("loadedTier", -1);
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
		stopThread();
		((int[]) get("wallX"))[0] = 9000;
		((int[]) get("wallY"))[0] = 15500;
		((int[]) get("wallSize"))[0] = 3;
		set("ballX", 10000);
		set("ballY", 15400);
		set("ballHeight", 1000);
		set("velocityY", -400);
		call("checkWallHit", 100, 156, 0);
		assertTrue((Boolean) get("hitWall"));
		assertTrue(i("velocityY") > 0);

		set("animating", true);
		set("keeperX", 12000);
		set("ballX", 12000);
		set("ballY", 5900);
		set("ballHeight", 500);
		call("moveKeeper", 120, 61);
		assertEquals(23, i("gameState"));

		set("ballX", 10000);
		set("ballY", 4100);
		set("ballHeight", 1000);
		call("checkGoalFrame", 100, 43);
		assertEquals(21, i("gameState"));
	}

	@Test
	public void theKickerStandsOnThePausedFieldBesideTheMenusCursor() throws Exception {
		newGame();
		press("softright");
		until(31);
		stopThread();
		FreeKickView.renderer.clear();
		view.runState();
		// the middle of the kicker, whose feet are at (kickerX, kickerY), and the cursor left of the first row
		assertEquals(Color.rgb(160, 0, 200), pixel(i("kickerX") / 100, i("kickerY") / 100 - 18));
		assertEquals(Color.rgb(220, 0, 0), pixel(25 + 8 + 3, 80 + 3 + 6));
	}

	@Test
	public void theClipOfAHighBallKeepsTheWallThatTheGrassWouldCover() throws Exception {
		stopThread();
		call("setupKick");
		call("loadOpponentSprites");
		set("gameState", 20);
		set("prevBallY", 0);
		view.runState();
		int[] wallX = (int[]) get("wallX"), wallY = (int[]) get("wallY");
		int wall = pixel(wallX[0] / 100 - 2, wallY[0] / 100 - 16);
		assertTrue(wall != Color.rgb(51, 153, 51));
		// the ball was at depth 30 the frame before: the frame redraws rows 0 to 46 alone
		set("prevBallY", 3000);
		view.runState();
		assertEquals(wall, pixel(wallX[0] / 100 - 2, wallY[0] / 100 - 16));
	}

	// From a streak of two a goal earns a random bonus below twice the stage, at most 39.
	@Test
	public void aGoalStreakEarnsARandomBonusCappedAt40() throws Exception {
		stopThread();
		set("stageNumber", 30);
		int most = 0;
		for (int streak = 1; streak <= 2; streak++) {
			set("goalStreak", streak);
			for (int n = 0; n < 100; n++)
				most = Math.max(most, (Integer) call("shotScore", 500));
			// time 500 leaves 10000, divided by 800 - 26 per streak goal
			if (streak == 1)
				assertEquals((3 + 10000 / 774) * 50 / 100, most);
		}
		assertTrue(most > (6 + 10000 / 748) * 50 / 100);
		assertTrue(most <= (6 + 39 + 10000 / 748) * 50 / 100);
	}

	@Test
	public void everyFifthStageAGoalAddsABall() throws Exception {
		stopThread();
		set("stageNumber", 5);
		set("ballsLeft", 3);
		call("advanceTurn", true);
		assertEquals(4, i("ballsLeft"));
		assertEquals(1, i("score"));
		call("advanceTurn", true);
		assertEquals(4, i("ballsLeft"));
		call("advanceTurn", false);
		assertEquals(3, i("ballsLeft"));
		assertEquals(2, i("score"));
	}
}
