/*
 * Starts the FreeKickE activity under Robolectric through GameHost's host on a 1080x1920 screen
 * and checks what startup leaves behind. The first test checks for a live game thread and save
 * files of fixed sizes. The second writes config.dat before launch so that startup keeps the 0x200
 * flag and asks about Play services.
 */
package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest extends GameHost {
	@Test
	public void startRunsTheGameThreadAndMakesTheSaveFiles() throws Exception {
		host(Robolectric.buildActivity(FreeKickE.class).setup().get(), 1080, 1920);
		// The file can still be growing when setup returns, so the loop polls up to 200 times 20
		// ms, about four seconds, until it reaches its full size.
		File one = new File(activity.getFilesDir(), "1.dat");
		for (int i = 0; i < 200 && one.length() != 97322; i++)
			StartGame.pass(20);

		assertTrue(((Thread) get("gameThread")).isAlive());
		assertEquals(100, new File(activity.getFilesDir(), "config.dat").length());
		assertEquals(100, new File(activity.getFilesDir(), "soft.dat").length());
		assertEquals(5500, new File(activity.getFilesDir(), "0.dat").length());
		assertEquals(97322, one.length());
	}

	// A 12-key phone keeps the 0x200 mode, which asks Play services whether they are there: this
	// machine has none.
	@Test
	@Config(qualifiers = "12key-dpad")
	public void theKeypadModeAsksWhetherPlayServicesAreThere() throws Exception {
		// Two ints (8 bytes) plus 92 zero bytes make the same 100 bytes that startup itself gives
		// config.dat.
		DataOutputStream config = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("config.dat", 0));
		config.writeInt(2);
		config.writeInt(0x200);
		config.write(new byte[92]);
		config.close();
		host(Robolectric.buildActivity(FreeKickE.class).setup().get(), 1080, 1920);
		assertEquals(0x200, (Integer) get("optionFlags") & 0x200);
		assertFalse(FreeKickE.hasPlayServices);
	}
}
