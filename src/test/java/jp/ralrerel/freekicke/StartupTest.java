package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest extends GameHost {
	@Test
	public void startRunsTheGameThreadAndMakesTheSaveFiles() throws Exception {
		host(Robolectric.buildActivity(FreeKickE.class).setup().get(), 1080, 1920);
		File one = new File(activity.getFilesDir(), "1.dat");
		for (int i = 0; i < 200 && one.length() != 97322; i++)
			StartGame.pass(20);

		assertTrue(((Thread) get("gameThread")).isAlive());
		assertEquals(100, new File(activity.getFilesDir(), "config.dat").length());
		assertEquals(100, new File(activity.getFilesDir(), "soft.dat").length());
		assertEquals(5500, new File(activity.getFilesDir(), "0.dat").length());
		assertEquals(97322, one.length());
	}
}
