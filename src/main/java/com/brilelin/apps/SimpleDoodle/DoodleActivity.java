/*
 * An activity for drawing on a fixed-size canvas that lets the user set brush width and colour,
 * undo and redo strokes, and save the drawing as a PNG. onCreate sizes the canvas from the
 * screen's portrait dimensions, minus the status bar, the toolbar and a 50 dp ad strip, and reads
 * the stroke settings from the default shared preferences. Saving runs from prepareSaveFolder to
 * saveDoodle, and on API levels above Q it can detour through a folder picker (request 3 or 4) or
 * a create-document picker (request 5), both handled in onActivityResult. The isFinish flag
 * travels along this chain, as request code 4 or as pendingFinishAfterSave, so a save started from
 * the back-press dialog closes the activity once it succeeds.
 */
package com.brilelin.apps.SimpleDoodle;

import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.doodle.permission.PermissionHelper;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.Utils;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.builder.PositiveButtonListener;
import com.flask.colorpicker.renderer.FlowerColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import me.panavtec.drawableview.DrawableViewConfig;

/**
 * Fields are public and shared by onCreate, the menu handlers, the anonymous dialog listeners and
 * onActivityResult; the two static fields carry a rendered bitmap across the create-document round
 * trip.
 */
public class DoodleActivity extends AppCompatActivity {

    /**
     * Gates the save menu action; its handleResult outcome is acted on in
     * onRequestPermissionsResult.
     */
    public PermissionHelper permissionHelper;

    /**
     * Private "simpledoodle" store holding the chosen folder path ("doodlefolder") and its tree
     * URI ("doodlefolderuri"), kept apart from the default preferences that hold stroke settings.
     */
    public SharedPreferences prefs;

    /**
     * One config object is handed to drawView in onCreate; the width and colour handlers later
     * call setters on this same object, and saveDoodle reads the canvas size back from it.
     */
    public DrawableViewConfig brushConfig = new DrawableViewConfig();

    /**
     * Set in onCreate and used as the vertical offset of the line-weight dialog.
     */
    public int toolbarHeight = 0;

    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doodle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home arrow this enables is routed to onBackPressed, so it gets the unsaved-changes
        // prompt too.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Anonymous listeners use this field as the Context for dialogs and toasts and to call
        // finish().
        activity = this;
        permissionHelper = new PermissionHelper(
                this,
                R.string.permission_required_title,
                R.string.permission_required_storage_message,
                R.string.permission_required_cancel,
                R.string.permission_denial,
                R.string.permission_required_setting
        );

        prefs = getSharedPreferences("simpledoodle", Context.MODE_PRIVATE);

        // Width is made the shorter side and height the longer, so the canvas has a portrait shape
        // even if the activity is created in landscape; a 1920x1080 reading becomes width 1080 and
        // height 1920.
        Display display = getWindowManager().getDefaultDisplay();
        int screenHeightPx = 0;
        int screenWidthPx = 0;
        Point size = new Point();
        display.getSize(size);
        screenWidthPx = size.x;
        screenHeightPx = size.y;
        if (screenWidthPx > screenHeightPx) {
            int tmp = screenWidthPx;
            screenWidthPx = screenHeightPx;
            screenHeightPx = tmp;
        }

        int statusBarHeight = 0;
        // Looked up by name in the platform's resources; if the id is not found, statusBarHeight
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int actionBarHeight = getSupportActionBar().getHeight();

        // This falls back to the theme's actionBarSize when the height read from getHeight() is not
        // positive, which can happen before the bar has been laid out.
        if (actionBarHeight <= 0) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }

        toolbarHeight = actionBarHeight;

        // 50 dp in pixels; at a display density of 2.0 this is 100 px.
        int adStripHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // Example: 1920 - (48 + 112 + 100) leaves 1660 px of height for the canvas.
        screenHeightPx -= (statusBarHeight + actionBarHeight + adStripHeight);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Same keys and defaults as the width dialog and colour picker write, so the last chosen
        // brush survives a restart.
        int strokeColor = sharedPref.getInt("stroke_color", getResources().getColor(R.color.colorPrimaryDark));
        int strokeSize = sharedPref.getInt("stroke_size", 10);

        drawView = (DrawableViewWrapper) findViewById(R.id.paintView);
        brushConfig.setStrokeColor(strokeColor);
        brushConfig.setShowCanvasBounds(true);
        brushConfig.setStrokeWidth(strokeSize);
        // Min and max zoom both 1 keep the canvas at its laid-out size.
        brushConfig.setMinZoom(1f);
        brushConfig.setMaxZoom(1f);
        // Canvas is 10 px smaller than the available area each way; with the numbers above it is
        // 1070 x 1650, and saveDoodle renders to exactly this size.
        brushConfig.setCanvasHeight(screenHeightPx - 10);
        brushConfig.setCanvasWidth(screenWidthPx - 10);
        drawView.setConfig(brushConfig);

        // The ad SDK is initialised before the banner's first load request below.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Builds the toolbar menu whose item ids onOptionsItemSelected dispatches on.
        inflater.inflate(R.menu.menu_doodle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each recognised item returns true; anything else falls through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_line_weight) {
            // Line-weight dialog: a SeekBar from 0 to 100 seeded with the stored stroke_size
            // (default 10).
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            LayoutInflater li = LayoutInflater.from(getApplicationContext());
            LinearLayout promptsView = (LinearLayout) li.inflate(R.layout.dialog_seekbar, null, false);
            SeekBar seekBar = (SeekBar) promptsView.findViewById(R.id.line_weight_setting);
            seekBar.setMax(100);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int strokeSize = sharedPref.getInt("stroke_size", 10);
            final TextView valueText = (TextView)promptsView.findViewById(R.id.line_weight_value);
            valueText.setText(strokeSize + "");
            seekBar.setProgress(strokeSize);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each progress change is applied to the brush, shown in the label and
                    // persisted at once; the dialog has no OK button, so closing it keeps the last
                    // value, and 0 is a reachable width.
                    brushConfig.setStrokeWidth(progress);
                    valueText.setText("" + progress);
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("stroke_size", progress);
                    editor.apply();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            alertDialogBuilder.setView(promptsView);
            AlertDialog dialog = alertDialogBuilder.create();
            // Top-centred, then pushed down by toolbarHeight pixels so the dialog opens just below
            // the toolbar.
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            wmlp.y = toolbarHeight;
            dialog.show();
            return true;
        } else if (id == R.id.action_color_change) {
            // Colour picker dialog assembled from the picker builder's parts
            int currentColor = brushConfig.getStrokeColor();
            // The picker dialog is assembled directly from the builder's public fields, so every
            // optional part below (sliders, hex edit, preview) is added and wired by hand before
            // the dialog is shown.
            ColorPickerDialogBuilder colorPicker = new ColorPickerDialogBuilder(activity);
            colorPicker.builder.setTitle(R.string.dialog_color_title);
            // Opens the picker on the current brush colour; this slot also seeds the start colour
            // of the sliders, hex field and preview below.
            colorPicker.initialColor[0] = currentColor;
            FlowerColorWheelRenderer wheelRenderer = Utils.getRenderer(ColorPickerView.WheelType.FLOWER);
            colorPicker.colorPickerView.setRenderer(wheelRenderer);
            colorPicker.colorPickerView.setDensity(12);
            OnColorSelectedListener colorSelectedListener = new OnColorSelectedListener() {};
            colorPicker.colorPickerView.addOnColorSelectedListener(colorSelectedListener);
            // OK stores the picked colour in brushConfig and in the default preferences under
            // stroke_color, the key onCreate reads at startup.
            ColorPickerClickListener positiveListener = new ColorPickerClickListener() {
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    brushConfig.setStrokeColor(selectedColor);
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("stroke_color", selectedColor);
                    editor.apply();
                }
            };
            PositiveButtonListener positiveClickListener = new PositiveButtonListener(colorPicker, positiveListener);
            colorPicker.builder.setPositiveButton(R.string.ok, positiveClickListener);
            // Cancel does nothing, leaving the stroke colour as it was.
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            colorPicker.builder.setNegativeButton(R.string.cancel, negativeListener);
            Context context = colorPicker.builder.getContext();
            // Must run before the sliders and edit box are attached, since each of them is seeded
            // from the same start colour.
            colorPicker.colorPickerView.setInitialColors(colorPicker.initialColor, colorPicker.getStartOffset(colorPicker.initialColor));
            // Each optional part is created only when its builder flag is set, added to
            // pickerContainer in this order, then linked to colorPickerView so it tracks the
            // selection.
            if (colorPicker.isLightnessSliderEnabled) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ColorPickerDialogBuilder.getDimensionAsPx(context, R.dimen.default_slider_height));
                colorPicker.lightnessSlider = new LightnessSlider(context);
                colorPicker.lightnessSlider.setLayoutParams(params);
                colorPicker.pickerContainer.addView(colorPicker.lightnessSlider);
                colorPicker.colorPickerView.setLightnessSlider(colorPicker.lightnessSlider);
                colorPicker.lightnessSlider.setColor(colorPicker.getStartColor(colorPicker.initialColor));
            }
            if (colorPicker.isAlphaSliderEnabled) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ColorPickerDialogBuilder.getDimensionAsPx(context, R.dimen.default_slider_height));
                colorPicker.alphaSlider = new AlphaSlider(context);
                colorPicker.alphaSlider.setLayoutParams(params);
                colorPicker.pickerContainer.addView(colorPicker.alphaSlider);
                colorPicker.colorPickerView.setAlphaSlider(colorPicker.alphaSlider);
                colorPicker.alphaSlider.setColor(colorPicker.getStartColor(colorPicker.initialColor));
            }
            if (colorPicker.isColorEditEnabled) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                colorPicker.colorEdit = (EditText) View.inflate(context, R.layout.picker_edit, null);
                colorPicker.colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                colorPicker.colorEdit.setSingleLine();
                colorPicker.colorEdit.setVisibility(View.GONE);
                // Hex text is "#AARRGGBB" (9 chars) when the alpha slider is on, otherwise
                // "#RRGGBB" (7 chars); this second filter array replaces the one set just above.
                int maxLength = colorPicker.isAlphaSliderEnabled ? 9 : 7;
                colorPicker.colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(maxLength)});
                colorPicker.pickerContainer.addView(colorPicker.colorEdit, params);
                colorPicker.colorEdit.setText(Utils.getHexString(colorPicker.getStartColor(colorPicker.initialColor), colorPicker.isAlphaSliderEnabled));
                colorPicker.colorPickerView.setColorEdit(colorPicker.colorEdit);
            }
            if (colorPicker.isPreviewEnabled) {
                // The preview stays hidden while its swatches are added and is shown once it is
                // filled.
                colorPicker.colorPreview = (LinearLayout) View.inflate(context, R.layout.color_preview, null);
                colorPicker.colorPreview.setVisibility(View.GONE);
                colorPicker.pickerContainer.addView(colorPicker.colorPreview);
                if (colorPicker.initialColor.length != 0) {
                    // Previews stop at the first null slot, at colorPicker.pickerCount entries, or
                    // at the end of the array, whichever comes first.
                    for (int i = 0; i < colorPicker.initialColor.length && i < colorPicker.pickerCount && colorPicker.initialColor[i] != null; i++) {
                        LinearLayout colorLayout = (LinearLayout) View.inflate(context, R.layout.color_selector, null);
                        ((ImageView) colorLayout.findViewById(R.id.image_preview))
                                .setImageDrawable(new ColorDrawable(colorPicker.initialColor[i]));
                        colorPicker.colorPreview.addView(colorLayout);
                    }
                } else {
                    ((ImageView) View.inflate(context, R.layout.color_selector, null)).setImageDrawable(new ColorDrawable(Color.WHITE));
                }
                colorPicker.colorPreview.setVisibility(View.VISIBLE);
                colorPicker.colorPickerView.setColorPreview(colorPicker.colorPreview, colorPicker.getStartOffset(colorPicker.initialColor));
            }
            colorPicker.builder.create().show();
            return true;
        } else if (id == R.id.action_undo) {
            // Undo and redo go to the wrapper, which also keeps the history that onBackPressed
            // checks for unsaved changes.
            drawView.undo();
            return true;
        } else if (id == R.id.action_redo) {
            drawView.redo();
            return true;
        } else if (id == R.id.action_save) {
            // If checkPermission returns false, saving resumes only through
            // onRequestPermissionsResult.
            if (permissionHelper.checkPermission()) {
                prepareSaveFolder(false);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks a folder and hands it to saveDoodle, trying in order a "SimpleDoodle" folder in
     * external storage, then the path stored under "doodlefolder", then, above Q, a folder picker;
     * on Q or lower with no usable folder it returns without saving.
     */
    public void prepareSaveFolder(boolean isFinish) {
        String saveFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "SimpleDoodle" + File.separator;
        File saveFolder = new File(saveFolderPath);
        // mkdir creates only the last path element; the default folder also needs both read and
        // write access to count as usable.
        boolean saveFolderReadable = saveFolder.exists() ? true : saveFolder.mkdir();
        if (saveFolderReadable) {
            saveFolderReadable = saveFolder.canRead() && saveFolder.canWrite();
        }
        // The stored folder only has to exist and be readable, and saveFolderPath switches to it
        // only then.
        if (!saveFolderReadable && prefs.contains("doodlefolder")) {
            String pref = prefs.getString("doodlefolder", "");
            if (!pref.equals("")) {
                saveFolder = new File(pref);
                if (saveFolder.exists()) {
                    saveFolderReadable = saveFolder.canRead();
                    saveFolderPath = pref;
                }
            }
        }
        // Request 4 marks a save that should finish the activity and 3 one that should not;
        // onActivityResult turns the code back into the isFinish flag.
        if (!saveFolderReadable && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            startActivityForResult(intent, isFinish ? 4 : 3);
        }
        if (saveFolderReadable) {
            saveDoodle(isFinish, saveFolderPath);
        }
    }

    /**
     * saveFolder must end in a separator because the file name is appended directly; both callers
     * pass paths that do.
     */
    public final void saveDoodle(final boolean isFinish, final String saveFolder) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.title_dialog_save);

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        LinearLayout promptsView = (LinearLayout) li.inflate(R.layout.dialog_save, null, false);
        final EditText editName = (EditText) promptsView.findViewById(R.id.save_name);
        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The typed name is used as-is; an empty name yields a file named ".png" in the
                // folder.
                String filepath = saveFolder + editName.getText() + ".png";
                File drawfile = new File(filepath);
                // A name clash shows a toast with "#" replaced by the name and reopens this dialog
                // with the same arguments, repeating until a free name is given or the user
                // cancels.
                if (drawfile.exists()) {
                    String message = activity.getString(R.string.toast_save_duplicate).replace("#", editName.getText());
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    saveDoodle(isFinish, saveFolder);
                } else {
                    // The output is sized from brushConfig, not from the view, so every saved
                    // image has the canvas size set in onCreate.
                    int width = brushConfig.getCanvasWidth();
                    int height = brushConfig.getCanvasHeight();
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Bitmap drawing = drawView.obtainBitmap();
                    Canvas tempCanvas = new Canvas(bmp);
                    // White is painted first, so any area the drawing leaves uncovered is white in
                    // the PNG.
                    tempCanvas.drawColor(Color.WHITE);
                    // The drawing is copied 1:1 when sizes match. Otherwise it is scaled to
                    // exactly the canvas width x height with filtering.
                    if (bmp.getWidth() == drawing.getWidth() && bmp.getHeight() == drawing.getHeight()) {
                        tempCanvas.drawBitmap(drawing, 0, 0, null);
                    } else {
                        tempCanvas.drawBitmap(
                                Bitmap.createScaledBitmap(drawing, width, height, true), 0, 0, null);
                    }

                    // These are stored before the write is attempted so the request-5 fallback can
                    // write the same bitmap.
                    pendingBitmap = bmp;
                    pendingFinishAfterSave = isFinish;

                    // Success marks the history as saved, so a later back press does not prompt,
                    // then finishes if this save came from that prompt.
                    try {
                        FileOutputStream out = new FileOutputStream(filepath);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        drawView.markSaved();
                        String message = activity.getString(R.string.toast_save_success).replace("#", filepath);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        if (isFinish)
                            activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Above Q a failed direct write falls back to a create-document picker
                        // (request 5), suggesting "<name>.png" and opening at the stored tree URI
                        // when one exists; otherwise it only reports failure.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/png");
                            intent.putExtra(Intent.EXTRA_TITLE, editName.getText() + ".png");
                            if (prefs.contains("doodlefolderuri")) {
                                String pref = prefs.getString("doodlefolderuri", "");
                                if (!pref.equals("")) {
                                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(pref));
                                }
                            }
                            startActivityForResult(intent, 5);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.toast_save_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 3 and 4 return a folder tree, request 5 returns a new document to write
        // pendingBitmap into.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data URI does nothing.
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 4)) {
            Uri treeUri = (data != null) ? data.getData() : null;
            if (treeUri == null) {
                return;
            }
            // A "SimpleDoodle" subfolder is appended unless the picked path already ends with it,
            // then a separator; "/tree/primary:Pictures" becomes
            // "/tree/primary:Pictures/SimpleDoodle/".
            String treePath = treeUri.getPath();
            if (!treePath.endsWith("SimpleDoodle") && !treePath.endsWith("SimpleDoodle/") && !treePath.endsWith("SimpleDoodle\\")) {
                treePath += File.separator + "SimpleDoodle";
            }
            treePath += File.separator;
            // For the external storage provider, the part after a single colon is mapped onto the
            // external storage root when the volume part contains "primary": the path above
            // becomes "<root>/Pictures/SimpleDoodle/". Any other shape keeps the raw URI path.
            if ("com.android.externalstorage.documents".equals(treeUri.getAuthority())) {
                String[] split = treePath.split(":");
                if (split.length == 2 && split[0].contains("primary"))
                    treePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + split[1];
            }
            File folder = new File(treePath);
            // A failed mkdir is not treated as an error here; the canRead check below decides.
            if (!folder.exists())
                folder.mkdir();
            // Only a readable folder is stored; commit writes synchronously, so prepareSaveFolder
            // finds the path on later saves, and code 4 resumes as a finishing save.
            if (folder.canRead()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("doodlefolder", treePath);
                editor.putString("doodlefolderuri", treeUri.toString());
                editor.commit();
                saveDoodle(requestCode == 4, treePath);
            }
        } else if (resultCode == RESULT_OK && requestCode == 5) {
            Uri fileUri = (data != null) ? data.getData() : null;
            if (fileUri == null) {
                return;
            }
            // Without a pending bitmap the returned document is left untouched.
            if (pendingBitmap != null) {
                try {
                    // The document is written through the content resolver instead of a file path.
                    OutputStream out = getContentResolver().openOutputStream(fileUri);
                    pendingBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // Cleared only after a successful write; on failure the bitmap stays pending.
                    pendingBitmap = null;
                    drawView.markSaved();
                    String message = activity.getString(R.string.toast_save_success).replace("#", fileUri.getPath());
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    if (pendingFinishAfterSave) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.toast_save_fail), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Prompts only when there are strokes and the history differs from the last save; undoing
        // every stroke lets the user leave without a prompt.
        if (!drawView.isAtSavedState() && drawView.hasStrokes()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(R.string.title_dialog_unsave);
            alertDialogBuilder.setMessage(R.string.message_dialog_unsave);
            // Discard closes without saving; Save runs the full save chain with isFinish true, so
            // the activity closes only once the PNG is written.
            alertDialogBuilder.setNegativeButton(R.string.discard_dialog_unsave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            alertDialogBuilder.setPositiveButton(R.string.save_dialog_unsave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    prepareSaveFolder(true);
                }
            });
            alertDialogBuilder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Saving resumes only when handleResult returns 1 and the first permission is
        // WRITE_EXTERNAL_STORAGE; the superclass is called only for -1, and other values do
        // neither.
        int currentState = permissionHelper.handleResult(requestCode, grantResults);
        if (currentState == 1 && permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            prepareSaveFolder(false);
        }
        if (currentState == -1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static, so they are kept across the create-document round trip; saveDoodle sets both before
     * each write attempt and onActivityResult reads them on request 5.
     */
    public static Bitmap pendingBitmap = null;
    public static boolean pendingFinishAfterSave = false;
    /**
     * Bound to R.id.paintView in onCreate; undo, redo, bitmap export and saved-state checks all go
     * through it.
     */
    public DrawableViewWrapper drawView;
    /**
     * Set to this in onCreate, before any listener that uses it can run.
     */
    public DoodleActivity activity;
}
