/*
 * Tests the full-screen gallery view with a real DoodleView behind it. Setup saves a blank 200 x
 * 100 png into the doodle folder and browses from the main screen. It then taps the first
 * thumbnail and keeps the pager's DoodleView and its image view. The tests cover bar toggling by
 * tap, double-tap zoom steps, and a pinch zoom followed by a drag.
 */
package com.brilelin.apps.SimpleDoodle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import app.doodle.gesture.DoodleView;

import com.mzelzoghbi.zgallery.activities.ZGalleryActivity;
import com.mzelzoghbi.zgallery.activities.ZGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {

    ZGalleryActivity full;
    DoodleView doodle;
    View image;

    /** Browse, then a tap on the first thumbnail of the grid: the full view of a 200 x 100 doodle. */
    @Before
    public void openFullView() throws Exception {
        grantStorage();
        doodleFolder().mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(doodleFolder(), "wide.png"))) {
            // createBitmap starts with every pixel 0, so the png is fully transparent; only its
            // 200 x 100 size matters here.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_browse).performClick();
        Activity grid = Robolectric.buildActivity(ZGridActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        idle(0);
        GridView gridView = (GridView) grid.findViewById(R.id.gallery_grid);
        // The item click makes the grid start the full view, and the intent is read back from the
        // grid's shadow.
        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        full = Robolectric.buildActivity(ZGalleryActivity.class, intent).setup().visible().get();
        idle(0);
        doodle = full.pager.doodleView;
        image = doodle.getView();
    }

    void doubleTap(float x, float y) {
        tap(image, x, y);
        // 100 ms keeps the two taps inside the double-tap timeout, and the final 1000 ms lets the
        // zoom animation finish.
        idle(100);
        tap(image, x, y);
        idle(1000);
    }

    @Test
    public void tapOnTheImageTogglesTheBars() {
        RectF rect = doodle.getDisplayRect();
        // A tap 10 pixels above the image, outside it, leaves the bars shown.
        tap(image, rect.centerX(), rect.top - 10);
        idle(1000);
        assertTrue(full.barsShown);
        assertEquals(0f, full.topBar.getTranslationY(), 0f);

        tap(image, rect.centerX(), rect.centerY());
        idle(1000);
        assertFalse(full.barsShown);
        // Hiding slides the top bar up by its bottom edge and the bottom bar down by its bottom
        // edge, each within half a pixel.
        assertEquals(-full.topBar.getBottom(), full.topBar.getTranslationY(), 0.5f);
        assertEquals(full.bottomBar.getBottom(), full.bottomBar.getTranslationY(), 0.5f);

        tap(image, rect.centerX(), rect.centerY());
        idle(1000);
        assertTrue(full.barsShown);
        assertEquals(0f, full.topBar.getTranslationY(), 0f);
        assertEquals(0f, full.bottomBar.getTranslationY(), 0f);
    }

    @Test
    public void doubleTapsCycleTheZoomAtTheTappedPoint() {
        RectF rect = doodle.getDisplayRect();
        // At scale 1 the wide image spans the view's full width, so the tap points below fall on
        // it.
        assertEquals(image.getWidth(), rect.width(), 0.5f);
        float x = rect.left + rect.width() / 4;
        doubleTap(x, rect.centerY());
        assertEquals(2f, doodle.getScale(), 0.01f);
        // The tapped point stays fixed while everything else doubles its distance from it. For
        // example, in a 320-wide view with left 0, x is 80 and the new left is 80 - 160 = -80.
        assertEquals(x - 2 * (x - rect.left), doodle.getDisplayRect().left, 0.5f);
        doubleTap(x, rect.centerY());
        // Double taps step the scale 1, 2, 3 and back to 1, where the first placement returns.
        assertEquals(3f, doodle.getScale(), 0.01f);
        doubleTap(x, rect.centerY());
        assertEquals(1f, doodle.getScale(), 0.01f);
        assertEquals(rect.left, doodle.getDisplayRect().left, 0.5f);
    }

    @Test
    public void pinchZoomsAndDragPans() {
        float y = doodle.getDisplayRect().centerY();
        long down = SystemClock.uptimeMillis();
        // One finger goes down at 160, then a second, so the fingers sit at 60 and 260, a span of
        // 200.
        image.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_DOWN, 1, 0, y));
        // The pointer index 1 shifted into the action marks the second finger as the one going
        // down, and later as the one going up.
        image.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, y));
        for (int step = 1; step <= 10; step++) {
            idle(10);
            // The span widens by 10 per step to 300, half again the start, so the reported factors
            // can multiply to about 1.5, under maximumScale.
            image.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 2, 100 + step * 5, y));
        }
        image.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150, y));
        image.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_UP, 1, 150, y));
        assertTrue(doodle.getScale() > 1.2f);

        float left = doodle.getDisplayRect().left;
        // The stroke moves in steps of 3 pixels, so dragging starts at the third move after 9
        // pixels and the image ends 30 pixels further left. The drag is not taken as a tap, so the
        // bars stay shown.
        stroke(image, 160, y, 130, y);
        assertEquals(left - 30, doodle.getDisplayRect().left, 1f);
        assertTrue(full.barsShown);
    }

    /** Fingers at 160 plus and minus half, on the line at y. */
    MotionEvent pinch(long down, int action, int fingers, float half, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int finger = 0; finger < fingers; finger++) {
            properties[finger] = new MotionEvent.PointerProperties();
            properties[finger].id = finger;
            coords[finger] = new MotionEvent.PointerCoords();
            coords[finger].x = finger == 0 ? 160 - half : 160 + half;
            coords[finger].y = y;
        }
        // After the coords come meta state 0, button state 0, x and y precision 1, device id 0,
        // edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
