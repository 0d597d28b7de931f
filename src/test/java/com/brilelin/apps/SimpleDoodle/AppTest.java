/*
 * Base for the app's Robolectric tests, rendering with native graphics so drawn pixels can be read
 * back. Its static helpers grant storage on the shadow application and advance the main looper's
 * clock. They also fetch the newest dialog and build single-pointer touch events, all on the test
 * thread.
 */
package com.brilelin.apps.SimpleDoodle;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the runner, storage, dialogs and finger input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Result arrays in the form onRequestPermissionsResult receives: 0 is PERMISSION_GRANTED and
     * -1 is PERMISSION_DENIED.
     */
    static final int GRANTED[] = {0};
    static final int DENIED[] = {-1};
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static File doodleFolder() {
        return new File(Environment.getExternalStorageDirectory(), "SimpleDoodle");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles first so a dialog shown through a posted message exists; returns null when none has
     * been shown yet.
     */
    static Dialog dialog() {
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so each event starts its own timing; tap sends
        // down and up without idling, a zero-length press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger stroke from the first point to the last through several moves. */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int step = 1; step <= 10; step++) {
            idle(10);
            // Points step evenly: from 50 to 150 the moves land on 60, 70 and so on up to 150,
            // each 10 ms after the last.
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        idle(0);
    }
}
