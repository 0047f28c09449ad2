package jp.ralrerel.freekicke;

import android.graphics.Bitmap;

/**
 * An image the game draws or draws on. Renderer and the host read the bitmap directly.
 */
class Sprite {
	Bitmap bitmap;

	Sprite(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	// A blank image that a Renderer can draw on
	public static Sprite create(int w, int h) {
		return new Sprite(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Frees the pixels. A released sprite is skipped by Renderer rather than drawn.
	 */
	public void release() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
