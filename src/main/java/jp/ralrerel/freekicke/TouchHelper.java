package jp.ralrerel.freekicke;

import android.view.MotionEvent;

/**
 * Reads a multi-touch event for onTouchEvent. getAction keeps the event, and the other calls
 * read that event. Pointers are placed at their pointer id, so a finger keeps its slot while
 * others go up and down; only ids 0 to 3 fit the caller's four slots.
 */
class TouchHelper {
	private static final int MAX_POINTERS = 4;
	private MotionEvent event;

	/**
	 * A second finger going down or up is reported as ACTION_DOWN or ACTION_UP. An action of a
	 * pointer with no slot is reported as ACTION_CANCEL, which the caller ignores.
	 */
	public int getAction(MotionEvent e) {
		event = e;
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN)
			action = MotionEvent.ACTION_DOWN;
		else if (action == MotionEvent.ACTION_POINTER_UP)
			action = MotionEvent.ACTION_UP;
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && getActionIndex() >= MAX_POINTERS)
			action = MotionEvent.ACTION_CANCEL;
		return action;
	}

	// Slots in use: one past the highest pointer id, at most 4
	public int getPointerCount() {
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			if (id < MAX_POINTERS && id + 1 > count)
				count = id + 1;
		}
		return count;
	}

	// The slot of the pointer that went down or up
	public int getActionIndex() {
		return event.getPointerId(event.getActionIndex());
	}

	// Fills each pointer's slot; slots with no pointer keep what they hold
	public void getPoints(float[] xs, float[] ys) {
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			if (id < MAX_POINTERS) {
				xs[id] = event.getX(i);
				ys[id] = event.getY(i);
			}
		}
	}
}
