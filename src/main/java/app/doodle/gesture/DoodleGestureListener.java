/*
 * Forwards a long press to the doodle's long-click listener with the doodle's view. If no listener
 * is set, nothing happens. Flings are left unhandled.
 */
package app.doodle.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoodleGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final DoodleView doodle;

    public DoodleGestureListener(DoodleView doodleView) {
        super();
        doodle = doodleView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returning false leaves the fling unconsumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View.OnLongClickListener longClickListener = doodle.longClickListener;
        if (longClickListener != null) {
            longClickListener.onLongClick(doodle.getView());
        }
    }
}
