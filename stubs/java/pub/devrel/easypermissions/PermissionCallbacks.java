/*
 * Stand-in for the permission helper's PermissionCallbacks: told whether the permissions asked for
 * with requestPermission were granted (all of them) or denied (the denied ones).
 */
package pub.devrel.easypermissions;

public interface PermissionCallbacks {
    void onGranted(int requestCode, String... perms);

    void onDenied(int requestCode, String... perms);
}
