/*
 * Keeps game data in private app files named name + ".dat" and opens raw resources. preallocate
 * creates a zero-filled file only when none exists; openInput copies the file from an offset into
 * a 1 MB in-memory stream. Writes go through shared static state: beginWrite records file and
 * offset and returns a stream over a fresh buffer, and flushBuffer splices that buffer into the
 * file, so each beginWrite must be flushed before the next starts.
 */
package jp.ralrerel.freekicke;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

class SaveStore {
	private static ByteArrayOutputStream buffer;
	private static String saveName;
	private static int saveOffset;
	
	public static InputStream openResource (String name) {
		try {
			// Every dot is replaced, so "ball.png" is first looked up as "ball-i2x.png";
			// Assets.suffixed records which one was found.
			int resId = ResourceIds.find(name.replaceAll("\\.", "-i2x\\."));
			if (resId != -1)
				Assets.suffixed = true;
			else { // no "-i2x" versions
				resId = ResourceIds.find(name);
				Assets.suffixed = false;
			}

			return FreeKickView.appContext.getResources().openRawResource(resId);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void flushBuffer() {
		try {
	    	final int MAX_SIZE = 1048576; // 1 MB
			byte[] fileBytes = new byte[MAX_SIZE];
			byte[] b = buffer.toByteArray();
			int nextOffset = saveOffset+b.length;
			String fileName = saveName + ".dat";
			// The old content is read before openFileOutput, since MODE_PRIVATE replaces the file.
			InputStream fis = FreeKickView.appContext.openFileInput(fileName);
			int oldLength = fis.read(fileBytes, 0, MAX_SIZE);
			fis.close();
			OutputStream fos = FreeKickView.appContext.openFileOutput(fileName, Context.MODE_PRIVATE);

			if (saveOffset > 0)
				fos.write(fileBytes, 0, saveOffset);
			fos.write(b);
			// Example: 100-byte file, offset 10, 20 buffered bytes: bytes 0-9 stay, the 20 follow,
			// then old bytes 30-99, so the length stays 100.
			if (nextOffset < oldLength) {
				// keep the rest of the existing file after the written block
				for(int i=nextOffset, j=0; i<oldLength; ++i, ++j)
					fileBytes[j] = fileBytes[i];
				fos.write(fileBytes, 0, oldLength-nextOffset);
			}
			fos.close();
		} catch (Exception e) {}
	}

	public static void preallocate(String name, int size) {
		String fileName = name + ".dat";
		try {
			try {
				FreeKickView.appContext.openFileInput(fileName).close();
			} catch (FileNotFoundException e) {
				OutputStream fos = FreeKickView.appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
				byte[] b = new byte[size];
				for (int i=0; i < size; ++i)
					b[i] = 0;
				fos.write(b, 0, size);
				fos.close();
			}
		} catch (Exception e) {}
	}

	public static DataInputStream openInput(String name, int offset) {
		try {
			final int MAX_SIZE = 1048576; // 1 MB
			byte[] fileBytes = new byte[MAX_SIZE];
			String fileName = name + ".dat";
			InputStream fis = FreeKickView.appContext.openFileInput(fileName);
			fis.skip(offset);
			fis.read(fileBytes, 0, MAX_SIZE);
			fis.close();
			// The stream always spans the full 1 MB, so reads past the file's end give zeros
			// rather than end of stream.
			return new DataInputStream(new ByteArrayInputStream(fileBytes));
		} catch (Exception e) {
			return null;
		}
	}

	public static DataOutputStream beginWrite(String name, int offset) {
		// data is collected in memory and written by flushBuffer()
		saveName = name;
		saveOffset = offset;
		buffer = new ByteArrayOutputStream();
		return new DataOutputStream(buffer);
	}
}
