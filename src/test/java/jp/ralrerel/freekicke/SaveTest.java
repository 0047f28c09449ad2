package jp.ralrerel.freekicke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Saving, continuing, settings, local records and the ranking upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
	static Process server;
	static int serverPort;

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.destroy();
	}

	/** Starts FreeKickE as the host does and waits until start-up has made the save files. */
	static FreeKickView start() throws Exception {
		FreeKickE activity = Robolectric.buildActivity(FreeKickE.class).setup().get();
		SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		}
		for (int i = 0; i < 300 && ((Integer) get(view, "titleStage") < 2 || !(Boolean) get(view, "running")); i++)
			StartGame.pass(20);
		StartGame.pass(600);
		last = (FreeKickView) view;
		return last;
	}

	static FreeKickView last;

	@After
	public void stopLast() throws Exception {
		if (last != null)
			stop(last);
		last = null;
	}

	/** A key pressed and released on the activity, as the host delivers it. */
	static void key(FreeKickView view, int code) throws Exception {
		FreeKickE activity = (FreeKickE) view.getContext();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		StartGame.pass(100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		StartGame.pass(300);
	}

	/** Ends the game thread, so that the test alone drives the view. */
	static void stop(FreeKickView view) throws Exception {
		Thread t = (Thread) get(view, "gameThread");
		set(view, "gameThread", null);
		if (t != null)
			t.join(3000);
	}

	/** A second start of the activity on the same files. */
	static FreeKickView restart(FreeKickView old) throws Exception {
		stop(old);
		return start();
	}

	static Field field(String name) throws Exception {
		Field f = FreeKickView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object o, String name) throws Exception {
		return field(name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(name).set(o, value);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : FreeKickView.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		throw new NoSuchMethodException(name);
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Runs the ranking stand-in on a free port (once for the class) and sends the game's HTTP there. */
	static int startServer() throws Exception {
		if (server == null) {
			serverPort = freePort();
			server = new ProcessBuilder("java", "stubs/server/RankingServer.java", "" + serverPort).redirectErrorStream(true).start();
			for (int i = 0; i < 900; i++) {
				try (Socket s = new Socket("127.0.0.1", serverPort)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
		}
		proxy(serverPort);
		return serverPort;
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** What the stand-in holds: one "id score comment" line per id. */
	static String held(int port) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + port + "/list").openConnection(java.net.Proxy.NO_PROXY).getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A game in progress (stage, shots, score, balls left, opponent), its pause menu on the given row. */
	static void pauseAGame(FreeKickView view, int row) throws Exception {
		set(view, "stageNumber", 7);
		set(view, "shotCount", 2);
		set(view, "score", 12);
		set(view, "ballsLeft", 3);
		set(view, "opponentTier", 4);
		set(view, "pauseMenuIndex", row);
		set(view, "gameState", 31);
	}

	/** CONTINUE on the start menu brings back the game of pauseAGame. */
	static void continueResumes(FreeKickView view) throws Exception {
		assertEquals(true, get(view, "hasSaveData"));
		set(view, "startMenuIndex", 1);
		set(view, "gameState", 1);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER); // CONTINUE
		assertEquals(7, get(view, "stageNumber"));
		assertEquals(2, get(view, "shotCount"));
		assertEquals(12, get(view, "score"));
		assertEquals(3, get(view, "ballsLeft"));
		assertEquals(4, get(view, "opponentTier"));
	}

	/** Waits until the game has ended the activity. */
	static void finished(FreeKickView view) throws Exception {
		for (int i = 0; i < 100 && !((FreeKickE) view.getContext()).isFinishing(); i++)
			StartGame.pass(20);
		assertTrue(((FreeKickE) view.getContext()).isFinishing());
	}

	@Test
	public void saveAndQuitEndsTheActivityAndContinueResumesTheGame() throws Exception {
		FreeKickView view = start();
		pauseAGame(view, 3);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER); // "Save and quit"
		finished(view);
		continueResumes(restart(view));
	}

	@Test
	public void aGameSavedToTheTitleSurvivesLaunchesThroughOptionsAndATitleQuit() throws Exception {
		FreeKickView view = start();
		pauseAGame(view, 1);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER); // "Save and go to title"
		assertEquals(0, get(view, "gameState"));

		view = restart(view);
		set(view, "gameState", 9);
		key(view, KeyEvent.KEYCODE_BACK); // OPTIONS, GO BACK
		view = restart(view);
		key(view, KeyEvent.KEYCODE_BACK);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER); // "Quit the game?" YES
		finished(view);
		continueResumes(restart(view));
	}

	@Test
	public void optionsAndSettingsAreKeptForTheNextStart() throws Exception {
		FreeKickView view = start();
		boolean foot = (boolean) get(view, "facingRight");
		set(view, "optionIndex", 1);
		set(view, "gameState", 9);
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT); // "Shooting Foot" switched
		key(view, KeyEvent.KEYCODE_BACK); // leaving the options saves them
		stop(view);
		set(view, "optionFlags", 0x400);
		set(view, "touchOffsetX", new int[] { 4, -5, 6 });
		call(view, "saveConfig");

		view = restart(view);
		assertEquals(!foot, get(view, "facingRight"));
		assertEquals(0x400, get(view, "optionFlags"));
		assertArrayEquals(new int[] { 4, -5, 6 }, (int[]) get(view, "touchOffsetX"));
	}

	@Test
	public void aFinishedGameEntersTheTopTenInPlaceAndIsKept() throws Exception {
		FreeKickView view = start();
		stop(view);
		int[][] table = (int[][]) get(view, "rankingTable");
		table[1] = new int[] { 90, 80, 70, 60, 50, 40, 30, 20, 10, 5 };
		call(view, "saveGame");
		// The game ends with 80: an equal score goes ahead of the old one, and the tenth entry drops off.
		set(view, "rankingCategory", 1);
		set(view, "score", 80);
		call(view, "endCareer");
		assertEquals(2, get(view, "newRank"));
		assertEquals(false, get(view, "newTopScore"));
		assertEquals(0, call(view, "insertRanking", 1, 1));

		view = restart(view);
		int[][] kept = (int[][]) get(view, "rankingTable");
		assertArrayEquals(new int[] { 90, 80, 80, 70, 60, 50, 40, 30, 20, 10 }, kept[1]);
		assertEquals("  80", call(view, "formatScore", 1, 2)); // the SCORES row
	}

	@Test
	public void deletingSavedDataNeedsYes() throws Exception {
		FreeKickView view = start();
		set(view, "hasSaveData", true);
		call(view, "saveData");
		set(view, "dialogType", 2);
		set(view, "yesFocused", false);
		set(view, "gameState", 11);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER); // no
		assertEquals(1, get(view, "gameState"));
		view = restart(view);
		assertEquals(true, get(view, "hasSaveData"));

		set(view, "dialogType", 2);
		set(view, "yesFocused", true);
		set(view, "gameState", 11);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER); // yes
		StartGame.pass(1000);
		assertEquals(false, get(view, "hasSaveData"));
		view = restart(view);
		assertEquals(false, get(view, "hasSaveData"));
	}

	@Test
	public void rankingCheckAndCommentUploadReachTheStandIn() throws Exception {
		int port = startServer();
		FreeKickView view = start();
		// A check with no new record only reads.
		String before = held(port);
		set(view, "hasUnsentRecord", false);
		call(view, "uploadScore");
		assertEquals(0, get(view, "uploadResult"));
		assertEquals(before, held(port));
		// A new record is sent, ranked and remembered as sent.
		int rank = 1;
		for (String line : before.split("\n"))
			if (!line.isEmpty() && Integer.parseInt(line.split(" ")[1]) > 9055)
				rank++;
		set(view, "hasUnsentRecord", true);
		((int[][]) get(view, "rankingTable"))[0][0] = 9055;
		call(view, "uploadScore");
		assertEquals(1, get(view, "uploadResult"));
		assertEquals(rank, get(view, "netRank"));
		assertEquals(9055, ((int[]) get(view, "sentScores"))[0]);
		String mine = ((int[]) get(view, "rankingIds"))[0] + " 9055 ";
		assertTrue(("\n" + held(port)).contains("\n" + mine + "\n"));

		// Yes to "leave a comment?" opens the comment dialog; what is typed there reaches the loop,
		// which uploads it.
		set(view, "dialogType", 1);
		set(view, "yesFocused", true);
		set(view, "gameState", 11);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			StartGame.pass(20);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) get(view, "nameInput")).setText("nice");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && !held(port).contains("nice"); i++)
			StartGame.pass(20);
		assertTrue(("\n" + held(port)).contains("\n" + mine + "nice\n"));
		stop(view);
		assertEquals(7, get(view, "gameState"));
		assertEquals(1, get(view, "uploadResult")); // "Upload Complete"

		// An empty comment fails without uploading.
		before = held(port);
		call(view, "setUploadData", 2, "");
		assertEquals(0, get(view, "uploadResult")); // "Upload Failed"
		assertEquals(before, held(port));

		// With no server running the upload fails.
		proxy(freePort());
		call(view, "setUploadData", 2, "again");
		assertEquals(-1, get(view, "uploadResult")); // "Upload Failed"
	}

	@Test
	public void connectionCheckStaysInForce() throws Exception {
		FreeKickView view = start();
		stop(view);
		// State -2 checks with the server: with none reachable it stops at "Connection failed." (-3).
		proxy(freePort());
		set(view, "gameState", -2);
		call(view, "runState");
		assertEquals(-3, get(view, "gameState"));
		assertEquals(true, get(view, "connectFailed"));
		startServer();
		set(view, "gameState", -2);
		call(view, "runState");
		assertEquals(0, get(view, "gameState"));
		assertEquals(false, get(view, "connectFailed"));
	}

	@Test
	public void replyParsingOnOkAndOnFailure() throws Exception {
		int port = startServer();
		FreeKickView view = start();
		stop(view);
		long total = held(port).chars().filter(c -> c == '\n').count();
		assertTrue((boolean) call(view, "sendScore", 2000001, 1));
		assertTrue((boolean) call(view, "sendScore", 1999999, 2));
		assertTrue((boolean) call(view, "sendScore", 2000000, 0));
		// OK|rank|below record|total|top|2nd|3rd|id|held score
		assertEquals(2, get(view, "netRank"));
		assertEquals(false, get(view, "belowRecord"));
		assertEquals((int) total + 3, get(view, "netRecordCount"));
		assertEquals(2000001, get(view, "netFirstScore"));
		assertEquals(2000000, get(view, "netSecondScore"));
		assertEquals(1999999, get(view, "netThirdScore"));
		int id = ((int[]) get(view, "rankingIds"))[0];
		assertTrue(("\n" + held(port)).contains("\n" + id + " 2000000 \n"));
		assertTrue((boolean) call(view, "sendScore", 5, 0));
		assertEquals(true, get(view, "belowRecord"));
		// a field that is only a sign, or has one after its digits, reads as 0
		assertEquals(0, call(view, "parseInt", "-"));
		assertEquals(0, call(view, "parseInt", "1-2"));

		proxy(freePort());
		((int[]) get(view, "rankingIds"))[0] = 0;
		assertFalse((boolean) call(view, "sendScore", -1, 0));
		assertEquals(0, get(view, "netRank"));
	}

	@Test
	public void flushBufferSplicesTheRecordIntoTheFile() throws Exception {
		FreeKickView view = start();
		stop(view);
		File f = new File(FreeKickView.appContext.getFilesDir(), "splice.dat");
		Files.write(f.toPath(), "abcdefghij".getBytes("US-ASCII"));
		DataOutputStream out = SaveStore.beginWrite("splice", 3);
		out.writeBytes("XY");
		out.close();
		SaveStore.flushBuffer();
		assertEquals("abcXYfghij", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
	}
}
