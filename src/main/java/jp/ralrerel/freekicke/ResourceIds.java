package jp.ralrerel.freekicke;

import android.content.Context;

import java.util.Locale;

/**
 * Maps the game's file names to raw resources. A raw resource is named after its file without
 * the ending, in lower case letters, digits and '_': "AndBase-i2x.png" is andbase_i2x, and
 * "Main.mld" is main (the file res/raw/main.mid).
 */
class ResourceIds {
	static int find(String fileName) {
		String name = fileName;
		int dot = name.lastIndexOf('.');
		if (dot >= 0)
			name = name.substring(0, dot);
		name = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
		Context context = FreeKickView.appContext;
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		return id == 0 ? -1 : id;
	}
}
