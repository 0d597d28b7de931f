/*
 * Tests the main screen: its toolbar and buttons, the license and about dialogs, the outside pages
 * and the store link. It also covers Browse's storage permission path, the png search that feeds
 * the gallery grid, and a folder picked through the document tree. JUnit makes a new instance per
 * test method and the fields are set at construction, so every test gets a fresh visible activity.
 */
package com.brilelin.apps.SimpleDoodle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mzelzoghbi.zgallery.activities.ZGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    ShadowActivity shadow = shadowOf(main);

    @Test
    public void mainScreenHasTitleIconButtonsAndAdStrip() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The title is compared exactly, including its two leading spaces.
        assertEquals("  Simple Doodle", toolbar.getTitle().toString());
        assertNotNull(toolbar.getLogo());
        assertEquals("New", ((Button) main.findViewById(R.id.button_new)).getText().toString());
        assertEquals("Browse", ((Button) main.findViewById(R.id.button_browse)).getText().toString());
        assertEquals(50, main.findViewById(R.id.adView).getHeight());
    }

    @Test
    public void licenseAndAboutDialogsColourTheNames() {
        shadow.clickMenuItem(R.id.action_license);
        AlertDialog license = (AlertDialog) dialog();
        Spanned text = (Spanned) ((TextView) license.findViewById(R.id.text_license)).getText();
        assertTrue(text.toString().contains("QuadFlask/colorpicker:"));
        // The license text must carry three coloured spans, and its OK button dismisses the
        // dialog.
        assertEquals(3, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        license.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(license.isShowing());

        shadow.clickMenuItem(R.id.action_about);
        Dialog about = dialog();
        Spanned aboutText = (Spanned) ((TextView) about.findViewById(R.id.text_about)).getText();
        int mail = aboutText.toString().indexOf("contact@doodle-app.example");
        // The span check looks only at the first character of the mail address.
        assertEquals(1, aboutText.getSpans(mail, mail + 1, ForegroundColorSpan.class).length);
        about.findViewById(R.id.button_about_contact_me).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // The contact button starts a chooser, and the mail intent inside it carries the address
        // as the first EXTRA_EMAIL entry.
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@doodle-app.example", mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // checkActivities makes Robolectric throw ActivityNotFoundException for intents nothing
        // resolves, so the second press fails and the activity shows its send-mail error toast.
        shadowOf(main.getApplication()).checkActivities(true);
        about.findViewById(R.id.button_about_contact_me).performClick();
        assertEquals(main.getString(R.string.button_about_send_mail_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesOpenAndRateUsFallsBackToHttps() {
        shadow.clickMenuItem(R.id.action_privacy_policy);
        assertEquals("https://doodle-app.example/privacy-policy", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_terms_and_conditions);
        assertEquals("https://doodle-app.example/terms-and-conditions", shadow.getNextStartedActivity().getDataString());

        // With activity checks on, the https store link is the only one that resolves, so rate us
        // falls back to it. Once the market scheme resolves too, the market link is used.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, browser);
        shadow.clickMenuItem(R.id.action_rateus);
        assertEquals(store.getData(), shadow.getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, browser);
        shadow.clickMenuItem(R.id.action_rateus);
        assertEquals(market.getData(), shadow.getNextStartedActivity().getData());
    }

    @Test
    public void browseAsksForStorageAndRefusalTellsWhy() {
        main.findViewById(R.id.button_browse).performClick();
        assertArrayEquals(STORAGE, shadow.getLastRequestedPermission().requestedPermissions);
        int browseCode = shadow.getLastRequestedPermission().requestCode;
        // Robolectric records the permission request as a started activity with the
        // REQUEST_PERMISSIONS action, and nothing else is started while the answer is pending.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        Asker asker = new Asker();
        main.getSupportFragmentManager().beginTransaction().add(asker, "asker").commitNow();
        // The fragment's request goes through the activity under a changed code. The answer still
        // reaches the fragment as 9 with no toast, so codes other than Browse's are passed on
        // untouched.
        asker.requestPermissions(STORAGE, 9);
        main.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, STORAGE, DENIED);
        assertEquals(9, asker.answered);
        assertNull(ShadowToast.getLatestToast());
        // Browse's own refusal shows the denial toast and a settings dialog; nothing starts until
        // the dialog's positive button opens the app details page.
        main.onRequestPermissionsResult(browseCode, STORAGE, DENIED);
        assertEquals(main.getString(R.string.permission_denial), ShadowToast.getTextOfLatestToast());
        AlertDialog settings = (AlertDialog) dialog();
        assertNull(shadow.getNextStartedActivity());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("package:" + main.getPackageName(), shadow.getNextStartedActivity().getDataString());
    }

    /** A fragment's own request: the activity hands its answer on through the superclass. */
    public static class Asker extends Fragment {
        int answered;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            answered = requestCode;
        }
    }

    @Test
    public void grantedBrowseShowsEveryPngInTheGrid() throws Exception {
        File sub = new File(doodleFolder(), "sub");
        sub.mkdirs();
        for (File file : new File[]{new File(doodleFolder(), "a.png"), new File(sub, "b.png"),
                new File(doodleFolder(), "a.PNG"), new File(doodleFolder(), "a.png.bak")}) {
            file.createNewFile();
        }
        main.findViewById(R.id.button_browse).performClick();
        grantStorage();
        // Drops the recorded permission-request activity, so the next started activity is the
        // gallery.
        shadow.getNextStartedActivity();
        main.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, STORAGE, GRANTED);
        Intent intent = shadow.getNextStartedActivity();
        ArrayList<String> images = intent.getStringArrayListExtra("images");
        assertEquals(2, images.size());
        assertTrue(images.contains(new File(sub, "b.png").getAbsolutePath()));
        // The intent also carries a count extra of 3, and the grid built from it shows three
        // columns.
        assertEquals(3, intent.getIntExtra("count", 0));

        Activity grid = Robolectric.buildActivity(ZGridActivity.class, intent).setup().visible().get();
        idle(0);
        GridView gridView = (GridView) grid.findViewById(R.id.gallery_grid);
        assertEquals(2, gridView.getChildCount());
        assertEquals(3, gridView.getNumColumns());
        assertEquals("Simple Doodle Gallery", ((Toolbar) grid.findViewById(R.id.gallery_toolbar)).getTitle());
        // Clicking the second thumbnail starts the full view with position 1.
        gridView.performItemClick(gridView.getChildAt(1), 1, 1);
        assertEquals(1, shadowOf(grid).getNextStartedActivity().getIntExtra("position", 0));
    }

    @Test
    public void emptyOrUnlistableFolderOpensAnEmptyGrid() throws Exception {
        grantStorage();
        main.findViewById(R.id.button_browse).performClick();
        Intent intent = shadow.getNextStartedActivity();
        // With nothing saved, the images list is present but empty, and the grid's adapter holds
        // no items.
        assertTrue(intent.getStringArrayListExtra("images").isEmpty());
        Activity grid = Robolectric.buildActivity(ZGridActivity.class, intent).setup().visible().get();
        assertEquals(0, ((GridView) grid.findViewById(R.id.gallery_grid)).getAdapter().getCount());

        // A readable folder that can't be listed, here a file in its place, adds nothing.
        doodleFolder().delete();
        new FileOutputStream(doodleFolder()).close();
        main.findViewById(R.id.button_browse).performClick();
        assertTrue(shadow.getNextStartedActivity().getStringArrayListExtra("images").isEmpty());
    }

    @Test
    public void pickedTreeIsStoredAndOpensTheGallery() {
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdir();
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary:Pictures");
        // A cancelled result under request code 2 stores no preference and starts nothing.
        main.onActivityResult(2, Activity.RESULT_CANCELED, new Intent().setData(tree));
        assertFalse(main.preferences.contains("doodlefolder"));
        assertNull(shadow.getNextStartedActivity());

        // An accepted tree stores the tree URI and the SimpleDoodle folder inside the picked
        // Pictures folder, with a trailing slash, and then opens the grid.
        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(tree));
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/SimpleDoodle/";
        assertEquals(folder, main.preferences.getString("doodlefolder", ""));
        assertEquals(tree.toString(), main.preferences.getString("doodlefolderuri", ""));
        assertEquals(ZGridActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
