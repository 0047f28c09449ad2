package jp.ralrerel.freekicke;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.DataOutputStream;

class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static Renderer renderer;
	private int ballX;
	private int ballY;
	public int bestScore;
	private int bonusValue;
	private int counter;
	private volatile boolean running;
	private int countdown;
	private Renderer textMeasurer;
	private Sprite canvasBitmap;
	private FreeKickE activity;
	private int gridRows;
	private int offsetX;
	private int hoverCell;
	private boolean hasFocus;
	private int mode;
	private int bonusX;
	private int ballX3;
	private int frameCount;
	private int goalRightX;
	private int ballX4;
	private int maxLevel;
	private int bottomOffset;
	private boolean hasExtraKeys;
	private int buttonHeight;
	private int buttonWidth;
	private int keeperWidth;
	private int buttonAltHeight;
	private int aimX;
	private int leftPanelOffset;
	private int angleIndex;
	private boolean ballInFlight;
	private int offsetDy;
	private boolean paused2;
	private boolean isWindy;
	private float scaleX;
	private int ballX2;
	private boolean keeperDiving;
	private float scaleY;
	private int ballDepth;
	private boolean goalScored;
	private float scaleFactor;
	private int ballHeight;
	private boolean confirmPending;
	private boolean landscape;
	private int ballSpeed;
	private boolean frozen;
	private int returnState;
	private int speedIndex;
	private boolean aiming;
	private boolean ballInFlight2;
	private boolean isVirtualKeyScreen;
	private boolean menuKeyPending;
	private boolean inMenu;
	private boolean inputLocked;
	private boolean menuKeyOther;
	private boolean lastKick;
	private boolean isLeftSide;
	private boolean initDone;
	private boolean autoAim;
	private int saveStep;
	private int ballRadius;
	private int keeperAction;
	private boolean hasGoalNet;
	private int curveAmount;
	Sprite fieldSprite;
	private int aimStep;
	private int elapsedTime;
	Sprite goalSprite;
	private int ballHeight2;
	private int isSpinning;
	private int heightAccel;
	private int crowdLevel;
	Sprite ballSprite;
	private int buttonBaseX;
	private int heightLimit;
	private int buttonBaseY;
	Sprite keeperSprite;
	private int ballSpeed2;
	private boolean boardVisible;
	private EditText nameInput;
	private int buttonHeight2;
	Sprite wallSprite;
	private int penaltyProgress;
	Sprite kickerSprite;
	private boolean hintShown;
	private boolean musicOn;
	private boolean facingRight;
	Sprite markSprite;
	private boolean soundOn;
	private boolean hasSound;
	private int delayFrames;
	private int difficulty2;
	Sprite arrowSprite;
	private int ballSpeed3;
	private int touchTarget;
	private int formationCount;
	private boolean touchDown;
	private int areaWidth;
	private int areaHeight;
	private int angle;
	private int cameraY;
	public int orientation;
	SoundPlayer hitSound = null;
	SoundPlayer awayTeam = null;
	Sprite[] teamSprites = new Sprite[2];
	private int[] energyTable = new int[2];
	private int[] kickAngles = new int[2];
	private int[] teamScores = new int[2];
	private int sdkVersion = Build.VERSION.SDK_INT;
	private StringBuffer logBuffer = new StringBuffer("");
	private StringBuffer detailBuffer = new StringBuffer("");
	private boolean[] buttonEnabled = new boolean[4];
	private boolean[] buttonPressable = new boolean[4];
	private int[] buttonIds = new int[29];
	private StringBuffer[] buttonLabels = new StringBuffer[29];
	private int[] hitX = new int[16];
	private int[] hitY = new int[16];
	private int[] hitWidth = new int[16];
	private int[] hitHeight = new int[16];
	private int[] hitIds = new int[16];
	private int gameState = -10341;
	private SurfaceHolder surfaceHolder;

	/**
	 * Keeps the ball inside the playable box: x from 5400 to 18600, depth at least 4200 and height
	 * at most 3300. Negative rates drop to zero, and then state 21 starts from frame 0.
	 */
	private void clampValues() {
		ballRadius = ballRadius <= 0 ? 0 : ballRadius;
		curveAmount = curveAmount <= 0 ? 0 : curveAmount;
		heightAccel = heightAccel <= 0 ? 0 : heightAccel;
		ballHeight2 = ballHeight2 <= 0 ? 0 : ballHeight2;
		ballX2 = ballX2 >= 18600 ? 18600 : ballX2;
		ballX2 = ballX2 <= 5400 ? 5400 : ballX2;
		ballDepth = ballDepth <= 4200 ? 4200 : ballDepth;
		ballHeight = ballHeight >= 3300 ? 3300 : ballHeight;
		frameCount = 0;
		gameState = 21;
		counter = 0;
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
			int lineWidth = textMeasurer.stringWidth(currentLine);
			maxWidth = lineWidth >= maxWidth ? lineWidth : maxWidth;
			lastNL = nl + 1;
		}
		// final line
		String lastLine = text.substring(lastNL);
		int lineWidth = textMeasurer.stringWidth(lastLine);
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
		bottomOffset = 0;
		buttonHeight = 128;
		buttonWidth = 100;
		buttonAltHeight = 60;
		// On this model the reported size is replaced by the scaleX and scaleY kept from the
		// previous call.
		if (Build.MODEL.indexOf("Kindle Fire") >= 0) {
			newWidth = (int) scaleX;
			newHeight = (int) scaleY;
		}
		// Swap width and height so they match the orientation the game asked for, whatever the
		// surface reported.
		if (landscape && newWidth > newHeight || !landscape && newWidth < newHeight) {
			int tmpWidth = newHeight;
			newHeight = newWidth;
			newWidth = tmpWidth;
		}
		float scaleFactor;
		int offsetX, offsetY, carHeight;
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
			carHeight = newHeight + adHeight;
			if (isVirtualKeyScreen) {
				bottomOffset = 86;
				buttonHeight = 42;
			} else if (inputLocked) {
				bottomOffset = 64;
				buttonHeight = 64;
			}
			Log.i("MyTrace", "y = " + offsetY + " adheight = " + adHeight + " height = " + carHeight);
			leftPanelOffset = 0;
			offsetDy = bottomOffset;
			goalRightX = 240;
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
			carHeight = newHeight;
			leftPanelOffset = 100;
			offsetDy = 0;
			goalRightX = 400;
		}
		Log.i("MyTrace", "x = " + offsetX + " y = " + offsetY + " width = " + newWidth + " height = " + carHeight);
		this.offsetX = offsetX;
		bonusX = offsetY;
		this.scaleFactor = scaleFactor;
		this.scaleX = newWidth;
		this.scaleY = carHeight;
		// The old canvas and renderer are no longer referenced from these fields when the new
		// bitmap is allocated.
		canvasBitmap = null;
		textMeasurer = null;
		FreeKickView.renderer = null;
		Sprite sprite = canvasBitmap = Sprite.create(newWidth, carHeight);
		Renderer created = new Renderer(sprite, surfaceHolder, activity);
		FreeKickView.renderer = created;
		textMeasurer = created;
		created.setTransform(this.offsetX, bonusX, leftPanelOffset, offsetDy, this.scaleFactor);
		Log.i("MyTrace", "andOrigX = " + this.offsetX + " andOrigY = " + bonusX + " andScreenX = "
				+ leftPanelOffset + " andScreenY = " + offsetDy);
		// Set only after the renderer exists, so the loop never draws without one.
		running = true;
	}

	// Overwrites the record with the given number of zero bytes.
	private void resetRecord(int recordId, int size, int flags) {
		try {
			DataOutputStream stream = Storage.openOutput("" + recordId, flags);
			while (size-- > 0) {
				stream.writeByte(0);
			}
			stream.close();
			Storage.closeStore();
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
		int slot = findButtonSlot(id);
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
		textMeasurer.setColor(color);
		drawWrappedText(text, x, y);
	}

	private void drawTextHighlight(String text, int x, int y, int color, int shadowColor) {
		textMeasurer.setColor(color);
		drawTextBox(text, x, y, shadowColor);
	}

	private void drawProfileScreen(boolean newTeam) {
		String title = newTeam ? "NEW TEAM" : "TEAM PROFILE";
		boolean showSelect = false;
		// The opponent choice appears only in mode 1 once a formation exists.
		if (bonusValue == 1 && formationCount >= 1) {
			title = "SELECT OPPONENT";
			showSelect = true;
		}
		drawBase();
		drawLabel(title, 10, 10, true);
		drawCenteredLine(teamInfos[difficulty2][0], 38, Color.rgb(0, 0, 255));
		if (showSelect) {
			stopLoading();
			drawLabelledTextAt(60, 44, Color.rgb(0, 0, 255), 0, 0);
			drawLabelledTextAt(180, 44, Color.rgb(0, 0, 255), 1, 0);
		}
		drawFilledRect(40, 54, 160, 80, Color.rgb(170, 170, 204));
		drawCenteredLine("Goalkeeper Profile", 58, Color.rgb(0, 0, 146));
		drawRankLabel("Power", aimStep, 74);
		drawRankLabel("Jump", elapsedTime, 88);
		drawRankLabel("Speed", isSpinning, 102);
		drawRankLabel("Skill", crowdLevel, 116);
		drawCenteredLine("Wall Size: " + teamStats[difficulty2][0], 140, Color.rgb(0, 0, 0));
		drawCenteredTextWidth(teamInfos[difficulty2][1], 168, Color.rgb(0, 0, 0), 170);
	}

	private void drawField6() {
		drawBase();
		drawLeftIcons();
		drawPlayer();
		drawBallIcons(0);
		drawBallIcons(1);
		drawBall2();
		drawBall();
		drawCenteredLabel(keeperAction);
	}

	/**
	 * Positions are in hundredths of a pixel, 12000 being the centre of the 240-wide field, and
	 * each wall member is 14 px wide.
	 */
	private void setupKick() {
		if (hasSound) {
			autoAim = true;
		} else {
			autoAim = randomBelow(100) < 75;
		}
		ballX = 12000;
		ballY = 6000;
		ballX3 = (randomBelow(160) + 40) * 100;
		ballX4 = 24000;
		counter = 0;
		loadFormation();
		int wallSize = teamStats[difficulty2][0];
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
			hasFocus = true;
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
			hasFocus = false;
			firstX = (margin + 60 + randomBelow(120 - margin * 2 - (wallSize - 1) * 14)) * 100;
			firstCount = wallSize;
			secondCount = 0;
			secondX = 0;
			sameDepth = false;
		} else {
			// two parts side by side on the same line
			secondCount = wallSize / 2;
			firstCount = wallSize % 2 + secondCount;
			hasFocus = true;
			int span = wallSize - 1;
			// Each side moves 11 px outward, leaving a 22 px gap on one line.
			firstX = (randomBelow(120 - span * 14) + 60) * 100 - 1100;
			secondX = firstCount * 14 * 100 + firstX + 1100;
			sameDepth = true;
		}

		teamScores[0] = firstCount;
		// The wall shifts a third of the kick point's offset from centre.
		energyTable[0] = firstX + (ballX3 - 12000) / 3;
		kickAngles[0] = 15500 - randomBelow(25) * 100;
		if (hasFocus) {
			teamScores[1] = secondCount;
			energyTable[1] = secondX + (ballX3 - 12000) / 3;
			kickAngles[1] = 11500 - randomBelow(15) * 100;
			if (sameDepth) {
				// Parts on the same line share the first part's depth.
				kickAngles[1] = kickAngles[0];
			}
		}
		isLeftSide = randomBelow(2) == 0;
		angle = isLeftSide ? 220 : 20;
		cameraY = 165;
		if (autoAim) {
			int startX = ballX3;
			ballX2 = startX;
			ballDepth = 19500;
			ballHeight = 0;
			// The auto-aim start point sits 30 px to one side of the kick spot, chosen by
			// facingRight.
			if (facingRight) {
				startX -= 3000;
			} else {
				startX += 3000;
			}
			ballX3 = startX;
		} else {
			int startX = angle * 100;
			if (isLeftSide) {
				startX -= 4;
			} else {
				startX += 4;
			}
			ballX2 = startX;
			ballDepth = cameraY * 100 - 4;
			ballHeight = 0;
		}
		areaWidth = 120;
		areaHeight = 195;
		int team = difficulty2;
		// Team data is reloaded only when the team changes; ballSpeed3 holds the last loaded team.
		if (team != ballSpeed3) {
			ballSpeed3 = team;
			gameState = 15;
			loadTeamData();
		} else {
			gameState = 16;
		}
		inMenu = true;
		lastKick = false;
		ballInFlight = false;
		isWindy = false;
		keeperDiving = false;
		goalScored = false;
		confirmPending = false;
		frozen = false;
		aiming = false;
		ballInFlight2 = false;
		hintShown = false;
		musicOn = false;
		soundOn = false;
		delayFrames = 0;
		countdown = 0;
		updateAim();
	}

	/**
	 * The base is -0.75 of angleIndex and tapers above 5000. For example, 10000 gives -7500 + 1500
	 * = -6000, which is then scaled by depth/7500. Modes 1 and 3 take a further 500 off.
	 */
	private int computeWindAdjust(int x, int y, int depth) {
		int base = -angleIndex * 75 / 100;
		int result = base;
		if (angleIndex > 5000) {
			result = base - (angleIndex - 5000) * base / 25000;
		}
		result = result * depth / 7500;
		if (mode == 1 || mode == 3) {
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
		if (gameState == hoverCell) {

			if (buttonEnabled[0]) {
				int index = 0;
				while (index < gridRows) {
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
					while (index < gridRows) {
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
				// bestScore doubles as a flag word here: bits 0x100 and 0x200 choose the label.
				if ((bestScore & 0x200) == 0) {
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
			if ((bestScore & 0x100) != 0 && !hasExtraKeys) {
				label = "\u30bf\u30c3\u30c1\u64cd\u4f5c\uff08\u63a8\u5968\uff09";
			} else if ((bestScore & 0x200) != 0 && hasExtraKeys) {
				label = "\u30ac\u30e9\u30b1\u30fc\u98a8\u64cd\u4f5c\uff08\u63a8\u5968\uff09";
			} else {
				label = "\u30ad\u30fc/\u30bf\u30c3\u30c1\u64cd\u4f5c\u4f75\u7528";
			}
		}
		return label;
	}

	private void showOkButton(int y) {
		int xS = renderer.stringWidth(" OK ") + 8 + getDefaultValue(36);

		addDialogEntry(y, xS);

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
		textMeasurer.setColor(color);
		textMeasurer.fillRect(x, y, w, h);
	}

	/**
	 * Only slots 1 and 2 are handled. Unchanged text returns early without raising the pending
	 * flag, and empty text hides the button instead of labelling it.
	 */
	private void updateTextSlot(int slot, String text) {
		markSlotText(slot, text);
		String formatted = formatSlotText(slot, text);
		int buttonId;
		switch (slot) {
		case 1:
			if (logBuffer.toString().equals(formatted)) return;
			logBuffer = new StringBuffer(formatted);
			menuKeyPending = true;
			buttonId = 5;
			break;
		case 2:
			if (detailBuffer.toString().equals(formatted)) return;
			detailBuffer = new StringBuffer(formatted);
			menuKeyOther = true;
			buttonId = 6;
			break;
		default:
			return;
		}
		if (findButtonSlot(buttonId) < 0) return;
		if (!formatted.equals("")) {
			setButtonVisible(buttonId, true);
			setButtonLabel(buttonId, formatted);
		} else {
			setButtonVisible(buttonId, false);
		}
	}

	private void drawWrappedText(String text, int x, int y) {
		int nl;
		int lastNL = 0;
		// The first baseline sits a font height minus the descent below y, and each line adds a
		// font height plus 2.
		int yOffset = (textMeasurer.getFontHeight() - textMeasurer.getFontDescent());
		y += yOffset;
		while ((nl = text.indexOf('\n', lastNL)) != -1) {
			String currentLine = text.substring(lastNL, nl);
			textMeasurer.drawString(currentLine, x, y);
			lastNL = nl + 1;
			y += textMeasurer.getFontHeight() + 2;
		}
		// final line
		String lastLine = text.substring(lastNL);
		textMeasurer.drawString(lastLine, x, y);

	}

	private void drawCenteredText(String text, int y, int color, int bgColor) {
		int x = (240 - measureText(text)) / 2;
		drawLabelledText(text, x, y, color, bgColor);
	}

	private void drawField2() {
		drawBase();
		drawLeftIcons();
		// The black aim line goes under the sprites and the yellow one over them, raised by
		// angleIndex/100.
		if (!inMenu) {
			textMeasurer.setColor(Color.rgb(0, 0, 0));
			textMeasurer.drawLine(areaWidth, areaHeight, aimX / 100, 50);
		}
		drawPlayer();
		drawBallIcons(0);
		drawBallIcons(1);
		drawBall2();
		drawBall();
		if (!inMenu) {
			textMeasurer.setColor(Color.rgb(255, 255, 0));
			textMeasurer.drawLine(areaWidth, areaHeight, aimX / 100, 50 - angleIndex / 100);
		}
		drawSprites();
		boolean rightHalf = autoAim ? areaWidth >= 120 : ballX3 / 100 >= 120;
		drawAngleGauge(rightHalf);
		if (inMenu) {
			drawStageBanner();
			if (gameState == 17 && !autoAim) {
				drawCenteredLabel(2);
			}
		}
	}

	/**
	 * returnState keeps the interrupted state so it can be resumed.
	 */
	private void startPause() {
		saveStep = 0;
		returnState = this.gameState;
		this.initDone = false;
		gameState = -10340;
		paused2 = true;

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
		if (hasGoalNet && isRankingState()) {
			boolean direction = hit == 0 || hit == 1 || hit == 2 || hit == 3
					|| hit == 29 || hit == 30 || hit == 31 || hit == 32;
			if (direction && !buttonPressable[index]) {
				return hit;
			}
			if (touchDown && touchTarget == index) {
				int centerX = buttonBaseX + ballSpeed2 / 2 - leftPanelOffset;
				int centerY = buttonBaseY + buttonHeight2 / 2 - offsetDy;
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
					int[][] data = new int[][] {
							{ centerX, centerY - 40, 0 },
							{ centerX, centerY + 40, 1 },
							{ centerX - 40, centerY, 2 },
							{ centerX + 40, centerY, 3 },
							{ centerX - 28, centerY - 28, 29 },
							{ centerX + 28, centerY - 28, 30 },
							{ centerX - 28, centerY + 28, 31 },
							{ centerX + 28, centerY + 28, 32 } };
					// On a tie the earlier entry wins, because the compare is strict.
					int nearest = 1073741823;
					for (int i = 0; i < 8; i++) {
						int dx = x - data[i][0];
						int dy = y - data[i][1];
						int distance = dx * dx + dy * dy;
						if (nearest > distance) {
							hit = data[i][2];
							nearest = distance;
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
}
