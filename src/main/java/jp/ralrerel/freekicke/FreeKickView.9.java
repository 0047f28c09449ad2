package jp.ralrerel.freekicke;
import android.graphics.Color;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private int lastTouchX;
    private int gridOriginX;
    private int ballCount;
    public int bestScore;
    private int lastTouchY;
    private int gridWidth;
    private int goalCount;
    private boolean paused;
    private int gridCellSize;
    private boolean newHighScoreFlag;
    private Renderer painter;
    private boolean dragging;
    private long lastFrameTime;
    private int energy;
    private int highlightedKey;
    private FreeKickE activity;
    private int gridRows;
    private int difficultyLevel;
    private int offsetX;
    private int hoverCell;
    private boolean startedFlag;
    private int mode;
    private int bonusX;
    private int ballX;
    private int frameCount;
    private int ballY2;
    private int ballStage;
    private int bottomOffset;
    private int curveTimer;
    private boolean drawing;
    private int dashTimer;
    private int angleX;
    private int cursorOffset;
    private int timeLimit;
    private int leftPanelOffset;
    private boolean specialMode;
    private int angleIndex;
    private int offsetDy;
    private float scaleX;
    private int powerLevel;
    private int ballX2;
    private float scaleY;
    private boolean belowRecord;
    private int ballY;
    private float scaleFactor;
    private int angleLimit;
    private boolean landscape;
    private int rank1Index;
    private int velocityX;
    private int rank2Index;
    private int velocityY;
    private int rank3Index;
    private int dragFactor;
    private boolean isVirtualKeyScreen;
    private int ballSpeed;
    private boolean inputLocked;
    private int hasBonusReward;
    private boolean lastKick;
    private boolean autoAim;
    private int ballRadius;
    private int curveAmount;
    private int fatigue;
    Sprite fieldImage;
    private int dragX;
    private boolean demoMode;
    private int dragY;
    Sprite ballImage;
    private int ballHeight2;
    private int heightAccel;
    Sprite wallImage;
    private int distanceParam;
    private int attackStat;
    private int difficulty;
    private int defenseStat;
    private int menuIndex;
    private boolean stoppedFlag;
    private EditText nameInput;
    Sprite keeperImage;
    private boolean checkedFlag;
    private int rowHeight;
    Sprite goalImage;
    private boolean leftHeld;
    private int menuTop;
    Sprite playerImage;
    private boolean aiEnabled;
    Sprite effectImage;
    private int boostStep;
    private int boostCount;
    private int slotCount;
    private int ballIndex;
    private boolean facingRight;
    Sprite panelImage;
    Sprite iconImage;
    private boolean inputLocked2;
    private boolean cancelTouch;
    private int areaWidth;
    private Sprite splashBitmap;
    private int areaHeight;
    private int hitRow;
    private int hitColumns;
    private int animationCounter;
    private int gridX;
    SoundPlayer hitSound = null;
    SoundPlayer awayTeam = null;
    Sprite[] animFrames = new Sprite[2];
    private int[] teamScores = new int[2];
    private int[] penaltyTimes = new int[7];
    private int sdkVersion = Build.VERSION.SDK_INT;
    private Thread gameThread = null;
    private boolean[] buttonEnabled = new boolean[4];
    private boolean[] buttonPressable = new boolean[4];
    private boolean[] errorFlags = new boolean[4];
    private boolean[] keyHeld = new boolean[4];
    private int[] valueRowsA = new int[4];
    private int[] valueRowsB = new int[4];
    private int[] targetX = new int[4];
    private int[] targetY = new int[4];
    private int[] slotIconA = new int[29];
    private boolean[] optionFlags = new boolean[16];
    private int gameState = -10341;


    /**
     * Sets up one kick from the current ball and target positions. It spends energy and moves to
     * state 20, but only when the ball lies within 1700 units on both axes.
     */
    private void prepareKick() {
        int dx;
        int dy;
        int p1t;
        int p2t;
        int p3t;
        int p4t;

        dx = ballX2 - ballX;
        // The 800 offset shifts the vertical closeness test, so the window is not centred on
        // ballY2.
        dy = ballY - ballY2 + 800;
        // (p1t, p2t) is the direction from the ball to the point (timeLimit, 4500). It feeds
        // lookupAngle below.
        p1t = timeLimit - ballX2;
        p2t = 4500 - ballY;

        // only kick when the ball is near enough on both axes
        if ((dx > 0 ? dx : -dx) >= 1700) {
            return;
        }
        if ((dy > 0 ? dy : -dy) >= 1700) {
            return;
        }
        resumeSound();

        boostCount = boostStep = 0;

        // mode indexes a 7-slot array, so it must be 0..6. Any other value throws here before the
        // default case is reached.
        penaltyTimes[mode] = angleIndex;

        dragX = dragY = 0;

        switch (mode) {
            case 0:
                p4t = 6550;
                ballRadius = 7;
                curveAmount = 20;
                dragX = -2;
                dragY = -6;
                ballHeight2 = computeWindAdjust(angleIndex, mode, 6550);
                heightAccel = 85;
                distanceParam = 700;
                break;
            case 1:
                p4t = 7050;
                ballRadius = 25;
                curveAmount = 150;
                dragX = -10;
                dragY = -28;
                ballHeight2 = computeWindAdjust(angleIndex, mode, 7050);
                heightAccel = 85;
                distanceParam = 700;
                break;
            case 2:
                p4t = 7050;
                ballRadius = randomBelow(6) + 10;
                curveAmount = (ballRadius * 3) / 2;
                dragX = -20;
                dragY = -60;
                ballHeight2 = computeWindAdjust(angleIndex, mode, 7050);
                heightAccel = 85;
                distanceParam = 700;

                if (angleIndex > 5000) {
                    // Above 5000 this shrinks the drag magnitude toward zero. For angleIndex 8000,
                    // dragX -20 becomes -10 and dragY -60 becomes -30. At 11000 both reach 0.
                    dragX -= (dragX * 2 * (angleIndex - 5000)) / 12000;
                    dragY -= (dragY * 2 * (angleIndex - 5000)) / 12000;
                }
                break;
            case 3:
                p4t = 8050;
                ballRadius = 30;
                curveAmount = 180;
                dragX = 0;
                dragY = 0;
                ballHeight2 = computeWindAdjust(angleIndex, mode, 8050);
                heightAccel = 85;
                distanceParam = 700;
                break;
            case 4:
                p4t = 12550;
                ballRadius = 0;
                curveAmount = 0;
                dragX = 0;
                dragY = 0;
                ballHeight2 = computeWindAdjust(angleIndex, mode, 12550);
                heightAccel = 85;
                distanceParam = 700;
                break;
            case 5:
                p4t = 8550;
                ballRadius = 15;
                curveAmount = 50;
                dragX = 18;
                dragY = 50;
                ballHeight2 = computeWindAdjust(angleIndex, mode, 8550);
                heightAccel = 85;
                distanceParam = 700;
                break;
            case 6:
                p4t = 11550;
                lastKick = true;
                ballRadius = randomBelow(40) + 70;
                curveAmount = randomBelow(100) + 190;
                // Sign depends on the timeLimit side: 260..309 below 12000, otherwise -260..-309.
                boostStep = timeLimit < 12000 ? randomBelow(50) + 260 : -260 - randomBelow(50);
                // A lower difficulty damps the boost. For difficulty 5000, 300 becomes 300 -
                // 5000*300/15000 = 200. At difficulty 10000 it is unchanged.
                boostStep -= (10000 - difficulty) * boostStep / 15000;
                ballHeight2 = computeWindAdjust(angleIndex, mode, 11550);
                heightAccel = 85;
                distanceParam = 700;
                break;
            default:
                p4t = 0;
                break;
        }

        aiEnabled = leftHeld = false;

        if (goalCount > 3) {
            leftHeld = (randomBelow(70) > 100) ? false : true;
        } else if (ballCount > 3) {
            aiEnabled = (randomBelow(70) > 100) ? false : true;
        } else {
            leftHeld = (randomBelow(12) == 0) ? true : false;
            if (!leftHeld)
                aiEnabled = (randomBelow(11) == 0) ? true : false;
        }

        if (ballX2 / 100 > 150 && randomBelow(2) == 0)
            aiEnabled = false;
        if (ballX2 / 100 < 90 && randomBelow(2) == 0)
            leftHeld = false;

        // Base power is the mode's p4t minus 2000. A ball closer than the 1000 combined
        // half-distances adds power, a farther one removes it, and angleX adds 7 per unit. For p4t
        // 6550 with |dx| 600, |dy| 400 and angleX 0, the result is 4550 + 500 = 5050.
        p3t = p4t - 2000;

        p3t = p3t - ((dx > 0 ? dx : -dx) / 2 + (dy > 0 ? dy : -dy) / 2 - 1000) + angleX * 7;

        // Proportional loss past 5000. For angleIndex 7000 it is 2000/20000, about 10% less.
        if (angleIndex > 5000)
            p3t -= (angleIndex - 5000) * p3t / 20000;

        if (angleIndex > 7000) {
            dragX = dragX * (8000 - (angleIndex - 7000) - randomBelow(1000)) / 8000;
            dragY = dragY * (8000 - (angleIndex - 7000) - randomBelow(1000)) / 8000;
        }

        // Stat scaling: attackStat 10000 with fatigue 0 leaves p3t as is, while attackStat 2000
        // removes 8000/80000 = 10%. Each fatigue point subtracts 300 from the deficit term.
        p3t -= ((10000 - attackStat) - fatigue * 300) * p3t / 80000;
        ballRadius -= (10000 - difficulty - fatigue * 300) * ballRadius / 70000;
        curveAmount -= (10000 - difficulty - fatigue * 300) * curveAmount / 70000;
        dragX -= (10000 - difficulty - fatigue * 300) * dragX / 15000;
        dragY -= (10000 - difficulty - fatigue * 300) * dragY / 15000;
        // lookupAngle returns a share out of 100, so 89 * 5000 / 1000 gives 445.
        velocityX = lookupAngle(p1t, p2t, 0) * p3t / 1000;
        velocityY = lookupAngle(p1t, p2t, 1) * p3t / 1000;

        if (defenseStat < 8000) {
            velocityX += randomBelow(10001 - defenseStat - fatigue * 1000) / 500;
        }

        if (randomBelow(defenseStat + 1000 + fatigue * 1000) < 100) {
            velocityX += randomBelow(10001 - defenseStat) / 100;
        }

        // Recorded here; the facing adjustments below change only velocityX, so this still equals
        // velocityY.
        dragFactor = velocityY;

        // From here p3t no longer holds power; it is reused as the facing sign, +1 or -1.
        if (facingRight) {
            p3t = 1;
        } else {
            // Mirrors dx so the sign tests below are relative to the facing side.
            dx *= -1;
            p3t = -1;
        }

        if (dx > 0) {
            velocityX += p3t * (dx > 0 ? dx : -dx) / 3;
        } else {
            if (dy > 0) {
                velocityX += p3t * (dx > 0 ? dx : -dx) / 15;
            } else {
                velocityX -= p3t * (dx > 0 ? dx : -dx) / 10;
            }
            if (dragX < 0) {
                dragX -= (dx > 0 ? dx : -dx) / 150;
                dragY -= (dx > 0 ? dx : -dx) / 50;
            }
        }

        // Drag was built for right-facing kicks, so it is mirrored last, after every scaling step.
        if (!facingRight) {
            dragX *= -1;
            dragY *= -1;
        }

        frameCount = 0;
        ballStage = 0;
        curveTimer = 0;
        dashTimer = 0;
        cursorOffset = 0;
        // Energy is checked in beginKickMotion but only spent here, with the same
        // getStepValue(mode).
        energy -= getStepValue(mode);
        gameState = 20;
        showMessage(2, "SKIP");
        settleBall();
    }

    private int getCursorIndex(int cursor) {
        return -1;
    }

    /**
     * Returns the option row under (x, y), or -1 when the grid is inactive, the point is outside,
     * or the row is disabled. Rows are stacked vertically from gridOriginX.
     */
    private int findTouchedCell(int x, int y) {
        if (gameState != hitRow || !buttonEnabled[0]) {
            return -1;
        }

        if (!(gridX <= x && x <= gridX + gridWidth)) {
            return -1;
        }
        // The upper bound is exclusive, so index stays within 0..hitColumns-1. With hitColumns or
        // gridCellSize at 0 the range is empty, so the division below never sees zero.
        if (!(gridOriginX <= y && y < hitColumns * gridCellSize + gridOriginX)) {
            return -1;
        }

        int index = (y - gridOriginX) / gridCellSize;
        // optionFlags has 16 slots, so hitColumns must not exceed 16.
        if (optionFlags[index]) {
            return index;
        }

        return -1;

    }

    private int mapKeyCode(int key, int value, int limit) {
        // This remap applies only while limit is within a positive bottomOffset, bit 0x20 of
        // bestScore is clear and input is unlocked. Keys 19..28 shift by 64.
        if (bottomOffset > 0 && limit <= bottomOffset && (bestScore & 0x20) == 0 && !inputLocked) {
            if (key == 5 || key == 6) {
                value = 4;
            } else if (key == 13) {
                value = 8;
            } else if (key == 14 || key == 17) {
                value = 186;
            } else if (key == 18) {
                value = 132;
            } else if (7 <= key && key <= 10) {
                value = getHudY(key, value);
            } else if (19 <= key && key <= 28) {
                value += 64;
            }
        }

        // Runs after the first block, so for keys 5 and 6 these values override 4.
        if (!demoMode && isVirtualKeyScreen && (bestScore & 0x40) != 0) {
            if (key == 5) {
                value = 186;
            } else if (key == 6) {
                value = 8;
            }
        }

        return value;
    }

    private void resetTouchState() {
        // hitColumns 0 makes findTouchedCell return -1 for every point until the grid is rebuilt.
        hitColumns = 0;
        hitRow = -1;
        gridRows = 0;
        hoverCell = -1;
        highlightedKey = -1;
    }

    // fills a rectangle of the text's size in the given colour
    private void drawTextLine(String text, int x, int y, int color) {
        painter.setColor(color);
        painter.fillRect(x, y, measureText(text), painter.getFontHeight());
    }

    private void drawRankingScreen() {
        clearScreen();
        String title;
        title = specialMode ? "Special Mode ON" : "TOP 5";
        drawTitle(title, 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

        //draw ranks 1-5
        drawWrappedText("1. ", 68, 38);
        drawWrappedText(formatScore(ballIndex, 0), 132, 38);
        drawWrappedText("2. ", 68, 54);
        drawWrappedText(formatScore(ballIndex, 1), 132, 54);
        drawWrappedText("3. ", 68, 70);
        drawWrappedText(formatScore(ballIndex, 2), 132, 70);
        drawWrappedText("4. ", 68, 86);
        drawWrappedText(formatScore(ballIndex, 3), 132, 86);
        drawWrappedText("5. ", 68, 102);
        drawWrappedText(formatScore(ballIndex, 4), 132, 102);


        if (gameState == 2) {
            if (newHighScoreFlag) {
                // Rows are 16 apart from y 38, so the highlighted row must use the same 38 +
                // row*16 to overlay its entry.
                int row = difficultyLevel - 1;
                if (1 <= difficultyLevel && difficultyLevel <= 5) {
                    drawShadowedText(difficultyLevel + ".", 68, 38 + row * 16, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                    drawShadowedText(formatScore(ballIndex, row), 132, 38 + row * 16, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                    drawCentredText("NEW HIGH SCORE!", 128, Color.rgb(255, 255, 0));
                }
            }
        } else if (gameState == 4) {
            // hasBonusReward -1 means the failure text, 1 the player's own net rank above the
            // list, anything else the list alone.
            if (hasBonusReward == -1) {
                drawCentredText("FAILED", 136, Color.rgb(255, 0, 0));
                drawCentredTextWidth("Connection failed. Check your connection or get the latest version to resolve.\n", 156, Color.rgb(255, 255, 255), 196);
            } else {
                String title2;
                String text1;
                int x = 68;
                int y = 152;
                if (hasBonusReward == 1) {
                    title2 = "NET RANKING";
                    drawCentredText(title2, 118, Color.rgb(255, 255, 255));
                    text1 = belowRecord ? "Your score is below " + powerLevel + "..." : "You ranked in at No. " + powerLevel + "!";
                    drawCaption(text1, 136);
                    text1 = "No. " + powerLevel + " out of the last 100 uploaded.";
                    drawCaption(text1, 220);
                    // With a rank line shown the list starts at 154. The highlight positions
                    // 154/170/186 below depend on this and the 16 spacing.
                    y = 154;
                } else {
                    title2 = "NET RANKING";
                    drawCentredText(title2, 132, Color.rgb(255, 255, 255));
                    y = 152;
                }
                drawWrappedText("1. ", x, y);
                drawWrappedText(formatRank(ballIndex, rank1Index), 132, y);
                y = y + 16;
                drawWrappedText("2. ", x, y);
                drawWrappedText(formatRank(ballIndex, rank2Index), 132, y);
                y = y + 16;
                drawWrappedText("3. ", x, y);
                drawWrappedText(formatRank(ballIndex, rank3Index), 132, y);
                drawCaption(angleLimit + " Records", 206);
                if (hasBonusReward == 1 && newHighScoreFlag && 1 <= powerLevel && powerLevel <= 3) {
                    switch (powerLevel) {
                        case 1:
                            drawShadowedText("1. ", x, y = 154, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                            drawShadowedText(formatRank(ballIndex, rank1Index), 132, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                            break;
                        case 2:
                            drawShadowedText("2. ", x, y = 170, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                            drawShadowedText(formatRank(ballIndex, rank2Index), 132, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                            break;
                        case 3:
                            drawShadowedText("3. ", x, y = 186, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                            drawShadowedText(formatRank(ballIndex, rank3Index), 132, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                            break;
                    }
                }
            }
        }
    }

    private void beginKickMotion() {

        // Refuses the kick unless energy covers the cost that prepareKick later deducts.
        if (energy < getStepValue(mode))
            return;
        updateTextSlot(1, "");
        updateTextSlot(2, "");
        dispatchMenuEvents();
        // Velocity covers 1/40 of the gap to the area target. areaWidth is in units of 100, so
        // areaWidth 120 with ballX2 10000 gives 2000/40 = 50.
        velocityX = areaWidth * 100 - ballX2;
        velocityY = areaHeight * 100 - ballY;
        velocityX /= 40;
        velocityY /= 40;
        ballSpeed = ballY;
        frameCount = 0;
        if (autoAim)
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
        boolean posx = 0 > dx ? false : true;
        boolean posy = 0 > dy ? false : true;
        dx = 0 > dx ? -dx : dx;
        dy = 0 > dy ? -dy : dy;
        // Ratio 20 means |dx| equals |dy| (70/70). Every ratio of 49 or more, that is |dx|/|dy| of
        // at least 2.45, falls to the default 37/92.
        int ratio = (dx * 20) / dy;
        int p;
        int q;
        switch (ratio) {
            case(0):
                p = 100;
                q = 0;
                break;
            case(1):
                p = 99;
                q = 4;
                break;
            case(2):
                p = 99;
                q = 9;
                break;
            case(3):
                p = 98;
                q = 14;
                break;
            case(4):
                p = 98;
                q = 19;
                break;
            case(5):
                p = 97;
                q = 24;
                break;
            case(6):
                p = 95;
                q = 28;
                break;
            case(7):
                p = 94;
                q = 33;
                break;
            case(8):
                p = 92;
                q = 37;
                break;
            case(9):
                p = 91;
                q = 41;
                break;
            case(10):
                p = 89;
                q = 44;
                break;
            case(11):
                p = 87;
                q = 48;
                break;
            case(12):
                p = 85;
                q = 51;
                break;
            case(13):
                p = 83;
                q = 54;
                break;
            case(14):
                p = 81;
                q = 57;
                break;
            case(15):
                p = 79;
                q = 60;
                break;
            case(16):
                p = 78;
                q = 62;
                break;
            case(17):
                p = 76;
                q = 64;
                break;
            case(18):
                p = 74;
                q = 66;
                break;
            case(19):
                p = 72;
                q = 68;
                break;
            case(20):
                p = 70;
                q = 70;
                break;
            case(21):
                p = 68;
                q = 72;
                break;
            case(22):
                p = 67;
                q = 73;
                break;
            case(23):
                p = 65;
                q = 75;
                break;
            case(24):
                p = 64;
                q = 76;
                break;
            case(25):
                p = 62;
                q = 78;
                break;
            case(26):
                p = 60;
                q = 79;
                break;
            case(27):
                p = 59;
                q = 80;
                break;
            case(28):
                p = 58;
                q = 81;
                break;
            case(29):
                p = 56;
                q = 82;
                break;
            case(30):
                p = 55;
                q = 83;
                break;
            case(31):
                p = 54;
                q = 84;
                break;
            case(32):
                p = 52;
                q = 84;
                break;
            case(33):
                p = 51;
                q = 85;
                break;
            case(34):
                p = 50;
                q = 86;
                break;
            case(35):
                p = 49;
                q = 86;
                break;
            case(36):
                p = 48;
                q = 87;
                break;
            case(37):
                p = 47;
                q = 87;
                break;
            case(38):
                p = 46;
                q = 88;
                break;
            case(39):
                p = 45;
                q = 88;
                break;
            case(40):
                p = 44;
                q = 89;
                break;
            case(41):
                p = 43;
                q = 89;
                break;
            case(42):
            case(43):
                p = 42;
                q = 90;
                break;
            case(44):
                p = 41;
                q = 91;
                break;
            case(45):
                p = 40;
                q = 91;
                break;
            case(46):
                p = 39;
                q = 91;
                break;
            case(47):
                p = 39;
                q = 92;
                break;
            case(48):
                p = 38;
                q = 92;
                break;
            default:
                p = 37;
                q = 92;
                break;

        }
        // A zero component counts as positive, so dx=0 gives +q and dy=0 would give +p.
        return flag == 0 ? (posx == true ? q : -q) : (posy == true ? p : -p);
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
        splashPicture.load();
        splashBitmap = splashPicture.toSprite();
        graphics.beginDraw();
        float scaleEff = scaleFactor;
        int offX = (int) (scaleX / scaleEff);
        int offY = (int) (scaleY / scaleEff);
        int offsetXScaled = (int) (offsetX / scaleEff);
        int bonusXScaled = (int) (bonusX / scaleEff);
        // Centres the 200x33 splash in the scaled surface, then subtracts the scaled offsets and
        // panel margins.
        int x = (offX - 200) / 2 - offsetXScaled - leftPanelOffset;
        int y = (offY - 33) / 2 - bonusXScaled - offsetDy;
        graphics.drawImage(splashBitmap, x, y);
        graphics.endDraw();
        // The sprite is released right after its single draw; the 250 ms pause keeps it visible.
        splashBitmap.release();
        splashBitmap=null;
        pause(250L);
    }


    private void stopThread() {
        // State -4 is set before exit is requested. onTouchPointer checks -4 to drop portrait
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
        int sx = filterTouchX(x);
        int sy = filterTouchY(y);

        if (landscape) {
            // In landscape x is clamped to 0..239 before being stored and tested.
            if (sx >= 239) sx = 239;
            if (sx <= 0) sx = 0;
        }

        valueRowsA[pointer] = sx;
        valueRowsB[pointer] = sy;


        boolean validStatParam = (!landscape || (0 <= sy && sy <= 240))
                && 0 <= sx
                && sx <= 240;

        if (keyHeld[pointer]) return;

        keyHeld[pointer] = true;
        // where the press started
        targetX[pointer] = valueRowsA[pointer];
        targetY[pointer] = valueRowsB[pointer];
        errorFlags[pointer] = false;

        inputLocked2 = cancelTouch = false;
        // Only pointer 0 records the time and position, and only it can set inputLocked2.
        if (pointer == 0) {
            lastTouchX = valueRowsA[pointer];
            lastTouchY = valueRowsB[pointer];
            lastFrameTime = System.currentTimeMillis();
            inputLocked2 = validStatParam;
        }

        // Handlers are tried in order and the first that accepts ends processing. Key input is
        // considered only for pointer 0 while not paused, dragging or drawing.
        if (handleTouchTarget(valueRowsA[pointer], valueRowsB[pointer], validStatParam)) {
            return;
        }
        else if (!paused && !dragging && !drawing && pointer == 0
                && handleKeyInput(valueRowsA[pointer], valueRowsB[pointer], validStatParam)) {
            return;
        } else if (canTouchAt(sx, sy) && validStatParam) {
                tapKey(1);
                cancelTouch = true;
        } else {

            if (gameState == -4 && !landscape) {
                if (0 > sx || sx >= 240)
                    return;
            }

            buttonPressable[pointer] = false;
            buttonEnabled[pointer] = true;

            selectItem(valueRowsA[pointer], valueRowsB[pointer], pointer);
        }
    }
}
