/*
 * Lists the three outcomes a permission request reports to its caller.
 */
package app.permission;

public interface PermissionCallback {
    void onRationaleRequired();

    void onGranted();

    void onPermanentlyDenied();
}
