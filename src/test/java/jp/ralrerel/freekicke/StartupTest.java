package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest {
	@Test
	public void startRunsTheGameThreadAndMakesTheSaveFiles() throws Exception {
		FreeKickE activity = Robolectric.buildActivity(FreeKickE.class).setup().get();
		SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		}
		File one = new File(activity.getFilesDir(), "1.dat");
		for (int i = 0; i < 200 && one.length() != 97322; i++)
			StartGame.pass(20);

		Field f = FreeKickView.class.getDeclaredField("gameThread");
		f.setAccessible(true);
		Thread thread = (Thread) f.get(view);
		assertTrue(thread.isAlive());
		assertEquals(100, new File(activity.getFilesDir(), "config.dat").length());
		assertEquals(100, new File(activity.getFilesDir(), "soft.dat").length());
		assertEquals(5500, new File(activity.getFilesDir(), "0.dat").length());
		assertEquals(97322, one.length());
		f.set(view, null);
		thread.join(2000);
	}
}
