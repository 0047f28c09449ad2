package jp.ralrerel.freekicke;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class FreeKickView extends SurfaceView
    implements android.view.SurfaceHolder.Callback, Runnable
{
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;
    public static Renderer renderer;
    private int gridOriginX;
    public int bestScore;
    private int gridWidth;
    private int gridCellSize;
    private Renderer textMeasurer;
    private int layoutHeight;
    private int gridMax;
    private int goalRightX;
    private int leftPanelOffset;
    private int offsetDy;
    private boolean useDarkPalette;
    private boolean landscape;
    private boolean mirrorX;
    private boolean isVirtualKeyScreen;
    private boolean inputLocked;
    private boolean idleFlag;
    private boolean hasGoalNet;
    private boolean isTouchActive;
    private boolean optionFlag;
    Sprite ballSprite;
    private boolean hasBonus;
    Sprite goalSprite;
    private boolean assetsLoaded;
    private int stepCount;
    private boolean bitmapsReady;
    private boolean isMenuDrawn;
    private int slotMax;
    Sprite buttonSprite;
    private int buttonBaseX;
    private int buttonBaseY;
    Sprite keySprite;
    private int cursorIndex;
    private int cursorOffset;
    Sprite panelSprite;
    Sprite iconSprite;
    Sprite frameSprite;
    Sprite tabSprite;
    private int optionIndex;
    private boolean dirtyFlag;
    private int buttonState;
    private int viewWidth;
    private int hitRow;
    private int hitColumns;
    private int gridX;
    SoundPlayer firstPlayer = null;
    SoundPlayer secondPlayer = null;
    private boolean[] keyHeld2 = new boolean[26];
    private long[] keyTimestamps = new long[26];
    private int[] touchCurX = new int[4];
    private int[] touchCurY = new int[4];
    private int[] messageTable = new int[29];
    private int[] objectY_copy = new int[29];
    private int[] buttonIds_copy = new int[29];
    private int[] objectHeight_copy = new int[29];
    private int[] objectX = new int[29];
    private int[] objectY = new int[29];
    private int[] buttonIds = new int[29];
    private int[] objectHeight = new int[29];
    private int[] objectKinds = new int[29];
    private boolean[] stageCleared = new boolean[29];
    private StringBuffer[] buttonLabels = new StringBuffer[29];
    private boolean[] cellPressed = new boolean[16];
    private int[] hitX = new int[16];
    private int[] hitY = new int[16];
    private int[] hitWidth = new int[16];
    private int[] hitHeight = new int[16];
    private int[] hitIds = new int[16];
    private int[] optionTextW = new int[16];
    private String[] labelCache = new String[16];
    private String[] optionSub = new String[16];
    private int gameState = -10341;

    private String replaceAll(String s1, String s2, String s3) {
		int i = -1;
        // Replaces every occurrence left to right; replacement text is not searched again, e.g.
        // ("a-b-c", "-", "+") gives "a+b+c".
        if((i = s1.indexOf(s2)) == -1)
            return s1;
        StringBuffer buf = new StringBuffer();
        buf.append(s1.substring(0, i) + s3);
        if(s2.length() + i < s1.length())
            buf.append(replaceAll(s1.substring(i + s2.length(), s1.length()), s2, s3));
        return buf.toString();
    }

    // percent-encodes every byte of the string
    private String toHex(String s)
    {
        byte b0[] = s.getBytes();
        String s1 = "";
        for(int i = 0; i < b0.length; i++)
        {
            s1 = s1 + "%";
            int j = b0[i];
            // Bytes are signed, so negatives shift into 0 to 255, e.g. -1 becomes "%ff"; values
            // below 16 get a leading zero, e.g. 10 becomes "%0a".
            if(j < 0)
                j += 256;
            if(j >= 16)
                s1 = s1 + Integer.toHexString(j);
            else
                s1 = s1 + "0" + Integer.toHexString(j);
        }

        return s1;
    }

    private int maxTextWidth(String as[])
    {
        // An empty array gives a width of 0.
        int i = 0;
        for(int j = 0; j < as.length; j++)
            if(i <= textMeasurer.stringWidth(as[j]))
                i = textMeasurer.stringWidth(as[j]);

        return i;
    }

    private Sprite loadSprite(byte[] imgBuf, int color0, int color1)
    {
        // Overwrites bytes 13 to 18 of the caller's buffer in place; the alpha of both colours is
        // dropped.
        imgBuf[13] = (byte)((color0 & 0xff0000) >> 16); // r
        imgBuf[14] = (byte)((color0 & 0xff00) >> 8); // g
        imgBuf[15] = (byte)((color0 & 0xff) >> 0); // b
        imgBuf[16] = (byte)((color1 & 0xff0000) >> 16); // r
        imgBuf[17] = (byte)((color1 & 0xff00) >> 8); // g
        imgBuf[18] = (byte)((color1 & 0xff) >> 0); // b
        Picture pic = Assets.createPicture(imgBuf);
        pic.decode();
        return pic.toSprite();
    }

    private void drawArrowAt(int x, int y, int dir, int pen) {
        drawArrowButton(x, y, dir, pen, 0, 0);
    }

    private void addYesNoOption(int x, int y, int w, int h, int id) {
        String btn = id == 0 ? "YES" : " NO ";
        // The hit area is inset 2 px on each side, hence the width and height minus 4.
        hitX[gridMax] = x + 2;
        hitY[gridMax] = y + 2;
        labelCache[gridMax] = btn;
        optionSub[gridMax] = null;
        hitWidth[gridMax] = w - 4;
        optionTextW[gridMax] = renderer.getFontSize();
        hitHeight[gridMax] = h - 4;
        hitIds[gridMax] = id;
        // dirtyFlag marks YES as focused, otherwise NO; the focused choice gets a double orange
        // outline.
        if(dirtyFlag && id == 0 || !dirtyFlag && id == 1)
        {
            drawTrace(x + 1, y + 1, hitWidth[gridMax] + 1, hitHeight[gridMax] + 1, 0xffff8000);
            drawTrace(x, y, hitWidth[gridMax] + 3, hitHeight[gridMax] + 3, 0xffff8000);
        }
        // gridMax is advanced before findHitIndex so the new entry can be hit-tested; the hit
        // arrays hold 16 entries, so gridMax must stay below 16.
        gridMax++;
        drawDialogEntry(id, findHitIndex(touchCurX[0], touchCurY[0], false) == id);
    }

    private void drawArrowButton(int x, int y, int dir, int type, int dx, int dy) {
        // Arrows draw enlarged while touch or key input is active, and always in game states
        // -10398, 2 and 8.
        boolean selected = isTouchActive || isVirtualKeyScreen || inputLocked;
        if(gameState == -10398 || gameState == 2 || gameState == 8) {
            selected = true;
        }
        // Type 0 draws a left arrow 20 px left of x, type 1 a right arrow at x; any other type
        // draws nothing.
        if(type != 0)
        {
            if(type != 1) {
                return;
            }
            x = x + dx;
            y = y + dy - 7;
            this.drawArrowIcon(x, y, 4, selected);
            return;
        }
        x = x - 20 + dx;
        y = y + dy - 7;
        this.drawArrowIcon(x, y, 3, selected);
    }
    private void addMenuItem(int x, int y, int w, int h, int id, String label) {
        // Menu ids are offset by 7 so they never collide with the yes/no ids 0 and 1 or the arrow
        // kinds 3 to 6 in hitIds.
        id += 7;
        hitX[gridMax] = x;
        hitY[gridMax] = y;
        labelCache[gridMax] = label;
        optionSub[gridMax] = null;
        optionTextW[gridMax] = renderer.getFontSize();
        hitWidth[gridMax] = w;
        hitHeight[gridMax] = h;
        hitIds[gridMax] = id;
        gridMax++;
        drawDialogEntry(id, findHitIndex(touchCurX[0], touchCurY[0], false) == id);
    }
    private void addMenuItemWithSub(int x, int y, int w, int h, int id, String label, String sub) {
        id += 7;
        hitX[gridMax] = x;
        hitY[gridMax] = y;
        labelCache[gridMax] = label;
        optionSub[gridMax] = sub;
        optionTextW[gridMax] = renderer.getFontSize();
        hitWidth[gridMax] = w;
        hitHeight[gridMax] = h;
        hitIds[gridMax] = id;
        gridMax++;
        drawDialogEntry(id, findHitIndex(touchCurX[0], touchCurY[0], false) == id);
    }

    private void setSlotText(int id, int x, int y, int w, int h, boolean clip, String text) {
        if(text == null)
            return;
        int[] offset = getSlotOffset(id, x, y);
        int xofs = x + offset[0];
        int yofs = y + offset[1];
        int xr = mapKeyCode(id, xofs, yofs);
        int wx = xr;
        int wy = yofs;
        if(landscape && mirrorX && wy > 240)
        {
            // mirror the slot horizontally and swap paired keys
            Sprite sp = getSpriteFor(id);
            int wo = w;
            if(sp != null || w == -1 || h == -1)
                wo = sp.getWidth();
            // Mirrored layout swaps each id with its partner so left and right controls trade
            // places, and numeric keys take the partner's digit as their label; the 7/8, 9/10 and
            // 11/12 pairs swap only when their flag condition holds.
            switch(id)
            {
            case 2: 
                id = 3;
                break;

            case 3: 
                id = 2;
                break;

            case 22:
                text = "1";
                id = 20;
                break;

            case 20:
                text = "3";
                id = 22;
                break;

            case 25:
                text = "4";
                id = 23;
                break;

            case 23:
                text = "6";
                id = 25;
                break;

            case 28:
                text = "7";
                id = 26;
                break;

            case 26:
                text = "9";
                id = 28;
                break;

            case 7:
                if(assetsLoaded)
                    id = 8;
                break;

            case 8:
                if(assetsLoaded)
                    id = 7;
                break;

            case 9:
                if(bitmapsReady || hasBonus && (bestScore & 4) != 0 || !hasBonus)
                    id = 10;
                break;

            case 10:
                if(bitmapsReady || hasBonus && (bestScore & 4) != 0 || !hasBonus)
                    id = 9;
                break;

            case 11:
                if(isMenuDrawn)
                    id = 12;
                break;

            case 12:
                if(isMenuDrawn)
                    id = 11;
                break;
            default:
                break;
            }
            // Mirrors across the 240-wide screen using the slot's right edge, e.g. wx 10 with
            // width 40 lands at 190, so the slot keeps its width on the far side.
            wx = 240 - (wx + wo);
            if(hasGoalNet)
                if(id == 0 || id == 1)
                    wx += 12;
        }
        int ix = indexOfSlot(id);
        if(w == -1 || h == -1)
        {
            Sprite sp = getSpriteFor(id);
            w = sp.getWidth();
            // Slot sprites stack the normal and pressed images vertically, so one state is half
            // the sprite height.
            h = sp.getHeight() / 2;
        }
        boolean appendix = false;
        // An unknown id takes the next free slot; slotMax grows only after the arrays are filled
        // and must stay below 29.
        if(ix == -1)
        {
            ix = slotMax;
            appendix = true;
        }
        // The raw layout geometry goes into these arrays; the scaled copy used for drawing goes
        // into the parallel *_copy arrays below.
        objectX[ix] = wx;
        objectY[ix] = wy;
        buttonIds[ix] = w;
        objectHeight[ix] = h;
        if(!landscape && isEmulatorMode())
        {
            // Portrait emulator layout scales slots left of x 200 toward the left edge and the
            // rest toward goalRightX.
            if(wx < 200)
                wx = wx * getLayoutHeight() / 100;
            else
                wx = goalRightX - (goalRightX - (wx - (400 - goalRightX))) * getLayoutHeight() / 100;
        }
        if(isEmulatorMode() && 19 <= id && id <= 28)
            wx += 2;
        wy = 132 + (wy - 132) * getLayoutHeight() / 100;
        w = scaleByDensity(w);
        h = scaleByDensity(h);
        if(text != null)
        {
            messageTable[ix] = wx;
            objectY_copy[ix] = wy;
            buttonIds_copy[ix] = w;
            objectHeight_copy[ix] = h;
            objectKinds[ix] = id;
            stageCleared[ix] = clip;
            buttonLabels[ix] = new StringBuffer(text);
        } else
        if(messageTable[ix] != wx || objectY_copy[ix] != wy)
        {
            if(!renderer.isActive())
                setLabels("", "", "", "");
            messageTable[ix] = wx;
            objectY_copy[ix] = wy;
        }
        if(appendix)
            slotMax++;
    }

    private void setOptions(int optionMax, int x, int y, int width, int heightOfItem, boolean os, boolean draw, boolean clip)
    {
        hitRow = gameState;
        gridX = optionMax;
        gridOriginX = x;
        gridWidth = y;
        gridCellSize = width;
        hitColumns = heightOfItem;
        for(int i = 0; i < heightOfItem; i++)
            cellPressed[i] = true;

        // Every row defaults to pressed; only the first three rows take the passed flags.
        // heightOfItem must not exceed 16.
        if(heightOfItem > 0)
            cellPressed[0] = os;
        if(1 < heightOfItem)
            cellPressed[1] = draw;
        if(2 < heightOfItem)
            cellPressed[2] = clip;
        onIdle2();
    }

    private void drawGradientPanel(int x, int y, int w, int h, boolean selected)
    {
        if(useDarkPalette)
        {
            if(!selected)
            {
                drawFilledRect(x, y, w, h, BLACK);
                int lineW = w - 1;
                int lines = h - 1;
                for(int i = 0; i < lines; i++)
                {
                    // Dark rows fade from grey 238 at the top to 11900 / 65 = 183 at the bottom;
                    // lines - 1 is a divisor, so h must be at least 3.
                    int level = 11900 / (i * 15 / (lines - 1) + 50);
                    drawFilledRect(x, y + i, lineW, 1, Color.rgb(level, level, level));
                }

                return;
            }
        } else
        if(!selected)
        {
            drawFilledRect(x, y, w, h, BLACK);
            int lineW = w - 1;
            int lines = h - 1;
            for(int j = 0; j < lines; j++)
            {
                // Blue rows fade from rgb(80, 160, 255) at shade 50 to rgb(47, 94, 150) at shade
                // 85.
                int shade = j * 35 / (lines - 1) + 50;
                drawFilledRect(x, y + j, lineW, 1, Color.rgb(4000 / shade, 8000 / shade, 12750 / shade));
            }
            return;
        }
        // A selected panel is solid orange with no gradient.
        drawFilledRect(x, y, w, h, 0xffff8000);
    }

    private void drawArrowIcon(int x, int y, int kind, boolean enable) {
        // Enlarged icons right of x 120 move 8 px left so the wider box stays on screen.
        if(enable && x > 120) {
            x = x - 8;
        }
        int size = enable ? 8 : 0;
        String icon = "";
        switch(kind)
        {
        case 3: 
            icon = "\u2190";
            break;

        case 4: 
            icon = "\u2192";
            break;

        case 5: 
            icon = "\u2191";
            break;

        case 6: 
            icon = "\u2193";
            break;

        default:
            break;
        }
        hitX[gridMax] = x;
        hitY[gridMax] = y;
        labelCache[gridMax] = icon;
        optionSub[gridMax] = null;
        hitWidth[gridMax] = renderer.stringWidth(icon) + 8 + size;
        optionTextW[gridMax] = renderer.getFontSize();
        hitHeight[gridMax] = optionTextW[gridMax] + 4 + (enable ? 4 : 0);
        // The arrow kind doubles as its hit id, so only kinds 3 to 6 are expected; any other kind
        // registers an empty label.
        hitIds[gridMax] = kind;
        gridMax++;
        boolean selected = findHitIndex(touchCurX[0], touchCurY[0], false) == kind;
        drawDialogEntry(kind, selected);
    }

    private void drawButtonLabel(int id, String text, int x, int y, int w, int h, boolean press)
    {
        if(isEmulatorMode())
            renderer.setFontSize(10);
        int width = measureMaxWidth(text);
        int height = renderer.getFontSize();
        Sprite sp = getSpriteFor(id);
        int pressedOfs = 0;
        // With the goal net, buttons 0 to 3 ignore the given position and sit at fixed offsets
        // from the button base.
        if(hasGoalNet)
        {
            switch(id)
            {
			case 0:
				x = buttonBaseX + scaleByDensity(27);
				y = buttonBaseY + scaleByDensity(4);
				x -= leftPanelOffset;
				y -= offsetDy;
				break;
			case 1:
				x = buttonBaseX + scaleByDensity(27);
				y = buttonBaseY + scaleByDensity(51);
				x -= leftPanelOffset;
				y -= offsetDy;
				break;
			case 2:
				x = buttonBaseX - scaleByDensity(0);
				y = buttonBaseY + scaleByDensity(31);
				x -= leftPanelOffset;
				y -= offsetDy;
				break;
			case 3:
				x = buttonBaseX + scaleByDensity(47);
				y = buttonBaseY + scaleByDensity(31);
				x -= leftPanelOffset;
				y -= offsetDy;
				break;
			default:
				break;
            }
        }
        if(sp != null)
            renderer.drawRegion(sp, x, y, 0, ((press) ? sp.getHeight() / 2 : 0), sp.getWidth(), sp.getHeight() / 2, getLayoutHeight());
        else
            drawColoredRect(x, y, w, h, ((press) ? 0xff333333 : BLACK));
        if(press)
            pressedOfs = 1;
        // Ids 14 to 18 use a font 2 points smaller in grey and do not shift when pressed.
        if(14 <= id && id <= 18)
        {
            renderer.setFontSize(renderer.getFontSize() - 2);
            width = measureMaxWidth(text);
            height = renderer.getFontSize();
        }
        // Only the first newline splits the label; any later newlines stay in the second line.
        if(text.indexOf("\n") >= 0)
        {
            int i1 = text.indexOf("\n");
            int k = height + renderer.getFontSize() + 1;
            String s1 = text.substring(0, i1);
            String s2 = text.substring(i1 + 1);
            if(14 <= id && id <= 18)
            {
                drawTextWithColor(s1, x + (w - width) / 2, y + (h - k) / 2 + 0, 0xffaaaaaa);
                drawTextWithColor(s2, x + (w - width) / 2, y + (h - k) / 2 + renderer.getFontSize() + 0, 0xffaaaaaa);
            } else
            {
                drawTextOutline(s1, x + (w - width) / 2, y + (h - k) / 2 + pressedOfs - 1 + 0, WHITE, BLACK);
                drawTextOutline(s2, x + (w - width) / 2, y + (h - k) / 2 + pressedOfs + renderer.getFontSize() + 0, WHITE, BLACK);
            }
        } else
        if(14 <= id && id <= 18)
            drawTextWithColor(text, x + (w - width) / 2, y + (h - height) / 2 - 1 + 0, 0xffaaaaaa);
        else
            drawTextOutline(text, x + (w - width) / 2, y + (h - height) / 2 + pressedOfs - 2 + 0, WHITE, BLACK);
        // The font is reset to 12 here, not to the size in effect before the call.
        renderer.setFontSize(12);
    }

    private void drawKeyLabel(int keyCode, boolean press)
    {
        // Keys 29 to 32 each light two buttons: 29 is 0 and 2, 30 is 0 and 3, 31 is 1 and 2, 32 is
        // 1 and 3.
        switch(keyCode)
        {
        case 29:
            drawKeyButton(0, press);
            break;

        case 30:
            drawKeyButton(0, press);
            drawKeyButton(3, press);
            return;

        case 31:
            drawKeyButton(1, press);
            break;

        case 32:
            drawKeyButton(1, press);
            drawKeyButton(3, press);
            return;

        default:
            drawKeyButton(keyCode, press);
            return;
        }
        drawKeyButton(2, press);
    }

    private void expireKeyTimer(long curTimer)
    {
        // Index 0 is never scanned, and at most one expired key is released per call; a timestamp
        // of 0 means no pending timer.
        for(int idx = 1; idx < 26; idx++)
        {
            if(keyTimestamps[idx] != 0L && keyTimestamps[idx] <= curTimer)
            {
                keyHeld2[idx] = true;
                keyTimestamps[idx] = 0L;
                // Releasing a key also clears its bit in buttonState.
                buttonState &= ~(1 << idx);
                return;
            }
        }
    }

    private void showCenteredMessage(String temp, int y)
    {
        int textW = measureText(temp);
        drawMessageBox(temp, y, textW);
    }

    private void drawMultiline(String s1, int x, int y)
    {
        int yofs = renderer.getFontSize() - renderer.getAscent();
        y += yofs;
        int pos;
        // Lines advance by a fixed 16 px whatever the font size.
        for(int end = 0; (pos = s1.indexOf('\n', end)) != -1; y += 16)
        {
            renderer.drawString(s1.substring(end, pos), x, y);
            end = pos + 1;
        }

        renderer.drawString(s1.substring(end), x, y);
    }

    private void drawCenteredOutline(String s1, int y, int col1, int col2)
    {
        int textW = measureMaxWidth(s1);
        int x = (240 - textW) / 2;
        drawTextOutline(s1, x, y, col1, col2);
    }

    private void drawTextOutline(String s1, int x, int y, int col1, int col2)
    {
        // The outline colour is drawn at four one-pixel offsets before the fill, so the fill must
        // be drawn last to stay on top.
        drawTextWithColor(s1, x, y + 1, col2);
        drawTextWithColor(s1, x + 1, y, col2);
        drawTextWithColor(s1, x, y - 1, col2);
        drawTextWithColor(s1, x - 1, y, col2);
        drawTextWithColor(s1, x, y, col1);
    }

    private void drawYesNoDialog(String s1, int y, int textW, boolean focusYes)
    {
        int x = (240 - textW) / 2;
        String s2 = wrapText(s1, textW);
        // Each wrapped line takes 14 px; two lines give h 28 and a box 52 tall.
        int h = (countChar(s2, '\n') + 1) * 14;
        drawFramedBox(x - 8, y - 4, textW + 16, h + 24);
		drawCenteredTextWidth(s1, y + 1, BLACK, textW);
		y = y + 4 + h;
        drawLabelledText("YES", 80, y, BLACK, ((focusYes) ? Color.rgb(128, 128, 255) : Color.rgb(238, 238, 255)));
        drawLabelledText(" NO ", 134, y, BLACK, ((focusYes) ? Color.rgb(238, 238, 255) : Color.rgb(128, 128, 255)));
        stopLoading();
        addYesNoEntry(80, y, 0);
        addYesNoEntry(134, y, 1);
    }

    private void drawYesNoCentered(String s1, int y, boolean focusYes)
    {
        int textW = measureText(s1);
        drawYesNoDialog(s1, y, textW, focusYes);
    }
    
    private void drawLabelButton(String s1, String s2, int x, int y, int w, int h, int _h, boolean enable)
    {
        // The caller's font size is saved here and restored at the end.
        int baseH = renderer.getFontSize();
        renderer.setFontSize(_h);
        int productW = measureMaxWidth(s1);
        drawGradientPanel(x, y, w, h, enable);
        if(s2 == null)
        {
            x = x + (w - productW) / 2;
            y = y + (h - _h) / 2;
			if(enable)
				drawTextColored(s1, x, y, BLACK);
			else
				drawTextOutline(s1, x, y, WHITE, BLACK);
        } else
        {
            // With a sub label the main text sits 8 px from the left and the sub label is
            // right-aligned 8 px from the right edge.
            int subW = measureMaxWidth(s2);
            if(enable) {
                y = y + (h - _h) / 2;
                drawTextColored(s1, x + 8, y, BLACK);
                drawTextColored(s2, x + w - subW - 8, y, BLACK);
            }
            else {
                y = y + (h - _h) / 2;
                drawTextOutline(s1, x + 8, y, WHITE, BLACK);
                drawTextOutline(s2, x + w - subW - 8, y, WHITE, BLACK);
            }
            
        }
        renderer.setFontSize(baseH);
    }

    private void drawOkDialog(String s1, String s2, int x, int y, boolean focusOk)
    {
        // Margins are symmetric on the 240 square area, e.g. x 20 gives a width of 200.
        int i1 = 240 - x * 2;
        int k = 240 - y * 2;
        drawBevelBox(x, y, i1, k);
        drawGradient(x + 1, y + 1, i1 - 1, 20);
        drawCenteredTextWidthColors(s2, y + 5, Color.rgb(255, 255, 0), BLACK);
        drawCenteredLines(wrapText(s1, i1 - 16), y + 28, BLACK);
        if(focusOk)
            drawCenteredText(" OK ", y + k - 18, BLACK, 0xffaaffbb);
        stopLoading();
        showOkButton(y + k - 18);
    }

    private void drawMenuRow(String s1, String s2, String s3, int id)
    {
        // Rows are 18 px apart starting at 50, e.g. id 2 sits at y 86.
        int y = id * 18 + 50;
        drawTextColored(s1, 48, y, WHITE);
        drawTextColored(s2, 210 - textMeasurer.stringWidth(s2), y, WHITE);
        // Loading starts once per list, on the first row.
        if(id == 0)
            startLoading();
        addMenuItemWithSub(36, y, 180, 16, id, s1, s2);
        // Only the focused row shows its description line at y 160.
        if(optionIndex == id)
        {
            int _y = y + 6;
            drawSwoosh(24, _y, Color.rgb(255, 255, 0), 1);
            drawCenteredTextWidth(s3, 160, WHITE, 200);
        }
    }
}
