package jp.ralrerel.freekicke;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Opens the game's images and music by their file names.
 */
class Assets {
	/**
	 * Set by SaveStore.openResource: true when the "-i2x" version of the last name was found.
	 */
	static boolean suffixed;

	public static Picture open(String name) {
		return createPicture(readAll(SaveStore.openResource(name)));
	}

	public static Picture createPicture(byte[] data) {
		return new Picture(data);
	}

	public static MusicSequence openMusic(String name) {
		return new MusicSequence(name);
	}

	// All bytes of the stream, or null when there is no stream or it fails.
	private static byte[] readAll(InputStream in) {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
