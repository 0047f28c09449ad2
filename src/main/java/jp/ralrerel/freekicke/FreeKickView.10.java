package jp.ralrerel.freekicke;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
  public static Renderer renderer;
  public int appliedOrientation;
  private int lastTouchX;
  public int optionFlags;
  private int lastTouchY;
  private int counter;
  private volatile boolean running;
  private boolean paused;
  private Renderer painter;
  private boolean dragging;
  private long lastFrameTime;
  private int highlightedKey;
  private int layoutScale;
  private FreeKickE activity;
  private int touchLockTimer2;
  private int touchLockState2;
  private int viewOffsetX;
  private int viewOffsetY;
  private boolean inputLocked;
  private boolean dialogOpen;
  private int menuCursor;
  private int menuCount;
  private boolean needsRedraw;
  private float scaleX;
  private boolean deferredUpdate;
  private int rank;
  private boolean soundEnabled;
  private float scaleY;
  private boolean newRecord;
  private boolean musicEnabled;
  private int rankTotal;
  private int stage;
  private boolean vibrationEnabled;
  private boolean clampTouchX;
  private int topScore;
  private boolean mirrorPad;
  private int dailyRank;
  private int dailyTotal;
  private int volume;
  private boolean pendingPanel5;
  private boolean pendingPanel6;
  private boolean quitAllowed;
  private boolean pendingPanel7;
  private boolean pendingPanel8;
  private boolean suspended;
  private boolean pendingPanel9;
  private boolean orientationChanged;
  private boolean padVisible;
  private boolean pendingPanel10;
  private int ballCount;
  Sprite backgroundSprite;
  private int rectX;
  Sprite titleSprite;
  private int rectY;
  private int logLength;
  private int rectWidth;
  Sprite fieldSprite;
  private int powerStat;
  private int padX;
  private boolean panelsUpdating;
  private int rectHeight;
  private int techniqueStat;
  private int padY;
  private boolean hasRect;
  Sprite keeperSprite;
  private int speedStat;
  private int padWidth;
  private boolean selectionLocked;
  private EditText nameInput;
  Sprite ballSprite;
  private int staminaStat;
  private int padHeight;
  private String nameText;
  private int lastKey;
  private int textInputState;
  private boolean inputSubmitted;
  Sprite ballSprite2;
  private boolean loaded;
  private int frameTimer;
  private String inputText;
  private boolean inputCanceled;
  Sprite goalSprite;
  private int loadStep;
  private int waitTimer;
  private int menuSelection;
  private int loadTotal;
  private int blinkTimer;
  private int modeSelection;
  Sprite goalSprite2;
  private boolean initialized;
  private boolean blinkOn;
  Sprite wallSprite;
  private boolean started;
  private int powerLevel;
  Sprite markerSprite;
  private boolean finished;
  private boolean quitPending;
  Sprite bonusSprite;
  Sprite effectSprite;
  private int detailLength;
  private boolean largeScreen;
  private int hoveredItem;
  private boolean touchBlocked;
  private boolean touchHeld;
  private int shotSelection;
  private int x;
  private int optionSelection;
  private int touchLockState;
  private int y;
  private int touchLockTimer;
  public int orientation;
  SoundPlayer effectPlayer = null;
  SoundPlayer musicPlayer = null;
  Sprite[] animFrames = new Sprite[2];
  private Thread gameThread = null;
  private StringBuffer logBuffer = new StringBuffer("");
  private StringBuffer detailBuffer = new StringBuffer("");
  private boolean[] touchActive = new boolean[4];
  private boolean[] touchDragging = new boolean[4];
  private boolean[] touchMoved = new boolean[4];
  private boolean[] touchConsumed = new boolean[4];
  private int[] pressedButton = new int[4];
  private int[] pressedKey = new int[4];
  private int[] touchCurX = new int[4];
  private int[] touchCurY = new int[4];
  private int[] touchStartX = new int[4];
  private int[] touchStartY = new int[4];
  private int[] buttonIds = new int[29];
  private int[] objectKinds = new int[29];
  private boolean[] keyPressed = new boolean[29];
  private boolean[] keyReleased = new boolean[29];
  private int gameState = -10341;
  private int[][] rankingTable = new int[3][10];
  private int[] rankingIds = new int[3];

  private void applyTrainingResult() {
    // Each gain is computed from the stat's value before the gain is added.
    computeTraining();
    int power = this.powerStat;
    this.powerStat = power + trainingGain(power);
    int speed = this.speedStat;
    this.speedStat = speed + trainingGain(speed);
    int technique = this.techniqueStat;
    this.techniqueStat = technique + trainingGain(technique);
    int stamina = this.staminaStat;
    this.staminaStat = stamina + trainingGain(stamina);
    // Stats are capped at 9999
    powerStat = powerStat >= 9999 ? 9999 : powerStat;
    speedStat = speedStat >= 9999 ? 9999 : speedStat;
    techniqueStat = techniqueStat >= 9999 ? 9999 : techniqueStat;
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
    int posX = toGameX(rawX);
    int posY = toGameY(rawY);
    // X is held to the 0 to 239 game width only when clampTouchX is set; Y is never clamped.
    if (clampTouchX) {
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
    if ((state == 0 || state == 1 || state == -1) && !dialogOpen) {
      quitAllowed = true;
    }
    if (!askQuit()) {
      return;
    }
    musicPlayer.stop();
    painter.beginFrame();
    fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
    drawCenteredText("Quitting game...", 110, Color.rgb(255, 255, 255));
    painter.endFrame();
    // The short sleep keeps the message on screen before saving; an interrupt only cuts the wait
    // short.
    try {
      Thread.sleep(100L);
    } catch (Exception ex) {}
    saveData();
    finishApp();
  }

  private void flushScorePanels() {
    if (!pendingPanel7 && !pendingPanel8 && !pendingPanel9 && !pendingPanel10) {
      return;
    }
    // The pending flags are cleared only after drawing. On the deferred path they stay set, so a
    // later call from the game thread still draws them.
    panelsUpdating = true;
    synchronized (SyncLock.lock) {
      // There are three paths. An update already in progress is drawn into directly. An open frame
      // is drawn into only from the game thread. Otherwise the panels get their own begin and end
      // update.
      if (renderer.isUpdating()) {
        if (pendingPanel7) {
          drawPanel(7);
        }
        if (pendingPanel8) {
          drawPanel(8);
        }
        if (pendingPanel9) {
          drawPanel(9);
        }
        if (pendingPanel10) {
          drawPanel(10);
        }
      } else if (renderer.isFrameOpen()) {
        // Only the game thread may draw into an open frame; others defer
        if (Thread.currentThread().getId() != gameThread.getId()) {
          deferredUpdate = true;
          return;
        }
        if (!renderer.isCanvasLocked()) {
          renderer.lockCanvas();
        }
        if (pendingPanel7) {
          drawPanel(7);
        }
        if (pendingPanel8) {
          drawPanel(8);
        }
        if (pendingPanel9) {
          drawPanel(9);
        }
        if (pendingPanel10) {
          drawPanel(10);
        }
        if (!renderer.isCanvasLocked()) {
          renderer.unlockCanvas();
        }
      } else {
        renderer.beginUpdate();
        if (pendingPanel7) {
          drawPanel(7);
        }
        if (pendingPanel8) {
          drawPanel(8);
        }
        if (pendingPanel9) {
          drawPanel(9);
        }
        if (pendingPanel10) {
          drawPanel(10);
        }
        renderer.endUpdate();
      }
      pendingPanel7 = false;
      pendingPanel8 = false;
      pendingPanel9 = false;
      pendingPanel10 = false;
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
            shotSelection = value;
          }
        } else {
          optionSelection = value;
        }
      } else {
        modeSelection = value;
      }
    } else {
      menuSelection = value;
    }
  }

  private void onPointerUp(int rawX, int rawY, int pointerId) {
    int posX = toGameX(rawX);
    int posY = toGameY(rawY);
    if (clampTouchX) {
      if (posX >= 239) {
        posX = 239;
      }
      if (posX <= 0) {
        posX = 0;
      }
    }
    touchCurX[pointerId] = posX;
    touchCurY[pointerId] = posY;
    // These are cleared before the early return below, so even a swallowed release unlocks
    // selection.
    touchConsumed[pointerId] = false;
    selectionLocked = false;
    if (pointerId == 0) {
      trackTouchTiming();
    }
    // Returning here leaves touchActive and touchDragging unchanged for this pointer.
    if (!paused && !dragging && !touchBlocked && !inputLocked && pointerId == 0 && isPadReleaseArea(touchCurX[pointerId], touchCurY[pointerId], largeScreen) && pressedButton[pointerId] == -1) {
      return;
    }
    releaseTouch(touchCurX[pointerId], touchCurY[pointerId], pointerId);
    touchDragging[pointerId] = false;
    touchActive[pointerId] = false;
    touchHeld = false;
  }

  private boolean canTouchAt(int touchX, int touchY) {
    // dragging blocks every touch and paused allows every touch, before the lock and rectangle
    // checks run.
    if (dragging) {
      return false;
    }
    if (paused) {
      return true;
    }
    // The lock timers block touches only while gameState is still the state each lock was set for.
    if (touchLockTimer > 0 && touchLockState == gameState) {
      return false;
    }
    if (touchLockTimer2 > 0 && touchLockState2 == gameState) {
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
    finishApp();
  }

  private void flushStatusPanels() {
    if (!pendingPanel5 && !pendingPanel6) {
      return;
    }
    // This follows the same three paths as flushScorePanels, and panel 6 is always drawn before
    // panel 5.
    synchronized (SyncLock.lock) {
      if (renderer.isUpdating()) {
        if (pendingPanel6) {
          drawPanel(6);
        }
        if (pendingPanel5) {
          drawPanel(5);
        }
      } else if (renderer.isFrameOpen()) {
        // Only the game thread may draw into an open frame; others defer
        if (Thread.currentThread().getId() != gameThread.getId()) {
          deferredUpdate = true;
          return;
        }
        if (!renderer.isCanvasLocked()) {
          renderer.lockCanvas();
        }
        if (pendingPanel6) {
          drawPanel(6);
        }
        if (pendingPanel5) {
          drawPanel(5);
        }
        if (!renderer.isCanvasLocked()) {
          renderer.unlockCanvas();
        }
      } else {
        renderer.beginUpdate();
        if (pendingPanel6) {
          drawPanel(6);
        }
        if (pendingPanel5) {
          drawPanel(5);
        }
        renderer.endUpdate();
      }
      pendingPanel5 = false;
      pendingPanel6 = false;
      return;
    }
  }

  private int getHoveredItem() {
    // This returns -1 whenever the primary touch is not active.
    if (touchActive[0]) {
      return hoveredItem;
    }
    return -1;
  }

  private int getDefaultValue(int value) {
    return 0;
  }

  private void layoutButtons(int left, int top) {
    int[] offset = getPadOffset(-1, left, top);
    padVisible = true;
    padX = offset[0] + left;
    padY = offset[1] + top;
    padWidth = scaleByDensity(88);
    padHeight = scaleByDensity(88);
    if (clampTouchX && mirrorPad) {
      // This mirrors the pad across the 240-wide area, so a padX of 10 becomes 136.
      padX = 240 - (padX + 94);
    }
    int centerX = left + 34;
    // Buttons 0 and 1 share an x position, and buttons 2 and 3 share a y position.
    defineButton(0, centerX, top, 20, 38, true, "");
    defineButton(1, centerX, top + 50, 20, 38, true, "");
    int centerY = top + 34;
    defineButton(2, left, centerY, 38, 26, true, "");
    defineButton(3, left + 50, centerY, 38, 26, true, "");
  }

  private void updatePointer(int touchX, int touchY, int pointerId) {
    // Moves of pointers that are not active are ignored.
    if (!touchActive[pointerId]) {
      return;
    }
    if (!handleItemSelect(touchX, touchY, pointerId)) {
      int button = hitTestButton(touchX, touchY, pointerId);
      if (button != -1) {
        // Moving onto a different button first redraws and releases the old button and its key,
        // then selects the new one.
        if (button != pressedButton[pointerId]) {
          if (pressedButton[pointerId] != -1) {
            renderer.beginUpdate();
            drawButton(pressedButton[pointerId], false);
            renderer.endUpdate();
            onButtonReleased(pressedButton[pointerId]);
            releaseKey(pressedKey[pointerId]);
          }
          selectItem(touchX, touchY, pointerId);
        }
      } else if (pressedButton[pointerId] != -1) {
        renderer.beginUpdate();
        drawButton(pressedButton[pointerId], false);
        renderer.endUpdate();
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
      needsRedraw = true;
      hoveredItem = -1;
    }
    int key = findHitIndex(touchX, touchY, true);
    if (key != -1) {
      int current = highlightedKey;
      if (key != current) {
        if (current != -1) {
          renderer.beginUpdate();
          drawDialogEntry(highlightedKey, false);
          renderer.endUpdate();
        }
        selectItem(touchX, touchY, 0);
      }
    } else if (highlightedKey != -1) {
      renderer.beginUpdate();
      drawDialogEntry(highlightedKey, false);
      renderer.endUpdate();
      highlightedKey = -1;
    }
  }

  private int averageStat() {
    // Integer division truncates: stats of 10, 11, 12 and 13 give 11.
    return (powerStat + techniqueStat + speedStat + staminaStat) / 4;
  }

  private void applyOrientation() {
    waitMillis(150L);
    setOrientation(orientation);
    appliedOrientation = orientation;
    redrawAll();
    needsRedraw = true;
  }

  private int scaleByDensity(int value) {
    // Multiplying before dividing keeps precision: 88 at a layout height of 150 gives 132.
    return value * getLayoutHeight() / 100;
  }

  private void setButtonLabels() {
    // Only state 17 shows pad labels; every other state clears them.
    if (gameState != 17) {
      setLabels("", "", "", "");
    } else {
      setLabels("AIM\nLEFT", "AIM\nRIGHT", "SHOT\nPREV.", "SHOT\nNEXT");
    }
  }

  private boolean handleSplashKey(int action, int key) {
    boolean handled = true;
    boolean selected = false;
    if (action != 0) {
      if (action == 3 && gameState == -10340) {
        painter.beginFrame();
        closeSplash();
        painter.endFrame();
        return true;
      }
      // Actions other than 0 and 3 are reported as not handled.
      handled = false;
    } else {
      // A key down while gameState is -10340 goes to onSplashKey. If the state is still -10340
      // afterwards, the splash is closed inside its own frame.
      if (gameState == -10340) {
        onSplashKey(key);
        selected = true;
      }
      if (gameState == -10340) {
        painter.beginFrame();
        closeSplash();
        painter.endFrame();
      } else {
        // The result is true only if onSplashKey ran and moved off -10340, and false if the state
        // was never -10340.
        handled = selected;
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
      FreeKickView.renderer.beginUpdate();
      drawButton(releaseIndex, false);
      FreeKickView.renderer.endUpdate();
      releaseKey(keyForButton(releaseIndex));
    }
    if (pressIndex != -1) {
      pressedButton[pointerId] = target;
      pressedKey[pointerId] = newKey;
      FreeKickView.renderer.beginUpdate();
      drawButton(pressIndex, true);
      FreeKickView.renderer.endUpdate();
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
    waitMillis(250L);
    int current = this.orientation;
    // Values 1 and -1 ask for landscape. If the configuration is already landscape (2), only the
    // layout is redone; otherwise landscape is requested. Any other value asks for portrait, which
    // is requested only when the configuration is landscape.
    orientationCheck: {
      if (current != 1 && current != -1 || configuration.orientation == 2) {
        int updated = this.orientation;
        if (updated == 1 || updated == -1 || configuration.orientation != 2) {
          applyLayout(this.orientation, (int) scaleX, (int) scaleY);
          resizeSurface(getWidth(), getHeight());
          break orientationCheck;
        }
      }
      this.orientation = newOrientation;
      if (newOrientation != -1 && newOrientation != 1) {
        activity.setRequestedOrientation(1);
      } else {
        activity.setRequestedOrientation(0);
      }
      applyLayout(this.orientation, (int) scaleX, (int) scaleY);
    }
    // Wait until the surface has been recreated
    while (!running) {
      waitMillis(50L);
    }
    // Text buffers, key state for all 29 entries and the primary touch are reset, so no input from
    // before the switch carries over.
    orientationChanged = true;
    logBuffer = null;
    detailBuffer = null;
    logBuffer = new StringBuffer("");
    detailBuffer = new StringBuffer("");
    logLength = 0;
    detailLength = 0;
    touchConsumed[0] = false;
    clearKeys();
    for (int i = 0; i < 29; i++) {
      objectKinds[i] = 0;
      keyPressed[i] = false;
      keyReleased[i] = false;
    }
    refreshScreen();
  }

  private void selectItem(int touchX, int touchY, int pointerId) {
    // selectionLocked is cleared on every pointer up.
    if (selectionLocked) {
      return;
    }
    // This is reset first, so a miss leaves -1 behind.
    pressedButton[pointerId] = -1;
    hoveredItem = -1;
    highlightedKey = -1;
    if ((pressedButton[pointerId] = hitTestButton(touchX, touchY, pointerId)) != -1) {
      setTouchState(pressedButton[pointerId], pointerId, true);
      renderer.beginUpdate();
      drawButton(pressedButton[pointerId], true);
      renderer.endUpdate();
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
      needsRedraw = true;
    }
    if ((highlightedKey = findHitIndex(touchX, touchY, true)) != -1) {
      renderer.beginUpdate();
      drawDialogEntry(highlightedKey, true);
      renderer.endUpdate();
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
          // In state 9, entries 7 to 15 set powerLevel to 0 through 8; entry 10 gives 3.
          if (gameState == 9) {
            key -= 7;
            powerLevel = key;
            needsRedraw = true;
            break;
          }
          drawSpacer(key);
          break;
        default:
          break;
      }
    }
  }

  private boolean isResultScreen() {
    return gameState == 19;
  }

  // Sends the score to the ranking server; a score of -1 only fetches the ranking
  private boolean sendScore(int score, int category) {
    String scoreText = scoreToString(score);
    int[] ids = rankingIds;
    // The index is simply the category.
    int index = category + 1 - 1;
    String url = "http://ranking.example/common/rank/ranken.php?app=FreeKickE&score=" + scoreText + "&id=" + ids[index];
    String versioned = url + "&ver=4";
    String request = score == -1 ? versioned + "&getonly=on" : versioned;
    setLoading(false);
    // The reply must hold at least nine fields separated by '|'. Field 0 must be "OK" for a true
    // result. Fields 1 to 7 fill the rank, new-record flag, totals, top score, daily figures and
    // the stored id.
    String[] fields = split('|', httpGet(request));
    rank = parseNumber(fields[1]);
    newRecord = parseNumber(fields[2]) == 1;
    rankTotal = parseNumber(fields[3]);
    topScore = parseNumber(fields[4]);
    dailyRank = parseNumber(fields[5]);
    dailyTotal = parseNumber(fields[6]);
    rankingIds[index] = parseNumber(fields[7]);
    parseNumber(fields[8]);
    int[] updated = rankingIds;
    // A stored id of 0 is replaced by a negative random value, so later requests never send 0.
    if (updated[index] == 0) {
      updated[index] = -random(1073741823);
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
      output = SaveStore.openOutput("0", recordId);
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
      SaveStore.commit();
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
    // The elapsed time is treated as at least 1 ms.
    if ((1L <= System.currentTimeMillis() - lastFrameTime ? System.currentTimeMillis() - lastFrameTime : 1L) < 100L) {
      int curX = touchCurX[0];
      int prevX = lastTouchX;
      if ((curX - prevX > 0 ? touchCurX[0] - prevX : -(touchCurX[0] - prevX)) <= 2) {
        int curY = touchCurY[0];
        int prevY = lastTouchY;
        if ((curY - prevY > 0 ? touchCurY[0] - prevY : -(touchCurY[0] - prevY)) > 2) {
          int movedX = touchCurX[0];
          int movedY = touchCurY[0];
        }
      } else {
        int movedX = touchCurX[0];
        int movedY = touchCurY[0];
      }
    }
    // The position and time are recorded on every call, for comparison on the next one.
    lastTouchX = touchCurX[0];
    lastTouchY = touchCurY[0];
    lastFrameTime = System.currentTimeMillis();
  }
}
