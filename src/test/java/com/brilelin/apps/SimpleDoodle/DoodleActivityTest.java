/*
 * Exercises the drawing screen end to end. Each test opens it from the main screen's New button,
 * draws with synthetic strokes and reads pixels back from drawView's bitmap. The tests cover the
 * stored brush, undo and redo, and the line weight and colour dialogs. They also cover saving to
 * the default folder, a picked folder or a created document, the wait for permission before
 * saving, and the prompt on leaving with unsaved strokes.
 */
package com.brilelin.apps.SimpleDoodle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DoodleActivityTest extends AppTest {

    DoodleActivity doodle;
    ShadowActivity shadow;

    /** Opens the doodle screen from the main screen's New button. */
    void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_new).performClick();
        // Built from the intent the main screen started, so the activity gets the same extras as a
        // real launch.
        doodle = Robolectric.buildActivity(DoodleActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        shadow = shadowOf(doodle);
    }

    int pixel(int x, int y) {
        return doodle.drawView.obtainBitmap().getPixel(x, y);
    }

    /** Types the name into the save dialog and presses OK. */
    static void saveAs(String name) {
        // Expects the latest dialog to be the save dialog with its save_name field; the idle
        // afterwards lets the save and its toast run.
        AlertDialog save = (AlertDialog) dialog();
        ((EditText) save.findViewById(R.id.save_name)).setText(name);
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void newOpensTheCanvasWithTheStoredBrush() {
        // commit writes the brush before open, so the new activity starts from red and 25.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("stroke_color", Color.RED).putInt("stroke_size", 25).commit();
        open();
        assertEquals(Color.RED, doodle.brushConfig.getStrokeColor());
        assertEquals(25f, doodle.brushConfig.getStrokeWidth(), 0f);
        // 320 x 470 screen, less the 24 status bar, 56 toolbar and 50 ad strip, less 10 each way
        assertEquals(310, doodle.brushConfig.getCanvasWidth());
        assertEquals(330, doodle.brushConfig.getCanvasHeight());
    }

    @Test
    public void strokesDrawAndUndoRedo() {
        open();
        stroke(doodle.drawView, 50, 50, 150, 100);
        int brush = doodle.brushConfig.getStrokeColor();
        // (100, 75) is the midpoint of the stroke from (50, 50) to (150, 100).
        assertEquals(brush, pixel(100, 75));
        shadow.clickMenuItem(R.id.action_undo);
        // After undo the pixel reads 0, as on an untouched canvas.
        assertEquals(0, pixel(100, 75));
        assertFalse(doodle.drawView.hasStrokes());
        shadow.clickMenuItem(R.id.action_redo);
        assertEquals(brush, pixel(100, 75));

        // A new stroke after a redo drops what is still undone.
        stroke(doodle.drawView, 50, 200, 150, 200);
        // The strokes at y 50 and 200 are drawn, and two undos remove both. The redo restores y 50
        // and leaves y 200 undone. The y 300 stroke then clears that, so the final redo brings
        // nothing back and (100, 200) stays 0.
        shadow.clickMenuItem(R.id.action_undo);
        shadow.clickMenuItem(R.id.action_undo);
        shadow.clickMenuItem(R.id.action_redo);
        stroke(doodle.drawView, 50, 300, 150, 300);
        shadow.clickMenuItem(R.id.action_redo);
        assertEquals(0, pixel(100, 200));
    }

    @Test
    public void lineWeightIsAppliedAndKept() {
        open();
        shadow.clickMenuItem(R.id.action_line_weight);
        Dialog dialog = dialog();
        // The weight dialog is pinned to the top edge and pushed down by the toolbar height, so it
        // opens just below the toolbar.
        assertEquals(doodle.toolbarHeight, dialog.getWindow().getAttributes().y);
        assertEquals(Gravity.TOP, dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK);
        ((SeekBar) dialog.findViewById(R.id.line_weight_setting)).setProgress(40);
        assertEquals("40", ((TextView) dialog.findViewById(R.id.line_weight_value)).getText().toString());
        assertEquals(40f, doodle.brushConfig.getStrokeWidth(), 0f);
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(doodle).getInt("stroke_size", 0));
    }

    @Test
    public void pickedColourBecomesTheBrushAndCancelKeepsIt() {
        open();
        shadow.clickMenuItem(R.id.action_color_change);
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) dialog();
        ViewGroup column = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0);
        View wheel = column.getChildAt(0);
        View lightness = column.getChildAt(1);
        // The wheel's outer ring at angle 0 is full red; the middle of the lightness slider halves it.
        tap(wheel, wheel.getWidth() * (0.5f + 11f / 24), wheel.getHeight() / 2f);
        touch(lightness, MotionEvent.ACTION_DOWN, lightness.getWidth() / 2f, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // 0xFF800000 is opaque red at half strength; it is checked on the brush, in the preference
        // and on a drawn pixel.
        assertEquals(0xFF800000, doodle.brushConfig.getStrokeColor());
        assertEquals(0xFF800000, PreferenceManager.getDefaultSharedPreferences(doodle).getInt("stroke_color", 0));
        stroke(doodle.drawView, 50, 50, 150, 100);
        assertEquals(0xFF800000, pixel(100, 75));

        shadow.clickMenuItem(R.id.action_color_change);
        picker = (android.support.v7.app.AlertDialog) dialog();
        wheel = ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        // This visit touches the wheel's centre and then cancels, so the brush keeps the colour
        // picked before.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(0xFF800000, doodle.brushConfig.getStrokeColor());
    }

    @Test
    public void saveWritesThePngOnceAndRefusesTheSameName() {
        grantStorage();
        open();
        stroke(doodle.drawView, 50, 50, 150, 100);
        shadow.clickMenuItem(R.id.action_save);
        saveAs("first");
        File file = new File(doodleFolder(), "first.png");
        // The success toast is the string resource with its # replaced by the saved file's path.
        assertEquals(doodle.getString(R.string.toast_save_success).replace("#", file.getPath()), ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        // The png has the canvas size, 310 x 330, and pixels the stroke missed are white in the
        // file.
        assertEquals(310, png.getWidth());
        assertEquals(330, png.getHeight());
        assertEquals(doodle.brushConfig.getStrokeColor(), png.getPixel(100, 75));
        assertEquals(Color.WHITE, png.getPixel(250, 250));

        // first is the latest dialog after the successful save; saving under the same name again
        // must bring up a different dialog that is showing.
        Dialog first = dialog();
        shadow.clickMenuItem(R.id.action_save);
        saveAs("first");
        assertEquals(doodle.getString(R.string.toast_save_duplicate).replace("#", "first"), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void saveWaitsForThePermission() {
        open();
        shadow.clickMenuItem(R.id.action_save);
        // Without the grant, save only starts the permission request, and no save dialog appears
        // until the answer comes.
        assertArrayEquals(STORAGE, shadow.getLastRequestedPermission().requestedPermissions);
        assertNull(dialog());
        doodle.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, STORAGE, DENIED);
        assertEquals(doodle.getString(R.string.permission_denial), ShadowToast.getTextOfLatestToast());
        // After a refusal, the latest dialog is not the save dialog: it has no save_name field.
        assertNull(((AlertDialog) dialog()).findViewById(R.id.save_name));

        grantStorage();
        // Granting and answering again opens the save dialog.
        doodle.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, STORAGE, GRANTED);
        assertNotNull(dialog().findViewById(R.id.save_name));
    }

    @Test
    public void backAsksOnlyWhenStrokesWouldBeLost() {
        open();
        // With no strokes, home finishes at once without asking.
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(doodle.isFinishing());

        open();
        stroke(doodle.drawView, 50, 50, 150, 100);
        doodle.onBackPressed();
        assertFalse(doodle.isFinishing());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(doodle.isFinishing());

        grantStorage();
        open();
        stroke(doodle.drawView, 50, 50, 150, 100);
        doodle.onBackPressed();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        saveAs("kept");
        assertTrue(new File(doodleFolder(), "kept.png").exists());
        assertTrue(doodle.isFinishing());

        // Undoing a saved stroke and drawing another is unsaved work.
        open();
        stroke(doodle.drawView, 50, 50, 150, 100);
        shadow.clickMenuItem(R.id.action_save);
        saveAs("changed");
        // After saving, an undo plus a new stroke leaves the drawing different from the file, so
        // back asks instead of finishing.
        shadow.clickMenuItem(R.id.action_undo);
        stroke(doodle.drawView, 50, 200, 150, 200);
        doodle.onBackPressed();
        assertFalse(doodle.isFinishing());
    }

    @Test
    public void pickerResultsSaveToThePickedFolderOrDocument() throws Exception {
        grantStorage();
        open();
        stroke(doodle.drawView, 50, 50, 150, 100);
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdir();
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary:Pictures");
        // A cancelled result under request code 3 is ignored, and no dialog follows.
        doodle.onActivityResult(3, Activity.RESULT_CANCELED, new Intent().setData(tree));
        assertNull(dialog());
        // An accepted tree URI is stored under doodlefolderuri, and the save dialog opens at once.
        // The file lands in a SimpleDoodle folder inside the picked Pictures folder, and that path
        // is kept under doodlefolder with a trailing slash.
        doodle.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), doodle.prefs.getString("doodlefolderuri", ""));
        saveAs("picked");
        File picked = new File(Environment.getExternalStorageDirectory(), "Pictures/SimpleDoodle/picked.png");
        assertEquals(picked.getParent() + "/", doodle.prefs.getString("doodlefolder", ""));
        assertTrue(picked.exists());

        shadow.clickMenuItem(R.id.action_save);
        // A name with a slash starts ACTION_CREATE_DOCUMENT instead of a direct save, and the
        // result under code 5 writes the png to the returned URI.
        saveAs("no/folder");
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File document = new File(doodleFolder(), "document.png");
        doodle.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        assertEquals(310, BitmapFactory.decodeFile(document.getPath()).getWidth());
    }
}
