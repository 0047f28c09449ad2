package jp.ralrerel.freekicke;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

class FreeKickView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    public static Renderer sharedRenderer;
    static Context appContext;

    private Renderer renderer;
    private FreeKickE activity;

    Sprite titleImage;
    Sprite fieldImage;
    Sprite goalImage;
    Sprite keeperImage;
    Sprite playerImage;
    Sprite ballImage;
    Sprite wallImage;
    Sprite buttonImage;
    Sprite effectImage;

    private int[] penaltyTimes = new int[7];
    private boolean[] slotValid = new boolean[7];

    private int aimStep = 0;

    private int cameraY;
    private int goalCount = 0;
    private int ballCount;
    private int angleX = 0;
    private int ballStage;

    private int buttonWidth;
    private int aimSlope = 0;
    private int angleIndex = 0;
    private int ballSpeed2;
    private int aimX = 0;
    private int counter;
    private boolean isFreeKick;
    private int[] skillLevel = new int[7];
    private boolean confirmPending = false;
    private int ballX = 0;
    private int ballY2 = 0;
    private boolean debugFlag = false;
    private boolean cheatsEnabled = false;
    private boolean facingRight;
    private boolean isLeftSide;
    private boolean landscape;
    private int staminaStat;
    private int idleCounter = 0;
    private int timeLimit;
    private int delayFrames;
    private int fatigue = 0;
    private int velocityX, velocityY;
    private int bcScore = 0;
    private int keeperAction;
    private int gridRows;
    private int markerCount;
    private int attackStat;
    private int buttonHeight2;
    private boolean gameOver2;
    private int distanceParam;
    private boolean autoAim;
    private int difficulty;
    private int ballSpeed3;
    private int energy;
    private int buttonBaseX;
    private int rectHeight;
    private int ballSpeed;
    private boolean ballInFlight2;
    private boolean hasGoalNet;
    private boolean indirectOn;
    private int leftPanelOffset;
    private int topPanelOffset;
    private int rightEdge;
    private boolean arrowDir;
    private boolean hasKeeper;
    private boolean foulFlag;
    private boolean aimEnabled;
    private boolean[] buttonEnabled = new boolean[4];
    private boolean[] buttonPressable = new boolean[4];
    private int[] itemType = new int[4];
    private boolean isPaused = false;
    private int rectWidth;
    private boolean ballInFlight = false;
    private boolean specialMiss;
    private int frameCount;
    /**
     * These arrays are indexed by object row, so gridRows must not exceed 29.
     */
    private int[] messageTable = new int[29];
    private int[] objectY = new int[29];
    private int[] buttonIds = new int[29];
    private boolean frozen = false;
    private int seedValue;
    private int buttonBaseY;
    private int rectY;
    private int offsetDy;
    private int difficulty2;
    private int ballHeight;
    private int[] objectHeight = new int[29];
    private int rectX;

    private int ballRadius;
    private boolean goalScored = false;
    SoundPlayer hitSound = null;
    private boolean ballHeld;
    private int[] objectKinds = new int[29];
    private boolean boardVisible;
    private int formationCount;
    private boolean soundOn;
    private int ballX2;
    private int bonusValue;
    private boolean[] stageCleared = new boolean[29];
    /**
     * These arrays hold one entry per marker, so markerCount must not exceed 16.
     */
    private int[] hitX = new int[16];
    private int[] hitY = new int[16];
    private boolean hasBonus;
    private int mode;
    private int ballSpeed4;

    private boolean hasRect;
    private int[] hitWidth = new int[16];
    private int[] hitHeight = new int[16];
    private int[] hitIds = new int[16];
    private int[] menuActions = new int[5];
    private int holdStage;
    private int ballBaseY;
    private int lastBallBaseY;
    private boolean hitKeeperAlready;
    private boolean keeperDiving;

    private EditText nameInput;
    private int dialogResult;
    private String enteredText;

    private int gameState = -10341;

    private void drawSpacer(int index) {
    }

    private void drawStatusLabel(int index, int y) {
        int action = menuActions[index];

        String value;
        String label;
        switch (action) {
            case 0:
                value = getOptionLabel();
                label = "時計表示";
                break;
            case 1:
                value = getSideLabel();
                label = "サブキー位置";
                break;
            case 2:
                // "(#)" is appended to the label while isPaused is set.
                label = new StringBuilder()
                        .append("画面スリープ")
                        .append(isPaused ? "(#)" : "").toString();
                value = getControlModeLabel();
                break;
            case 3:
                value = getDisplayLabel();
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
        drawButtonLabel(128, y, 80, 22, index, value);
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
        skillLevel[index] = level;
        slotValid[index] = valid;
    }

    private void showMessage(int slot, String text) {
        updateTextSlot(slot, text);
        dispatchMenuEvents();
    }

    private void openUrl(String url) {
        // An empty URL opens nothing.
        if (url.length() <= 0) {
            return;
        }
        String target = this.replaceHost(url, "//pt.studio.example/", "//android.studio.example/store/");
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
        this.drawTextHighlight(text, (240 - width) / 2, y, color, width);
    }

    private boolean isAllowed(boolean value) {
        return true;
    }

    private void showStartMenu() {
        this.updateTextSlot(1, "CHOOSE\nSHOT");
        this.updateTextSlot(2, "MENU");
        this.dispatchMenuEvents();
    }

    private void resetKickVector() {
        int targetX;
        int targetY;
        if (autoAim) {
            // Auto aim ignores the velocity and aims 200 units ahead in the facing direction, on
            // the ball's base line.
            targetX = ballX2 + (facingRight ? 200 : -200);
            targetY = ballBaseY;
        } else {
            int scale = 16;
            int shift;
            if (facingRight) {
                if (isLeftSide) {
                    if (mode == 5) {
                        shift = -800;
                    } else {
                        shift = 0;
                    }
                } else if (mode == 5) {
                    scale = 18;
                    shift = -600;
                } else {
                    scale = 18;
                    shift = 0;
                }
            } else if (isLeftSide) {
                if (mode == 5) {
                    shift = 600;
                } else {
                    shift = 0;
                }
            } else if (mode == 5) {
                scale = 18;
                shift = 800;
            } else {
                scale = 18;
                shift = 0;
            }

            // The target is the ball base plus the velocity scaled by 16 or 18, then shifted in
            // mode 5. For example, ballX2 = 1000, velocityX = 10, scale 18 and shift -600 give
            // targetX = -600 + 1000 + 180 = 580.
            targetX = shift + (ballX2 + velocityX * scale);
            targetY = ballBaseY + velocityY * scale;
        }

        aimSlope = 100;
        // aimX is the horizontal travel per 100 units of vertical travel, with aimSlope fixed at
        // 100 as the scale. For example, targetX - ballX = 300 and ballY2 - targetY = 600 give
        // aimX = 50.
        aimX = (targetX - ballX) * 100 / (ballY2 - targetY);
        angleX = 0;
        frameCount = 0;
        ballInFlight = true;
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
        int y = touchY + this.topPanelOffset;

        if (this.hasKeeper) {
            int keeperLeft = this.buttonBaseX;
            int keeperMiddle = keeperLeft + this.scaleByDensity(47);
            int keeperTop = this.buttonBaseY - this.scaleByDensity(20);
            // Top and bottom start from the same value, and the height comes from the scaled 134.
            // The left 47 units return 2 and the span from 47 to 96 returns 3, each gated by
            // stageCleared.
            int keeperBottom = this.buttonBaseY - this.scaleByDensity(20);
            if (this.inRect(keeperLeft, keeperMiddle, keeperTop, this.scaleByDensity(134) + keeperBottom, x, y) && this.stageCleared[2]) {
                return 2;
            }

            int secondLeft = this.scaleByDensity(47) + this.buttonBaseX;
            int secondRight = this.scaleByDensity(96) + this.buttonBaseX;
            int secondTop = this.buttonBaseY - this.scaleByDensity(20);
            int secondBottom = this.buttonBaseY - this.scaleByDensity(20);
            if (this.inRect(secondLeft, secondRight, secondTop, this.scaleByDensity(134) + secondBottom, x, y) && this.stageCleared[3]) {
                return 3;
            }
        }

        // Once a hit in the loop below sets hitKeeperAlready, this padded pass is skipped on every
        // later call.
        if (!this.hitKeeperAlready) {
            for (int n = 0; n < this.gridRows; n++) {
                int kind = this.objectKinds[n];
                int topPad = -2;
                // Padding rules: topPad is -2 only for kind 1, bottomPad is -2 only for kind 0,
                // and portrait kinds 19 to 28 use bottomPad 2.
                int bottomPad = kind == 0 ? -2 : 8;
                if (kind != 1) {
                    topPad = 0;
                }
                if (!this.landscape && 19 <= kind && kind <= 28) {
                    bottomPad = 2;
                }
                int rightPad = 6;
                // Landscape adds no right padding. In portrait, right of x 200 the padding is 24,
                // except kinds 5 and 6 keep 6 while hasBonus is set. Elsewhere it is 8 for kind 11
                // and 0 otherwise.
                if (!this.landscape) {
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

                int objectLeft = this.messageTable[n];
                int objectRight = this.messageTable[n] + this.buttonIds[n];
                if (this.inRect(objectLeft, this.scaleByDensity(rightPad) + objectRight,
                        this.objectY[n] + this.scaleByDensity(topPad),
                        this.objectY[n] + this.objectHeight[n] + this.scaleByDensity(bottomPad), x, y)
                        && this.stageCleared[n]) {
                    return this.objectKinds[n];
                }
            }
        }

        for (int n = 0; n < this.gridRows; n++) {
            int kind = this.objectKinds[n];
            boolean active;

            switch (kind) {
                case 4:
                    active = !this.landscape;
                    break;
                case 5:
                case 6:
                    active = !this.landscape && !this.hasBonus && this.isRankingState();
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    active = !this.landscape && this.objectY[n] >= this.getTrajectoryValue(kind) + 88;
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
            if (active && (!buttonPressable[slot] || buttonEnabled[slot] && kind == itemType[slot])) {
                int left = this.messageTable[n];
                int right = this.messageTable[n] + this.buttonIds[n];
                int top = this.objectY[n];
                int bottom = this.objectY[n] + this.objectHeight[n];
                // Landscape grows the box by 32 raw units on every side. Portrait replaces the x
                // range with the left or right side strip.
                if (this.landscape) {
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

                if (this.inRect(left, right, top, bottom, x, y) && this.stageCleared[n]) {
                    hitKeeperAlready = true;
                    return this.objectKinds[n];
                }
            }
        }

        if (this.hasGoalNet) {
            int cornerSize = this.scaleByDensity(32);
            int edgeSize = this.scaleByDensity(26);
            // Corner ids 29 to 32 can only be returned in the ranking state.
            if (this.isRankingState()) {
                if (this.inRect(this.buttonBaseX, this.buttonBaseX + cornerSize, this.buttonBaseY, this.buttonBaseY + cornerSize, x, y) && stageCleared[2]) {
                    return 29;
                }

                if (this.inRect(this.buttonBaseX, this.buttonBaseX + cornerSize, this.buttonBaseY + this.buttonHeight2 - cornerSize + 4, this.buttonBaseY + this.buttonHeight2 + 4, x, y) && stageCleared[2]) {
                    return 31;
                }

                if (this.inRect(this.buttonBaseX + this.ballSpeed2 - cornerSize, this.buttonBaseX + this.ballSpeed2 + 8, this.buttonBaseY, this.buttonBaseY + cornerSize, x, y) && stageCleared[3]) {
                    return 30;
                }

                if (this.inRect(this.buttonBaseX + this.ballSpeed2 - cornerSize, this.buttonBaseX + this.ballSpeed2 + 8, this.buttonBaseY + this.buttonHeight2 - cornerSize + 4, this.buttonBaseY + this.buttonHeight2 + 4, x, y) && stageCleared[3]) {
                    return 32;
                }
            }

            if (!this.landscape && !FreeKickE.isTablet) {
                if (this.inRect(-8, messageTable[2] + 20, this.objectY[2] - 8, objectY[2] + objectHeight[2] + 8, x, y) && stageCleared[2]) {
                    return 2;
                }

                if (this.inRect(messageTable[3] + buttonIds[3] - 20, rightEdge, this.objectY[3] - 8, objectY[3] + objectHeight[3] + 8, x, y) && stageCleared[3]) {
                    return 3;
                }
            } else {
                if (this.inRect(messageTable[2] - 4, messageTable[2] + 20, this.objectY[2] - 8, objectY[2] + objectHeight[2] + 8, x, y) && stageCleared[2]) {
                    return 2;
                }

                if (this.inRect(messageTable[3] + buttonIds[3] - 20, messageTable[3] + buttonIds[3] + 4, this.objectY[3] - 8, objectY[3] + objectHeight[3] + 8, x, y) && stageCleared[3]) {
                    return 3;
                }
            }

            if (this.inRect(this.messageTable[0] - 8, this.messageTable[0] + this.buttonIds[0] + 8, this.objectY[0], this.objectY[0] + 20, x, y) && stageCleared[0]) {
                return 0;
            }

            if (this.inRect(this.messageTable[1] - 8, this.messageTable[1] + this.buttonIds[1] + 8, this.objectY[1] + this.objectHeight[1] - 20, this.objectHeight[1] + this.objectY[1], x, y) && stageCleared[1]) {
                return 1;
            }

            // In landscape the upper bound is the fixed value 240 rather than one derived from
            // objectY.
            int upperTop = this.landscape ? 240 : this.objectY[0] - scaleByDensity(26);
            if (this.inRect(this.messageTable[0] - 24, this.messageTable[0] + this.buttonIds[0] + 24, upperTop, this.objectY[0] + edgeSize, x, y) && stageCleared[0]) {
                return 0;
            }

            if (this.inRect(this.messageTable[1] - 24, this.messageTable[1] + this.buttonIds[1] + 24, this.objectY[1] + this.objectHeight[1] - edgeSize, this.objectY[1] + this.objectHeight[1] + 32, x, y) && stageCleared[1]) {
                return 1;
            }

            // The same panel test as above, but starting at 40 instead of 47 and returning only 3.
            int panelLeft = scaleByDensity(40) + this.buttonBaseX;
            int panelRight = scaleByDensity(96) + this.buttonBaseX;
            int panelTop = this.buttonBaseY - scaleByDensity(20);
            int panelBottom = this.buttonBaseY - scaleByDensity(20);
            if (this.inRect(panelLeft, panelRight, panelTop, scaleByDensity(134) + panelBottom, x, y) && stageCleared[3]) {
                return 3;
            }
        }

        return -1;
    }

    private void showInputDialog(String text) {
        // The flag blocks a second dialog. Either button clears it and records 2 for OK or 1 for
        // Cancel.
        if (debugFlag) {
            return;
        }
        debugFlag = true;
        (nameInput = new EditText(appContext)).setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Please input.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FreeKickView.this.debugFlag = false;
                FreeKickView.this.dialogResult = 2;
                // Listener callbacks run on the UI thread, so the text is copied out while the
                // EditText is still attached.
                FreeKickView.this.enteredText = FreeKickView.this.nameInput.getText().toString();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FreeKickView.this.debugFlag = false;
                FreeKickView.this.dialogResult = 1;
                FreeKickView.this.enteredText = "";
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
            // A point is added only on every fifth turn while ballSpeed4 is below 100, and bcScore
            // is capped at 20.
            if (this.bonusValue % 5 == 0 && this.ballSpeed4 < 100) {
                value = this.bcScore + 1;
                this.bcScore = value;
                this.bcScore = value >= 20 ? 20 : value;
            }

            ++this.ballSpeed4;
            ++this.idleCounter;
            // With integer division this holds exactly when ballX2 < 9000, including every
            // negative value.
            if (this.ballX2 / 90 < 100) {
                ++this.ballCount;
            } else {
                this.ballCount = 0;
            }

            // This holds only when ballX2 >= 15150, because 15150 / 150 = 101 and 15149 / 150 =
            // 100.
            if (this.ballX2 / 150 > 100) {
                ++this.goalCount;
            } else {
                this.goalCount = 0;
            }

            // && binds tighter than ||, so these are four separate chances, tried in order and
            // stopping at the first hit. The number of randomBelow draws therefore varies. Fatigue
            // never rises above 2 here.
            if (this.keeperDiving && this.randomBelow(100) < 40 || this.goalScored && this.randomBelow(100) < 35 || this.randomBelow(100) < 5 || this.idleCounter >= 6 && this.randomBelow(100) < 25) {
                value = this.fatigue;
                if (value < 2) {
                    this.fatigue = value + 1;
                }
            }

            // The order sets the priority: a pending confirm outranks a dive, a dive outranks a
            // goal, and so on.
            if (this.confirmPending) {
                this.keeperAction = 6;
            } else if (this.keeperDiving) {
                this.keeperAction = 5;
            } else if (this.goalScored) {
                this.keeperAction = 4;
            } else if (this.frozen) {
                this.keeperAction = 7;
            } else if (!this.ballInFlight2) {
                this.keeperAction = 3;
            } else {
                this.keeperAction = 8;
            }

        } else {
            this.counter = 7;
            this.idleCounter = 0;
            // bcScore can reach zero or go below it. The check below turns that into keeper action
            // 1 ahead of every other miss outcome.
            this.bcScore--;

            value = this.ballCount;
            // After a miss both streak counters are clamped down to at most 2, not reset.
            this.ballCount = value >= 2 ? 2 : value;
            value = this.goalCount;
            this.goalCount = value >= 2 ? 2 : value;
            value = this.fatigue;
            if (value > 0) {
                this.fatigue = value - 1;
            }

            if (this.bcScore <= 0) {
                this.keeperAction = 1;
            } else if (this.specialMiss) {
                this.keeperAction = 10;
            } else if (this.frozen) {
                this.keeperAction = 11;
            } else if (!this.ballInFlight2) {
                this.keeperAction = 9;
            } else {
                this.keeperAction = 12;
            }
        }

        // Energy grows each turn by attackStat / 1400 + 3 + fatigue and never drops below 2. For
        // example, attackStat 2800 with fatigue 1 adds 6.
        value = this.energy + (this.attackStat / 1400 + 3 + this.fatigue);
        this.energy = value;
        this.energy = value > 2 ? value : 2;
        ++this.bonusValue;
        // A stored tier above 9 is dropped to 0 before taking the larger of it and the score tier.
        if (9 < this.difficulty2) {
            this.difficulty2 = 0;
        }

        int tier;
        if (this.difficulty2 > this.tierForScore(this.ballSpeed4)) {
            tier = this.difficulty2;
        } else {
            tier = this.tierForScore(this.ballSpeed4);
        }

        this.difficulty2 = tier;
        // Tiers 10 to 12 leave formationCount unchanged. Other tiers only raise it, and never
        // above 9.
        switch (tier) {
            case 10:
            case 11:
            case 12:
                break;
            default:
                value = this.formationCount;
                if (tier <= value) {
                    tier = value;
                }

                this.formationCount = tier;
                this.formationCount = tier < 9 ? tier : 9;
                break;
        }
        // The state change comes last, after all turn counters are settled.
        this.gameState = 22;
    }

    private void drawStageBanner() {
        // The black box sits 2 units right and below the green one as a drop shadow. -16777216 is
        // opaque black as an ARGB int.
        this.drawFilledRect(82, 57, 80, 20, -16777216);
        this.drawFilledRect(80, 55, 80, 20, Color.rgb(51, 170, 51));
        this.drawCentredText("STAGE " + bonusValue, 59, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void startStage() {

        // For example, attackStat 1500 gives 35 starting energy.
        this.energy = this.attackStat / 100 + 20;
        this.cheatsEnabled = false;

        // The save runs before the run counters below are reset.
        this.saveGame();

        this.resetCounter();

        this.ballSpeed4 = 0;
        this.bonusValue = 1;
        this.bcScore = 5;
        this.fatigue = 0;
        this.ballCount = 0;
        this.goalCount = 0;
        this.idleCounter = 0;

        // Because && short-circuits, each randomBelow call happens only when its enabling flag is
        // on, so the number of draws depends on those flags. foulFlag also needs a further 10%
        // roll whenever gameOver2 came up true.
        this.ballHeld = this.indirectOn && this.randomBelow(100) < 8;
        this.gameOver2 = this.aimEnabled && this.randomBelow(100) < 40;
        this.foulFlag = this.arrowDir && this.randomBelow(100) < 30 && (!this.gameOver2 || this.randomBelow(100) < 10);
        this.mode = 0;
        this.timeLimit = 12000;
        this.angleIndex = this.penaltyTimes[0];
        this.ballSpeed3 = -1;
        // ballSpeed4 was just zeroed, so this is the score-0 tier.
        this.difficulty2 = this.tierForScore(this.ballSpeed4);
        this.updateTextSlot(1, "");
        this.updateTextSlot(2, "SKIP");
        this.dispatchMenuEvents();
        this.renderer.beginFrame();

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
            drawRulesScreen(remaining);

            this.renderer.endFrame();
            sleepMs(35);
            this.renderer.beginFrame();

            clearFlag(1);
            unlockSkill(1);

            this.resetState();
        }

        this.renderer.endFrame();
        // State 13 is reached only when the countdown runs out without a skip.
        this.gameState = 13;

    }

    private int findMarkerAt(int x, int y) {
        for (int n = 0; n < this.markerCount; ++n) {
            // Each marker accepts touches up to 12 units outside its box. Overlapping markers
            // resolve to the lowest index.
            if (this.hitX[n] - (12) <= x && x <= this.hitX[n] + this.hitWidth[n] + (12) && this.hitY[n] - (12) <= y && y <= this.hitY[n] + this.hitHeight[n] + (12)) {
                return this.hitIds[n];
            }
        }
        return -1;
    }

    private void drawTextRight(String text, int right, int y, int color) {
        drawTextColored(text, right - renderer.stringWidth(text), y, color);
    }

    private boolean isBlockedZone(int zone) {
        return false;
    }

    /**
     * Decides a save from the vertical speed and aimStep. Only the size of velocityY matters, so
     * its sign is dropped first.
     */
    private boolean shouldKeeperSave(boolean strict) {
        int offset = this.velocityY;
        if (offset <= 0) {
            offset = -offset;
        }
        boolean result = false;

        // Above 800, the amount past 800 competes against a draw bounded by aimStep / 30 + 200.
        // For example, aimStep 3000 gives a bound of 300, and offset 950 puts 150 against it.
        if (offset > 800 && offset - 800 > this.randomBelow(this.aimStep / 30 + 200)) {
            return false;
        }
        if (offset < 800) {
            int speed = this.ballSpeed;
            int excess;
            if (speed > 3400) {
                excess = speed - 3400;
            } else {
                excess = 0;
            }

            // Only speed above 3400 counts against the save. A shallow offset under 400 reduces
            // that by 400 - offset, then the result is multiplied by 4. For example, speed 3500
            // with offset 300 gives (100 - 100) * 4 = 0.
            int penalty = (offset < 400 ? excess - (400 - offset) : excess) * 4;
            int skill = this.aimStep;
            // No early save is possible once the penalty reaches aimStep / 5 + 50.
            if (penalty < skill / 5 + 50 && (offset < this.randomBelow(skill / 5 + 50 - penalty) || this.randomBelow(offset) < this.aimStep / 35)) {
                return true;
            }
        }

        // The strict path divides by 150 instead of 115, so its fallback chance is lower. For
        // example, aimStep 3000 gives a threshold of 20 against 26.
        if (strict) {
            return this.randomBelow(100) < this.aimStep / 150 ? true : result;
        }
        return this.randomBelow(100) < this.aimStep / 115 ? true : result;
    }

    private int[] newPair(int first, int second, int third) {
        return new int[2];
    }

    private void drawFrame() {

        // After the first frame, drawing is clipped to exclude the top 30 rows.
        if (frameCount > 0) {

            renderer.setClip(0, 30, 240, 240 - 30);
        }

        this.drawBase();
        this.drawLeftIcons();
        this.drawPlayer();
        this.drawBallIcons(0);
        this.drawBallIcons(1);
        this.drawBall2();
        this.drawSprites();
        this.drawBall();
        // This records the base line used for this frame's drawing.
        lastBallBaseY = ballBaseY;
    }

}
