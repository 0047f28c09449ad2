package jp.ralrerel.freekicke;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer renderer;
    private int prevBallY;
    public int appliedOrientation;
    private int ballSpin;
    private int shotType;
    public int optionFlags;
    private int totalScore;
    private int kickAngle;
    public int keepScreenOn;
    private Renderer canvasRenderer;
    private Sprite canvasBitmap;
    public int launchCount;
    private int lastLaunchDay;
    private byte saveFormat;
    private int dailyStreak;
    private byte saveRevision;
    private byte savedDifficulty;
    private boolean quitDialogOpen;
    private int loopCount;
    private int menuIndex;
    Sprite backgroundImage;
    private boolean needsRedraw;
    private boolean paused;
    private boolean soundEnabled;
    private int energy;
    private boolean vibrationEnabled;
    private boolean resumed;
    private int selection;
    private boolean isPortrait;
    private int menuRowCount;
    private boolean skipRequested;
    private String savedSoftKey1Text;
    private Sprite leftPanelSprite;
    private String savedSoftKey2Text;
    private Sprite rightPanelSprite;
  Sprite savedScreen;
    private boolean settingsMode;
    private volatile boolean quitRequested;
    private int highestValue;
    private boolean hasBonus;
    Sprite titleSprite;
    private boolean hasFocus;
    Sprite goalTopSprite;
    private boolean assetsLoaded;
    Sprite goalNetSprite;
    Sprite goalLeftSprite;
    Sprite goalRightSprite;
    private int tick;
    private EditText nameInput;
    Sprite bitmapE;
    private int rightGoalStreak = 0;
    Sprite bitmapF;
    Sprite bitmapG;
    private int frameCount;
    private boolean firstLaunch;
    private boolean yesFocused;
    private int timer;
    private int helpPage;
    private int cursor;
    private boolean cursorVisible;
    private int scrollOffset = 0;
    Sprite bitmapH;
    private int score;
    private int leftGoalStreak;
    private int animStep;
    private boolean hiddenTeam10;
    private boolean hiddenTeam12;
    private boolean hiddenTeam11;
    private int kickerX = 0;
    private int ballY;
    public int orientation;
    SoundPlayer hitSound = null;
    SoundPlayer musicPlayer = null;
    private int[] touchOffsetX = new int[3];
    private int[] touchOffsetY = new int[3];
    private int[] eventData = new int[29];
    private String[] entryLabels = new String[16];
    private int[] menuActions = new int[5];
    /**
     * This starts at a value other than -4, so remapIndex does no remapping until gameState is
     * changed.
     */
    private int gameState = -10341;
    private boolean hiddenTeam11Enabled;
    private int keeperY;
    private int stageNumber;
    private int consecutiveGoals = 0;
    private boolean hasUnsentRecord;
    private int unlockedShots = 3;
    private int isLightMode;
    private int lastUnlockedShot;
    private int currentShot;
    private int frameCounter;
    private int topPanelHeight;
    private boolean hasExtraKeys;
    private byte languageCode;
    private int bottomPanelHeight;
    private int lastInput;
    private int attemptCount;
    private boolean directKick;
    private int aimTargetX;
    private int leftPanelOffset;
    private int aimHeight = 0;
    private boolean gameOver;
    private int netRank;
    private int shotCount;
    private boolean centerPressed;
    private int stepCount;
    private int netRecordCount;
    private boolean effectsEnabled;
    private int tickCount;
    private boolean linkTapActive;
    private boolean isMirrored2;
    private boolean hasCPU;
    private boolean missedGoal;
    private boolean autoJump;
    private int hotLevel = 0;
    private boolean redrawControls;
    private boolean rightSideButtons;
    private boolean upPressed;
    private boolean downPressed;
    private int bestTime;
    Sprite fieldSprite;
    private boolean leftPressed;
    private int bestCombo;
    private boolean cpuUsesNormalTransition;
    private int linkIndex;
    Sprite goalSprite;
    private int shotSpeed;
    private boolean rightPressed;
    private int shotControl;
    private int shotAccuracy;
    private int messageTimer;
    private boolean messageVisible;
    private int staminaStat;
    private int keyRepeat;
    Sprite kickerStandSprite;
    private int lastRankStat;
    private int cursorIndex;
    Sprite kickerRightSprite;
    private boolean hasMusic;
    private int rankingCategory;
    Sprite kickerLeftSprite;
    private boolean facingRight;
    Sprite shadowSprite;
    Sprite netSprite;
    private int level;
    private int highestTier;
    private int dialogType;
    private boolean commentInputPending;
    private int aimLineX;
    private int aimLineY;
    private int angle;
    private boolean hiddenTeam10Enabled;
    private int cameraY;
    private boolean hiddenTeam12Enabled;
    private int topSpeed;
    /**
     * Two frames, picked with frame % 2 in drawKicker while kickerRunning is set.
     */
    Sprite[] kickerRunFrames = new Sprite[2];
    /**
     * Seven entries, matching the load loop.
     */
    private int[] shotAngles = new int[7];
    /**
     * Parallel to slotShown. Both are indexed by the position indexOfSlot returns, not by the
     * slot number passed to addButton.
     */
    private int[] objectWidth = new int[29];
    private int[] sentScores = new int[3];
    private int[] rankingIds = new int[3];
    /**
     * saveGame writes all 20 entries with writeUTF, so each one is part of the record. They start
     * empty, as a record that was never saved reads them.
     */
    private String[] linkUrls = Collections.nCopies(20, "").toArray(new String[20]);
    private int animationFrame;
    private int selectMode;
    private int scrollY;
    private boolean newTopScore;
    private int aimCounter;
    private int blinkCounter;
    private int waitTimer;
    private boolean keysDisabled;
    private int musicVolume;
    private boolean hasSaveData;
    private boolean selectionLocked;
    private boolean timerExpired;
    private boolean kickInProgress;
    private boolean soundLoaded;
    private boolean dataLoaded;
    private int returnState;
    private boolean goalScored = false;
    private boolean wallJumped;
    private boolean ignoreNextKey;
    private boolean keeperSaved;
    private int inputDelay;
    private boolean postHit;
    private boolean resetCalibration;
    private int titleStage;
    private boolean ballOut;
    private long alarmTime;
    private int windStrength;
    Sprite ballImage;
    Sprite keeperImage;
    private int highScore;
    private boolean highScoreLoaded;
    Sprite wallImage;
    private int previousShotSpeed;
    private int previousShotControl;
    private int previousShotAccuracy;
    private int titleMenuIndex;
    private int previousStamina;
    private int startMenuIndex;
    private int optionIndex;
    Sprite cursorImage;
    private boolean wallActive;
    private boolean indirectKicksOff;
    Sprite aimCursorImage;
    private int dropAccel;
    Sprite goalImage;
    private int kickPower;
    Sprite fieldImage;
    private int redrawMode;
    private boolean customSpeed;
    private boolean customAccuracy;
    private int pauseMenuIndex;
    private int kickHeight;
    private boolean customStamina;
    private int pendingShot;
    private int cursorX;
    private int cursorY;
    private int finalScore;
    SoundPlayer effectPlayer = null;
    Sprite[] digitImages = new Sprite[2];
    private int[] markerX = new int[2];
    private int[] markerY = new int[2];
    private int[] shotTypes = new int[7];
    final String[] titleMenu = {"START", "SCORES", "OPTIONS", "HELP", "MORE FREE GAMES"};
    final String[] startMenu = {"NEW GAME", "CONTINUE"};
    final String[] pauseMenu = {"Team profile", "Save and go to title", "Go to title without save", "Save and quit"};
    private int[] sampleX = new int[9];
    private int[] sampleY = new int[9];

    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;
    private int gridTop;
    private int gridWidth;
    private int gridRowHeight;
    private int entryCount;
    private int virtualWidth;
    private int offsetDy;
    private boolean useDarkPalette;
    private boolean mirrorX;
    private boolean isVirtualKeyScreen;
    private boolean inputLocked;
    private boolean idleFlag;
    private boolean hasPad;
    private boolean isTouchActive;
    private boolean optionFlag;
    Sprite ballSprite;
    private boolean bitmapsReady;
    private boolean isMenuDrawn;
    private int slotMax;
    Sprite buttonSprite;
    private int buttonBaseX;
    private int buttonBaseY;
    Sprite keySprite;
    private int keeperMomentum;
    Sprite panelSprite;
    Sprite iconSprite;
    Sprite frameSprite;
    Sprite tabSprite;
    private volatile int buttonState;
    private int viewWidth;
    private int gridOwnerState;
    private int gridRows;
    private int gridX;
    SoundPlayer firstPlayer = null;
    SoundPlayer secondPlayer = null;
    private int[] touchCurX = new int[4];
    private int[] touchCurY = new int[4];
    private int[] slotDrawX = new int[29];
    private int[] slotDrawY = new int[29];
    private int[] slotDrawWidth = new int[29];
    private int[] slotDrawHeight = new int[29];
    private int[] objectX = new int[29];
    private int[] objectY = new int[29];
    private int[] objectHeight = new int[29];
    private int[] objectKinds = new int[29];
    private boolean[] slotShown = new boolean[29];
    private StringBuffer[] buttonLabels = new StringBuffer[29];
    private boolean[] rowEnabled = new boolean[16];
    private int[] hitX = new int[16];
    private int[] hitY = new int[16];
    private int[] hitWidth = new int[16];
    private int[] hitHeight = new int[16];
    private int[] hitIds = new int[16];
    private int[] entryFontSize = new int[16];
    private String[] entrySubLabels = new String[16];
    private int outcomeLabel;
    public int configFlags;
    private int keeperPose;
    private int keeperJump;
    private boolean cheatsEnabled = false;
    private boolean bonusActive;
    private boolean hitPostOrBar;
    private boolean stageClearedFlag;
    private int ballX;
    private boolean nearPost;
    private boolean menuOpen;
    private int ballHeight;
    private boolean confirmPending = false;
    private int velocityX;
    private boolean hitWall = false;
    private int velocityY;
    private boolean isJapanese;
    private boolean keeperDeflected;
    private boolean inMenu;
    private boolean lastKick;
    private boolean keyDownA;
    private boolean keyDownB;
    private boolean keyDownC;
    private int dropSpeed;
    private int timerState;
    private boolean keyDownD;
    private int windLevel;
    private int timerPhase;
    private boolean slotFourEnabled;
    private int curveForce;
    private int gaugeState;
    private boolean hasExited;
    private int curveAccel;
    private int startDelay;
    private boolean isLoading;
    private int velocityZ;
    private boolean isPaused2;
    Sprite bonusSprite;
    private int cpuMode;
    private boolean timerRunning;
    Sprite titleBallSprite;
    private String nameText;
    Sprite ballSmallImage;
    private boolean nameEntryPending;
    Sprite buttonImage;
    private boolean ballInGoalMouth;
    private int pendingValue;
    private int boardX;
    private int boardY;
    SoundPlayer menuScreen = null;
    SoundPlayer gameScreen = null;
    Sprite[] arrowImages = new Sprite[2];
    Sprite[] sprites = new Sprite[2];
    private boolean[] slotPressed = new boolean[29];
    private int keeperX = 0;
    private int ballsLeft = 0;
	private int poseTimer;
    private int kickerY = 0;
	private int keeperStillFrames;
	private int rightPanelWidth;
	private boolean clockOverride;
	private boolean noWall;
	private boolean ballCaught;
	private boolean calibrationFlag;
	private int calibrationTaps;
	private int gameCounter;
	private int stateTimer;
	private int keeperSkill;
	private int auxValue;
	private boolean loadedFlag;
	private boolean animating;
	Sprite effectSprite;
	private boolean keeperGuessRight;
	private boolean keeperGuessLeft;
	private boolean inputActive;
	Sprite markerSprite;
	private boolean soundOn;
	Sprite overlaySprite;
	private boolean shotFlag;
	private boolean replayFlag;
	private boolean goalFlag;
	private boolean saveFlag;
	private boolean menuFlag;
	SoundPlayer soundPlayer = null;
	private int[] wallX = new int[2];
	private int[] wallY = new int[2];
	private int[] wallSize = new int[2];
	private int[] slotValues = new int[29];
	final int[][] gridPositions = {{40, 40}, {120, 40}, {200, 40}, {40, 120}, {120, 120}, {200, 120}, {40, 200}, {120, 200},
			{200, 200}};
	private volatile boolean running;
	private FreeKickE activity;
	private int offsetX;
	private int entryOwnerState;
	private int originY;
	private int kickSpotX;
	private int ballX4;
	private int maxLevel;
	private int buttonScale;
	private int keeperWidth;
    private boolean kickerRunning = false;
	private boolean redrawRequested;
	private float surfaceWidth;
	private float surfaceHeight;
	private float scaleFactor;
	private int speedIndex;
	private boolean menuKeyPending;
	private boolean menuKeyOther;
	private boolean isLeftSide;
	private boolean initDone;

    private int keeperPower = 0;
	private int launchVelocityZ;
	private int keeperSpeed;
	private int gravity;
	private int heightLimit;
	Sprite keeperSprite;
	private int padWidth;
	private boolean boardVisible;
	private int padHeight;
	Sprite wallSprite;
	private int penaltyProgress;
	Sprite kickerSprite;
	Sprite markSprite;
	private int opponentTier;
	Sprite arrowSprite;
	private int loadedTier;
	private int touchTarget;
	private boolean touchDown;
	Sprite[] teamSprites = new Sprite[2];
	private int sdkVersion = Build.VERSION.SDK_INT;
	private StringBuffer softKey1Text = new StringBuffer("");
	private StringBuffer softKey2Text = new StringBuffer("");
	private boolean[] buttonEnabled = new boolean[4];
	private SurfaceHolder surfaceHolder;
    static Context appContext;

    Sprite titleImage;
    Sprite playerImage;
    Sprite effectImage;
    private boolean[] timerRepeats = new boolean[7];
    private int angleX = 0;
    private int ballStage;
    private int aimSlope = 0;
    private boolean isFreeKick;
    private int[] timerPeriods = new int[7];
    private boolean inputDialogOpen = false;
    private int distanceParam;
    private int rectHeight;
    private int rightEdge;
    private boolean hasKeeper;
    private int[] itemType = new int[4];
    private boolean isPaused = false;
    private int rectWidth;
    private boolean specialMiss;
    private int seedValue;
    private int rectY;
    private int rectX;

    private boolean hasRect;
    private int holdStage;
    private int lastBallBaseY;
    private boolean hitKeeperAlready;
    private String enteredText;
    private int lastTouchX;
    private int lastTouchY;
    private boolean newHighScoreFlag;
    private boolean dragging;
    private long lastTouchTime;
    private int highlightedKey;
    private int newRank;
    private boolean startedFlag;
    private int curveTimer;
    private boolean specialMode;
    private boolean belowRecord;
    private int netFirstScore;
    private int netSecondScore;
    private int netThirdScore;
    private int launchSpeed;
    private boolean demoMode;
    private boolean stoppedFlag;
    private boolean checkedFlag;
    private int rowHeight;
    private int menuTop;
    private int boostStep;
    private int boostCount;
    private int slotCount;
    Sprite panelImage;
    Sprite iconImage;
    private boolean touchInPlayArea;
    private boolean cancelTouch;
    private Sprite splashBitmap;
    private int animationCounter;
    private Thread gameThread = null;
    private boolean[] keyHeld = new boolean[4];
    private int[] touchStartX = new int[4];
    private int[] touchStartY = new int[4];
    private int[] slotIconA = new int[29];
  private int layoutScale;
  private int viewOffsetX;
  private int viewOffsetY;
  private int menuCursor;
  private int menuCount;
  private boolean deferredUpdate;
  private boolean musicEnabled;
  private int volume;
  private boolean softKey1Pending;
  private boolean softKey2Pending;
  private boolean quitAllowed;
  private boolean label1Pending;
  private boolean label2Pending;
  private boolean suspended;
  private boolean label3Pending;
  private boolean orientationChanged;
  private boolean label4Pending;
  private int logLength;
  private boolean panelsUpdating;
  private int lastKey;
  private int textInputState;
  private boolean inputSubmitted;
  private boolean loaded;
  private int frameTimer;
  private String inputText;
  private boolean inputCanceled;
  private int loadStep;
  private int loadTotal;
  private int blinkTimer;
  private boolean initialized;
  private boolean blinkOn;
  private boolean started;
  private boolean finished;
  private boolean quitPending;
  private int detailLength;
  private boolean largeScreen;
  private int hoveredItem;
  private boolean touchBlocked;
  private boolean touchHeld;
  private int x;
  private int y;
  private boolean[] touchDragging = new boolean[4];
  private boolean[] touchMoved = new boolean[4];
  private int[] pressedButton = new int[4];
  private int[] pressedKey = new int[4];
  private boolean[] keyReleased = new boolean[29];
    /**
     * Same shape as new int[3][10]. saveGame writes all three rows of ten, and onKey reads column
     * 0 of row rankingCategory as the value to compare against.
     */
  private int[][] rankingTable = new int[3][10];
    private int holdState;
    private int holdFrames;
    private boolean secondWall;
    private int layoutX;
    private int bounceCount;
    private int layoutY;
    private boolean stageSelectMode;
    private boolean menuVisible;
    private Sprite upSprite;
    private int menuRows;
    private Sprite downSprite;
    private Sprite leftSprite;
    private Sprite rightSprite;
    private boolean settingsChanged;
    private Sprite label2Sprite;
    private Sprite label3Sprite;
    private Sprite label4Sprite;
    private Sprite enterSprite;
    private boolean item5Alt;
    private boolean item5Locked;
    private int uploadResult;
    private boolean bounceFinished;
    private Sprite yUpSprite;
    private boolean compactScoreBox;
    private boolean speedSelected;
    private Sprite yDownSprite;
    private Sprite yLeftSprite;
    private int lastResult;
    private boolean basicIcons;
    private Sprite yRightSprite;
    private Sprite yLabel2Sprite;
    Sprite backdropSprite;
    private Sprite yEnterSprite;
    private Sprite moreGamesSprite;
    private Sprite yMiniSprite;
    Sprite logoSprite;
    private int predictedX;
    private boolean simulating;
    private boolean predictionReached;
    private int sideSpinSteps;
    Sprite cursorSprite;
    Sprite fontSprite;
    private int selectedItem;
    Sprite scoreBoxSprite;
    Sprite wideScoreBoxSprite;
    private boolean optionEnabled;
    private int touchX;
    private boolean pauseRequested;
    private int touchY;
    private boolean resumeRequested;
    private int touchAction;
    private boolean exitRequested;
    private int pendingMenuParam = -1;
    private int touchPointer;
    public int speedLevel;
    private int goalStreak;
    Sprite[] extraSprites = new Sprite[2];
    private int[] keyActions = new int[29];
    private boolean[] keyDown = new boolean[29];
	private int			actionFlag;
	private int			lastHeld;
	private int			keyState;
	private int			pendingKey;
	private int			lastGameState;
	private int			gridState;
	private int			frameFlag;
	private boolean		skipAnimation;
	private boolean		spinAngle;
	private boolean		dirty;
	private boolean		threadSync;
	private int			maxStage;
	private boolean		titleReady;
	private boolean		titleBitmapLoaded;
	private int			blinkTicks;
	private long		nextEventTime;
	private boolean		frameReady;
	private boolean		connectFailed;
	private int			uiFlag;
	private int			screenW;
	private int			screenH;
	private boolean		landscapeFlag;
	private boolean		longPressFlag;
	private int			timeHeld;
	private int			pendingStatus;
	private int			lastKeyCode;
	private int			keyTimer;
	private float		trackballX;
	private int			comboCount;
	private long		lastTrackSend;
	private float		trackballY;
	private long		lastTrackTime;
	private boolean		animating2;
	private int			lastTrackAction;
	private String		uploadComment;
	private int			heldFrames;
	private int			scrollPos;

	private int[]		touchPoint			= new int[2];

	private boolean[]	timerActive			= new boolean[7];
	private int			timerRemaining[]	= new int[7];
	private int			lastTrackKey			= 0;
	private boolean[]	pendingPresses			= new boolean[26];
	private boolean[]	pendingReleases			= new boolean[26];
	private long		releaseTimes[]			= new long[26];
	private int[]		touchCount			= new int[29];
	private TouchHelper	touchHelper;
	private Random		randomSource = new Random();
	private int			clockMinute = -1;

    private boolean drawQuitDialog() {
        quitDialogOpen = true;
        yesFocused = true;
        quitRequested = false;
        // Copies of the current soft-key texts are kept so they can be restored afterwards.
        savedSoftKey1Text = new String(softKey1Text);
        savedSoftKey2Text = new String(softKey2Text);
        // Keep a copy of the current screen so it can be restored afterwards.
        Sprite snapshot = savedScreen = Sprite.create(getWidth(), getHeight());
        new Renderer(snapshot).drawImage(canvasBitmap, 0, 0);
        if (settingsMode) {
            updateTextSlot(1, "OK");
        } else {
            updateTextSlot(1, "");
        }
        updateTextSlot(2, "");
        flushStatusPanels();
        updateKeyVisibility();
        renderer.beginFrame();
        redrawSaveDialog();
        // Wait until every input is released, so the press that opened the dialog is not read as
        // its answer.
        while (getInputState() != 0) {
            pause(15L);
        }
        if (settingsMode) {
            // In this mode the loop ends when quitRequested is set or input bit 0x40 is pressed.
            // Bit 0x80000 flips the low bit of keepScreenOn and refreshes its label in
            // entryLabels[2].
            while (!quitRequested && (getInputState() & 0x40) == 0) {
                if ((getInputState() & 0x80000) != 0) {
                    keepScreenOn ^= 1;
                    entryLabels[2] = deviceModeLabel();
                    redrawSaveDialog();
                    while (getInputState() != 0) {
                        pause(15L);
                    }
                }
            }
            // Wait for 0x40 to be released so the same press does not act on the screen
            // underneath.
            while ((getInputState() & 0x40) != 0) {
                pause(15L);
            }
        } else {
            // Otherwise bit 2 closes the dialog, and bits 0x10 or 0x20 toggle yesFocused, which
            // becomes the return value.
            while ((getInputState() & 2) == 0) {
                if ((getInputState() & 0x10) == 0 && (getInputState() & 0x20) == 0) {
                    continue;
                }
                yesFocused ^= true;
                redrawSaveDialog();
                while (getInputState() != 0) {
                    pause(15L);
                }
            }
        }
        // Clear touch and key state so presses made in the dialog do not carry into the next
        // screen.
        resetTouchState();
        clearPendingKeys();
        animStep = 3;
        // The saved screen and soft-key texts are restored only when the dialog was not closed by
        // a quit request.
        if (!quitRequested) {
            new Renderer(canvasBitmap).drawImage(savedScreen, 0, 0);
            renderer.endFrame();
            updateTextSlot(1, savedSoftKey1Text);
            updateTextSlot(2, savedSoftKey2Text);
            flushStatusPanels();
        }
        quitDialogOpen = false;
        saveConfig();
        boolean settingsShown = settingsMode;
        saveConfig();
        // In settingsMode the result is always false. A quit request starts the pause instead of
        // returning a choice.
        if (settingsShown) {
            if (quitRequested) {
                startCalibration();
            }
            return false;
        }
        return yesFocused;
    }

    /**
     * Each Picture is decoded before toSprite is called on it.
     */
    private void loadButtonImages() {
        Picture basePicture = Assets.open("AndBase.png");
        basePicture.decode();
        backgroundImage = basePicture.toSprite();

        Picture upPicture = Assets.open("AndUp.png");
        upPicture.decode();
        upSprite = upPicture.toSprite();

        Picture downPicture = Assets.open("AndDown.png");
        downPicture.decode();
        downSprite = downPicture.toSprite();

        Picture leftPicture = Assets.open("AndLeft.png");
        leftPicture.decode();
        leftSprite = leftPicture.toSprite();

        Picture rightPicture = Assets.open("AndRight.png");
        rightPicture.decode();
        rightSprite = rightPicture.toSprite();

        Picture label2Picture = Assets.open("AndLabel2.png");
        label2Picture.decode();
        label2Sprite = label2Picture.toSprite();

        Picture label3Picture = Assets.open("AndLabel3.png");
        label3Picture.decode();
        this.label3Sprite = label3Picture.toSprite();

        Picture label4Picture = Assets.open("AndLabel4.png");
        label4Picture.decode();
        this.label4Sprite = label4Picture.toSprite();

        Picture enterPicture = Assets.open("AndEnter.png");
        enterPicture.decode();
        enterSprite = enterPicture.toSprite();

        Picture yBase1Picture = Assets.open("AndYBase1.png");
        yBase1Picture.decode();
        leftPanelSprite = yBase1Picture.toSprite();

        Picture yBase2Picture = Assets.open("AndYBase2.png");
        yBase2Picture.decode();
        this.rightPanelSprite = yBase2Picture.toSprite();

        Picture yUpPicture = Assets.open("AndYUp.png");
        yUpPicture.decode();
        yUpSprite = yUpPicture.toSprite();

        Picture yDownPicture = Assets.open("AndYDown.png");
        yDownPicture.decode();
        yDownSprite = yDownPicture.toSprite();

        Picture yLeftPicture = Assets.open("AndYLeft.png");
        yLeftPicture.decode();
        yLeftSprite = yLeftPicture.toSprite();

        Picture yRightPicture = Assets.open("AndYRight.png");
        yRightPicture.decode();
        yRightSprite = yRightPicture.toSprite();

        Picture yEnterPicture = Assets.open("AndYEnter.png");
        yEnterPicture.decode();
        yEnterSprite = yEnterPicture.toSprite();

        Picture yLabel2Picture = Assets.open("AndYLabel2.png");
        yLabel2Picture.decode();
        yLabel2Sprite = yLabel2Picture.toSprite();

        Picture mGamesPicture = Assets.open("AndMGames.png");
        mGamesPicture.decode();
        moreGamesSprite = mGamesPicture.toSprite();

        Picture yMiniPicture = Assets.open("AndYMini.png");
        yMiniPicture.decode();
        yMiniSprite = yMiniPicture.toSprite();

        // These flags are set only after every image above has been converted, so they mark a
        // complete load.
        hasFocus		= true;
        assetsLoaded	= true;
    }

    /**
     * This maps a score to tier 0–9 using thresholds 5, 10, 15, 20, 25, 30, 40, 50 and 65. Three
     * bands have alternates, 10, 12 and 11, chosen by hiddenTeam10, hiddenTeam12 and hiddenTeam11. For
     * example, 27 gives 5, or 11 if hiddenTeam11 is set. Anything below 5, including negative scores,
     * gives 0.
     */
    private int tierForScore(int score) {
        if (score >= 65) return 9;
        if (score >= 50) return 8;
        if (score >= 40) return 7;
        if (score >= 30) return 6;
        if (score >= 25) return (hiddenTeam11) ? 11 : 5;
        if (score >= 20) return (hiddenTeam12) ? 12 : 4;
        if (score >= 15) return 3;
        if (score >= 10) return 2;
        if (score >= 5) return (hiddenTeam10) ? 10 : 1;
        return 0;
    }

    private void drawGoalTopAndNet() {
        canvasRenderer.drawImage(goalTopSprite, 49, 5);
        canvasRenderer.drawImage(goalNetSprite, 49, 13);
    }

    private void loadSaveData() {
        DataInputStream stream = null;
        // On any exception the load stops where it failed. Fields read before the failure keep
        // their new values, and the rest keep what they held before.
        try {
            int index = 0;
            // The reads below follow a fixed binary layout for save slot "0". Adding, removing or
            // reordering one read shifts every later field.
            stream = SaveStore.openInput("0", 0);
            saveFormat = stream.readByte();
            saveRevision = stream.readByte();
            // This byte is read only to advance the stream; its value is discarded.
            stream.readByte();
            savedDifficulty = stream.readByte();
            // A record that saveGame never wrote (zero bytes) keeps the start values.
            if (saveFormat == 0) {
                stream.close();
                return;
            }
            // Three booleans are read into the same field to keep the stream aligned; only the
            // third value survives.
            directKick = stream.readBoolean();
            directKick = stream.readBoolean();
            directKick = stream.readBoolean();
            languageCode = stream.readByte();
            for (int slot = 0; slot < 10; slot++) {
                rankingTable[0][slot] = stream.readInt();
            }
            for (int slot = 0; slot < 10; slot++) {
                rankingTable[1][slot] = stream.readInt();
            }
            for (int slot = 0; slot < 10; slot++) {
                rankingTable[2][slot] = stream.readInt();
            }
            sentScores[0] = stream.readInt();
            sentScores[1] = stream.readInt();
            sentScores[2] = stream.readInt();
            stageNumber = stream.readInt();
            topSpeed = stream.readInt();
            totalScore = stream.readInt();
            unlockedShots = stream.readInt();
            lastUnlockedShot = stream.readInt();
            energy = stream.readInt();
            aimTargetX = stream.readInt();
            aimHeight = stream.readInt();
            shotCount = stream.readInt();
            stepCount = stream.readInt();
            level = stream.readInt();
            prevBallY = stream.readInt();
            highestTier = stream.readInt();
            leftGoalStreak = stream.readInt();
            rightGoalStreak = stream.readInt();
            consecutiveGoals = stream.readInt();
            currentShot = stream.readInt();
            hotLevel = stream.readInt();
            shotSpeed = stream.readInt();
            shotControl = stream.readInt();
            shotAccuracy = stream.readInt();
            staminaStat = stream.readInt();
            aimLineX = stream.readInt();
            aimLineY = stream.readInt();
            angle = stream.readInt();
            cameraY = stream.readInt();
            keeperX = stream.readInt();
            keeperY = stream.readInt();
            kickerX = stream.readInt();
            ballY = stream.readInt();
            for (int slot = 0; slot < 2; slot++) {
                wallX[slot] = stream.readInt();
                wallY[slot] = stream.readInt();
                wallSize[slot] = stream.readInt();
            }
            musicVolume = stream.readInt();
            // As with directKick, three ints are consumed and only the last is kept.
            lastInput = stream.readInt();
            lastInput = stream.readInt();
            lastInput = stream.readInt();
            for (int slot = 0; slot < 7; slot++) {
                shotAngles[slot] = stream.readInt();
            }
            hasFocus = stream.readBoolean();
            hasMusic = stream.readBoolean();
            facingRight = stream.readBoolean();
            indirectKicksOff = stream.readBoolean();
            hiddenTeam10 = stream.readBoolean();
            hiddenTeam12 = stream.readBoolean();
            hiddenTeam11 = stream.readBoolean();
            // gameOver is overwritten by each of its reads; the reads exist to step over those
            // bytes in the layout.
            gameOver = stream.readBoolean();
            hiddenTeam10Enabled = stream.readBoolean();
            hiddenTeam12Enabled = stream.readBoolean();
            hiddenTeam11Enabled = stream.readBoolean();
            gameOver = stream.readBoolean();
            missedGoal = stream.readBoolean();
            gameOver = stream.readBoolean();
            gameOver = stream.readBoolean();
            gameOver = stream.readBoolean();
            rankingIds[0] = stream.readInt();
            rankingIds[1] = stream.readInt();
            rankingIds[2] = stream.readInt();
            bestTime = stream.readInt();
            bestCombo = stream.readInt();
            // Exactly 20 UTF strings fill linkUrls.
            for (; index < 20; index++) {
                linkUrls[index] = stream.readUTF();
            }
            stream.close();
            // CONTINUE is offered when record 1 holds a saved game; its score, ball count and tier
            // are read with it, so that a later saveData keeps them.
            stream = SaveStore.openInput("1", 0);
            hasSaveData = stream.readBoolean();
            score = stream.readInt();
            ballsLeft = stream.readInt();
            opponentTier = stream.readInt();
            stream.close();
        } catch (Exception e) {
            try {
                // If openInput itself threw, stream is still null here, and the inner catch
                // swallows the exception from this close attempt.
                stream.close();
            } catch (Exception closeError) {}
        }
    }

    // Interpolates the correction between the three table entries.
    private int adjustByTable(int v) {
        // This is a piecewise-linear correction. Below 40 it subtracts touchOffsetX[0], and from
        // 200 up it subtracts touchOffsetX[2]. Between those points it blends neighbouring entries,
        // so the curve is continuous at 40, 120 and 200.
        if (v >= 40) {
            if (v < 120) {
                // With the table {8, 16, 24} and v = 80, the correction is (16*40 + 8*40)/80 = 12,
                // giving 68. Division truncates toward zero.
                return v - (touchOffsetX[1] * (v - 40) + touchOffsetX[0] * (120 - v)) / 80;
            } else if (v < 200) {
                // With the same table and v = 160, the correction is (16*40 + 24*40)/80 = 20,
                // giving 140.
                return v - (touchOffsetX[1] * (200 - v) + touchOffsetX[2] * (v - 120)) / 80;
            } else {
                return v - touchOffsetX[2];
            }
        }
        // This branch covers every v below 40, including negative values.
        return v - touchOffsetX[0];
    }

    private void drawGoalNet() {
        canvasRenderer.drawImage(goalNetSprite, 49, 13);
    }

    private void startMusic() {
        // Failures while preparing the music or the hit sound are swallowed. playMusic(true) still
        // runs, so musicPlayer may be null or not loaded at that point.
        try {
            MusicSequence ms = Assets.openMusic("Main.mld");
            ms.prepare();
            musicPlayer = SoundPlayer.create(0);
            musicPlayer.load(ms);
            musicPlayer.setLooping(true);
            loadHitSound();
        } catch (Exception e) {
        }
        playMusic(true);
    }

    // Interpolates the correction between the three table entries.
    private int adjustByAltTable(int v) {
        // This is the same curve as adjustByTable but reads touchOffsetY. saveConfig persists
        // both tables.
        if (v >= 40) {
            if (v < 120) {
                return v - (touchOffsetY[1] * (v - 40) + touchOffsetY[0] * (120 - v)) / 80;
            } else if (v < 200) {
                return v - (touchOffsetY[1] * (200 - v) + touchOffsetY[2] * (v - 120)) / 80;
            } else {
                return v - touchOffsetY[2];
            }
        }
        return v - touchOffsetY[0];
    }

    private void drawGoalFrame() {
        canvasRenderer.drawImage(goalTopSprite, 49, 5);
        canvasRenderer.drawImage(goalLeftSprite, 49, 13);
        canvasRenderer.drawImage(goalRightSprite, 186, 13);
    }

    /**
     * Builds the menu rows into menuActions and their count into menuRowCount. Row 0 appears only
     * in landscape, and row 1 only in portrait with hasBonus. At most one of them is present, so
     * the count is 3 or 4, within the array of 5.
     */
    private void fillRowOrder() {
        menuRowCount = 0;
        if (!isPortrait) {
        	menuActions[menuRowCount++] = 0;
        }
        if (isPortrait&&hasBonus) {
            menuActions[menuRowCount++] = 1;
        }
        menuActions[menuRowCount++] = 2;
        menuActions[menuRowCount++] = 3;
        menuActions[menuRowCount++] = 4;
    }

	private void drawHelp() {

		// ACCESS is offered only on the last page, 13. Pages outside 1–13 show an empty box.
		updateTextSlot(1, helpPage == 13 ? "ACCESS" : "");
        updateTextSlot(2, "GO\nBACK");
        flushStatusPanels();
        resetScreen();
        startLoading();
        drawSideArrow(40, 20, Color.rgb(255, 255, 0), 0);
        drawSideArrow(200, 20, Color.rgb(255, 255, 0), 1);
        drawCenteredText("HELP " + helpPage + "/" + 13, 
                15, 
                Color.rgb(255, 255, 255));

        String helpText = "";
         
        switch (helpPage) {
                case 1:
                {
                	helpText += "ABOUT THE GAME\n";
                	helpText += "In Gachinko Free Kick you try to score goals with free kicks against a series of opponents (goalkeepers and \"wall\" players).";
                	helpText += "Make a goal to score a point. Points will be tallied for your final score at the end of the game.\n\n";
                	helpText += "YOUR OPPONENTS\n";
                	helpText += "Opponents become stronger after you earn a certain number of points: better goalkeepers and more wall players.\n\n";
                	
                	break;
                }
                case 2:
                {
                	helpText += "BALL COUNT\n";
                	helpText += "Your Ball Count (BC) is 5 when the game starts. You lose 1 each time you fail to score a goal. The game is over when you run out.";
                	helpText += "You get 1 extra ball every 5 stages.\n\n";
                	helpText += "INDIRECT FREE KICKS\n";
                	helpText += "Sometimes you have to make an indirect free kick. Shoot the ball after your partner kicks it for you.\n\n";
                    
                	break;
                }
                case 3:
                {
                	helpText += "SHOTS\n";
                	helpText += "There are various shots you can make in Gachinko Free Kick. However, at first you can only make Normal and Spin shots.\n\n";
                	helpText += "Tap the CHOOSE SHOT button to change shots.\n\n";
                	helpText += "Improve your Skills (mentioned later) to unlock more shots.";
                	break;
                }
                case 4:
                {
                	helpText += "SKILLS OVERVIEW\n";
                	helpText += "You can upgrade your Skills at the end of a game of Gachinko Free Kick. Upgrade to make faster and more accurate shots.\n\n";
                	helpText += "SKILLS\n";
                	helpText += "Shot Speed: Affects ball speed when making a shot.\n\n";
                	helpText += "Shot Control: Increase to make the ball curve or fall more with certain shots.\n\n";
                	break;
                }
                case 5:
                {
                	helpText += "Shot Accuracy: Increase to improve your aim.\n\n";
                	helpText += "Stamina: Increase to start with higher Energy and recover Energy faster.\n\n";
                	helpText += "SHOOTING FOOT\n";
                	helpText += "Select your dominant foot with this option to reverse the ball's trajectory. Choose the one that suits your style of play.\n\n";
                	break;
                }
                case 6:
                {
                	helpText += "CONTROLS\n" ;
                	helpText += "Use LEFT or RIGHT to change direction and UP or DOWN to set shot angle. The app will remember the angle of your last shot.\n\n" ;
                	helpText += "Tap the CHOOSE SHOT button to change shots and check your Skills. However, you cannot select certain shots if you don't have enough Energy (shown in red) or you haven't learned them yet.\n\n";
                	break;
                }
                case 7:
                {
                	helpText += "Tap the MAIN BUTTON (the big white one) to have your partner kick the ball for you (only for indirect free kicks). Tap it again to start dashing forward. Tap a third time when you want to kick the ball.\n\n";
                	helpText += "Tap the directional buttons while dashing to make slight adjustments to running speed and direction.\n\n";
                	helpText += "Your player's running speed accelerates as he runs.\n\n";
                	break;
                }
                case 8:
                {
                	helpText += "KICK TIMING\n";
                	helpText += "It's easier to hit your target if you kick the ball when it's right in front of you, otherwise it will go a different direction.\n\n";
                	helpText += "Dashing fast will make for faster shots while slow dashes make for slow shots that curve widely.\n\n";
                	helpText += "Adjust dashing speed to make shots that will score a goal.\n\n";
                	break;
                }
                    
                case 9:
                {
                	helpText += "DIRECT AND INDIRECT FREE KICKS\n";
                	helpText += "It's easy to hit the ball straight ahead with a direct free kick, but the path it can take is limited.\n\n";
                	helpText += "It's hard to hit the ball straight ahead with an indirect free kick because it's moving, but you can make it take different paths by dashing and timing your kick.\n\n";
                	helpText += "You can enable or disable indirect free kicks in the OPTIONS menu.\n\n";
                	break;
                }
                case 10:
                {
                	helpText += "SCREEN SKIP\n";
                	helpText += "Tap the SKIP button after your shot to move on to the next one.\n\n";
                	helpText += "However, you will fail to score a goal, so only use it when it seems impossible to score.\n\n";
                	break;
                }
                case 11:
                {
                	helpText += "CONDITIONS \"HOT\" & \"RED HOT\"\n";
                	helpText += "You'll see an \"R\" indicator when your player is \"Hot\" and an \"RH\" indicator when \"Red Hot.\" Under these conditions you'll make better shots and recovery Energy faster than normal.\n\n";
                    
                	break;
                }
                case 12:
                {
                	helpText += "HIDDEN TEAM\n";
                	helpText += "New opposing teams will appear when you meet certain conditions.\n\n";
                	helpText += "HINT\n";
                	helpText += "When you start the game, you can select your first opposing team to be one that you have played against before (except Hidden Teams). This is a convenient tool for practice.\n\n";
                	break;
                }
                case 13:
                {
                	helpText += "Gachinko Sports Series\n";
                	helpText += "We're releasing lots of other Gachinko Sports titles at Example Studio, so tap the ACCESS button to check 'em out!\n\n";
	                break;
                }
                default:
                    break;
            }
                    
		drawCenteredBox(helpText,
						40, 
						216);
	}

    /**
     * Keeps the running maximum; an equal value just rewrites the same number.
     */
    private void raiseHighest(int value) {
        if (highestValue > value) {
            return;
        }
        highestValue = value;
    }

    private void saveConfig() {
        // Fields are written in the exact order the config reader must consume them. The tables
        // are interleaved per index (touchOffsetX[0], touchOffsetY[0], touchOffsetX[1], ...), not
        // written one table after the other. Any write failure is swallowed, and flushBuffer is
        // then skipped.
        try {
            DataOutputStream dos = SaveStore.beginWrite("config", 0);
            // Both branches yield appliedOrientation. When the two differ it is chosen, and when
            // they are equal orientation holds the same value, so the stored int is always
            // appliedOrientation.
            dos.writeInt(appliedOrientation != orientation ? appliedOrientation:orientation);

            dos.writeInt(optionFlags);
            dos.writeInt(keepScreenOn);
            dos.writeInt(launchCount);
            dos.writeInt(lastLaunchDay);
            dos.writeInt(dailyStreak);
            for (int i = 0; i < 3; i++) {
                dos.writeInt(touchOffsetX[i]);
                dos.writeInt(touchOffsetY[i]);
            }
            dos.writeUTF(getDeviceName());
            dos.close();
            SaveStore.flushBuffer();
        }
        catch (Exception e) {}
    }

    /**
     * Indices 7 and 20 are remapped to 1 and 6 only while gameState is -4, and those remapped
     * values skip handleSpecialKey. Every other index is passed to handleSpecialKey and returned
     * unchanged.
     */
    private int remapIndex(int index) {
        if (gameState == -4) {
            if (index == 7) {
                return 1;
            }
            if (index == 20) {
                return 6;
            }
        }
        handleSpecialKey(index);
        return index;
    }

    /**
     * Rebuilds the control set for one of five layouts. The first matching flag wins:
     * linkTapActive, isMirrored2, hasCPU, then landscape (isPortrait false), else the vertical
     * layout. All buttons must be added before updateLayout, and pressed states are cleared afterwards.
     */
    private void layoutControls() {
        renderer.clear();
        this.autoJump = false;
        this.cpuUsesNormalTransition = true;
        if (this.linkTapActive) {
            addButton(5, 8, 248, -1, -1, false, "");
            addButton(6, 168, 248, -1, -1, false, "");
            // The rotate and key-mode buttons are added only when hasPlayServices is false and
            // there is rotate text for the current orientation.
            if (!(FreeKickE.hasPlayServices || getRotateText(this.orientation) == null)) {
                addButton(18, 8, 292, 46, 29, false, getRotateText(this.orientation));
                addButton(17, 186, 292, 46, 29, false, " キー\n操作へ");
            }
            addButton(7, 74, 251, -1, -1, false, "");
            addButton(8, 120, 251, -1, -1, false, "");
            addButton(9, 74, 292, -1, -1, false, "");
            addButton(10, 120, 292, -1, -1, false, "");
            renderer.drawRegion(this.backgroundImage, 0, 240, 0, 0, 240, 128);
        } else if (this.isMirrored2) {
            addButton(7, 4, 6, -1, -1, false, "");
            addButton(8, 54, 6, -1, -1, false, "");
            addButton(9, 4, 44, -1, -1, false, "");
            addButton(10, 54, 44, -1, -1, false, "");
            addButton(17, 8, 8, 46, 29, false, "Virt.\n Key");
            addButton(14, 8, 46, 46, 29, false, "<->");
            addButton(18, 62, 46, 46, 29, false, getRotateText(this.orientation));
            if (this.rightSideButtons) {
                addButton(5, 190, 6, -1, -1, false, "");
                addButton(6, 190, 44, -1, -1, false, "");
            } else {
                addButton(15, 64, topPanelHeight + 248, 46, 29, false, "<->");
                addButton(13, 186, 42, -1, -1, true, "Play\nMore");
                addButton(5, 8, topPanelHeight + 246, -1, -1, false, "");
                addButton(6, 186, topPanelHeight + 246, -1, -1, false, "");
            }
            // Zero-height strips are skipped. The top strip is drawn at -offsetDy, so it sits
            // above the 240-pixel field.
            if (this.topPanelHeight > 0) {
                renderer.drawRegion(this.backgroundImage, 0, -this.offsetDy, 0, 0, 240, this.topPanelHeight);
            }
            if (this.bottomPanelHeight > 0) {
                renderer.drawRegion(this.backgroundImage, 0, 240, 0, 0, 240, this.bottomPanelHeight);
            }
        } else if (this.hasCPU) {
            addButton(5, 2, this.topPanelHeight - 44, -1, -1, false, "");
            addButton(8, 50, this.topPanelHeight - 44, -1, -1, false, "");
            addButton(9, 98, this.topPanelHeight - 44, -1, -1, false, "");
            addButton(10, 146, this.topPanelHeight - 44, -1, -1, false, "");
            addButton(6, 194, this.topPanelHeight - 44, -1, -1, false, "");
            if (this.topPanelHeight > 0) {
                renderer.drawRegion(this.backgroundImage, 0, -this.offsetDy, 0, 0, 240, this.topPanelHeight);
            }
            if (this.bottomPanelHeight > 0) {
                renderer.drawRegion(this.backgroundImage, 0, 240, 0, 0, 240, this.bottomPanelHeight);
            }
        } else if (!this.isPortrait) {
            layoutButtons(4, 132);
            addButton(18, 27, 90, 46, 29, false, getRotateText(this.orientation));
            addButton(7, 4, 28, -1, -1, false, "");
            addButton(8, 52, 28, -1, -1, false, "");
            addButton(9, 4, 66, -1, -1, false, "");
            addButton(10, 52, 66, -1, -1, false, "");
            if (this.hasBonus) {
                addButton(5, 348, 104, -1, -1, false, "");
                addButton(6, 398, 104, -1, -1, false, "");
                addButton(4, 372, 164, -1, -1, true, "");
                addButton(13, 370, 18, -1, -1, true, "Play\nMore");
            } else {
                addButton(5, 348, 54, -1, -1, false, "");
                addButton(6, 348, 104, -1, -1, false, "");
                addButton(4, 348, 164, -1, -1, true, "");
            }
            addButton(11, 9, 164, -1, -1, false, "");
            // Button 12 sits below button 6's column: x 398 with the bonus layout, 348 without.
            addButton(12, this.hasBonus ? 398 : 348, 164, -1, -1, false, "");
            renderer.drawRegion(this.leftPanelSprite, -this.leftPanelOffset, 0, 0, 0, this.leftPanelOffset, 240);
            renderer.drawRegion(this.rightPanelSprite, 240, 0, 0, 0, this.rightPanelWidth, 240);
        } else {
            addButton(0, 56, topPanelHeight + 248, -1, -1, true, "");
            addButton(1, 56, topPanelHeight + 328, -1, -1, true, "");
            addButton(2, 4, topPanelHeight + 288, -1, -1, true, "");
            addButton(3, 108, topPanelHeight + 288, -1, -1, true, "");
            addButton(4, 56, topPanelHeight + 288, -1, -1, true, "");
            addButton(18, 5, topPanelHeight + 328, 46, 29, false, getRotateText(this.orientation));
            addButton(16, 109, topPanelHeight + 328, 46, 29, false, "<->");
            if (this.hasExtraKeys) {
                addButton(17, 109, topPanelHeight + 248, 46, 29, false, "10キー\n操作へ");
            }
            // Bit value 4 of optionFlags forces the lower control block even when hasBonus is set.
            // For example, optionFlags 5 has the bit set, and optionFlags 3 does not.
            if (this.hasBonus && (this.optionFlags & 4) == 0) {
                addButton(7, 4, 6, -1, -1, false, "");
                addButton(8, 54, 6, -1, -1, false, "");
                addButton(9, 4, 44, -1, -1, false, "");
                addButton(10, 54, 44, -1, -1, false, "");
                addButton(14, 8, 8, 46, 29, false, "<->");
                addButton(13, 186, 42, -1, -1, true, "Play\nMore");
            } else {
                addButton(7, 4, topPanelHeight + 248, -1, -1, false, "");
                addButton(8, 108, topPanelHeight + 248, -1, -1, false, "");
                addButton(9, 4, topPanelHeight + 328, -1, -1, false, "");
                addButton(10, 108, topPanelHeight + 328, -1, -1, false, "");
                if (this.hasBonus) {
                    addButton(13, 186, 42, -1, -1, true, "Play\nMore");
                }
            }
            addButton(11, 26, topPanelHeight + 284, -1, -1, false, "");
            addButton(12, 108, topPanelHeight + 284, -1, -1, false, "");
            addButton(5, 172, topPanelHeight + 258, -1, -1, false, "");
            addButton(6, 172, topPanelHeight + 316, -1, -1, false, "");
            if (this.topPanelHeight > 0) {
                renderer.drawRegion(this.backgroundImage, 0, -this.offsetDy, 0, 0, 240, this.topPanelHeight);
            }
            if (this.bottomPanelHeight > 0) {
                renderer.drawRegion(this.backgroundImage, 0, 240, 0, 0, 240, this.bottomPanelHeight);
            }
        }
        updateLayout();
        this.redrawControls = true;
        this.upPressed = false;
        this.downPressed = false;
        this.leftPressed = false;
        this.rightPressed = false;
        this.centerPressed = false;
        updateSlot(0, false);
        updateSlot(1, false);
        updateSlot(2, false);
        updateSlot(3, false);
        updateSlot(4, false);
        // indexOfSlot returns -1 when slot 13 was not added in this layout. The check must come
        // first, because slotShown[-1] would throw.
        if (indexOfSlot(13) != -1 && this.slotShown[indexOfSlot(13)]) {
            updateSlot(13, false);
        }
        // Called with (-1, -1, 0) after the press flags are cleared.
        findHitObject(-1, -1, 0);
        renderer.present();
    }

    /**
     * Record layout: four fixed bytes, three booleans and a language byte (8 bytes in all), then
     * 85 ints and 16 booleans, which adds up to 364 bytes, then 20 UTF strings. Any reader must
     * consume exactly this sequence, including the fields written more than once. Reordering or
     * dropping a write shifts every later field.
     */
    private void saveGame() {
        DataOutputStream dataOutputStream = null;
        int i = 0;
        try {
            // If beginWrite throws, dataOutputStream stays null. The close in the catch block then
            // throws as well, and the inner catch swallows it.
            dataOutputStream = SaveStore.beginWrite("0", 0);
            dataOutputStream.writeByte(3);
            dataOutputStream.writeByte(5);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(6);
            dataOutputStream.writeBoolean(this.directKick);
            dataOutputStream.writeBoolean(this.directKick);
            dataOutputStream.writeBoolean(this.directKick);
            dataOutputStream.writeByte(this.languageCode);
            for (int slot = 0; slot < 10; slot++) {
                dataOutputStream.writeInt(this.rankingTable[0][slot]);
            }
            for (int slot = 0; slot < 10; slot++) {
                dataOutputStream.writeInt(this.rankingTable[1][slot]);
            }
            for (int slot = 0; slot < 10; slot++) {
                dataOutputStream.writeInt(this.rankingTable[2][slot]);
            }
            dataOutputStream.writeInt(this.sentScores[0]);
            dataOutputStream.writeInt(this.sentScores[1]);
            dataOutputStream.writeInt(this.sentScores[2]);
            dataOutputStream.writeInt(this.stageNumber);
            dataOutputStream.writeInt(this.topSpeed);
            dataOutputStream.writeInt(this.totalScore);
            dataOutputStream.writeInt(this.unlockedShots);
            dataOutputStream.writeInt(this.lastUnlockedShot);
            dataOutputStream.writeInt(this.energy);
            dataOutputStream.writeInt(this.aimTargetX);
            dataOutputStream.writeInt(this.aimHeight);
            dataOutputStream.writeInt(this.shotCount);
            dataOutputStream.writeInt(this.stepCount);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.prevBallY);
            dataOutputStream.writeInt(this.highestTier);
            dataOutputStream.writeInt(this.leftGoalStreak);
            dataOutputStream.writeInt(this.rightGoalStreak);
            dataOutputStream.writeInt(this.consecutiveGoals);
            dataOutputStream.writeInt(this.currentShot);
            dataOutputStream.writeInt(this.hotLevel);
            dataOutputStream.writeInt(this.shotSpeed);
            dataOutputStream.writeInt(this.shotControl);
            dataOutputStream.writeInt(this.shotAccuracy);
            dataOutputStream.writeInt(this.staminaStat);
            dataOutputStream.writeInt(this.aimLineX);
            dataOutputStream.writeInt(this.aimLineY);
            dataOutputStream.writeInt(this.angle);
            dataOutputStream.writeInt(this.cameraY);
            dataOutputStream.writeInt(this.keeperX);
            dataOutputStream.writeInt(this.keeperY);
            dataOutputStream.writeInt(this.kickerX);
            dataOutputStream.writeInt(this.ballY);
            // Interleaved per wall part: x, depth and size for index 0, then the same three for
            // index 1.
            for (int slot = 0; slot < 2; slot++) {
                dataOutputStream.writeInt(this.wallX[slot]);
                dataOutputStream.writeInt(this.wallY[slot]);
                dataOutputStream.writeInt(this.wallSize[slot]);
            }
            dataOutputStream.writeInt(this.musicVolume);
            dataOutputStream.writeInt(this.lastInput);
            dataOutputStream.writeInt(this.lastInput);
            dataOutputStream.writeInt(this.lastInput);
            for (int slot = 0; slot < 7; slot++) {
                dataOutputStream.writeInt(this.shotAngles[slot]);
            }
            dataOutputStream.writeBoolean(this.hasFocus);
            dataOutputStream.writeBoolean(this.hasMusic);
            dataOutputStream.writeBoolean(this.facingRight);
            dataOutputStream.writeBoolean(this.indirectKicksOff);
            dataOutputStream.writeBoolean(this.hiddenTeam10);
            dataOutputStream.writeBoolean(this.hiddenTeam12);
            dataOutputStream.writeBoolean(this.hiddenTeam11);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeBoolean(this.hiddenTeam10Enabled);
            dataOutputStream.writeBoolean(this.hiddenTeam12Enabled);
            dataOutputStream.writeBoolean(this.hiddenTeam11Enabled);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeBoolean(this.missedGoal);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeInt(this.rankingIds[0]);
            dataOutputStream.writeInt(this.rankingIds[1]);
            dataOutputStream.writeInt(this.rankingIds[2]);
            dataOutputStream.writeInt(this.bestTime);
            dataOutputStream.writeInt(this.bestCombo);
            // Each writeUTF emits a 2-byte length, then the bytes of the string.
            while (i < 20) {
                dataOutputStream.writeUTF(this.linkUrls[i]);
                i++;
            }
            dataOutputStream.close();
            SaveStore.flushBuffer();
        } catch (Exception e) {
            try {
                dataOutputStream.close();
                SaveStore.flushBuffer();
            } catch (Exception closeError) {
            }
        }
    }

    /**
     * Picks the sprite-sheet rectangle and the anchor for keeperPose. The anchor is subtracted
     * from the pixel position. For example, keeperX 12345 with pose 0 is drawn at x 123 - 12 =
     * 111.
     */
    private void drawKeeper() {
        // frameCounter advances faster than the animation. Dividing by 4 and using frame % 2 swaps
        // the running frames every 4 ticks, a full cycle of 8.
        int frame = this.frameCounter / 4;
        // Draw offset and source rectangle of the sprite sheet for each pose
        int offsetX = 11;
        int offsetY = 37;
        int srcX;
        int srcY;
        int width;
        int height;
        switch (this.keeperPose) {
            case 0:
                offsetX = 12;
                offsetY = 29;
                srcX = 0;
                srcY = 0;
                width = 25;
                height = 29;
                break;
            case 1:
                if (frame % 2 == 0) {
                    offsetX = 12;
                    offsetY = 29;
                    srcX = 26;
                    srcY = 0;
                    width = 19;
                    height = 29;
                    break;
                } else {
                    offsetX = 12;
                    offsetY = 29;
                    srcX = 46;
                    srcY = 0;
                    width = 25;
                    height = 29;
                    break;
                }
            case 2:
                if (frame % 2 == 0) {
                    offsetX = 8;
                    offsetY = 29;
                    srcX = 72;
                    srcY = 0;
                    width = 19;
                    height = 29;
                    break;
                } else {
                    offsetX = 14;
                    offsetY = 29;
                    srcX = 92;
                    srcY = 0;
                    width = 25;
                    height = 29;
                    break;
                }
            // Poses 3 to 5 keep the default offsetY of 37, matching their 37-pixel height. Poses 7
            // and 9 keep the default offsetX of 11.
            case 3:
                offsetX = 8;
                srcX = 0;
                srcY = 30;
                width = 17;
                height = 37;
                break;
            case 4:
                offsetX = 8;
                srcX = 18;
                srcY = 30;
                width = 17;
                height = 37;
                break;
            case 5:
                offsetX = 8;
                srcX = 36;
                srcY = 30;
                width = 17;
                height = 37;
                break;
            case 6:
                offsetX = 8;
                offsetY = 35;
                srcX = 0;
                srcY = 68;
                width = 17;
                height = 35;
                break;
            case 7:
                offsetY = 35;
                srcX = 18;
                srcY = 68;
                width = 21;
                height = 35;
                break;
            case 8:
                offsetX = 8;
                offsetY = 35;
                srcX = 0;
                srcY = 104;
                width = 17;
                height = 35;
                break;
            case 9:
                offsetY = 35;
                srcX = 18;
                srcY = 104;
                width = 21;
                height = 35;
                break;
            // An unknown pose draws a zero-size region, so nothing appears.
            default:
                offsetX = 0;
                offsetY = 0;
                srcX = 0;
                srcY = 0;
                width = 0;
                height = 0;
                break;
        }
        this.canvasRenderer.drawRegion(this.keeperSprite, (this.keeperX / 100) - offsetX, (this.keeperY / 100) - offsetY, srcX, srcY, width, height);
    }

    /**
     * Handles a key code according to gameState. Keys 1 and 7 are handled alike in most states.
     * State 11 is the yes/no dialog, and states not listed here go to onKeyPressed.
     */
    private void onKey(int key) {
        boolean below = false;
        // Recomputed on every key: true when the current value of slot rankingCategory is below the
        // first entry of its row. rankingCategory must be 0 to 2.
        if (this.sentScores[this.rankingCategory] < this.rankingTable[this.rankingCategory][0]) {
            below = true;
        }
        this.hasUnsentRecord = below;
        int state = this.gameState;
        String url;
        if (state == -4) {
            if (key == 1) {
                restart();
            } else if (key == 6) {
                // linkIndex + 1 must stay below 20, the length of linkUrls.
                url = this.linkUrls[this.linkIndex + 1];
                openUrl(url);
            }
        } else if (state == -3) {
            stopThread();
        } else if (state == 2) {
            if (key == 1 || key == 7) {
                this.isLightMode = 0;
                this.gameState = 0;
                drawTransition(0);
            } else if (key == 6) {
                this.gameState = 11;
                this.dialogType = 0;
            }
        } else if (state == 4) {
            if (key == 1 || key == 7) {
                // The bonus dialog opens only when uploadResult is 1, netRank is 1 to 100,
                // and netRank is below netRecordCount / 100 + 5. With netRecordCount 300, that means
                // netRank 1 to 7. Otherwise the state returns to 2.
                if (this.uploadResult != 1 || 1 > this.netRank || this.netRank > 100 || this.netRank >= (this.netRecordCount / 100) + 5) {
                    this.gameState = 2;
                } else {
                    this.gameState = 11;
                    this.dialogType = 1;
                }
            }
        } else if (state != 11) {
            if (state == 7) {
                if (key == 1 || key == 7) {
                    this.gameState = 2;
                }
            } else if (state == 8) {
                int page;
                if (key == 1) {
                    this.gameState = 0;
                    drawTransition(0);
                } else if (key == 4) {
                    page = this.helpPage;
                    if (page > 1) {
                        this.helpPage = page - 1;
                    } else {
                        this.helpPage = 13;
                    }
                } else if (key == 5) {
                    page = this.helpPage;
                    if (page < 13) {
                        this.helpPage = page + 1;
                    } else {
                        this.helpPage = 1;
                    }
                } else if (key == 6) {
                    // The link opens only from the last help page.
                    if (this.helpPage == 13) {
                        url = "http://sports-portal.example/app/Sports.phtml";
                        openUrl(url);
                    }
                } else if (key == 7) {
                    this.gameState = 0;
                    drawTransition(0);
                }
            } else {
                handleKey(key);
            }
        } else if (key == 1) {
            switch (this.dialogType) {
                case 0:
                    if (this.yesFocused) {
                        this.gameState = 3;
                        return;
                    }
                    this.gameState = 2;
                    return;
                case 1:
                    if (this.yesFocused) {
                        this.gameState = 6;
                        this.commentInputPending = true;
                        return;
                    }
                    this.gameState = 2;
                    return;
                case 2:
                    if (this.yesFocused) {
                        resetProgress();
                        startStage();
                        return;
                    }
                    this.gameState = 1;
                    return;
                case 3:
                    if (this.yesFocused) {
                        this.gameState = 0;
                        // The stat is cleared and progress reset before the transition is drawn.
                        lastRankStat = 0;
                        resetProgress();
                        drawTransition(0);
                        return;
                    }
                    this.gameState = 16;
                    return;
                default:
                    return;
            }
        } else if (key == 7) {
            switch (this.dialogType) {
                case 0:
                case 1:
                    this.gameState = 2;
                    return;
                case 2:
                    this.gameState = 1;
                    return;
                case 3:
                    this.gameState = 16;
                    return;
                default:
                    return;
            }
        } else if (key == 4 || key == 5) {
            // Keys 4 and 5 both just flip the yes/no choice. Neither moves in a fixed direction.
            this.yesFocused = !this.yesFocused;
        }
    }

    private void idle() {}

    /**
     * Chooses the kicker sprite by gameState. All sprites share the anchor (10, 37) against the
     * kicker's pixel position kickerX / 100, kickerY / 100.
     */
    private void drawKicker() {
        int frame = this.frameCounter / 4;
        switch (this.gameState) {
            case 17:
            case 30:
            case 31:
                this.canvasRenderer.drawImage(this.kickerStandSprite, (this.kickerX / 100) - 10, (this.kickerY / 100) - 37);
                return;
            case 19:
                if (this.kickerRunning) {
                    // Alternates the two kickerRunFrames every 4 ticks. frame % 2 always stays inside
                    // the two-element array.
                    this.canvasRenderer.drawImage(this.kickerRunFrames[frame % 2], (this.kickerX / 100) - 10, (this.kickerY / 100) - 37);
                    return;
                } else {
                    this.canvasRenderer.drawImage(this.kickerStandSprite, (this.kickerX / 100) - 10, (this.kickerY / 100) - 37);
                    return;
                }
            default:
                // In all other states the sprite follows facingRight.
                this.canvasRenderer.drawImage(this.facingRight ? this.kickerRightSprite : this.kickerLeftSprite, (this.kickerX / 100) - 10, (this.kickerY / 100) - 37);
                return;
        }
    }

    // Dispatches a key code according to the current screen state.
    private void handleKey(int key) {
        // While inputDelay is positive, every key is dropped and needsRedraw is cleared.
        int nextTitleIndex = 0;
        if (inputDelay > 0) {
            needsRedraw = false;
            return;
        }
        // Key 13 is treated the same as key 1, the select key.
        if (key == 13) {
            key = 1;
        }
        // The state is read once on entry. Transitions made below write this.gameState, so they
        // only take effect on the next key.
        int state = this.gameState;
        int lastOption = 2;
        if (state != 0) {
            if (state != 1) {
                if (state != 9) {
                    if (state != 28) {
                        if (state != 31) {
                            // A break out of this block lands on the needsRedraw = false below. The
                            // same happens when states 24 and 25 receive a key other than 1. Every
                            // other path returns with needsRedraw untouched.
                            unhandled: {
                                if (state != 24 && state != 25) {
                                    int nextState;
                                    switch (state) {
                                        case 13:
                                            if (key != 1) {
                                                if (key != 7) {
                                                    return;
                                                }
                                            } else {
                                                // The fade runs at most 15 steps of 35 ms each,
                                                // about 525 ms in all. It stops early as soon as
                                                // getInputState() reports bit 0x80, so a held key cuts
                                                // the fade short. Key 7 skips the fade entirely, and
                                                // both paths then start the round with music track
                                                // 1.
                                                for (int step = 1; step <= 15 && (getInputState() & 0x80) == 0; step++) {
                                                    clearFlag(1);
                                                    canvasRenderer.beginFrame();
                                                    drawHowToPlay(step);
                                                    canvasRenderer.endFrame();
                                                    sleepMillis(35);
                                                    clearFlag(1);
                                                    startTimer(1);
                                                    refreshScreen();
                                                }
                                            }
                                            playBgm(1);
                                            setupKick();
                                            return;
                                        case 14:
                                            if (key != 1) {
                                                return;
                                            }
                                            this.gameState = 16;
                                            return;
                                        case 15:
                                            if (key != 1) {
                                                if (key != 4 && key != 5 || selectMode != 1) {
                                                    return;
                                                }
                                                int count = this.highestTier;
                                                if (count >= 1) {
                                                    if (key != 4) {
                                                        if (key == 5) {
                                                            int index = this.opponentTier;
                                                            // opponentTier ranges over 0..highestTier
                                                            // inclusive, so there are count + 1 entries. With
                                                            // count 3 it steps 0,1,2,3 and then wraps back to 0.
                                                            // teamStats therefore needs at least count + 1
                                                            // rows.
                                                            this.opponentTier = index < count ? index + 1 : 0;
                                                        }
                                                    } else {
                                                        int index = this.opponentTier;
                                                        this.opponentTier = index > 0 ? index - 1 : count;
                                                    }
                                                    int[][] profiles = this.teamStats;
                                                    int index = this.opponentTier;
                                                    // Columns 1, 3, 2 and 4 feed the keeper's
                                                    // power, speed, jump and skill. Column 0, the
                                                    // wall size, is not read here.
                                                    // Keep this mapping identical to loadTeamProfile.
                                                    keeperPower = profiles[index][1];
                                                    keeperSpeed = profiles[index][3];
                                                    keeperJump = profiles[index][2];
                                                    keeperSkill = profiles[index][4];
                                                }
                                                return;
                                            }
                                            // In selectMode 1, choosing any profile other than 0
                                            // drops the custom speed, stamina and accuracy flags
                                            // before the round starts.
                                            loadOpponentSprites();
                                            if (selectMode == 1) {
                                                if (this.opponentTier != 0) {
                                                    customSpeed = false;
                                                    customStamina = false;
                                                    customAccuracy = false;
                                                }
                                                setupKick();
                                                // This is set through the shared assignment after
                                                // the switch rather than directly.
                                                nextState = 14;
                                                break;
                                            }
                                            this.gameState = 16;
                                            return;
                                        default:
                                            {
                                                int newShotType;
                                                switch (state) {
                                                    case 17:
                                                        // This swallows exactly one key after entering shot
                                                        // selection.
                                                        if (ignoreNextKey) {
                                                            ignoreNextKey = false;
                                                            return;
                                                        }
                                                        if (key != 1) {
                                                            int aim;
                                                            if (key != 9) {
                                                                if (key != 11) {
                                                                    if (key != 15) {
                                                                        if (key != 17) {
                                                                            if (key != 6) {
                                                                                if (key != 7) {
                                                                                    break unhandled;
                                                                                }
                                                                                nextState = 30;
                                                                                this.gameState = nextState;
                                                                                return;
                                                                            }
                                                                            selectionLocked = false;
                                                                            // Key 6 opens the shot chooser (state 18) on a copy
                                                                            // of the current shot, with the lock released. Key 7
                                                                            // goes to state 30.
                                                                            this.pendingShot = currentShot;
                                                                            nextState = 18;
                                                                            this.gameState = nextState;
                                                                            return;
                                                                        }
                                                                        int shot;
                                                                        do {
                                                                            shot = currentShot;
                                                                            if (shot >= 6) {
                                                                                shot = 0;
                                                                            } else {
                                                                                shot++;
                                                                            }
                                                                            currentShot = shot;
                                                                        } while ((unlockedShots & 1 << shot) == 0 || energy < getShotCost(shot));
                                                                        newShotType = shotTypes[currentShot];
                                                                        break;
                                                                    }
                                                                    int shot;
                                                                    do {
                                                                        shot = currentShot;
                                                                        if (shot <= 0) {
                                                                            shot = 6;
                                                                        } else {
                                                                            shot--;
                                                                        }
                                                                        currentShot = shot;
                                                                    } while ((unlockedShots & 1 << shot) == 0 || energy < getShotCost(shot));
                                                                    newShotType = shotTypes[currentShot];
                                                                    break;
                                                                }
                                                                // Key 11 puts the aim target (aimTargetX) at 18000
                                                                // and key 9 at 6000. Both then update the aim.
                                                                aim = 18000;
                                                            } else {
                                                                aim = 6000;
                                                            }
                                                            aimTargetX = aim;
                                                            updateAim();
                                                            return;
                                                        }
                                                        beginKickMotion();
                                                        return;
                                                    case 18:
                                                        if (key != 1) {
                                                            if (key != 2) {
                                                                if (key != 3) {
                                                                    if (key != 6) {
                                                                        if (key != 7) {
                                                                            return;
                                                                        }
                                                                        this.gameState = 16;
                                                                        return;
                                                                    }
                                                                    // While locked, keys 1, 2 and 3 are ignored. Key 6
                                                                    // toggles the lock, and key 7 leaves without
                                                                    // applying pendingShot.
                                                                    selectionLocked ^= true;
                                                                    return;
                                                                }
                                                                if (!selectionLocked) {
                                                                    int shot;
                                                                    do {
                                                                        shot = this.pendingShot;
                                                                        if (shot >= 6) {
                                                                            shot = 0;
                                                                        } else {
                                                                            shot++;
                                                                        }
                                                                        this.pendingShot = shot;
                                                                    } while ((unlockedShots & 1 << shot) == 0 || energy < getShotCost(shot));
                                                                }
                                                                return;
                                                            }
                                                            if (!selectionLocked) {
                                                                int shot;
                                                                do {
                                                                    shot = this.pendingShot;
                                                                    if (shot <= 0) {
                                                                        shot = 6;
                                                                    } else {
                                                                        shot--;
                                                                    }
                                                                    this.pendingShot = shot;
                                                                } while ((unlockedShots & 1 << shot) == 0 || energy < getShotCost(shot));
                                                            }
                                                            return;
                                                        }
                                                        if (!selectionLocked) {
                                                            // Committing copies pendingShot into currentShot
                                                            // and reloads shotType from shotTypes.
                                                            int chosen = currentShot = this.pendingShot;
                                                            this.gameState = 16;
                                                            newShotType = shotTypes[chosen];
                                                            break;
                                                        }
                                                        return;
                                                    case 19:
                                                        // A kick is fired only when none is already in
                                                        // progress. Either way, input readiness is cleared
                                                        // afterwards.
                                                        if (key != 1 || kickInProgress) {
                                                            break unhandled;
                                                        }
                                                        prepareKick();
                                                        break unhandled;
                                                    case 20:
                                                        if (key != 7) {
                                                            break unhandled;
                                                        }
                                                        endShot(false);
                                                        return;
                                                    case 21:
                                                        if (key != 1) {
                                                            break unhandled;
                                                        }
                                                        endShot(true);
                                                        return;
                                                    case 22:
                                                        if (key != 1) {
                                                            break unhandled;
                                                        }
                                                        // With no retries left, the career ends and play
                                                        // returns to the title. Otherwise a new round
                                                        // starts.
                                                        if (ballsLeft <= 0) {
                                                            endCareer();
                                                            returnToTitle();
                                                            return;
                                                        }
                                                        setupKick();
                                                        return;
                                                    default:
                                                        return;
                                                }
                                                shotType = newShotType;
                                                return;
                                            }
                                    }
                                    this.gameState = nextState;
                                    return;
                                }
                                if (key == 1) {
                                    // nextUnlock returns -1 when nothing is left to unlock.
                                    // Each key 1 in state 25 unlocks and saves one more shot. Once
                                    // none remains, play moves to state 2.
                                    int unlock = nextUnlock();
                                    lastUnlockedShot = unlock;
                                    if (unlock != -1) {
                                        // The shot's bit is added to the mask, and the mask is
                                        // saved at once.
                                        unlockedShots = 1 << unlock | unlockedShots;
                                        this.gameState = 25;
                                        saveData();
                                        return;
                                    }
                                    this.gameState = 2;
                                    return;
                                }
                            }
                            needsRedraw = false;
                            return;
                        }
                        if (key == 1) {
                            int index = this.pauseMenuIndex;
                            if (index != 0) {
                                if (index != 1) {
                                    if (index != 2) {
                                        if (index != 3) {
                                            return;
                                        }
                                        // Unlike the title path, this saves only through quitGame.
                                        // hasSaveData is set first, so it holds as the game quits.
                                        hasSaveData = true;
                                        confirmQuit();
                                        return;
                                    }
                                    // Leaving without saving asks for confirmation through state
                                    // 11, type 3.
                                    this.gameState = 11;
                                    dialogType = 3;
                                    return;
                                }
                                hasSaveData = true;
                                saveData();
                                this.gameState = 0;
                                resetScreen();
                                playBgm(0);
                                this.titleMenuIndex = 0;
                                return;
                            }
                            this.gameState = 28;
                            return;
                        }
                        if (key == 2) {
                            int index = this.pauseMenuIndex;
                            // Up from the first pause entry wraps to the last one.
                            this.pauseMenuIndex = (index <= 0 ? pauseMenu.length : index) - 1;
                            return;
                        }
                        if (key == 3) {
                            int index = this.pauseMenuIndex;
                            this.pauseMenuIndex = index < pauseMenu.length - 1 ? index + 1 : 0;
                            return;
                        }
                        if (key != 7) {
                            return;
                        }
                    } else if (key != 1 && key != 7) {
                        return;
                    }
                    this.gameState = 16;
                    return;
                }
                if (key != 2) {
                    if (key != 3) {
                        if (key != 4 && key != 5) {
                            if (key != 7) {
                                return;
                            }
                            saveData();
                            this.gameState = 0;
                            playBgm(0);
                            return;
                        }
                        int option = this.optionIndex;
                        if (option != 0) {
                            if (option != 1) {
                                if (option != 2 || key != 4 && key != 5) {
                                    return;
                                }
                                indirectKicksOff ^= true;
                                return;
                            }
                            // The shooting foot can only be switched while no saved game exists,
                            // as the options text states.
                            if (key != 4 && key != 5 || hasSaveData) {
                                return;
                            }
                            facingRight ^= true;
                            return;
                        }
                        int maxVolume = 100;
                        if (key != 4) {
                            if (key == 5) {
                                int volume = musicVolume;
                                // Volume moves in steps of 10 within 0..100 and wraps at both
                                // ends. Right from 100 goes to 0, and left from 0 goes to 100. A
                                // value that is not a multiple of 10 would skip the exact ends.
                                musicVolume = volume < 100 ? volume + 10 : 0;
                            }
                        } else {
                            int volume = musicVolume;
                            musicVolume = volume > 0 ? volume - 10 : maxVolume;
                        }
                        playMusic(true);
                        return;
                    }
                    int option = this.optionIndex;
                    // Options 0..2 wrap, matching the three rows drawn by drawOptions.
                    this.optionIndex = option < 2 ? option + 1 : 0;
                    return;
                }
                int option = this.optionIndex;
                this.optionIndex = option > 0 ? option - 1 : lastOption;
                return;
            }
            if (key != 1) {
                if (key != 2) {
                    if (key != 3) {
                        if (key != 7) {
                            return;
                        }
                        this.gameState = 0;
                        return;
                    }
                    int index;
                    do {
                        index = this.startMenuIndex;
                        if (index >= startMenu.length - 1) {
                            index = 0;
                        } else {
                            index++;
                        }
                        this.startMenuIndex = index;
                    } while (!hasSaveData && index == 1);
                    return;
                }
                int index;
                do {
                    index = this.startMenuIndex;
                    if (index <= 0) {
                        index = startMenu.length - 1;
                    } else {
                        index--;
                    }
                    this.startMenuIndex = index;
                } while (!hasSaveData && index == 1);
                return;
            }
            int index = this.startMenuIndex;
            if (index != 0) {
                // CONTINUE does nothing unless save data exists.
                if (index != 1 || !hasSaveData) {
                    return;
                }
                clearFlag(1);
                resetScreen();
                playBgm(1);
                loadSavedGame();
                this.titleMenuIndex = 0;
                clearFlag(1);
                startTimer(1);
                refreshScreen();
                return;
            }
            // Starting a new game over an existing save first goes to the confirmation state 11
            // with type 2.
            if (hasSaveData) {
                yesFocused = false;
                this.gameState = 11;
                dialogType = 2;
                return;
            }
            resetScreen();
            startStage();
            return;
        }
        // Title keys are ignored until titleStage reaches 2.
        if (titleStage < 2) {
            return;
        }
        String url;
        if (key == 1) {
            int index = this.titleMenuIndex;
            if (index == 0) {
                this.gameState = 1;
                this.startMenuIndex = 0;
                // The start menu opens on CONTINUE when a save exists, and on NEW GAME otherwise.
                if (hasSaveData) {
                    this.startMenuIndex = 1;
                }
                return;
            }
            if (index == 1) {
                this.gameState = 2;
                resetScreen();
                return;
            }
            if (index == 2) {
                this.gameState = 9;
                resetScreen();
                return;
            }
            if (index == 3) {
                this.gameState = 8;
                resetScreen();
                helpPage = 1;
                return;
            }
            if (index != 4) {
                return;
            }
            url = (new String[]{"http://games.example/en/"})[0];
            openUrl(url);
            return;
        }
        if (key == 2) {
            int index = this.titleMenuIndex;
            this.titleMenuIndex = (index <= 0 ? titleMenu.length : index) - 1;
            return;
        }
        if (key != 3) {
            if (key == 6) {
                url = (new String[]{"http://games.example/en/"})[0];
                openUrl(url);
                return;
            }
            if (key != 7) {
                return;
            }
            confirmQuit();
            return;
        }
        int index = this.titleMenuIndex;
        if (index < titleMenu.length - 1) {
            // Past the last entry nextTitleIndex stays 0, so the menu wraps to the first.
            nextTitleIndex = index + 1;
        }
        this.titleMenuIndex = nextTitleIndex;
    }

    // Redraws the on-screen keys 14 to 18 whenever they are shown or hidden.
    private void updateKeyVisibility() {
        for (int key = -1; key < 29; key++) {
            // Only keys 14 to 18 are handled, even though the loop covers -1..28. findKeyIndex can
            // return a negative value, and such keys are skipped.
            if (14 <= key && key <= 18) {
                int index = findKeyIndex(key);
                if (index >= 0) {
                    int state = this.gameState;
                    // Keys are shown only in states -10399 or 0, with keys enabled and at least
                    // one text buffer non-empty. Otherwise they are hidden. A key is redrawn only
                    // when its flag actually changes.
                    if (state != -10399 && state != 0 || keysDisabled) {
                        boolean[] shown = this.slotShown;
                        if (shown[index]) {
                            shown[index] = false;
                            // Drawing to the shared renderer is done under LockHolder.lock.
                            synchronized (LockHolder.lock) {
                                renderer.beginFrame();
                                updateSlot(key, false);
                                renderer.endFrame();
                            }
                        }
                    } else if (!this.slotShown[index] && (!softKey1Text.toString().equals("") || !softKey2Text.toString().equals(""))) {
                        this.slotShown[index] = true;
                        synchronized (LockHolder.lock) {
                            renderer.beginFrame();
                            updateSlot(key, false);
                            renderer.endFrame();
                        }
                    }
                }
            }
        }
    }

    private void drawStartMenu() {
        updateTextSlot(1, "");
        updateTextSlot(2, "GO\nBACK");
        flushStatusPanels();
        drawTitleBackground();
        drawMenu(startMenu, 65, 158, 120, startMenuIndex);
        drawCenteredText("(C)Example Games Ver.1.5", 226, Color.rgb(255, 255, 255));
    }

    private void handleCalibrationKey(int key) {
        // This is cleared on every key, so it stays true only after the reset path below.
        resetCalibration = false;
        int finished;
        if (key != 6) {
            if (key != 7) {
                finished = 0;
            } else {
                // Key 7 leaves calibration without saving, keeping the offsets already held.
                finished = 1;
            }
        } else {
            int samples = calibrationTaps;
            // Key 6 with no samples zeroes all three offsets and saves them, but stays in
            // calibration. With 1 to 8 samples it does nothing. Only a full set of 9 is averaged,
            // saved and closes the screen.
            if (samples == 0) {
                resetCalibration = true;
                for (int axis = 0; axis < 3; axis++) {
                    touchOffsetX[axis] = 0;
                    touchOffsetY[axis] = 0;
                }
                saveConfig();
                finished = 0;
            } else if (samples < 9) {
                finished = 0;
            } else {
                // Average the 3x3 sample grid by column for x and by row for y.
                int[] offsetsX = touchOffsetX;
                int[] samplesX = this.sampleX;
                // The nine samples form a 3x3 grid stored row by row. Each x offset averages one
                // column (samples i, i+3, i+6), and each y offset averages one row. Integer
                // division truncates toward zero: 5+6+6 gives 17/3 = 5, and -5-6-6 gives -5.
                offsetsX[0] = (samplesX[0] + samplesX[3] + samplesX[6]) / 3;
                int[] offsetsY = touchOffsetY;
                int[] samplesY = this.sampleY;
                offsetsY[0] = (samplesY[0] + samplesY[1] + samplesY[2]) / 3;
                offsetsX[1] = (samplesX[1] + samplesX[4] + samplesX[7]) / 3;
                offsetsY[1] = (samplesY[3] + samplesY[4] + samplesY[5]) / 3;
                offsetsX[2] = (samplesX[2] + samplesX[5] + samplesX[8]) / 3;
                offsetsY[2] = (samplesY[6] + samplesY[7] + samplesY[8]) / 3;
                for (int axis = 0; axis < 3; axis++) {
                    int[] xs = touchOffsetX;
                    int upper = 16;
                    // Each offset is clamped to the range -16..16. The upper bound is applied here
                    // and the lower bound further down.
                    xs[axis] = xs[axis] < 16 ? xs[axis] : 16;
                    int[] ys = touchOffsetY;
                    if (ys[axis] < 16) {
                        upper = ys[axis];
                    }
                    ys[axis] = upper;
                    int[] minXs = touchOffsetX;
                    int lower = -16;
                    minXs[axis] = minXs[axis] > -16 ? minXs[axis] : -16;
                    int[] minYs = touchOffsetY;
                    if (minYs[axis] > -16) {
                        lower = minYs[axis];
                    }
                    minYs[axis] = lower;
                }
                saveConfig();
                finished = 1;
            }
        }
        if (finished != 0) {
            // Leaving calibration restores the interrupted state and copies savedScreen back into
            // the back buffer. It also puts back the soft key labels that were saved on entry.
            gameState = returnState;
            loadConfig();
            redrawMode = 3;
            new Renderer(canvasBitmap).drawImage(savedScreen, 0, 0);
            FreeKickView.renderer.present();
            updateTextSlot(1, savedSoftKey1Text);
            updateTextSlot(2, savedSoftKey2Text);
            flushStatusPanels();
        }
    }

    private void checkAlarm() {
        long currentTimeMillis = System.currentTimeMillis();
        long alarm = alarmTime;
        // An alarmTime of 0 means no alarm is set. The alarm fires once, then clears itself and
        // raises timerExpired.
        if (currentTimeMillis >= alarm && alarm != 0L) {
            alarmTime = 0L;
            timerExpired = true;
        }
    }

    private void drawTitleMenu() {
        updateTextSlot(1, "WEB\nSITE");
        updateTextSlot(2, "QUIT");
        flushStatusPanels();
        drawTitleBackground();
        drawMenu(titleMenu, 60, 138, 120, titleMenuIndex);
        drawCenteredText("(C)Example Games Ver.1.5", 226, Color.rgb(255, 255, 255));
        drawArrows(4, 4);
    }

    private void updateState(int phase) {
        // Only phase 0 advances game logic. Any other phase value is ignored.
        if (phase == 0) {
            switch (gameState) {
                case 17:
                    updateShotSelect();
                    break;
                case 19:
                    updateKickPhase();
                    break;
                case 20:
                    updateFlightPhase();
                    break;
                case 21:
                    updateGoalPhase();
                    break;
                case 23:
                    {
                        int remaining = waitTimer;
                        // waitTimer counts down by one per update. endShot fires only on the tick
                        // where it reaches exactly 0. A timer that is already 0 does nothing.
                        if (remaining > 0 && (waitTimer = remaining - 1) == 0) {
                            endShot(false);
                            needsRedraw = true;
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private void updateTimers() {
        checkAlarm();
    }

    private void drawOptions() {
        updateTextSlot(1, "");
        updateTextSlot(2, "GO\nBACK");
        flushStatusPanels();
        resetScreen();
        drawCenteredText("OPTIONS", 15, Color.rgb(255, 255, 255));
        drawMenuRow("Music Volume", padLeft(musicVolume, 4), "Main music setting. 0 = No Sound.", 0);
        drawMenuRow("Shooting Foot", facingRight ? "RIGHT" : "LEFT",
                "Assign the foot you want to shoot with. Left and right curve the ball in opposite directions. Cannot change if a game has been saved.",
                1);
        drawMenuRow("Indirect Free Kicks", indirectKicksOff ? "OFF" : "ON", "Turn indirect free kicks ON or OFF.", 2);
    }

    private void toggleSetting(int index) {
        int kind = menuActions[index];
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        if (kind == 4) {
                            // quitRequested is volatile, so a thread other than this one sees the
                            // request.
                            quitRequested = true;
                        }
                    } else {
                        // Each kind flips one bit: kind 0 flips 0x1, kind 1 flips 0x4, kind 3
                        // flips 0x400, and kind 2 flips bit 0x1 of keepScreenOn. The row label is
                        // then refreshed to match.
                        optionFlags ^= 0x400;
                        entryLabels[index] = getDisplaySetting();
                    }
                } else {
                    keepScreenOn ^= 1;
                    entryLabels[index] = deviceModeLabel();
                }
            } else {
                optionFlags ^= 4;
                entryLabels[index] = controlSideLabel();
            }
        } else {
            optionFlags ^= 1;
            // Changing bit 0x1 resets the scroll and switches the display mode to the new bit
            // value.
            scrollOffset = 0;
            entryLabels[index] = enabledLabel();
            drawClock((optionFlags & 1) != 0);
        }
    }

    private void onIdleFrame() {}

    private void drawCursor() {
        Renderer target;
        Sprite image;
        // The aim cursor appears only in state 19, before the kick starts and while aimCounter is
        // below 5. The -10/-33 offset places the image relative to the cursor point.
        if (gameState != 19 || aimCounter >= 5 || kickInProgress) {
            target = canvasRenderer;
            image = this.cursorImage;
        } else {
            target = canvasRenderer;
            image = aimCursorImage;
        }
        target.drawImage(image, cursorX - 10, cursorY - 33);
    }

    /**
     * The sleep is best effort. An interruption ends it early and is swallowed, and Thread.sleep
     * clears the interrupt flag when it throws.
     */
    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignored) {}
    }

    /**
     * Uses the same column mapping as the profile cycling in handleKey. opponentTier must be
     * within 0..highestTier.
     */
    private void loadTeamProfile() {
        int[][] profiles = this.teamStats;
        int index = this.opponentTier;
        keeperPower = profiles[index][1];
        keeperSpeed = profiles[index][3];
        keeperJump = profiles[index][2];
        keeperSkill = profiles[index][4];
    }

    private void drawGameOver() {
        updateTextSlot(1, "");
        updateTextSlot(2, "");
        flushStatusPanels();
        drawLabel("GAME OVER", 20, 20, true);
        drawCenteredText("Good job.\nYour final score is..." + finalScore + "!", 50, Color.rgb(0, 0, 0));
        int rgb;
        String message;
        // A new top score is shown in blue, and no new top score is shown in red.
        if (newTopScore) {
            rgb = Color.rgb(0, 0, 255);
            message = "NEW TOP SCORE!";
        } else {
            rgb = Color.rgb(255, 0, 0);
            message = "No new top score...";
        }
        drawCenteredText(message, 84, rgb);
        drawFilledRect(40, 108, 160, 88, Color.rgb(170, 170, 204));
        drawCenteredText("SKILLS UPGRADED!", 114, Color.rgb(0, 0, 146));
        drawScoreLine("Shot Speed", previousShotSpeed, shotSpeed, 136);
        drawScoreLine("Shot Control", previousShotControl, shotControl, 150);
        drawScoreLine("Shot Accuracy", previousShotAccuracy, shotAccuracy, 164);
        drawScoreLine("Stamina", previousStamina, staminaStat, 178);
    }

    /**
     * Starts the timer of the given slot: it becomes active and counts down again from its full
     * period.
     */
    private void startTimer(int slot) {
        timerActive[slot] = true;
        timerRemaining[slot] = timerPeriods[slot];
    }

    /**
     * This snapshot feeds the before/after skill rows on the game-over screen, so it must run
     * before the skills are raised.
     */
    private void rememberSkills() {
        previousShotSpeed = shotSpeed;
        previousShotControl = shotControl;
        previousShotAccuracy = shotAccuracy;
        previousStamina = staminaStat;
    }

    /**
     * Returns 0 for an empty string. A null text throws NullPointerException.
     */
    private int countChar(String text, char target) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }

    private String replaceAll(String text, String target, String replacement) {
		int i = -1;
        // Replaces every occurrence left to right; replacement text is not searched again, e.g.
        // ("a-b-c", "-", "+") gives "a+b+c".
        if((i = text.indexOf(target)) == -1)
            return text;
        StringBuffer buf = new StringBuffer();
        buf.append(text.substring(0, i) + replacement);
        if(target.length() + i < text.length())
            buf.append(replaceAll(text.substring(i + target.length(), text.length()), target, replacement));
        return buf.toString();
    }

    // percent-encodes every byte of the string
    private String toHex(String s)
    {
        byte b0[] = s.getBytes();
        String s1 = "";
        for(int i = 0; i < b0.length; i++)
        {
            s1 = s1 + "%";
            int j = b0[i];
            // Bytes are signed, so negatives shift into 0 to 255, e.g. -1 becomes "%ff"; values
            // below 16 get a leading zero, e.g. 10 becomes "%0a".
            if(j < 0)
                j += 256;
            if(j >= 16)
                s1 = s1 + Integer.toHexString(j);
            else
                s1 = s1 + "0" + Integer.toHexString(j);
        }

        return s1;
    }

    private int widestOf(String texts[])
    {
        // An empty array gives a width of 0.
        int widest = 0;
        for(int j = 0; j < texts.length; j++)
            if(widest <= canvasRenderer.stringWidth(texts[j]))
                widest = canvasRenderer.stringWidth(texts[j]);

        return widest;
    }

    private Sprite loadSprite(byte[] imgBuf, int color0, int color1)
    {
        // Overwrites bytes 13 to 18 of the caller's buffer in place; the alpha of both colours is
        // dropped.
        imgBuf[13] = (byte)((color0 & 0xff0000) >> 16); // r
        imgBuf[14] = (byte)((color0 & 0xff00) >> 8); // g
        imgBuf[15] = (byte)((color0 & 0xff) >> 0); // b
        imgBuf[16] = (byte)((color1 & 0xff0000) >> 16); // r
        imgBuf[17] = (byte)((color1 & 0xff00) >> 8); // g
        imgBuf[18] = (byte)((color1 & 0xff) >> 0); // b
        Picture pic = Assets.createPicture(imgBuf);
        pic.decode();
        return pic.toSprite();
    }

    private void drawSideArrow(int x, int y, int color, int type) {
        drawArrowButton(x, y, color, type, 0, 0);
    }

    private void addYesNoOption(int x, int y, int w, int h, int id) {
        String btn = id == 0 ? "YES" : " NO ";
        // The hit area is inset 2 px on each side, hence the width and height minus 4.
        hitX[entryCount] = x + 2;
        hitY[entryCount] = y + 2;
        entryLabels[entryCount] = btn;
        entrySubLabels[entryCount] = null;
        hitWidth[entryCount] = w - 4;
        entryFontSize[entryCount] = renderer.getFontSize();
        hitHeight[entryCount] = h - 4;
        hitIds[entryCount] = id;
        // yesFocused marks YES as focused, otherwise NO; the focused choice gets a double orange
        // outline.
        if(yesFocused && id == 0 || !yesFocused && id == 1)
        {
            drawTrace(x + 1, y + 1, hitWidth[entryCount] + 1, hitHeight[entryCount] + 1, 0xffff8000);
            drawTrace(x, y, hitWidth[entryCount] + 3, hitHeight[entryCount] + 3, 0xffff8000);
        }
        // entryCount is advanced before findHitIndex so the new entry can be hit-tested; the hit
        // arrays hold 16 entries, so entryCount must stay below 16.
        entryCount++;
        refreshDialogEntry(id, findHitIndex(touchCurX[0], touchCurY[0], false) == id);
    }

    private void drawArrowButton(int x, int y, int color, int type, int dx, int dy) {
        // Arrows draw enlarged while touch or key input is active, and always in game states
        // -10398, 2 and 8.
        boolean selected = isTouchActive || isVirtualKeyScreen || inputLocked;
        if(gameState == -10398 || gameState == 2 || gameState == 8) {
            selected = true;
        }
        // Type 0 draws a left arrow 20 px left of x, type 1 a right arrow at x; any other type
        // draws nothing.
        if(type != 0)
        {
            if(type != 1) {
                return;
            }
            x = x + dx;
            y = y + dy - 7;
            this.drawArrowIcon(x, y, 4, selected);
            return;
        }
        x = x - 20 + dx;
        y = y + dy - 7;
        this.drawArrowIcon(x, y, 3, selected);
    }
    private void addMenuItem(int x, int y, int w, int h, int id, String label) {
        // Menu ids are offset by 7 so they never collide with the yes/no ids 0 and 1 or the arrow
        // kinds 3 to 6 in hitIds.
        id += 7;
        hitX[entryCount] = x;
        hitY[entryCount] = y;
        entryLabels[entryCount] = label;
        entrySubLabels[entryCount] = null;
        entryFontSize[entryCount] = renderer.getFontSize();
        hitWidth[entryCount] = w;
        hitHeight[entryCount] = h;
        hitIds[entryCount] = id;
        entryCount++;
        refreshDialogEntry(id, findHitIndex(touchCurX[0], touchCurY[0], false) == id);
    }
    private void addMenuItemWithSub(int x, int y, int w, int h, int id, String label, String sub) {
        id += 7;
        hitX[entryCount] = x;
        hitY[entryCount] = y;
        entryLabels[entryCount] = label;
        entrySubLabels[entryCount] = sub;
        entryFontSize[entryCount] = renderer.getFontSize();
        hitWidth[entryCount] = w;
        hitHeight[entryCount] = h;
        hitIds[entryCount] = id;
        entryCount++;
        refreshDialogEntry(id, findHitIndex(touchCurX[0], touchCurY[0], false) == id);
    }

    private void addButton(int id, int x, int y, int w, int h, boolean shown, String text) {
        if(text == null)
            return;
        int[] offset = getSlotOffset(id, x, y);
        int xofs = x + offset[0];
        int yofs = y + offset[1];
        int wx = adjustButtonX(id, xofs, yofs);
        int wy = yofs;
        if(isPortrait && mirrorX && wy > 240)
        {
            // mirror the slot horizontally and swap paired keys
            Sprite sp = getSpriteFor(id);
            int slotW = w;
            if(sp != null && (w == -1 || h == -1))
                slotW = sp.getWidth();
            // Mirrored layout swaps each id with its partner so left and right controls trade
            // places, and numeric keys take the partner's digit as their label; the 7/8, 9/10 and
            // 11/12 pairs swap only when their flag condition holds.
            switch(id)
            {
            case 2: 
                id = 3;
                break;

            case 3: 
                id = 2;
                break;

            case 22:
                text = "1";
                id = 20;
                break;

            case 20:
                text = "3";
                id = 22;
                break;

            case 25:
                text = "4";
                id = 23;
                break;

            case 23:
                text = "6";
                id = 25;
                break;

            case 28:
                text = "7";
                id = 26;
                break;

            case 26:
                text = "9";
                id = 28;
                break;

            case 7:
                if(assetsLoaded)
                    id = 8;
                break;

            case 8:
                if(assetsLoaded)
                    id = 7;
                break;

            case 9:
                if(bitmapsReady || hasBonus && (optionFlags & 4) != 0 || !hasBonus)
                    id = 10;
                break;

            case 10:
                if(bitmapsReady || hasBonus && (optionFlags & 4) != 0 || !hasBonus)
                    id = 9;
                break;

            case 11:
                if(isMenuDrawn)
                    id = 12;
                break;

            case 12:
                if(isMenuDrawn)
                    id = 11;
                break;
            default:
                break;
            }
            // Mirrors across the 240-wide screen using the slot's right edge, e.g. wx 10 with
            // width 40 lands at 190, so the slot keeps its width on the far side.
            wx = 240 - (wx + slotW);
            if(hasPad)
                if(id == 0 || id == 1)
                    wx += 12;
        }
        int ix = indexOfSlot(id);
        if(w == -1 || h == -1)
        {
            Sprite sp = getSpriteFor(id);
            w = sp.getWidth();
            // Slot sprites stack the normal and pressed images vertically, so one state is half
            // the sprite height.
            h = sp.getHeight() / 2;
        }
        boolean appendix = false;
        // An unknown id takes the next free slot; slotMax grows only after the arrays are filled
        // and must stay below 29.
        if(ix == -1)
        {
            ix = slotMax;
            appendix = true;
        }
        // The raw layout geometry goes into these arrays; the scaled copy used for drawing goes
        // into slotDrawX and the parallel *_copy arrays below.
        objectX[ix] = wx;
        objectY[ix] = wy;
        objectWidth[ix] = w;
        objectHeight[ix] = h;
        if(!isPortrait && isLandscapeTablet())
        {
            // The landscape tablet layout scales slots left of x 200 toward the left edge and the
            // rest toward virtualWidth.
            if(wx < 200)
                wx = wx * getButtonScale() / 100;
            else
                wx = virtualWidth - (virtualWidth - (wx - (400 - virtualWidth))) * getButtonScale() / 100;
        }
        if(isLandscapeTablet() && 19 <= id && id <= 28)
            wx += 2;
        wy = 132 + (wy - 132) * getButtonScale() / 100;
        w = scaleByDensity(w);
        h = scaleByDensity(h);
        if(text != null)
        {
            slotDrawX[ix] = wx;
            slotDrawY[ix] = wy;
            slotDrawWidth[ix] = w;
            slotDrawHeight[ix] = h;
            objectKinds[ix] = id;
            slotShown[ix] = shown;
            buttonLabels[ix] = new StringBuffer(text);
        } else
        if(slotDrawX[ix] != wx || slotDrawY[ix] != wy)
        {
            if(!renderer.isFrameOpen())
                setLabels("", "", "", "");
            slotDrawX[ix] = wx;
            slotDrawY[ix] = wy;
        }
        if(appendix)
            slotMax++;
    }

    private void initListGrid(int x, int top, int width, int rowHeight, int rowCount, boolean row0Enabled, boolean row1Enabled, boolean row2Enabled)
    {
        gridOwnerState = gameState;
        gridX = x;
        gridTop = top;
        gridWidth = width;
        gridRowHeight = rowHeight;
        gridRows = rowCount;
        for(int i = 0; i < rowCount; i++)
            rowEnabled[i] = true;

        // Every row's rowEnabled flag defaults to true; only the first three rows take the
        // passed flags. rowCount must not exceed 16.
        if(rowCount > 0)
            rowEnabled[0] = row0Enabled;
        if(1 < rowCount)
            rowEnabled[1] = row1Enabled;
        if(2 < rowCount)
            rowEnabled[2] = row2Enabled;
        onIdleFrame();
    }

    private void drawGradientPanel(int x, int y, int w, int h, boolean selected)
    {
        if(useDarkPalette)
        {
            if(!selected)
            {
                drawFilledRect(x, y, w, h, BLACK);
                int lineW = w - 1;
                int lines = h - 1;
                for(int i = 0; i < lines; i++)
                {
                    // Dark rows fade from grey 238 at the top to 11900 / 65 = 183 at the bottom;
                    // lines - 1 is a divisor, so h must be at least 3.
                    int level = 11900 / (i * 15 / (lines - 1) + 50);
                    drawFilledRect(x, y + i, lineW, 1, Color.rgb(level, level, level));
                }

                return;
            }
        } else
        if(!selected)
        {
            drawFilledRect(x, y, w, h, BLACK);
            int lineW = w - 1;
            int lines = h - 1;
            for(int j = 0; j < lines; j++)
            {
                // Blue rows fade from rgb(80, 160, 255) at shade 50 to rgb(47, 94, 150) at shade
                // 85.
                int shade = j * 35 / (lines - 1) + 50;
                drawFilledRect(x, y + j, lineW, 1, Color.rgb(4000 / shade, 8000 / shade, 12750 / shade));
            }
            return;
        }
        // A selected panel is solid orange with no gradient.
        drawFilledRect(x, y, w, h, 0xffff8000);
    }

    private void drawArrowIcon(int x, int y, int kind, boolean enable) {
        // Enlarged icons right of x 120 move 8 px left so the wider box stays on screen.
        if(enable && x > 120) {
            x = x - 8;
        }
        int size = enable ? 8 : 0;
        String icon = "";
        switch(kind)
        {
        case 3: 
            icon = "\u2190";
            break;

        case 4: 
            icon = "\u2192";
            break;

        case 5: 
            icon = "\u2191";
            break;

        case 6: 
            icon = "\u2193";
            break;

        default:
            break;
        }
        hitX[entryCount] = x;
        hitY[entryCount] = y;
        entryLabels[entryCount] = icon;
        entrySubLabels[entryCount] = null;
        hitWidth[entryCount] = renderer.stringWidth(icon) + 8 + size;
        entryFontSize[entryCount] = renderer.getFontSize();
        hitHeight[entryCount] = entryFontSize[entryCount] + 4 + (enable ? 4 : 0);
        // The arrow kind doubles as its hit id, so only kinds 3 to 6 are expected; any other kind
        // registers an empty label.
        hitIds[entryCount] = kind;
        entryCount++;
        refreshDialogEntry(kind, findHitIndex(touchCurX[0], touchCurY[0], false) == kind);
    }

    private void drawButtonLabel(int id, String text, int x, int y, int w, int h, boolean press)
    {
        if(isLandscapeTablet())
            renderer.setFontSize(10);
        int width = measureMaxWidth(text);
        int height = renderer.getFontSize();
        Sprite sp = getSpriteFor(id);
        int pressedOfs = 0;
        // Once layoutButtons has placed the pad (hasPad), buttons 0 to 3 ignore the given
        // position and sit at fixed offsets from the button base.
        if(hasPad)
        {
            switch(id)
            {
			case 0:
				x = buttonBaseX + scaleByDensity(27);
				y = buttonBaseY + scaleByDensity(4);
				x -= leftPanelOffset;
				y -= offsetDy;
				break;
			case 1:
				x = buttonBaseX + scaleByDensity(27);
				y = buttonBaseY + scaleByDensity(51);
				x -= leftPanelOffset;
				y -= offsetDy;
				break;
			case 2:
				x = buttonBaseX - scaleByDensity(0);
				y = buttonBaseY + scaleByDensity(31);
				x -= leftPanelOffset;
				y -= offsetDy;
				break;
			case 3:
				x = buttonBaseX + scaleByDensity(47);
				y = buttonBaseY + scaleByDensity(31);
				x -= leftPanelOffset;
				y -= offsetDy;
				break;
			default:
				break;
            }
        }
        if(sp != null)
            renderer.drawRegion(sp, x, y, 0, ((press) ? sp.getHeight() / 2 : 0), sp.getWidth(), sp.getHeight() / 2, getButtonScale());
        else
            drawColoredRect(x, y, w, h, ((press) ? 0xff333333 : BLACK));
        if(press)
            pressedOfs = 1;
        // Ids 14 to 18 use a font 2 points smaller in grey and do not shift when pressed.
        if(14 <= id && id <= 18)
        {
            renderer.setFontSize(renderer.getFontSize() - 2);
            width = measureMaxWidth(text);
            height = renderer.getFontSize();
        }
        // Only the first newline splits the label; any later newlines stay in the second line.
        if(text.indexOf("\n") >= 0)
        {
            int newline = text.indexOf("\n");
            int blockH = height + renderer.getFontSize() + 1;
            String firstLine = text.substring(0, newline);
            String secondLine = text.substring(newline + 1);
            if(14 <= id && id <= 18)
            {
                drawTextWithColor(firstLine, x + (w - width) / 2, y + (h - blockH) / 2 + 0, 0xffaaaaaa);
                drawTextWithColor(secondLine, x + (w - width) / 2, y + (h - blockH) / 2 + renderer.getFontSize() + 0, 0xffaaaaaa);
            } else
            {
                drawTextOutline(firstLine, x + (w - width) / 2, y + (h - blockH) / 2 + pressedOfs - 1 + 0, WHITE, BLACK);
                drawTextOutline(secondLine, x + (w - width) / 2, y + (h - blockH) / 2 + pressedOfs + renderer.getFontSize() + 0, WHITE, BLACK);
            }
        } else
        if(14 <= id && id <= 18)
            drawTextWithColor(text, x + (w - width) / 2, y + (h - height) / 2 - 1 + 0, 0xffaaaaaa);
        else
            drawTextOutline(text, x + (w - width) / 2, y + (h - height) / 2 + pressedOfs - 2 + 0, WHITE, BLACK);
        // The font is reset to 12 here, not to the size in effect before the call.
        renderer.setFontSize(12);
    }

    private void drawButton(int keyCode, boolean press)
    {
        // Keys 29 to 32 each light two buttons: 29 is 0 and 2, 30 is 0 and 3, 31 is 1 and 2, 32 is
        // 1 and 3.
        switch(keyCode)
        {
        case 29:
            updateSlot(0, press);
            break;

        case 30:
            updateSlot(0, press);
            updateSlot(3, press);
            return;

        case 31:
            updateSlot(1, press);
            break;

        case 32:
            updateSlot(1, press);
            updateSlot(3, press);
            return;

        default:
            updateSlot(keyCode, press);
            return;
        }
        updateSlot(2, press);
    }

    private void expireKeyTimer(long curTimer)
    {
        // Index 0 is never scanned, and at most one expired key is released per call; a timestamp
        // of 0 means no pending timer.
        for(int idx = 1; idx < 26; idx++)
        {
            if(releaseTimes[idx] != 0L && releaseTimes[idx] <= curTimer)
            {
                pendingReleases[idx] = true;
                releaseTimes[idx] = 0L;
                // Releasing a key also clears its bit in buttonState.
                buttonState &= ~(1 << idx);
                return;
            }
        }
    }

    private void showCenteredMessage(String text, int y)
    {
        int textW = measureText(text);
        showMessageBox(text, y, textW);
    }

    private void drawTextAt(String text, int x, int y)
    {
        int yofs = renderer.getFontSize() - renderer.getAscent();
        y += yofs;
        int pos, end = 0;
        // Lines advance by a fixed 16 px whatever the font size.
        for(; (pos = text.indexOf('\n', end)) != -1; y += 16)
        {
            renderer.drawString(text.substring(end, pos), x, y);
            end = pos + 1;
        }

        renderer.drawString(text.substring(end), x, y);
    }

    private void drawCenteredOutline(String text, int y, int fillColor, int outlineColor)
    {
        int textW = measureMaxWidth(text);
        int x = (240 - textW) / 2;
        drawTextOutline(text, x, y, fillColor, outlineColor);
    }

    private void drawTextOutline(String text, int x, int y, int fillColor, int outlineColor)
    {
        // The outline colour is drawn at four one-pixel offsets before the fill, so the fill must
        // be drawn last to stay on top.
        drawTextWithColor(text, x, y + 1, outlineColor);
        drawTextWithColor(text, x + 1, y, outlineColor);
        drawTextWithColor(text, x, y - 1, outlineColor);
        drawTextWithColor(text, x - 1, y, outlineColor);
        drawTextWithColor(text, x, y, fillColor);
    }

    private void drawYesNoDialog(String text, int y, int textW, boolean focusYes)
    {
        int x = (240 - textW) / 2;
        String wrapped = wrapText(text, textW);
        // Each wrapped line takes 14 px; two lines give h 28 and a box 52 tall.
        int h = (countChar(wrapped, '\n') + 1) * 14;
        drawFramedBox(x - 8, y - 4, textW + 16, h + 24);
		drawCenteredTextWidth(text, y + 1, BLACK, textW);
		y = y + 4 + h;
        drawLabelledText("YES", 80, y, BLACK, ((focusYes) ? Color.rgb(128, 128, 255) : Color.rgb(238, 238, 255)));
        drawLabelledText(" NO ", 134, y, BLACK, ((focusYes) ? Color.rgb(238, 238, 255) : Color.rgb(128, 128, 255)));
        stopLoading();
        addYesNoEntry(80, y, 0);
        addYesNoEntry(134, y, 1);
    }

    private void drawYesNoCentered(String text, int y, boolean focusYes)
    {
        int textW = measureText(text);
        drawYesNoDialog(text, y, textW, focusYes);
    }
    
    private void drawLabelButton(String label, String subLabel, int x, int y, int w, int h, int fontSize, boolean enable)
    {
        // The caller's font size is saved here and restored at the end.
        int savedFontSize = renderer.getFontSize();
        renderer.setFontSize(fontSize);
        int labelW = measureMaxWidth(label);
        drawGradientPanel(x, y, w, h, enable);
        if(subLabel == null)
        {
            x = x + (w - labelW) / 2;
            y = y + (h - fontSize) / 2;
			if(enable)
				drawTextColored(label, x, y, BLACK);
			else
				drawTextOutline(label, x, y, WHITE, BLACK);
        } else
        {
            // With a sub label the main text sits 8 px from the left and the sub label is
            // right-aligned 8 px from the right edge.
            int subW = measureMaxWidth(subLabel);
            if(enable) {
                y = y + (h - fontSize) / 2;
                drawTextColored(label, x + 8, y, BLACK);
                drawTextColored(subLabel, x + w - subW - 8, y, BLACK);
            }
            else {
                y = y + (h - fontSize) / 2;
                drawTextOutline(label, x + 8, y, WHITE, BLACK);
                drawTextOutline(subLabel, x + w - subW - 8, y, WHITE, BLACK);
            }
            
        }
        renderer.setFontSize(savedFontSize);
    }

    private void drawOkDialog(String message, String title, int x, int y, boolean focusOk)
    {
        // Margins are symmetric on the 240 square area, e.g. x 20 gives a width of 200.
        int boxW = 240 - x * 2;
        int boxH = 240 - y * 2;
        drawBevelBox(x, y, boxW, boxH);
        drawGradient(x + 1, y + 1, boxW - 1, 20);
        drawCenteredOutline(title, y + 5, Color.rgb(255, 255, 0), BLACK);
        drawCenteredTextWithColor(wrapText(message, boxW - 16), y + 28, BLACK);
        if(focusOk)
            drawCenteredText(" OK ", y + boxH - 18, BLACK, 0xffaaffbb);
        stopLoading();
        showOkButton(y + boxH - 18);
    }

    private void drawMenuRow(String label, String value, String description, int id)
    {
        // Rows are 18 px apart starting at 50, e.g. id 2 sits at y 86.
        int y = id * 18 + 50;
        drawTextColored(label, 48, y, WHITE);
        drawTextColored(value, 210 - canvasRenderer.stringWidth(value), y, WHITE);
        // Loading starts once per list, on the first row.
        if(id == 0)
            startLoading();
        addMenuItemWithSub(36, y, 180, 16, id, label, value);
        // Only the focused row shows its description line at y 160.
        if(optionIndex == id)
        {
            drawSwoosh(24, y + 6, Color.rgb(255, 255, 0), 1);
            drawCenteredTextWidth(description, 160, WHITE, 200);
        }
    }

    /**
     * Label updates are dropped while a menu blocks input, in state -4, and in portrait with
     * config bit 2 set, except in the listed states. The four labels go to slots 7 to 10.
     */
    private void setLabels(String label1, String label2, String label3, String label4) {
        if (menuOpen && (isVirtualKeyScreen || inputLocked)) {
            return;
        }
        if (gameState == -4) {
            return;
        }
        if (!isVirtualKeyScreen && isPortrait && (configFlags & 2) != 0 && gameState != -10399 && gameState != -10398 && gameState != 0 && gameState != 2) {
            return;
        }
        label1Pending = setSlotLabel(7, label1);
        label2Pending = setSlotLabel(8, label2);
        label3Pending = setSlotLabel(9, label3);
        label4Pending = setSlotLabel(10, label4);
        flushScorePanels();
    }

    /**
     * Rows are 14 units high, and the frame starts 4 units above top. For example, 3 items give a
     * frame 51 units high.
     */
    private void drawMenu(String[] items, int left, int top, int width, int selected) {
        int count = items.length;
        drawFramedBox(left, top - 4, width, count * 14 + 1 + 8);
        int labelX = left + 24;
        initListGrid(labelX, 0 + top + 3, widestOf(items), 14, count, true, gameState != 1 || cheatsEnabled, true);
        for (int i = 0; i < count; i++) {
            if (selected == i) {
                canvasRenderer.drawImage(sprites[1], left + 8, top + i * 14 + 3);
            }

            drawTextColored(items[i], labelX, top + i * 14 + 3, Color.rgb(0, 0, 0));
            // The highlighted item is drawn again over the orange bar so its text stays visible.
            if (getSelectedItem() == i) {
                drawFilledRect(labelX - 2, top + i * 14 + 3 - 1, widestOf(items) + 4, canvasRenderer.getFontHeight() + 2, Color.rgb(255, 128, 0));
                drawTextColored(items[i], labelX, top + i * 14 + 3, Color.rgb(0, 0, 0));
            }
        }
    }

    private boolean onTouch(int action, float x, float y, int maxNumPtrs) {
        return false;
    }

    /**
     * Runs under LockHolder.lock. It returns false without handling while renderer is busy. For
     * down and up, pointer is the index into x and y, so it must be below numPoints. A move
     * updates every pointer.
     */
    private boolean handleTouchPoints(int action, int pointer, int numPoints, float[] x, float[] y) {
        synchronized (LockHolder.lock) {
            if (renderer.isFrameOpen()) {
                return false;
            }
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < numPoints; i++) {
                        onPointerMove((int) x[i], (int) y[i], i);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    onTouchPointer((int) x[pointer], (int) y[pointer], pointer);
                    break;
                case MotionEvent.ACTION_UP:
                    onPointerUp((int) x[pointer], (int) y[pointer], pointer);
                    break;
            }
        }
        return true;
    }

    /**
     * The comment is cut to 20 characters before URL encoding. Success only when the first
     * '|'-separated field of the reply is "OK". category indexes rankingIds, so it must be 0 to 2.
     */
    private boolean submitScore(int score, int rank, String comment, int category) {
        if (comment.length() > 20) {
            comment = comment.substring(0, 20);
        }
        String urlString = "http://rank.example/common/rank/ranken.php?app=FreeKickE&score=" + makePasscode(score) + "&id=" + rankingIds[category] + "&comment=" + toHex(comment);
        urlString += "&ver=4";
        String response = fetchText(urlString);
        String[] paras = splitString('|', response);
        return paras[0].equals("OK");
    }

    /**
     * In state 2 with option 1, a touch at x 100 to 140 and y 0 to 24 toggles the bonus. Otherwise
     * the touch must be inside the 240-wide play area (inBounds), in state 17 with no open menu. A
     * touch at y 80 or more is consumed without a change.
     */
    private boolean handlePlayTouch(int x, int y, boolean inBounds) {
        if (gameState == 2) {
            if (optionIndex == 1) {
                if ((100 <= x) && (x <= 140)) {
                    if ((y >= 0) && (y <= 24)) {
                        bonusActive = !bonusActive;
                        dirty = true;
                        return true;
                    }
                }
            }
        }
        if (!inBounds) {
            return false;
        }

        if (gameState != 17) {
            return false;
        }

        if (inMenu) {
            return false;
        }

        if (y < 80) {
            // For example, x 30 puts the aim target (aimTargetX) at 3000.
            aimTargetX = x * 100;
            dirty = true;
        }
        return true;
    }

    /**
     * Reads at most 20480 bytes. Once the buffer is full, the read asks for zero bytes, returns 0
     * and ends the loop, so longer input is cut at that size. A return of -1 at end of stream also
     * ends it.
     */
    private byte[] readStream(InputStream in) throws IOException {
        byte[] buffer = new byte[1024 * 20];
        int totalLen = 0;
        while (true) {
            int len = in.read(buffer, totalLen, 1024 * 20 - totalLen);
            if (len <= 0) {
                break;
            }
            totalLen += len;
        }
        byte[] data = new byte[totalLen];
        System.arraycopy(buffer, 0, data, 0, totalLen);
        return data;
    }

    /**
     * Appends 22 separators before splitting, so the result always has at least 22 entries and
     * callers may index the first 22 without a bounds check. Only text ended by a separator
     * becomes an entry. For example, "OK|5" gives "OK", "5" and then 21 empty strings. An empty
     * input gives 22 empty strings.
     */
    private String[] splitString(char separator, String text) {
        for (int i = 0; i < 22; i++) {
            text += separator;
        }
        int len = 0;
        int pos = text.indexOf(separator);
        while (pos >= 0) {
            len++;
            pos++;
            pos = text.indexOf(separator, pos);
        }
        String result[] = new String[len];
        len = 0;
        int entryStart = 0;
        pos = text.indexOf(separator);
        while (pos >= 0) {
            result[len] = text.substring(entryStart, pos);
            entryStart = pos + 1;
            pos = text.indexOf(separator, entryStart);
            len++;
        }
        return result;
    }

    private void drawField() {
        // prevBallY holds the ball depth from the previous frame, stored at the end of this
        // method. Clipping limits the redraw to the area up to that depth plus 16. It is skipped
        // on the first frame (0) and in state 14.
        if (prevBallY > 0) {
            if (gameState != 14) {
                canvasRenderer.setClip(0, 0, 240,  prevBallY / 100 + 16);
            }
        }
        int y = ballY / 100;

        // 背景を描画
        drawBase();
        boolean spritesDrawn = false;

        // drawBallBody must run exactly once per frame. spritesDrawn records that it has run, and
        // its place in the draw order depends on the ball depth compared with the goal line and
        // each wall's depth minus 4, so nearer objects cover it.
        if (y < 42) { //ゴールキーパー
            drawBallBody();
            spritesDrawn = true;
        }
        drawGoalTopAndNet();

        drawKeeper();

        if (secondWall) {
            if (!spritesDrawn) {
                if (y < (wallY[1] / 100) - 4) {
                    drawBallBody();
                    spritesDrawn = true;
                }
            }
        }

        drawWall(1);

        if (!spritesDrawn) {
            if (y < (wallY[0] / 100) - 4) {
                drawBallBody();
                spritesDrawn = true;
            } else {
                spritesDrawn = false;
            }
        }
        drawWall(0);

        drawBallShadow();

        if (!spritesDrawn) {
            drawBallBody();
        }

        // ボールを描画
        drawKicker();

        prevBallY = ballY;
    }

    private void clearFlag(int i) {
        timerActive[i] = false;
    }

    private void resetCounter() {
        pendingValue = 0;
    }

    /**
     * Returns the width of the widest line between '\n' separators. Text without a newline is
     * measured as one line.
     */
    private int measureMaxWidth(String src) {
        int start = 0;
        int maxWidth = 0;
        while (true) {
            int pos = src.indexOf('\n', start);
            if (pos == -1) {
                int width = renderer.stringWidth(src.substring(start));
                return width >= maxWidth ? width : maxWidth;
            }
            int width = renderer.stringWidth(src.substring(start, pos));
            maxWidth = width >= maxWidth ? width : maxWidth;
            start = pos + 1;
        }
    }

    private String labelOrSelf(int id, String label) {
        return label;
    }

    /**
     * The button is centered on the 240-wide screen. OK entries always carry id 2.
     */
    private void addDialogEntry(int y, int width) {
        hitY[entryCount] = y - 4;
        entryLabels[entryCount] = " OK ";
        entrySubLabels[entryCount] = null;
        hitWidth[entryCount] = width;
        entryFontSize[entryCount] = renderer.getFontHeight();
        hitHeight[entryCount] = entryFontSize[entryCount] + 4 + getDefaultValue(4);
        hitX[entryCount] = (240 - hitWidth[entryCount]) / 2;
        hitIds[entryCount] = 2;
        // Entries share 16-element arrays, so at most 16 may be added before resetDialogState.
        entryCount = entryCount + 1;
        refreshDialogEntry(2, findHitIndex(touchCurX[0], touchCurY[0], false) == 2);
    }

    /**
     * YES has id 0 and NO has id 1. The orange double outline marks YES when yesFocused is set, and
     * NO otherwise.
     */
    private void addYesNoEntry(int x, int y, int id) {
        String text;
        if (id == 0) {
            text = "YES";
        } else {
            text = " NO ";
        }
        hitX[entryCount] = (x - 4);
        hitY[entryCount] = (y - 4);
        entryLabels[entryCount] = text;
        entrySubLabels[entryCount] = null;
        hitWidth[entryCount] = renderer.stringWidth(text) + 8 + getDefaultValue(8);
        entryFontSize[entryCount] = renderer.getFontHeight();
        hitHeight[entryCount] = entryFontSize[entryCount] + 4 + getDefaultValue(4);
        hitIds[entryCount] = id;

        if ((yesFocused && (id == 0)) || ((id == 1) && !yesFocused)) {
            int outlineColor = Color.rgb(0xFF, 0x80, 0x00);
            drawTrace(x - 5 , y - 5 , hitWidth[entryCount] + 1 , hitHeight[entryCount] + 1 , outlineColor);
            drawTrace(x - 6 , y - 6 , hitWidth[entryCount] + 3 , hitHeight[entryCount] + 3 , outlineColor);
        }
        entryCount = entryCount + 1;
        refreshDialogEntry(id, findHitIndex(touchCurX[0], touchCurY[0], false) == id);
    }

    private void drawGradientBox(int x, int y, int width, int height) {
        paintRect(x - 0, y - 0, width, height, Color.rgb(0, 0, 0));
        int c = 0;
        for (int i = 0; i < height-1; ++i) {
            // Shade falls from 64 at the top row to about 37 at the bottom, for example 3200/85 =
            // 37. height must exceed 2, or the division by height - 2 throws.
            c = 3200 / (i * 35 / (height - 2) + 50);
            paintRect(x, y + i, width - 1, 1, Color.rgb(c, c, c));
        }
    }

    private void drawBox(int x, int y, int w, int h, int color) {
        drawStyledBox(x, y, w, h, color, 0);
    }

    /**
     * Bit i of enabledMask makes row i selectable, so rows must not exceed 16. gridOwnerState records the
     * state the grid belongs to.
     */
    private void initGrid(int x, int y, int width, int itemHeight, int rows, int enabledMask) {
        gridOwnerState = gameState;
        gridX = x;
        gridTop = y;
        gridWidth = width;
        gridRowHeight = itemHeight;
        gridRows = rows;
        for (int i = 0; i < gridRows; i++) {
            rowEnabled[i] = (((1 << i) & enabledMask) != 0);
        }
        onIdleFrame();
    }

    /**
     * Left-panel slots redraw their label. Other slots are erased with a 1-unit margin, and only
     * while they are shown in the current mode; the early returns leave hidden slots untouched.
     */
    private void updateSlot(int key, boolean press) {
        int slot = indexOfSlot(key);
        if (slot >= 0) {
            if (slotShown[slot]) {
                drawButtonLabel(key, new String(buttonLabels[slot]), slotDrawX[slot] - leftPanelOffset, slotDrawY[slot] - offsetDy, slotDrawWidth[slot], slotDrawHeight[slot], press);
                slotPressed[slot] = press;
            } else {
                if ((key == 4) && (!slotFourEnabled)) return;
                if ((19 <= key) && (key <= 28) && (!hasExited)) return;
                if ((11 <= key) && (key <= 12)) {
                    if ((!isPaused2) && (!isLoading)) {
                        return;
                    }
                }
                if (key == 12) {
                    if ((!isLoading) && (!isPaused2)) {
                        return;
                    }
                }
                if ((7 <= key) && (key <= 10) && (!panelsUpdating)) return;
                restoreBackground(slotDrawX[slot] - 1, slotDrawY[slot] - 1, slotDrawWidth[slot] + 2, slotDrawHeight[slot] + 2);
                slotPressed[slot] = false;
            }
        }
    }

    /**
     * An interruption is swallowed. Thread.sleep clears the interrupt status when it throws, so
     * callers cannot see it.
     */
    private void pause(long t) {
        try {
            Thread.sleep(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Text wider than 240 gets a negative x and is clipped on both sides.
     */
    private void drawCenteredText(String text, int y) {
        drawWrappedText(text, (240 - measureText(text)) / 2, y);
    }

    private void drawCenteredTextWithColor(String text, int y,
            int color) {
        renderer.setColor(color);
        drawTextAt(text, (240 - measureMaxWidth(text)) / 2, y);

    }

    private void drawTextWithColor(String text, int left, int y, int color) {
        renderer.setColor(color);
        drawTextAt(text, left, y);
    }

    /**
     * The shadow is drawn at four 1-unit offsets first, so the main text painted last stays on
     * top.
     */
    private void drawOutlinedText(String text, int x, int y, int textColor, int shadowColor) {
        drawTextColored(text, x, y + 1, shadowColor);
        drawTextColored(text, x + 1, y, shadowColor);
        drawTextColored(text, x, y - 1, shadowColor);
        drawTextColored(text, x - 1, y, shadowColor);
        drawTextColored(text, x, y, textColor);
    }

    private void drawLabel(String text, int x, int y, boolean selected) {
        drawOkDialog("", text, x, y, selected);
    }

    private void resetDialogState(boolean keepStage) {
        gridRows = 0;
        gridOwnerState = -1;
        entryCount = 0;
        entryOwnerState = gameState;
        stageClearedFlag = keepStage;
    }

    /**
     * Same layout as drawMenu with 15-unit rows and outlined white text, drawn without a frame.
     */
    private void drawSelectableMenu(String[] items, int left, int top, int width, int selected) {
        int count = items.length;
        int labelX = left + 28;
        initListGrid(labelX, 0 + top + 3, widestOf(items), 15, count, true, gameState != 1 || cheatsEnabled, true);
        for (int i = 0; i < count; i++) {
            if (selected == i) {
                canvasRenderer.drawImage(sprites[1], left + 12, top + i * 15 + 3);
            }
            drawOutlinedText(items[i], labelX, top + i * 15 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            if (getSelectedItem() == i) {
                drawFilledRect(labelX - 2, top + i * 15 + 3 - 1, widestOf(items) + 4, canvasRenderer.getFontHeight() + 2, Color.rgb(255, 128, 0));
                drawTextColored(items[i], labelX, top + i * 15 + 3, Color.rgb(0, 0, 0));
            }
        }
    }

    private boolean dragAimTarget(int x, int y, boolean debugMode) {
        if (!debugMode) {
            return false;
        }

        if (gameState != 17) {
            return false;
        }

        if (inMenu) {
            return false;
        }

        if (y < 80) {
            if (touchMoved[0]) {
                aimTargetX = x * 100;
                dirty = true;
            }
        }
        return true;
    }

    // The backdrop that the wipe to the title shows, and over it the title's pitch, kept in its
    // 154 rows by drawTitleScreen's clip; the menu and texts that the title screens draw after it
    // lie below, so the clip is lifted for them.
    private void drawTitleBackground() {
        canvasRenderer.drawImage(backdropSprite, 0, 0);
        drawTitleScreen();
        canvasRenderer.clearClip();
    }

    private void drawTitleScreen() {
        canvasRenderer.setClip(0, 0, 240,  154);

        // 背景描画
        drawBase();

        drawGoalNet();

        drawBallBody();

        drawGoalFrame();

        drawKeeper();

        drawWall(0);
        drawWall(1);

        drawBallShadow();

        drawKicker();

        // The title ball animation runs by frame. Frames 11 to 14 slide it in from x -66 to -6.
        // Frames 15 to 39 hold it at x 14 with a bob. Frames 40 to 49 move it 40 units per frame,
        // from 14 off the 240-wide screen. From frame 50 on, nothing is drawn.
        if (frameCount > 10) {
            int ballDrawX;
            if (frameCount < 15) {
                ballDrawX = (frameCount - 10) * 20 - 86;
            } else if (frameCount < 40) {
                keeperPose = 9;
                int bobY;
                if (confirmPending) {
                    // Triangle wave over 10 frames: 0,1,2,3,4,4,3,2,1,0. Times 3, this gives a bob
                    // of 0 to 12 units.
                    int phase = (frameCount - 15) % 10;
                    int wave;
                    if (phase >= 5) {
                        wave = 9 - phase;
                    } else {
                        wave = phase;
                    }
                    bobY = wave % 5;
                    bobY *= 3;
                } else {
                    bobY = (frameCount / 2) % 2;
                }
                canvasRenderer.drawImage(titleBallSprite, 14, 100 + bobY);
                return;
            } else if (frameCount < 50) {
                ballDrawX = 14 + 40 * (frameCount - 40);
            } else {
                return;
            }
            canvasRenderer.drawImage(titleBallSprite, ballDrawX, 100);
        }
    }

    /**
     * Codes 29 and 31 pause 4 ms, and codes 30 and 32 pause 5 ms. Other codes return at once.
     */
    private void handleSpecialKey(int code) {
        switch (code) {
            case 29:
            case 31:
                pause(4);
                break;
            case 30:
            case 32:
                pause(5);
                break;
        }
    }

    private void skipFrame() {
    }

    /**
     * In states 0, 1 and -1, a QUIT label is blanked. Every other label passes through.
     */
    private String filterQuitLabel(int id, String label) {
        if (gameState == 0) {
        } else if (gameState == 1) {
        } else if (gameState == -1) {
        } else {
            return label;
        }
        if (label.equals("QUIT") || label.equals("Quit")) {
            return "";
        }
        return label;
    }

    /**
     * Positions are kept in hundredths, so dividing by 100 gives screen units; prevDepth is the
     * previous depth in those units. Depth 42 is the goal line and depth 50 is the front plane of
     * the posts. The goal mouth runs between x 52 and 188, and the crossbar lies between heights
     * 35 and 38.
     */
    private void checkGoalFrame(int prevX, int prevDepth) {
        int bx = ballX / 100;
        int by = ballY / 100;
        int bz = ballHeight / 100;

        // ゴールラインを跨いで越えた場合
        if ((by < 42) && (42 <= prevDepth) && (!missedGoal)) {
            if ((52 < bx) && (bx < 188)) {
                if (bz <= 35) {
                    clampValues();
                    ballY = 4200;
                    goalScored = (bz >= 38);
                    // nearPost is set when the ball comes within 4 units of a post, that is 52
                    // < x <= 56 or 184 <= x < 188.
                    nearPost = !((56 < bx) && (184 > bx));
                    return;
                }
            }
        }
        // ballInGoalMouth is set once the ball has entered the mouth at depth 50. While it moves toward
        // the goal, any exit through the sides, the back or above height 35 ends the shot here.
        if (ballInGoalMouth) {
            if (velocityY < 0) {
                if ((bx < 50) || (190 < bx) || (by < 40) || (bz > 35)) {
                    clampValues();
                    if (!keeperDeflected) {
                        if ((bx < 50) || (190 < bx)) {
                            confirmPending = true;
                        }
                    }
                    goalScored = (bz > 35);
                    nearPost = !((56 <= bx) && (184 >= bx));
                    return;
                }
            }
        }
        if ((by < 50) && (50 <= prevDepth)) {
            // Post strike: the ball is reflected in depth and both horizontal speeds drop to 60%,
            // for example velocityX 1000 becomes 600. hitPostOrBar limits this to one bounce per shot.
            if (((50 <= bx) && (bx <= 52)) || ((188 <= bx) && (bx <= 190))) {
                if (bz <= 38) {
                    if (!hitPostOrBar) {
                        hitPostOrBar = true;
                        velocityY *= -1;
                        curveForce = 0;
                        curveAccel = 0;
                        velocityX = velocityX * 60 / 100;
                        velocityY = velocityY * 60 / 100;
                    }
                }
            } else if ((50 <= bx) && (bx <= 190) && (bz <= 35)) {
                if ((52 < bx) && (bx < 188)) {
                    if (bz < 35) {
                        ballInGoalMouth = true;
                    }
                }
            } else {
                missedGoal = true;
            }
        }
        if ((by < 50) && (50 <= prevDepth)) {
            // Crossbar strike: the same reflection as a post, plus a downward change of 500 to
            // velocityZ.
            if ((52 <= bx) && (bx <= 188) && (35 <= bz) && (bz <= 38)) {
                if (!hitPostOrBar) {
                    hitPostOrBar = true;
                    velocityY *= -1;
                    curveForce = 0;
                    curveAccel = 0;
                    velocityZ -= 500;
                    dropSpeed = 0;
                    velocityX = velocityX * 60 / 100;
                    velocityY = velocityY * 60 / 100;
                }
            }
        }

    }

    /**
     * The wall spans anchorX to anchorX + 14 per player, and an edge band of 4 units on each side
     * deflects sideways. For example, wallX 10000 and size 3 give a span of 93 to 135. hitWall
     * lets only the first contact of a shot count.
     */
    private void checkWallHit(int prevX, int prevDepth, int wallIndex) {
        if (hitWall) return;
        int bx = ballX / 100;
        int by = ballY / 100;
        int bz = ballHeight / 100;
        int anchorX = wallX[wallIndex] / 100 - 7;
        int limitX = anchorX + wallSize[wallIndex] * 14;
        int limitZ = wallY[wallIndex] / 100;
        if ((by < limitZ) && (limitZ <= prevDepth)) {
            if (((anchorX + 4 < bx) && (bx < limitX - 4))) {
                // A ball below height 27 hits the players' bodies. It bounces back at 10% of its
                // speed and is pinned at the wall depth. A ball from 27 up to 31 clips the heads,
                // loses height speed and keeps 65% of its ground speed.
                if (bz < 27) {
                    hitWall = true;
                    velocityY *= -1;
                    curveForce = 0;
                    curveAccel = 0;
                    velocityX = velocityX * 10 / 100;
                    velocityY = velocityY * 10 / 100;
                    ballY = limitZ * 100;
                    holdFrames = 1;
                    return;
                } else
                if (bz < 31) {
                    hitWall = true;
                    lastKick = false;
                    velocityZ -= 700;
                    velocityX = velocityX * 65 / 100;
                    velocityY = velocityY * 65 / 100;
                    curveForce /= 2;
                    holdFrames = 1;
                    return;
                }
            }
            // 左端にぶつかった場合
            if ((anchorX < bx) && (bx <= anchorX + 4)) {
                if (bz < 27) {
                    hitWall = true;
                    lastKick = false;
                    curveForce = 0;
                    curveAccel = 0;
                    velocityX -= 100;
                    velocityY = velocityY * 75 / 100;
                    curveForce /= 2;
                    holdFrames = 1;
                    return;
                } else
                if (bz < 31) {
                    hitWall = true;
                    lastKick = false;
                    curveForce = 0;
                    curveAccel = 0;
                    velocityZ -= 450;
                    velocityX -= 50;
                    velocityY = velocityY * 85 / 100;
                    curveForce /= 2;
                    holdFrames = 1;
                    return;
                }
            } else if ((limitX - 4 < bx) && (bx <= limitX)) {
                // 右端にぶつかった場合
                if (bz < 27) {
                    hitWall = true;
                    lastKick = false;
                    curveForce = 0;
                    curveAccel = 0;
                    velocityX += 100;
                    velocityY = velocityY * 75 / 100;
                    curveForce /= 2;
                    holdFrames = 1;
                    return;
                } else
                if (bz < 31) {
                    hitWall = true;
                    lastKick = false;
                    curveForce = 0;
                    curveAccel = 0;
                    velocityZ -= 450;
                    velocityX += 50;
                    velocityY = velocityY * 85 / 100;
                    curveForce /= 2;

                    holdFrames = 1;
                    return;
                }
            }
        }
    }

    /**
     * 枠線・影付きの四角形を描画
     */
    private void drawFramedBox(int left, int top, int width, int height) {
        drawFilledRect(left, top, width, height, Color.rgb(0xEE, 0xEE, 0xFF));
        drawTrace(left, top, width, height, Color.rgb(0, 0, 0));
        drawTrace(left + 1, top + 1, width - 2, height - 2, Color.rgb(0xAA, 0xAA, 0xAA));
    }

    private void paintRect(int x, int y, int width, int height, int color) {
        renderer.setColor(color);
        renderer.fillRect(x, y, width, height);
    }

    private void refreshDialogEntry(int id, boolean selected) {
        int idx = findSlotById(id);
        if (idx == -1) {
            Log.i("MyTrace", "id = " + id + " idiagEntry = " + entryCount);

        } else {
            drawLabelButton(entryLabels[idx], entrySubLabels[idx], hitX[idx], hitY[idx], hitWidth[idx], hitHeight[idx],
                    entryFontSize[idx], selected);
        }
    }

    /**
     * Shows the prompt box centered on the 240-wide screen, then stores the name and sets
     * nameEntryPending for later handling.
     */
    private void showNameEntry(String name, int isOneMore) {
        renderer.beginFrame();
        renderer.setFontSize(12);
        drawGradientBox(60, 100, 120, 40);
        String prompt = "Tap screen to display\nkeyboard pad.";
        if (isJapanese) {
            prompt = "何かキーを\n押してください";
        }
        drawTextOutline(prompt, 60 + 6, 100 + 8, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        renderer.endFrame();
        nameEntryPending = true;
        nameText = name;
    }

    /**
     * Ranks start at thresholds from 500 (E) to 9000 (S), so 7000 gives "AA" and anything below
     * 500 gives "F". The rank is right-aligned at x 170.
     */
    private void drawRankLabel(String scoreText, int rankValue, int lineY) {
        int r1 = 50;
        int r2 = 40;
        String rank;
        if (rankValue >= 9000) {
            rank = "S";
        } else if (rankValue >= 8000) {
            rank = "AAA";
        } else if (rankValue >= 6500) {
            rank = "AA";
        } else if (rankValue >= 5000) {
            rank = "A";
        } else if (rankValue >= 3500) {
            rank = "BB";
        } else if (rankValue >= 2500) {
            rank = "B";
        } else if (rankValue >= 1500) {
            rank = "C";
        } else if (rankValue >= 1000) {
            rank = "D";
        } else if (rankValue >= 500) {
            rank = "E";
        } else {
            rank = "F";
        }
        drawTextColored(scoreText, 20 + r1, lineY, Color.rgb(0, 0, 0));
        drawTextRight(rank, 20 + r2 + r1 + 60, lineY, Color.rgb(0, 0, 0));
    }

    /**
     * Both values are padded to width 4, so the arrow and columns line up.
     */
    private void drawScoreLine(String label, int oldValue, int newValue, int y) {
        int gap = 10;
        drawTextColored(label, 20 + gap + 20, y, Color.rgb(0, 0, 0));
        drawWrappedText(padLeft(oldValue, 4), 130, y);
        drawWrappedText(" -> ", 150, y);
        drawWrappedText(padLeft(newValue, 4), 170, y);
    }

	private void drawShadowedText(String text, int x, int y, int textColor, int shadowColor)
	{
		// The shadow is drawn first so the text lands on top.
		drawTextColored(text, x + 1, y + 1, shadowColor);
		drawTextColored(text, x, y, textColor);
	}

	/**
	 * The clock is skipped in portrait. The hour is space-padded and the minute is zero-padded,
	 * so 9:05 shows " 9:05".
	 */
	private void drawClock(boolean showText)
	{
		if (isPortrait)
		{
			return;
		}
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String timeText = (new StringBuilder())
			.append((hour < 10 ? new StringBuilder(" ") : new StringBuilder(""))
				.append(hour)
				.toString())
			.append(":").toString() +
			(minute < 10 ? new StringBuilder("0") : new StringBuilder("")).append(minute)
				.toString();
		// Holding LockHolder.lock keeps this frame from interleaving with other drawing under the
		// same lock.
		synchronized (LockHolder.lock)
		{
			FreeKickView.renderer.beginFrame();
			// The 14-px strip is cleared first so the old time does not show through.
			FreeKickView.renderer.drawRegion(rightPanelSprite, 240, 0, 0, 0, rightPanelWidth, 14);
			if (showText)
			{
				drawOutlinedText((clockOverride ? "*LMW*" : timeText), 240 + (rightPanelWidth - 30) / 2,
					1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			}
			FreeKickView.renderer.endFrame();
		}
	}

	private boolean inRect(int minX, int maxX, int minY, int maxY, int x, int y)
	{
		return minX <= x && x <= maxX && minY <= y && y <= maxY;
	}

	private boolean isNotCheckedOption(int x, int y, boolean checked)
	{
		return false;
	}

	/**
	 * Any failure returns null, so callers must handle null. "&android=on" is added only when a
	 * query string already exists, and nvl is added only if it is not present.
	 */
	private byte[] fetchPage(String s)
	{
		String address = replaceAll(replaceAll(s, "http://android.game.example/", "https://game.example/sp/android/"),
			"http://game.example/", "https://game.example/");
		if (address.indexOf("?") >= 0)
		{
			address = address + "&android=on";
		}
		if (
			address.indexOf("?") >= 0 &&
		    address.indexOf("nvl=") < 0)
		{
			address = address + "&nvl=" + getLookupKey();
		}
		try
		{
			URL url = new URL(address);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			InputStream in = connection.getInputStream();
			byte data[] = readStream(in);
			in.close();
			connection.disconnect();
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private void drawNewShotMessage()
	{
		drawLabel("NEW SHOT AVAILABLE!", 20, 20, true);
		drawCenteredText("You learned how to do a new shot!", 50, Color.rgb(0, 0, 0));
		drawCenteredText("Shot: " + getShotName(lastUnlockedShot), 100, Color.rgb(0, 0, 255));
		drawCenteredText("Description", 135, Color.rgb(0, 0, 0));
		drawCenteredText(getShotDescription(lastUnlockedShot), 152, Color.rgb(0, 0, 0));
	}

	/**
	 * Autoaim places kickerX 10 pixels behind ballX, on the side away from facingRight.
	 */
	private void updateAim()
	{
		if (directKick)
		{
			aimLineX = ballX / 100;
			kickerX = ballX + (facingRight ? -1000 : 1000);
		}
		else
		{
			// This is linear interpolation with the multiply done before the divide to keep
			// precision. For example, kickerX 2000, aimTargetX 6000, aimLineY 30 and kickerY 1000
			// give 20 + 4000*2000/4000/100 = 40.
			aimLineX = kickerX / 100 +
					(aimTargetX - kickerX) * (aimLineY * 100 - kickerY) / (5000 - kickerY) / 100;
		}
	}

	/**
	 * Only the leading run of digits and signs is parsed: "12abc" gives 12, while "abc", "" and
	 * a run that is no number, such as "-" or "1-2", give 0.
	 */
	private int parseInt(String s)
	{
		if (s.length() == 0)
		{
			return 0;
		}
		int i;
		for (i = 0; i < s.length() &&
		     ('0' <= s.charAt(i) && s.charAt(i) <= '9' ||
		      s.charAt(i) == '-' || s.charAt(i) == '+');
		     i++)
		{
		}
		if (i > 0)
		{
			try
			{
				return Integer.parseInt(s.substring(0, i));
			}
			catch (NumberFormatException e)
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}

	/**
	 * This inserts '\n' so that each line fits maxWidth as measured by canvasRenderer.stringWidth. A
	 * space at the start of a line is dropped.
	 */
	private String wrapText(String s, int maxWidth)
	{
		int pos = 0;
		String result = "";
		int lineStart = 0;
		while (pos < s.length())
		{
			if (s.charAt(lineStart) == ' ')
			{
				lineStart++;
				pos++;
			}
			int lineEnd = s.indexOf('\n', lineStart);
			int newlinePos;
			// An existing newline is used only when the text before it already fits. Otherwise the
			// line grows one character at a time.
			if (lineEnd == -1 || canvasRenderer.stringWidth(s.substring(lineStart, lineEnd)) > maxWidth)
			{
				// extend the line until it no longer fits
				for (; pos < s.length(); pos++)
				{
					if (canvasRenderer.stringWidth(s.substring(lineStart, pos + 1)) > maxWidth)
					{
						break;
					}
				}
				// pos is now the first character that no longer fits, or the end of the text.
				lineEnd = pos;
				newlinePos = -1;
			}
			else
			{
				newlinePos = lineEnd;
			}
			if (lineEnd < s.length())
			{
				// Closing punctuation is kept on the current line, so such a line may exceed
				// maxWidth by one character.
				switch (s.charAt(lineEnd))
				{
					case '.':
					case ',':
					case '\u3002':
					case '\u3001':
					case '!':
					case '?':
					case ')':
						lineEnd++;
						break;
					case '\uFF9E':
					case '\uFF9F':
						lineEnd++;
						break;
					default:
						char ch = s.charAt(lineEnd);
						if (Character.isDigit(ch))
						{
							// do not split a number: step back over up to five digits
							int j = 5;
							while (true)
							{
								lineEnd--;
								ch = s.charAt(lineEnd);
								if (j == 0 || !Character.isDigit(ch))
								{
									break;
								}
								j--;
							}
							lineEnd++;
						}
						int wordEnd;
						wordBreak:
						{
							if (Character.isUpperCase(ch) || Character.isLowerCase(ch) || ch == '\'')
							{
								wordEnd = lineEnd + 1;
								if (wordEnd < s.length())
								{
									char next = s.charAt(wordEnd);
									if (!Character.isUpperCase(next) && !Character.isLowerCase(next)
											&& next != '.' && next != ',' && next != '!'
											&& next != '?' && next != '\'')
									{
										break wordBreak;
									}
								}
								// do not split a word: step back to its start, at most twelve letters
								int j = 12;
								while (true)
								{
									wordEnd--;
									ch = s.charAt(wordEnd);
									if (j == 0 || !Character.isUpperCase(ch)
											&& !Character.isLowerCase(ch) && ch != '\'')
									{
										break;
									}
									j--;
								}
								wordEnd++;
							}
							else
							{
								wordEnd = lineEnd;
							}
							if (Character.isUpperCase(ch) || Character.isLowerCase(ch) || ch == '\'')
							{
								break;
							}
						}
						lineEnd = wordEnd;
						break;
				}
			}
			result += s.substring(lineStart, lineEnd);
			// The break was at an explicit newline. Skipping it here stops it being copied into
			// the next line as well as the appended "\n".
			if (newlinePos != -1)
			{
				lineEnd++;
			}
			pos = lineEnd;
			lineStart = pos;
			if (pos < s.length())
			{
				// a space before an explicit newline: the next line drops it and ends at the newline
				if (pos + 1 != s.length() && s.charAt(pos) == ' ' && s.charAt(pos + 1) == '\n')
				{
					continue;
				}
				result += "\n";
			}
		}
		return result;
	}

	/**
	 * Keeper logic for one frame. Positions are fixed point times 100, so dividing by 100 gives
	 * pixels. The keeper spans keeperX/100 ± 12; for example, keeperX 12000 gives 108..132, and the
	 * catching core is 112 < bx < 128.
	 */
	private void moveKeeper(int x, int y)
	{
		if (animating && !ballCaught && !keeperDeflected)
		{
			int bx = ballX / 100;
			int by = ballY / 100;
			int bz = ballHeight / 100;
			int gx = keeperX;
			int gx1 = gx / 100 - 12;
			int gx2 = gx / 100 + 12;
			// the ball crosses the keeper's line this frame
			if (by < 60 && 60 <= y)
			{
				int inner = gx1 + 4;
				if (inner < bx && bx < gx2 - 4)
				{
					// A ball lower than keeperCatchHeight is held. The keeperPose depends on
					// height: below 10 gives 5, below 25 gives 4, otherwise 3.
					if (bz < keeperCatchHeight())
					{
						ballCaught = true;
						waitTimer = 30;
						gameState = 23;
						if (bz < 10)
						{
							keeperPose = 5;
						}
						else if (bz < 25)
						{
							keeperPose = 4;
						}
						else
						{
							keeperPose = 3;
						}
						soundOn = true;
						return;
					}
					if (bx < 60)
					{
						keeperPose = 6;
					}
					else
					{
						keeperPose = 8;
					}
					poseTimer = 3;
					// A higher ball that is still below wallJumpHeight is only deflected. It
					// keeps 35% of its horizontal speed and gets a vertical push that is larger
					// the lower the ball is.
					if (bz < wallJumpHeight())
					{
						keeperDeflected = true;
						lastKick = false;
						velocityZ -= (35 - bz) * 150;
						ballSpin = 0;
						velocityX = velocityX * 35 / 100;
						velocityY = velocityY * 35 / 100;
						curveForce /= 2;
						if (shouldKeeperSave(false))
						{
							velocityY *= -1;
						}
						holdFrames = 1;
						return;
					}
				}
				// left side of the keeper
				if (gx1 - keeperReach() < bx && bx <= inner)
				{
					if (keeperDelay() < bz && bz < keeperCatchHeight())
					{
						keeperDeflected = true;
						lastKick = false;
						curveForce = 0;
						curveAccel = 0;
						velocityX -= 350;
						velocityY = velocityY * 55 / 100;
						curveForce /= 2;
						if (shouldKeeperSave(false))
						{
							velocityY = -velocityY / 2;
							// This limits velocityX to no less than -150 and velocityY to no more
							// than 150 after a save.
							velocityX = velocityX > -150 ? velocityX : -150;
							velocityY = velocityY < 150 ? velocityY : 150;
						}
						holdFrames = 1;
						poseTimer = 3;
						return;
					}
					keeperPose = 6;
					poseTimer = 3;
					if (bz < 10 || bz < wallJumpHeight())
					{
						keeperDeflected = true;
						lastKick = false;
						curveForce = 0;
						curveAccel = 0;
						velocityZ -= (35 - bz) * 100;
						velocityX -= 50;
						velocityY = velocityY * 85 / 100;
						curveForce /= 2;
						if (shouldKeeperSave(true))
						{
							velocityX -= 150;
							velocityY = -velocityY / 2;
							velocityX = velocityX > -150 ? velocityX : -150;
							velocityY = velocityY < 150 ? velocityY : 150;
						}
						holdFrames = 1;
						return;
					}
				}
				// right side of the keeper
				if (gx2 - 4 < bx && bx <= gx2 + keeperReach())
				{
					if (keeperDelay() < bz && bz < keeperCatchHeight())
					{
						keeperDeflected = true;
						lastKick = false;
						curveForce = 0;
						curveAccel = 0;
						velocityX += 350;
						velocityY = velocityY * 55 / 100;
						curveForce /= 2;
						if (shouldKeeperSave(false))
						{
							velocityY = -velocityY / 2;
							velocityX = velocityX >= 150 ? 150 : velocityX;
							velocityY = velocityY < 150 ? velocityY : 150;
						}
						holdFrames = 1;
						poseTimer = 3;
						return;
					}
					keeperPose = 8;
					poseTimer = 3;
					if (bz < 10 || bz < wallJumpHeight())
					{
						keeperDeflected = true;
						lastKick = false;
						curveForce = 0;
						curveAccel = 0;
						velocityZ -= (35 - bz) * 100;
						velocityX += 50;
						velocityY = velocityY * 85 / 100;
						curveForce /= 2;
						if (shouldKeeperSave(true))
						{
							velocityX += 150;
							velocityY = -velocityY / 2;
							velocityX = velocityX >= 150 ? 150 : velocityX;
							velocityY = velocityY < 150 ? velocityY : 150;
						}
						holdFrames = 1;
						return;
					}
				}
			}
			// The pose chosen above is restored at the end while poseTimer is positive, so
			// movement cannot overwrite a dive pose.
			int savedPose = keeperPose;
			// This is the reaction delay. For example, keeperSkill 6000 gives 6, so the keeper only
			// starts tracking after frame 6. A higher keeperSkill reacts sooner.
			int reactionFrame = 9 - keeperSkill / 2000;
			if (keeperGuessRight && frameCount < 5)
			{
				keeperX += keeperStep();
				keeperMomentum++;
				keeperPose = 2;
			}
			else if (keeperGuessLeft && frameCount < 5)
			{
				keeperX -= keeperStep();
				keeperMomentum--;
				keeperPose = 1;
			}
			else if (frameCount > reactionFrame && velocityY < 0 && by > 42)
			{
				// keeper moves towards the expected ball position
				int target = keeperTargetX();
				keeperPose = 0;
				// With shot 5 the keeper waits even longer, until frame 10 - score/100.
				if (currentShot == 5 && frameCount < 10 - score / 100)
				{
					if (poseTimer > 0)
					{
						keeperPose = savedPose;
					}
					return;
				}
				keeperStillFrames++;
				// A 50-unit (half-pixel) dead zone around the target stops the keeper jittering.
				if (keeperX < target - 50)
				{
					// When reversing, keeperMomentum first counts back toward zero, capped at 10 in
					// magnitude, and no step is taken. This gives a turnaround delay of up to ten
					// frames.
					if (keeperMomentum < 0)
					{
						if (keeperMomentum <= -10)
						{
							keeperMomentum = -10;
						}
						keeperMomentum++;
					}
					else
					{
						// The step is clamped so the keeper never overshoots the target.
						keeperX += keeperStep() < target - keeperX ? keeperStep() : target - keeperX;
						keeperMomentum++;
					}
					keeperPose = 2;
					keeperStillFrames = 0;
				}
				if (keeperX > target + 50)
				{
					if (keeperMomentum > 0)
					{
						if (keeperMomentum >= 10)
						{
							keeperMomentum = 10;
						}
						keeperMomentum--;
					}
					else
					{
						keeperX -= keeperStep() < keeperX - target ? keeperStep() : keeperX - target;
						keeperMomentum--;
					}
					keeperPose = 1;
					keeperStillFrames = 0;
				}
			}
			else
			{
				keeperPose = 0;
			}
			if (poseTimer > 0)
			{
				keeperPose = savedPose;
			}
		}
	}

	/**
	 * The wall has wallSize[idx] players, each 14 px wide. For example, wallX 10000 with 3
	 * players spans 94..136, and it blocks 98 < bx < 132 when the ball is below height 27.
	 */
	private void checkWallRebound(int x, int y, int idx)
	{
		if (noWall)
		{
			return;
		}
		int bx = ballX / 100;
		int by = ballY / 100;
		int bz = ballHeight / 100;
		int gx1 = wallX[idx] / 100 - 6;
		int gx2 = gx1 + wallSize[idx] * 14;
		int gy = wallY[idx] / 100 - 10;
		// A hit is counted only when the ball crosses the wall line this frame, from the previous
		// depth y at or before gy to a depth by beyond it.
		if (by > gy && gy >= y && gx1 + 4 < bx && bx < gx2 - 4 && bz < 27)
		{
			velocityY *= -1;
			velocityX = velocityX * 10 / 100;
			velocityY = velocityY * 10 / 100;
			// Pinning the ball to the wall line stops it passing through on the next frame. The
			// bounce keeps 10% of its speed.
			ballY = gy * 100;
		}
	}

	/**
	 * This redraws the background under a region. Portrait splits the screen at y 240 and
	 * landscape splits it at x 240; the right or lower part is drawn shifted back by 240.
	 */
	private void restoreBackground(int x, int y, int clipW, int clipH)
	{
		Renderer renderer;
		Sprite sprite;
		int sx, sy;
		int dx, dy;

		if (isPortrait)
		{
			if (y >= 240)
			{
				if (bottomPanelHeight <= 0)
				{
					return;
				}
				renderer = FreeKickView.renderer;
				sprite = backgroundImage;
				sy = y - offsetDy;
				dx = x;
				dy = y - offsetDy - 240;
				sx = x;
			}
			else
			{
				if (topPanelHeight <= 0)
				{
					return;
				}
				renderer = FreeKickView.renderer;
				sprite = backgroundImage;
				sx = x;
				dx = x;
				sy = y - offsetDy;
				dy = y;
			}
		}
		else
		{
			renderer = FreeKickView.renderer;
			if (x >= 240)
			{
				sprite = rightPanelSprite;
				sx = x - leftPanelOffset;
				dx = x - leftPanelOffset - 240;
			}
			else
			{
				sprite = leftPanelSprite;
				sx = x - leftPanelOffset;
				dx = x;
			}
			sy = y;
			dy = y;
		}
		renderer.drawRegion(sprite, sx, sy, dx, dy, clipW, clipH);
	}

	private void drawTrace(int x, int y, int w, int h, int color)
	{
		canvasRenderer.setColor(color);
		canvasRenderer.drawRect(x, y, w, h);
	}

	private void setSlotEnabled(int key, boolean enabled)
	{
		int i = indexOfSlot(key);
		if (i >= 0)
		{
			slotShown[i] = enabled;
		}
	}

	private void drawStatLine(String label, int value, int y)
	{
		drawWrappedText(label, 68, y);
		drawWrappedText(padLeft(value, 4), 150, y);
	}

	private void drawCentredText(String text, int y, int textColor, int shadowColor)
	{
		int w = measureText(text);
		// This centres the text within the 240-px width.
		drawShadowedText(text, (240 - w) / 2, y, textColor, shadowColor);
	}

	private void drawLabelledText(String text, int x, int y, int textColor, int bgColor)
	{
		fillTextBackground(text, x, y, bgColor);
		canvasRenderer.setColor(textColor);
		drawWrappedText(text, x, y);
	}

	private void drawAngleGauge(boolean right)
	{
		int boxY = 187;
		int boxWidth = 109;
		int energyColor = Color.rgb(255, 255, 255);

		// The shot name turns red when energy is below that shot's cost.
		if (energy < getShotCost(currentShot))
		{
			energyColor = Color.rgb(255, 0, 0);
		}
		int boxX = 0;
		if (!right)
		{
			boxX = 130;
		}
		drawFilledRect(boxX + 1, boxY + 1, boxWidth, 32, Color.rgb(0, 0, 0));
		drawFilledRect(boxX, boxY, boxWidth, 32, Color.rgb(17, 102, 17));
		drawShadowedText(
			"Angle: " + formatMeters(aimHeight), boxX + 8, boxY + 4,
			Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowedText(getShotName(currentShot), boxX + 8, boxY + 4 + 14, energyColor, Color.rgb(0, 0, 0));
		switch (hotLevel)
		{
			case 1:
				drawShadowedText(
					"H", boxX + 110 - 20, boxY + 4, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
				break;
			case 2:
				drawShadowedText("RH", boxX + 110 - 20, boxY + 4, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
				break;
			case 0:
			default:
				break;
		}
		drawFilledRect(boxX + 1, boxY + 24 + 10, boxWidth, 18, Color.rgb(0, 0, 0));
		drawFilledRect(boxX, boxY + 24 + 9, boxWidth, 18, Color.rgb(34, 34, 34));
		drawShadowedText(
			("Score " + padLeft(score, 2) + "   BC " + padLeft(ballsLeft, 2)), boxX + 8, (boxY + 28) + 9,
			Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	/**
	 * Calibration expects taps on the 3×3 grid in order. A tap more than 32 px off on either axis
	 * is rejected and does not advance calibrationTaps. After nine accepted taps, further taps return
	 * false.
	 */
	private boolean recordCalibrationTap(int x, int y, boolean enabled)
	{
		if (!enabled)
		{
			return false;
		}
		if (gameState == -10398 || gameState == 2)
		{
			if (findMarkerAt(x, y) == -1)
			{
				tapKey(1);
				return true;
			}
		}
		else if (gameState == -10340)
		{
			// touch calibration: store the offset of the tap from the expected grid point
			calibrationFlag = false;
			if (calibrationTaps < 9)
			{
				int dx = x - gridPositions[calibrationTaps][0];
				int dy = y - gridPositions[calibrationTaps][1];
				Log.i("MyTrace",
						"andSetTPosTimes = " + calibrationTaps + " xzure = " + dx + " yzure = " +
								dy);
				if ((dx > 0 ? dx : -dx) > 32 || (dy > 0 ? dy : -dy) > 32)
				{
					return false;
				}
				sampleX[calibrationTaps] = dx;
				sampleY[calibrationTaps] = dy;
				calibrationTaps++;
				dirty = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * This returns true only if an enabled label appears or changes, or an enabled slot is
	 * cleared. Empty text disables the slot, and an unknown key returns false.
	 */
	private boolean setSlotLabel(int key, String text)
	{
		int idx = indexOfSlot(key);
		boolean changed = false;
		if (idx >= 0)
		{
			if (!text.equals(""))
			{
				if (!slotShown[idx] || !text.equals(buttonLabels[idx].toString()))
				{
					changed = true;
				}
				setSlotEnabled(key, true);
				setButtonLabel(key, text);
			}
			else
			{
				changed = slotShown[idx];
				setSlotEnabled(key, false);
			}
		}
		return changed;
	}

	private void drawSkillsPanel()
	{
		drawBevelBox(40, 20, 160, 200);
		if (selectionLocked)
		{
			drawCenteredText("SKILLS", 32, Color.rgb(0, 0, 0));
			drawStatLine("Shot Speed", shotSpeed, 70);
			drawStatLine("Shot Control", shotControl, 84);
			drawStatLine("Shot Accuracy", shotAccuracy, 98);
			drawStatLine("Stamina", staminaStat, 112);
			drawTextColored("Energy", 68, 154, Color.rgb(0, 0, 0));
			drawWrappedText(padLeft(energy, 4), 150, 154);
			String condition = "";
			switch (hotLevel)
			{
				case 0:
					condition = "Normal";
					break;
				case 1:
					condition = "Hot";
					break;
				case 2:
					condition = "RED HOT";
					break;
			}
			drawTextColored("Condition", 68, 168, Color.rgb(0, 0, 0));
			drawTextRight(condition, 174, 168, Color.rgb(0, 0, 0));
		}
		else
		{
			drawCenteredText("(#) = Energy required\nEnergy: " + energy, 32, Color.rgb(0, 0, 0));
			int y = 70;
			initGrid(70, 70, 120, 14, 7, unlockedShots);
			for (int i = 0; i < 7; i++)
			{
				String text;
				int lineColor;

				lineColor = Color.rgb(0, 0, 0);
				if (energy < getShotCost(i))
				{
					lineColor = Color.rgb(255, 0, 0);
				}
				// unlockedShots holds one bit per unlocked shot
				if ((unlockedShots & (1 << i)) != 0)
				{
					text = getShotName(i) + " (" + getShotCost(i) + ")";
				}
				else
				{
					lineColor = Color.rgb(0, 0, 0);
					text = "------";
				}
				drawTextColored(text, 70, y, lineColor);
				// The selected row is drawn again over the orange bar so its text stays visible.
				if (getSelectedItem() == i)
				{
					drawFilledRect(68, y - 1, 124, 14, Color.rgb(255, 128, 0));
					drawTextColored(getShotName(i) + " (" + getShotCost(i) + ")", 70, y,
						Color.rgb(0, 0, 0));
				}
				y += 14;
			}
			// The arrow follows pendingShot on the same 14-px row pitch starting at y 70.
			canvasRenderer.drawImage(arrowImages[1], 50, pendingShot * 14 + 70);
			drawTextColored(getShotDescription(pendingShot), 54, 180,
				Color.rgb(0, 0, 0));
		}
	}

	/**
	 * Keeps the ball inside the playable box: x from 5400 to 18600, depth at least 4200 and height
	 * at most 3300. Negative rates drop to zero, and then state 21 starts from frame 0.
	 */
	private void clampValues() {
		dropSpeed = dropSpeed <= 0 ? 0 : dropSpeed;
		dropAccel = dropAccel <= 0 ? 0 : dropAccel;
		gravity = gravity <= 0 ? 0 : gravity;
		launchVelocityZ = launchVelocityZ <= 0 ? 0 : launchVelocityZ;
		ballX = ballX >= 18600 ? 18600 : ballX;
		ballX = ballX <= 5400 ? 5400 : ballX;
		ballY = ballY <= 4200 ? 4200 : ballY;
		ballHeight = ballHeight >= 3300 ? 3300 : ballHeight;
		frameCount = 0;
		gameState = 21;
		keeperPose = 0;
		showMessage(2, "");
	}

	/**
	 * Returns the widest line. A trailing newline adds an empty last line of width 0.
	 */
	private int measureText(String text) {
		int maxWidth = 0;
		int nl;
		int lastNL = 0;
		while ((nl = text.indexOf('\n', lastNL)) != -1) {
			String currentLine = text.substring(lastNL, nl);
			int lineWidth = canvasRenderer.stringWidth(currentLine);
			maxWidth = lineWidth >= maxWidth ? lineWidth : maxWidth;
			lastNL = nl + 1;
		}
		// final line
		String lastLine = text.substring(lastNL);
		int lineWidth = canvasRenderer.stringWidth(lastLine);
		maxWidth = lineWidth >= maxWidth ? lineWidth : maxWidth;
		return maxWidth;
	}

	/**
	 * Fits a virtual 240x368 portrait or 400x240 landscape canvas inside the surface and rebuilds
	 * the canvas and renderer at that size. For example, 720x1280 in portrait has ratio 177, which
	 * is at least 168, so calcHeight 1104 leaves adHeight 88, offsetY 88 and scale 3.0. 1280x720
	 * in landscape gives calcWidth 1200, offsetX 40 and scale 3.0.
	 */
	private void createSurface(int newWidth, int newHeight) {
		Log.i("MyTrace", "createSurface is called!");
		Log.i("MyTrace", "width = " + newWidth + " height = " + newHeight);
		topPanelHeight = 0;
		bottomPanelHeight = 128;
		buttonScale = 100;
		rightPanelWidth = 60;
		// On this model the reported size is replaced by the surfaceWidth and surfaceHeight kept from the
		// previous call.
		if (Build.MODEL.indexOf("Kindle Fire") >= 0) {
			newWidth = (int) surfaceWidth;
			newHeight = (int) surfaceHeight;
		}
		// Swap width and height so they match the orientation the game asked for, whatever the
		// surface reported.
		if (isPortrait && newWidth > newHeight || !isPortrait && newWidth < newHeight) {
			int tmpWidth = newHeight;
			newHeight = newWidth;
			newWidth = tmpWidth;
		}
		float scaleFactor;
		int offsetX, offsetY, canvasHeight;
		if (newWidth < newHeight) {
			// portrait
			int ratio = newHeight * 100 / newWidth;
			int calcHeight = newWidth * 368 / 240;
			int adHeight;
			if (calcHeight <= newHeight) {
				scaleFactor = newWidth / 240.0F;
				if (ratio >= 168) {
					adHeight = (newHeight - calcHeight) / 2;
					newHeight -= adHeight;
					offsetY = adHeight;
				} else {
					adHeight = 0;
					offsetY = 0;
				}
				offsetX = 0;
			} else {
				int calcWidth = newHeight * 240 / 368;
				offsetX = (newWidth - calcWidth) / 2;
				scaleFactor = calcWidth / 240.0F;
				adHeight = 0;
				offsetY = 0;
			}
			canvasHeight = newHeight + adHeight;
			if (isVirtualKeyScreen) {
				topPanelHeight = 86;
				bottomPanelHeight = 42;
			} else if (inputLocked) {
				topPanelHeight = 64;
				bottomPanelHeight = 64;
			}
			Log.i("MyTrace", "y = " + offsetY + " adheight = " + adHeight + " height = " + canvasHeight);
			leftPanelOffset = 0;
			offsetDy = topPanelHeight;
			virtualWidth = 240;
		} else {
			// landscape
			if (Build.MODEL.indexOf("Kindle Fire") >= 0) {
				newHeight -= 20;
			}
			int calcWidth = newHeight * 400 / 240;
			if (calcWidth <= newWidth) {
				offsetX = (newWidth - calcWidth) / 2;
				scaleFactor = newHeight / 240.0F;
				offsetY = 0;
			} else {
				int calcHeight = newWidth * 240 / 400;
				offsetY = (newHeight - calcHeight) / 2;
				scaleFactor = calcHeight / 240.0F;
				offsetX = 0;
			}
			canvasHeight = newHeight;
			leftPanelOffset = 100;
			offsetDy = 0;
			virtualWidth = 400;
		}
		Log.i("MyTrace", "x = " + offsetX + " y = " + offsetY + " width = " + newWidth + " height = " + canvasHeight);
		this.offsetX = offsetX;
		originY = offsetY;
		this.scaleFactor = scaleFactor;
		this.surfaceWidth = newWidth;
		this.surfaceHeight = canvasHeight;
		// The old canvas and renderer are no longer referenced from these fields when the new
		// bitmap is allocated.
		canvasBitmap = null;
		canvasRenderer = null;
		FreeKickView.renderer = null;
		Sprite sprite = canvasBitmap = Sprite.create(newWidth, canvasHeight);
		Renderer created = new Renderer(sprite, surfaceHolder, activity);
		FreeKickView.renderer = created;
		canvasRenderer = created;
		created.setTransform(this.offsetX, originY, leftPanelOffset, offsetDy, this.scaleFactor);
		Log.i("MyTrace", "andOrigX = " + this.offsetX + " andOrigY = " + originY + " andScreenX = "
				+ leftPanelOffset + " andScreenY = " + offsetDy);
		// Set only after the renderer exists, so the loop never draws without one.
		running = true;
	}

	// Overwrites the record with the given number of zero bytes.
	private void resetRecord(int recordId, int size, int flags) {
		try {
			DataOutputStream stream = SaveStore.beginWrite("" + recordId, flags);
			while (size-- > 0) {
				stream.writeByte(0);
			}
			stream.close();
			SaveStore.flushBuffer();
		} catch (Exception e) {
		}
	}

	private void drawBevelBox(int x, int y, int w, int h) {
		drawFilledRect(x, y, w, h, Color.rgb(221, 221, 255));
		drawTrace(x, y, w, h, Color.rgb(0, 0, 0));
		drawTrace(x + 1, y + 1, w - 2, h - 2, Color.rgb(170, 170, 170));
	}

	private void drawColoredRect(int x, int y, int w, int h, int color) {
		renderer.setColor(color);
		renderer.fillRect(x, y, w, h);
	}

	/**
	 * Only the pad direction ids (0 to 3 and 29 to 32) start a drag; any release ends it.
	 */
	private void setTouchState(int id, int target, boolean pressed) {
		if (pressed) {
			switch (id) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 29:
			case 30:
			case 31:
			case 32:
				touchDown = true;
				touchTarget = target;
				break;
			default:
				break;
			}
		} else {
			touchDown = false;
		}
	}

	private void setButtonLabel(int id, String text) {
		int slot = indexOfSlot(id);
		if (slot < 0) {
			return;
		}
		buttonLabels[slot] = new StringBuffer(text);
	}

	/**
	 * Centred in the 240 px virtual width, with 14 px per wrapped line plus padding for the OK
	 * row.
	 */
	private void showMessageBox(String message, int y, int w) {
		int x = (240 - w) / 2;
		int lines = countChar(wrapText(message, w), '\n') + 1;
		int h = lines * 14;

		drawFramedBox(x - 8, y - 4, w + 16, h + 24);
		drawCenteredTextWidth(message, y, Color.rgb(0, 0, 0), w);
		y += 4 + h;
		drawCenteredText(" OK ", y, Color.rgb(0, 0, 0), Color.rgb(128, 128, 255));

		stopLoading();
		showOkButton(y);
	}

	private void drawTextColored(String text, int x, int y, int color) {
		canvasRenderer.setColor(color);
		drawWrappedText(text, x, y);
	}

	private void drawTextBoxColored(String text, int x, int y, int color, int width) {
		canvasRenderer.setColor(color);
		drawTextBox(text, x, y, width);
	}

	private void drawProfileScreen(boolean newTeam) {
		String title = newTeam ? "NEW TEAM" : "TEAM PROFILE";
		boolean showSelect = false;
		// The opponent choice appears only at the first kick (stageNumber 1) once highestTier is
		// at least 1.
		if (stageNumber == 1 && highestTier >= 1) {
			title = "SELECT OPPONENT";
			showSelect = true;
		}
		drawBase();
		drawLabel(title, 10, 10, true);
		drawCenteredText(teamInfos[opponentTier][0], 38, Color.rgb(0, 0, 255));
		if (showSelect) {
			stopLoading();
			drawSideArrow(60, 44, Color.rgb(0, 0, 255), 0);
			drawSideArrow(180, 44, Color.rgb(0, 0, 255), 1);
		}
		drawFilledRect(40, 54, 160, 80, Color.rgb(170, 170, 204));
		drawCenteredText("Goalkeeper Profile", 58, Color.rgb(0, 0, 146));
		drawRankLabel("Power", keeperPower, 74);
		drawRankLabel("Jump", keeperJump, 88);
		drawRankLabel("Speed", keeperSpeed, 102);
		drawRankLabel("Skill", keeperSkill, 116);
		drawCenteredText("Wall Size: " + teamStats[opponentTier][0], 140, Color.rgb(0, 0, 0));
		drawCenteredTextWidth(teamInfos[opponentTier][1], 168, Color.rgb(0, 0, 0), 170);
	}

	private void drawOutcomeScene() {
		drawBase();
		drawGoalTopAndNet();
		drawKeeper();
		drawWall(0);
		drawWall(1);
		drawBallShadow();
		drawKicker();
		drawCenteredLabel(outcomeLabel);
	}

	/**
	 * Positions are in hundredths of a pixel, 12000 being the centre of the 240-wide field, and
	 * each wall member is 14 px wide.
	 */
	private void setupKick() {
		if (indirectKicksOff) {
			directKick = true;
		} else {
			directKick = randomBelow(100) < 75;
		}
		keeperX = 12000;
		keeperY = 6000;
		kickSpotX = (randomBelow(160) + 40) * 100;
		ballX4 = 24000;
		keeperPose = 0;
		loadFormation();
		int wallSize = teamStats[opponentTier][0];
		int firstCount;
		int firstX;
		int secondCount;
		int secondX;
		boolean sameDepth;
		// Example: wall size 5 gives second 2 and first 3. Order 0 shifts the first part 4 px left
		// and starts the second 4 px after it, leaving an 8 px gap.
		if (wallSize >= 5 && randomBelow(2) == 0) {
			// wall split in two parts with a gap
			secondCount = wallSize / 2;
			firstCount = wallSize % 2 + secondCount;
			secondWall = true;
			int order = randomBelow(2);
			int span = wallSize - 1;
			// randomBelow stays above zero only for wall sizes up to 9 (120 - 8*14 = 8).
			firstX = (randomBelow(120 - span * 14) + 60) * 100;
			if (order == 0) {
				firstX -= 400;
				secondX = firstCount * 14 * 100 + firstX + 400;
			} else {
				secondX = firstX - 400;
				firstX = secondCount * 14 * 100 + secondX + 400;
			}
			sameDepth = false;
		} else if (wallSize < 5 || randomBelow(3) != 0) {
			// single wall
			int margin = (4 - wallSize) * 15;
			if (wallSize >= 5) {
				margin = 0;
			}
			secondWall = false;
			firstX = (margin + 60 + randomBelow(120 - margin * 2 - (wallSize - 1) * 14)) * 100;
			firstCount = wallSize;
			secondCount = 0;
			secondX = 0;
			sameDepth = false;
		} else {
			// two parts side by side on the same line
			secondCount = wallSize / 2;
			firstCount = wallSize % 2 + secondCount;
			secondWall = true;
			int span = wallSize - 1;
			// Each side moves 11 px outward, leaving a 22 px gap on one line.
			firstX = (randomBelow(120 - span * 14) + 60) * 100 - 1100;
			secondX = firstCount * 14 * 100 + firstX + 1100;
			sameDepth = true;
		}

		this.wallSize[0] = firstCount;
		// The wall shifts a third of the kick point's offset from centre.
		wallX[0] = firstX + (kickSpotX - 12000) / 3;
		wallY[0] = 15500 - randomBelow(25) * 100;
		if (secondWall) {
			this.wallSize[1] = secondCount;
			wallX[1] = secondX + (kickSpotX - 12000) / 3;
			wallY[1] = 11500 - randomBelow(15) * 100;
			if (sameDepth) {
				// Parts on the same line share the first part's depth.
				wallY[1] = wallY[0];
			}
		}
		isLeftSide = randomBelow(2) == 0;
		angle = isLeftSide ? 220 : 20;
		cameraY = 165;
		if (directKick) {
			int startX = kickSpotX;
			ballX = startX;
			ballY = 19500;
			ballHeight = 0;
			// The auto-aim start point sits 30 px to one side of the kick spot, chosen by
			// facingRight.
			if (facingRight) {
				startX -= 3000;
			} else {
				startX += 3000;
			}
			kickSpotX = startX;
		} else {
			int startX = angle * 100;
			if (isLeftSide) {
				startX -= 4;
			} else {
				startX += 4;
			}
			ballX = startX;
			ballY = cameraY * 100 - 4;
			ballHeight = 0;
		}
		aimLineX = 120;
		aimLineY = 195;
		int team = opponentTier;
		// Team data is reloaded only when the team changes; loadedTier holds the last loaded team.
		if (team != loadedTier) {
			loadedTier = team;
			gameState = 15;
			loadTeamData();
		} else {
			gameState = 16;
		}
		inMenu = true;
		lastKick = false;
		kickerRunning = false;
		hitPostOrBar = false;
		nearPost = false;
		goalScored = false;
		confirmPending = false;
		hitWall = false;
		ballCaught = false;
		keeperDeflected = false;
		missedGoal = false;
		ballInGoalMouth = false;
		soundOn = false;
		holdFrames = 0;
		waitTimer = 0;
		updateAim();
	}

	/**
	 * The base is -0.75 of aimHeight and tapers above 5000. For example, 10000 gives -7500 + 1500
	 * = -6000, which is then scaled by basePower/7500. Modes 1 and 3 take a further 500 off.
	 */
	private int computeLiftVelocity(int shotAngle, int shotMode, int basePower) {
		int base = -aimHeight * 75 / 100;
		int result = base;
		if (aimHeight > 5000) {
			result = base - (aimHeight - 5000) * base / 25000;
		}
		result = result * basePower / 7500;
		if (currentShot == 1 || currentShot == 3) {
			result -= 500;
		}
		return result;
	}

	/**
	 * Exact bounds are tried first, so a direct hit beats a near miss on a neighbour. The loose
	 * pass widens the bounds by 12 px sideways, 4 px above and 6 px below. Within a pass the first
	 * entry in the table wins, and -1 means no hit.
	 */
	private int findHitIndex(int touchX, int touchY, boolean loose) {
		if (gameState == entryOwnerState) {

			if (buttonEnabled[0]) {
				int index = 0;
				while (index < entryCount) {
					if ((hitX[index] - 4 <= touchX)
							&& (touchX <= hitX[index] + hitWidth[index] + 4)
							&& (hitY[index] <= touchY)
							&& (touchY <= hitY[index] + hitHeight[index] + 2)) {
						return hitIds[index];
					}
					index += 1;
				}

				if (loose) {
					index = 0;
					while (index < entryCount) {
						if ((hitX[index] - 12 <= touchX)
								&& (touchX <= hitX[index] + hitWidth[index] + 12)
								&& (hitY[index] - 4 <= touchY)
								&& (touchY <= hitY[index] + hitHeight[index] + 6)) {
							return hitIds[index];
						}
						index += 1;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * The flag is appended only when a query string already exists. The body is decoded as
	 * Shift_JIS, and a null or undecodable response yields "".
	 */
	private String fetchText(String url) {
		if (url.indexOf("?") >= 0) {
			url += "&android=on";
		}
		byte[] buf = fetchPage(url);
		try {
			return new String(buf, 0, buf.length, "SJIS");
		} catch (Exception e) {
			return "";
		}

	}

	private String getControlLabel(boolean portrait) {
		String label;
		if (portrait) {
			label = "\u7e26\u5411\u304d\u8868\u793a\uff08\u30ac\u30e9\u30b1\u30fc\u98a8\u64cd\u4f5c\uff09";
			switch (orientation) {
			case 1:
				label = "\u6a2a\u5411\u304d\u8868\u793a\u3067\u30d7\u30ec\u30a4";
				break;
			case 2:
				// optionFlags doubles as a flag word here: bits 0x100 and 0x200 choose the label.
				if ((optionFlags & 0x200) == 0) {
					label = "\u7e26\u5411\u304d\u8868\u793a\u3067\u30d7\u30ec\u30a4";
				}
				break;
			case 4:
				break;
			case 6:
				if (hasExtraKeys) {
					label = "\u5834\u9762\u306b\u5fdc\u3058\u3066\u81ea\u52d5\u56de\u8ee2\u8868\u793a";
				} else {
					label = "\u5834\u9762\u306b\u5fdc\u3058\u3066\u81ea\u52d5\u56de\u8ee2\u8868\u793a\uff08\u63a8\u5968\uff09";
				}
				break;
			// Unlisted orientations get an empty label, while 4 keeps the default.
			default:
				label = "";
				break;
			}
		} else {
			if ((optionFlags & 0x100) != 0 && !hasExtraKeys) {
				label = "\u30bf\u30c3\u30c1\u64cd\u4f5c\uff08\u63a8\u5968\uff09";
			} else if ((optionFlags & 0x200) != 0 && hasExtraKeys) {
				label = "\u30ac\u30e9\u30b1\u30fc\u98a8\u64cd\u4f5c\uff08\u63a8\u5968\uff09";
			} else {
				label = "\u30ad\u30fc/\u30bf\u30c3\u30c1\u64cd\u4f5c\u4f75\u7528";
			}
		}
		return label;
	}

	private void showOkButton(int y) {
		int okWidth = renderer.stringWidth(" OK ") + 8 + getDefaultValue(36);

		addDialogEntry(y, okWidth);

	}

	private void refreshHud(int x, int y) {
		drawMessageBox();
	}

	private void drawGradient(int x, int y, int w, int h) {
		// The band height divides h evenly, so bands end exactly at y + h. For example, h=80 uses
		// 4 px bands whose red and green fall from 111 to 35 with blue fixed at 223. h=0 draws
		// nothing.
		int step = h >= 80 && h % 4 == 0 ? 4 : (h >= 40 && h % 2 == 0 ? 2 : 1);
		for (int dh = 0; dh < h; dh += step) {
			int col = ((h - dh) * 79 / h) + 32;
			drawFilledRect(x, y, w, step, Color.rgb(col, col, 223));
			y += step;
		}
	}

	private void drawFilledRect(int x, int y, int w, int h, int color) {
		canvasRenderer.setColor(color);
		canvasRenderer.fillRect(x, y, w, h);
	}

	/**
	 * Only slots 1 and 2 are handled. Unchanged text returns early without raising the pending
	 * flag, and empty text hides the button instead of labelling it.
	 */
	private void updateTextSlot(int slot, String text) {
		markSlotText(slot, text);
		String formatted = filterQuitLabel(slot, text);
		int buttonId;
		switch (slot) {
		case 1:
			if (softKey1Text.toString().equals(formatted)) return;
			softKey1Text = new StringBuffer(formatted);
			softKey1Pending = true;
			buttonId = 5;
			break;
		case 2:
			if (softKey2Text.toString().equals(formatted)) return;
			softKey2Text = new StringBuffer(formatted);
			softKey2Pending = true;
			buttonId = 6;
			break;
		default:
			return;
		}
		if (indexOfSlot(buttonId) < 0) return;
		if (!formatted.equals("")) {
			setSlotEnabled(buttonId, true);
			setButtonLabel(buttonId, formatted);
		} else {
			setSlotEnabled(buttonId, false);
		}
	}

	private void drawWrappedText(String text, int x, int y) {
		int lineEnd;
		int lineStart = 0;
		// The first baseline sits a font height minus the descent below y, and each line adds a
		// font height plus 2.
		y += canvasRenderer.getFontHeight() - canvasRenderer.getFontDescent();
		while ((lineEnd = text.indexOf('\n', lineStart)) != -1) {
			String currentLine = text.substring(lineStart, lineEnd);
			canvasRenderer.drawString(currentLine, x, y);
			lineStart = lineEnd + 1;
			y += canvasRenderer.getFontHeight() + 2;
		}
		// final line
		String lastLine = text.substring(lineStart);
		canvasRenderer.drawString(lastLine, x, y);

	}

	private void drawCenteredText(String text, int y, int color, int bgColor) {
		int x = (240 - measureText(text)) / 2;
		drawLabelledText(text, x, y, color, bgColor);
	}

	private void drawAimScene() {
		drawBase();
		drawGoalTopAndNet();
		// The black aim line goes under the sprites and the yellow one over them, raised by
		// aimHeight/100.
		if (!inMenu) {
			canvasRenderer.setColor(Color.rgb(0, 0, 0));
			canvasRenderer.drawLine(aimLineX, aimLineY, aimTargetX / 100, 50);
		}
		drawKeeper();
		drawWall(0);
		drawWall(1);
		drawBallShadow();
		drawKicker();
		if (!inMenu) {
			canvasRenderer.setColor(Color.rgb(255, 255, 0));
			canvasRenderer.drawLine(aimLineX, aimLineY, aimTargetX / 100, 50 - aimHeight / 100);
		}
		drawBallBody();
		boolean rightHalf = directKick ? aimLineX >= 120 : kickSpotX / 100 >= 120;
		drawAngleGauge(rightHalf);
		if (inMenu) {
			drawStageBanner();
			if (gameState == 17 && !directKick) {
				drawCenteredLabel(2);
			}
		}
	}

	/**
	 * returnState keeps the interrupted state so it can be resumed.
	 */
	private void startCalibration() {
		calibrationTaps = 0;
		returnState = this.gameState;
		this.initDone = false;
		gameState = -10340;
		redrawRequested = true;

	}

	/**
	 * While a pad button is held, a touch within 100 px of its centre snaps to the nearest of
	 * eight points, 40 px out straight or 28 px out diagonally, which is about the same radius.
	 */
	private int hitTestButton(int x, int y, int index) {
		if (!buttonEnabled[index]) {
			return -1;
		}
		int hit = findHitObject(x, y, index);
		if (hasPad && isKickPhase()) {
			boolean padDirection = hit == 0 || hit == 1 || hit == 2 || hit == 3
					|| hit == 29 || hit == 30 || hit == 31 || hit == 32;
			if (padDirection && !touchDragging[index]) {
				return hit;
			}
			if (touchDown && touchTarget == index) {
				int centerX = buttonBaseX + padWidth / 2 - leftPanelOffset;
				int centerY = buttonBaseY + padHeight / 2 - offsetDy;
				int distX = centerX - x;
				if (distX < 0) {
					distX = -distX;
				}
				int distY = centerY - y;
				if (distY < 0) {
					distY = -distY;
				}
				if (distX <= 100 && distY <= 100) {
					// snap to the nearest of the eight pad directions
					int[][] padPoints = new int[][] {
							{ centerX, centerY - 40, 0 },
							{ centerX, centerY + 40, 1 },
							{ centerX - 40, centerY, 2 },
							{ centerX + 40, centerY, 3 },
							{ centerX - 28, centerY - 28, 29 },
							{ centerX + 28, centerY - 28, 30 },
							{ centerX - 28, centerY + 28, 31 },
							{ centerX + 28, centerY + 28, 32 } };
					// On a tie the earlier entry wins, because the compare is strict.
					int nearestDistance = 1073741823;
					for (int i = 0; i < 8; i++) {
						int dx = x - padPoints[i][0];
						int dy = y - padPoints[i][1];
						int distance = dx * dx + dy * dy;
						if (nearestDistance > distance) {
							hit = padPoints[i][2];
							nearestDistance = distance;
						}
					}
					return hit;
				}
				// Moving beyond the 100 px box ends the drag.
				touchDown = false;
			}
		}
		return hit;
	}

    private void drawSpacer(int index) {
    }

    private void drawStatusLabel(int index, int y) {
        int action = menuActions[index];

        String value;
        String label;
        switch (action) {
            case 0:
                value = enabledLabel();
                label = "時計表示";
                break;
            case 1:
                value = controlSideLabel();
                label = "サブキー位置";
                break;
            case 2:
                // "(#)" is appended to the label while isPaused is set.
                label = new StringBuilder()
                        .append("画面スリープ")
                        .append(isPaused ? "(#)" : "").toString();
                value = deviceModeLabel();
                break;
            case 3:
                value = getDisplaySetting();
                label = "\uff85\uff8b\uff9e\uff79\uff9e\uff70\uff7c\uff6e\uff9d\uff8a\uff9e\uff70";
                break;
            case 4:
                label = "タッチ位置";
                value = "調整する";
                break;
            default:
                value = "";
                label = "";
        }

        drawShadowedText(label, 28, y + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        addMenuItem(128, y, 80, 22, index, value);
    }

    // Draws a small arrow made of five bars, pointing left (0) or right (1).
    private void drawSwoosh(int x, int y, int color, int direction) {
        // A direction other than 0 or 1 draws all five bars at the same x, which shows only the
        // tallest bar.
        int step;
        if (direction == 0) {
            step = -2;
        } else if (direction == 1) {
            step = 2;
        } else {
            step = 0;
        }

        drawFilledRect(x, y - 5, 2, 10, color);
        x += step;
        drawFilledRect(x, y - 4, 2, 8, color);
        x += step;
        drawFilledRect(x, y - 3, 2, 6, color);
        x += step;
        drawFilledRect(x, y - 2, 2, 4, color);
        x += step;
        drawFilledRect(x, y - 1, 2, 2, color);
    }

    private void setSlot(int index, int level, boolean valid) {
        timerPeriods[index] = level;
        timerRepeats[index] = valid;
    }

    private void showMessage(int slot, String text) {
        updateTextSlot(slot, text);
        flushStatusPanels();
    }

    private void openUrl(String url) {
        // An empty URL opens nothing.
        if (url.length() <= 0) {
            return;
        }
        String target = this.replaceAll(url, "//pt.studio.example/", "//android.studio.example/store/");
        // A bare store root is sent to the site root instead.
        Uri uri = Uri.parse(target.equals("http://android.studio.example/") || target.equals("https://android.studio.example/")
                ? "https://studio.example/" : target);
        this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    private void drawCenteredText(String text, int y, int color) {
        // Centres on a 240-wide layout. Text wider than 240 gets a negative x.
        int x = (240 - measureText(text)) / 2;
        this.drawTextColored(text, x, y, color);
    }

    private void drawCenteredTextWidth(String text, int y, int color, int width) {
        this.drawTextBoxColored(text, (240 - width) / 2, y, color, width);
    }

    private boolean isAllowed(boolean value) {
        return true;
    }

    private void showStartMenu() {
        this.updateTextSlot(1, "CHOOSE\nSHOT");
        this.updateTextSlot(2, "MENU");
        this.flushStatusPanels();
    }

    private void resetKickVector() {
        int targetX;
        int targetY;
        if (directKick) {
            // Auto aim ignores the velocity and aims 200 units ahead in the facing direction, on
            // the ball's base line.
            targetX = ballX + (facingRight ? 200 : -200);
            targetY = ballY;
        } else {
            int scale = 16;
            int shift;
            if (facingRight) {
                if (isLeftSide) {
                    if (currentShot == 5) {
                        shift = -800;
                    } else {
                        shift = 0;
                    }
                } else if (currentShot == 5) {
                    scale = 18;
                    shift = -600;
                } else {
                    scale = 18;
                    shift = 0;
                }
            } else if (isLeftSide) {
                if (currentShot == 5) {
                    shift = 600;
                } else {
                    shift = 0;
                }
            } else if (currentShot == 5) {
                scale = 18;
                shift = 800;
            } else {
                scale = 18;
                shift = 0;
            }

            // The target is the ball base plus the velocity scaled by 16 or 18, then shifted for
            // shot 5. For example, ballX = 1000, velocityX = 10, scale 18 and shift -600 give
            // targetX = -600 + 1000 + 180 = 580.
            targetX = shift + (ballX + velocityX * scale);
            targetY = ballY + velocityY * scale;
        }

        aimSlope = 100;
        // kickAngle is the horizontal travel per 100 units of vertical travel, with aimSlope fixed at
        // 100 as the scale. For example, targetX - kickerX = 300 and kickerY - targetY = 600 give
        // kickAngle = 50.
        kickAngle = (targetX - kickerX) * 100 / (kickerY - targetY);
        angleX = 0;
        frameCount = 0;
        kickerRunning = true;
    }

    private int getTouchZone(int zone) {
        return -1;
    }

    private int getHudY(int zone, int offset) {
        int position = this.getTouchZone(zone);
        // A position of -3 measures from the bottom (240 - offset - 50). Positions -2 and -1 use
        // offset + 136. Any other position is added to offset.
        return position != -3 ? (position != -2 && position != -1 ? offset + this.getTouchZone(zone) : offset + 136) : 240 - offset - 50;
    }

    // Returns the id of the control under the touch point, or -1 when nothing is hit.
    private int findHitObject(int touchX, int touchY, int slot) {
        // The hit tests run in priority order and the first match wins. This rectangle uses raw
        // touch coordinates and is tested before the panel offsets are added.
        if (this.hasRect) {
            int rectLeft = this.rectX;
            int rectRight = rectLeft + this.rectWidth;
            int rectTop = this.rectY;
            if (this.inRect(rectLeft, rectRight, rectTop, rectTop + this.rectHeight, touchX, touchY)) {
                return 7;
            }
        }
        int x = touchX + this.leftPanelOffset;
        int y = touchY + this.offsetDy;

        if (this.hasKeeper) {
            int keeperLeft = this.buttonBaseX;
            int keeperMiddle = keeperLeft + this.scaleByDensity(47);
            int keeperTop = this.buttonBaseY - this.scaleByDensity(20);
            // Top and bottom start from the same value, and the height comes from the scaled 134.
            // The left 47 units return 2 and the span from 47 to 96 returns 3, each gated by
            // slotShown.
            int keeperBottom = this.buttonBaseY - this.scaleByDensity(20);
            if (this.inRect(keeperLeft, keeperMiddle, keeperTop, this.scaleByDensity(134) + keeperBottom, x, y) && this.slotShown[2]) {
                return 2;
            }

            int secondLeft = this.scaleByDensity(47) + this.buttonBaseX;
            int secondRight = this.scaleByDensity(96) + this.buttonBaseX;
            int secondTop = this.buttonBaseY - this.scaleByDensity(20);
            int secondBottom = this.buttonBaseY - this.scaleByDensity(20);
            if (this.inRect(secondLeft, secondRight, secondTop, this.scaleByDensity(134) + secondBottom, x, y) && this.slotShown[3]) {
                return 3;
            }
        }

        // Once a hit in the loop below sets hitKeeperAlready, this padded pass is skipped on every
        // later call.
        if (!this.hitKeeperAlready) {
            for (int n = 0; n < this.slotMax; n++) {
                int kind = this.objectKinds[n];
                int topPad = -2;
                // Padding rules: topPad is -2 only for kind 1, bottomPad is -2 only for kind 0,
                // and landscape kinds 19 to 28 use bottomPad 2.
                int bottomPad = kind == 0 ? -2 : 8;
                if (kind != 1) {
                    topPad = 0;
                }
                if (!this.isPortrait && 19 <= kind && kind <= 28) {
                    bottomPad = 2;
                }
                int rightPad = 6;
                // Portrait adds no right padding. In landscape, right of x 200 the padding is 24,
                // except kinds 5 and 6 keep 6 while hasBonus is set. Elsewhere it is 8 for kind 11
                // and 0 otherwise.
                if (!this.isPortrait) {
                    int narrowPad = kind == 11 ? 8 : 0;
                    if (200 < x) {
                        if (!this.hasBonus || kind != 5 && kind != 6) {
                            rightPad = 24;
                        }
                    } else {
                        rightPad = narrowPad;
                    }
                } else {
                    rightPad = 0;
                }

                int objectLeft = this.slotDrawX[n];
                int objectRight = this.slotDrawX[n] + this.objectWidth[n];
                if (this.inRect(objectLeft, this.scaleByDensity(rightPad) + objectRight,
                        this.objectY[n] + this.scaleByDensity(topPad),
                        this.objectY[n] + this.objectHeight[n] + this.scaleByDensity(bottomPad), x, y)
                        && this.slotShown[n]) {
                    return this.objectKinds[n];
                }
            }
        }

        for (int n = 0; n < this.slotMax; n++) {
            int kind = this.objectKinds[n];
            boolean active;

            switch (kind) {
                case 4:
                    active = !this.isPortrait;
                    break;
                case 5:
                case 6:
                    active = !this.isPortrait && !this.hasBonus && this.isKickPhase();
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    active = !this.isPortrait && this.objectY[n] >= this.getHudY(kind, 0) + 88;
                    break;
                case 11:
                case 12:
                    active = true;
                    break;
                default:
                    active = false;
                    break;
            }

            // && binds first, so a hit counts when the slot is not pressable, or when it is
            // enabled and holds this kind.
            if (active && (!touchDragging[slot] || buttonEnabled[slot] && kind == itemType[slot])) {
                int left = this.slotDrawX[n];
                int right = this.slotDrawX[n] + this.objectWidth[n];
                int top = this.objectY[n];
                int bottom = this.objectY[n] + this.objectHeight[n];
                // Portrait grows the box by 32 raw units on every side. Landscape replaces the x
                // range with the left or right side strip.
                if (this.isPortrait) {
                    left -= 32;
                    top -= 32;
                    bottom += 32;
                    right += 32;
                } else if (left < 200) {
                    left = -this.scaleByDensity(32);
                    right = this.leftPanelOffset;
                    top -= this.scaleByDensity(16);
                    bottom += this.scaleByDensity(32);
                } else {
                    top -= this.scaleByDensity(16);
                    bottom += this.scaleByDensity(32);
                    left = this.leftPanelOffset + 240;
                    right = this.offsetDy + this.scaleByDensity(32);
                }

                if (this.inRect(left, right, top, bottom, x, y) && this.slotShown[n]) {
                    hitKeeperAlready = true;
                    return this.objectKinds[n];
                }
            }
        }

        if (this.hasPad) {
            int cornerSize = this.scaleByDensity(32);
            int edgeSize = this.scaleByDensity(26);
            // Corner ids 29 to 32 can only be returned in the kick phase (state 19).
            if (this.isKickPhase()) {
                if (this.inRect(this.buttonBaseX, this.buttonBaseX + cornerSize, this.buttonBaseY, this.buttonBaseY + cornerSize, x, y) && slotShown[2]) {
                    return 29;
                }

                if (this.inRect(this.buttonBaseX, this.buttonBaseX + cornerSize, this.buttonBaseY + this.padHeight - cornerSize + 4, this.buttonBaseY + this.padHeight + 4, x, y) && slotShown[2]) {
                    return 31;
                }

                if (this.inRect(this.buttonBaseX + this.padWidth - cornerSize, this.buttonBaseX + this.padWidth + 8, this.buttonBaseY, this.buttonBaseY + cornerSize, x, y) && slotShown[3]) {
                    return 30;
                }

                if (this.inRect(this.buttonBaseX + this.padWidth - cornerSize, this.buttonBaseX + this.padWidth + 8, this.buttonBaseY + this.padHeight - cornerSize + 4, this.buttonBaseY + this.padHeight + 4, x, y) && slotShown[3]) {
                    return 32;
                }
            }

            if (!this.isPortrait && !FreeKickE.isTablet) {
                if (this.inRect(-8, slotDrawX[2] + 20, this.objectY[2] - 8, objectY[2] + objectHeight[2] + 8, x, y) && slotShown[2]) {
                    return 2;
                }

                if (this.inRect(slotDrawX[3] + objectWidth[3] - 20, rightEdge, this.objectY[3] - 8, objectY[3] + objectHeight[3] + 8, x, y) && slotShown[3]) {
                    return 3;
                }
            } else {
                if (this.inRect(slotDrawX[2] - 4, slotDrawX[2] + 20, this.objectY[2] - 8, objectY[2] + objectHeight[2] + 8, x, y) && slotShown[2]) {
                    return 2;
                }

                if (this.inRect(slotDrawX[3] + objectWidth[3] - 20, slotDrawX[3] + objectWidth[3] + 4, this.objectY[3] - 8, objectY[3] + objectHeight[3] + 8, x, y) && slotShown[3]) {
                    return 3;
                }
            }

            if (this.inRect(this.slotDrawX[0] - 8, this.slotDrawX[0] + this.objectWidth[0] + 8, this.objectY[0], this.objectY[0] + 20, x, y) && slotShown[0]) {
                return 0;
            }

            if (this.inRect(this.slotDrawX[1] - 8, this.slotDrawX[1] + this.objectWidth[1] + 8, this.objectY[1] + this.objectHeight[1] - 20, this.objectHeight[1] + this.objectY[1], x, y) && slotShown[1]) {
                return 1;
            }

            // In portrait the upper bound is the fixed value 240 rather than one derived from
            // objectY.
            int upperTop = this.isPortrait ? 240 : this.objectY[0] - scaleByDensity(26);
            if (this.inRect(this.slotDrawX[0] - 24, this.slotDrawX[0] + this.objectWidth[0] + 24, upperTop, this.objectY[0] + edgeSize, x, y) && slotShown[0]) {
                return 0;
            }

            if (this.inRect(this.slotDrawX[1] - 24, this.slotDrawX[1] + this.objectWidth[1] + 24, this.objectY[1] + this.objectHeight[1] - edgeSize, this.objectY[1] + this.objectHeight[1] + 32, x, y) && slotShown[1]) {
                return 1;
            }

            // The same panel test as above, but starting at 40 instead of 47 and returning only 3.
            int panelLeft = scaleByDensity(40) + this.buttonBaseX;
            int panelRight = scaleByDensity(96) + this.buttonBaseX;
            int panelTop = this.buttonBaseY - scaleByDensity(20);
            int panelBottom = this.buttonBaseY - scaleByDensity(20);
            if (this.inRect(panelLeft, panelRight, panelTop, scaleByDensity(134) + panelBottom, x, y) && slotShown[3]) {
                return 3;
            }
        }

        return -1;
    }

    private void showInputDialog(String text) {
        // The flag blocks a second dialog. Either button clears it and records 2 for OK or 1 for
        // Cancel.
        if (inputDialogOpen) {
            return;
        }
        inputDialogOpen = true;
        (nameInput = new EditText(appContext)).setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Please input.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FreeKickView.this.inputDialogOpen = false;
                FreeKickView.this.pendingStatus = 2;
                // Listener callbacks run on the UI thread, so the text is copied out while the
                // EditText is still attached.
                FreeKickView.this.enteredText = FreeKickView.this.nameInput.getText().toString();
            }
        });
        final DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FreeKickView.this.inputDialogOpen = false;
                FreeKickView.this.pendingStatus = 1;
                FreeKickView.this.enteredText = "";
            }
        };
        builder.setNegativeButton("Cancel", cancel);
        // Back or a touch outside the dialog answers as Cancel does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        builder.setView(nameInput);
        builder.create();
        builder.show();
    }

    private void drawCenteredBox(String text, int y, int width) {
        this.drawTextBox(text, (240 - width) / 2, y, width);
    }

    private void drawTextBox(String text, int x, int y, int width) {
        text = this.wrapText(text, width);
        this.drawWrappedText(text, x, y);
    }

    private void advanceTurn(boolean scored) {
        this.showMessage(2, "");
        int value;
        if (scored) {
            // A point is added only on every fifth turn while score is below 100, and ballsLeft
            // is capped at 20.
            if (this.stageNumber % 5 == 0 && this.score < 100) {
                value = this.ballsLeft + 1;
                this.ballsLeft = value;
                this.ballsLeft = value >= 20 ? 20 : value;
            }

            ++this.score;
            ++this.consecutiveGoals;
            // With integer division this holds exactly when ballX < 9000, including every
            // negative value.
            if (this.ballX / 90 < 100) {
                ++this.leftGoalStreak;
            } else {
                this.leftGoalStreak = 0;
            }

            // This holds only when ballX >= 15150, because 15150 / 150 = 101 and 15149 / 150 =
            // 100.
            if (this.ballX / 150 > 100) {
                ++this.rightGoalStreak;
            } else {
                this.rightGoalStreak = 0;
            }

            // && binds tighter than ||, so these are four separate chances, tried in order and
            // stopping at the first hit. The number of randomBelow draws therefore varies. Fatigue
            // never rises above 2 here.
            if (this.nearPost && this.randomBelow(100) < 40 || this.goalScored && this.randomBelow(100) < 35 || this.randomBelow(100) < 5 || this.consecutiveGoals >= 6 && this.randomBelow(100) < 25) {
                value = this.hotLevel;
                if (value < 2) {
                    this.hotLevel = value + 1;
                }
            }

            // The order sets the priority: a pending confirm outranks a dive, a dive outranks a
            // goal, and so on.
            if (this.confirmPending) {
                this.outcomeLabel = 6;
            } else if (this.nearPost) {
                this.outcomeLabel = 5;
            } else if (this.goalScored) {
                this.outcomeLabel = 4;
            } else if (this.hitWall) {
                this.outcomeLabel = 7;
            } else if (!this.keeperDeflected) {
                this.outcomeLabel = 3;
            } else {
                this.outcomeLabel = 8;
            }

        } else {
            this.keeperPose = 7;
            this.consecutiveGoals = 0;
            // ballsLeft can reach zero or go below it. The check below turns that into keeper action
            // 1 ahead of every other miss outcome.
            this.ballsLeft--;

            value = this.leftGoalStreak;
            // After a miss both streak counters are clamped down to at most 2, not reset.
            this.leftGoalStreak = value >= 2 ? 2 : value;
            value = this.rightGoalStreak;
            this.rightGoalStreak = value >= 2 ? 2 : value;
            value = this.hotLevel;
            if (value > 0) {
                this.hotLevel = value - 1;
            }

            if (this.ballsLeft <= 0) {
                this.outcomeLabel = 1;
            } else if (this.specialMiss) {
                this.outcomeLabel = 10;
            } else if (this.hitWall) {
                this.outcomeLabel = 11;
            } else if (!this.keeperDeflected) {
                this.outcomeLabel = 9;
            } else {
                this.outcomeLabel = 12;
            }
        }

        // Energy grows each turn by shotSpeed / 1400 + 3 + hotLevel and never drops below 2. For
        // example, shotSpeed 2800 with hotLevel 1 adds 6.
        value = this.energy + (this.shotSpeed / 1400 + 3 + this.hotLevel);
        this.energy = value;
        this.energy = value > 2 ? value : 2;
        ++this.stageNumber;
        // A stored tier above 9 is dropped to 0 before taking the larger of it and the score tier.
        if (9 < this.opponentTier) {
            this.opponentTier = 0;
        }

        int tier;
        if (this.opponentTier > this.tierForScore(this.score)) {
            tier = this.opponentTier;
        } else {
            tier = this.tierForScore(this.score);
        }

        this.opponentTier = tier;
        // Tiers 10 to 12 leave highestTier unchanged. Other tiers only raise it, and never
        // above 9.
        switch (tier) {
            case 10:
            case 11:
            case 12:
                break;
            default:
                value = this.highestTier;
                if (tier <= value) {
                    tier = value;
                }

                this.highestTier = tier;
                this.highestTier = tier < 9 ? tier : 9;
                break;
        }
        // The state change comes last, after all turn counters are settled.
        this.gameState = 22;
    }

    private void drawStageBanner() {
        // The black box sits 2 units right and below the green one as a drop shadow.
        this.drawFilledRect(82, 57, 80, 20, BLACK);
        this.drawFilledRect(80, 55, 80, 20, Color.rgb(51, 170, 51));
        this.drawCentredText("STAGE " + stageNumber, 59, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void startStage() {

        // For example, shotSpeed 1500 gives 35 starting energy.
        this.energy = this.shotSpeed / 100 + 20;
        this.cheatsEnabled = false;

        // The save runs before the run counters below are reset.
        this.saveGame();

        this.resetCounter();

        this.score = 0;
        this.stageNumber = 1;
        this.ballsLeft = 5;
        this.hotLevel = 0;
        this.leftGoalStreak = 0;
        this.rightGoalStreak = 0;
        this.consecutiveGoals = 0;

        // Because && short-circuits, each randomBelow call happens only when its enabling flag is
        // on, so the number of draws depends on those flags. hiddenTeam12 also needs a further 10%
        // roll whenever hiddenTeam11 came up true.
        this.hiddenTeam10 = this.hiddenTeam10Enabled && this.randomBelow(100) < 8;
        this.hiddenTeam11 = this.hiddenTeam11Enabled && this.randomBelow(100) < 40;
        this.hiddenTeam12 = this.hiddenTeam12Enabled && this.randomBelow(100) < 30 && (!this.hiddenTeam11 || this.randomBelow(100) < 10);
        this.currentShot = 0;
        this.aimTargetX = 12000;
        this.aimHeight = this.shotAngles[0];
        this.loadedTier = -1;
        // score was just zeroed, so this is the score-0 tier.
        this.opponentTier = this.tierForScore(this.score);
        this.updateTextSlot(1, "");
        this.updateTextSlot(2, "SKIP");
        this.flushStatusPanels();
        this.canvasRenderer.beginFrame();

        // Eleven passes, from 10 down to 0, each holding a rules frame for 35 ms. Each pass ends
        // the open frame and begins the next, so a frame is open at the top of every pass.
        for (int remaining = 10; remaining >= 0; --remaining) {
            // Bit 0x80 of the input state skips the rules screen.
            if ((this.getInputState() & 128) != 0) {
                this.drawTransition(1);
                this.setupKick();
                return;
            }

            clearFlag(1);
            drawHowToPlay(remaining);

            this.canvasRenderer.endFrame();
            sleepMillis(35);
            this.canvasRenderer.beginFrame();

            clearFlag(1);
            startTimer(1);

            this.refreshScreen();
        }

        this.canvasRenderer.endFrame();
        // State 13 is reached only when the countdown runs out without a skip.
        this.gameState = 13;

    }

    private int findMarkerAt(int x, int y) {
        for (int n = 0; n < this.entryCount; ++n) {
            // Each marker accepts touches up to 12 units outside its box. Overlapping markers
            // resolve to the lowest index.
            if (this.hitX[n] - 12 <= x && x <= this.hitX[n] + this.hitWidth[n] + 12 && this.hitY[n] - 12 <= y && y <= this.hitY[n] + this.hitHeight[n] + 12) {
                return this.hitIds[n];
            }
        }
        return -1;
    }

    private void drawTextRight(String text, int right, int y, int color) {
        drawTextColored(text, right - canvasRenderer.stringWidth(text), y, color);
    }

    private boolean isBlockedZone(int zone) {
        return false;
    }

    /**
     * Decides a save from the vertical speed and keeperPower. Only the size of velocityY matters, so
     * its sign is dropped first.
     */
    private boolean shouldKeeperSave(boolean strict) {
        int speedY = this.velocityY;
        if (speedY <= 0) {
            speedY = -speedY;
        }
        boolean result = false;

        // Above 800, the amount past 800 competes against a draw bounded by keeperPower / 30 + 200.
        // For example, keeperPower 3000 gives a bound of 300, and speedY 950 puts 150 against it.
        if (speedY > 800 && speedY - 800 > this.randomBelow(this.keeperPower / 30 + 200)) {
            return false;
        }
        if (speedY < 800) {
            int prevDepth = this.prevBallY;
            int excess;
            if (prevDepth > 3400) {
                excess = prevDepth - 3400;
            } else {
                excess = 0;
            }

            // prevBallY holds the ball depth of the last drawn frame. Only a prevDepth above 3400
            // counts against the save. A speedY under 400 reduces that by 400 - speedY, then the
            // result is multiplied by 4. For example, prevDepth 3500 with speedY 300 gives
            // (100 - 100) * 4 = 0.
            int penalty = (speedY < 400 ? excess - (400 - speedY) : excess) * 4;
            int skill = this.keeperPower;
            // No early save is possible once the penalty reaches keeperPower / 5 + 50.
            if (penalty < skill / 5 + 50 && (speedY < this.randomBelow(skill / 5 + 50 - penalty) || this.randomBelow(speedY) < this.keeperPower / 35)) {
                return true;
            }
        }

        // The strict path divides by 150 instead of 115, so its fallback chance is lower. For
        // example, keeperPower 3000 gives a threshold of 20 against 26.
        if (strict) {
            return this.randomBelow(100) < this.keeperPower / 150 ? true : result;
        }
        return this.randomBelow(100) < this.keeperPower / 115 ? true : result;
    }

    private int[] getSlotOffset(int first, int second, int third) {
        return new int[2];
    }

    private void drawFrame() {

        // After the first frame, drawing is clipped to exclude the top 30 rows.
        if (frameCount > 0) {

            canvasRenderer.setClip(0, 30, 240, 240 - 30);
        }

        this.drawBase();
        this.drawGoalTopAndNet();
        this.drawKeeper();
        this.drawWall(0);
        this.drawWall(1);
        this.drawBallShadow();
        this.drawBallBody();
        this.drawKicker();
        // This records the base line used for this frame's drawing.
        lastBallBaseY = ballY;
    }


    /**
     * Sets up one kick from the current ball and target positions. It spends energy and moves to
     * state 20, but only when the ball lies within 1700 units on both axes.
     */
    private void prepareKick() {
        int dx;
        int dy;
        int aimDx;
        int aimDy;
        int power;
        int basePower;

        dx = ballX - kickerX;
        // The 800 offset shifts the vertical closeness test, so the window is not centred on
        // kickerY.
        dy = ballY - kickerY + 800;
        // (aimDx, aimDy) is the direction from the ball to the point (aimTargetX, 4500). It feeds
        // lookupAngle below.
        aimDx = aimTargetX - ballX;
        aimDy = 4500 - ballY;

        // only kick when the ball is near enough on both axes
        if ((dx > 0 ? dx : -dx) >= 1700) {
            return;
        }
        if ((dy > 0 ? dy : -dy) >= 1700) {
            return;
        }
        resumeSound();

        boostCount = boostStep = 0;

        // currentShot indexes a 7-slot array, so it must be 0..6. Any other value throws here before the
        // default case is reached.
        shotAngles[currentShot] = aimHeight;

        curveForce = curveAccel = 0;

        switch (currentShot) {
            case 0:
                basePower = 6550;
                dropSpeed = 7;
                dropAccel = 20;
                curveForce = -2;
                curveAccel = -6;
                launchVelocityZ = computeLiftVelocity(aimHeight, currentShot, 6550);
                gravity = 85;
                distanceParam = 700;
                break;
            case 1:
                basePower = 7050;
                dropSpeed = 25;
                dropAccel = 150;
                curveForce = -10;
                curveAccel = -28;
                launchVelocityZ = computeLiftVelocity(aimHeight, currentShot, 7050);
                gravity = 85;
                distanceParam = 700;
                break;
            case 2:
                basePower = 7050;
                dropSpeed = randomBelow(6) + 10;
                dropAccel = (dropSpeed * 3) / 2;
                curveForce = -20;
                curveAccel = -60;
                launchVelocityZ = computeLiftVelocity(aimHeight, currentShot, 7050);
                gravity = 85;
                distanceParam = 700;

                if (aimHeight > 5000) {
                    // Above 5000 this shrinks the drag magnitude toward zero. For aimHeight 8000,
                    // curveForce -20 becomes -10 and curveAccel -60 becomes -30. At 11000 both reach 0.
                    curveForce -= (curveForce * 2 * (aimHeight - 5000)) / 12000;
                    curveAccel -= (curveAccel * 2 * (aimHeight - 5000)) / 12000;
                }
                break;
            case 3:
                basePower = 8050;
                dropSpeed = 30;
                dropAccel = 180;
                curveForce = 0;
                curveAccel = 0;
                launchVelocityZ = computeLiftVelocity(aimHeight, currentShot, 8050);
                gravity = 85;
                distanceParam = 700;
                break;
            case 4:
                basePower = 12550;
                dropSpeed = 0;
                dropAccel = 0;
                curveForce = 0;
                curveAccel = 0;
                launchVelocityZ = computeLiftVelocity(aimHeight, currentShot, 12550);
                gravity = 85;
                distanceParam = 700;
                break;
            case 5:
                basePower = 8550;
                dropSpeed = 15;
                dropAccel = 50;
                curveForce = 18;
                curveAccel = 50;
                launchVelocityZ = computeLiftVelocity(aimHeight, currentShot, 8550);
                gravity = 85;
                distanceParam = 700;
                break;
            case 6:
                basePower = 11550;
                lastKick = true;
                dropSpeed = randomBelow(40) + 70;
                dropAccel = randomBelow(100) + 190;
                // Sign depends on the aimTargetX side: 260..309 below 12000, otherwise -260..-309.
                boostStep = aimTargetX < 12000 ? randomBelow(50) + 260 : -260 - randomBelow(50);
                // A lower shotControl damps the boost. For shotControl 5000, 300 becomes 300 -
                // 5000*300/15000 = 200. At shotControl 10000 it is unchanged.
                boostStep -= (10000 - shotControl) * boostStep / 15000;
                launchVelocityZ = computeLiftVelocity(aimHeight, currentShot, 11550);
                gravity = 85;
                distanceParam = 700;
                break;
            default:
                basePower = 0;
                break;
        }

        keeperGuessLeft = keeperGuessRight = false;

        if (rightGoalStreak > 3) {
            keeperGuessRight = randomBelow(70) <= 100;
        } else if (leftGoalStreak > 3) {
            keeperGuessLeft = randomBelow(70) <= 100;
        } else {
            keeperGuessRight = randomBelow(12) == 0;
            if (!keeperGuessRight)
                keeperGuessLeft = randomBelow(11) == 0;
        }

        if (ballX / 100 > 150 && randomBelow(2) == 0)
            keeperGuessLeft = false;
        if (ballX / 100 < 90 && randomBelow(2) == 0)
            keeperGuessRight = false;

        // Power starts at the shot's basePower minus 2000. A ball closer than the 1000 combined
        // half-distances adds power, a farther one removes it, and angleX adds 7 per unit. For
        // basePower 6550 with |dx| 600, |dy| 400 and angleX 0, the result is 4550 + 500 = 5050.
        power = basePower - 2000;

        power = power - ((dx > 0 ? dx : -dx) / 2 + (dy > 0 ? dy : -dy) / 2 - 1000) + angleX * 7;

        // Proportional loss past 5000. For aimHeight 7000 it is 2000/20000, about 10% less.
        if (aimHeight > 5000)
            power -= (aimHeight - 5000) * power / 20000;

        if (aimHeight > 7000) {
            curveForce = curveForce * (8000 - (aimHeight - 7000) - randomBelow(1000)) / 8000;
            curveAccel = curveAccel * (8000 - (aimHeight - 7000) - randomBelow(1000)) / 8000;
        }

        // Stat scaling: shotSpeed 10000 with hotLevel 0 leaves power as is, while shotSpeed 2000
        // removes 8000/80000 = 10%. Each hotLevel point subtracts 300 from the deficit term.
        power -= ((10000 - shotSpeed) - hotLevel * 300) * power / 80000;
        dropSpeed -= (10000 - shotControl - hotLevel * 300) * dropSpeed / 70000;
        dropAccel -= (10000 - shotControl - hotLevel * 300) * dropAccel / 70000;
        curveForce -= (10000 - shotControl - hotLevel * 300) * curveForce / 15000;
        curveAccel -= (10000 - shotControl - hotLevel * 300) * curveAccel / 15000;
        // lookupAngle returns a share out of 100, so 89 * 5000 / 1000 gives 445.
        velocityX = lookupAngle(aimDx, aimDy, 0) * power / 1000;
        velocityY = lookupAngle(aimDx, aimDy, 1) * power / 1000;

        if (shotAccuracy < 8000) {
            velocityX += randomBelow(10001 - shotAccuracy - hotLevel * 1000) / 500;
        }

        if (randomBelow(shotAccuracy + 1000 + hotLevel * 1000) < 100) {
            velocityX += randomBelow(10001 - shotAccuracy) / 100;
        }

        // Recorded here; the facing adjustments below change only velocityX, so this still equals
        // velocityY.
        launchSpeed = velocityY;

        // From here power no longer holds the kick power; it is reused as the facing sign, +1 or -1.
        if (facingRight) {
            power = 1;
        } else {
            // Mirrors dx so the sign tests below are relative to the facing side.
            dx *= -1;
            power = -1;
        }

        if (dx > 0) {
            velocityX += power * (dx > 0 ? dx : -dx) / 3;
        } else {
            if (dy > 0) {
                velocityX += power * (dx > 0 ? dx : -dx) / 15;
            } else {
                velocityX -= power * (dx > 0 ? dx : -dx) / 10;
            }
            if (curveForce < 0) {
                curveForce -= (dx > 0 ? dx : -dx) / 150;
                curveAccel -= (dx > 0 ? dx : -dx) / 50;
            }
        }

        // Drag was built for right-facing kicks, so it is mirrored last, after every scaling step.
        if (!facingRight) {
            curveForce *= -1;
            curveAccel *= -1;
        }

        frameCount = 0;
        ballStage = 0;
        curveTimer = 0;
        keeperStillFrames = 0;
        keeperMomentum = 0;
        // Energy is checked in beginKickMotion but only spent here, with the same
        // getShotCost(currentShot).
        energy -= getShotCost(currentShot);
        gameState = 20;
        showMessage(2, "SKIP");
        settleBall();
    }

    private int getCursorIndex(int cursor) {
        return -1;
    }

    /**
     * Returns the option row under (x, y), or -1 when the grid is inactive, the point is outside,
     * or the row is disabled. Rows are stacked vertically from gridTop.
     */
    private int findTouchedCell(int x, int y) {
        if (gameState != gridOwnerState || !buttonEnabled[0]) {
            return -1;
        }

        if (!(gridX <= x && x <= gridX + gridWidth)) {
            return -1;
        }
        // The upper bound is exclusive, so index stays within 0..gridRows-1. With gridRows or
        // gridRowHeight at 0 the range is empty, so the division below never sees zero.
        if (!(gridTop <= y && y < gridRows * gridRowHeight + gridTop)) {
            return -1;
        }

        int index = (y - gridTop) / gridRowHeight;
        // rowEnabled has 16 slots, so gridRows must not exceed 16.
        if (rowEnabled[index]) {
            return index;
        }

        return -1;

    }

    private int adjustButtonX(int id, int x, int y) {
        // This remap applies only while y is within a positive topPanelHeight, bit 0x20 of
        // optionFlags is clear and input is unlocked. Ids 19..28 shift by 64.
        if (topPanelHeight > 0 && y <= topPanelHeight && (optionFlags & 0x20) == 0 && !inputLocked) {
            if (id == 5 || id == 6) {
                x = 4;
            } else if (id == 13) {
                x = 8;
            } else if (id == 14 || id == 17) {
                x = 186;
            } else if (id == 18) {
                x = 132;
            } else if (7 <= id && id <= 10) {
                x = getHudY(id, x);
            } else if (19 <= id && id <= 28) {
                x += 64;
            }
        }

        // Runs after the first block, so for ids 5 and 6 these values override 4.
        if (!demoMode && isVirtualKeyScreen && (optionFlags & 0x40) != 0) {
            if (id == 5) {
                x = 186;
            } else if (id == 6) {
                x = 8;
            }
        }

        return x;
    }

    private void resetTouchState() {
        // gridRows 0 makes findTouchedCell return -1 for every point until the grid is rebuilt.
        gridRows = 0;
        gridOwnerState = -1;
        entryCount = 0;
        entryOwnerState = -1;
        highlightedKey = -1;
    }

    // fills a rectangle of the text's size in the given colour
    private void fillTextBackground(String text, int x, int y, int color) {
        canvasRenderer.setColor(color);
        canvasRenderer.fillRect(x, y, measureText(text), canvasRenderer.getFontHeight());
    }

    private void drawRankingScreen() {
        resetScreen();
        String title;
        title = specialMode ? "Special Mode ON" : "TOP 5";
        drawCentredText(title, 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

        //draw ranks 1-5
        drawWrappedText("1. ", 68, 38);
        drawWrappedText(formatScore(rankingCategory, 0), 132, 38);
        drawWrappedText("2. ", 68, 54);
        drawWrappedText(formatScore(rankingCategory, 1), 132, 54);
        drawWrappedText("3. ", 68, 70);
        drawWrappedText(formatScore(rankingCategory, 2), 132, 70);
        drawWrappedText("4. ", 68, 86);
        drawWrappedText(formatScore(rankingCategory, 3), 132, 86);
        drawWrappedText("5. ", 68, 102);
        drawWrappedText(formatScore(rankingCategory, 4), 132, 102);


        if (gameState == 2) {
            if (newHighScoreFlag) {
                // Rows are 16 apart from y 38, so the highlighted row must use the same 38 +
                // row*16 to overlay its entry.
                int row = newRank - 1;
                if (1 <= newRank && newRank <= 5) {
                    drawShadowedText(newRank + ".", 68, 38 + row * 16, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                    drawShadowedText(formatScore(rankingCategory, row), 132, 38 + row * 16, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                    drawCenteredText("NEW HIGH SCORE!", 128, Color.rgb(255, 255, 0));
                }
            }
        } else if (gameState == 4) {
            // uploadResult -1 means the failure text, 1 the player's own net rank above the
            // list, anything else the list alone.
            if (uploadResult == -1) {
                drawCenteredText("FAILED", 136, Color.rgb(255, 0, 0));
                drawCenteredTextWidth("Connection failed. Check your connection or get the latest version to resolve.\n", 156, Color.rgb(255, 255, 255), 196);
            } else {
                int x = 68;
                int y = 152;
                if (uploadResult == 1) {
                    drawCenteredText("NET RANKING", 118, Color.rgb(255, 255, 255));
                    drawCenteredText(belowRecord ? "Your score is below " + netRank + "..." : "You ranked in at No. " + netRank + "!", 136);
                    drawCenteredText("No. " + netRank + " out of the last 100 uploaded.", 220);
                    // With a rank line shown the list starts at 154. The highlight positions
                    // 154/170/186 below depend on this and the 16 spacing.
                    y = 154;
                } else {
                    drawCenteredText("NET RANKING", 132, Color.rgb(255, 255, 255));
                    y = 152;
                }
                drawWrappedText("1. ", x, y);
                drawWrappedText(formatRank(rankingCategory, netFirstScore), 132, y);
                y = y + 16;
                drawWrappedText("2. ", x, y);
                drawWrappedText(formatRank(rankingCategory, netSecondScore), 132, y);
                y = y + 16;
                drawWrappedText("3. ", x, y);
                drawWrappedText(formatRank(rankingCategory, netThirdScore), 132, y);
                drawCenteredText(netRecordCount + " Records", 206);
                if (uploadResult == 1 && newHighScoreFlag && 1 <= netRank && netRank <= 3) {
                    switch (netRank) {
                        case 1:
                            drawShadowedText("1. ", x, y = 154, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                            drawShadowedText(formatRank(rankingCategory, netFirstScore), 132, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                            break;
                        case 2:
                            drawShadowedText("2. ", x, y = 170, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                            drawShadowedText(formatRank(rankingCategory, netSecondScore), 132, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                            break;
                        case 3:
                            drawShadowedText("3. ", x, y = 186, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                            drawShadowedText(formatRank(rankingCategory, netThirdScore), 132, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                            break;
                    }
                }
            }
        }
    }

    private void beginKickMotion() {

        // Refuses the kick unless energy covers the cost that prepareKick later deducts.
        if (energy < getShotCost(currentShot))
            return;
        updateTextSlot(1, "");
        updateTextSlot(2, "");
        flushStatusPanels();
        // Velocity covers 1/40 of the gap to the area target. aimLineX is in units of 100, so
        // aimLineX 120 with ballX 10000 gives 2000/40 = 50.
        velocityX = aimLineX * 100 - ballX;
        velocityY = aimLineY * 100 - ballY;
        velocityX /= 40;
        velocityY /= 40;
        prevBallY = ballY;
        frameCount = 0;
        if (directKick)
            resetKickVector();
        gameState = 19;
    }

    private int passThrough(int value) {
        return value;
    }

    /**
     * Maps the direction (dx, dy) to percent shares via the ratio dx*20/dy, using magnitudes only
     * and restoring the signs at the end. For example dx=300, dy=600 gives ratio 10, so 44 for
     * flag 0 and 89 otherwise. Callers must pass a nonzero dy, because integer division by zero
     * throws.
     */
    private int lookupAngle(int dx, int dy, int flag) {
        // table of the direction (dx, dy) as a unit vector in percent:
        // flag 0 returns the signed x share, any other flag the signed y share
        boolean posx = dx >= 0;
        boolean posy = dy >= 0;
        dx = 0 > dx ? -dx : dx;
        dy = 0 > dy ? -dy : dy;
        // Ratio 20 means |dx| equals |dy| (70/70). Every ratio of 49 or more, that is |dx|/|dy| of
        // at least 2.45, falls to the default 37/92.
        int ratio = (dx * 20) / dy;
        int yShare;
        int xShare;
        switch (ratio) {
            case 0:
                yShare = 100;
                xShare = 0;
                break;
            case 1:
                yShare = 99;
                xShare = 4;
                break;
            case 2:
                yShare = 99;
                xShare = 9;
                break;
            case 3:
                yShare = 98;
                xShare = 14;
                break;
            case 4:
                yShare = 98;
                xShare = 19;
                break;
            case 5:
                yShare = 97;
                xShare = 24;
                break;
            case 6:
                yShare = 95;
                xShare = 28;
                break;
            case 7:
                yShare = 94;
                xShare = 33;
                break;
            case 8:
                yShare = 92;
                xShare = 37;
                break;
            case 9:
                yShare = 91;
                xShare = 41;
                break;
            case 10:
                yShare = 89;
                xShare = 44;
                break;
            case 11:
                yShare = 87;
                xShare = 48;
                break;
            case 12:
                yShare = 85;
                xShare = 51;
                break;
            case 13:
                yShare = 83;
                xShare = 54;
                break;
            case 14:
                yShare = 81;
                xShare = 57;
                break;
            case 15:
                yShare = 79;
                xShare = 60;
                break;
            case 16:
                yShare = 78;
                xShare = 62;
                break;
            case 17:
                yShare = 76;
                xShare = 64;
                break;
            case 18:
                yShare = 74;
                xShare = 66;
                break;
            case 19:
                yShare = 72;
                xShare = 68;
                break;
            case 20:
                yShare = 70;
                xShare = 70;
                break;
            case 21:
                yShare = 68;
                xShare = 72;
                break;
            case 22:
                yShare = 67;
                xShare = 73;
                break;
            case 23:
                yShare = 65;
                xShare = 75;
                break;
            case 24:
                yShare = 64;
                xShare = 76;
                break;
            case 25:
                yShare = 62;
                xShare = 78;
                break;
            case 26:
                yShare = 60;
                xShare = 79;
                break;
            case 27:
                yShare = 59;
                xShare = 80;
                break;
            case 28:
                yShare = 58;
                xShare = 81;
                break;
            case 29:
                yShare = 56;
                xShare = 82;
                break;
            case 30:
                yShare = 55;
                xShare = 83;
                break;
            case 31:
                yShare = 54;
                xShare = 84;
                break;
            case 32:
                yShare = 52;
                xShare = 84;
                break;
            case 33:
                yShare = 51;
                xShare = 85;
                break;
            case 34:
                yShare = 50;
                xShare = 86;
                break;
            case 35:
                yShare = 49;
                xShare = 86;
                break;
            case 36:
                yShare = 48;
                xShare = 87;
                break;
            case 37:
                yShare = 47;
                xShare = 87;
                break;
            case 38:
                yShare = 46;
                xShare = 88;
                break;
            case 39:
                yShare = 45;
                xShare = 88;
                break;
            case 40:
                yShare = 44;
                xShare = 89;
                break;
            case 41:
                yShare = 43;
                xShare = 89;
                break;
            case 42:
            case 43:
                yShare = 42;
                xShare = 90;
                break;
            case 44:
                yShare = 41;
                xShare = 91;
                break;
            case 45:
                yShare = 40;
                xShare = 91;
                break;
            case 46:
                yShare = 39;
                xShare = 91;
                break;
            case 47:
                yShare = 39;
                xShare = 92;
                break;
            case 48:
                yShare = 38;
                xShare = 92;
                break;
            default:
                yShare = 37;
                xShare = 92;
                break;

        }
        // A zero component counts as positive, so dx=0 gives +xShare and dy=0 would give +yShare.
        return flag == 0 ? (posx ? xShare : -xShare) : (posy ? yShare : -yShare);
    }

    private String padLeft(int value, int width) {
        String text = "" + value;
        // A value already as wide as width is returned unchanged. padLeft(42, 5) gives "   42".
        for (int i=width-text.length(); i>0; i--) {
            text = " " + text;
        }
        return text;
    }


    private void stopLoading() {
        resetDialogState(false);
    }

    private void drawSplash() {
        Picture splashPicture = Assets.open("AndSplash.png");
        splashPicture.decode();
        splashBitmap = splashPicture.toSprite();
        renderer.beginFrame();
        float scale = scaleFactor;
        int scaledWidth = (int) (surfaceWidth / scale);
        int scaledHeight = (int) (surfaceHeight / scale);
        int offsetXScaled = (int) (offsetX / scale);
        int offsetYScaled = (int) (originY / scale);
        // Centres the 200x33 splash in the scaled surface, then subtracts the scaled offsets and
        // panel margins.
        int x = (scaledWidth - 200) / 2 - offsetXScaled - leftPanelOffset;
        int y = (scaledHeight - 33) / 2 - offsetYScaled - offsetDy;
        renderer.drawImage(splashBitmap, x, y);
        renderer.endFrame();
        // The sprite is released right after its single draw; the 250 ms pause keeps it visible.
        splashBitmap.release();
        splashBitmap=null;
        pause(250L);
    }


    private void stopThread() {
        // State -4 is set before exit is requested. onTouchPointer checks -4 to drop landscape
        // touches outside 0..239.
        gameState = -4;
        activity.requestExit();
        gameThread = null;
    }

    private int remapKeyForState(int key) {
        // Remaps keys only in state 17; every other state passes the key through.
        if (gameState == 17) {
            if (key == 20) key = 9;
            else if (key == 21) key = 11;
            else if (key == 22) key = 15;
            else if (key == 23) key = 17;
        }

        return key;
    }


    private String formatRank(int index, int rank) {
        return "  " + rank;
    }

    private void startLoading() {
        resetDialogState(true);
    }

    /**
     * Pointer indexes 4-slot arrays, so it must be 0..3. The position is stored on every call, but
     * the press logic runs only on the first call while the pointer is not held.
     */
    private void onTouchPointer(int x, int y, int pointer) {
        int sx = passThrough(x);
        int sy = passThrough(y);

        if (isPortrait) {
            // In portrait x is clamped to 0..239 before being stored and tested.
            if (sx >= 239) sx = 239;
            if (sx <= 0) sx = 0;
        }

        touchCurX[pointer] = sx;
        touchCurY[pointer] = sy;


        boolean inPlayArea = (!isPortrait || (0 <= sy && sy <= 240))
                && 0 <= sx
                && sx <= 240;

        if (keyHeld[pointer]) return;

        keyHeld[pointer] = true;
        // where the press started
        touchStartX[pointer] = touchCurX[pointer];
        touchStartY[pointer] = touchCurY[pointer];
        touchMoved[pointer] = false;

        touchInPlayArea = cancelTouch = false;
        // Only pointer 0 records the time and position, and only it can set touchInPlayArea.
        if (pointer == 0) {
            lastTouchX = touchCurX[pointer];
            lastTouchY = touchCurY[pointer];
            lastTouchTime = System.currentTimeMillis();
            touchInPlayArea = inPlayArea;
        }

        // Handlers are tried in order and the first that accepts ends processing. Key input is
        // considered only for pointer 0 while not paused, dragging or in the quit dialog.
        if (recordCalibrationTap(touchCurX[pointer], touchCurY[pointer], inPlayArea)) {
            return;
        }
        else if (!paused && !dragging && !quitDialogOpen && pointer == 0
                && handlePlayTouch(touchCurX[pointer], touchCurY[pointer], inPlayArea)) {
            return;
        } else if (canTouchAt(sx, sy) && inPlayArea) {
                tapKey(1);
                cancelTouch = true;
        } else {

            if (gameState == -4 && !isPortrait) {
                if (0 > sx || sx >= 240)
                    return;
            }

            touchDragging[pointer] = false;
            buttonEnabled[pointer] = true;

            selectItem(touchCurX[pointer], touchCurY[pointer], pointer);
        }
    }

  private void applyTrainingResult() {
    // Each gain is computed from the stat's value before the gain is added.
    rememberSkills();
    int oldSpeed = this.shotSpeed;
    this.shotSpeed = oldSpeed + trainingGain(oldSpeed);
    int oldAccuracy = this.shotAccuracy;
    this.shotAccuracy = oldAccuracy + trainingGain(oldAccuracy);
    int oldControl = this.shotControl;
    this.shotControl = oldControl + trainingGain(oldControl);
    int oldStamina = this.staminaStat;
    this.staminaStat = oldStamina + trainingGain(oldStamina);
    // Stats are capped at 9999
    shotSpeed = shotSpeed >= 9999 ? 9999 : shotSpeed;
    shotAccuracy = shotAccuracy >= 9999 ? 9999 : shotAccuracy;
    shotControl = shotControl >= 9999 ? 9999 : shotControl;
    staminaStat = staminaStat < 9999 ? staminaStat : 9999;
    gameState = 24;
  }

  private boolean handleTextInput() {
    // Cancel is checked before submit, so a cancel wins when both flags are set.
    if (inputCanceled) {
      inputCanceled = false;
      textInputState = 1;
      inputText = "";
      return true;
    }
    if (inputSubmitted) {
      inputSubmitted = false;
      submitName(nameText);
      return true;
    }
    return false;
  }

  private int getFlag() {
    return 1;
  }

  private int getCount(int value) {
    return 1;
  }

  private String formatScore(int category, int index) {
    // The table size limits category to 0 to 2 and index to 0 to 9.
    return formatRank(category, rankingTable[category][index]);
  }

  private void onPointerMove(int rawX, int rawY, int pointerId) {
    int posX = passThrough(rawX);
    int posY = passThrough(rawY);
    // X is held to the 0 to 239 game width only in portrait (isPortrait); Y is never clamped.
    if (isPortrait) {
      if (posX >= 239) {
        posX = 239;
      }
      if (posX <= 0) {
        posX = 0;
      }
    }
    touchCurX[pointerId] = posX;
    touchCurY[pointerId] = posY;
    // A touch counts as moved once it leaves its start point by more than 12 pixels
    if ((touchStartX[pointerId] - touchCurX[pointerId] > 0 ? touchStartX[pointerId] - touchCurX[pointerId] : -(touchStartX[pointerId] - touchCurX[pointerId])) <= 12) {
      // Either axis alone is enough: a move from (100,100) to (105,113) counts as moved through Y.
      if ((touchStartY[pointerId] - touchCurY[pointerId] > 0 ? touchStartY[pointerId] - touchCurY[pointerId] : -(touchStartY[pointerId] - touchCurY[pointerId])) > 12) {
        touchMoved[pointerId] = true;
      }
    } else {
      touchMoved[pointerId] = true;
    }
    if (pointerId == 0) {
      trackTouchTiming();
    }
    // A primary touch inside the pad area with no button held is not turned into a drag.
    if (!paused && !dragging && !inputLocked && pointerId == 0 && isPadArea(touchCurX[pointerId], touchCurY[pointerId], largeScreen) && pressedButton[pointerId] == -1) {
      return;
    }
    touchDragging[pointerId] = true;
    updatePointer(touchCurX[pointerId], touchCurY[pointerId], pointerId);
  }

  private void confirmQuit() {
    quitPending = false;
    quitAllowed = false;
    int state = gameState;
    // quitAllowed is recomputed on every call: it is true only in states 0, 1 and -1 with no
    // dialog open.
    if ((state == 0 || state == 1 || state == -1) && !inputDialogOpen) {
      quitAllowed = true;
    }
    if (!askQuit()) {
      return;
    }
    musicPlayer.stop();
    canvasRenderer.beginFrame();
    drawFilledRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
    drawCenteredText("Quitting game...", 110, Color.rgb(255, 255, 255));
    canvasRenderer.endFrame();
    // The short sleep keeps the message on screen before saving; an interrupt only cuts the wait
    // short.
    try {
      Thread.sleep(100L);
    } catch (Exception ex) {}
    saveData();
    stopThread();
  }

  private void flushScorePanels() {
    if (!label1Pending && !label2Pending && !label3Pending && !label4Pending) {
      return;
    }
    // The pending flags are cleared only after drawing. On the deferred path they stay set, so a
    // later call from the game thread still draws them.
    panelsUpdating = true;
    synchronized (LockHolder.lock) {
      // There are three paths. An update already in progress is drawn into directly. An open frame
      // is drawn into only from the game thread. Otherwise the panels get their own begin and end
      // update.
      if (renderer.isFrameOpen()) {
        if (label1Pending) {
          updateSlot(7, false);
        }
        if (label2Pending) {
          updateSlot(8, false);
        }
        if (label3Pending) {
          updateSlot(9, false);
        }
        if (label4Pending) {
          updateSlot(10, false);
        }
      } else if (renderer.isFrameOpen()) {
        // Only the game thread may draw into an open frame; others defer
        if (Thread.currentThread().getId() != gameThread.getId()) {
          deferredUpdate = true;
          return;
        }
        boolean frameOpen = renderer.isFrameOpen();
        if (!frameOpen) {
          renderer.beginFrame();
        }
        if (label1Pending) {
          updateSlot(7, false);
        }
        if (label2Pending) {
          updateSlot(8, false);
        }
        if (label3Pending) {
          updateSlot(9, false);
        }
        if (label4Pending) {
          updateSlot(10, false);
        }
        if (!frameOpen) {
          renderer.endFrame();
        }
      } else {
        renderer.beginFrame();
        if (label1Pending) {
          updateSlot(7, false);
        }
        if (label2Pending) {
          updateSlot(8, false);
        }
        if (label3Pending) {
          updateSlot(9, false);
        }
        if (label4Pending) {
          updateSlot(10, false);
        }
        renderer.endFrame();
      }
      label1Pending = false;
      label2Pending = false;
      label3Pending = false;
      label4Pending = false;
    }
    panelsUpdating = false;
  }

  private void onIdle() {}

  private void setSelection(int value) {
    // Only states 0, 1, 18 and 31 keep a selection; in any other state the value is dropped.
    int state = gameState;
    if (state != 0) {
      if (state != 1) {
        if (state != 18) {
          if (state == 31) {
            pauseMenuIndex = value;
          }
        } else {
          pendingShot = value;
        }
      } else {
        startMenuIndex = value;
      }
    } else {
      titleMenuIndex = value;
    }
  }

  private void onPointerUp(int rawX, int rawY, int pointerId) {
    int posX = passThrough(rawX);
    int posY = passThrough(rawY);
    if (isPortrait) {
      if (posX >= 239) {
        posX = 239;
      }
      if (posX <= 0) {
        posX = 0;
      }
    }
    touchCurX[pointerId] = posX;
    touchCurY[pointerId] = posY;
    // These are cleared before the early return below, so even a swallowed release clears
    // boardVisible.
    keyHeld[pointerId] = false;
    boardVisible = false;
    if (pointerId == 0) {
      trackTouchTiming();
    }
    // Returning here leaves buttonEnabled and touchDragging unchanged for this pointer.
    if (!paused && !dragging && !touchBlocked && !inputLocked && pointerId == 0 && isPadArea(touchCurX[pointerId], touchCurY[pointerId], largeScreen) && pressedButton[pointerId] == -1) {
      return;
    }
    releasePointer(touchCurX[pointerId], touchCurY[pointerId], pointerId);
    touchDragging[pointerId] = false;
    buttonEnabled[pointerId] = false;
    touchHeld = false;
  }

  private boolean canTouchAt(int touchX, int touchY) {
    // dragging blocks every touch and paused allows every touch, before the grid, entry and
    // rectangle checks run.
    if (dragging) {
      return false;
    }
    if (paused) {
      return true;
    }
    // While this state's option grid or dialog entries are on screen, a tap goes to their hit test.
    if (gridRows > 0 && gridOwnerState == gameState) {
      return false;
    }
    if (entryCount > 0 && entryOwnerState == gameState) {
      return false;
    }
    if (hasRect) {
      int left = this.rectX;
      int right = left + rectWidth;
      int top = this.rectY;
      if (inRect(left, right, top, top + rectHeight, touchX, touchY)) {
        return false;
      }
    }
    return true;
  }

  private void quit() {
    stopThread();
  }

  private void flushStatusPanels() {
    if (!softKey1Pending && !softKey2Pending) {
      return;
    }
    // This follows the same three paths as flushScorePanels, and panel 6 is always drawn before
    // panel 5.
    synchronized (LockHolder.lock) {
      if (renderer.isFrameOpen()) {
        if (softKey2Pending) {
          updateSlot(6, false);
        }
        if (softKey1Pending) {
          updateSlot(5, false);
        }
      } else if (renderer.isFrameOpen()) {
        // Only the game thread may draw into an open frame; others defer
        if (Thread.currentThread().getId() != gameThread.getId()) {
          deferredUpdate = true;
          return;
        }
        boolean frameOpen = renderer.isFrameOpen();
        if (!frameOpen) {
          renderer.beginFrame();
        }
        if (softKey2Pending) {
          updateSlot(6, false);
        }
        if (softKey1Pending) {
          updateSlot(5, false);
        }
        if (!frameOpen) {
          renderer.endFrame();
        }
      } else {
        renderer.beginFrame();
        if (softKey2Pending) {
          updateSlot(6, false);
        }
        if (softKey1Pending) {
          updateSlot(5, false);
        }
        renderer.endFrame();
      }
      softKey1Pending = false;
      softKey2Pending = false;
      return;
    }
  }

  private int getSelectedItem() {
    // This returns -1 whenever the primary touch is not active.
    if (buttonEnabled[0]) {
      return hoveredItem;
    }
    return -1;
  }

  private int getDefaultValue(int value) {
    return 0;
  }

  private void layoutButtons(int left, int top) {
    int[] offset = getSlotOffset(-1, left, top);
    hasPad = true;
    buttonBaseX = offset[0] + left;
    buttonBaseY = offset[1] + top;
    padWidth = scaleByDensity(88);
    padHeight = scaleByDensity(88);
    if (isPortrait && mirrorX) {
      // This mirrors the pad across the 240-wide area, so a buttonBaseX of 10 becomes 136.
      buttonBaseX = 240 - (buttonBaseX + 94);
    }
    int centerX = left + 34;
    // Buttons 0 and 1 share an x position, and buttons 2 and 3 share a y position.
    addButton(0, centerX, top, 20, 38, true, "");
    addButton(1, centerX, top + 50, 20, 38, true, "");
    int centerY = top + 34;
    addButton(2, left, centerY, 38, 26, true, "");
    addButton(3, left + 50, centerY, 38, 26, true, "");
  }

  private void updatePointer(int touchX, int touchY, int pointerId) {
    // Moves of pointers that are not active are ignored.
    if (!buttonEnabled[pointerId]) {
      return;
    }
    if (!handleItemSelect(touchX, touchY, pointerId)) {
      int button = hitTestButton(touchX, touchY, pointerId);
      if (button != -1) {
        // Moving onto a different button first redraws and releases the old button and its key,
        // then selects the new one.
        if (button != pressedButton[pointerId]) {
          if (pressedButton[pointerId] != -1) {
            renderer.beginFrame();
            drawButton(pressedButton[pointerId], false);
            renderer.endFrame();
            onButtonReleased(pressedButton[pointerId]);
            releaseKey(pressedKey[pointerId]);
          }
          selectItem(touchX, touchY, pointerId);
        }
      } else if (pressedButton[pointerId] != -1) {
        renderer.beginFrame();
        drawButton(pressedButton[pointerId], false);
        renderer.endFrame();
        onButtonReleased(pressedButton[pointerId]);
        releaseKey(pressedKey[pointerId]);
        pressedButton[pointerId] = -1;
      }
    }
    // Cell hover and the dialog highlight follow pointer 0 only.
    if (pointerId != 0) {
      return;
    }
    int cell = findTouchedCell(touchX, touchY);
    if (cell != -1) {
      if (cell != hoveredItem) {
        selectItem(touchX, touchY, 0);
      }
    } else if (hoveredItem != -1) {
      redrawRequested = true;
      hoveredItem = -1;
    }
    int key = findHitIndex(touchX, touchY, true);
    if (key != -1) {
      int current = highlightedKey;
      if (key != current) {
        if (current != -1) {
          renderer.beginFrame();
          refreshDialogEntry(highlightedKey, false);
          renderer.endFrame();
        }
        selectItem(touchX, touchY, 0);
      }
    } else if (highlightedKey != -1) {
      renderer.beginFrame();
      refreshDialogEntry(highlightedKey, false);
      renderer.endFrame();
      highlightedKey = -1;
    }
  }

  private int averageStat() {
    // Integer division truncates: stats of 10, 11, 12 and 13 give 11.
    return (shotSpeed + shotControl + shotAccuracy + staminaStat) / 4;
  }

  private void applyOrientation() {
    pause(150L);
    setOrientation(orientation);
    appliedOrientation = orientation;
    layoutControls();
    redrawRequested = true;
  }

  private int scaleByDensity(int value) {
    // Multiplying before dividing keeps precision: 88 at a layout height of 150 gives 132.
    return value * getButtonScale() / 100;
  }

  private void setButtonLabels() {
    // Only state 17 shows pad labels; every other state clears them.
    if (gameState != 17) {
      setLabels("", "", "", "");
    } else {
      setLabels("AIM\nLEFT", "AIM\nRIGHT", "SHOT\nPREV.", "SHOT\nNEXT");
    }
  }

  private boolean handleCalibrationEvent(int action, int key) {
    boolean handled = true;
    boolean keyHandled = false;
    if (action != 0) {
      if (action == 3 && gameState == -10340) {
        canvasRenderer.beginFrame();
        drawCalibration();
        canvasRenderer.endFrame();
        return true;
      }
      // Actions other than 0 and 3 are reported as not handled.
      handled = false;
    } else {
      // A key down while gameState is -10340 goes to handleCalibrationKey. If the state is still
      // -10340 afterwards, drawCalibration redraws the screen inside its own frame.
      if (gameState == -10340) {
        handleCalibrationKey(key);
        keyHandled = true;
      }
      if (gameState == -10340) {
        canvasRenderer.beginFrame();
        drawCalibration();
        canvasRenderer.endFrame();
      } else {
        // The result is true only if handleCalibrationKey ran and moved off -10340, and false if
        // the state was never -10340.
        handled = keyHandled;
      }
    }
    return handled;
  }

  // Slides a held touch between neighbouring pad buttons and their combined diagonals
  private boolean handleItemSelect(int touchX, int touchY, int pointerId) {
    int target = hitTestButton(touchX, touchY, pointerId);
    int current = pressedButton[pointerId];
    boolean handled = false;
    int pressIndex = 3;
    int newKey = 2;
    int releaseIndex;
    // Targets 0 to 3 are the single pad buttons and 29 to 32 the diagonals. 29 pairs 0 with 2, 30
    // pairs 0 with 3, 31 pairs 1 with 2, and 32 pairs 1 with 3. Sliding from a diagonal onto one
    // of its halves releases the other half, so 30 to 0 releases 3.
    if (target != 0) {
      if (target != 1) {
        if (target != 2) {
          if (target != 3) {
            // Sliding from a single button onto a diagonal that contains it presses the missing
            // half, so 0 to 29 presses 2. newKey is the key the diagonal keeps held: 2 for 29 and
            // 30, 3 for 31 and 32.
            switch (target) {
              case 29:
                pressIndex = current != 0 ? current != 2 ? -1 : 0 : 2;
                releaseIndex = -1;
                break;
              case 30:
                if (current != 0) {
                  if (current != 3) {
                    pressIndex = -1;
                  } else {
                    pressIndex = 0;
                  }
                }
                releaseIndex = -1;
                break;
              case 31:
                if (current != 1) {
                  if (current != 2) {
                    newKey = -1;
                  } else {
                    newKey = 1;
                  }
                }
                pressIndex = newKey;
                releaseIndex = -1;
                newKey = 3;
                break;
              case 32:
                pressIndex = current != 1 ? current != 3 ? -1 : 1 : 3;
                releaseIndex = -1;
                newKey = 3;
                break;
              default:
                releaseIndex = -1;
                pressIndex = -1;
                newKey = -1;
                break;
            }
          } else {
            if (current == 30) {
              releaseIndex = 0;
            } else if (current == 32) {
              releaseIndex = 1;
            } else {
              releaseIndex = -1;
            }
            pressIndex = -1;
            newKey = -1;
          }
        } else {
          if (current == 29) {
            releaseIndex = 0;
          } else if (current == 31) {
            releaseIndex = 1;
          } else {
            releaseIndex = -1;
          }
          pressIndex = -1;
          newKey = -1;
        }
      } else {
        if (current == 31) {
          pressIndex = 2;
        } else if (current != 32) {
          pressIndex = -1;
        }
        releaseIndex = pressIndex;
        pressIndex = -1;
        newKey = -1;
      }
    } else {
      if (current == 29) {
        pressIndex = 2;
      } else if (current != 30) {
        pressIndex = -1;
      }
      releaseIndex = pressIndex;
      pressIndex = -1;
      newKey = -1;
    }
    if (releaseIndex != -1) {
      pressedButton[pointerId] = target;
      pressedKey[pointerId] = keyForButton(target);
      FreeKickView.renderer.beginFrame();
      drawButton(releaseIndex, false);
      FreeKickView.renderer.endFrame();
      releaseKey(keyForButton(releaseIndex));
    }
    if (pressIndex != -1) {
      pressedButton[pointerId] = target;
      pressedKey[pointerId] = newKey;
      FreeKickView.renderer.beginFrame();
      drawButton(pressIndex, true);
      FreeKickView.renderer.endFrame();
      pressKey(keyForButton(pressIndex));
    }
    // Returning false makes updatePointer fall back to a full hit test and a fresh selection.
    return releaseIndex != -1 || pressIndex != -1 ? true : handled;
  }

  private String getDeviceName() {
    return Build.PRODUCT + " " + Build.MODEL;
  }

  private void setOrientation(int newOrientation) {
    Log.i("MyTrace", "orient = " + newOrientation + " andConfigOrient = " + this.orientation);
    Configuration configuration = getResources().getConfiguration();
    this.orientation = newOrientation;
    // running is cleared here, so the loop below blocks until something sets it again.
    running = false;
    pause(250L);
    int current = this.orientation;
    // Values 1 and -1 ask for landscape. If the configuration is already landscape (2), only the
    // layout is redone; otherwise landscape is requested. Any other value asks for portrait, which
    // is requested only when the configuration is landscape.
    orientationCheck: {
      if (current != 1 && current != -1 || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        int updated = this.orientation;
        if (updated == 1 || updated == -1 || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
          setOrientation(this.orientation, (int) surfaceWidth, (int) surfaceHeight);
          createSurface(getWidth(), getHeight());
          break orientationCheck;
        }
      }
      this.orientation = newOrientation;
      if (newOrientation != -1 && newOrientation != 1) {
        activity.setRequestedOrientation(1);
      } else {
        activity.setRequestedOrientation(0);
      }
      setOrientation(this.orientation, (int) surfaceWidth, (int) surfaceHeight);
    }
    // Wait until the surface has been recreated
    while (!running) {
      pause(50L);
    }
    // Text buffers, key state for all 29 entries and the primary touch are reset, so no input from
    // before the switch carries over.
    orientationChanged = true;
    softKey1Text = null;
    softKey2Text = null;
    softKey1Text = new StringBuffer("");
    softKey2Text = new StringBuffer("");
    logLength = 0;
    detailLength = 0;
    keyHeld[0] = false;
    clearPendingKeys();
    // The new layout lays its buttons out again from the first slot.
    slotMax = 0;
    for (int i = 0; i < 29; i++) {
      objectKinds[i] = 0;
      keyDown[i] = false;
      keyReleased[i] = false;
    }
    refreshScreen();
  }

  private void selectItem(int touchX, int touchY, int pointerId) {
    // boardVisible is cleared on every pointer up.
    if (boardVisible) {
      return;
    }
    // This is reset first, so a miss leaves -1 behind.
    pressedButton[pointerId] = -1;
    hoveredItem = -1;
    highlightedKey = -1;
    if ((pressedButton[pointerId] = hitTestButton(touchX, touchY, pointerId)) != -1) {
      setTouchState(pressedButton[pointerId], pointerId, true);
      renderer.beginFrame();
      drawButton(pressedButton[pointerId], true);
      renderer.endFrame();
      int button = pressedButton[pointerId];
      boolean toDown;
      switch (button) {
        // Buttons 13 to 18 record key 8 as held without pressing it.
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
          pressedKey[pointerId] = 8;
          toDown = false;
          break;
        default:
          // A diagonal presses one key here and its second key below through pressedKey, so 31
          // presses 4 and then 3.
          switch (button) {
            case 29:
              pressKey(4);
              pressedKey[pointerId] = 2;
              break;
            case 30:
              pressKey(5);
              pressedKey[pointerId] = 2;
              break;
            case 31:
              pressKey(4);
              pressedKey[pointerId] = 3;
              break;
            case 32:
              pressKey(5);
              pressedKey[pointerId] = 3;
              break;
            default:
              pressedKey[pointerId] = keyForButton(pressedButton[pointerId]);
              break;
          }
          toDown = true;
          break;
      }
      if (toDown) {
        pressKey(pressedKey[pointerId]);
      }
    }
    if (pointerId != 0) {
      return;
    }
    int cell = findTouchedCell(touchX, touchY);
    hoveredItem = cell;
    if (cell != -1) {
      setSelection(cell);
      redrawRequested = true;
    }
    if ((highlightedKey = findHitIndex(touchX, touchY, true)) != -1) {
      renderer.beginFrame();
      refreshDialogEntry(highlightedKey, true);
      renderer.endFrame();
      int key = highlightedKey;
      switch (key) {
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
          // In state 9, entries 7 to 15 set optionIndex to 0 through 8; entry 10 gives 3.
          if (gameState == 9) {
            key -= 7;
            optionIndex = key;
            redrawRequested = true;
            break;
          }
          drawSpacer(key);
          break;
        default:
          break;
      }
    }
  }

  private boolean isKickPhase() {
    return gameState == 19;
  }

  // Sends the score to the ranking server; a score of -1 only fetches the ranking
  private boolean sendScore(int score, int category) {
    String scoreText = makePasscode(score);
    String url = "http://ranking.example/common/rank/ranken.php?app=FreeKickE&score=" + scoreText + "&id=" + rankingIds[category];
    String versioned = url + "&ver=4";
    String request = score == -1 ? versioned + "&getonly=on" : versioned;
    setLoading(false);
    // The reply must hold at least nine fields separated by '|'. Field 0 must be "OK" for a true
    // result. Fields 1 to 7 fill the rank, below-record flag, total, top score, 2nd and 3rd scores
    // and the stored id.
    String[] fields = splitString('|', fetchText(request));
    netRank = parseInt(fields[1]);
    belowRecord = parseInt(fields[2]) == 1;
    netRecordCount = parseInt(fields[3]);
    netFirstScore = parseInt(fields[4]);
    netSecondScore = parseInt(fields[5]);
    netThirdScore = parseInt(fields[6]);
    rankingIds[category] = parseInt(fields[7]);
    parseInt(fields[8]);
    // A stored id of 0 is replaced by a negative random value, so later requests never send 0.
    if (rankingIds[category] == 0) {
      rankingIds[category] = -randomBelow(1073741823);
    }
    return fields[0].equals("OK");
  }

  private String getDisplaySetting() {
    return (optionFlags & 0x400) != 0 ? "\u8868\u793a\u7121\u3057" : "\u6709\u308a";
  }

  // Inserts the score into the category's top ten, saves it and returns its place (0 if none)
  private int insertRanking(int score, int category) {
    // Each category has its own record: 8, 48 and 88 for categories 0, 1 and 2.
    int recordId = category * 40 + 8;
    int index = 0;
    DataOutputStream output;
    int slot;
    int inserted;
    int source;
    int place;
    try {
      output = SaveStore.beginWrite("0", recordId);
      slot = 0;
      inserted = 0;
      source = 0;
      place = 0;
    } catch (Exception ex) {
      place = index;
      return place;
    }
    try {
      for (; slot < 10; slot++) {
        // A score equal to an entry goes ahead of it. source only advances when an old entry is
        // copied, so the old tenth entry drops off. With 90, 80, 70 on top and a score of 80, this
        // writes 90, 80 (new), 80, 70 and returns 2.
        if (score >= rankingTable[category][slot] && inserted == 0) {
          output.writeInt(score);
          place = slot + 1;
          inserted = 1;
        } else {
          output.writeInt(rankingTable[category][source]);
          source++;
        }
      }
      output.close();
      SaveStore.flushBuffer();
      // Reading the record back after the commit keeps rankingTable equal to what was saved.
      DataInputStream input = SaveStore.openInput("0", recordId);
      for (; index < 10; index++) {
        rankingTable[category][index] = input.readInt();
      }
      input.close();
      return place;
    } catch (Exception ex) {
      index = place;
    }
    place = index;
    return place;
  }

  private void trackTouchTiming() {
    // The position and time of the primary touch are recorded on every call.
    lastTouchX = touchCurX[0];
    lastTouchY = touchCurY[0];
    lastTouchTime = System.currentTimeMillis();
  }

    // Wipe effect: black bars over the chosen background that narrow frame by frame.
    private void drawTransition(int background) {
        updateTextSlot(1, "");
        updateTextSlot(2, "");
        flushStatusPanels();
        // The wipe runs nine frames (step 32 down to 0 by 4), waiting 25 per frame. Each frame
        // draws 12 bar pairs mirrored about x = 120, with width (barWidth - column / 2) * 2. The
        // first frame has bars 20 wide at the edges and 10 near the middle; widths of 0 or less
        // are skipped.
        int barWidth = 10;
        int step = 32;
        while (step >= 0) {
            canvasRenderer.beginFrame();
            // Background 0 shows the backdrop and 1 the pitch with actors; any other value draws
            // no background.
            if (background != 0) {
                if (background == 1) {
                    drawBase();
                    drawFrame();
                }
            } else {
                canvasRenderer.drawImage(backdropSprite, 0, 0);
            }
            int x = 5;
            int column = 0;
            while (x < 120) {
                int width = (barWidth - column / 2) * 2;
                int half = width / 2;
                int left = x - half;
                int right = 240 - x - half;
                if (width > 0) {
                    drawFilledRect(left, 0, width, 240, Color.rgb(0, 0, 0));
                    drawFilledRect(right, 0, width, 240, Color.rgb(0, 0, 0));
                }
                x += 10;
                column++;
            }
            canvasRenderer.endFrame();
            sleepMillis(25);
            step -= 4;
            barWidth -= 2;
        }
        refreshScreen();
    }

    private void releasePointer(int x, int y, int pointer) {
        if (!buttonEnabled[pointer]) {
            return;
        }
        // An item takes effect on release, not on press. Its slot is set to -1 afterwards, so a
        // repeated release of the same pointer applies nothing.
        int[] items = this.pressedButton;
        int item = items[pointer];
        int nextScreen = 0;
        if (item != -1) {
            setTouchState(items[pointer], pointer, false);
            FreeKickView.renderer.beginFrame();
            updateSlot(this.pressedButton[pointer], false);
            FreeKickView.renderer.endFrame();
            onButtonReleased(this.pressedButton[pointer]);
            if (this.pressedButton[pointer] == 13) {
                openUrl("https://developer.example/en/");
            }
            if (this.pressedButton[pointer] == 14) {
                settingsChanged = true;
                optionFlags ^= 0x20;
            }
            if (this.pressedButton[pointer] == 15) {
                settingsChanged = true;
                optionFlags ^= 0x40;
            }
            if (this.pressedButton[pointer] == 16) {
                settingsChanged = true;
                optionFlags ^= 0x80;
            }
            if (this.pressedButton[pointer] == 17) {
                settingsChanged = true;
                int flags;
                // With extended controls the option alternates between no bit and 0x200, and a
                // lone 0x100 left from the plain mode is cleared. Without extended controls only
                // 0x100 flips.
                if (hasExtraKeys) {
                    int current = optionFlags;
                    flags = (current & 0x200) != 0 ? (optionFlags = current & ~0x100) & ~0x200 : (current & 0x100) != 0 ? current & ~0x100 : current | 0x200;
                } else {
                    flags = optionFlags ^ 0x100;
                }
                optionFlags = flags;
                speedSelected = false;
            }
            if (this.pressedButton[pointer] == 18) {
                settingsChanged = true;
                speedLevel = nextSpeedLevel(speedLevel);
                speedSelected = true;
            }
            this.pressedButton[pointer] = -1;
            // The button is released only when isButtonDown no longer reports it held.
            if (!isButtonDown(pressedKey[pointer])) {
                releaseKey(pressedKey[pointer]);
            }
        }
        // Menus react to the first pointer only.
        if (pointer != 0) {
            return;
        }
        int menu = this.hoveredItem;
        if (menu != -1) {
            int screen = resolveMenu(menu);
            // hoveredItem stays set until resolveMenu returns a screen, so it is tried again on
            // the next release.
            if (screen != 0) {
                this.hoveredItem = -1;
                pendingMenuParam = -1;
                tapKey(screen);
            }
        }
        int pressed = highlightedKey;
        if (pressed != -1) {
            if (stageSelectMode) {
                switch (pressed) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // Buttons 7 to 15 select stages 0 to 8. The switch below reads
                        // highlightedKey, not this shifted value, and in stage select these buttons
                        // change no screen.
                        pressed -= 7;
                        selectStage(pressed);
                        break;
                    default:
                        break;
                }
            }
            FreeKickView.renderer.beginFrame();
            refreshDialogEntry(highlightedKey, false);
            FreeKickView.renderer.endFrame();
            switch (highlightedKey) {
                case 0:
                    yesFocused = true;
                    nextScreen = 1;
                    break;
                case 1:
                    yesFocused = false;
                    nextScreen = 1;
                    break;
                case 3:
                    nextScreen = 4;
                    break;
                case 4:
                    nextScreen = 5;
                    break;
                case 5:
                    nextScreen = 2;
                    break;
                case 6:
                    nextScreen = 3;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    if (stageSelectMode) {
                        break;
                    }
                    if (gameState == 9) {
                        nextScreen = 5;
                        break;
                    }
                    nextScreen = resultScreen();
                    break;
                // Button 2 and any unlisted button go to screen 1.
                default:
                    nextScreen = 1;
                    break;
            }
            highlightedKey = -1;
            if (nextScreen != 0) {
                tapKey(nextScreen);
            }
        }
    }

    private String deviceModeLabel() {
        return keepScreenOn == 0 ? "\u7aef\u672b\u8a2d\u5b9a" : "\u3057\u306a\u3044";
    }

    // Runs the ball physics without drawing to find where it crosses the goal line, then restores the ball.
    private void predictBallPath() {
        // Every value stepBall changes is saved here and written back after the dry run, so the
        // real flight starts from the same state. startDelay and holdFrames are not among them,
        // and the dry run counts them down.
        int velX = velocityX;
        int velY = velocityY;
        int drop = this.dropSpeed;
        int dropAcc = this.dropAccel;
        int vertical = this.velocityZ;
        int grav = this.gravity;
        int curveValue = this.curveForce;
        int curveAcc = this.curveAccel;
        int posX = ballX;
        int posY = ballY;
        int posZ = ballHeight;
        // The loop ends only when stepBall clears simulating. That happens on the third ground
        // contact, once the ball passes pixel row 60, or when it leaves the play area.
        simulating = true;
        while (simulating) {
            stepBall();
        }
        velocityX = velX;
        velocityY = velY;
        this.dropSpeed = drop;
        this.dropAccel = dropAcc;
        this.velocityZ = vertical;
        this.gravity = grav;
        this.curveForce = curveValue;
        this.curveAccel = curveAcc;
        ballX = posX;
        ballY = posY;
        ballHeight = posZ;
        // These counters are zeroed, not restored, so the restored state matches only a ball that
        // has not yet moved.
        frameCount = 0;
        bounceCount = 0;
        sideSpinSteps = 0;
    }

    private void refreshKeyState(int keyCode) {
        int index = findKeyIndex(keyCode);
        // Key codes not in the table are ignored.
        if (index >= 0) {
            applyKeyState(keyCode, keyDown[index]);
        }
    }

    private void handleTouch(int x, int y) {
        // The menu gets the touch first, and the game sees it only if the menu did not take it.
        if (touchMenu(x, y)) {
            return;
        }
        touchGame(x, y);
    }

    private String controlSideLabel() {
        return (optionFlags & 4) != 0 ? "\u4e0b\u5074" : "\u4e0a\u5074";
    }

    private void clearPendingKeys() {
        // The loop starts at 1, so slot 0 is left as it is.
        for (int i = 1; i < 26; i++) {
            pendingPresses[i] = false;
            pendingReleases[i] = false;
        }
    }

    private void drawWall(int wall) {
        if (wall == 1 && !secondWall) {
            return;
        }
        // Wall 1 is drawn only when secondWall is set.
        for (int i = 0; i < wallSize[wall]; i++) {
            int frame = i % 4;
            // Wall positions are hundredths converted to pixels. Each figure is 14 pixels apart
            // and cycles through four frames spaced 16 pixels in the strip.
            canvasRenderer.drawRegion(wallSprite, wallX[wall] / 100 + i * 14 - 8, wallY[wall] / 100 - 37, frame * 16, 0, 14, 33);
        }
    }

    private String enabledLabel() {
        return (optionFlags & 1) != 0 ? "\u6709\u308a" : "\u7121\u3057";
    }

    private void uploadScore() {
        // uploadResult stays -1 if submitting fails. 1 means a new record was sent, and 0 means
        // only -1 was submitted.
        uploadResult = -1;
        setBusy(1);
        if (hasUnsentRecord) {
            int[][] scores = this.rankingTable;
            int category = this.rankingCategory;
            if (sendScore(scores[category][0], category)) {
                // The sent score is stored and saved only after a successful submit.
                int[] sent = this.sentScores;
                int index = this.rankingCategory;
                sent[index] = this.rankingTable[index][0];
                saveGame();
                uploadResult = 1;
            }
        } else if (sendScore(-1, this.rankingCategory)) {
            uploadResult = 0;
        }
        setBusy(1);
        refreshScreen();
    }

    private void drawHowToPlay(int step) {
        drawFilledRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        // Step is capped at 10, so the text fades from white at step 0 to black from step 10 on.
        int level = (10 - (step > 10 ? 10 : step)) * 255 / 10;
        int rgb = Color.rgb(level, level, level);
        drawCenteredText("LET'S GET STARTED!", 15, rgb, Color.rgb(0, 0, 0));
        drawCenteredText("It's time to score some\nfree kick goals!\n", 35, rgb, Color.rgb(0, 0, 0));
        drawCenteredText("RULES & CONTROLS", 90, rgb, Color.rgb(0, 0, 0));
        drawCenteredText("- Miss a shot and your Ball Count\n  (BC) goes down.\n- The game is over when it reaches 0.\n- Change direction with the LEFT and\n  RIGHT buttons and shot angle with\n  the UP and DOWN buttons.\n- Tap the MAIN BUTTON (the big white\n  one) to dash forward and tap it\n  again to shoot.\n",
                110, rgb, Color.rgb(0, 0, 0));
    }

    private int nextUnlock() {
        // Thresholds are checked in rising order and must be exceeded, not just met. Return value
        // n stands for flag bit 1 << n (2 for 0x4 up to 6 for 0x40), so the lowest locked tier
        // comes first, or -1 if none.
        int total = totalScore();
        if (total > 500 && (unlockedShots & 4) == 0) {
            return 2;
        }
        if (total > 1200 && (unlockedShots & 8) == 0) {
            return 3;
        }
        if (total > 2400 && (unlockedShots & 0x10) == 0) {
            return 4;
        }
        if (total > 4000 && (unlockedShots & 0x20) == 0) {
            return 5;
        }
        if (total > 7000 && (unlockedShots & 0x40) == 0) {
            return 6;
        }
        return -1;
    }

    private void startGame() {
        menuVisible = false;
        saveGame();
        resetGame();
        resetStage();
        // Opponent sprites are loaded after both resets, from the row of the current opponentTier.
        loadOpponentSprites();
        gameState = 16;
    }

    private void drawScoreBox(int score) {
        String s = formatScore(score);
        int x;
        if (compactScoreBox) {
            canvasRenderer.drawImage(scoreBoxSprite, 52, 113);
            x = 64;
        } else {
            canvasRenderer.drawImage(wideScoreBoxSprite, 38, 113);
            x = 60;
        }
        drawTextColored(s, x, 124, Color.rgb(0, 0, 0));
    }

    private int keeperCatchHeight() {
        return keeperJump / 3000 + 25 + randomBelow(3);
    }

    private Sprite getSpriteFor(int item) {
        // Portrait uses the 46x36 And* button images, and landscape the AndY* ones.
        Sprite sprite = null;
        if (isPortrait) {
            switch (item) {
                case 0:
                    sprite = upSprite;
                    break;
                case 1:
                    sprite = downSprite;
                    break;
                case 2:
                    sprite = leftSprite;
                    break;
                case 3:
                    sprite = rightSprite;
                    break;
                case 4:
                    sprite = enterSprite;
                    break;
                case 5:
                case 6:
                    sprite = item5Alt ? label3Sprite : label2Sprite;
                    // A locked item 5 or 6 shows label4Sprite.
                    if (item5Locked) {
                        sprite = label4Sprite;
                    }
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    sprite = label4Sprite;
                    break;
                case 11:
                case 12:
                    sprite = yEnterSprite;
                    break;
                case 13:
                    sprite = moreGamesSprite;
                    break;
                default:
                    switch (item) {
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                            sprite = yMiniSprite;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } else {
            switch (item) {
                case 0:
                    sprite = yUpSprite;
                    break;
                case 1:
                    sprite = yDownSprite;
                    break;
                case 2:
                    sprite = yLeftSprite;
                    break;
                case 3:
                    sprite = yRightSprite;
                    break;
                case 4:
                case 11:
                case 12:
                    sprite = yEnterSprite;
                    break;
                case 5:
                case 6:
                    sprite = yLabel2Sprite;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    sprite = label4Sprite;
                    break;
                case 13:
                    sprite = moreGamesSprite;
                    break;
                default:
                    break;
            }
        }
        // basicIcons overrides items 0 to 4 after the choice above, in both modes.
        if (basicIcons) {
            if (item != 0) {
                if (item != 1) {
                    if (item != 2) {
                        if (item != 3) {
                            if (item == 4) {
                                sprite = yEnterSprite;
                            }
                        } else {
                            sprite = yRightSprite;
                        }
                    } else {
                        sprite = yLeftSprite;
                    }
                } else {
                    sprite = yDownSprite;
                }
            } else {
                sprite = yUpSprite;
            }
        }
        // Item numbers with no case return null.
        return sprite;
    }

    private void loadOpponentSprites() {
        try {
            InputStream wallStream = SaveStore.openResource("TekiKabes.gif");
            // Both images share this 5000-byte buffer, and the wall sprite is created before the
            // buffer is refilled. Column 5 of the stage row is used for both sprites.
            byte[] buffer = new byte[5000];
            wallStream.read(buffer);
            wallStream.close();
            if (wallSprite != null) {
                wallSprite.release();
            }
            wallSprite = loadSprite(buffer, stageTable[opponentTier][6], stageTable[opponentTier][5]);
            InputStream keeperStream = SaveStore.openResource("TekiKeepers.gif");
            keeperStream.read(buffer);
            keeperStream.close();
            if (keeperSprite != null) {
                keeperSprite.release();
            }
            keeperSprite = loadSprite(buffer, stageTable[opponentTier][7], stageTable[opponentTier][5]);
        } catch (Exception e1) {}
    }

    private int keeperDelay() {
        // The delay falls by one for every 2000 of keeperSkill, with no lower bound here.
        return 7 - keeperSkill / 2000 - randomBelow(2);
    }

    private int shotScore(int time) {
        int streak = this.goalStreak;
        // The random bonus applies only from a streak of two, with its range capped at 40.
        int base = streak * 3;
        if (streak >= 2) {
            int bonus = stageNumber;
            base += randomBelow(40 >= bonus * 2 ? bonus * 2 : 40);
        }
        int remaining = 10500 - time;
        int streak1 = this.goalStreak;
        // Time left (10500 - time) is divided by 800 minus 26 per streak goal, with a floor of 50
        // reached at streak 29. The result is halved, and bonusActive adds 20%. Example: streak 0
        // and time 500 give 10000 / 800 = 12, halved to 6. A time above 10500 makes this part
        // negative.
        int score = (base + remaining / (50 > 800 - streak1 * 26 ? 50 : 800 - streak1 * 26)) * 50 / 100;
        return bonusActive ? score * 120 / 100 : score;
    }

    // One physics step of the kicked ball; in simulation mode no collisions are checked.
    private void stepBall() {
        // Start delay and hold frames are spent first, and no motion happens on those steps.
        int delay = this.startDelay;
        if (delay > 0) {
            this.startDelay = delay - 1;
            return;
        }
        int hold = holdFrames;
        if (hold > 0) {
            holdFrames = hold - 1;
            holdState = 0;
            return;
        }
        // ballX and ballY are in hundredths of a pixel. x and y are the pixel position before this
        // step's move, and the shot-type checks and collisions use them.
        int x = ballX / 100;
        int y = ballY / 100;
        // Curve steers the ball only while it flies free. launchSpeed is a divisor in all three
        // terms, so it must be nonzero here.
        if (!hitWall && !hitPostOrBar) {
            int velX = velocityX;
            int curveStep = this.curveForce / 15;
            int velY = velocityY;
            // Side force scales with the share of launch speed still left in velY, so the curve
            // weakens as the ball slows.
            int sideForce = curveStep * (velY <= 0 ? -velY : velY);
            int launch = launchSpeed;
            velocityX = velX + sideForce / (launch <= 0 ? -launch : launch);
            int velY1 = velocityY;
            int curve = this.curveForce;
            int curveAbs = curve <= 0 ? -curve : curve;
            int velY2 = velocityY;
            int drag = curveAbs * (velY2 <= 0 ? -velY2 : velY2);
            int launch1 = launchSpeed;
            velocityY = velY1 + drag / (launch1 <= 0 ? -launch1 : launch1) / 80;
            int velX1 = velocityX;
            int tenth = velX1 / 10;
            int launch2 = launchSpeed;
            int launchAbs = launch2 <= 0 ? -launch2 : launch2;
            int velY3 = velocityY;
            // Sideways speed is damped by how much forward speed has been lost. Example: launch
            // 1000, velY 600 and velX 200 give tenth 20 and slowdown 20 * 400 / 1000 = 8, leaving
            // velX at 192.
            int slowdown = tenth * (launchAbs - (velY3 <= 0 ? -velY3 : velY3));
            int launch3 = launchSpeed;
            velocityX = velX1 - slowdown / (launch3 <= 0 ? -launch3 : launch3);
        }
        int posX = ballX;
        int stepX = velocityX;
        ballX = posX + stepX;
        int posY = ballY;
        int stepY = velocityY;
        ballY = posY + stepY;
        int height = ballHeight -= this.velocityZ / 10;
        int drop = this.dropSpeed;
        int height1 = ballHeight = height - drop / 10;
        int newDrop = drop + dropAccel;
        this.dropSpeed = newDrop;
        int newCurve = this.curveForce + curveAccel;
        this.curveForce = newCurve;
        int type = shotType;
        // Type 1 sinks by newDrop / 25 above row 120, and type 3 by newDrop / 6 above row 95. Type
        // 6 gets boostStep on at most five steps and drops by dropSpeed / 4 above row 130. Any
        // other type turns curveForce into velocity every step.
        if (type != 1) {
            if (type != 3) {
                if (type != 6) {
                    velocityX = stepX + newCurve / 150;
                    velocityY = stepY + (newCurve <= 0 ? -newCurve : newCurve) / 800;
                    ballHeight -= this.dropSpeed / 100;
                } else {
                    if (y < 130) {
                        int steps = this.sideSpinSteps;
                        if (steps <= 4) {
                            velocityX = stepX + boostStep;
                            this.sideSpinSteps = steps + 1;
                        }
                    }
                    if (y < 130) {
                        ballHeight -= this.dropSpeed / 4;
                    }
                }
            } else if (y < 95) {
                ballHeight = height1 - newDrop / 6;
            }
        } else if (y < 120) {
            ballHeight = height1 - newDrop / 25;
        }
        int vertical = this.velocityZ;
        int grav = this.gravity;
        int newVertical = this.velocityZ = vertical + grav;
        // Gravity itself grows by one each step, so the fall speeds up more the longer the ball
        // flies.
        this.gravity = grav + 1;
        // A ground contact keeps 80% of the horizontal speed, halves the curve (curveForce) and
        // clears the drop (dropSpeed) and both accelerations (dropAccel, curveAccel).
        if (ballHeight <= 0) {
            int bounces = bounceCount;
            velocityX = velocityX * 80 / 100;
            velocityY = velocityY * 80 / 100;
            this.velocityZ = -distanceParam + newVertical / 10 - 50;
            this.gravity = 50;
            this.dropSpeed = 0;
            dropAccel = 0;
            this.curveForce /= 2;
            curveAccel = 0;
            ballHeight = 0;
            // The third contact ends the step early in both modes. In a dry run it also ends the
            // prediction without setting predictionReached.
            if ((bounceCount = bounces + 1) > 2) {
                simulating = false;
                return;
            }
        }
        if (simulating) {
            // Row 60 (6000 hundredths) counts as the goal line, and the dry run records the x
            // where the ball first crosses it.
            if (ballY < 6000) {
                predictedX = ballX;
                predictionReached = true;
                simulating = false;
                return;
            }
        } else {
            moveKeeper(x, y);
            // A keeper collision that moves the game to state 21 skips the wall and goal checks
            // for this step.
            if (gameState == 21) {
                return;
            }
            checkWallHit(x, y, 0);
            if (secondWall) {
                checkWallHit(x, y, 1);
            }
            // Passing a wall is checked only while velocityY is positive.
            if (velocityY > 0) {
                checkWallRebound(x, y, 0);
                if (secondWall) {
                    checkWallRebound(x, y, 1);
                }
            }
            checkGoalFrame(x, y);
        }
        int currentY = ballY;
        int currentX;
        // The play area spans -20 to 240 pixels in y and -20 to 260 in x. A ball that hit the
        // keeper, a post or the wall is also finished after three bounces.
        if (currentY / 100 <= -20 || 240 <= currentY / 100 || (currentX = ballX) / 100 <= -20 || 260 <= currentX / 100 || keeperDeflected && bounceCount >= 3
                || hitPostOrBar && bounceCount >= 3 || hitWall && bounceCount >= 3) {
            if (simulating) {
                predictionReached = false;
                simulating = false;
                return;
            }
            finishShot(false);
        }
        frameCount++;
        needsRedraw = true;
    }

    private int keeperReach() {
        int reach = keeperJump / 1600 + 32 + randomBelow(3) + randomBelow(keeperJump / 3000);
        int speed = velocityY;
        if (speed <= 0) {
            speed = -speed;
        }
        int shots = shotCount;
        if (shots > 2) {
            // Shots beyond the second add up to 5 reach.
            reach += 5 < shots - 2 ? 5 : shots - 2;
        }
        // Slow shots add up to 5 more: speed 340 adds 2, and speed 250 or less adds 5.
        if (speed < 400) {
            int slow = (400 - speed) / 30;
            reach += 5 >= slow ? slow : 5;
        }
        return reach;
    }

    // Builds a code from the score with a digit-sum check digit on both ends.
    private String makePasscode(int score) {
        // The fields around the middle value have fixed widths: one head digit, one multiplier
        // digit (1 to 9), the mixed value, two offset digits (10 to 99) and one tail digit. This
        // means mixed can be cut out from both ends. Example: score 100, head 3, multiplier 2,
        // offset 15 and tail 4 give mixed 430, digits "32430154", digit sum 22 and code
        // "2DY32430154XU2".
        Random random = new Random();
        // Java's % keeps the sign, so these land in -8..8, -89..89 and -9..9. The negatives are
        // flipped below, before the +1 and +10 shifts.
        int multiplier = random.nextInt() / 10 % 9;
        int offset = random.nextInt() / 10 % 90;
        int head = random.nextInt() / 10 % 10;
        int tail = random.nextInt() / 10 % 10;
        if (multiplier < 0) {
            multiplier *= -1;
        }
        if (offset < 0) {
            offset *= -1;
        }
        int tailAbs = tail < 0 ? tail * -1 : tail;
        multiplier++;
        offset += 10;
        // The digit sum treats every character as a digit. That holds only while mixed is
        // non-negative: score from 0 up to about 119 million, beyond which 9 * (2 * score + 99)
        // leaves the int range.
        int mixed = (score * 2 + offset) * multiplier;
        String s = "" + (head < 0 ? head * -1 : head);
        String s1 = s + multiplier;
        String s2 = s1 + mixed;
        String s3 = s2 + offset;
        String s4 = s3 + tailAbs;
        int digitSum = 0;
        for (int i = 0; i < s4.length(); i++) {
            digitSum += s4.charAt(i) - 48;
        }
        // The check digit in front is digitSum % 10; the tens of the sum go at the end.
        return digitSum % 10 + "DY" + s4 + "XU" + digitSum / 10;
    }

    private void stepBallBounce() {
        // There is no vertical motion during the first ten frames.
        if (frameCount > 10) {
            int height = ballHeight;
            int vertical = this.velocityZ;
            int stepHeight = ballHeight = height - vertical / 10;
            int drop = this.dropSpeed;
            int newHeight = ballHeight = stepHeight - drop / 10;
            this.dropSpeed = drop + dropAccel;
            int grav = this.gravity;
            int newVertical = this.velocityZ = vertical + grav;
            // Gravity here grows by 25 per step, far faster than in flight.
            this.gravity = grav + 25;
            if (newHeight <= 0) {
                int bounceVel = this.velocityZ = -distanceParam + newVertical / 10 - 1100;
                int bounces = bounceCount;
                // Each rebound is divided by the bounce count, so bounces shrink, and the third
                // one finishes.
                this.velocityZ = bounceVel / (bounces + 1);
                this.gravity = 50;
                ballHeight = 0;
                this.dropSpeed = 0;
                dropAccel = 0;
                if ((bounceCount = bounces + 1) >= 3) {
                    bounceFinished = true;
                }
            }
        }
        needsRedraw = true;
        frameCount++;
    }

    private int wallJumpHeight() {
        return keeperJump / 1000 - 1 + randomBelow(3) + randomBelow(keeperJump / 3000);
    }

    private int findKeyIndex(int keyCode) {
        // Only the first slotMax entries are searched; the first match wins, and -1 means none.
        for (int i = 0; i < slotMax; i++) {
            if (objectKinds[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }

	private void updateHeldKeys() {
		int state = getInputState();
		boolean hit = false;

		if ((state & (1 << 5)) != 0 || (state & (1 << 14)) != 0) {
			aimTargetX += 100;
			if (heldFrames > 10) aimTargetX += 200;
			// The ceiling is applied after both steps, so aimTargetX never goes above 30000.
			if (aimTargetX >= 30000) aimTargetX = 30000;
			updateAim();
			hit = true;
		}
		if ((state & (1 << 4)) != 0 || (state & (1 << 12)) != 0) {
			// The floor is applied after both steps, so aimTargetX never goes below -6000.
			aimTargetX -= 100;
			if (heldFrames > 10) aimTargetX -= 200;
			if (aimTargetX <= -6000) aimTargetX = -6000;
			updateAim();
			hit = true;
		}

		if ((state & (1 << 2)) != 0 || (state & (1 << 10)) != 0) {
			// The angle moves on the first frame of a press, then pauses for frames 1 and 2 before
			// repeating. It moves in steps of 100 within 0..10000.
			if (heldFrames == 0 || heldFrames >= 3) {
				if ((aimHeight += 100) >= 10000) aimHeight = 10000;
			}
			hit = true;
		}
		if ((state & (1 << 3)) != 0 || (state & (1 << 16)) != 0) {
			if (heldFrames == 0 || heldFrames >= 3) {
				if ((aimHeight -= 100) <= 0) aimHeight = 0;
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

	private int keeperStep() {
		// For example, keeperSpeed 9000 gives 9000 / 90 + 150 = 250.
		return keeperSpeed / 90 + 150;
	}

	public void runState() {
		canvasRenderer.beginFrame();

		switch (gameState)
		{
			// After the connection check this case resets the blink tick counter, sets state 0 and
			// falls through to draw the web menu in the same pass.
			case -2:
				drawFilledRect(0, 0, 240, 240,  Color.rgb(0, 0, 0));
				if (canContinue (true) == false && connectFailed) {
					drawFilledRect(0, 0, 240, 240,  Color.rgb(0, 0, 0));
					drawTextColored("Connection failed.\nPermit data transfer to update. Updates are\n" +
							"required once every few months.", 15, 76, Color.rgb(255, 255, 255));
					// This stops the retry: state -3 goes to the default scene handler from the
					// next pass on.
					gameState = -3;
					break;
				}
				drawFilledRect(0, 0, 240, 240,  Color.rgb(0, 0, 0));
				idle() ;
				blinkTicks = 0;
				canvasRenderer.endFrame();
				canvasRenderer.beginFrame();
				gameState = 0;
			case 0:
				drawTitleMenu();
				break;
			case 1:
				drawStartMenu();
				break;
			case 3:
				drawSending();
				uploadScore();
				// This case draws the sending screen once, switches to 4 and falls through to the
				// shared 2/4 drawing.
				gameState = 4;
			case 2:
			case 4:
				updateTextSlot(1, "");
				updateTextSlot(2, "GO\nBACK");
				flushStatusPanels();
				drawRankingScreen();
				break;
			case 5:		// upload, then show the result
				updateTextSlot(1, "");
				updateTextSlot(2, "");
				flushStatusPanels();
				drawSending();

				// The upload runs synchronously on the calling thread. The result is kept so that
				// state 7 can keep redrawing the notice without uploading again.
				if(submitScore(this.rankingTable [rankingCategory][0], netRank, uploadComment, rankingCategory))
					uploadResult = 1;
				else
					uploadResult = -1;

				gameState = 7;
			case 7:
				updateTextSlot(1, "");
				updateTextSlot(2, "");
				flushStatusPanels();

				switch(uploadResult )
				{
				case 1:
					showCenteredMessage("Upload Complete", 100);
					break;
				case -1:
				// Result 0 means no comment was entered (see setUploadData) and is shown as a
				// failure as well.
				case 0:
					showCenteredMessage("Upload Failed", 100);
					break;
				}
				break;
			case 8:
				drawHelp();
				break;
			case 9:
				drawOptions();
				break;
			case 11:
				updateTextSlot(1, "");
				updateTextSlot(2, "GO\nBACK");
				flushStatusPanels();
				switch(dialogType)
				{
				case 0:
					drawYesNoCentered( (hasUnsentRecord ? "Proceed with data upload?" : "Proceed with data check?"), 100, yesFocused);
					break;
				case 1:
					drawYesNoDialog("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)", 86, 220, yesFocused);
					break;
				case 2:
					drawYesNoDialog("This will delete saved data. Proceed?", 94, 220, yesFocused);
					break;
				case 3:
					drawYesNoDialog("Your game will not be saved. Are you sure?", 94, 220, yesFocused);
					break;
				}
				break;
			default:
				updateScene();
				break;
		}
		canvasRenderer.endFrame();
	}

	public void pressKey(int keyCode) {
		int bit = adjustInput(keyCode);
		if (bit == -1) return;
		buttonState |= (1 << bit);
		pendingPresses[bit] = true;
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
			if (nameEntryPending) {
				nameEntryPending = false;
				showInputDialog("");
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

	public  void setOrientation(int orient, int width, int height)
	{
			Log.i("MyTrace", "orient = " + orient + " width = " + width + " height = " + height);
			// The game's orientation 1 is landscape (FreeKickE.applyOrientation), 2 portrait.
			isPortrait = (orient != 1);
			// The three modes are exclusive: paused wins over the virtual-key screen, which wins
			// over the mirrored bottom panel. All three need portrait.
			isPaused = ( isPortrait && (optionFlags & 0x200) != 0 );

			isVirtualKeyScreen = (!isPaused && isPortrait && (optionFlags & 0x100) != 0 );

			mirrorX =  (!isPaused && isPortrait && !isVirtualKeyScreen && (optionFlags & 0x80) != 0 );

			surfaceWidth = width;
			surfaceHeight = height;
	}

	public void setUploadData(int status, String comment)
	{
		// Only status 1 or 2 starts an upload. An empty comment skips straight to the result
		// screen with result 0.
		if(status == 2 || status == 1 )
		{
			this.uploadComment = comment;
			if (!"".equals(comment))
				gameState = 5;
			else{
				gameState = 7;
				uploadResult = 0;
			}
			runState();
		}
	}

	public FreeKickView(FreeKickE context) {
		super(context);
		appContext = context;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		touchHelper = new TouchHelper();
	}

	public void setGame(FreeKickE fe) {
		activity = fe;
	}

	public void playMusic(boolean b) {
		if (musicPlayer != null) {
			if (b  && musicVolume > 0){
				musicPlayer.setVolume(musicVolume);
				musicPlayer.play();
			} else {
				musicPlayer.pause();
			}
		}
	}

	public int getOrientation()
	{
		loadConfig();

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
					optionFlags |= 0x200;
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
		if ((optionFlags & 0x200) != 0 && !hasExtraKeys)
			optionFlags &= ~0x200;

		if ((optionFlags & 0x100) != 0)
			optionFlags &= ~0x200;

		return orientation;
	}

	public void releaseKey(int keyCode) {
		int bit = adjustInput(keyCode);
		if (bit == -1) return;
		buttonState &= ~(1 << bit);
		pendingReleases[bit] = true;
	}

	public void tapKey(int keyCode) {
		pressKey(keyCode);
		setKeyTimestamp(keyCode);
	}

	public boolean isMenuActive() {
		if (quitDialogOpen) return false;
		return gameState == -10399 || gameState == -4 || gameState == 0;
	}

	public void setKeyTimestamp(int keyCode) {
		int bit = adjustInput(keyCode);
		releaseTimes[bit] = System.currentTimeMillis() + 100;
	}

	public boolean isLandscapeTablet() {
		return FreeKickE.isTablet && !isPortrait;
	}

	public void resetInput() {
		if (timerRepeats[1]) {
			renderer.present();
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
			if (blinkTicks++ % 5 == 0) {
				blinkOn = !blinkOn;
				switch (gameState) {
				case 2:
				case 4:
					needsRedraw = true;
					break;
				}
			}
			break;
		default:
			updateState(tickId);
			break;
		}
	}

	public void releaseSounds() {
		if (hitSound != null) hitSound.pause();
		if (musicPlayer != null) musicPlayer.pause();
	}

	public void resumeSound()
	{
		if (musicVolume > 0 && hitSound != null) {
			hitSound.play();
		}
	}

	public void resetAudio() {
		clearFlag(1);
		startTimer(1);
		clearFlag(0);
		startTimer(0);
		playMusic(true);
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
		if ( ( gameState == -10399 || gameState == 0 ) && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && !quitDialogOpen )
		{
			// Menu opens the dialog in its settings mode, which the same key (soft key 1, "OK") closes
			settingsMode = keyCode == KeyEvent.KEYCODE_MENU;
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
		if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
			action = touchHelper.getAction(e);
			if (action == MotionEvent.ACTION_CANCEL) return true;
			cnt = touchHelper.getPointerCount();
			id = touchHelper.getActionIndex();
			touchHelper.getPoints(x, y);
		}

		// screen coordinates to game coordinates
		for (int i = 0; i < cnt; i++) {x[i] = (x[i] - this.offsetX - this.leftPanelOffset * this.scaleFactor) /this.scaleFactor;
			y[i] = (y[i] - this.originY - this.offsetDy * this.scaleFactor) / this.scaleFactor - 2;
			if(this.gameState != -10340){
			x[i] = adjustByTable((int) x[i]);
			y[i] = adjustByAltTable((int) y[i]);
			}
		}
		int retries = 0;

		// After 181 waits of 5 ms (about 0.9 s) the renderer lock is forced open. The unlock is
		// repeated on every later wait until it takes effect.
		while (renderer.isFrameOpen()) {
			pause(5);
			if (retries++ > 180) {
				Log.i("MyTrace", "Force unlock!!!");
				renderer.endFrame();
			}
		}
		retries = 0;
		// The touch is tried at most four times, 25 ms apart, and then dropped.
		while (!handleTouchPoints(action, id, cnt, x, y)) {
			pause(25);
			if (retries++ > 2) {
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		int keyCode;
		trackballX = e.getX();
		trackballY = e.getY();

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
			if ((trackballX > 0 ? trackballX : -trackballX) > (trackballY > 0 ? trackballY : -trackballY)) {
				if (trackballX > 0) keyCode = 5;
				else if (trackballX < -0.0f) keyCode = 4;
				else keyCode = 0;
			} else {
				if (trackballY > 0) keyCode = 3;
				else if (!(trackballY < -0.0f)) keyCode = 0;
			}
			long now = System.currentTimeMillis();
			// A new direction counts as a 1000 ms gap. The gap is floored at 25 ms, so the repeat
			// count 100 / delay + 1 runs from 1 to 5.
			int delay = keyCode == lastTrackKey ? (int) (now - lastTrackTime) : 1000;
			if (delay <= 25) delay = 25;
			if (onTouch(keyCode, trackballX, trackballY, 100 / delay + 1)) {
				lastTrackKey = keyCode;
				lastTrackTime = now;
			} else {
				lastTrackTime = now;
				// When onTouch declines the move, a tap is sent instead, at most once per 100 ms.
				if (now - lastTrackSend > 100) {
					tapKey(keyCode);
					lastTrackKey = keyCode;
					lastTrackSend = now;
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

		SaveStore.preallocate("0", 5500);
		SaveStore.preallocate("1", 97322);

		initGame();
		fillRowOrder();

		if ((optionFlags & 0x10) != 0) {
			activity.setPaused(true);
		}

		loadButtonImages();

		loadImages();

		layoutControls();

		int sleepTime = 35;

		runState();

		while (gameThread != null) {
			long instant = System.currentTimeMillis(); // timeGetTime
			pause(sleepTime);
			waitForGame();

			if (lastGameState != gameState) {
				lastGameState = gameState;
				renderer.present();
			}

			checkClockChanged();

			onIdle();
			updateTimers();
			if (gameState != 0 && gameState != -10399) { updateKeyVisibility(); }

			setButtonLabels();
			// The slot flags are refreshed after the button labels in states 0 and -10399, and
			// before them in every other state.
			if (gameState == 0 || gameState == -10399) { updateKeyVisibility(); }
			if (inputDelay > 0) inputDelay--;

			if (pendingStatus != 0) {
				renderer.present();
				setUploadData(pendingStatus, enteredText);
				pendingStatus = 0;
			}

			// At most one press and one release event are dispatched per frame. Any others stay
			// flagged for later frames.
			int eventIndex = findPendingPress();
			if (eventIndex != -1) {
				pendingPresses[eventIndex] = false;
				if ( (eventIndex = remapKeyForState(eventIndex)) != -1 && inputDelay == 0)
				dispatchAction(0, eventIndex);
			}
			eventIndex = findPendingRelease();
			if (eventIndex != -1) {
				pendingReleases[eventIndex] = false;
				dispatchAction(1, eventIndex);
			}
			if (skipAnimation) {
				confirmQuit();
				skipAnimation = false;
				dirty = true;
			}
			if (dirty || redrawRequested) {
				dirty = false;
				redrawRequested = false;
				dispatchAction(3, 0);
			}
			if (deferredUpdate) {
				deferredUpdate = false;
				flushStatusPanels();
				flushScorePanels();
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
					renderer.beginFrame();
					updateSlot(4, false);
					updateSlot(5, false);
					updateSlot(6, false);
					renderer.endFrame();
				}
			}
			long afterEvents = System.currentTimeMillis();
			long elapsed = afterEvents - instant;
			sleepTime = 35;
			for (int i = 0; i < 7; i++) {
				if (timerActive[i]) {
					timerRemaining[i] -= elapsed;
					// Each active slot counts down by the time spent on this pass. Below 15 ms it
					// fires an event and, if still valid, is re-armed by adding its period, with
					// the overdue time capped at -100 first. So a 40 ms period that is 300 ms late
					// restarts at -100 + 40 = -60 rather than firing a long catch-up burst. An
					// invalid slot fires once more and stops.
					if (timerRemaining[i] < 15) {
						if (timerRepeats[i]) {
							if (timerRemaining[i] < -100) timerRemaining[i] = -100;
							timerRemaining[i] += timerPeriods[i];
						} else {
							timerActive[i] = false;
						}
						dispatchAction(2, i);
					}
					// The next sleep is the shortest time left on any active slot, so a due timer
					// is not overslept. It starts from the 35 ms frame default.
					if (sleepTime > timerRemaining[i]) sleepTime = timerRemaining[i];
				}
			}
			// The sleep is floored at 15 ms even when a slot is already overdue.
			if (sleepTime < 15) sleepTime = 15;
			instant = System.currentTimeMillis();
			// The time spent on the timer pass itself is also charged to every active slot.
			elapsed = instant - afterEvents;
			for (int i = 0; i < 7; i++) {
				if (timerActive[i]) {
					timerRemaining[i] -= elapsed;
				}
			}
			expireKeyTimer(instant);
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
			renderer.present();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("MyTrace", "surfaceDestroyed is called!");
	}

	// The key codes of mapKeyCode are the bit numbers of buttonState; -1 or any code past the 26
	// flag slots is no key.
	private int adjustInput(int key) {
		return key >= 0 && key < 26 ? key : -1;
	}

	private void applyKeyState(int key, boolean down) {
		if (down) pressKey(key);
		else releaseKey(key);
	}

	// Back on the title left skipAnimation set, which holds back the keys that answer. The quit
	// question is asked only where quitAllowed; elsewhere (the pause menu's Save and quit) the
	// menu row already chose to quit.
	private boolean askQuit() {
		skipAnimation = false;
		quitPending = !quitAllowed || drawQuitDialog();
		return quitPending;
	}

	// Redraws the clock when the minute changes.
	private void checkClockChanged() {
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		if (minute != clockMinute) {
			clockMinute = minute;
			drawClock(true);
		}
	}

	// The calibration state takes its keys and redraws before the screen's own handlers.
	private void dispatchAction(int action, int value) {
		if (!handleCalibrationEvent(action, value))
			handleAction(action, value);
	}

	// The calibration screen: the mark to tap next (gridPositions[calibrationTaps]) and the count.
	private void drawCalibration() {
		resetScreen();
		if (calibrationTaps < 9) {
			int x = gridPositions[calibrationTaps][0], y = gridPositions[calibrationTaps][1];
			drawFilledRect(x - 8, y, 17, 1, Color.rgb(255, 255, 0));
			drawFilledRect(x, y - 8, 1, 17, Color.rgb(255, 255, 0));
		}
		drawCenteredText(calibrationTaps + "/9", 226, Color.rgb(255, 255, 255));
	}

	// After the name prompt, the next tap or key opens the input dialog.
	private boolean consumePendingMessage() {
		if (!nameEntryPending) return false;
		nameEntryPending = false;
		showInputDialog(nameText);
		return true;
	}

	// The lowest key with a press not yet dispatched, or -1.
	private int findPendingPress() {
		for (int i = 0; i < 26; i++)
			if (pendingPresses[i]) return i;
		return -1;
	}

	// The lowest key with a release not yet dispatched, or -1.
	private int findPendingRelease() {
		for (int i = 0; i < 26; i++)
			if (pendingReleases[i]) return i;
		return -1;
	}

	// Bit n is set while key n is held.
	private int getInputState() {
		return buttonState;
	}

	// The saved game and settings, then the music; the title menu is the first screen.
	private void initGame() {
		loadSaveData();
		startMusic();
		titleStage = 0;
		gameState = 0;
	}

	// Timer slot 0 drives the game updates (updateState), slot 1 the blinking and animation
	// steps of onTick; both run from the start.
	private void initialize() {
		setSlot(0, 40, true);
		setSlot(1, 100, true);
		startTimer(0);
		startTimer(1);
	}

	// True while another pointer still holds a button that presses this key.
	private boolean isButtonDown(int key) {
		for (int i = 0; i < 4; i++)
			if (buttonEnabled[i] && pressedButton[i] != -1 && pressedKey[i] == key) return true;
		return false;
	}

	// Inside the pad that layoutButtons placed, whose corner is offset by the panels as in findHitObject.
	private boolean isPadArea(int x, int y, boolean large) {
		return hasPad && inRect(buttonBaseX, buttonBaseX + padWidth, buttonBaseY, buttonBaseY + padHeight, x + leftPanelOffset, y + offsetDy);
	}

	// The key that an on-screen button presses: the pad (0-3 up, down, left, right; 4 centre),
	// the soft keys (5, 6), buttons 7-12 keys 20-25 and the number pad (19-28) the digits.
	private int keyForButton(int button) {
		if (button < 4) return button + 2;
		if (button == 4) return 1;
		if (button < 7) return button + 1;
		if (button < 13) return button + 13;
		if (19 <= button && button <= 28) return button - 11;
		return -1;
	}

	// The kick sound's player (resumeSound), beside the music's, loaded as startMusic loads the
	// music; a missing sound throws before hitSound is set, so none plays.
	private void loadHitSound() throws IOException {
		MusicSequence ms = Assets.openMusic("Hit.mld");
		ms.prepare();
		hitSound = SoundPlayer.create(1);
		hitSound.load(ms);
	}

	// The splash shows while the images load; title keys count from then on.
	private void loadImages() {
		drawSplash();

		Picture kicker = Assets.open("Kicker.png");
		kicker.decode();
		kickerStandSprite = kicker.toSprite();

		Picture kickerRun1 = Assets.open("KickerRun1.png");
		kickerRun1.decode();
		kickerRunFrames[0] = kickerRun1.toSprite();

		Picture kickerRun2 = Assets.open("KickerRun2.png");
		kickerRun2.decode();
		kickerRunFrames[1] = kickerRun2.toSprite();

		Picture kickerLeft = Assets.open("KickerLeft.png");
		kickerLeft.decode();
		kickerLeftSprite = kickerLeft.toSprite();

		Picture kickerRight = Assets.open("KickerRight.png");
		kickerRight.decode();
		kickerRightSprite = kickerRight.toSprite();

		Picture cursor = Assets.open("Cursor.png");
		cursor.decode();
		sprites[1] = cursor.toSprite();

		Picture shotMarker = Assets.open("ShotMarker.png");
		shotMarker.decode();
		arrowImages[1] = shotMarker.toSprite();

		Picture backdrop = Assets.open("Backdrop.png");
		backdrop.decode();
		backdropSprite = backdrop.toSprite();

		Picture titleBall = Assets.open("TitleBall.png");
		titleBall.decode();
		titleBallSprite = titleBall.toSprite();

		Picture goalTop = Assets.open("GoalTop.png");
		goalTop.decode();
		goalTopSprite = goalTop.toSprite();

		Picture goalNet = Assets.open("GoalNet.png");
		goalNet.decode();
		goalNetSprite = goalNet.toSprite();

		Picture goalLeft = Assets.open("GoalLeft.png");
		goalLeft.decode();
		goalLeftSprite = goalLeft.toSprite();

		Picture goalRight = Assets.open("GoalRight.png");
		goalRight.decode();
		goalRightSprite = goalRight.toSprite();

		titleStage = 2;
	}

	// A diagonal pressed its horizontal key itself in selectItem; that key goes up with it.
	private void onButtonReleased(int button) {
		if (button == 29 || button == 31) releaseKey(4);
		if (button == 30 || button == 32) releaseKey(5);
	}

	// Track 0 is the title's, 1 the round's; there is one piece of music, played from its start.
	private void playBgm(int track) {
		playMusic(true);
	}

	// Reads what saveConfig wrote; the 100 zero bytes of a new file give orientation 0.
	private void loadConfig() {
		try {
			DataInputStream in = SaveStore.openInput("config", 0);
			orientation = in.readInt();
			optionFlags = in.readInt();
			keepScreenOn = in.readInt();
			launchCount = in.readInt();
			lastLaunchDay = in.readInt();
			dailyStreak = in.readInt();
			for (int i = 0; i < 3; i++) {
				touchOffsetX[i] = in.readInt();
				touchOffsetY[i] = in.readInt();
			}
			in.close();
		} catch (Exception e) {
		}
	}

	// 0 to n - 1; 0 when n is 0 or less.
	private int randomBelow(int n) {
		return n > 0 ? randomSource.nextInt(n) : 0;
	}

	// With nothing saved the game keeps the way the device is held: 1 landscape, 2 portrait.
	private void resolveOrientation() {
		int held = getResources().getConfiguration().orientation;
		if (held == Configuration.ORIENTATION_LANDSCAPE)
			orientation = 1;
		else if (held == Configuration.ORIENTATION_PORTRAIT)
			orientation = 2;
	}

	// Shows what is drawn so far, before and after the blocking upload.
	private void setBusy(int panel) {
		renderer.present();
	}

	private void setLoading(boolean on) {
		isLoading = on;
	}

	private void touchGame(int x, int y) {
		handlePlayTouch(x, y, true);
	}

	private boolean touchMenu(int x, int y) {
		int cell = findTouchedCell(x, y);
		if (cell == -1) return false;
		setSelection(cell);
		redrawRequested = true;
		return true;
	}

	// Android key code to the game's key code: 1 select, 2-5 up/down/left/right, 6 and 7 the left
	// and right soft keys, 8-17 the digits 0-9, 18 star, 19 pound; -1 for any other key.
	private int mapKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 1;
		case KeyEvent.KEYCODE_DPAD_UP:
			return 2;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 3;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 4;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return 6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
		case KeyEvent.KEYCODE_BACK:
			return 7;
		case KeyEvent.KEYCODE_STAR:
			return 18;
		case KeyEvent.KEYCODE_POUND:
			return 19;
		}
		if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9)
			return 8 + keyCode - KeyEvent.KEYCODE_0;
		return -1;
	}

	// Blacks out the 240x240 field; the button panels around it stay.
	private void resetScreen() {
		drawFilledRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
	}

	// The title menu's up and down arrows right of its box, entries 5 and 6 of the dialog table
	// that a released touch turns into the up and down keys; dx and dy move them in from the corners.
	private void drawArrows(int dx, int dy) {
		entryCount = 0;
		entryOwnerState = gameState;
		boolean enlarged = isTouchActive || isVirtualKeyScreen || inputLocked;
		drawArrowIcon(200 + dx, 134 + dy, 5, enlarged);
		drawArrowIcon(200 + dx, 199 - dy, 6, enlarged);
	}

	// The label over the field: the shot's outcome as the turn set outcomeLabel (1 the last ball
	// lost, 3 to 8 a goal, 9 to 12 a miss), or 2, the aim that the shot menu waits for.
	private void drawCenteredLabel(int kind) {
		if (kind < 1 || kind > 12)
			return;
		String label = kind == 1 ? "GAME OVER" : kind == 2 ? "AIM" : kind <= 8 ? "GOAL!" : "MISS";
		drawCentredText(label, 100, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	// Nothing calls refreshHud, its only caller, and no code gives this box a text or a place, so
	// it draws nothing.
	private void drawMessageBox() {
	}

	// Style 0, the one drawBox asks for, is a plain box in the colour.
	private void drawStyledBox(int x, int y, int w, int h, int color, int style) {
		drawFilledRect(x, y, w, h, color);
	}

	// The newest dialog entry with this id, or -1.
	private int findSlotById(int id) {
		for (int i = entryCount - 1; i >= 0; i--) {
			if (hitIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	// The button layout scale in percent, set by createSurface.
	private int getButtonScale() {
		return buttonScale;
	}

	// Label of the rotate button: the orientation it switches to. Automatic rotation (6) has no
	// button.
	private String getRotateText(int orientation) {
		if (orientation == 6) {
			return null;
		}
		return isPortrait ? "Port-\nrait" : "Land-\nscape";
	}

	// The slot that holds button id, or -1 when the layout has no such button.
	private int indexOfSlot(int id) {
		for (int i = 0; i < slotMax; i++) {
			if (objectKinds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	// The length of the text that soft key 1 or 2 was last given; an orientation switch clears
	// both with the soft-key texts.
	private void markSlotText(int slot, String text) {
		if (slot == 1)
			logLength = text.length();
		else if (slot == 2)
			detailLength = text.length();
	}

	// The loop redraws the current screen on its next pass.
	private void refreshScreen() {
		dirty = true;
	}

	// Draws every shown button of the new layout, released.
	private void updateLayout() {
		for (int i = 0; i < slotMax; i++) {
			if (slotShown[i]) {
				updateSlot(objectKinds[i], false);
			}
		}
	}
	private void drawSending() {
		resetScreen();
		drawCenteredText("Connecting...", 110, Color.rgb(255, 255, 255));
	}

	// Draws drawQuitDialog's screen: the settings rows in settingsMode, the quit question otherwise.
	private void redrawSaveDialog() {
		renderer.beginFrame();
		resetScreen();
		if (settingsMode) {
			startLoading();
			for (int i = 0; i < menuRowCount; i++) {
				drawStatusLabel(i, 20 + i * 30);
			}
		} else {
			drawYesNoCentered("Quit the game?", 100, yesFocused);
		}
		renderer.endFrame();
	}

	// A menu row released where it was pressed is selected; released so a second time on the same
	// screen, it is chosen with the select key. Released elsewhere, no key.
	private int resolveMenu(int row) {
		if (findTouchedCell(touchCurX[0], touchCurY[0]) != row)
			return 0;
		int pending = gameState * 16 + row;
		if (pendingMenuParam == pending)
			return 1;
		pendingMenuParam = pending;
		return 0;
	}

	// The stopped game (state -4) tries the connection check of state -2 again.
	private void restart() {
		gameState = -2;
	}

	// A released menu row (entries 7 to 15) outside the options: in the settings of drawQuitDialog
	// it flips its setting and shows the new label; elsewhere it is chosen with the select key.
	private int resultScreen() {
		if (!quitDialogOpen || !settingsMode)
			return 1;
		toggleSetting(highlightedKey - 7);
		renderer.beginFrame();
		refreshDialogEntry(highlightedKey, false);
		renderer.endFrame();
		return 0;
	}

	// The career is over, so no saved game is left to continue; endCareer has set the screens
	// (skills, new shots, scores) that lead back to the title.
	private void returnToTitle() {
		hasSaveData = false;
		saveData();
		playBgm(0);
		titleMenuIndex = 0;
	}

	// Stage select: the opponents of the chosen stage row are loaded at the start.
	private void selectStage(int stage) {
		opponentTier = stage;
	}

	// Draws the game's own screens, the states that runState does not draw itself.
	private void updateScene() {
		switch (gameState) {
		case 6:
			// A yes to the comment question opens the comment input once; its answer comes back
			// through pendingStatus.
			if (commentInputPending) {
				commentInputPending = false;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showInputDialog("");
					}
				});
			}
			break;
		case 13:
			drawHowToPlay(0);
			break;
		case 14:
		case 19:
		case 20:
		case 21:
		case 23:
			drawField();
			break;
		case 15:
			drawProfileScreen(true);
			break;
		case 16:
			// Play goes on: the shot keys come back and the shot is chosen in state 17.
			showStartMenu();
			gameState = 17;
		case 17:
			drawAimScene();
			break;
		case 18:
			drawAimScene();
			drawSkillsPanel();
			break;
		case 22:
			drawOutcomeScene();
			break;
		case 24:
			drawGameOver();
			break;
		case 25:
			drawNewShotMessage();
			break;
		case 28:
			updateTextSlot(1, "");
			updateTextSlot(2, "GO\nBACK");
			flushStatusPanels();
			drawProfileScreen(false);
			break;
		case 30:
			// The menu key of state 17 opens the pause menu on its first entry.
			pauseMenuIndex = 0;
			gameState = 31;
		case 31:
			updateTextSlot(1, "");
			updateTextSlot(2, "GO\nBACK");
			flushStatusPanels();
			drawAimScene();
			drawMenu(pauseMenu, 25, 80, 190, pauseMenuIndex);
			break;
		}
	}


	// Shot selection: the round's banner stays up until the first key; the held keys aim.
	private void updateShotSelect() {
		if (getInputState() != 0) {
			inMenu = false;
		}
		updateHeldKeys();
	}

	// The run-up: the pass of an indirect kick rolls to the spot in 40 steps while the kicker
	// dashes, ever faster, along the run that resetKickVector set (auto aim) or to his place
	// behind the ball; angleX counts the dash.
	private void updateKickPhase() {
		if (frameCount < 40) {
			ballX += velocityX;
			ballY += velocityY;
		}
		frameCount++;
		if (kickerRunning) {
			int step = Math.min(kickerY - ballY, frameCount * 25);
			if (step > 0) {
				angleX = frameCount;
				kickerY -= step;
				kickerX += kickAngle * step / 100;
			}
		} else {
			int dx = ballX - kickerX;
			int dy = ballY + 800 - kickerY;
			int distance = Math.abs(dx) + Math.abs(dy);
			if (distance > 0) {
				angleX = frameCount;
				int step = Math.min(distance, frameCount * 25);
				kickerX += dx * step / distance;
				kickerY += dy * step / distance;
			}
		}
		frameCounter++;
		needsRedraw = true;
	}

	// The flight, one step at a time, with the keeper, wall and goal checks.
	private void updateFlightPhase() {
		stepBall();
		frameCounter++;
	}

	// The ball drops into the net; the goal counts when the player presses on.
	private void updateGoalPhase() {
		if (!bounceFinished) {
			stepBallBounce();
		}
	}

	// The kicked ball takes its shot's flight, the keeper comes into play, and the flight is
	// foreseen for the keeper.
	private void settleBall() {
		shotType = currentShot;
		velocityZ = launchVelocityZ;
		bounceFinished = false;
		animating = true;
		predictBallPath();
	}

	// Where the keeper heads for: where the ball will cross the goal line, or else the ball.
	private int keeperTargetX() {
		return predictionReached ? predictedX : ballX;
	}

	// The ball has left the pitch or come to rest: the shot ends after a short wait.
	private void finishShot(boolean scored) {
		waitTimer = 20;
		gameState = scored ? 21 : 23;
	}

	// The shot's result: a goal adds its points to the career total; then the turn is settled.
	private void endShot(boolean scored) {
		animating = false;
		if (scored) {
			totalScore += shotScore(frameCount * 100);
			goalStreak++;
		} else {
			goalStreak = 0;
		}
		advanceTurn(scored);
	}

	// Game over: the final score goes into the ranking, first place being a new top score, and
	// the skills rise by the game's goals.
	private void endCareer() {
		finalScore = score;
		// The score enters the category's top ten; SCORES marks its row, and first place is a new top score.
		newRank = insertRanking(score, rankingCategory);
		newHighScoreFlag = newRank > 0;
		newTopScore = newRank == 1;
		applyTrainingResult();
	}

	// A skill rises more for more goals, and less the higher it already is.
	private int trainingGain(int value) {
		return score * (10000 - value) / 500;
	}

	private int totalScore() {
		return totalScore;
	}

	// The kicker stands behind the ball's spot, and the keeper takes the opponent's skills.
	private void loadFormation() {
		kickerX = kickSpotX;
		kickerY = 21500;
		loadTeamProfile();
	}

	// A new opponent: at the first kick, once stronger teams have been met, it can be chosen.
	private void loadTeamData() {
		selectMode = stageNumber == 1 && highestTier >= 1 ? 1 : 0;
	}

	// Per game: the score, the balls and the first kick.
	private void resetGame() {
		score = 0;
		ballsLeft = 5;
		stageNumber = 1;
		hotLevel = 0;
	}

	// The opponent for the score, loaded anew at the next kick.
	private void resetStage() {
		opponentTier = tierForScore(score);
		loadedTier = -1;
	}

	private String getShotName(int shot) {
		return new String[]{"Normal Shot", "Spin Shot", "Banana Shot", "Drop Shot", "Power Shot", "Outside Curve",
				"Knuckle Shot"}[shot];
	}

	private String getShotDescription(int shot) {
		return new String[]{"A plain shot with a\nlittle curve.", "Bends around the wall\nand dips.",
				"A wide, strong bend.", "Rises over the wall\nand drops fast.", "Fast and straight.",
				"Bends the other way.", "Wobbles in the air."}[shot];
	}

	// The energy a shot costs.
	private int getShotCost(int shot) {
		return new int[]{0, 2, 4, 4, 6, 5, 8}[shot];
	}

	// The aim's height over the goal line.
	private String formatMeters(int value) {
		return value / 1000 + "." + value / 100 % 10 + "m";
	}

	private String formatScore(int value) {
		return padLeft(value, 6);
	}

	// The pitch: grass, the goal line, the penalty area and the goal frame.
	private void drawBase() {
		canvasRenderer.setColor(Color.rgb(51, 153, 51));
		canvasRenderer.fillRect(0, 0, 240, 240);
		canvasRenderer.setColor(Color.rgb(255, 255, 255));
		canvasRenderer.drawLine(0, 50, 239, 50);
		canvasRenderer.drawRect(20, 50, 200, 120);
		canvasRenderer.fillRect(50, 12, 140, 3);
		canvasRenderer.fillRect(50, 12, 2, 38);
		canvasRenderer.fillRect(188, 12, 2, 38);
	}

	// The ball's shadow on the ground.
	private void drawBallShadow() {
		canvasRenderer.setColor(Color.rgb(17, 85, 17));
		canvasRenderer.fillRect(ballX / 100 - 3, ballY / 100 - 1, 6, 2);
	}

	// The ball, raised by its height.
	private void drawBallBody() {
		int x = ballX / 100;
		int y = (ballY - ballHeight) / 100;
		canvasRenderer.setColor(Color.rgb(0, 0, 0));
		canvasRenderer.fillRect(x - 3, y - 3, 6, 6);
		canvasRenderer.setColor(Color.rgb(255, 255, 255));
		canvasRenderer.fillRect(x - 2, y - 2, 4, 4);
	}

	// The speed setting steps through its three levels.
	private int nextSpeedLevel(int level) {
		return level < 2 ? level + 1 : 0;
	}

	// Asks the ranking server for the ranking; connectFailed tells that no reply came at all.
	private boolean canContinue(boolean getOnly) {
		String reply = fetchText("http://ranking.example/common/rank/ranken.php?app=FreeKickE&ver=4" + (getOnly ? "&getonly=on" : ""));
		connectFailed = reply.length() == 0;
		return splitString('|', reply)[0].equals("OK");
	}

	private String getLookupKey() {
		return toHex("" + FreeKickE.androidId);
	}

	// CONTINUE: reads back what saveData wrote and goes on with the next round.
	private void loadSavedGame() {
		loadSaveData();
		loadOpponentSprites();
		setupKick();
	}

	// Deletes the saved game: record 1 is zeroed, so CONTINUE is no longer offered.
	private void resetProgress() {
		hasSaveData = false;
		resetRecord(1, 97322, 0);
	}

	// Saves the game in progress. What the record of saveGame has no place for (the flag, score,
	// ball count and tier) goes to record 1.
	private void saveData() {
		try {
			DataOutputStream out = SaveStore.beginWrite("1", 0);
			out.writeBoolean(hasSaveData);
			out.writeInt(score);
			out.writeInt(ballsLeft);
			out.writeInt(opponentTier);
			out.close();
			SaveStore.flushBuffer();
		} catch (Exception e) {}
		saveGame();
	}

	// A name typed on the keypad is handed on like the input dialog's OK.
	private void submitName(String name) {
		enteredText = name;
		pendingStatus = 2;
	}

	// Opponents by tier (opponentTier): wall size, then the keeper's power, jump, speed and skill.
	// Tiers 0 to 9 come with the goals scored; 10 to 12 are the rare teams of tierForScore.
	private int[][] teamStats = {
			{3, 1000, 1000, 1000, 1000},
			{3, 2000, 1500, 1500, 1500},
			{4, 2500, 2500, 2000, 2500},
			{4, 3500, 3000, 3000, 3000},
			{5, 4000, 4000, 4000, 4000},
			{5, 5000, 5000, 4500, 5000},
			{6, 6000, 5500, 5500, 6000},
			{6, 7000, 6500, 6500, 7000},
			{7, 8000, 7500, 8000, 8000},
			{7, 9000, 9000, 9000, 9000},
			{1, 2000, 2000, 2000, 2000},
			{9, 3000, 3000, 3000, 3000},
			{2, 9500, 9500, 9500, 9500}};
	private String[][] teamInfos = {
			{"Sunday Park FC", "A friendly local side with a small wall and a slow keeper."},
			{"Riverside Town", "Keen players, but their keeper rarely dives."},
			{"Harbour United", "A four-man wall and a keeper who starts to move."},
			{"Hill Rovers", "A steady team. Aim away from the keeper."},
			{"Northern City", "A big wall. Curve the ball around it."},
			{"Royal Athletic", "Their keeper jumps high. Keep the ball low."},
			{"Capital Stars", "A strong wall and a quick keeper."},
			{"Continental FC", "Champions at home. Every shot must be exact."},
			{"World Eleven", "A huge wall and a keeper who reads every shot."},
			{"Legends", "The best in the world. Only a perfect kick will do."},
			{"Lone Wolves", "Only one player stands in their wall."},
			{"Giants", "The widest wall you will ever face."},
			{"Iron Gloves", "A tiny wall, but the keeper stops nearly everything."}};
	// Per stage (opponentTier). Columns 5 to 7 recolour the opponents' pictures: 5 the colour that
	// wall and keeper share, 6 the wall's shirts, 7 the keeper's shirt.
	private int[][] stageTable = {
			{0, 0, 0, 0, 0, 0xffffff, 0xdd2222, 0xeeee22},
			{0, 0, 0, 0, 0, 0xffffff, 0x2244dd, 0xeeee22},
			{0, 0, 0, 0, 0, 0xffffff, 0x22aaaa, 0xdd7722},
			{0, 0, 0, 0, 0, 0xffffff, 0xeeee22, 0x222222},
			{0, 0, 0, 0, 0, 0x222222, 0x66bbff, 0xdd2222},
			{0, 0, 0, 0, 0, 0xffffff, 0x882288, 0xdd7722},
			{0, 0, 0, 0, 0, 0x222222, 0xffffff, 0xdd7722},
			{0, 0, 0, 0, 0, 0xffffff, 0x222288, 0xeeee22},
			{0, 0, 0, 0, 0, 0xffffff, 0xdd7722, 0x2244dd},
			{0, 0, 0, 0, 0, 0xeecc22, 0xffffff, 0x222222},
			{0, 0, 0, 0, 0, 0xffffff, 0x888888, 0xdd2222},
			{0, 0, 0, 0, 0, 0xffffff, 0x226622, 0xeeee22},
			{0, 0, 0, 0, 0, 0xffffff, 0x442200, 0x888888}};
}
