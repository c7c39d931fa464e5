/*
 * Checks the runtime-permission flow of SelectTakeImageActivity under Robolectric. A camera click
 * asks only for CAMERA, and a granted result then starts the image-capture intent.
 * requestPermissions asks only for the permissions not yet held, using request code 200, and
 * reports success at once when nothing is missing. A result goes to one of three callback methods,
 * and the recorder logs each call into a shared buffer. setUp builds a fresh resumed activity for
 * each test, while the buffer collects every callback of one test so that assertions check the
 * whole sequence.
 */
package app.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.SelectTakeImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private SelectTakeImageActivity activity;
    /**
     * Each callback appends its word and a space, so the string lists callbacks in order; after a
     * rationale and then a permanent denial it reads "rationale permanent ".
     */
    private final StringBuilder calls = new StringBuilder();
    private final PermissionCallback recorder = new PermissionCallback() {
        public void onRationaleRequired() { calls.append("rationale "); }
        public void onGranted() { calls.append("granted "); }
        public void onPermanentlyDenied() { calls.append("permanent "); }
    };

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the views exist and take clicks.
        activity = Robolectric.buildActivity(SelectTakeImageActivity.class).setup().get();
    }

    @Test
    public void cameraButtonAsksForCameraThenOpensCamera() {
        activity.findViewById(R.id.ll_camera).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        shadowOf(activity).grantPermissions(CAMERA);
        // Granting on the shadow does not call back by itself; the result is delivered by hand
        // with the request's own code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }

    @Test
    public void requestsOnlyMissingPermissions() {
        shadowOf(activity).grantPermissions(CAMERA, RECORD_AUDIO);
        // Both permissions are already held, so the callback fires synchronously and no system
        // request is made, as the null last request confirms.
        activity.requestPermissions(new String[]{CAMERA, RECORD_AUDIO}, recorder);
        assertEquals("granted ", calls.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).denyPermissions(RECORD_AUDIO);
        // With only RECORD_AUDIO denied, the request names just that permission, and no callback
        // runs until a result arrives, so the log still reads "granted ".
        activity.requestPermissions(new String[]{CAMERA, RECORD_AUDIO}, recorder);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(200, request.requestCode);
        assertEquals("granted ", calls.toString());
    }

    @Test
    public void deniedResultTellsRationaleFromPermanent() {
        // The activity has no permissions here, so this call makes a request and registers
        // recorder as the callback for the results passed in by hand below, using code 200.
        activity.requestPermissions(new String[]{CAMERA, RECORD_AUDIO}, recorder);
        String[] perms = {CAMERA, RECORD_AUDIO};
        // CAMERA gets a rationale and RECORD_AUDIO keeps the shadow's default of none, so a denied
        // CAMERA reads as a rationale case and a denied RECORD_AUDIO as a permanent denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        activity.onRequestPermissionsResult(200, perms, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals("rationale ", calls.toString());
        // one denial the user asked not to be asked about again outranks a rationale
        activity.onRequestPermissionsResult(200, perms, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("rationale permanent ", calls.toString());
        // Every permission granted takes the granted path, whatever the rationale flags say.
        activity.onRequestPermissionsResult(200, perms, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("rationale permanent granted ", calls.toString());
        // an interrupted request gives empty results: nothing was granted
        activity.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertEquals("rationale permanent granted rationale ", calls.toString());
    }
}
