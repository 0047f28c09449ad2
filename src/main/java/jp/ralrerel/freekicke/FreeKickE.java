/*
 * Hosts a FreeKickView as the activity's whole screen and fits the window to it. onCreate builds
 * the view first, because orientation setup reads its option bits and hands the measured screen
 * size back to it. The view's orientation is the requested one and the orientation field holds the
 * last one applied, so a configuration change re-applies only when they differ. Stopping sets
 * paused, releases sounds and drops the FrameTimer; resuming resets input after a stop and starts
 * a new timer that re-posts itself every 500 ms.
 */
package jp.ralrerel.freekicke;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class FreeKickE extends Activity {
	public static String androidId;
	/**
	 * isTablet holds when the smallest screen width is at least 600 dp, e.g. false at 360 dp;
	 * hasPlayServices is only assigned in onCreate when option bit 0x200 is set, otherwise it
	 * keeps its earlier value.
	 */
	public static boolean isEmulator, hasPlayServices, isTablet;
	private FreeKickView gameView;
	private FrameTimer frameTimer;
	public volatile boolean paused;
	/**
	 * Set by onStop and cleared by onResume, so input is reset only after a stop, not after a
	 * pause alone.
	 */
	private boolean wasStopped;
	private int orientation;

	// orient == 1 selects landscape, anything else portrait
	private void applyOrientation(int orient) {
		// Landscape always goes full screen; portrait chooses the status bar from the
		// height-to-width ratio. Height is read again after the flags are set, and that value goes
		// to the view in both branches.
		int width, height;
		Log.i("MyTrace", "createScreenView orient=" + orient);
		if (orient == 1){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			width = getScreenWidth();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			width = getScreenWidth();
			// Worked example for 800x1280: the ratio is 1.6, below 1.64, so the status bar stays
			// only when bit 0x200 of optionFlags is set and hasPlayServices is true. At 1080x1920
			// the ratio is 1.78, which always keeps it.
			height = getScreenHeight();

			// tall screens keep the status bar visible
			if ((gameView.optionFlags & 0x200) != 0 && (float)height / width >= 1.42f && hasPlayServices
				|| (float)height / width >= 1.64f) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}
		height = getScreenHeight();
		Log.i("MyTrace", "width = "+width+" height = "+height+" isTablet = "+isTablet);
		gameView.setOrientation(orient, width, height);
		orientation = orient;
	}

	private int getScreenHeight() {
		Display d = getWindowManager().getDefaultDisplay();
		int h;
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 )
			h = d.getHeight();
		else {
			Point s = new Point();
			d.getSize(s);
			h = s.y;
		}
		return h;
	}
	
	private int getScreenWidth() {
		Display d = getWindowManager().getDefaultDisplay();
		int w;
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 )
			w = d.getWidth();
		else {
			Point s = new Point();
			d.getSize(s);
			w = s.x;
		}
		return w;
	}

	public void finishActivity() {
		finish();
	}
	
	public void setPaused(boolean on) {
	}

	public void requestExit() {
		finishActivity();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("MyTrace", "onConfigurationChanged is called!");
		// Re-applies only when the view asks for a different orientation than the last applied,
		// e.g. view 1 while orientation is 0.
		if (orientation != gameView.orientation) {
			applyOrientation(gameView.orientation);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("MyTrace", "--------- onCreate is called! ---------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		gameView = new FreeKickView(this);
		// All three must hold: the x86_64 SDK emulator model, a userdebug build and a QWERTY
		// keyboard configuration.
		isEmulator = Build.MODEL.equals("Android SDK built for x86_64") && Build.TYPE.equals("userdebug")
				&& getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
		int smallestWidthDp = getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp;
		isTablet = (smallestWidthDp >= 600);
		Log.i("MyTrace", "googleId = " + androidId + " isEmulator = " + isEmulator + " dpi = " + smallestWidthDp);

		SaveStore.preallocate("config", 100);
		SaveStore.preallocate("soft", 100);
		int orient = gameView.getOrientation();
		// Runs before applyOrientation because the portrait status-bar rule reads hasPlayServices.
		if ((gameView.optionFlags & 0x200) != 0)
			// Google Play services availability check
			hasPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
		applyOrientation(orient);
		gameView.appliedOrientation = gameView.orientation;
		if (gameView.keepScreenOn == 1)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(
		         WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
		         WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		 }
		Log.i("MyTrace", "Build.VERSION.SDK_INT = "+Build.VERSION.SDK_INT + " view.isTabletAts() = "+gameView.isLandscapeTablet());

		// The view is attached and given the activity only after orientation and window flags are
		// set.
		setContentView(gameView);
		gameView.setGame(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// From Android P on, only the back key goes to the view; other keys and older versions get
		// default activity handling.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P && keyCode == KeyEvent.KEYCODE_BACK)
			return gameView.onKeyDown(keyCode, event);
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P && keyCode == KeyEvent.KEYCODE_BACK)
			return gameView.onKeyUp(keyCode, event);
		else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRestart() {
		Log.i("MyTrace", "onRestart is called!");
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		Log.i("MyTrace", "onResume is called!");
		super.onResume();
		if (wasStopped)
			gameView.resetInput();
		wasStopped = false;

		// With option bit 0x400 on KitKat or later, the navigation bar is hidden in sticky
		// immersive mode, re-applied on every resume.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && (gameView.optionFlags & 0x400) != 0)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		paused = false;
		// A fresh timer on each resume replaces the one cleared in onStop; its first tick comes
		// after 500 ms.
		frameTimer = new FrameTimer();
		frameTimer.scheduleTick(500);
	}

	@Override
	public void onStop() {
		Log.i("MyTrace", "onStop is called!");
		super.onStop();

		paused = true;
		gameView.releaseSounds();
		wasStopped = true;
		// The timer's pending tick sees no timer and ends; onResume makes a new one.
		frameTimer = null;
	}

 	@Override
 	public void onUserLeaveHint() {
 		Log.i("MyTrace", "onUserLeaveHint is called!");
		// Leaving the app while the menu is shown ends the activity instead of keeping it in the
		// background.
		if (gameView.isMenuActive()) {
			finishActivity();
		}
 	}
	
	public class FrameTimer extends Handler {
		/**
		 * Removing pending messages first keeps at most one tick queued on this handler.
		 */
		public void scheduleTick(long delay) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}

		@Override
		public void handleMessage(Message msg) {
			// Reschedules through the activity's current timer, not this one, so an older pending
			// tick after onResume just re-posts on the new timer, which still holds one message.
			if (frameTimer != null)
				frameTimer.scheduleTick(500);
		}
	}

}
