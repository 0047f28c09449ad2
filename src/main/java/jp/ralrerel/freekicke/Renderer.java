package jp.ralrerel.freekicke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Draws on a Sprite's bitmap. The renderer made with a SurfaceHolder draws in the game's virtual
 * coordinates (setTransform places and scales them on the surface-sized bitmap) and shows the
 * bitmap on the surface at the end of every frame.
 *
 * Drawing calls are synchronized on the renderer, so the game thread and the UI thread never use
 * its canvas at once. Frames are counted under LockHolder.lock, the monitor that the touch code
 * holds while it checks isFrameOpen, so a touch does not draw into a frame of the game thread.
 */
class Renderer {
	Sprite target;
	private Canvas canvas;
	private Paint paint = new Paint();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect src = new Rect();
	private Rect dst = new Rect();
	private SurfaceHolder holder;
	private FreeKickE activity;
	private int fontSize;
	// frames begun and not yet ended
	private int openFrames;

	public Renderer(Sprite target) {
		this.target = target;
		canvas = new Canvas(target.bitmap);
		// sprites are drawn pixel for pixel, whatever density their bitmaps carry
		canvas.setDensity(Bitmap.DENSITY_NONE);
		// save level 2 holds the transform and the virtual screen, level 3 the clip
		canvas.save();
		canvas.save();
		paint.setStrokeWidth(1);
		setFontSize(12);
	}

	public Renderer(Sprite target, SurfaceHolder holder, FreeKickE activity) {
		this(target);
		this.holder = holder;
		this.activity = activity;
	}

	/**
	 * Virtual (x, y) lands on the bitmap at (origX + (x + screenX) * scale, origY + (y + screenY)
	 * * scale): screenX/screenY move the panel left of or above the 240-wide field into view,
	 * origX/origY centre the scaled canvas on the surface. Nothing is drawn outside that centred
	 * virtual screen, into the margins around it.
	 */
	public synchronized void setTransform(int origX, int origY, int screenX, int screenY, float scale) {
		canvas.restoreToCount(1);
		canvas.save();
		canvas.clipRect(origX, origY, target.getWidth() - origX, target.getHeight() - origY);
		canvas.translate(origX, origY);
		canvas.scale(scale, scale);
		canvas.translate(screenX, screenY);
		canvas.save();
	}

	// Frames

	/**
	 * Frames nest. While one is open, isFrameOpen tells the touch code to wait.
	 */
	public void beginFrame() {
		synchronized (LockHolder.lock) {
			openFrames++;
		}
	}

	/**
	 * Every end shows the bitmap, also inside an outer frame (a splash drawn inside a screen
	 * must be seen during its pause) and with no frame open (the forced unlock of onTouchEvent).
	 * The clip ends with the frame.
	 */
	public void endFrame() {
		synchronized (LockHolder.lock) {
			if (openFrames > 0)
				openFrames--;
		}
		synchronized (this) {
			clearClip();
		}
		present();
	}

	public boolean isFrameOpen() {
		synchronized (LockHolder.lock) {
			return openFrames > 0;
		}
	}

	/**
	 * Shows the bitmap on the surface. Skipped without a holder, while the activity is paused,
	 * and when the surface gives no canvas (none yet, or none under Robolectric).
	 */
	public void present() {
		if (holder == null || activity != null && activity.paused)
			return;
		Canvas c = holder.lockCanvas();
		if (c == null)
			return;
		// the surface lock is taken first, then the renderer: the same order as every other path
		synchronized (this) {
			c.drawColor(Color.BLACK);
			c.drawBitmap(target.bitmap, 0, 0, null);
		}
		holder.unlockCanvasAndPost(c);
	}

	// Fills the whole bitmap, margins included, with black
	public synchronized void clear() {
		target.bitmap.eraseColor(Color.BLACK);
	}

	// Clip

	// Replaces the clip; it holds for all drawing until the frame ends or it is cleared
	public synchronized void setClip(int x, int y, int w, int h) {
		clearClip();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public synchronized void clearClip() {
		canvas.restoreToCount(2);
		canvas.save();
	}

	// Shapes

	public synchronized void setColor(int color) {
		paint.setColor(color);
		textPaint.setColor(color);
	}

	public synchronized void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	// The outline runs along the border pixels of the area that fillRect fills
	public synchronized void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w - 0.5f, y + h - 0.5f, paint);
	}

	public synchronized void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
	}

	// Text

	// The size is the font's height, ascent plus descent: a 12 font fills the menus' 14-unit rows
	// with their 1-unit margins
	public synchronized void setFontSize(int size) {
		fontSize = size;
		textPaint.setTextSize(size);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		textPaint.setTextSize(size * size / (fm.descent - fm.ascent));
	}

	public synchronized int getFontSize() {
		return fontSize;
	}

	// Ascent plus descent
	public synchronized int getFontHeight() {
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}

	// The font size less the top-to-baseline offset: drawTextAt adds getFontSize() - getAscent()
	// to the top of a text to reach its baseline
	public synchronized int getAscent() {
		return fontSize + textPaint.getFontMetricsInt().ascent;
	}

	// Baseline to the bottom of the font, positive
	public synchronized int getFontDescent() {
		return textPaint.getFontMetricsInt().descent;
	}

	public synchronized int stringWidth(String s) {
		return (int) Math.ceil(textPaint.measureText(s));
	}

	// y is the baseline
	public synchronized void drawString(String s, int x, int y) {
		canvas.drawText(s, x, y, textPaint);
	}

	// Images. A null or released sprite draws nothing.

	public synchronized void drawImage(Sprite sprite, int x, int y) {
		if (sprite == null || sprite.bitmap == null)
			return;
		dst.set(x, y, x + sprite.getWidth(), y + sprite.getHeight());
		canvas.drawBitmap(sprite.bitmap, null, dst, null);
	}

	// The w x h area at (srcX, srcY) of the sprite, drawn at (dstX, dstY)
	public void drawRegion(Sprite sprite, int dstX, int dstY, int srcX, int srcY, int w, int h) {
		drawRegion(sprite, dstX, dstY, srcX, srcY, w, h, 100);
	}

	/**
	 * The same, drawn at percent / 100 of its size. The part of the area outside the sprite is
	 * left out.
	 */
	public synchronized void drawRegion(Sprite sprite, int dstX, int dstY, int srcX, int srcY, int w, int h, int percent) {
		if (sprite == null || sprite.bitmap == null)
			return;
		if (srcX < 0) {
			dstX -= srcX * percent / 100;
			w += srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY * percent / 100;
			h += srcY;
			srcY = 0;
		}
		w = Math.min(w, sprite.getWidth() - srcX);
		h = Math.min(h, sprite.getHeight() - srcY);
		if (w <= 0 || h <= 0)
			return;
		src.set(srcX, srcY, srcX + w, srcY + h);
		dst.set(dstX, dstY, dstX + w * percent / 100, dstY + h * percent / 100);
		canvas.drawBitmap(sprite.bitmap, src, dst, null);
	}
}
