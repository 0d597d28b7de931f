/*
 * Handles taps on the doodle view. A double tap steps the zoom around the touch point: below
 * medium it goes to medium, from medium to below maximum it goes to maximum, and otherwise it goes
 * back to minimum. A confirmed single tap inside the displayed image slides the gallery's top and
 * bottom bars out or back in and flips the gallery's barsShown flag. A tap outside the image first
 * notifies the tap listener. Every case except a tap inside the image ends in the view's own
 * handleViewTap.
 */
package app.doodle.gesture;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.mzelzoghbi.zgallery.activities.ZGalleryActivity;

public class TapGestureListener implements GestureDetector.OnDoubleTapListener{

    public DoodleView doodle;

    public TapGestureListener(DoodleView doodleView) {
        doodle = doodleView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if(doodle == null) {
            return false;
        }
        try {
            float scale = doodle.getScale();
            float x = e.getX();
            float y = e.getY();
            // Example: if medium were 2 and maximum 3, a scale of 1 goes to 2, 2.5 goes to 3, and
            // 3 or more returns to minimum.
            if (scale < doodle.mediumScale) {
                doodle.setScale(doodle.mediumScale, x, y, true);
            } else if (scale >= doodle.mediumScale && scale < doodle.maximumScale) {
                doodle.setScale(doodle.maximumScale, x, y, true);
            } else {
                doodle.setScale(doodle.minimumScale, x, y, true);
            }
        }
        catch(ArrayIndexOutOfBoundsException ignored){
        }
        // The double tap counts as consumed even when the scale call threw and was swallowed.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(doodle == null) {
            return false;
        }
        if(doodle.tapListener!=null)
        {
            RectF rect=doodle.getDisplayRect();
            // A null display rect skips both the bar toggle and the outside-tap callback, but
            // handleViewTap still runs.
            if(rect!=null){
                if(rect.contains(e.getX(), e.getY()))
                {
                    ZGalleryActivity gallery=doodle.tapListener.pager.gallery;
                    ViewPropertyAnimator animator;
                    BaseInterpolator interpolator;
                    // tapping the image toggles the top and bottom bars in and out of view
                    if(gallery.barsShown)
                    {
                        gallery.barsShown=false;
                        // Hiding moves the top bar up by its own bottom coordinate on an
                        // accelerating curve. Showing returns both bars to translation 0 on a
                        // decelerating curve.
                        gallery.topBar.animate().translationY(-gallery.topBar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
                        animator=gallery.bottomBar.animate().translationY(gallery.bottomBar.getBottom());
                        interpolator=new AccelerateInterpolator();
                    }
                    else
                    {
                        gallery.barsShown=true;
                        gallery.topBar.animate().translationY(0.0F).setInterpolator(new DecelerateInterpolator()).start();
                        animator=gallery.bottomBar.animate().translationY(0.0F);
                        interpolator=new DecelerateInterpolator();
                    }
                    // The bottom bar's animator and curve are chosen in the branches above and
                    // started here once for both cases.
                    animator.setInterpolator(interpolator).start();
                    // Returning early means a tap inside the image never reaches handleViewTap.
                    return true;
                }
                else
                {
                    doodle.tapListener.onOutsidePhotoTap();
                }
            }
        }
        doodle.handleViewTap();
        // Reports the tap as unconsumed even after the outside-tap callback or handleViewTap has
        // run.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
