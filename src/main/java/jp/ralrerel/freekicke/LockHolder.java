package jp.ralrerel.freekicke;

/**
 * A single shared monitor. Blocks synchronized on it exclude each other.
 */
class LockHolder {
	// shared lock object
	static Object lock = new Object();
}
