package jp.ralrerel.freekicke;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.DataOutputStream;
import java.lang.reflect.Array;

/**
 * Game view that lays out on-screen controls, draws the player and ball, routes key codes by
 * gameState and writes the save record. Positions such as playerX and ballX are kept in hundredths
 * of a pixel.
 */
class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private int playerX;
    private boolean aimEnabled;
    private int totalScore;
    private int playerY;
    private int ballCount;
    public int bestScore;
    private int bonusValue;
    private int playerPose;
    private int goalCount;
    private int idleCounter;
    private Renderer textMeasurer;
    private int energy;
    private boolean underTopRecord;
    private int bonusPoints;
    private int isLightMode;
    private int curveLevel;
    private boolean hasFocus;
    private int mode;
    private int ballX;
    private int frameCounter;
    private int ballY;
    private int bottomOffset;
    private boolean hasExtraKeys;
    private byte languageCode;
    private int buttonHeight;
    private int lastInput;
    private int attemptCount;
    private int leftPanelWidth;
    private int rangeLimit;
    private int rightPanelWidth;
    private Sprite imgYBase1;
    private boolean autoAim;
    private int timeLimit;
    private int leftPanelOffset;
    private int angleIndex;
    private boolean ballAnimating;
    private int topOffset;
    private boolean gameOver;
    private int powerLevel;
    private int shotCount;
    private boolean centerPressed;
    private int stepCount;
    private int angleLimit;
    private int score;
    private boolean effectsEnabled;
    private boolean verticalScreen;
    private int tickCount;
    private boolean paused;
    private int wallCount;
    private boolean linkTapActive;
    private boolean isMirrored2;
    private Sprite imgXBase1;
    private boolean hasCPU;
    private Sprite imgXBase2;
    private int hasBonusReward;
    private boolean hintShown;
    private boolean autoJump;
    private int fatigue;
    private boolean redrawControls;
    private boolean rightSideButtons;
    private boolean upPressed;
    private boolean hasBonus;
    private boolean downPressed;
    private int bestTime;
    Sprite fieldSprite;
    private boolean leftPressed;
    private int bestCombo;
    private boolean cpuUsesNormalTransition;
    private int linkIndex;
    Sprite goalSprite;
    private int attackStat;
    private boolean rightPressed;
    private int difficulty;
    private int defenseStat;
    private int messageTimer;
    private boolean messageVisible;
    private EditText nameInput;
    private int staminaStat;
    private int keyRepeat;
    Sprite playerSprite;
    Sprite ballSpecialSprite;
    private int lastRankStat;
    private int cursorIndex;
    Sprite ballRightSprite;
    private boolean hasMusic;
    private int ballIndex;
    Sprite ballLeftSprite;
    private boolean facingRight;
    private boolean hasSound;
    private boolean jumpCounter;
    Sprite shadowSprite;
    private int helpPage;
    Sprite netSprite;
    private int level;
    private int ballSpeed;
    private int formationCount;
    private int dialogType;
    private boolean ballHeld;
    private boolean extraTurn;
    private int areaWidth;
    private boolean foulFlag;
    private int areaHeight;
    private boolean timeUp;
    private int angle;
    private boolean indirectOn;
    private int cameraY;
    private boolean arrowReversed;
    public int orientation;
    private int topSpeed;
    SoundPlayer hitSound = null;
    /**
     * Two frames, picked with frame % 2 in drawBall while ballAnimating is set.
     */
    Sprite[] animFrames = new Sprite[2];
    private int[] energyTable = new int[2];
    private int[] kickAngles = new int[2];
    private int[] teamScores = new int[2];
    private int[] penaltyTimes = new int[7];
    /**
     * Parallel to buttonVisible. Both are indexed by the position indexOfSlot returns, not by the
     * slot number passed to addButton.
     */
    private int[] buttonIds = new int[29];
    private boolean[] buttonVisible = new boolean[29];
    private int gameState = -10341;
    /**
     * Same shape as new int[3][10]. saveGame writes all three rows of ten, and onKey reads column
     * 0 of row ballIndex as the value to compare against.
     */
    private int[][] choiceTable = (int[][]) Array.newInstance(int.class, 3, 10);
    private int[] choiceValues = new int[3];
    private int[] altOffsets = new int[3];
    /**
     * saveGame writes all 20 entries with writeUTF, so each one is part of the record.
     */
    private String[] linkUrls = new String[20];

    /**
     * Rebuilds the control set for one of five layouts. The first matching flag wins:
     * linkTapActive, isMirrored2, hasCPU, then verticalScreen false, else the vertical layout. All
     * buttons must be added before updateLayout, and pressed states are cleared afterwards.
     */
    private void drawMenu() {
        graphics.clear();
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
            graphics.drawRegion(this.imgYBase1, 0, 240, 0, 0, 240, 128);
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
                addButton(15, 64, bottomOffset + 248, 46, 29, false, "<->");
                addButton(13, 186, 42, -1, -1, true, "Play\nMore");
                addButton(5, 8, bottomOffset + 246, -1, -1, false, "");
                addButton(6, 186, bottomOffset + 246, -1, -1, false, "");
            }
            // Zero-height strips are skipped. The top strip is drawn at -topOffset, so it sits
            // above the 240-pixel field.
            if (this.bottomOffset > 0) {
                graphics.drawRegion(this.imgYBase1, 0, -this.topOffset, 0, 0, 240, this.bottomOffset);
            }
            if (this.buttonHeight > 0) {
                graphics.drawRegion(this.imgYBase1, 0, 240, 0, 0, 240, this.buttonHeight);
            }
        } else if (this.hasCPU) {
            addButton(5, 2, this.bottomOffset - 44, -1, -1, false, "");
            addButton(8, 50, this.bottomOffset - 44, -1, -1, false, "");
            addButton(9, 98, this.bottomOffset - 44, -1, -1, false, "");
            addButton(10, 146, this.bottomOffset - 44, -1, -1, false, "");
            addButton(6, 194, this.bottomOffset - 44, -1, -1, false, "");
            if (this.bottomOffset > 0) {
                graphics.drawRegion(this.imgYBase1, 0, -this.topOffset, 0, 0, 240, this.bottomOffset);
            }
            if (this.buttonHeight > 0) {
                graphics.drawRegion(this.imgYBase1, 0, 240, 0, 0, 240, this.buttonHeight);
            }
        } else if (!this.verticalScreen) {
            setLayoutOrigin(4, 132);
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
            graphics.drawRegion(this.imgXBase1, -this.leftPanelOffset, 0, 0, 0, this.leftPanelWidth, 240);
            graphics.drawRegion(this.imgXBase2, 240, 0, 0, 0, this.rightPanelWidth, 240);
        } else {
            addButton(0, 56, bottomOffset + 248, -1, -1, true, "");
            addButton(1, 56, bottomOffset + 328, -1, -1, true, "");
            addButton(2, 4, bottomOffset + 288, -1, -1, true, "");
            addButton(3, 108, bottomOffset + 288, -1, -1, true, "");
            addButton(4, 56, bottomOffset + 288, -1, -1, true, "");
            addButton(18, 5, bottomOffset + 328, 46, 29, false, getRotateText(this.orientation));
            addButton(16, 109, bottomOffset + 328, 46, 29, false, "<->");
            if (this.hasExtraKeys) {
                addButton(17, 109, bottomOffset + 248, 46, 29, false, "10キー\n操作へ");
            }
            // Bit value 4 of bestScore forces the lower control block even when hasBonus is set.
            // For example, bestScore 5 has the bit set, and bestScore 3 does not.
            if (this.hasBonus && (this.bestScore & 4) == 0) {
                addButton(7, 4, 6, -1, -1, false, "");
                addButton(8, 54, 6, -1, -1, false, "");
                addButton(9, 4, 44, -1, -1, false, "");
                addButton(10, 54, 44, -1, -1, false, "");
                addButton(14, 8, 8, 46, 29, false, "<->");
                addButton(13, 186, 42, -1, -1, true, "Play\nMore");
            } else {
                addButton(7, 4, bottomOffset + 248, -1, -1, false, "");
                addButton(8, 108, bottomOffset + 248, -1, -1, false, "");
                addButton(9, 4, bottomOffset + 328, -1, -1, false, "");
                addButton(10, 108, bottomOffset + 328, -1, -1, false, "");
                if (this.hasBonus) {
                    addButton(13, 186, 42, -1, -1, true, "Play\nMore");
                }
            }
            addButton(11, 26, bottomOffset + 284, -1, -1, false, "");
            addButton(12, 108, bottomOffset + 284, -1, -1, false, "");
            addButton(5, 172, bottomOffset + 258, -1, -1, false, "");
            addButton(6, 172, bottomOffset + 316, -1, -1, false, "");
            if (this.bottomOffset > 0) {
                graphics.drawRegion(this.imgYBase1, 0, -this.topOffset, 0, 0, 240, this.bottomOffset);
            }
            if (this.buttonHeight > 0) {
                graphics.drawRegion(this.imgYBase1, 0, 240, 0, 0, 240, this.buttonHeight);
            }
        }
        updateLayout();
        this.redrawControls = true;
        this.upPressed = false;
        this.downPressed = false;
        this.leftPressed = false;
        this.rightPressed = false;
        this.centerPressed = false;
        setButtonPressed(0, false);
        setButtonPressed(1, false);
        setButtonPressed(2, false);
        setButtonPressed(3, false);
        setButtonPressed(4, false);
        // indexOfSlot returns -1 when slot 13 was not added in this layout. The check must come
        // first, because buttonVisible[-1] would throw.
        if (indexOfSlot(13) != -1 && this.buttonVisible[indexOfSlot(13)]) {
            setButtonPressed(13, false);
        }
        // Called with (-1, -1, 0) after the press flags are cleared.
        findHitObject(-1, -1, 0);
        graphics.setMode(3);
        graphics.flush();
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
            dataOutputStream.writeBoolean(this.autoAim);
            dataOutputStream.writeBoolean(this.autoAim);
            dataOutputStream.writeBoolean(this.autoAim);
            dataOutputStream.writeByte(this.languageCode);
            for (int i2 = 0; i2 < 10; i2++) {
                dataOutputStream.writeInt(this.choiceTable[0][i2]);
            }
            for (int i3 = 0; i3 < 10; i3++) {
                dataOutputStream.writeInt(this.choiceTable[1][i3]);
            }
            for (int i4 = 0; i4 < 10; i4++) {
                dataOutputStream.writeInt(this.choiceTable[2][i4]);
            }
            dataOutputStream.writeInt(this.choiceValues[0]);
            dataOutputStream.writeInt(this.choiceValues[1]);
            dataOutputStream.writeInt(this.choiceValues[2]);
            dataOutputStream.writeInt(this.bonusValue);
            dataOutputStream.writeInt(this.topSpeed);
            dataOutputStream.writeInt(this.totalScore);
            dataOutputStream.writeInt(this.bonusPoints);
            dataOutputStream.writeInt(this.curveLevel);
            dataOutputStream.writeInt(this.energy);
            dataOutputStream.writeInt(this.timeLimit);
            dataOutputStream.writeInt(this.angleIndex);
            dataOutputStream.writeInt(this.shotCount);
            dataOutputStream.writeInt(this.stepCount);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.ballSpeed);
            dataOutputStream.writeInt(this.formationCount);
            dataOutputStream.writeInt(this.ballCount);
            dataOutputStream.writeInt(this.goalCount);
            dataOutputStream.writeInt(this.idleCounter);
            dataOutputStream.writeInt(this.mode);
            dataOutputStream.writeInt(this.fatigue);
            dataOutputStream.writeInt(this.attackStat);
            dataOutputStream.writeInt(this.difficulty);
            dataOutputStream.writeInt(this.defenseStat);
            dataOutputStream.writeInt(this.staminaStat);
            dataOutputStream.writeInt(this.areaWidth);
            dataOutputStream.writeInt(this.areaHeight);
            dataOutputStream.writeInt(this.angle);
            dataOutputStream.writeInt(this.cameraY);
            dataOutputStream.writeInt(this.playerX);
            dataOutputStream.writeInt(this.playerY);
            dataOutputStream.writeInt(this.ballX);
            dataOutputStream.writeInt(this.ballY);
            // Interleaved per side: energy, angle, score for index 0, then the same three for
            // index 1.
            for (int i5 = 0; i5 < 2; i5++) {
                dataOutputStream.writeInt(this.energyTable[i5]);
                dataOutputStream.writeInt(this.kickAngles[i5]);
                dataOutputStream.writeInt(this.teamScores[i5]);
            }
            dataOutputStream.writeInt(this.rangeLimit);
            dataOutputStream.writeInt(this.lastInput);
            dataOutputStream.writeInt(this.lastInput);
            dataOutputStream.writeInt(this.lastInput);
            for (int i6 = 0; i6 < 7; i6++) {
                dataOutputStream.writeInt(this.penaltyTimes[i6]);
            }
            dataOutputStream.writeBoolean(this.hasFocus);
            dataOutputStream.writeBoolean(this.hasMusic);
            dataOutputStream.writeBoolean(this.facingRight);
            dataOutputStream.writeBoolean(this.hasSound);
            dataOutputStream.writeBoolean(this.ballHeld);
            dataOutputStream.writeBoolean(this.foulFlag);
            dataOutputStream.writeBoolean(this.timeUp);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeBoolean(this.indirectOn);
            dataOutputStream.writeBoolean(this.arrowReversed);
            dataOutputStream.writeBoolean(this.aimEnabled);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeBoolean(this.hintShown);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeBoolean(this.gameOver);
            dataOutputStream.writeInt(this.altOffsets[0]);
            dataOutputStream.writeInt(this.altOffsets[1]);
            dataOutputStream.writeInt(this.altOffsets[2]);
            dataOutputStream.writeInt(this.bestTime);
            dataOutputStream.writeInt(this.bestCombo);
            // Each writeUTF emits a 2-byte length, then the bytes of the string.
            while (i < 20) {
                dataOutputStream.writeUTF(this.linkUrls[i]);
                i++;
            }
            dataOutputStream.close();
            SaveStore.flushBuffer();
        } catch (Exception unused) {
            try {
                dataOutputStream.close();
                SaveStore.flushBuffer();
            } catch (Exception unused2) {
            }
        }
    }

    /**
     * Picks the sprite-sheet rectangle and the anchor for playerPose. The anchor is subtracted
     * from the pixel position. For example, playerX 12345 with pose 0 is drawn at x 123 - 12 =
     * 111.
     */
    private void drawPlayer() {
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
        switch (this.playerPose) {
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
        this.textMeasurer.drawRegion(this.playerSprite, (this.playerX / 100) - offsetX, (this.playerY / 100) - offsetY, srcX, srcY, width, height);
    }

    /**
     * Handles key code i according to gameState. Keys 1 and 7 are handled alike in most states.
     * State 11 is the yes/no dialog, and states not listed here go to onKeyPressed.
     */
    private void onKey(int i) {
        boolean below = false;
        // Recomputed on every key: true when the current value of slot ballIndex is below the
        // first entry of its row. ballIndex must be 0 to 2.
        if (this.choiceValues[this.ballIndex] < this.choiceTable[this.ballIndex][0]) {
            below = true;
        }
        this.underTopRecord = below;
        int i2 = this.gameState;
        String str;
        if (i2 == -4) {
            if (i == 1) {
                restart();
            } else if (i == 6) {
                // linkIndex + 1 must stay below 20, the length of linkUrls.
                str = new String[]{this.linkUrls[this.linkIndex + 1]}[0];
                openUrl(str);
            }
        } else if (i2 == -3) {
            stopThread();
        } else if (i2 == 2) {
            if (i == 1 || i == 7) {
                this.isLightMode = 0;
                this.gameState = 0;
                drawTransition(0);
            } else if (i == 6) {
                this.gameState = 11;
                this.dialogType = 0;
            }
        } else if (i2 == 4) {
            if (i == 1 || i == 7) {
                // The bonus dialog opens only when hasBonusReward is 1, powerLevel is 1 to 100,
                // and powerLevel is below angleLimit / 100 + 5. With angleLimit 300, that means
                // powerLevel 1 to 7. Otherwise the state returns to 2.
                if (this.hasBonusReward != 1 || 1 > this.powerLevel || this.powerLevel > 100 || this.powerLevel >= (this.angleLimit / 100) + 5) {
                    this.gameState = 2;
                } else {
                    this.gameState = 11;
                    this.dialogType = 1;
                }
            }
        } else if (i2 != 11) {
            if (i2 == 7) {
                if (i == 1 || i == 7) {
                    this.gameState = 2;
                }
            } else if (i2 == 8) {
                int i3;
                if (i == 1) {
                    this.gameState = 0;
                    drawTransition(0);
                } else if (i == 4) {
                    i3 = this.helpPage;
                    if (i3 > 1) {
                        this.helpPage = i3 - 1;
                    } else {
                        this.helpPage = 13;
                    }
                } else if (i == 5) {
                    i3 = this.helpPage;
                    if (i3 < 13) {
                        this.helpPage = i3 + 1;
                    } else {
                        this.helpPage = 1;
                    }
                } else if (i == 6) {
                    // The link opens only from the last help page.
                    if (this.helpPage == 13) {
                        str = new String[]{"http://sports-portal.example/app/Sports.phtml"}[0];
                        openUrl(str);
                    }
                } else if (i == 7) {
                    this.gameState = 0;
                    drawTransition(0);
                }
            } else {
                onKeyPressed(i);
            }
        } else if (i == 1) {
            switch (this.dialogType) {
                case 0:
                    if (this.jumpCounter) {
                        this.gameState = 3;
                        return;
                    }
                    this.gameState = 2;
                    return;
                case 1:
                    if (this.jumpCounter) {
                        this.gameState = 6;
                        this.extraTurn = true;
                        return;
                    }
                    this.gameState = 2;
                    return;
                case 2:
                    if (this.jumpCounter) {
                        resetProgress();
                        startStage();
                        return;
                    }
                    this.gameState = 1;
                    return;
                case 3:
                    if (this.jumpCounter) {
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
        } else if (i == 7) {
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
        } else if (i == 4 || i == 5) {
            // Keys 4 and 5 both just flip the yes/no choice. Neither moves in a fixed direction.
            this.jumpCounter = !this.jumpCounter;
        }
    }

    private void idle() {}

    /**
     * Chooses the ball sprite by gameState. All sprites share the anchor (10, 37) against the
     * pixel position ballX / 100, ballY / 100.
     */
    private void drawBall() {
        int frame = this.frameCounter / 4;
        switch (this.gameState) {
            case 17:
            case 30:
            case 31:
                this.textMeasurer.draw(this.ballSpecialSprite, (this.ballX / 100) - 10, (this.ballY / 100) - 37);
                return;
            case 19:
                if (this.ballAnimating) {
                    // Alternates the two animFrames every 4 ticks. frame % 2 always stays inside
                    // the two-element array.
                    this.textMeasurer.draw(this.animFrames[frame % 2], (this.ballX / 100) - 10, (this.ballY / 100) - 37);
                    return;
                } else {
                    this.textMeasurer.draw(this.ballSpecialSprite, (this.ballX / 100) - 10, (this.ballY / 100) - 37);
                    return;
                }
            default:
                // In all other states the sprite follows facingRight.
                this.textMeasurer.draw(this.facingRight ? this.ballRightSprite : this.ballLeftSprite, (this.ballX / 100) - 10, (this.ballY / 100) - 37);
                return;
        }
    }
}
