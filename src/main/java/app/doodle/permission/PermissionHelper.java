/*
 * Handles the storage write permission for one activity. checkPermission answers at once or starts
 * the system request. handleResult is fed from the activity's onRequestPermissionsResult and turns
 * the answer into -1, 1 or 0, telling the user about a refusal. The int fields are resource ids
 * for the refusal toast and the settings dialog.
 */
package app.doodle.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Asks for storage write access on behalf of an activity and reads the answer back.
 */
public class PermissionHelper {

    /**
     * Every instance requests with this code, so the activity must not use 1 for another
     * permission request, or handleResult will treat that answer as its own.
     */
    private static final int REQUEST_CODE = 1;

    private final Activity activity;
    private final int title;
    private final int message;
    private final int cancelLabel;
    private final int denialText;
    private final int settingsLabel;

    public PermissionHelper(Activity activity, int title, int message, int cancelLabel, int denialText, int settingsLabel) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelLabel = cancelLabel;
        this.denialText = denialText;
        this.settingsLabel = settingsLabel;
    }

    /**
     * True when the permission is held. Otherwise it is requested, and the answer arrives in the
     * activity's onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        return false;
    }

    /**
     * -1 for another request, 1 when granted, 0 when refused. A refusal is told as a toast; where
     * the system will not ask again, a dialog leads to the app's settings page.
     */
    public int handleResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return -1;
        }
        // An empty grantResults, which the system gives when a request is interrupted, counts as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        Toast.makeText(activity, denialText, Toast.LENGTH_LONG).show();
        // The rationale check is false once the user has chosen not to be asked again, so only
        // then does the settings dialog follow the toast.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(cancelLabel, null)
                    .setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The package URI opens this app's own details page, where the
                            // permission can be switched on by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    })
                    .show();
        }
        return 0;
    }
}
