package jp.ralrerel.freekicke;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

/**
 * This is a single view driven by the integer state. Key input, per-frame updates and drawing each
 * branch on it.
 */
class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer sharedRenderer;
    private int animationFrame;
    private int retryCount;
    public int settingFlags;
    private int selectMode;
    public int extraFlags;
    private int scrollY;
    private Renderer renderer;
    private boolean newTopScore;
    private int playerLevel;
    private Sprite backBuffer;
    private int unlockedMask;
    private int unlockedIndex;
    private boolean paused;
    private int selectedShot;
    private int aimCounter;
    private int blinkCounter;
    private int waitTimer;
    private boolean keysDisabled;
    private int musicVolume;
    private boolean hasSaveData;
    private int timeLimit;
    private boolean selectionLocked;
    private boolean timerExpired;
    private int shotType;
    private boolean kickInProgress;
    private boolean soundLoaded;
    private boolean dataLoaded;
    private int returnState;
    private int ballX;
    private boolean goalScored;
    private String leftSoftKeyLabel;
    private int ballY;
    private boolean wallJumped;
    private String rightSoftKeyLabel;
    private int ballZ;
    private boolean ignoreNextKey;
    private Sprite savedScreen;
    private boolean keeperSaved;
    private volatile boolean quitRequested;
    private int inputDelay;
    private boolean postHit;
    private boolean resetCalibration;
    private int titleStage;
    private boolean ballOut;
    private long alarmTime;
    private int calibrationSamples;
    private boolean inputReady;
    private int windStrength;
    Sprite backgroundImage;
    private int teamAttack;
    private int teamDefense;
    Sprite ballImage;
    private int teamTechnique;
    private int teamKeeper;
    Sprite keeperImage;
    private int shotSpeed;
    private int shotControl;
    private int shotAccuracy;
    private int highScore;
    private boolean highScoreLoaded;
    private EditText nameInput;
    private int stamina;
    Sprite wallImage;
    private int previousShotSpeed;
    private boolean soundEnabled;
    private int previousShotControl;
    private int ballSpin;
    private int previousShotAccuracy;
    private int titleMenuIndex;
    private int previousStamina;
    private int startMenuIndex;
    private boolean rightFoot;
    private int optionIndex;
    Sprite cursorImage;
    private boolean wallActive;
    private boolean indirectKicksOff;
    private boolean resumeGame;
    Sprite aimCursorImage;
    private int curveAmount;
    private int helpPage;
    private int profileIndex;
    Sprite goalImage;
    private int kickPower;
    Sprite fieldImage;
    private int profileCount;
    private int redrawMode;
    private int confirmType;
    private boolean customSpeed;
    private boolean customAccuracy;
    private int kickAngle;
    private int pauseMenuIndex;
    private int kickHeight;
    private boolean customStamina;
    private int pendingShot;
    private int cursorX;
    private int cursorY;
    private int finalScore;
    SoundPlayer musicPlayer = null;
    SoundPlayer effectPlayer = null;
    Sprite[] digitImages = new Sprite[2];
    private int[] markerX = new int[2];
    private int[] markerY = new int[2];
    private int[] shotTypes = new int[7];
    final String[] titleMenu = {"START", "SCORES", "OPTIONS", "HELP", "MORE FREE GAMES"};
    final String[] startMenu = {"NEW GAME", "CONTINUE"};
    final String[] pauseMenu = {"Team profile", "Save and go to title", "Go to title without save", "Save and quit"};
    private boolean[] layerDirty = new boolean[7];
    private int[] layerSource = new int[7];
    private int[] layerCurrent = new int[7];
    private int[] offsetX = new int[3];
    private int[] offsetY = new int[3];
    private StringBuffer nameBuffer = new StringBuffer("");
    private StringBuffer messageBuffer = new StringBuffer("");
    private int scrollOffset = 0;
    private int[] keyCodes = new int[29];
    private boolean[] keyHighlighted = new boolean[29];
    private String[] settingLabels = new String[16];
    private int[] settingKinds = new int[5];
    private int[] sampleX = new int[9];
    private int[] sampleY = new int[9];
    /**
     * The start value matches none of the handled states, so keys are ignored until a real state
     * is set.
     */
    private int state = -10341;

    // Dispatches a key code according to the current screen state.
    private void handleKey(int key) {
        // While inputDelay is positive, every key is dropped and inputReady is cleared.
        int delay = inputDelay;
        int zero = 0;
        if (delay > 0) {
            inputReady = false;
            return;
        }
        // Key 13 is treated the same as key 1, the select key.
        if (key == 13) {
            key = 1;
        }
        // The state is read once on entry. Transitions made below write this.state, so they only
        // take effect on the next key.
        int state = this.state;
        int lastOption = 2;
        if (state != 0) {
            if (state != 1) {
                if (state != 9) {
                    if (state != 28) {
                        if (state != 31) {
                            // A break out of this block lands on the inputReady = false below. The
                            // same happens when states 24 and 25 receive a key other than 1. Every
                            // other path returns with inputReady untouched.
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
                                                // getKeyState() reports bit 0x80, so a held key cuts
                                                // the fade short. Key 7 skips the fade entirely, and
                                                // both paths then start the round with music track
                                                // 1.
                                                for (int step = 1; step <= 15 && (getKeyState() & 0x80) == 0; step++) {
                                                    prepareLayer(1);
                                                    renderer.startDrawing();
                                                    drawFadeStep(step);
                                                    renderer.finishDrawing();
                                                    sleepMillis(35);
                                                    prepareLayer(1);
                                                    invalidateLayer(1);
                                                    repaintScreen();
                                                }
                                            }
                                            playBgm(1);
                                            startRound();
                                            return;
                                        case 14:
                                            if (key != 1) {
                                                return;
                                            }
                                            this.state = 16;
                                            return;
                                        case 15:
                                            if (key != 1) {
                                                if (key != 4 && key != 5 || selectMode != 1) {
                                                    return;
                                                }
                                                int count = this.profileCount;
                                                if (count >= 1) {
                                                    if (key != 4) {
                                                        if (key == 5) {
                                                            int index = this.profileIndex;
                                                            // profileIndex ranges over 0..profileCount
                                                            // inclusive, so there are count + 1 entries. With
                                                            // count 3 it steps 0,1,2,3 and then wraps back to 0.
                                                            // teamProfiles therefore needs at least count + 1
                                                            // rows.
                                                            this.profileIndex = index < count ? index + 1 : zero;
                                                        }
                                                    } else {
                                                        int index = this.profileIndex;
                                                        this.profileIndex = index > 0 ? index - 1 : count;
                                                    }
                                                    int[][] profiles = this.teamProfiles;
                                                    int index = this.profileIndex;
                                                    // Columns 1, 3, 2 and 4 feed attack, defense,
                                                    // technique and keeper. Column 0 is not read here.
                                                    // Keep this mapping identical to loadTeamProfile.
                                                    teamAttack = profiles[index][1];
                                                    teamDefense = profiles[index][3];
                                                    teamTechnique = profiles[index][2];
                                                    teamKeeper = profiles[index][4];
                                                }
                                                return;
                                            }
                                            // In selectMode 1, choosing any profile other than 0
                                            // drops the custom speed, stamina and accuracy flags
                                            // before the round starts.
                                            applyProfile();
                                            if (selectMode == 1) {
                                                if (this.profileIndex != 0) {
                                                    customSpeed = false;
                                                    customStamina = false;
                                                    customAccuracy = false;
                                                }
                                                startRound();
                                                // This is set through the shared assignment after
                                                // the switch rather than directly.
                                                nextState = 14;
                                                break;
                                            }
                                            this.state = 16;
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
                                                            int limit;
                                                            if (key != 9) {
                                                                if (key != 11) {
                                                                    if (key != 15) {
                                                                        if (key != 17) {
                                                                            if (key != 6) {
                                                                                if (key != 7) {
                                                                                    break unhandled;
                                                                                }
                                                                                nextState = 30;
                                                                                this.state = nextState;
                                                                                return;
                                                                            }
                                                                            selectionLocked = false;
                                                                            // Key 6 opens the shot chooser (state 18) on a copy
                                                                            // of the current shot, with the lock released. Key 7
                                                                            // goes to state 30.
                                                                            this.pendingShot = selectedShot;
                                                                            nextState = 18;
                                                                            this.state = nextState;
                                                                            return;
                                                                        }
                                                                        int shot;
                                                                        do {
                                                                            shot = selectedShot;
                                                                            if (shot >= 6) {
                                                                                shot = 0;
                                                                            } else {
                                                                                shot++;
                                                                            }
                                                                            selectedShot = shot;
                                                                        } while ((unlockedMask & 1 << shot) == 0 || playerLevel < requiredLevel(shot));
                                                                        newShotType = shotTypes[selectedShot];
                                                                        break;
                                                                    }
                                                                    int shot;
                                                                    do {
                                                                        shot = selectedShot;
                                                                        if (shot <= 0) {
                                                                            shot = 6;
                                                                        } else {
                                                                            shot--;
                                                                        }
                                                                        selectedShot = shot;
                                                                    } while ((unlockedMask & 1 << shot) == 0 || playerLevel < requiredLevel(shot));
                                                                    newShotType = shotTypes[selectedShot];
                                                                    break;
                                                                }
                                                                // Key 11 sets an 18000 time limit and key 9 sets
                                                                // 6000. Both restart the timer.
                                                                limit = 18000;
                                                            } else {
                                                                limit = 6000;
                                                            }
                                                            timeLimit = limit;
                                                            startTimer();
                                                            return;
                                                        }
                                                        startKick();
                                                        return;
                                                    case 18:
                                                        if (key != 1) {
                                                            if (key != 2) {
                                                                if (key != 3) {
                                                                    if (key != 6) {
                                                                        if (key != 7) {
                                                                            return;
                                                                        }
                                                                        this.state = 16;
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
                                                                    } while ((unlockedMask & 1 << shot) == 0 || playerLevel < requiredLevel(shot));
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
                                                                } while ((unlockedMask & 1 << shot) == 0 || playerLevel < requiredLevel(shot));
                                                            }
                                                            return;
                                                        }
                                                        if (!selectionLocked) {
                                                            // Committing copies pendingShot into selectedShot
                                                            // and reloads shotType from shotTypes.
                                                            int chosen = selectedShot = this.pendingShot;
                                                            this.state = 16;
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
                                                        shoot();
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
                                                        if (retryCount <= 0) {
                                                            endCareer();
                                                            returnToTitle();
                                                            return;
                                                        }
                                                        startRound();
                                                        return;
                                                    default:
                                                        return;
                                                }
                                                shotType = newShotType;
                                                return;
                                            }
                                    }
                                    this.state = nextState;
                                    return;
                                }
                                if (key == 1) {
                                    // findNewUnlock returns -1 when nothing is left to unlock.
                                    // Each key 1 in state 25 unlocks and saves one more shot. Once
                                    // none remains, play moves to state 2.
                                    int unlock = findNewUnlock();
                                    unlockedIndex = unlock;
                                    if (unlock != -1) {
                                        // The shot's bit is added to the mask, and the mask is
                                        // saved at once.
                                        unlockedMask = 1 << unlock | unlockedMask;
                                        this.state = 25;
                                        saveData();
                                        return;
                                    }
                                    this.state = 2;
                                    return;
                                }
                            }
                            inputReady = false;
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
                                        quitGame();
                                        return;
                                    }
                                    // Leaving without saving asks for confirmation through state
                                    // 11, type 3.
                                    this.state = 11;
                                    confirmType = 3;
                                    return;
                                }
                                hasSaveData = true;
                                saveData();
                                this.state = 0;
                                resetScreen();
                                playBgm(0);
                                this.titleMenuIndex = zero;
                                return;
                            }
                            this.state = 28;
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
                            this.pauseMenuIndex = index < pauseMenu.length - 1 ? index + 1 : zero;
                            return;
                        }
                        if (key != 7) {
                            return;
                        }
                    } else if (key != 1 && key != 7) {
                        return;
                    }
                    this.state = 16;
                    return;
                }
                if (key != 2) {
                    if (key != 3) {
                        if (key != 4 && key != 5) {
                            if (key != 7) {
                                return;
                            }
                            saveData();
                            this.state = 0;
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
                            rightFoot ^= true;
                            return;
                        }
                        int maxVolume = 100;
                        if (key != 4) {
                            if (key == 5) {
                                int volume = musicVolume;
                                // Volume moves in steps of 10 within 0..100 and wraps at both
                                // ends. Right from 100 goes to 0, and left from 0 goes to 100. A
                                // value that is not a multiple of 10 would skip the exact ends.
                                musicVolume = volume < 100 ? volume + 10 : zero;
                            }
                        } else {
                            int volume = musicVolume;
                            musicVolume = volume > 0 ? volume - 10 : maxVolume;
                        }
                        a(true);
                        return;
                    }
                    int option = this.optionIndex;
                    // Options 0..2 wrap, matching the three rows drawn by drawOptions.
                    this.optionIndex = option < 2 ? option + 1 : zero;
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
                        this.state = 0;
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
                prepareLayer(1);
                resetScreen();
                playBgm(1);
                loadSavedGame();
                this.titleMenuIndex = 0;
                prepareLayer(1);
                invalidateLayer(1);
                repaintScreen();
                return;
            }
            // Starting a new game over an existing save first goes to the confirmation state 11
            // with type 2.
            if (hasSaveData) {
                resumeGame = false;
                this.state = 11;
                confirmType = 2;
                return;
            }
            resetScreen();
            startNewGame();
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
                this.state = 1;
                this.startMenuIndex = 0;
                // The start menu opens on CONTINUE when a save exists, and on NEW GAME otherwise.
                if (hasSaveData) {
                    this.startMenuIndex = 1;
                }
                return;
            }
            if (index == 1) {
                this.state = 2;
                resetScreen();
                return;
            }
            if (index == 2) {
                this.state = 9;
                resetScreen();
                return;
            }
            if (index == 3) {
                this.state = 8;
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
            quitGame();
            return;
        }
        int index = this.titleMenuIndex;
        if (index < titleMenu.length - 1) {
            // zero doubles as the wrap target here, so the last entry wraps to 0.
            zero = index + 1;
        }
        this.titleMenuIndex = zero;
    }

    // Redraws the on-screen keys 14 to 18 whenever their highlight state changes.
    private void updateKeyHighlights() {
        for (int key = -1; key < 29; key++) {
            // Only keys 14 to 18 are handled, even though the loop covers -1..28. keyIndex can
            // return a negative value, and such keys are skipped.
            if (14 <= key && key <= 18) {
                int index = keyIndex(key);
                if (index >= 0) {
                    int state = this.state;
                    // Keys are highlighted only in states -10399 or 0, with keys enabled and at
                    // least one text buffer non-empty. Otherwise the highlight is removed. A key
                    // is redrawn only when its flag actually changes.
                    if (state != -10399 && state != 0 || keysDisabled) {
                        boolean[] highlighted = this.keyHighlighted;
                        if (highlighted[index]) {
                            highlighted[index] = false;
                            // Drawing to the shared renderer is done under SharedState.lock.
                            synchronized (SharedState.lock) {
                                sharedRenderer.startUpdate();
                                drawKey(key, false);
                                sharedRenderer.finishUpdate();
                            }
                        }
                    } else if (!this.keyHighlighted[index] && (!nameBuffer.toString().equals("") || !messageBuffer.toString().equals(""))) {
                        this.keyHighlighted[index] = true;
                        synchronized (SharedState.lock) {
                            sharedRenderer.startUpdate();
                            drawKey(key, false);
                            sharedRenderer.finishUpdate();
                        }
                    }
                }
            }
        }
    }

    private void drawStartMenu() {
        setSoftKey(1, "");
        setSoftKey(2, "GO\nBACK");
        drawSoftKeys();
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
            int samples = calibrationSamples;
            // Key 6 with no samples zeroes all three offsets and saves them, but stays in
            // calibration. With 1 to 8 samples it does nothing. Only a full set of 9 is averaged,
            // saved and closes the screen.
            if (samples == 0) {
                resetCalibration = true;
                for (int axis = 0; axis < 3; axis++) {
                    offsetX[axis] = 0;
                    offsetY[axis] = 0;
                }
                saveCalibration();
                finished = 0;
            } else if (samples < 9) {
                finished = 0;
            } else {
                // Average the 3x3 sample grid by column for x and by row for y.
                int[] offsetsX = offsetX;
                int[] samplesX = this.sampleX;
                // The nine samples form a 3x3 grid stored row by row. Each x offset averages one
                // column (samples i, i+3, i+6), and each y offset averages one row. Integer
                // division truncates toward zero: 5+6+6 gives 17/3 = 5, and -5-6-6 gives -5.
                offsetsX[0] = (samplesX[0] + samplesX[3] + samplesX[6]) / 3;
                int[] offsetsY = offsetY;
                int[] samplesY = this.sampleY;
                offsetsY[0] = (samplesY[0] + samplesY[1] + samplesY[2]) / 3;
                offsetsX[1] = (samplesX[1] + samplesX[4] + samplesX[7]) / 3;
                offsetsY[1] = (samplesY[3] + samplesY[4] + samplesY[5]) / 3;
                offsetsX[2] = (samplesX[2] + samplesX[5] + samplesX[8]) / 3;
                offsetsY[2] = (samplesY[6] + samplesY[7] + samplesY[8]) / 3;
                for (int axis = 0; axis < 3; axis++) {
                    int[] xs = offsetX;
                    int value = xs[axis];
                    int upper = 16;
                    // Each offset is clamped to the range -16..16. The upper bound is applied here
                    // and the lower bound further down.
                    xs[axis] = value < 16 ? xs[axis] : 16;
                    int[] ys = offsetY;
                    if (ys[axis] < 16) {
                        upper = ys[axis];
                    }
                    ys[axis] = upper;
                    int[] minXs = offsetX;
                    int current = minXs[axis];
                    int lower = -16;
                    minXs[axis] = current > -16 ? minXs[axis] : -16;
                    int[] minYs = offsetY;
                    if (minYs[axis] > -16) {
                        lower = minYs[axis];
                    }
                    minYs[axis] = lower;
                }
                saveCalibration();
                finished = 1;
            }
        }
        if (finished != 0) {
            // Leaving calibration restores the interrupted state and copies savedScreen back into
            // the back buffer. It also puts back the soft key labels that were saved on entry.
            state = returnState;
            restoreState();
            redrawMode = 3;
            new Renderer(backBuffer).drawImage(savedScreen, 0, 0);
            FreeKickView.sharedRenderer.present(3);
            setSoftKey(1, leftSoftKeyLabel);
            setSoftKey(2, rightSoftKeyLabel);
            drawSoftKeys();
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
        setSoftKey(1, "WEB\nSITE");
        setSoftKey(2, "QUIT");
        drawSoftKeys();
        drawTitleBackground();
        drawMenu(titleMenu, 60, 138, 120, titleMenuIndex);
        drawCenteredText("(C)Example Games Ver.1.5", 226, Color.rgb(255, 255, 255));
        drawArrows(4, 4);
    }

    private void updateState(int phase) {
        // Only phase 0 advances game logic. Any other phase value is ignored.
        if (phase == 0) {
            switch (state) {
                case 17:
                    updateShotSelect();
                    break;
                case 19:
                    updateKickPhase();
                    break;
                case 20:
                    updateMissPhase();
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
                            inputReady = true;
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
        setSoftKey(1, "");
        setSoftKey(2, "GO\nBACK");
        drawSoftKeys();
        drawPlainBackground();
        drawCenteredText("OPTIONS", 15, Color.rgb(255, 255, 255));
        drawOption("Music Volume", formatLevel(musicVolume, 4), "Main music setting. 0 = No Sound.", 0);
        drawOption("Shooting Foot", rightFoot ? "RIGHT" : "LEFT",
                "Assign the foot you want to shoot with. Left and right curve the ball in opposite directions. Cannot change if a game has been saved.",
                1);
        drawOption("Indirect Free Kicks", indirectKicksOff ? "OFF" : "ON", "Turn indirect free kicks ON or OFF.", 2);
    }

    private void toggleSetting(int index) {
        int kind = settingKinds[index];
        boolean enabled = true;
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
                        // flips 0x400, and kind 2 flips bit 1 of extraFlags. The row label is then
                        // refreshed to match.
                        settingFlags ^= 0x400;
                        settingLabels[index] = tertiaryFlagLabel();
                    }
                } else {
                    extraFlags ^= 1;
                    settingLabels[index] = extraFlagLabel();
                }
            } else {
                settingFlags ^= 4;
                settingLabels[index] = secondaryFlagLabel();
            }
        } else {
            settingFlags ^= 1;
            // Changing bit 0x1 resets the scroll and switches the display mode to the new bit
            // value.
            scrollOffset = 0;
            settingLabels[index] = primaryFlagLabel();
            updateDisplayMode((settingFlags & 1) == 0 ? false : enabled);
        }
    }

    private void onIdleFrame() {}

    private void drawCursor() {
        Renderer target;
        Sprite image;
        // The aim cursor appears only in state 19, before the kick starts and while aimCounter is
        // below 5. The -10/-33 offset places the image relative to the cursor point.
        if (state != 19 || aimCounter >= 5 || kickInProgress) {
            target = renderer;
            image = this.cursorImage;
        } else {
            target = renderer;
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
     * Uses the same column mapping as the profile cycling in handleKey. profileIndex must be
     * within 0..profileCount.
     */
    private void loadTeamProfile() {
        int[][] profiles = this.teamProfiles;
        int index = this.profileIndex;
        teamAttack = profiles[index][1];
        teamDefense = profiles[index][3];
        teamTechnique = profiles[index][2];
        teamKeeper = profiles[index][4];
    }

    private void drawGameOver() {
        setSoftKey(1, "");
        setSoftKey(2, "");
        drawSoftKeys();
        drawTitle("GAME OVER", 20, 20, true);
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
        fillRect(40, 108, 160, 88, Color.rgb(170, 170, 204));
        drawCenteredText("SKILLS UPGRADED!", 114, Color.rgb(0, 0, 146));
        drawSkillRow("Shot Speed", previousShotSpeed, shotSpeed, 136);
        drawSkillRow("Shot Control", previousShotControl, shotControl, 150);
        drawSkillRow("Shot Accuracy", previousShotAccuracy, shotAccuracy, 164);
        drawSkillRow("Stamina", previousStamina, stamina, 178);
    }

    /**
     * Marking a layer dirty also resets its current value to its source.
     */
    private void invalidateLayer(int layer) {
        layerDirty[layer] = true;
        layerCurrent[layer] = layerSource[layer];
    }

    /**
     * This snapshot feeds the before/after skill rows on the game-over screen, so it must run
     * before the skills are raised.
     */
    private void rememberSkills() {
        previousShotSpeed = shotSpeed;
        previousShotControl = shotControl;
        previousShotAccuracy = shotAccuracy;
        previousStamina = stamina;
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
}
