package jp.ralrerel.freekicke;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Random;

class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer sharedRenderer;
    public int settingsFlags;
    private int bonusCount;
    private int holdState;
    public int deviceMode;
    private int holdFrames;
    private Renderer painter;
    private int pressedMenu;
    private boolean hasNewRecord;
    private int unlockedFlags;
    private boolean secondWall;
    private int shotType;
    private int ballFrames;
    private int layoutX;
    private int bounceCount;
    private boolean extendedControls;
    private int layoutY;
    private boolean stageSelectMode;
    private int shotCount;
    private int menuCursor;
    private boolean menuVisible;
    private int menuTop;
    private Sprite item0Sprite;
    private boolean bonusActive;
    private int menuRows;
    private Sprite item1Sprite;
    private boolean hitKeeper;
    private Sprite item2Sprite;
    private int ballX;
    private Sprite item3Sprite;
    private int ballY;
    private boolean settingsChanged;
    private Sprite item5Sprite;
    private int ballZ;
    private boolean dataLoaded;
    private boolean fullIcons;
    private Sprite item5AltSprite;
    private int ballVelX;
    private boolean hitWall;
    private Sprite item7Sprite;
    private int ballVelY;
    private Sprite item4Sprite;
    private int launchVelY;
    private boolean hitPost;
    private boolean item5Alt;
    private boolean item5Locked;
    private int uploadResult;
    private boolean bounceFinished;
    private Sprite item0BasicSprite;
    private boolean compactScoreBox;
    private boolean speedSelected;
    private Sprite item1BasicSprite;
    private Sprite item2BasicSprite;
    private boolean needsRedraw;
    private int dropVelocity;
    private int lastResult;
    private boolean basicIcons;
    private Sprite item3BasicSprite;
    private int dropAccel;
    private Sprite item5BasicSprite;
    Sprite backdropSprite;
    private int curve;
    private Sprite item11Sprite;
    private int curveAccel;
    private int stagePoints;
    private Sprite item13Sprite;
    Sprite titleSprite;
    private int velZ;
    private Sprite item20Sprite;
    private int gravity;
    private int stageTime;
    private int keyCount;
    Sprite logoSprite;
    private int bounceBase;
    private int predictedX;
    Sprite ballSprite;
    private boolean simulating;
    private int frameCount;
    private int tick;
    private boolean running;
    private EditText nameInput;
    private boolean predictionReached;
    Sprite wallSprite;
    Sprite keeperSprite;
    Sprite goalSprite;
    private int sideSpin;
    private int sideSpinSteps;
    private int retryCount;
    private int currentMode;
    Sprite shadowSprite;
    Sprite netSprite;
    private boolean resumeGame;
    Sprite cursorSprite;
    private int startDelay;
    Sprite fontSprite;
    private int stageIndex;
    private int selectedItem;
    private int pendingMenu;
    Sprite scoreBoxSprite;
    private int timer;
    Sprite wideScoreBoxSprite;
    private int timeLimit;
    private boolean optionEnabled;
    private int touchX;
    private boolean pauseRequested;
    private int touchY;
    private boolean resumeRequested;
    private int touchAction;
    private boolean exitRequested;
    private int pendingMenuParam;
    private int touchPointer;
    public int speedLevel;
    private int goalStreak;
    SoundPlayer musicPlayer = null;
    SoundPlayer effectPlayer = null;
    Sprite[] extraSprites = new Sprite[2];
    private int[] wallX = new int[2];
    private int[] wallY = new int[2];
    private int[] wallSize = new int[2];
    private boolean[] buttonPressed = new boolean[26];
    private boolean[] buttonHeld = new boolean[26];
    private boolean[] pointerActive = new boolean[4];
    private int[] pointerItem = new int[4];
    private int[] pointerButton = new int[4];
    private int[] keyActions = new int[29];
    private int[] keyCodes = new int[29];
    private boolean[] keyDown = new boolean[29];
    private int gameState = -10341;
    private int[][] rankingScores = (int[][]) Array.newInstance(int.class, 3, 10);
    private int[] sentScores = new int[3];

    // Wipe effect: black bars over the chosen background that narrow frame by frame.
    private void playCloseTransition(int background) {
        setTextLine(1, "");
        setTextLine(2, "");
        prepareTransition();
        // The wipe runs nine frames (step 32 down to 0 by 4), waiting 25 per frame. Each frame
        // draws 12 bar pairs mirrored about x = 120, with width (barWidth - column / 2) * 2. The
        // first frame has bars 20 wide at the edges and 10 near the middle; widths of 0 or less
        // are skipped.
        int barWidth = 10;
        int step = 32;
        while (step >= 0) {
            painter.beginFrame();
            // Background 0 shows the backdrop and 1 the pitch with actors; any other value draws
            // no background.
            if (background != 0) {
                if (background == 1) {
                    drawPitch();
                    drawActors();
                }
            } else {
                painter.drawImage(backdropSprite, 0, 0);
            }
            int x = 5;
            int column = 0;
            while (x < 120) {
                int width = (barWidth - column / 2) * 2;
                int half = width / 2;
                int left = x - half;
                int right = 240 - x - half;
                if (width > 0) {
                    fillRect(left, 0, width, 240, Color.rgb(0, 0, 0));
                    fillRect(right, 0, width, 240, Color.rgb(0, 0, 0));
                }
                x += 10;
                column++;
            }
            painter.endFrame();
            waitFrame(25);
            step -= 4;
            barWidth -= 2;
        }
        endTransition();
    }

    private void releasePointer(int x, int y, int pointer) {
        if (!pointerActive[pointer]) {
            return;
        }
        // An item takes effect on release, not on press. Its slot is set to -1 afterwards, so a
        // repeated release of the same pointer applies nothing.
        int[] items = this.pointerItem;
        int item = items[pointer];
        int nextScreen = 0;
        if (item != -1) {
            setItemPressed(items[pointer], pointer, false);
            FreeKickView.sharedRenderer.lock();
            drawItem(this.pointerItem[pointer], false);
            FreeKickView.sharedRenderer.unlock();
            applyItem(this.pointerItem[pointer]);
            if (this.pointerItem[pointer] == 13) {
                openUrl("https://developer.example/en/");
            }
            if (this.pointerItem[pointer] == 14) {
                settingsChanged = true;
                settingsFlags ^= 0x20;
            }
            if (this.pointerItem[pointer] == 15) {
                settingsChanged = true;
                settingsFlags ^= 0x40;
            }
            if (this.pointerItem[pointer] == 16) {
                settingsChanged = true;
                settingsFlags ^= 0x80;
            }
            if (this.pointerItem[pointer] == 17) {
                settingsChanged = true;
                int flags;
                // With extended controls the option alternates between no bit and 0x200, and a
                // lone 0x100 left from the plain mode is cleared. Without extended controls only
                // 0x100 flips.
                if (extendedControls) {
                    int current = settingsFlags;
                    flags = (current & 0x200) != 0 ? (settingsFlags = current & ~0x100) & ~0x200 : (current & 0x100) != 0 ? current & ~0x100 : current | 0x200;
                } else {
                    flags = settingsFlags ^ 0x100;
                }
                settingsFlags = flags;
                speedSelected = false;
            }
            if (this.pointerItem[pointer] == 18) {
                settingsChanged = true;
                speedLevel = nextSpeedLevel(speedLevel);
                speedSelected = true;
            }
            this.pointerItem[pointer] = -1;
            // The button is released only when isButtonDown no longer reports it held.
            if (!isButtonDown(pointerButton[pointer])) {
                releaseButton(pointerButton[pointer]);
            }
            int selected = this.selectedItem;
        }
        // Menus react to the first pointer only.
        if (pointer != 0) {
            return;
        }
        int menu = this.pendingMenu;
        if (menu != -1) {
            int screen = resolveMenu(menu);
            // pendingMenu stays set until resolveMenu returns a screen, so it is tried again on
            // the next release.
            if (screen != 0) {
                this.pendingMenu = -1;
                pendingMenuParam = -1;
                changeScreen(screen);
            }
        }
        int pressed = pressedMenu;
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
                        // pressedMenu, not this shifted value, and in stage select these buttons
                        // change no screen.
                        pressed -= 7;
                        selectStage(pressed);
                        break;
                    default:
                        break;
                }
            }
            FreeKickView.sharedRenderer.lock();
            drawMenuButton(pressedMenu, false);
            FreeKickView.sharedRenderer.unlock();
            switch (pressedMenu) {
                case 0:
                    resumeGame = true;
                    nextScreen = 1;
                    break;
                case 1:
                    resumeGame = false;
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
            pressedMenu = -1;
            if (nextScreen != 0) {
                changeScreen(nextScreen);
            }
        }
    }

    private String deviceModeLabel() {
        return deviceMode == 0 ? "\u7aef\u672b\u8a2d\u5b9a" : "\u3057\u306a\u3044";
    }

    // Runs the ball physics without drawing to find where it crosses the goal line, then restores the ball.
    private void predictBallPath() {
        // Every value stepBall changes is saved here and written back after the dry run, so the
        // real flight starts from the same state. startDelay and holdFrames are not among them,
        // and the dry run counts them down.
        int velX = ballVelX;
        int velY = ballVelY;
        int drop = this.dropVelocity;
        int dropAcc = this.dropAccel;
        int vertical = this.velZ;
        int grav = this.gravity;
        int curveValue = this.curve;
        int curveAcc = this.curveAccel;
        int posX = ballX;
        int posY = ballY;
        int posZ = ballZ;
        // The loop ends only when stepBall clears simulating. That happens on the third ground
        // contact, once the ball passes pixel row 60, or when it leaves the play area.
        simulating = true;
        while (simulating) {
            stepBall();
        }
        ballVelX = velX;
        ballVelY = velY;
        this.dropVelocity = drop;
        this.dropAccel = dropAcc;
        this.velZ = vertical;
        this.gravity = grav;
        this.curve = curveValue;
        this.curveAccel = curveAcc;
        ballX = posX;
        ballY = posY;
        ballZ = posZ;
        // These counters are zeroed, not restored, so the restored state matches only a ball that
        // has not yet moved.
        ballFrames = 0;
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
        return (settingsFlags & 4) != 0 ? "\u4e0b\u5074" : "\u4e0a\u5074";
    }

    private void clearButtonStates() {
        // The loop starts at 1, so slot 0 is left as it is.
        for (int i = 1; i < 26; i++) {
            buttonPressed[i] = false;
            buttonHeld[i] = false;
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
            painter.drawRegion(wallSprite, wallX[wall] / 100 + i * 14 - 8, wallY[wall] / 100 - 37, frame * 16, 0, 14, 33);
        }
    }

    private String enabledLabel() {
        return (settingsFlags & 1) != 0 ? "\u6709\u308a" : "\u7121\u3057";
    }

    private void uploadScore() {
        // uploadResult stays -1 if submitting fails. 1 means a new record was sent, and 0 means
        // only -1 was submitted.
        uploadResult = -1;
        setBusy(1);
        if (hasNewRecord) {
            int[][] scores = this.rankingScores;
            int mode = this.currentMode;
            if (submitScore(scores[mode][0], mode)) {
                // The sent score is stored and saved only after a successful submit.
                int[] sent = this.sentScores;
                int mode1 = this.currentMode;
                sent[mode1] = this.rankingScores[mode1][0];
                saveSettings();
                uploadResult = 1;
            }
        } else if (submitScore(-1, this.currentMode)) {
            uploadResult = 0;
        }
        setBusy(1);
        refreshScreen(1);
    }

    private void drawHowToPlay(int step) {
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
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
        if (total > 500 && (unlockedFlags & 4) == 0) {
            return 2;
        }
        if (total > 1200 && (unlockedFlags & 8) == 0) {
            return 3;
        }
        if (total > 2400 && (unlockedFlags & 0x10) == 0) {
            return 4;
        }
        if (total > 4000 && (unlockedFlags & 0x20) == 0) {
            return 5;
        }
        if (total > 7000 && (unlockedFlags & 0x40) == 0) {
            return 6;
        }
        return -1;
    }

    private void startGame() {
        menuVisible = false;
        saveSettings();
        resetGame();
        resetStage();
        // Opponent sprites are loaded after both resets, from the row of the current stageIndex.
        loadOpponentSprites();
        gameState = 16;
    }

    private void drawScoreBox(int score) {
        String s = formatScore(score);
        int x;
        if (compactScoreBox) {
            painter.drawImage(scoreBoxSprite, 52, 113);
            x = 64;
        } else {
            painter.drawImage(wideScoreBoxSprite, 38, 113);
            x = 60;
        }
        drawText(s, x, 124, Color.rgb(0, 0, 0));
    }

    private int keeperDiveRange() {
        return stagePoints / 3000 + 25 + random(3);
    }

    private Sprite itemSprite(int item) {
        boolean full = fullIcons;
        Sprite sprite = null;
        if (full) {
            switch (item) {
                case 0:
                    sprite = item0Sprite;
                    break;
                case 1:
                    sprite = item1Sprite;
                    break;
                case 2:
                    sprite = item2Sprite;
                    break;
                case 3:
                    sprite = item3Sprite;
                    break;
                case 4:
                    sprite = item4Sprite;
                    break;
                case 5:
                case 6:
                    sprite = item5Alt ? item5AltSprite : item5Sprite;
                    // A locked item 5 or 6 shows item7Sprite.
                    if (item5Locked) {
                        sprite = item7Sprite;
                    }
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    sprite = item7Sprite;
                    break;
                case 11:
                case 12:
                    sprite = item11Sprite;
                    break;
                case 13:
                    sprite = item13Sprite;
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
                            sprite = item20Sprite;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } else {
            switch (item) {
                case 0:
                    sprite = item0BasicSprite;
                    break;
                case 1:
                    sprite = item1BasicSprite;
                    break;
                case 2:
                    sprite = item2BasicSprite;
                    break;
                case 3:
                    sprite = item3BasicSprite;
                    break;
                case 4:
                case 11:
                case 12:
                    sprite = item11Sprite;
                    break;
                case 5:
                case 6:
                    sprite = item5BasicSprite;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    sprite = item7Sprite;
                    break;
                case 13:
                    sprite = item13Sprite;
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
                                sprite = item11Sprite;
                            }
                        } else {
                            sprite = item3BasicSprite;
                        }
                    } else {
                        sprite = item2BasicSprite;
                    }
                } else {
                    sprite = item1BasicSprite;
                }
            } else {
                sprite = item0BasicSprite;
            }
        }
        // Item numbers with no case return null.
        return sprite;
    }

    private void loadOpponentSprites() {
        try {
            InputStream stream = AssetLoader.open("TekiKabes.gif");
            // Both images share this 5000-byte buffer, and the wall sprite is created before the
            // buffer is refilled. Column 5 of the stage row is used for both sprites.
            byte[] bs = new byte[5000];
            stream.read(bs);
            stream.close();
            if (wallSprite != null) {
                wallSprite.release();
            }
            wallSprite = createSprite(bs, stageTable[stageIndex][6], stageTable[stageIndex][5]);
            InputStream stream1 = AssetLoader.open("TekiKeepers.gif");
            stream1.read(bs);
            stream1.close();
            if (keeperSprite != null) {
                keeperSprite.release();
            }
            keeperSprite = createSprite(bs, stageTable[stageIndex][7], stageTable[stageIndex][5]);
        } catch (Exception e1) {}
    }

    private int keeperDelay() {
        // The delay falls by one for every 2000 of stageTime, with no lower bound here.
        return 7 - stageTime / 2000 - random(2);
    }

    private int shotScore(int time) {
        int streak = this.goalStreak;
        // The random bonus applies only from a streak of two, with its range capped at 40.
        int base = streak * 3;
        if (streak >= 2) {
            int bonus = bonusCount;
            base += random(40 >= bonus * 2 ? bonus * 2 : 40);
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
        // Curve steers the ball only while it flies free. launchVelY is a divisor in all three
        // terms, so it must be nonzero here.
        if (!hitWall && !hitPost) {
            int velX = ballVelX;
            int curveStep = this.curve / 15;
            int velY = ballVelY;
            // Side force scales with the share of launch speed still left in velY, so the curve
            // weakens as the ball slows.
            int sideForce = curveStep * (velY <= 0 ? -velY : velY);
            int launch = launchVelY;
            ballVelX = velX + sideForce / (launch <= 0 ? -launch : launch);
            int velY1 = ballVelY;
            int curve = this.curve;
            int curveAbs = curve <= 0 ? -curve : curve;
            int velY2 = ballVelY;
            int drag = curveAbs * (velY2 <= 0 ? -velY2 : velY2);
            int launch1 = launchVelY;
            ballVelY = velY1 + drag / (launch1 <= 0 ? -launch1 : launch1) / 80;
            int velX1 = ballVelX;
            int tenth = velX1 / 10;
            int launch2 = launchVelY;
            int launchAbs = launch2 <= 0 ? -launch2 : launch2;
            int velY3 = ballVelY;
            // Sideways speed is damped by how much forward speed has been lost. Example: launch
            // 1000, velY 600 and velX 200 give tenth 20 and slowdown 20 * 400 / 1000 = 8, leaving
            // velX at 192.
            int slowdown = tenth * (launchAbs - (velY3 <= 0 ? -velY3 : velY3));
            int launch3 = launchVelY;
            ballVelX = velX1 - slowdown / (launch3 <= 0 ? -launch3 : launch3);
        }
        int posX = ballX;
        int stepX = ballVelX;
        ballX = posX + stepX;
        int posY = ballY;
        int stepY = ballVelY;
        ballY = posY + stepY;
        int height = ballZ -= this.velZ / 10;
        int drop = this.dropVelocity;
        int height1 = ballZ = height - drop / 10;
        int newDrop = drop + dropAccel;
        this.dropVelocity = newDrop;
        int newCurve = this.curve + curveAccel;
        this.curve = newCurve;
        int type = shotType;
        int newHeight;
        int sink;
        // Type 1 sinks by newDrop / 25 above row 120, and type 3 by newDrop / 6 above row 95. Type
        // 6 gets sideSpin on at most five steps and drops by dropVelocity / 4 above row 130. Any
        // other type turns curve into velocity every step.
        if (type != 1) {
            if (type != 3) {
                if (type != 6) {
                    ballVelX = stepX + newCurve / 150;
                    ballVelY = stepY + (newCurve <= 0 ? -newCurve : newCurve) / 800;
                    newHeight = ballZ - this.dropVelocity / 100;
                    ballZ = newHeight;
                } else {
                    if (y < 130) {
                        int steps = this.sideSpinSteps;
                        if (steps <= 4) {
                            ballVelX = stepX + sideSpin;
                            this.sideSpinSteps = steps + 1;
                        }
                    }
                    if (y < 130) {
                        ballZ -= this.dropVelocity / 4;
                    }
                }
            } else if (y < 95) {
                sink = newDrop / 6;
                newHeight = height1 - sink;
                ballZ = newHeight;
            }
        } else if (y < 120) {
            sink = newDrop / 25;
            newHeight = height1 - sink;
            ballZ = newHeight;
        }
        int vertical = this.velZ;
        int grav = this.gravity;
        int newVertical = this.velZ = vertical + grav;
        // Gravity itself grows by one each step, so the fall speeds up more the longer the ball
        // flies.
        this.gravity = grav + 1;
        // A ground contact keeps 80% of the horizontal speed, halves curve and clears all drop and
        // curve acceleration.
        if (ballZ <= 0) {
            int bounces = bounceCount;
            ballVelX = ballVelX * 80 / 100;
            ballVelY = ballVelY * 80 / 100;
            this.velZ = -bounceBase + newVertical / 10 - 50;
            this.gravity = 50;
            this.dropVelocity = 0;
            dropAccel = 0;
            this.curve /= 2;
            curveAccel = 0;
            ballZ = 0;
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
            checkKeeperCollision(x, y);
            // A keeper collision that moves the game to state 21 skips the wall and goal checks
            // for this step.
            if (gameState == 21) {
                return;
            }
            checkWallCollision(x, y, 0);
            if (secondWall) {
                checkWallCollision(x, y, 1);
            }
            // Passing a wall is checked only while ballVelY is positive.
            if (ballVelY > 0) {
                checkWallPass(x, y, 0);
                if (secondWall) {
                    checkWallPass(x, y, 1);
                }
            }
            checkGoalCollision(x, y);
        }
        int currentY = ballY;
        int currentX;
        // The play area spans -20 to 240 pixels in y and -20 to 260 in x. A ball that hit the
        // keeper, a post or the wall is also finished after three bounces.
        if (currentY / 100 <= -20 || 240 <= currentY / 100 || (currentX = ballX) / 100 <= -20 || 260 <= currentX / 100 || hitKeeper && bounceCount >= 3
                || hitPost && bounceCount >= 3 || hitWall && bounceCount >= 3) {
            if (simulating) {
                predictionReached = false;
                simulating = false;
                return;
            }
            finishShot(false);
        }
        ballFrames++;
        needsRedraw = true;
    }

    private int keeperReach() {
        int reach = stagePoints / 1600 + 32 + random(3) + random(stagePoints / 3000);
        int speed = ballVelY;
        if (speed <= 0) {
            speed = -speed;
        }
        int shots = shotCount;
        int cap = 5;
        if (shots > 2) {
            // Shots beyond the second add up to 5 reach.
            reach += 5 < shots - 2 ? 5 : shots - 2;
        }
        // Slow shots add up to 5 more: speed 340 adds 2, and speed 250 or less adds 5.
        if (speed < 400) {
            int slow = (400 - speed) / 30;
            reach += 5 >= slow ? slow : cap;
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
        if (ballFrames > 10) {
            int height = ballZ;
            int vertical = this.velZ;
            int height1 = ballZ = height - vertical / 10;
            int drop = this.dropVelocity;
            int height2 = ballZ = height1 - drop / 10;
            this.dropVelocity = drop + dropAccel;
            int grav = this.gravity;
            int newVertical = this.velZ = vertical + grav;
            // Gravity here grows by 25 per step, far faster than in flight.
            this.gravity = grav + 25;
            if (height2 <= 0) {
                int bounceVel = this.velZ = -bounceBase + newVertical / 10 - 1100;
                int bounces = bounceCount;
                // Each rebound is divided by the bounce count, so bounces shrink, and the third
                // one finishes.
                this.velZ = bounceVel / (bounces + 1);
                this.gravity = 50;
                ballZ = 0;
                this.dropVelocity = 0;
                dropAccel = 0;
                if ((bounceCount = bounces + 1) >= 3) {
                    bounceFinished = true;
                }
            }
        }
        needsRedraw = true;
        ballFrames++;
    }

    private int wallJumpHeight() {
        return stagePoints / 1000 - 1 + random(3) + random(stagePoints / 3000);
    }

    private int findKeyIndex(int keyCode) {
        // Only the first keyCount entries are searched; the first match wins, and -1 means none.
        for (int i = 0; i < keyCount; i++) {
            if (keyCodes[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }
}
