/*
 * Drives an ImageView in matrix mode so its picture can be fitted, zoomed and panned. Three
 * matrices share the work. baseMatrix fits the drawable into the view on each layout change.
 * zoomMatrix gathers every pinch, programmatic zoom and drag. drawMatrix is their product, rebuilt
 * by update and handed to the view. Every touch event passes first through the scale and gesture
 * detectors, then through onTouch's own drag tracking. Each change ends in update, which also
 * pulls the image back so it stays centred or fills the view.
 */
package app.doodle.gesture;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.mzelzoghbi.zgallery.PhotoTapListener;

/**
 * Zoom and pan controller of one image view: the image is fitted to the view, a pinch zooms, a
 * drag pans, and taps go through TapGestureListener.
 */
public class DoodleView implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * The scale listener sets ZOOM, and a one-finger move past 8 pixels sets DRAG; every down, up
     * or cancel resets it to NONE. While it is ZOOM, one-finger moves don't pan.
     */
    public enum TouchMode { NONE, DRAG, ZOOM }

    public TouchMode touchMode = TouchMode.NONE;
    public View.OnLongClickListener longClickListener;
    public PhotoTapListener tapListener;
    /**
     * minimumScale and maximumScale clamp the pinch zoom in onScale; they are relative to the
     * fitted image, so 1 is the size baseMatrix gives.
     */
    public float minimumScale = 1f;
    public float mediumScale = 2f;
    public float maximumScale = 3f;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Point of the last event that got past the drag check; moves under the threshold return early
     * without updating it, so before a drag starts it stays at the down point.
     */
    private float lastX;
    private float lastY;

    public DoodleView(ImageView view) {
        imageView = view;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(view.getContext(), new DoodleGestureListener(this));
        gestureDetector.setOnDoubleTapListener(new TapGestureListener(this));
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                touchMode = TouchMode.ZOOM;
                // The resulting scale is clamped, not the factor: at scale 2.8 a factor of 1.2
                // gives 3.36, which becomes 3 when maximumScale is 3.
                float scale = Math.max(minimumScale, Math.min(maximumScale, getScale() * detector.getScaleFactor()));
                zoom(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public ImageView getView() {
        return imageView;
    }

    /**
     * Length of the first column of zoomMatrix's 2x2 part, so it holds under rotation and equals
     * MSCALE_X when there is none; baseMatrix is left out, so 1 means the fitted size.
     */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Without animation the scale jumps at once. With it, a ValueAnimator runs from the current
     * scale to the target over its default duration. Each frame calls zoom, which rescales
     * relative to the scale current at that moment, so frames don't compound. The focus point
     * stays fixed for the whole run.
     */
    public void setScale(float scale, final float focusX, final float focusY, boolean animate) {
        if (!animate) {
            zoom(scale, focusX, focusY);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoom((Float) animation.getAnimatedValue(), focusX, focusY);
            }
        });
        animator.start();
    }

    /** Where the image lies on screen, or null without an image. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps through drawMatrix as update last built it; before the first update that is
        // identity, and the rect is just the drawable's own size.
        drawMatrix.mapRect(rect);
        return rect;
    }

    public void handleViewTap() {
        imageView.performClick();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Both detectors see each event before the mode logic, so onScale can switch to ZOOM
        // before a move in the same event is taken as a drag.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchMode = TouchMode.NONE;
        } else if (action == MotionEvent.ACTION_MOVE && touchMode != TouchMode.ZOOM && event.getPointerCount() == 1) {
            // Because of the early return below, lastX and lastY stay at the down point until
            // dragging starts. A move from 160 to 130 in steps of 3 gives distances 3, 6, then 9.
            // The third move therefore starts the drag and pans the whole 9 at once.
            if (Math.hypot(event.getX() - lastX, event.getY() - lastY) > 8) {
                touchMode = TouchMode.DRAG;
            }
            if (touchMode != TouchMode.DRAG) {
                return true;
            }
            // Pans by the distance since the last recorded point; update may take part of it back
            // to keep the image filling or centred.
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            update();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchMode = TouchMode.NONE;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && right > left && bottom > top) {
            // Runs only with a drawable and a view of positive size. CENTER scales uniformly to
            // fit and centres the result. For example, a 200 x 100 drawable in a 320 x 480 view is
            // scaled by 1.6 to 320 x 160 and placed 160 from the top.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
            update();
        }
    }

    private void zoom(float scale, float focusX, float focusY) {
        // Turns the absolute target scale into a factor on the current one: going from 2 to 3
        // gives 1.5, applied around the focus so the point under it stays put.
        float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        update();
    }

    /** Keeps the image centred where it is smaller than the view, and the view filled elsewhere. */
    private void update() {
        // postConcat applies zoomMatrix after the fit, so zoom and pan work in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The zoom is applied after the base, so the same shift moves both matrices alike.
            float dx = shift(rect.left, rect.right, imageView.getWidth());
            float dy = shift(rect.top, rect.bottom, imageView.getHeight());
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Works on one axis. An image that fits within size is centred: start 10, end 210 in 320 gives
     * (320 - 10 - 210) / 2 = 50, moving it to 60..260. A larger image has any gap at either edge
     * closed: start 20 in 320 gives -20. Otherwise the shift is 0.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - start - end) / 2;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
