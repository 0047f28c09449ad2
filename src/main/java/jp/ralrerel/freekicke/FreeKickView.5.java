package jp.ralrerel.freekicke;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.IOException;
import java.io.InputStream;

//------------------------------------------------------------------------------
// メインクラス
//------------------------------------------------------------------------------
class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private int gridOriginX;
    private int keeperAction;
    public int configFlags;
    private int gridWidth;
    private int counter;
    private int gridCellSize;
    private Renderer painter;
    private int entryCount;
    private int savedGameState;
    private boolean secondWallActive;
    private int elapsedTime;
    private int frameCount;
    private int bestScore;
    private boolean cheatsEnabled;
    private int timeLimit;
    private int leftPanelOffset;
    private boolean needsRedraw;
    private boolean bonusActive;
    private int angleIndex;
    private int offsetDy;
    private boolean isWindy;
    private boolean stageCleared;
    private int ballX2;
    private boolean keeperDiving;
    private boolean menuOpen;
    private int ballPos;
    private boolean goalScored;
    private int ballHeight;
    private boolean confirmPending;
    private boolean landscape;
    private int velocityX;
    private boolean frozen;
    private int velocityY;
    private boolean isJapanese;
    private boolean ballInFlight2;
    private boolean isVirtualKeyScreen;
    private int ballSpeed;
    private boolean inMenu;
    private boolean inputLocked;
    private boolean lastKick;
    private boolean keyDownA;
    private boolean keyDownB;
    private boolean keyDownC;
    private int ballRadius;
    private int timerState;
    private boolean keyDownD;
    private int windLevel;
    private int timerPhase;
    private boolean slotFourEnabled;
    Sprite ballSprite;
    private int dragX;
    private int gaugeState;
    private boolean hasExited;
    private int dragY;
    private int startDelay;
    private boolean isLoading;
    Sprite goalSprite;
    private int velocityZ;
    private boolean isPaused2;
    private boolean dispatching;
    Sprite bonusSprite;
    private int cpuMode;
    private boolean timerRunning;
    private EditText nameInput;
    Sprite ballSprite2;
    private String nameText;
    Sprite ballSmallImage;
    private boolean hasPendingUrl;
    Sprite buttonImage;
    Sprite backgroundImage;
    private int tick;
    Sprite keeperImage;
    private boolean hintShown;
    private boolean musicOn;
    private int optionIndex;
    private boolean dirtyFlag;
    private int delayFrames;
    Sprite wallImage;
    Sprite fieldImage;
    private int pendingValue;
    private int hitRow;
    private int boardX;
    private int hitColumns;
    private int boardY;
    private int gridX;
    SoundPlayer menuScreen = null;
    SoundPlayer gameScreen = null;
    Sprite[] arrowImages = new Sprite[2];
    Sprite[] sprites = new Sprite[2];
    private int[] kickAngles = new int[2];
    private int[] teamScores = new int[2];
    private int[] wallSizes = new int[2];
    private int[] penaltyTimes = new int[7];
    private boolean[] skillLearned = new boolean[7];
    private boolean[] errorFlags = new boolean[4];
    private int[] valueRowsA = new int[4];
    private int[] valueRowsB = new int[4];
    private int[] slotX = new int[29];
    private int[] slotY = new int[29];
    private int[] slotWidth = new int[29];
    private int[] slotHeight = new int[29];
    private boolean[] slotLeft = new boolean[29];
    private boolean[] slotFlags = new boolean[29];
    private StringBuffer[] buttonLabels = new StringBuffer[29];
    private boolean[] cellPressed = new boolean[16];
    private int[] hitX = new int[16];
    private int[] hitY = new int[16];
    private int[] hitWidth = new int[16];
    private int[] hitHeight = new int[16];
    private int[] hitIds = new int[16];
    private int[] textHeights = new int[16];
    private String[] labelCache = new String[16];
    private String[] subLabels = new String[16];
    private int gameState = -10341;
    private int[] altOffsets = new int[3];

    /**
     * Label updates are dropped while a menu blocks input, in state -4, and in landscape with
     * config bit 2 set, except in the listed states. The four labels go to slots 7 to 10.
     */
    private void setLabels(String label1, String label2, String label3, String label4) {
        if (menuOpen && (isVirtualKeyScreen || inputLocked)) {
            return;
        }
        if (gameState == -4) {
            return;
        }
        if (!isVirtualKeyScreen && landscape && (configFlags & 2) != 0 && gameState != -10399 && gameState != -10398 && gameState != 0 && gameState != 2) {
            return;
        }
        keyDownA = setSkillName(7, label1);
        keyDownB = setSkillName(8, label2);
        keyDownC = setSkillName(9, label3);
        keyDownD = setSkillName(10, label4);
        dispatchKeyEvents();
    }

    /**
     * Rows are 14 units high, and the frame starts 4 units above top. For example, 3 items give a
     * frame 51 units high.
     */
    private void drawMenu(String[] items, int left, int top, int width, int selected) {
        int count = items.length;
        drawFramedBox(left, top - 4, width, count * 14 + 1 + 8);
        int labelX = left + 24;
        drawListBox(labelX, 0 + top + 3, widestOf(items), 14, count, true, gameState != 1 || cheatsEnabled, true);
        for (int i = 0; i < count; i++) {
            if (selected == i) {
                painter.drawImage(sprites[1], left + 8, top + i * 14 + 3);
            }

            drawTextColored(items[i], labelX, top + i * 14 + 3, Color.rgb(0, 0, 0));
            // The highlighted item is drawn again over the orange bar so its text stays visible.
            if (getSelectedItem() == i) {
                drawFilledRect(labelX - 2, top + i * 14 + 3 - 1, widestOf(items) + 4, painter.getFontHeight() + 2, Color.rgb(255, 128, 0));
                drawTextColored(items[i], labelX, top + i * 14 + 3, Color.rgb(0, 0, 0));
            }
        }
    }

    private boolean onTouch(int action, float x, float y, int maxNumPtrs) {
        return false;
    }

    /**
     * Runs under LockHolder.lock. It returns false without handling while graphics is busy. For
     * down and up, action is the pointer index into x and y, so it must be below numPoints. A move
     * updates every pointer.
     */
    private boolean handleTouchPoints(int type, int action, int numPoints, float[] x, float[] y) {
        synchronized (LockHolder.lock) {
            if (graphics.isBusy()) {
                return false;
            }
            switch (type) {
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < numPoints; i++) {
                        trackPointer((int) x[i], (int) y[i], i);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    onTouchPointer((int) x[action], (int) y[action], action);
                    break;
                case MotionEvent.ACTION_UP:
                    onPointerDown((int) x[action], (int) y[action], action);
                    break;
            }
        }
        return true;
    }

    /**
     * The comment is cut to 20 characters before URL encoding. Success only when the first
     * '|'-separated field of the reply is "OK". mode indexes altOffsets, so it must be 0 to 2.
     */
    private boolean submitScore(int index, int score, String comment, int mode) {
        if (comment.length() > 20) {
            comment = comment.substring(0, 20);
        }
        String urlString = "http://rank.example/common/rank/ranken.php?app=FreeKickE&score=" + generateCode(index) + "&id=" + altOffsets[mode] + "&comment=" + urlEncode(comment);
        urlString += "&ver=4";
        String response = fetchText(urlString);
        String[] paras = splitString('|', response);
        return paras[0].equals("OK");
    }

    /**
     * In state 2 with option 1, codes 100 to 140 with score 0 to 24 toggle the bonus. Otherwise
     * input needs the asterisk flag, state 17 and no open menu. A score of 80 or more is consumed
     * without a change.
     */
    private boolean handleKeyInput(int keyCode, int score, boolean hasAsterisk) {
        if (gameState == 2) {
            if (optionIndex == 1) {
                if ((100 <= keyCode) && (keyCode <= 140)) {
                    if ((score >= 0) && (score <= 24)) {
                        bonusActive = !bonusActive;
                        needsRedraw = true;
                        return true;
                    }
                }
            }
        }
        if (!hasAsterisk) {
            return false;
        }

        if (gameState != 17) {
            return false;
        }

        if (inMenu) {
            return false;
        }

        if (score < 80) {
            // For example, keyCode 30 gives a limit of 3000.
            timeLimit = keyCode * 100;
            needsRedraw = true;
        }
        return true;
    }

    /**
     * Reads at most 20480 bytes. Once the buffer is full, the read asks for zero bytes, returns 0
     * and ends the loop, so longer input is cut at that size. A return of -1 at end of stream also
     * ends it.
     */
    private byte[] readStream(InputStream in) throws IOException {
        byte[] result = new byte[1024 * 20];
        int totalLen = 0;
        while (true) {
            int len = in.read(result, totalLen, 1024 * 20 - totalLen);
            if (len <= 0) {
                break;
            }
            totalLen += len;
        }
        byte[] result2 = new byte[totalLen];
        System.arraycopy(result, 0, result2, 0, totalLen);
        return result2;
    }

    /**
     * Appends 22 separators before splitting, so the result always has at least 22 entries and
     * callers may index the first 22 without a bounds check. Only text ended by a separator
     * becomes an entry. For example, "OK|5" gives "OK", "5" and then 21 empty strings. An empty
     * input gives 22 empty strings.
     */
    private String[] splitString(char separator, String paras) {
        for (int i = 0; i < 22; i++) {
            paras += separator;
        }
        int len = 0;
        int pos = paras.indexOf(separator);
        while (pos >= 0) {
            len++;
            pos++;
            pos = paras.indexOf(separator, pos);
        }
        String result[] = new String[len];
        len = 0;
        int pos2 = 0;
        pos = paras.indexOf(separator);
        while (pos >= 0) {
            result[len] = paras.substring(pos2, pos);
            pos2 = pos + 1;
            pos = paras.indexOf(separator, pos2);
            len++;
        }
        return result;
    }

    private void drawField() {
        // ballSpeed holds the ball depth from the previous frame, stored at the end of this
        // method. Clipping limits the redraw to the area up to that depth plus 16. It is skipped
        // on the first frame (0) and in state 14.
        if (ballSpeed > 0) {
            if (gameState != 14) {
                painter.setClipRect(0, 0, 240,  ballSpeed / 100 + 16);
            }
        }
        int y = ballPos / 100;

        // 背景を描画
        drawBase();
        boolean flag = false;

        // drawSprites must run exactly once per frame. flag records that it has run, and its place
        // in the draw order depends on the ball depth compared with the goal line and each wall's
        // depth minus 4, so nearer objects cover it.
        if (y < 42) { //ゴールキーパー
            drawSprites();
            flag = true;
        }
        drawLeftIcons();

        drawPlayer();

        if (secondWallActive) {
            if (!flag) {
                if (y < (teamScores[1] / 100) - 4) {
                    drawSprites();
                    flag = true;
                }
            }
        }

        drawBallIcons(1);

        if (!flag) {
            if (y < (teamScores[0] / 100) - 4) {
                drawSprites();
                flag = true;
            } else {
                flag = false;
            }
        }
        drawBallIcons(0);

        drawBall2();

        if (!flag) {
            drawSprites();
        }

        // ボールを描画
        drawBall();

        ballSpeed = ballPos;
    }

    private void clearFlag(int i) {
        skillLearned[i] = false;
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
        int retval = 0;
        while (true) {
            int pos = src.indexOf('\n', start);
            if (pos == -1) {
                int sz = graphics.stringWidth(src.substring(start));
                return sz >= retval ? sz : retval;
            }
            int sz = graphics.stringWidth(src.substring(start, pos));
            retval = sz >= retval ? sz : retval;
            start = pos + 1;
        }
    }

    private String labelOrSelf(int id, String label) {
        return label;
    }

    /**
     * centerY is used as the button width, and the button is centered on the 240-wide screen. OK
     * entries always carry id 2.
     */
    private void addDialogEntry(int value, int centerY) {
        hitY[entryCount] = value - 4;
        labelCache[entryCount] = " OK ";
        subLabels[entryCount] = null;
        hitWidth[entryCount] = centerY;
        textHeights[entryCount] = graphics.getFontHeight();
        hitHeight[entryCount] = textHeights[entryCount] + 4 + scaled(4);
        hitX[entryCount] = (240 - hitWidth[entryCount]) / 2;
        hitIds[entryCount] = 2;
        // Entries share 16-element arrays, so at most 16 may be added before resetDialogState.
        entryCount = entryCount + 1;
        refreshDialogEntry(2, findEntryAt(valueRowsA[0], valueRowsB[0], false) == 2);
    }

    /**
     * YES has id 0 and NO has id 1. The orange double outline marks YES when dirtyFlag is set, and
     * NO otherwise.
     */
    private void addYesNoEntry(int value, int centerY, int code) {
        String text;
        if (code == 0) {
            text = "YES";
        } else {
            text = " NO ";
        }
        hitX[entryCount] = (value - 4);
        hitY[entryCount] = (centerY - 4);
        labelCache[entryCount] = text;
        subLabels[entryCount] = null;
        hitWidth[entryCount] = graphics.stringWidth(text) + 8 + scaled(8);
        textHeights[entryCount] = graphics.getFontHeight();
        hitHeight[entryCount] = textHeights[entryCount] + 4 + scaled(4);
        hitIds[entryCount] = code;

        if ((dirtyFlag && (code == 0)) || ((code == 1) && !dirtyFlag)) {
            int fontColor = Color.rgb(0xFF, 0x80, 0x00);
            drawTrace(value - 5 , centerY - 5 , hitWidth[entryCount] + 1 , hitHeight[entryCount] + 1 , fontColor);
            drawTrace(value - 6 , centerY - 6 , hitWidth[entryCount] + 3 , hitHeight[entryCount] + 3 , fontColor);
        }
        entryCount = entryCount + 1;
        refreshDialogEntry(code, findEntryAt(valueRowsA[0], valueRowsB[0], false) == code);
    }

    private void drawGradientBox(int x, int y, int x_size, int y_size) {
        paintRect(x - 0, y - 0, x_size, y_size, Color.rgb(0, 0, 0));
        int c = 0;
        for (int i = 0; i < y_size-1; ++i) {
            // Shade falls from 64 at the top row to about 37 at the bottom, for example 3200/85 =
            // 37. y_size must exceed 2, or the division by y_size - 2 throws.
            c = 3200 / (i * 35 / (y_size - 2) + 50);
            paintRect(x, y + i, x_size - 1, 1, Color.rgb(c, c, c));
        }
    }

    private void drawBox(int x, int y, int w, int h, int color) {
        drawStyledBox(x, y, w, h, color, 0);
    }

    /**
     * Bit i of pressedMask marks cell i as pressed, so columns must not exceed 16. hitRow records
     * the state the grid belongs to.
     */
    private void initGrid(int x, int originX, int width, int cellSize, int columns, int pressedMask) {
        hitRow = gameState;
        gridX = x;
        gridOriginX = originX;
        gridWidth = width;
        gridCellSize = cellSize;
        hitColumns = columns;
        for (int i = 0; i < hitColumns; i++) {
            cellPressed[i] = (((1 << i) & pressedMask) != 0);
        }
        onIdle2();
    }

    /**
     * Left-panel slots redraw their label. Other slots are erased with a 1-unit margin, and only
     * while they are shown in the current mode; the early returns leave hidden slots untouched.
     */
    private void updateSlot(int c, boolean flag) {
        int slot = indexOfSlot(c);
        if (slot >= 0) {
            if (slotLeft[slot]) {
                drawSlotLabel(c, new String(buttonLabels[slot]), slotX[slot] - leftPanelOffset, slotY[slot] - offsetDy, slotWidth[slot], slotHeight[slot], flag);
                slotFlags[slot] = flag;
            } else {
                if ((c == 4) && (!slotFourEnabled)) return;
                if ((19 <= c) && (c <= 28) && (!hasExited)) return;
                if ((11 <= c) && (c <= 12)) {
                    if ((!isPaused2) && (!isLoading)) {
                        return;
                    }
                }
                if (c == 12) {
                    if ((!isLoading) && (!isPaused2)) {
                        return;
                    }
                }
                if ((7 <= c) && (c <= 10) && (!dispatching)) return;
                drawSprite(slotX[slot] - 1, slotY[slot] - 1, slotWidth[slot] + 2, slotHeight[slot] + 2);
                slotFlags[slot] = false;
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
        graphics.setColor(color);
        drawTextAt(text, (240 - measureMaxWidth(text)) / 2, y);

    }

    private void drawTextWithColor(String text, int left, int y, int color) {
        graphics.setColor(color);
        drawTextAt(text, left, y);
    }

    /**
     * The shadow is drawn at four 1-unit offsets first, so the main text painted last stays on
     * top.
     */
    private void drawOutlinedText(String text, int x, int y, int text_color, int shadow_color) {
        drawTextColored(text, x, y + 1, shadow_color);
        drawTextColored(text, x + 1, y, shadow_color);
        drawTextColored(text, x, y - 1, shadow_color);
        drawTextColored(text, x - 1, y, shadow_color);
        drawTextColored(text, x, y, text_color);
    }

    private void drawLabel(String text, int top, int value, boolean selected) {
        drawLabelPair("", text, top, value, selected);
    }

    private void resetDialogState(boolean keepStage) {
        hitColumns = 0;
        hitRow = -1;
        entryCount = 0;
        savedGameState = gameState;
        stageCleared = keepStage;
    }

    /**
     * Same layout as drawMenu with 15-unit rows and outlined white text, drawn without a frame.
     */
    private void drawSelectableMenu(String[] g_mainMenu, int left, int top, int width, int selected) {
        int count = g_mainMenu.length;
        int labelX = left + 28;
        drawListBox(labelX, 0 + top + 3, widestOf(g_mainMenu), 15, count, true, gameState != 1 || cheatsEnabled, true);
        for (int i = 0; i < count; i++) {
            if (selected == i) {
                painter.drawImage(sprites[1], left + 12, top + i * 15 + 3);
            }
            drawOutlinedText(g_mainMenu[i], labelX, top + i * 15 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            if (getSelectedItem() == i) {
                drawFilledRect(labelX - 2, top + i * 15 + 3 - 1, widestOf(g_mainMenu) + 4, painter.getFontHeight() + 2, Color.rgb(255, 128, 0));
                drawTextColored(g_mainMenu[i], labelX, top + i * 15 + 3, Color.rgb(0, 0, 0));
            }
        }
    }

    private boolean checkGoalKick(int cx, int hitSign, boolean debugMode) {
        if (!debugMode) {
            return false;
        }

        if (gameState != 17) {
            return false;
        }

        if (inMenu) {
            return false;
        }

        if (hitSign < 80) {
            if (errorFlags[0]) {
                timeLimit = cx * 100;
                needsRedraw = true;
            }
        }
        return true;
    }

    private void drawTitleScreen() {
        painter.setClipRect(0, 0, 240,  154);

        // 背景描画
        drawBase();

        drawRightIcons();

        drawSprites();

        drawMenuIcons();

        drawPlayer();

        drawBallIcons(0);
        drawBallIcons(1);

        drawBall2();

        drawBall();

        // The title ball animation runs by frame. Frames 11 to 14 slide it in from x -66 to -6.
        // Frames 15 to 39 hold it at x 14 with a bob. Frames 40 to 49 move it 40 units per frame,
        // from 14 off the 240-wide screen. From frame 50 on, nothing is drawn.
        if (frameCount > 10) {
            int paramCount;
            if (frameCount < 15) {
                paramCount = (frameCount - 10) * 20 - 86;
            } else if (frameCount < 40) {
                counter = 9;
                int value_b;
                if (confirmPending) {
                    // Triangle wave over 10 frames: 0,1,2,3,4,4,3,2,1,0. Times 3, this gives a bob
                    // of 0 to 12 units.
                    int value_a = (frameCount - 15) % 10;
                    int value_c;
                    if (value_a >= 5) {
                        value_c = 9 - value_a;
                    } else {
                        value_c = value_a;
                    }
                    value_b = value_c % 5;
                    value_b *= 3;
                } else {
                    value_b = (frameCount / 2) % 2;
                }
                painter.drawImage(ballSprite2, 14, 100 + value_b);
                return;
            } else if (frameCount < 50) {
                paramCount = 14 + 40 * (frameCount - 40);
            } else {
                return;
            }
            painter.drawImage(ballSprite2, paramCount, 100);
        }
    }

    /**
     * Codes 29 and 31 pause 4 ms, and codes 30 and 32 pause 5 ms. Other codes return at once.
     */
    private void handleSpecialKey(int score) {
        switch (score) {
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
     * Positions are kept in hundredths, so dividing by 100 gives screen units; z_prev is the
     * previous depth in those units. Depth 42 is the goal line and depth 50 is the front plane of
     * the posts. The goal mouth runs between x 52 and 188, and the crossbar lies between heights
     * 35 and 38.
     */
    private void checkPenaltyZone(int zone, int z_prev) {
        int _ballX2 = ballX2 / 100;
        int _ballPos = ballPos / 100;
        int _ballHeight = ballHeight / 100;

        // ゴールラインを跨いで越えた場合
        if ((_ballPos < 42) && (42 <= z_prev) && (!hintShown)) {
            if ((52 < _ballX2) && (_ballX2 < 188)) {
                if (_ballHeight <= 35) {
                    clampValues();
                    ballPos = 4200;
                    goalScored = (_ballHeight >= 38);
                    // keeperDiving is set when the ball comes within 4 units of a post, that is 52
                    // < x <= 56 or 184 <= x < 188.
                    keeperDiving = !((56 < _ballX2) && (184 > _ballX2));
                    return;
                }
            }
        }
        // musicOn is set once the ball has entered the mouth at depth 50. While it moves toward
        // the goal, any exit through the sides, the back or above height 35 ends the shot here.
        if (musicOn) {
            if (velocityY < 0) {
                if ((_ballX2 < 50) || (190 < _ballX2) || (_ballPos < 40) || (_ballHeight > 35)) {
                    clampValues();
                    if (!ballInFlight2) {
                        if ((_ballX2 < 50) || (190 < _ballX2)) {
                            confirmPending = true;
                        }
                    }
                    goalScored = (_ballHeight > 35);
                    keeperDiving = !((56 <= _ballX2) && (184 >= _ballX2));
                    return;
                }
            }
        }
        if ((_ballPos < 50) && (50 <= z_prev)) {
            // Post strike: the ball is reflected in depth and both horizontal speeds drop to 60%,
            // for example velocityX 1000 becomes 600. isWindy limits this to one bounce per shot.
            if (((50 <= _ballX2) && (_ballX2 <= 52)) || ((188 <= _ballX2) && (_ballX2 <= 190))) {
                if (_ballHeight <= 38) {
                    if (!isWindy) {
                        isWindy = true;
                        velocityY *= -1;
                        dragX = 0;
                        dragY = 0;
                        velocityX = velocityX * 60 / 100;
                        velocityY = velocityY * 60 / 100;
                    }
                }
            } else if ((50 <= _ballX2) && (_ballX2 <= 190) && (_ballHeight <= 35)) {
                if ((52 < _ballX2) && (_ballX2 < 188)) {
                    if (_ballHeight < 35) {
                        musicOn = true;
                    }
                }
            } else {
                hintShown = true;
            }
        }
        if ((_ballPos < 50) && (50 <= z_prev)) {
            // Crossbar strike: the same reflection as a post, plus a downward change of 500 to
            // velocityZ.
            if ((52 <= _ballX2) && (_ballX2 <= 188) && (35 <= _ballHeight) && (_ballHeight <= 38)) {
                if (!isWindy) {
                    isWindy = true;
                    velocityY *= -1;
                    dragX = 0;
                    dragY = 0;
                    velocityZ -= 500;
                    ballRadius = 0;
                    velocityX = velocityX * 60 / 100;
                    velocityY = velocityY * 60 / 100;
                }
            }
        }

    }

    /**
     * The wall spans anchorX to anchorX + 14 per player, and an edge band of 4 units on each side
     * deflects sideways. For example, kickAngles 10000 and size 3 give a span of 93 to 135. frozen
     * lets only the first contact of a shot count.
     */
    private void checkShotResult(int zone, int z_prev, int teamId) {
        if (frozen) return;
        int _ballX2 = ballX2 / 100;
        int _ballPos = ballPos / 100;
        int _ballHeight = ballHeight / 100;
        int anchorX = kickAngles[teamId] / 100 - 7;
        int limitX = anchorX + wallSizes[teamId] * 14;
        int limitZ = teamScores[teamId] / 100;
        if ((_ballPos < limitZ) && (limitZ <= z_prev)) {
            if (((anchorX + 4 < _ballX2) && (_ballX2 < limitX - 4))) {
                // A ball below height 27 hits the players' bodies. It bounces back at 10% of its
                // speed and is pinned at the wall depth. A ball from 27 up to 31 clips the heads,
                // loses height speed and keeps 65% of its ground speed.
                if (_ballHeight < 27) {
                    frozen = true;
                    velocityY *= -1;
                    dragX = 0;
                    dragY = 0;
                    velocityX = velocityX * 10 / 100;
                    velocityY = velocityY * 10 / 100;
                    ballPos = limitZ * 100;
                    delayFrames = 1;
                    return;
                } else
                if (_ballHeight < 31) {
                    frozen = true;
                    lastKick = false;
                    velocityZ -= 700;
                    velocityX = velocityX * 65 / 100;
                    velocityY = velocityY * 65 / 100;
                    dragX /= 2;
                    delayFrames = 1;
                    return;
                }
            }
            // 左端にぶつかった場合
            if ((anchorX < _ballX2) && (_ballX2 <= anchorX + 4)) {
                if (_ballHeight < 27) {
                    frozen = true;
                    lastKick = false;
                    dragX = 0;
                    dragY = 0;
                    velocityX -= 100;
                    velocityY = velocityY * 75 / 100;
                    dragX /= 2;
                    delayFrames = 1;
                    return;
                } else
                if (_ballHeight < 31) {
                    frozen = true;
                    lastKick = false;
                    dragX = 0;
                    dragY = 0;
                    velocityZ -= 450;
                    velocityX -= 50;
                    velocityY = velocityY * 85 / 100;
                    dragX /= 2;
                    delayFrames = 1;
                    return;
                }
            } else if ((limitX - 4 < _ballX2) && (_ballX2 <= limitX)) {
                // 右端にぶつかった場合
                if (_ballHeight < 27) {
                    frozen = true;
                    lastKick = false;
                    dragX = 0;
                    dragY = 0;
                    velocityX += 100;
                    velocityY = velocityY * 75 / 100;
                    dragX /= 2;
                    delayFrames = 1;
                    return;
                } else
                if (_ballHeight < 31) {
                    frozen = true;
                    lastKick = false;
                    dragX = 0;
                    dragY = 0;
                    velocityZ -= 450;
                    velocityX += 50;
                    velocityY = velocityY * 85 / 100;
                    dragX /= 2;

                    delayFrames = 1;
                    return;
                }
            }
        }
    }

    /**
     * 枠線・影付きの四角形を描画
     */
    private void drawFramedBox(int left, int top, int x_size, int y_size) {
        drawFilledRect(left, top, x_size, y_size, Color.rgb(0xEE, 0xEE, 0xFF));
        drawTrace(left, top, x_size, y_size, Color.rgb(0, 0, 0));
        drawTrace(left + 1, top + 1, x_size - 2, y_size - 2, Color.rgb(0xAA, 0xAA, 0xAA));
    }

    private void fillAndDrawRect(int top, int left, int x_size, int y_size, int color) {
        graphics.setColor(color);
        graphics.fillRect(top, left, x_size, y_size);
    }

    private void refreshDialogEntry(int entryType, boolean selected) {
        int idx = findSlotById(entryType);
        if (idx == -1) {
            Log.i("MyTrace", "id = " + entryType + " idiagEntry = " + entryCount);

        } else {
            drawDialogBox(labelCache[idx], subLabels[idx], hitX[idx], hitY[idx], hitWidth[idx], hitHeight[idx],
                    textHeights[idx], selected);
        }
    }

    /**
     * Shows the prompt box centered on the 240-wide screen, then stores the name and sets
     * hasPendingUrl for later handling.
     */
    private void showNameEntry(String sz_first, int isOneMore) {
        graphics.beginDraw();
        graphics.setFontSize(12);
        drawGradientBox(60, 100, 120, 40);
        String msg_disp = "Tap screen to display\nkeyboard pad.";
        if (isJapanese) {
            msg_disp = "何かキーを\n押してください";
        }
        drawPromptText(msg_disp, 60 + 6, 100 + 8, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        graphics.endDraw();
        hasPendingUrl = true;
        nameText = sz_first;
    }

    /**
     * Ranks start at thresholds from 500 (E) to 9000 (S), so 7000 gives "AA" and anything below
     * 500 gives "F". The rank is right-aligned at x 170.
     */
    private void drawRankLabel(String scoreText, int rankValue, int lineY) {
        int r1 = 50;
        int r2 = 40;
        String szTmp;
        if (rankValue >= 9000) {
            szTmp = "S";
        } else if (rankValue >= 8000) {
            szTmp = "AAA";
        } else if (rankValue >= 6500) {
            szTmp = "AA";
        } else if (rankValue >= 5000) {
            szTmp = "A";
        } else if (rankValue >= 3500) {
            szTmp = "BB";
        } else if (rankValue >= 2500) {
            szTmp = "B";
        } else if (rankValue >= 1500) {
            szTmp = "C";
        } else if (rankValue >= 1000) {
            szTmp = "D";
        } else if (rankValue >= 500) {
            szTmp = "E";
        } else {
            szTmp = "F";
        }
        drawTextColored(scoreText, 20 + r1, lineY, Color.rgb(0, 0, 0));
        drawTextRight(szTmp, 20 + r2 + r1 + 60, lineY, Color.rgb(0, 0, 0));
    }

    /**
     * Both values are padded to width 4, so the arrow and columns line up.
     */
    private void drawScoreLine(String label, int sub, int sup, int y) {
        int gap = 10;
        drawTextColored(label, 20 + gap + 20, y, Color.rgb(0, 0, 0));
        drawWrappedText(padLeft(sub, 4), 130, y);
        drawWrappedText(" -> ", 150, y);
        drawWrappedText(padLeft(sup, 4), 170, y);
    }
}
