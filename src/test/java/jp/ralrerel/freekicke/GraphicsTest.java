/*
 * Checks the Android-backed helpers one at a time under Robolectric, with native graphics so
 * bitmaps hold real pixels. It covers lookup through Assets and ResourceIds, SoundPlayer with a
 * found and a missing sequence, Renderer's transform and text sizes, and TouchHelper on a
 * two-finger event. No game thread runs.
 */
package jp.ralrerel.freekicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	@Before
	public void setUp() {
		// ResourceIds.find reads resources through this static context, so every lookup below
		// needs it set first.
		FreeKickView.appContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void imagesOpenByPlainNameAfterTheMissingI2xOne() {
		// Starting it true makes the assertFalse below show that opening the plain name reset the
		// flag.
		Assets.suffixed = true;
		Picture p = Assets.open("AndSplash.png");
		p.decode();
		assertFalse(Assets.suffixed);
		assertEquals(200, p.toSprite().getWidth());
		assertTrue(ResourceIds.find("Main.mld") != -1);

		// An unknown name gives null bytes, so decode makes no bitmap and toSprite returns null.
		Picture missing = Assets.open("NoSuch.png");
		missing.decode();
		assertNull(missing.toSprite());
	}

	// A loaded sound plays; one whose resource fails to load is never started.
	@Test
	public void aLoadedSoundPlaysAndAFailedOneIsNeverStarted() throws Exception {
		// The shadow player can only prepare a source it has media info for; this provider hands
		// an empty one to every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MusicSequence hit = Assets.openMusic("Hit.mld");
		hit.prepare();
		SoundPlayer sound = SoundPlayer.create(1);
		sound.load(hit);
		sound.play();
		assertTrue(sound.player.isPlaying());

		SoundPlayer failed = SoundPlayer.create(2);
		failed.load(Assets.openMusic("NoSuch.mld"));
		// With ASSERT the shadow throws on a call made in a wrong player state, so play must leave
		// the unloaded player alone for the test to pass.
		shadowOf(failed.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		failed.play();
		assertFalse(failed.player.isPlaying());
	}

	@Test
	public void rendererDrawsThroughItsTransformAndMeasuresText() {
		Sprite s = Sprite.create(100, 100);
		Renderer r = new Renderer(s);
		// Origin (10, 20) and scale 2 put virtual (5, 5)-(15, 15) at bitmap (20, 30)-(40, 50):
		// (21, 31) is inside, while (19, 29) and (41, 51) stay transparent.
		r.setTransform(10, 20, 0, 0, 2f);
		r.setColor(Color.RED);
		r.fillRect(5, 5, 10, 10);
		assertEquals(Color.RED, s.bitmap.getPixel(21, 31));
		assertEquals(0, s.bitmap.getPixel(19, 29));
		assertEquals(0, s.bitmap.getPixel(41, 51));
		r.setFontSize(12);
		assertTrue(r.stringWidth("WWWW") > r.stringWidth("W"));
		assertTrue(r.getFontHeight() >= 12);
	}

	@Test
	public void touchHelperReportsTwoPointersOfOneEvent() {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + i * 200;
			coords[i].y = 50 + i * 10;
		}
		// Pointer index 1 goes down, so the event is a POINTER_DOWN whose ids 0 and 1 equal their
		// indices.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		TouchHelper t = new TouchHelper();
		assertEquals(MotionEvent.ACTION_DOWN, t.getAction(e));
		assertEquals(2, t.getPointerCount());
		assertEquals(1, t.getActionIndex());
		float[] xs = new float[4], ys = new float[4];
		t.getPoints(xs, ys);
		assertEquals(100f, xs[0], 0.01f);
		assertEquals(300f, xs[1], 0.01f);
		assertEquals(60f, ys[1], 0.01f);
	}
}
