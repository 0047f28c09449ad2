package jp.ralrerel.freekicke;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	public static Renderer	renderer;
	private int			ballHeight;
	public  int			DraggingMode;
	private int			targetY;
	private volatile boolean running;
	private boolean		blinkOn;
	private int			actionFlag;
	private int			holdStage;
	private Renderer	painter;
	private int			lastHeld;
	private boolean		isUploadMode;
	private FreeKickE	activity;						// Context
	private int			offsetX;
	private boolean		keeperDiving;
	private int			keyState;
	private int			offsetY;
	private int			pendingKey;
	private int			lastGameState;
	private boolean		hasExtraKeys;
	private int			gridState;
	private boolean		drawing;
	private int			frameFlag;
	private boolean		skipAnimation;
	private int			rangeLimit;
	private int			level;
	private int			timeLimit;
	private boolean		spinAngle;
	private int			leftPanelOffset;
	private boolean		dirty;
	private int			angleIndex;
	private int			offsetDy;
	private boolean		paused2;
	private float		scaleX;
	private boolean		threadWaitFlag;
	private int			powerLevel;
	private int			gameState;
	private boolean		newHighScoreFlag;
	private float		scaleY;
	private boolean		threadSync;
	private int			countdown;
	private float		scaleFactor;
	private boolean		hasFocus;
	private int			mode;
	private boolean		landscape;
	private int			maxStage;
	private boolean		titleReady;
	private boolean		isSkillMode;
	private boolean		boardVisible;
	private boolean		isPaused;
	private boolean		isVirtualKeyScreen;
	private int			goalCount;
	private int			aimStep;
	private boolean		titleBitmapLoaded;
	private int			animStep;
	private int			touchCount2;
	private long		nextEventTime;
	private boolean		needsRedraw;
	private int			boostStep;
	private int			fatigue;
	private int			crowdLevel;
	private boolean		frameReady;
	Sprite				goalSprite;
	private int			menuIndex;
	private boolean		connectFailed;
	Sprite				ballImage;
	private int			intervalBase;
	private int			uiFlag;
	private boolean		loadedFlag;
	private boolean		leftHeld;
	Sprite				ballSmallImage;
	Sprite				buttonImage;
	private int			screenW;
	private int			screenH;
	private boolean		landscapeFlag;
	private EditText	nameInput;
	private boolean		longPressFlag;
	private boolean		hasMusic;
	private int			timeHeld;
	private int			pendingStatus;
	private int			lastKeyCode;
	private boolean		animating;
	Sprite				keeperSprite;
	private int			keyTimer;
	private String		enteredText;
	private float		scaleX2;
	private int			shotCount;
	private int			comboCount;
	private long		lastTrackSend;
	private float		scaleY2;
	private int			selectedItem;
	private long		lastTrackTime;
	private boolean		animating2;
	private int			ballIndex;
	Sprite				wallSprite;
	private boolean		dirtyFlag;
	Sprite				shadowSprite;
	private int			buttonState;
	private int			lastTrackAction;
	private int			uploadResult;
	Sprite				backgroundSprite;
	private int			inputDelay;
	private int			dialogType;
	private boolean		hasPendingUrl;
	private String		statusText;
	private int			heldFrames;
	private int			scrollPos;
	private boolean		bitmapsReady;
	public  int			orientation;

	// Sound
	SoundPlayer			hitSound		= null;
	SoundPlayer			awayTeam		= null;

	private int[]		touchPoint			= new int[2];
	private int[]		slotValues			= new int[7];
	private int			sdkVersion				= Build.VERSION.SDK_INT;

	// Threads
	private Thread		gameThread				= null;

	private boolean[]	timerActive			= new boolean[7];
	private boolean[]	slotValid			= new boolean[7];
	private int []		skillLevel			= new int[7];
	private int			skillLevelSaved[]	= new int[7];
	private int			lastTrackKey			= 0;
	private boolean[]	fieldFlags			= new boolean[26];
	private boolean[]	enabledShots			= new boolean[26];
	private long		fieldTimers[]			= new long[26];
	private int[]		touchCount			= new int[29];
	private int			seedValue	= -10341;
	private int[][]		choiceTable		   = new int[3][10];
	private TouchHelper	touchHelper;

	private void updateHeldKeys() {
		int state = getInputState();
		boolean hit = false;

		if ((state & (1 << 5)) != 0 || (state & (1 << 14)) != 0) {
			timeLimit += 100;
			if (heldFrames > 10) timeLimit += 200;
			// The ceiling is applied after both steps, so timeLimit never goes above 30000.
			if (timeLimit >= 30000) timeLimit = 30000;
			updateAim();
			hit = true;
		}
		if ((state & (1 << 4)) != 0 || (state & (1 << 12)) != 0) {
			// The floor is applied before the extra held step, so a long hold can leave timeLimit
			// 200 below -6000.
			if ((timeLimit -= 100) <= -6000) timeLimit = -6000;
			if (heldFrames > 10) timeLimit -= 200;
			updateAim();
			hit = true;
		}

		if ((state & (1 << 2)) != 0 || (state & (1 << 10)) != 0) {
			// The angle moves on the first frame of a press, then pauses for frames 1 and 2 before
			// repeating. It moves in steps of 100 within 0..10000.
			if (heldFrames == 0 || heldFrames >= 3) {
				if ((angleIndex += 100) >= 10000) angleIndex = 10000;
			}
			hit = true;
		}
		if ((state & (1 << 3)) != 0 || (state & (1 << 16)) != 0) {
			if (heldFrames == 0 || heldFrames >= 3) {
				if ((angleIndex -= 100) <= 0) angleIndex = 0;
			}
			hit = true;
		}

		if (hit) {
			needsRedraw = true;
			heldFrames++;
		} else {
			heldFrames = 0;
		}
	}

	private int getFrameInterval() {
		// For example, intervalBase 9000 gives 9000 / 90 + 150 = 250.
		return intervalBase / 90 + 150;
	}

	public void runState() {
		painter.opaque();
		painter.indexedMode(12);

		switch (seedValue)
		{
			// After the connection check this case resets the touch counter, sets state 0 and
			// falls through to draw the web menu in the same pass.
			case -2:
				drawFilledRect(0, 0, 240, 240,  Color.rgb(0, 0, 0));
				if (canContinue (true) == false && connectFailed) {
					drawFilledRect(0, 0, 240, 240,  Color.rgb(0, 0, 0));
					drawTextColored("Connection failed.\nPermit data transfer to update. Updates are\n" +
							"required once every few months.", 15, 76, Color.rgb(255, 255, 255));
					// This stops the retry: state -3 goes to the default scene handler from the
					// next pass on.
					seedValue = -3;
					break;
				}
				drawFilledRect(0, 0, 240, 240,  Color.rgb(0, 0, 0));
				doNothing() ;
				touchCount2 = 0;
				painter.unlock();
				painter.opaque();
				seedValue = 0;
			case 0:
				drawWebMenu();
				break;
			case 1:
				drawSubMenu();
				break;
			case 3:
				drawSending();
				updateSelection();
				// This case draws the sending screen once, switches to 4 and falls through to the
				// shared 2/4 drawing.
				seedValue = 4;
			case 2:
			case 4:
				updateTextSlot(1, "");
				updateTextSlot(2, "GO\nBACK");
				dispatchMenuEvents();
				drawSplash();
				break;
			case 5:		// upload, then show the result
				updateTextSlot(1, "");
				updateTextSlot(2, "");
				dispatchMenuEvents();
				drawSending();

				// The upload runs synchronously on the calling thread. The result is kept so that
				// state 7 can keep redrawing the notice without uploading again.
				if(submitScore(this.choiceTable [ballIndex][0], powerLevel, statusText, ballIndex))
					uploadResult = 1;
				else
					uploadResult = -1;

				seedValue = 7;
			case 7:
				updateTextSlot(1, "");
				updateTextSlot(2, "");
				dispatchMenuEvents();

				switch(uploadResult )
				{
				case 1:
					showNotice("Upload Complete", 100);
					break;
				case -1:
				// Result 0 means no comment was entered (see setUploadData) and is shown as a
				// failure as well.
				case 0:
					showNotice("Upload Failed", 100);
					break;
				}
				break;
			case 8:
				drawBoardScreen();
				break;
			case 9:
				drawOptionsScreen();
				break;
			case 11:
				updateTextSlot(1, "");
				updateTextSlot(2, "GO\nBACK");
				dispatchMenuEvents();
				switch(dialogType)
				{
				case 0:
					showConfirm( (isUploadMode ? "Proceed with data upload?" : "Proceed with data check?"), 100, dirtyFlag);
					break;
				case 1:
					showDialog("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)", 86, 220, dirtyFlag);
					break;
				case 2:
					showDialog("This will delete saved data. Proceed?", 94, 220, dirtyFlag);
					break;
				case 3:
					showDialog("Your game will not be saved. Are you sure?", 94, 220, dirtyFlag);
					break;
				}
				break;
			default:
				updateScene();
				break;
		}
		painter.unlock();
	}

	public void pressKey(int keyCode) {
		int bit = adjustInput(keyCode);
		if (bit == -1) return;
		buttonState |= (1 << bit);
		fieldFlags[bit] = true;
	}

	public void handleAction (int action, int val) {
		// The flag is cleared first, so only this action, or a tick that sets it, causes the
		// redraw below.
		needsRedraw = false;
		switch (action) {
		case 0:
			needsRedraw = true;
			onKey(val);
			break;
		case 1:
			if (hasPendingUrl) {
				hasPendingUrl = false;
				showLabel("", 0);
			}
			break;
		case 2:
			onTick(val);
			break;
		case 3:
			needsRedraw = true;
			break;
		}

		if (needsRedraw)
		{
			runState();
			dirty = false;
		}
	}

	public  void setOrientation(int orient, int Width, int Height)
	{
			Log.i("MyTrace", "orient = " + orient + " width = " + Width + " height = " + Height);
			landscape = (orient != Configuration.ORIENTATION_PORTRAIT);
			// The three modes are exclusive: paused wins over the virtual-key screen, which wins
			// over skill mode. All three need landscape.
			isPaused = ( landscape && (DraggingMode & 0x200) != 0 );

			isVirtualKeyScreen = (!isPaused && landscape && (DraggingMode & 0x100) != 0 );

			isSkillMode =  (landscape && !isVirtualKeyScreen && (DraggingMode & 0x80) != 0 );

			if (!isPaused && orient != Configuration.ORIENTATION_PORTRAIT) {
				boolean virtualKeys = isVirtualKeyScreen;
			}

			scaleX = (float)Width;
			scaleY = (float)Height;
	}

	public void setUploadData(int status, String comment)
	{
		// Only status 1 or 2 starts an upload. An empty comment skips straight to the result
		// screen with result 0.
		if(status == 2 || status == 1 )
		{
			this.statusText = comment;
			if (!"".equals(comment))
				seedValue = 5;
			else{
				seedValue = 7;
				uploadResult = 0;
			}
			runState();
		}
	}

	public void setGame(FreeKickE fe) {
		activity = fe;
	}

	public void playSound(boolean b) {
		if (awayTeam != null) {
			if (b  && rangeLimit > 0){
				awayTeam.setVolume(rangeLimit);
				awayTeam.play();
			} else {
				awayTeam.pause();
			}
		}
	}

	public int getOrientation()
	{
		prepareInput();

		Configuration conf = getResources ().getConfiguration();

		// Orientation 0 means unresolved. Each branch below only fills it in while it is still 0.
		if ( orientation == 0 )
				resolveOrientation();


		if (orientation == 0 && FreeKickE.isTablet && !FreeKickE.isEmulator)
		{
			Log.i("MyTrace", "Orient: ORIENT_YOKO (Emulator)");
			orientation = 1;
		}

		if (    (conf.keyboard == Configuration.KEYBOARD_QWERTY && !FreeKickE.isEmulator)
				   || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START) )
		{
			if (orientation == 0)
			{
				Log.i("MyTrace", "Orient: ORIENT_YOKO (Key)");
				orientation = 1;
			}
		}
		else if (conf.keyboard == Configuration.KEYBOARD_12KEY)
		{
			hasExtraKeys = true;

			if (orientation == 0)
			{
				orientation = 1;

				if (conf.navigation == Configuration.NAVIGATION_DPAD)
				{
					DraggingMode |= 0x200;
					orientation = 2;
				}

				Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (10-Key)");
			}
		}
		else if (orientation == 0)
		{
			orientation = 1;
			Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (Default)");
		}

		// The 0x200 bit is dropped unless a 12-key keyboard was seen, and whenever 0x100 is set.
		if ((DraggingMode & 0x200) != 0 && !hasExtraKeys)
			DraggingMode &= ~0x200;

		if ((DraggingMode & 0x100) != 0)
			DraggingMode &= ~0x200;

		return orientation;
	}

	public void releaseKey(int keyCode) {
		int bit = adjustInput(keyCode);
		if (bit == -1) return;
		buttonState &= ~(1 << bit);
		enabledShots[bit] = true;
	}

	public void tapKey(int keyCode) {
		pressKey(keyCode);
		setKeyTimestamp(keyCode);
	}

	public boolean isMenuActive() {
		if (drawing) return false;
		return seedValue == -10399 || seedValue == -4 || seedValue == 0;
	}

	public void setKeyTimestamp(int keyCode) {
		int bit = adjustInput(keyCode);
		fieldTimers[bit] = System.currentTimeMillis() + 100;
	}

	public boolean isEmulatorMode() {
		return FreeKickE.isTablet && !landscape;
	}

	public void resetInput() {
		if (slotValid[1]) {
			renderer.signal(3);
			resetAudio();
		}
		buttonState = 0;
		threadSync = frameReady;
	}

	public void onTick(int tickId) {
		switch (tickId) {
		case 1:
			if (animStep > 0) animStep--;
			// The blink state toggles on ticks 0, 5, 10 and so on. Only states 2 and 4 redraw for
			// it.
			if (touchCount2++ % 5 == 0) {
				blinkOn = !blinkOn;
				switch (seedValue) {
				case 2:
				case 4:
					needsRedraw = true;
					break;
				}
			}
			break;
		default:
			onTimerTick(tickId);
			break;
		}
	}

	public void releaseSounds() {
		if (hitSound != null) hitSound.pause();
		if (awayTeam != null) awayTeam.pause();
	}

	public void resumeSound()
	{
		if (rangeLimit > 0 && hitSound != null) {
			hitSound.play();
		}
	}

	public void resetAudio() {
		clearFlag(1);
		unlockSkill(1);
		clearFlag(0);
		unlockSkill(0);
		playSound(true);
	}

	public void waitForGame()
	{
		// wait while the activity is paused
		int loopCount = 0;
		while (activity.paused) {
			// 172800 waits of 500 ms is 86400 s, which is 24 hours.
			if (loopCount++ >= 172800) {
				// 24hours
				stopThread();
				break;
			}
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}
	}

	//キーが押された時のイベント
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( ( seedValue == -10399 || seedValue == 0 ) && keyCode == KeyEvent.KEYCODE_BACK && !drawing )
		{
			skipAnimation = true;
		}
		// An auto-repeated down of the same key is ignored until onKeyUp resets lastKeyCode.
		if (!skipAnimation && lastKeyCode != keyCode) {
			lastKeyCode = keyCode;
			pressKey(mapKeyCode(keyCode));
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isPaused && consumePendingMessage())
			return true;

		lastKeyCode = -1;
		releaseKey(mapKeyCode(keyCode));
		lastTrackAction = -1;
		lastHeld = -1;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back clears every held button and then falls through to be consumed like Menu.
				buttonState = 0;
			case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if ((e.getAction() != MotionEvent.ACTION_UP && FreeKickView.this.animating)
				|| (e.getAction() == MotionEvent.ACTION_UP && consumePendingMessage()))
		{
			return true;
		}

		if(renderer == null )
		 return true;
		// The timestamp is refreshed only once it has been started (non-zero).
		if (FreeKickView.this.nextEventTime != 0) FreeKickView.this.nextEventTime = System.currentTimeMillis();

		float[] x = new float[4], y = new float[4];
		int cnt = 1;
		int id = 0;


		int action =  e.getAction();
		x[0] = e.getX();
		y[0] = e.getY();
		if (sdkVersion >= 5) {
			action = touchHelper.getAction(e);
			if (action == MotionEvent.ACTION_CANCEL) return true;
			cnt = touchHelper.getPointerCount();
			id = touchHelper.getActionIndex();
			touchHelper.getPoints(x, y);
		}

		// screen coordinates to game coordinates
		for (int i = 0; i < cnt; i++) {x[i] = (x[i] - this.offsetX - this.leftPanelOffset * this.scaleFactor) /this.scaleFactor;
			y[i] = (y[i] - this.offsetY - (float)this.offsetDy * this.scaleFactor) / this.scaleFactor - 2;
			if(this.seedValue != -10340){
			x[i] = adjustByTable((int) x[i]);
			y[i] = adjustByAltTable((int) y[i]);
			}
		}
		int re = 0;

		// After 181 waits of 5 ms (about 0.9 s) the renderer lock is forced open. The unlock is
		// repeated on every later wait until it takes effect.
		while (renderer.isLocked()) {
			pause(5);
			if (re++ > 180) {
				Log.i("MyTrace", "Force unlock!!!");
				renderer.unlock();
			}
		}
		re = 0;
		// The touch is tried at most four times, 25 ms apart, and then dropped.
		while (!handleTouchPoints(action, id, cnt, x, y)) {
			pause(25);
			if (re++ > 2) {
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		int keyCode;
		scaleX2 = e.getX();
		scaleY2 = e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressKey(1);
			break;
		case MotionEvent.ACTION_UP:
			releaseKey(1);
			break;
		case MotionEvent.ACTION_MOVE:
			// direction from the dominant axis
			keyCode = 2;
			// The larger axis picks the direction. Negative vertical motion keeps key 2, and no
			// motion at all gives 0.
			if ((scaleX2 > 0 ? scaleX2 : -scaleX2) > (scaleY2 > 0 ? scaleY2 : -scaleY2)) {
				if (scaleX2 > 0) keyCode = 5;
				else if (scaleX2 < -0.0f) keyCode = 4;
				else keyCode = 0;
			} else {
				if (scaleY2 > 0) keyCode = 3;
				else if (!(scaleY2 < -0.0f)) keyCode = 0;
			}
			long tTmp = System.currentTimeMillis();
			// A new direction counts as a 1000 ms gap. The gap is floored at 25 ms, so the repeat
			// count 100 / delay + 1 runs from 1 to 5.
			int delay = keyCode == lastTrackKey ? (int) (tTmp - lastTrackTime) : 1000;
			if (delay <= 25) delay = 25;
			if (onTouch(keyCode, scaleX2, scaleY2, 100 / delay + 1)) {
				lastTrackKey = keyCode;
				lastTrackTime = tTmp;
			} else {
				lastTrackTime = tTmp;
				// When onTouch declines the move, a tap is sent instead, at most once per 100 ms.
				if (tTmp - lastTrackSend > 100) {
					tapKey(keyCode);
					lastTrackKey = keyCode;
					lastTrackSend = tTmp;
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void run() {
		// wait until the thread field has been set
		while (gameThread == null) {
			pause(50);
		}
		initialize();

		Settings.preallocate("0", 5500);
		Settings.preallocate("1", 97322);

		initGame();
		fillRowOrder();

		if ((DraggingMode & 0x10) != 0) {
			activity.setPaused(true);
		}

		loadButtonImages();

		loadImages();

		drawMenu();

		int sleepTime = 35;

		runState();

		while (gameThread != null) {
			long instant = System.currentTimeMillis(); // timeGetTime
			pause(sleepTime);
			waitForGame();

			if (lastGameState != seedValue) {
				lastGameState = seedValue;
				renderer.signal(1);
			}

			checkClockChanged();

			onIdle();
			updateTimer();
			if (seedValue != 0 && seedValue != -10399) { updateSlotFlags(); }

			setButtonLabels();
			// The slot flags are refreshed after the button labels in states 0 and -10399, and
			// before them in every other state.
			if (seedValue == 0 || seedValue == -10399) { updateSlotFlags(); }
			if (inputDelay > 0) inputDelay--;

			if (pendingStatus != 0) {
				renderer.signal(3);
				setUploadData(pendingStatus, enteredText);
				pendingStatus = 0;
			}

			// At most one press and one release event are dispatched per frame. Any others stay
			// flagged for later frames.
			int eventIndex = findFirstEnabledShot();
			if (eventIndex != -1) {
				fieldFlags[eventIndex] = false;
				if ( (eventIndex = remapKeyForState(eventIndex)) != -1 && inputDelay == 0)
				setIfChanged(0, eventIndex);
			}
			eventIndex = findFirstPendingShot();
			if (eventIndex != -1) {
				enabledShots[eventIndex] = false;
				setIfChanged(1, eventIndex);
			}
			if (skipAnimation) {
				quitGame();
				skipAnimation = false;
				dirty = true;
			}
			if (dirty || paused2) {
				dirty = false;
				paused2 = false;
				setIfChanged(3, 0);
			}
			if (threadWaitFlag) {
				threadWaitFlag = false;
				dispatchMenuEvents();
				dispatchKeyEvents();
			}
			if (this.hasFocus) {
				this.hasFocus = false;
				applyOrientation();
			}
			if (threadSync) {
				threadSync = false;
				// The three sound flags are reset together under the shared lock, inside one
				// renderer update.
				synchronized (LockHolder.lock) {
					renderer.beginUpdate();
					setSoundFlag(4, false);
					setSoundFlag(5, false);
					setSoundFlag(6, false);
					renderer.endUpdate();
				}
			}
			long afterEvents = System.currentTimeMillis();
			long elapsed = afterEvents - instant;
			sleepTime = 35;
			for (int i = 0; i < 7; i++) {
				if (timerActive[i]) {
					skillLevelSaved[i] -= elapsed;
					// Each active slot counts down by the time spent on this pass. Below 15 ms it
					// fires an event and, if still valid, is re-armed by adding its period, with
					// the overdue time capped at -100 first. So a 40 ms period that is 300 ms late
					// restarts at -100 + 40 = -60 rather than firing a long catch-up burst. An
					// invalid slot fires once more and stops.
					if (skillLevelSaved[i] < 15) {
						if (slotValid[i]) {
							if (skillLevelSaved[i] < -100) skillLevelSaved[i] = -100;
							skillLevelSaved[i] += skillLevel[i];
						} else {
							timerActive[i] = false;
						}
						setIfChanged(2, i);
					}
					// The next sleep is the shortest time left on any active slot, so a due timer
					// is not overslept. It starts from the 35 ms frame default.
					if (sleepTime > skillLevelSaved[i]) sleepTime = skillLevelSaved[i];
				}
			}
			// The sleep is floored at 15 ms even when a slot is already overdue.
			if (sleepTime < 15) sleepTime = 15;
			instant = System.currentTimeMillis();
			// The time spent on the timer pass itself is also charged to every active slot.
			elapsed = instant - afterEvents;
			for (int i = 0; i < 7; i++) {
				if (timerActive[i]) {
					skillLevelSaved[i] -= elapsed;
				}
			}
			advanceTimers(instant);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("MyTrace", "surfaceChanged is called!");
		// The surface is only rebuilt while not running.
		if (!running) {
			createSurface(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("MyTrace", "surfaceCreated is called!");
		if (gameThread == null) {
			createSurface(getWidth(), getHeight());
			// The game loop thread is created with a 1 MiB stack size. Later surface creations
			// only resume the renderer.
			gameThread = new Thread(new ThreadGroup("main"), this, "name", 1048576l);
			gameThread.start();
		} else {
			renderer.resume();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("MyTrace", "surfaceDestroyed is called!");
	}

}
