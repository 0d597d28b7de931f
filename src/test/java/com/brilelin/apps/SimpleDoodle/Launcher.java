/*
 * The start activity is not named in code: it is resolved from the package's launch intent and
 * loaded by class name. Once it is set up and visible, its decor view is drawn into a bitmap the
 * size of the laid-out window. describe then walks the view tree depth first, collecting only what
 * is visible.
 */
package com.brilelin.apps.SimpleDoodle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the app as the launcher does, saves a screenshot of the window and prints what
 * it shows. Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity, and
        // otherwise hands buildActivity a typed class.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View window = Robolectric.buildActivity(start, launch).setup().visible().get().getWindow().getDecorView();
        // The decor view only has its width and height after visible() has run layout, so the
        // bitmap must be created afterwards.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory of the test run.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder shows = new StringBuilder();
        describe(window, shows);
        System.out.println("Started " + start.getSimpleName() + "; screenshot: " + file.getAbsolutePath());
        System.out.println("The screen shows:" + shows);
    }

    private static void describe(View view, StringBuilder shows) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are listed too, and empty texts are skipped. An
        // AdView shows as a placeholder because its content is not text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shows.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof AdView) {
            shows.append(" [ad strip]");
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                describe(((ViewGroup) view).getChildAt(index), shows);
            }
        }
    }
}
