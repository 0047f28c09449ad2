/*
 * Plays one sound through one of four MediaPlayers held in a static array and shared by every
 * instance with the same soundIndex, so loading one replaces the others' sound. The other calls do
 * nothing until load succeeds; a failed load sets disabled and they return quietly.
 */
package jp.ralrerel.freekicke;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

class SoundPlayer {
	public int soundIndex;
	private static final int NUM_SOUNDS = 4;
	private static MediaPlayer[] players = new MediaPlayer[NUM_SOUNDS];
	MediaPlayer player;
	private boolean disabled;
	private long lastPlayTime;
	
	public static SoundPlayer create(int index) {
		SoundPlayer soundPlayer = new SoundPlayer();
		soundPlayer.soundIndex = index;
		return soundPlayer;
	}

	public void play () {
		if (disabled || player == null)
			return;
		long now = System.currentTimeMillis();
		// Example: a play 20 ms after the last is ignored; one at 30 ms restarts from the
		// beginning.
		if (now - lastPlayTime < 30) // limit plays
			return;
		player.seekTo(0);
		player.start();
		lastPlayTime = now;
	}

	public void setVolume(int volume) {
		if (!disabled && player != null) {
			// Integer math gives a squared curve: 50 gives 2500/100 = 25, so 0.25; 100 gives 1.0;
			// 5 gives 0, silent.
			float vol = volume * volume / 100 / 100.0f;
			player.setVolume(vol, vol);
		}
	}

	public void load(MusicSequence m) {
        // soundIndex must be 0 to 3; this indexing is outside the try, so other values throw to
        // the caller.
        if (players[soundIndex] == null)
            players[soundIndex] = new MediaPlayer();
        player = players[soundIndex];
        if (player != null)
                player.reset();

        try {
                AssetFileDescriptor afd = FreeKickView.appContext.getResources().openRawResourceFd(m.getResourceId());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                player.prepare();
        } catch (Exception e) {
                Log.e("MyInfo", "Exception in setSound");
                // A player that failed to load stays disabled, so no call starts it.
                disabled = true;
                return;
        }
        disabled = false;
	}

	public void setLooping(boolean toLoop) {
		if (!disabled && player != null)
			player.setLooping(toLoop);
	}

	public void pause() {
		if (!disabled && player != null && player.isPlaying()) {
			 player.pause();
			 // Holds the caller's thread for 30 ms after pausing.
			 try { Thread.sleep(30); } catch (Exception e) {}
		}
	}

	// Playback halts and the next play starts from the beginning. The player stays prepared.
	public void stop() {
		if (!disabled && player != null && player.isPlaying()) {
			player.pause();
			player.seekTo(0);
		}
	}
}
