/*
 * Asks Android for runtime permissions and reports the result through a PermissionCallback. Each
 * request stores its callback in a field, keeps only permissions not yet granted, and either calls
 * onGranted at once or starts a system request with code 200. The system answer reaches
 * onRequestPermissionsResult, which uses that same stored callback, so a request made before the
 * answer arrives replaces the callback that receives it.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Receives outcomes of the most recent request; when null, results are dropped without notice.
     */
    public PermissionCallback callback;
    public String[] permissions;

    public void requestPermission(String permission, PermissionCallback callback) {
        this.permissions = new String[]{permission};
        this.callback = callback;
        requestMissingPermissions(this.permissions);
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;
        requestMissingPermissions(permissions);
    }

    /**
     * With nothing missing, the callback fires synchronously, before this method returns.
     */
    public final void requestMissingPermissions(String[] permissions) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionGranted(this, permissions[i])) {
                permissionsToRequest.add(permissions[i]);
            }
        }
        if (permissionsToRequest.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            // Example: two permissions with one already granted send a one-element array; the code
            // 200 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 200);
        }
    }

    public boolean isPermissionGranted(Context context, String permission) {
        // Below API 23 permissions are granted at install time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            // An interrupted request delivers empty arrays, which grant nothing.
            boolean granted = grantResults.length > 0;
            List<String> deniedPermissions = new LinkedList<>();
            for (int i = 0; i < grantResults.length; i++) {
                // One refusal fails the whole request: results GRANTED, DENIED leave granted false
                // and one name in deniedPermissions.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                    granted = false;
                }
            }
            if (callback != null) {
                if (granted) {
                    callback.onGranted();
                } else {
                    // The first denied permission without a rationale decides the outcome;
                    // onRationaleRequired is reached only when every denied one can show a
                    // rationale.
                    for (String permission : deniedPermissions) {
                        // no rationale may be shown: the user asked not to be asked again
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            callback.onPermanentlyDenied();
                            return;
                        }
                    }
                    callback.onRationaleRequired();
                }
            }
        }
    }
}
