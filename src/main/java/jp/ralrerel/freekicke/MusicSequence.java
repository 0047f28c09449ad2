package jp.ralrerel.freekicke;

import java.io.FileNotFoundException;

/**
 * A piece of music kept as a raw resource, played by SoundPlayer.load.
 */
class MusicSequence {
	private String name;
	private int resourceId = -1;

	MusicSequence(String name) {
		this.name = name;
	}

	/**
	 * Looks up the resource. A missing one throws, so the caller skips loading it.
	 */
	public void prepare() throws FileNotFoundException {
		resourceId = ResourceIds.find(name);
		if (resourceId == -1)
			throw new FileNotFoundException(name);
	}

	public int getResourceId() {
		return resourceId;
	}
}
