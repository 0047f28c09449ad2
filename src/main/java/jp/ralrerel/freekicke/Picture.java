package jp.ralrerel.freekicke;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The bytes of a PNG or GIF image. decode makes the bitmap, toSprite hands it out.
 */
class Picture {
	private byte[] data;
	private Bitmap bitmap;

	Picture(byte[] data) {
		this.data = data;
	}

	/**
	 * Missing or broken bytes leave no bitmap, and toSprite then returns null.
	 */
	public void decode() {
		if (data != null)
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public Sprite toSprite() {
		if (bitmap == null)
			return null;
		return new Sprite(bitmap);
	}
}
