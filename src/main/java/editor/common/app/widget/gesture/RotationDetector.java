/*
 * Turns two-finger touch events into a rotation angle. The first event with two pointers records
 * the direction of the line between them; each later event sets angle to the change from that
 * direction and calls the listener.
 */
package editor.common.app.widget.gesture;

import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers. getAngle() is the angle in degrees that the
 * fingers have turned since the two-finger gesture began; it goes down as they turn clockwise.
 */
public class RotationDetector {
    public RotationListener listener;
    public float angle;
    public float offset;
    public boolean rotating;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Fewer than two pointers, or a lifted finger, ends the gesture, so the next two-finger
        // event takes a new baseline; angle keeps its last value.
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            rotating = false;
            return false;
        }
        float line = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (!rotating) {
            rotating = true;
            offset = line;
            return true;
        }
        angle = offset - line;
        listener.onRotation(this);
        return true;
    }

    public interface RotationListener {
        void onRotation(RotationDetector detector);
    }
}
