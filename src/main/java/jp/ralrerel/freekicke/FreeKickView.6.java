package jp.ralrerel.freekicke;

import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

class FreeKickView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	public static Renderer renderer;
	private int aimX;
	private boolean optionFlag;
	private int bcScore;
	private int counter;
	private int poseTimer;
	private Renderer graphics;
	private int energy;
	private int bonusPoints;
	private int curveLevel;
	private int mode;
	private int ballX;
	private int frameCount;
	private int ballY2;
	private int upperAreaSize;
	private int countdown;
	private int lowerAreaSize;
	private int dashTimer;
	private int cursorOffset;
	private int buttonAltHeight;
	private boolean clockOverride;
	private Sprite backgroundImage;
	private int timeLimit;
	private boolean isSkillMode;
	private int horizontalOffset;
	private int angleIndex;
	private int verticalOffset;
	private boolean calibrationChanged;
	private int ballX2;
	private int ballY;
	private int ballHeight;
	private boolean landscape;
	private int velocityX;
	private boolean noWall;
	private int velocityY;
	private boolean aiming;
	private boolean ballInFlight2;
	private Sprite backgroundLeft;
	private Sprite backgroundRight;
	private boolean lastKick;
	private boolean calibrationFlag;
	private boolean autoAim;
	private int saveStep;
	private int ballSpin;
	private int fatigue;
	Sprite ballSprite;
	private int dragX;
	private int gameCounter;
	private int dragY;
	Sprite goalSprite;
	private int velocityZ;
	private int stateTimer;
	private int crowdLevel;
	Sprite goalSprite2;
	private int attackStat;
	private int difficulty;
	Sprite ballSprite2;
	private int defenseStat;
	private int auxValue;
	private boolean loadedFlag;
	private EditText nameInput;
	Sprite playerSprite;
	private boolean animating;
	private int staminaStat;
	Sprite effectSprite;
	private boolean leftHeld;
	private boolean aiEnabled;
	private boolean inputActive;
	Sprite markerSprite;
	private boolean facingRight;
	private boolean soundOn;
	private int delayFrames;
	Sprite overlaySprite;
	private boolean shotFlag;
	private int areaWidth;
	private boolean replayFlag;
	private int areaHeight;
	private boolean goalFlag;
	private int offsetDy;
	private boolean saveFlag;
	private boolean menuFlag;
	private int score;
	SoundPlayer soundPlayer = null;
	SoundPlayer effectPlayer = null;
	Sprite[] arrowImages = new Sprite[2];
	private int[] wallX = new int[2];
	private int[] wallY = new int[2];
	private int[] wallCount = new int[2];
	private int[] slotValues = new int[29];
	private boolean[] stageCleared = new boolean[29];
	private StringBuffer[] buttonLabels = new StringBuffer[29];
	private int[] teamAttackX = new int[9];
	private int[] teamAttackY = new int[9];
	final int[][] gridPositions = {{40, 40}, {120, 40}, {200, 40}, {40, 120}, {120, 120}, {200, 120}, {40, 200}, {120, 200},
			{200, 200}};
	private int seedValue = -10341;

	private void drawShadowedText(String text, int x, int y, int textColor, int shadowColor)
	{
		// The shadow is drawn first so the text lands on top.
		drawTextColored(text, x + 1, y + 1, shadowColor);
		drawTextColored(text, x, y, textColor);
	}

	/**
	 * The clock is skipped in landscape. The hour is space-padded and the minute is zero-padded,
	 * so 9:05 shows " 9:05".
	 */
	private void drawClock(boolean showText)
	{
		if (landscape)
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
		// Holding DrawSync.lock keeps this frame from interleaving with other drawing under the
		// same lock.
		synchronized (DrawSync.lock)
		{
			FreeKickView.renderer.beginFrame();
			// The 14-px strip is cleared first so the old time does not show through.
			FreeKickView.renderer.drawRegion(backgroundRight, 240, 0, 0, 0, buttonAltHeight, 14);
			if (showText)
			{
				drawStatusText((clockOverride ? "*LMW*" : timeText), 240 + (buttonAltHeight - 30) / 2,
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
		String st = replaceText(replaceText(s, "http://android.game.example/", "https://game.example/sp/android/"),
			"http://game.example/", "https://game.example/");
		if (st.indexOf("?") >= 0)
		{
			st = st + "&android=on";
		}
		if (
			st.indexOf("?") >= 0 &&
		    st.indexOf("nvl=") < 0)
		{
			st = st + "&nvl=" + getLookupKey();
		}
		try
		{
			URL url = new URL(st);
			HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setRequestMethod("GET");
			httpurlconnection.connect();
			InputStream inputstream = httpurlconnection.getInputStream();
			byte byteArray[] = readStream(inputstream);
			inputstream.close();
			httpurlconnection.disconnect();
			return byteArray;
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
		drawCenteredText("Shot: " + getShotName(curveLevel), 100, Color.rgb(0, 0, 255));
		drawCenteredText("Description", 135, Color.rgb(0, 0, 0));
		drawCenteredText(getShotDescription(curveLevel), 152, Color.rgb(0, 0, 0));
	}

	/**
	 * Autoaim places ballX 10 pixels behind ballX2, on the side away from facingRight.
	 */
	private void updateAim()
	{
		if (autoAim)
		{
			areaWidth = ballX2 / 100;
			ballX = ballX2 + (facingRight ? -1000 : 1000);
		}
		else
		{
			// This is linear interpolation with the multiply done before the divide to keep
			// precision. For example, ballX 2000, timeLimit 6000, areaHeight 30 and ballY2 1000
			// give 20 + 4000*2000/4000/100 = 40.
			areaWidth = ballX / 100 +
					(timeLimit - ballX) * (areaHeight * 100 - ballY2) / (5000 - ballY2) / 100;
		}
	}

	/**
	 * Only the leading run of digits and signs is parsed: "12abc" gives 12, while "abc" and ""
	 * give 0.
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
			return Integer.parseInt(s.substring(0, i));
		}
		else
		{
			return 0;
		}
	}

	/**
	 * This inserts '\n' so that each line fits maxWidth as measured by graphics.stringWidth. A
	 * space at the start of a line is dropped.
	 */
	private String wrapText(String s, int maxWidth)
	{
		int pos = 0;
		String st = "";
		int lineStart = 0;
		while (pos < s.length())
		{
			if (s.charAt(lineStart) == ' ')
			{
				lineStart++;
				pos++;
			}
			int lb = s.indexOf('\n', lineStart);
			int cr;
			// An existing newline is used only when the text before it already fits. Otherwise the
			// line grows one character at a time.
			if (lb == -1 || graphics.stringWidth(s.substring(lineStart, lb)) > maxWidth)
			{
				// extend the line until it no longer fits
				for (; pos < s.length(); pos++)
				{
					if (graphics.stringWidth(s.substring(lineStart, pos + 1)) > maxWidth)
					{
						break;
					}
				}
				// pos is now the first character that no longer fits, or the end of the text.
				lb = pos;
				cr = -1;
			}
			else
			{
				cr = lb;
			}
			if (lb < s.length())
			{
				// Closing punctuation is kept on the current line, so such a line may exceed
				// maxWidth by one character.
				switch (s.charAt(lb))
				{
					case '.':
					case ',':
					case '\u3002':
					case '\u3001':
					case '!':
					case '?':
					case ')':
						lb++;
						break;
					case '\uFF9E':
					case '\uFF9F':
						lb++;
						break;
					default:
						char ch1 = s.charAt(lb);
						if (Character.isDigit(ch1))
						{
							// do not split a number: step back over up to five digits
							int j = 5;
							while (true)
							{
								lb--;
								ch1 = s.charAt(lb);
								if (j == 0 || !Character.isDigit(ch1))
								{
									break;
								}
								j--;
							}
							lb++;
						}
						int wordEnd;
						wordBreak:
						{
							if (Character.isUpperCase(ch1) || Character.isLowerCase(ch1) || ch1 == '\'')
							{
								wordEnd = lb + 1;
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
									ch1 = s.charAt(wordEnd);
									if (j == 0 || !Character.isUpperCase(ch1)
											&& !Character.isLowerCase(ch1) && ch1 != '\'')
									{
										break;
									}
									j--;
								}
								wordEnd++;
							}
							else
							{
								wordEnd = lb;
							}
							if (Character.isUpperCase(ch1) || Character.isLowerCase(ch1) || ch1 == '\'')
							{
								break;
							}
						}
						lb = wordEnd;
						break;
				}
			}
			st += s.substring(lineStart, lb);
			// The break was at an explicit newline. Skipping it here stops it being copied into
			// the next line as well as the appended "\n".
			if (cr != -1)
			{
				lb++;
			}
			pos = lb;
			lineStart = pos;
			if (pos < s.length())
			{
				if (pos + 1 != s.length() && s.charAt(pos + 1) == '\n')
				{
					continue;
				}
				st += "\n";
			}
		}
		return st;
	}

	/**
	 * Keeper logic for one frame. Positions are fixed point times 100, so dividing by 100 gives
	 * pixels. The keeper spans aimX/100 ± 12; for example, aimX 12000 gives 108..132, and the
	 * catching core is 112 < bx < 128.
	 */
	private void checkGoalKick(int x, int y)
	{
		if (animating && !aiming && !ballInFlight2)
		{
			int bx = ballX2 / 100;
			int by = ballY / 100;
			int bz = ballHeight / 100;
			int gx = aimX;
			int gx1 = gx / 100 - 12;
			int gx2 = gx / 100 + 12;
			// the ball crosses the keeper's line this frame
			if (by < 60 && 60 <= y)
			{
				int inner = gx1 + 4;
				if (inner < bx && bx < gx2 - 4)
				{
					// A ball lower than computeShotPower is held. The pose counter depends on
					// height: below 10 gives 5, below 25 gives 4, otherwise 3.
					if (bz < computeShotPower())
					{
						aiming = true;
						countdown = 30;
						seedValue = 23;
						if (bz < 10)
						{
							counter = 5;
						}
						else if (bz < 25)
						{
							counter = 4;
						}
						else
						{
							counter = 3;
						}
						soundOn = true;
						return;
					}
					if (bx < 60)
					{
						counter = 6;
					}
					else
					{
						counter = 8;
					}
					poseTimer = 3;
					// A higher ball that is still below computeDifficulty is only deflected. It
					// keeps 35% of its horizontal speed and gets a vertical push that is larger
					// the lower the ball is.
					if (bz < computeDifficulty())
					{
						ballInFlight2 = true;
						lastKick = false;
						velocityZ -= (35 - bz) * 150;
						ballSpin = 0;
						velocityX = velocityX * 35 / 100;
						velocityY = velocityY * 35 / 100;
						dragX /= 2;
						if (shouldKeeperSave(false))
						{
							velocityY *= -1;
						}
						delayFrames = 1;
						return;
					}
				}
				// left side of the keeper
				if (gx1 - computeTimeBonus() < bx && bx <= inner)
				{
					int spinOffset = computeSpinOffset();
					if (spinOffset < bz && bz < computeShotPower())
					{
						ballInFlight2 = true;
						lastKick = false;
						dragX = 0;
						dragY = 0;
						velocityX -= 350;
						velocityY = velocityY * 55 / 100;
						dragX /= 2;
						if (shouldKeeperSave(false))
						{
							velocityY = -velocityY / 2;
							// This limits velocityX to no less than -150 and velocityY to no more
							// than 150 after a save.
							velocityX = velocityX > -150 ? velocityX : -150;
							velocityY = velocityY < 150 ? velocityY : 150;
						}
						delayFrames = 1;
						poseTimer = 3;
						return;
					}
					counter = 6;
					poseTimer = 3;
					if (bz < 10 || bz < computeDifficulty())
					{
						ballInFlight2 = true;
						lastKick = false;
						dragX = 0;
						dragY = 0;
						velocityZ -= (35 - bz) * 100;
						velocityX -= 50;
						velocityY = velocityY * 85 / 100;
						dragX /= 2;
						if (shouldKeeperSave(true))
						{
							velocityX -= 150;
							velocityY = -velocityY / 2;
							velocityX = velocityX > -150 ? velocityX : -150;
							velocityY = velocityY < 150 ? velocityY : 150;
						}
						delayFrames = 1;
						return;
					}
				}
				// right side of the keeper
				if (gx2 - 4 < bx && bx <= gx2 + computeTimeBonus())
				{
					if (computeSpinOffset() < bz && bz < computeShotPower())
					{
						ballInFlight2 = true;
						lastKick = false;
						dragX = 0;
						dragY = 0;
						velocityX += 350;
						velocityY = velocityY * 55 / 100;
						dragX /= 2;
						if (shouldKeeperSave(false))
						{
							velocityY = -velocityY / 2;
							velocityX = velocityX >= 150 ? 150 : velocityX;
							velocityY = velocityY < 150 ? velocityY : 150;
						}
						delayFrames = 1;
						poseTimer = 3;
						return;
					}
					counter = 8;
					poseTimer = 3;
					if (bz < 10 || bz < computeDifficulty())
					{
						ballInFlight2 = true;
						lastKick = false;
						dragX = 0;
						dragY = 0;
						velocityZ -= (35 - bz) * 100;
						velocityX += 50;
						velocityY = velocityY * 85 / 100;
						dragX /= 2;
						if (shouldKeeperSave(true))
						{
							velocityX += 150;
							velocityY = -velocityY / 2;
							velocityX = velocityX >= 150 ? 150 : velocityX;
							velocityY = velocityY < 150 ? velocityY : 150;
						}
						delayFrames = 1;
						return;
					}
				}
			}
			// The pose chosen above is restored at the end while poseTimer is positive, so
			// movement cannot overwrite a dive pose.
			int attk_tmp = counter;
			// This is the reaction delay. For example, crowdLevel 6000 gives 6, so the keeper only
			// starts tracking after frame 6. A higher crowdLevel reacts sooner.
			int ndx = 9 - crowdLevel / 2000;
			if (leftHeld && frameCount < 5)
			{
				aimX += getFrameInterval();
				cursorOffset++;
				counter = 2;
			}
			else if (aiEnabled && frameCount < 5)
			{
				aimX -= getFrameInterval();
				cursorOffset--;
				counter = 1;
			}
			else if (frameCount > ndx && velocityY < 0 && by > 42)
			{
				// keeper moves towards the expected ball position
				int go = computeKickTarget();
				counter = 0;
				// In mode 5 the keeper waits even longer, until frame 10 - score/100.
				if (mode == 5 && frameCount < 10 - score / 100)
				{
					return;
				}
				dashTimer++;
				// A 50-unit (half-pixel) dead zone around the target stops the keeper jittering.
				if (aimX < go - 50)
				{
					// When reversing, cursorOffset first counts back toward zero, capped at 10 in
					// magnitude, and no step is taken. This gives a turnaround delay of up to ten
					// frames.
					if (cursorOffset < 0)
					{
						if (cursorOffset <= -10)
						{
							cursorOffset = -10;
						}
						cursorOffset++;
					}
					else
					{
						// The step is clamped so the keeper never overshoots the target.
						aimX += getFrameInterval() < go - aimX ? getFrameInterval() : go - aimX;
						cursorOffset++;
					}
					counter = 2;
					dashTimer = 0;
				}
				if (aimX > go + 50)
				{
					if (cursorOffset > 0)
					{
						if (cursorOffset >= 10)
						{
							cursorOffset = 10;
						}
						cursorOffset--;
					}
					else
					{
						aimX -= getFrameInterval() < aimX - go ? getFrameInterval() : aimX - go;
						cursorOffset--;
					}
					counter = 1;
					dashTimer = 0;
				}
			}
			else
			{
				counter = 0;
			}
			if (poseTimer > 0)
			{
				counter = attk_tmp;
			}
		}
	}

	/**
	 * The wall has wallCount[idx] players, each 14 px wide. For example, wallX 10000 with 3
	 * players spans 94..136, and it blocks 98 < bx < 132 when the ball is below height 27.
	 */
	private void checkKeeperCollision(int x, int y, int idx)
	{
		if (noWall)
		{
			return;
		}
		int bx = ballX2 / 100;
		int by = ballY / 100;
		int bz = ballHeight / 100;
		int gx1 = wallX[idx] / 100 - 6;
		int gx2 = gx1 + wallCount[idx] * 14;
		int gy = wallY[idx] / 100 - 10;
		// A hit is counted only when the ball crosses the wall line this frame, from by beyond gy
		// to y at or before it.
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
	 * This redraws the background under a region. Landscape splits the screen at y 240 and
	 * portrait splits it at x 240; the right or lower part is drawn shifted back by 240.
	 */
	private void drawSprite(int x, int y, int clipW, int clipH)
	{
		Renderer renderer;
		Sprite sprite;
		int sx, sy;
		int dx, dy;

		if (landscape)
		{
			if (y >= 240)
			{
				if (lowerAreaSize <= 0)
				{
					return;
				}
				renderer = FreeKickView.renderer;
				sprite = backgroundImage;
				sy = y - verticalOffset;
				dx = x;
				dy = y - verticalOffset - 240;
				sx = x;
			}
			else
			{
				if (upperAreaSize <= 0)
				{
					return;
				}
				renderer = FreeKickView.renderer;
				sprite = backgroundImage;
				sx = x;
				dx = x;
				sy = y - verticalOffset;
				dy = y;
			}
		}
		else
		{
			renderer = FreeKickView.renderer;
			if (x >= 240)
			{
				sprite = backgroundRight;
				sx = x - horizontalOffset;
				dx = x - horizontalOffset - 240;
			}
			else
			{
				sprite = backgroundLeft;
				sx = x - horizontalOffset;
				dx = x;
			}
			sy = y;
			dy = y;
		}
		renderer.drawRegion(sprite, sx, sy, dx, dy, clipW, clipH);
	}

	private void drawTrace(int x, int y, int w, int h, int color)
	{
		graphics.setColor(color);
		graphics.drawRect(x, y, w, h);
	}

	private void setSkillEnabled(int key, boolean flag)
	{
		int i = indexOfSlot(key);
		if (i >= 0)
		{
			stageCleared[i] = flag;
		}
	}

	private void drawCentredTitle(String label, int value, int y)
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

	private void drawLabelledText(String text, int x, int y, int textColor, int color)
	{
		drawTextLine(text, x, y, color);
		graphics.setColor(textColor);
		drawWrappedText(text, x, y);
	}

	private void drawAngleGauge(boolean right)
	{
		int by = 187;
		int bh = 109;
		int energyColor = Color.rgb(255, 255, 255);

		// The shot name turns red when energy is below that shot's cost.
		if (energy < getStepValue(mode))
		{
			energyColor = Color.rgb(255, 0, 0);
		}
		int dx = 0;
		if (!right)
		{
			dx = 130;
		}
		drawFilledRect(dx + 1, by + 1, bh, 32, Color.rgb(0, 0, 0));
		drawFilledRect(dx, by, bh, 32, Color.rgb(17, 102, 17));
		drawShadowedText(
			"Angle: " + formatMeters(angleIndex), dx + 8, by + 4,
			Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowedText(getShotName(mode), dx + 8, by + 4 + 14, energyColor, Color.rgb(0, 0, 0));
		switch (fatigue)
		{
			case 1:
				drawShadowedText(
					"H", dx + 110 - 20, by + 4, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
				break;
			case 2:
				drawShadowedText("RH", dx + 110 - 20, by + 4, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
				break;
			case 0:
			default:
				break;
		}
		drawFilledRect(dx + 1, by + 24 + 10, bh, 18, Color.rgb(0, 0, 0));
		drawFilledRect(dx, by + 24 + 9, bh, 18, Color.rgb(34, 34, 34));
		drawShadowedText(
			("Score " + padLeft(score, 2) + "   BC " + padLeft(bcScore, 2)), dx + 8, (by + 28) + 9,
			Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	/**
	 * Calibration expects taps on the 3×3 grid in order. A tap more than 32 px off on either axis
	 * is rejected and does not advance saveStep. After nine accepted taps, further taps return
	 * false.
	 */
	private boolean recordCalibrationTap(int x, int y, boolean enabled)
	{
		if (!enabled)
		{
			return false;
		}
		if (seedValue == -10398 || seedValue == 2)
		{
			if (isBlockedZone(x, y) == -1)
			{
				tapKey(1);
				return true;
			}
		}
		else if (seedValue == -10340)
		{
			// touch calibration: store the offset of the tap from the expected grid point
			calibrationFlag = false;
			if (saveStep < 9)
			{
				int zx = x - gridPositions[saveStep][0];
				int zy = y - gridPositions[saveStep][1];
				Log.i("MyTrace",
						"andSetTPosTimes = " + saveStep + " xzure = " + zx + " yzure = " +
								zy);
				if ((zx > 0 ? zx : -zx) > 32 || (zy > 0 ? zy : -zy) > 32)
				{
					return false;
				}
				teamAttackX[saveStep] = zx;
				teamAttackY[saveStep] = zy;
				saveStep++;
				calibrationChanged = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * This returns true only if an enabled label appears or changes, or an enabled slot is
	 * cleared. Empty text disables the slot, and an unknown key returns false.
	 */
	private boolean setSkillName(int key, String text)
	{
		int idx = indexOfSlot(key);
		boolean changed = false;
		if (idx >= 0)
		{
			if (!text.equals(""))
			{
				if (!stageCleared[idx] || !text.equals(buttonLabels[idx].toString()))
				{
					changed = true;
				}
				setSkillEnabled(key, true);
				setButtonLabel(key, text);
			}
			else
			{
				changed = stageCleared[idx];
				setSkillEnabled(key, false);
			}
		}
		return changed;
	}

	private void drawSkillsPanel()
	{
		drawBevelBox(40, 20, 160, 200);
		if (isSkillMode)
		{
			drawCenteredText("SKILLS", 32, Color.rgb(0, 0, 0));
			drawCentredTitle("Shot Speed", attackStat, 70);
			drawCentredTitle("Shot Control", difficulty, 84);
			drawCentredTitle("Shot Accuracy", defenseStat, 98);
			drawCentredTitle("Stamina", staminaStat, 112);
			drawTextColored("Energy", 68, 154, Color.rgb(0, 0, 0));
			drawWrappedText(padLeft(energy, 4), 150, 154);
			String condition = "";
			switch (fatigue)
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
			drawOptionGrid(70, 70, 120, 14, 7, bonusPoints);
			for (int i = 0; i < 7; i++)
			{
				String text;
				int lineColor;

				lineColor = Color.rgb(0, 0, 0);
				if (energy < getStepValue(i))
				{
					lineColor = Color.rgb(255, 0, 0);
				}
				// bonusPoints holds one bit per unlocked shot
				if ((bonusPoints & (1 << i)) != 0)
				{
					text = getShotName(i) + " (" + getStepValue(i) + ")";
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
					drawTextColored(getShotName(i) + " (" + getStepValue(i) + ")", 70, y,
						Color.rgb(0, 0, 0));
				}
				y += 14;
			}
			// The arrow follows offsetDy on the same 14-px row pitch starting at y 70.
			graphics.drawImage(arrowImages[1], 50, offsetDy * 14 + 70);
			drawTextColored(getShotDescription(offsetDy), 54, 180,
				Color.rgb(0, 0, 0));
		}
	}
}
