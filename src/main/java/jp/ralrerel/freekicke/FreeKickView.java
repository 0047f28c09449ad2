package jp.ralrerel.freekicke;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;

class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private int ballSpeed;
    private boolean bonusUnlocked;
    public int appliedOrientation;
    private int totalKicks;
    private int ballSpin;
    private int shotType;
    public int bestScore;
    private int totalScore;
    private int kickAngle;
    public int configCount;
    private int kickDirection;
    private Renderer painter;
    private int shotAccuracy;
    private Sprite canvasBitmap;
    private int shotSpeed;
    public int launchCount;
    private int shotControl;
    private int lastLaunchDay;
    private byte saveFormat;
    private boolean hotCondition;
    private int teamIndex;
    private int dailyStreak;
    private byte saveRevision;
    private int windX;
    private byte difficulty;
    private int windY;
    private byte shootingFoot;
    private boolean drawing;
    private int legacyValue;
    private int loopCount;
    private int playTime;
    private int menuIndex;
    private Sprite backgroundImage;
    private boolean legacyFlag;
    private int stamina;
    private boolean needsRedraw;
    private Sprite frameA0;
    private int skillPoints;
    private boolean paused;
    private Sprite frameA1;
    private boolean spareFlag;
    private boolean soundEnabled;
    private Sprite frameA2;
    private int energy;
    private boolean vibrationEnabled;
    private Sprite frameA3;
    private int maxEnergy;
    private boolean resumed;
    private Sprite imgLabel2;
    private int selection;
    private boolean landscape;
    private Sprite imgLabel3;
    private int messageCount;
    private Sprite imgLabel4;
    private boolean skipRequested;
    private Sprite frameA4;
    private String message;
    private Sprite imgYBase1;
    private String saveText;
    private Sprite imgYBase2;
    private Sprite backgroundSprite;
    private boolean animate;
    private Sprite frameB0;
    private volatile boolean quitRequested;
    private int highestValue;
    private Sprite frameB1;
    private boolean redHotCondition;
    private Sprite frameB2;
    private Sprite frameB3;
    private int wallCount;
    private Sprite frameB56;
    private Sprite frameB11;
    private boolean hasBonus;
    private Sprite frameB13;
    private int playCount;
    Sprite titleSprite;
    private boolean hasFocus;
    private Sprite frameB20;
    private int clearCount;
    Sprite bitmapA;
    private boolean assetsLoaded;
    Sprite goalSprite2;
    private int keeperLevel;
    Sprite bitmapC;
    private int streak;
    Sprite bitmapD;
    private int hotCount;
    private int tick;
    private boolean touchActive;
    private EditText nameInput;
    Sprite bitmapE;
    private int goalCount;
    Sprite bitmapF;
    Sprite bitmapG;
    private int frameCount;
    private boolean spinUnlocked;
    private boolean firstLaunch;
    private boolean curveUnlocked;
    private boolean dropUnlocked;
    private boolean dirtyFlag;
    private int timer;
    private int helpPage;
    private int stage;
    private int cursor;
    private boolean cursorVisible;
    private int scrollOffset;
    Sprite bitmapH;
    private int score;
    private int ballCount;
    private int animStep;
    private boolean ballHeld;
    private int posX;
    private boolean foulFlag;
    private int posY;
    private boolean gameOver2;
    private int ballX;
    private boolean keeperBeaten;
    private int ballY;
    private boolean wallBeaten;
    public int orientation;
    private int totalGoals;
    SoundPlayer hitSound = null;
    SoundPlayer awayTeam = null;
    /**
     * The kick history arrays have two slots each, matching the two-iteration loop that loads X, Y
     * and power together.
     */
    private int[] kickHistoryX = new int[2];
    private int[] kickHistoryY = new int[2];
    private int[] kickHistoryPower = new int[2];
    /**
     * Seven entries, matching the load loop.
     */
    private int[] shotLevels = new int[7];
    private int[] adjustTable = new int[3];
    private int[] adjustTableAlt = new int[3];
    private StringBuffer softKeyText1 = new StringBuffer("");
    private StringBuffer softKeyText2 = new StringBuffer("");
    private int[] eventData = new int[29];
    private String[] labelCache = new String[16];
    private int[] menuActions = new int[5];
    /**
     * This starts at a value other than -4, so remapIndex does no remapping until shotMode is
     * changed.
     */
    private int shotMode = -10341;
    /**
     * This is equivalent to new int[3][10]: three rows of ten records, filled row by row in
     * loadSaveData.
     */
    private int[][] recordTable = (int[][]) Array.newInstance(int.class, 3, 10);
    private int[] recordTotals = new int[3];
    private int[] teamRecords = new int[3];
    private String[] savedNames = new String[20];

    private boolean drawQuitDialog() {
        drawing = true;
        dirtyFlag = true;
        quitRequested = false;
        // Copies of the current soft-key texts are kept so they can be restored afterwards.
        message = new String(softKeyText1);
        saveText = new String(softKeyText2);
        // Keep a copy of the current screen so it can be restored afterwards.
        Sprite snapshot = backgroundSprite = Sprite.create(getWidth(), getHeight());
        new Renderer(snapshot).draw(canvasBitmap, 0, 0);
        if (animate) {
            updateTextSlot(1, "OK");
        } else {
            updateTextSlot(1, "");
        }
        updateTextSlot(2, "");
        dispatchMenuEvents();
        applySoftKeys();
        graphics.begin(12);
        redrawSaveDialog();
        // Wait until every input is released, so the press that opened the dialog is not read as
        // its answer.
        while (getInputState() != 0) {
            pause(15L);
        }
        if (animate) {
            // In this mode the loop ends when quitRequested is set or input bit 0x40 is pressed.
            // Bit 0x80000 flips the low bit of configCount and refreshes its label in
            // labelCache[2].
            while (!quitRequested && (getInputState() & 0x40) == 0) {
                if ((getInputState() & 0x80000) != 0) {
                    configCount ^= 1;
                    labelCache[2] = getControlModeLabel();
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
            // Otherwise bit 2 closes the dialog, and bits 0x10 or 0x20 toggle dirtyFlag, which
            // becomes the return value.
            while ((getInputState() & 2) == 0) {
                if ((getInputState() & 0x10) == 0 && (getInputState() & 0x20) == 0) {
                    continue;
                }
                dirtyFlag ^= true;
                redrawSaveDialog();
                while (getInputState() != 0) {
                    pause(15L);
                }
            }
        }
        // Clear touch and key state so presses made in the dialog do not carry into the next
        // screen.
        resetTouchState();
        resetKeyStates();
        animStep = 3;
        // The saved screen and soft-key texts are restored only when the dialog was not closed by
        // a quit request.
        if (!quitRequested) {
            new Renderer(canvasBitmap).draw(backgroundSprite, 0, 0);
            graphics.end(3);
            updateTextSlot(1, message);
            updateTextSlot(2, saveText);
            dispatchMenuEvents();
        }
        drawing = false;
        saveConfig();
        boolean restored = animate;
        saveConfig();
        // In animate mode the result is always false. A quit request starts the pause instead of
        // returning a choice.
        if (restored) {
            if (quitRequested) {
                startPause();
            }
            return false;
        }
        return dirtyFlag;
    }

    /**
     * Each Picture is decoded before toSprite is called on it.
     */
    private void loadButtonImages() {
        if (!landscape) {
            int orientation = this.orientation;
        }

        Picture bgHorizontal = Assets.open("AndBase.png");
        bgHorizontal.decode();
        backgroundImage = bgHorizontal.toSprite();

        Picture bgVertical = Assets.open("AndUp.png");
        bgVertical.decode();
        frameA0 = bgVertical.toSprite();

        Picture menuRule = Assets.open("AndDown.png");
        menuRule.decode();
        frameA1 = menuRule.toSprite();

        Picture ballTexture = Assets.open("AndLeft.png");
        ballTexture.decode();
        frameA2 = ballTexture.toSprite();

        Picture menuBg = Assets.open("AndRight.png");
        menuBg.decode();
        frameA3 = menuBg.toSprite();

        Picture btnFront = Assets.open("AndLabel2.png");
        btnFront.decode();
        imgLabel2 = btnFront.toSprite();

        Picture imgLabel3 = Assets.open("AndLabel3.png");
        imgLabel3.decode();
        this.imgLabel3 = imgLabel3.toSprite();

        Picture imgLabel4 = Assets.open("AndLabel4.png");
        imgLabel4.decode();
        this.imgLabel4 = imgLabel4.toSprite();

        Picture btnPk = Assets.open("AndEnter.png");
        btnPk.decode();
        frameA4 = btnPk.toSprite();

        if (landscape) {
            int orientation = this.orientation;
        }

        Picture sheetBg = Assets.open("AndYBase1.png");
        sheetBg.decode();
        imgYBase1 = sheetBg.toSprite();

        Picture sFight = Assets.open("AndYBase2.png");
        sFight.decode();
        this.imgYBase2 = sFight.toSprite();

        Picture sPlayer = Assets.open("AndYUp.png");
        sPlayer.decode();
        frameB0 = sPlayer.toSprite();

        Picture sPlayerChg = Assets.open("AndYDown.png");
        sPlayerChg.decode();
        frameB1 = sPlayerChg.toSprite();

        Picture sPlayerV = Assets.open("AndYLeft.png");
        sPlayerV.decode();
        frameB2 = sPlayerV.toSprite();

        Picture sPlayerH = Assets.open("AndYRight.png");
        sPlayerH.decode();
        frameB3 = sPlayerH.toSprite();

        Picture sEnter2 = Assets.open("AndYEnter.png");
        sEnter2.decode();
        frameB11 = sEnter2.toSprite();

        Picture sBtn = Assets.open("AndYLabel2.png");
        sBtn.decode();
        frameB56 = sBtn.toSprite();

        Picture sLPict = Assets.open("AndMGames.png");
        sLPict.decode();
        frameB13 = sLPict.toSprite();

        Picture chgPict2 = Assets.open("AndYMini.png");
        chgPict2.decode();
        frameB20 = chgPict2.toSprite();

        // These flags are set only after every image above has been converted, so they mark a
        // complete load.
        hasFocus		= true;
        assetsLoaded	= true;
    }

    /**
     * This maps a score to tier 0–9 using thresholds 5, 10, 15, 20, 25, 30, 40, 50 and 65. Three
     * bands have alternates, 10, 12 and 11, chosen by ballHeld, foulFlag and gameOver2. For
     * example, 27 gives 5, or 11 if gameOver2 is set. Anything below 5, including negative scores,
     * gives 0.
     */
    private int tierForScore(int score) {
        if (score >= 65) return 9;
        if (score >= 50) return 8;
        if (score >= 40) return 7;
        if (score >= 30) return 6;
        if (score >= 25) return (gameOver2) ? 11 : 5;
        if (score >= 20) return (foulFlag) ? 12 : 4;
        if (score >= 15) return 3;
        if (score >= 10) return 2;
        if (score >= 5) return (ballHeld) ? 10 : 1;
        return 0;
    }

    private void drawLeftIcons() {
        painter.draw(bitmapA, 49, 5);
        painter.draw(goalSprite2, 49, 13);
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
            difficulty = stream.readByte();
            // Three booleans are read into the same field to keep the stream aligned; only the
            // third value survives.
            legacyFlag = stream.readBoolean();
            legacyFlag = stream.readBoolean();
            legacyFlag = stream.readBoolean();
            shootingFoot = stream.readByte();
            for (int slot = 0; slot < 10; slot++) {
                recordTable[0][slot] = stream.readInt();
            }
            for (int slot = 0; slot < 10; slot++) {
                recordTable[1][slot] = stream.readInt();
            }
            for (int slot = 0; slot < 10; slot++) {
                recordTable[2][slot] = stream.readInt();
            }
            recordTotals[0] = stream.readInt();
            recordTotals[1] = stream.readInt();
            recordTotals[2] = stream.readInt();
            totalScore = stream.readInt();
            totalGoals = stream.readInt();
            totalKicks = stream.readInt();
            shotSpeed = stream.readInt();
            shotControl = stream.readInt();
            shotAccuracy = stream.readInt();
            stamina = stream.readInt();
            skillPoints = stream.readInt();
            energy = stream.readInt();
            maxEnergy = stream.readInt();
            stage = stream.readInt();
            score = stream.readInt();
            ballCount = stream.readInt();
            shotType = stream.readInt();
            kickAngle = stream.readInt();
            kickDirection = stream.readInt();
            teamIndex = stream.readInt();
            wallCount = stream.readInt();
            keeperLevel = stream.readInt();
            streak = stream.readInt();
            hotCount = stream.readInt();
            goalCount = stream.readInt();
            posX = stream.readInt();
            posY = stream.readInt();
            ballX = stream.readInt();
            ballY = stream.readInt();
            ballSpeed = stream.readInt();
            ballSpin = stream.readInt();
            windX = stream.readInt();
            windY = stream.readInt();
            for (int slot = 0; slot < 2; slot++) {
                kickHistoryX[slot] = stream.readInt();
                kickHistoryY[slot] = stream.readInt();
                kickHistoryPower[slot] = stream.readInt();
            }
            playTime = stream.readInt();
            // As with legacyFlag, three ints are consumed and only the last is kept.
            legacyValue = stream.readInt();
            legacyValue = stream.readInt();
            legacyValue = stream.readInt();
            for (int slot = 0; slot < 7; slot++) {
                shotLevels[slot] = stream.readInt();
            }
            hotCondition = stream.readBoolean();
            spinUnlocked = stream.readBoolean();
            curveUnlocked = stream.readBoolean();
            dropUnlocked = stream.readBoolean();
            ballHeld = stream.readBoolean();
            foulFlag = stream.readBoolean();
            gameOver2 = stream.readBoolean();
            // spareFlag is overwritten by each of its reads; the reads exist to step over those
            // bytes in the layout.
            spareFlag = stream.readBoolean();
            keeperBeaten = stream.readBoolean();
            wallBeaten = stream.readBoolean();
            bonusUnlocked = stream.readBoolean();
            spareFlag = stream.readBoolean();
            redHotCondition = stream.readBoolean();
            spareFlag = stream.readBoolean();
            spareFlag = stream.readBoolean();
            spareFlag = stream.readBoolean();
            teamRecords[0] = stream.readInt();
            teamRecords[1] = stream.readInt();
            teamRecords[2] = stream.readInt();
            playCount = stream.readInt();
            clearCount = stream.readInt();
            // Exactly 20 UTF strings fill savedNames.
            for (; index < 20; index++) {
                savedNames[index] = stream.readUTF();
            }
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
        // This is a piecewise-linear correction. Below 40 it subtracts adjustTable[0], and from
        // 200 up it subtracts adjustTable[2]. Between those points it blends neighbouring entries,
        // so the curve is continuous at 40, 120 and 200.
        if (v >= 40) {
            if (v < 120) {
                // With the table {8, 16, 24} and v = 80, the correction is (16*40 + 8*40)/80 = 12,
                // giving 68. Division truncates toward zero.
                return v - (adjustTable[1] * (v - 40) + adjustTable[0] * (120 - v)) / 80;
            } else if (v < 200) {
                // With the same table and v = 160, the correction is (16*40 + 24*40)/80 = 20,
                // giving 140.
                return v - (adjustTable[1] * (200 - v) + adjustTable[2] * (v - 120)) / 80;
            } else {
                return v - adjustTable[2];
            }
        }
        // This branch covers every v below 40, including negative values.
        return v - adjustTable[0];
    }

    private void drawRightIcons() {
        painter.draw(goalSprite2, 49, 13);
    }

    private void startMusic() {
        // Failures while preparing the music or the hit sound are swallowed. playSound(true) still
        // runs, so awayTeam may be null or not loaded at that point.
        try {
            MusicSequence ms = Assets.openMusic("Main.mld");
            ms.prepare();
            awayTeam = SoundPlayer.create(0);
            awayTeam.load(ms);
            awayTeam.setLooping(true);
            loadHitSound();
        } catch (Exception e) {
        }
        playSound(true);
    }

    // Interpolates the correction between the three table entries.
    private int adjustByAltTable(int v) {
        // This is the same curve as adjustByTable but reads adjustTableAlt. saveConfig persists
        // both tables.
        if (v >= 40) {
            if (v < 120) {
                return v - (adjustTableAlt[1] * (v - 40) + adjustTableAlt[0] * (120 - v)) / 80;
            } else if (v < 200) {
                return v - (adjustTableAlt[1] * (200 - v) + adjustTableAlt[2] * (v - 120)) / 80;
            } else {
                return v - adjustTableAlt[2];
            }
        }
        return v - adjustTableAlt[0];
    }

    private void drawMenuIcons() {
        painter.draw(bitmapA, 49, 5);
        painter.draw(bitmapC, 49, 13);
        painter.draw(bitmapD, 186, 13);
    }

    /**
     * Builds the menu rows into menuActions and their count into messageCount. Row 0 appears only
     * in portrait, and row 1 only in landscape with hasBonus. At most one of them is present, so
     * the count is 3 or 4, within the array of 5.
     */
    private void fillRowOrder() {
        messageCount = 0;
        if (!landscape) {
        	menuActions[messageCount++] = 0;
        }
        if (landscape&&hasBonus) {
            menuActions[messageCount++] = 1;
        }
        menuActions[messageCount++] = 2;
        menuActions[messageCount++] = 3;
        menuActions[messageCount++] = 4;
    }

	private void drawHelp() {

		// ACCESS is offered only on the last page, 13. Pages outside 1–13 show an empty box.
		updateTextSlot(1, helpPage == 13 ? "ACCESS" : "");
        updateTextSlot(2, "GO\nBACK");
        dispatchMenuEvents();
        clearScreen();
        startLoading();
        drawIndexedLabel(40, 20, Color.rgb(255, 255, 0), 0);
        drawIndexedLabel(200, 20, Color.rgb(255, 255, 0), 1);
        drawCenteredText("HELP " + helpPage + "/" + 13, 
                15, 
                Color.rgb(255, 255, 255));

        String message = "";
         
        switch (helpPage) {
                case 1:
                {
                	message += "ABOUT THE GAME\n";
                	message += "In Gachinko Free Kick you try to score goals with free kicks against a series of opponents (goalkeepers and \"wall\" players).";
                	message += "Make a goal to score a point. Points will be tallied for your final score at the end of the game.\n\n";
                	message += "YOUR OPPONENTS\n";
                	message += "Opponents become stronger after you earn a certain number of points: better goalkeepers and more wall players.\n\n";
                	
                	break;
                }
                case 2:
                {
                	message += "BALL COUNT\n";
                	message += "Your Ball Count (BC) is 5 when the game starts. You lose 1 each time you fail to score a goal. The game is over when you run out.";
                	message += "You get 1 extra ball every 5 stages.\n\n";
                	message += "INDIRECT FREE KICKS\n";
                	message += "Sometimes you have to make an indirect free kick. Shoot the ball after your partner kicks it for you.\n\n";
                    
                	break;
                }
                case 3:
                {
                	message += "SHOTS\n";
                	message += "There are various shots you can make in Gachinko Free Kick. However, at first you can only make Normal and Spin shots.\n\n";
                	message += "Tap the CHOOSE SHOT button to change shots.\n\n";
                	message += "Improve your Skills (mentioned later) to unlock more shots.";
                	break;
                }
                case 4:
                {
                	message += "SKILLS OVERVIEW\n";
                	message += "You can upgrade your Skills at the end of a game of Gachinko Free Kick. Upgrade to make faster and more accurate shots.\n\n";
                	message += "SKILLS\n";
                	message += "Shot Speed: Affects ball speed when making a shot.\n\n";
                	message += "Shot Control: Increase to make the ball curve or fall more with certain shots.\n\n";
                	break;
                }
                case 5:
                {
                	message += "Shot Accuracy: Increase to improve your aim.\n\n";
                	message += "Stamina: Increase to start with higher Energy and recover Energy faster.\n\n";
                	message += "SHOOTING FOOT\n";
                	message += "Select your dominant foot with this option to reverse the ball's trajectory. Choose the one that suits your style of play.\n\n";
                	break;
                }
                case 6:
                {
                	message += "CONTROLS\n" ;
                	message += "Use LEFT or RIGHT to change direction and UP or DOWN to set shot angle. The app will remember the angle of your last shot.\n\n" ;
                	message += "Tap the CHOOSE SHOT button to change shots and check your Skills. However, you cannot select certain shots if you don't have enough Energy (shown in red) or you haven't learned them yet.\n\n";
                	break;
                }
                case 7:
                {
                	message += "Tap the MAIN BUTTON (the big white one) to have your partner kick the ball for you (only for indirect free kicks). Tap it again to start dashing forward. Tap a third time when you want to kick the ball.\n\n";
                	message += "Tap the directional buttons while dashing to make slight adjustments to running speed and direction.\n\n";
                	message += "Your player's running speed accelerates as he runs.\n\n";
                	break;
                }
                case 8:
                {
                	message += "KICK TIMING\n";
                	message += "It's easier to hit your target if you kick the ball when it's right in front of you, otherwise it will go a different direction.\n\n";
                	message += "Dashing fast will make for faster shots while slow dashes make for slow shots that curve widely.\n\n";
                	message += "Adjust dashing speed to make shots that will score a goal.\n\n";
                	break;
                }
                    
                case 9:
                {
                	message += "DIRECT AND INDIRECT FREE KICKS\n";
                	message += "It's easy to hit the ball straight ahead with a direct free kick, but the path it can take is limited.\n\n";
                	message += "It's hard to hit the ball straight ahead with an indirect free kick because it's moving, but you can make it take different paths by dashing and timing your kick.\n\n";
                	message += "You can enable or disable indirect free kicks in the OPTIONS menu.\n\n";
                	break;
                }
                case 10:
                {
                	message += "SCREEN SKIP\n";
                	message += "Tap the SKIP button after your shot to move on to the next one.\n\n";
                	message += "However, you will fail to score a goal, so only use it when it seems impossible to score.\n\n";
                	break;
                }
                case 11:
                {
                	message += "CONDITIONS \"HOT\" & \"RED HOT\"\n";
                	message += "You'll see an \"R\" indicator when your player is \"Hot\" and an \"RH\" indicator when \"Red Hot.\" Under these conditions you'll make better shots and recovery Energy faster than normal.\n\n";
                    
                	break;
                }
                case 12:
                {
                	message += "HIDDEN TEAM\n";
                	message += "New opposing teams will appear when you meet certain conditions.\n\n";
                	message += "HINT\n";
                	message += "When you start the game, you can select your first opposing team to be one that you have played against before (except Hidden Teams). This is a convenient tool for practice.\n\n";
                	break;
                }
                case 13:
                {
                	message += "Gachinko Sports Series\n";
                	message += "We're releasing lots of other Gachinko Sports titles at Example Studio, so tap the ACCESS button to check 'em out!\n\n";
	                break;
                }
                default:
                    break;
            }
                    
		drawCenteredBox(message,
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
        // are interleaved per index (adjustTable[0], adjustTableAlt[0], adjustTable[1], ...), not
        // written one table after the other. Any write failure is swallowed, and flushBuffer is
        // then skipped.
        try {
            DataOutputStream dos = SaveStore.beginWrite("config", 0);
            // Both branches yield appliedOrientation. When the two differ it is chosen, and when
            // they are equal orientation holds the same value, so the stored int is always
            // appliedOrientation.
            dos.writeInt(appliedOrientation != orientation ? appliedOrientation:orientation);

            dos.writeInt(bestScore);
            dos.writeInt(configCount);
            dos.writeInt(launchCount);
            dos.writeInt(lastLaunchDay);
            dos.writeInt(dailyStreak);
            for (int i = 0; i < 3; i++) {
                dos.writeInt(adjustTable[i]);
                dos.writeInt(adjustTableAlt[i]);
            }
            dos.writeUTF(getDeviceName());
            dos.close();
            SaveStore.flushBuffer();
        }
        catch (Exception e) {}
    }

    /**
     * Indices 7 and 20 are remapped to 1 and 6 only while shotMode is -4, and those remapped
     * values bypass validateIndex. Every other index is validated and returned unchanged.
     */
    private int remapIndex(int index) {
        if (shotMode == -4) {
            if (index == 7) {
                return 1;
            }
            if (index == 20) {
                return 6;
            }
        }
        validateIndex(index);
        return index;
    }
}
