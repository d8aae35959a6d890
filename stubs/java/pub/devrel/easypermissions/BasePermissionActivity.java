/*
 * Stand-in for the permission helper's BasePermissionActivity: a FragmentActivity that asks for
 * permissions and tells the caller's PermissionCallbacks the outcome.
 */
package pub.devrel.easypermissions;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.easyPermission.EasyPermission;

public class BasePermissionActivity extends FragmentActivity {
    private final SparseArray<PermissionCallbacks> pending = new SparseArray<PermissionCallbacks>();

    /**
     * Calls onGranted at once when every permission is already granted; otherwise asks the system
     * and answers from onRequestPermissionsResult.
     */
    public void requestPermission(int requestCode, String[] perms, String rationale, PermissionCallbacks callbacks) {
        if (EasyPermission.hasPermissions(this, perms)) {
            callbacks.onGranted(requestCode, perms);
            return;
        }
        // The rationale is ignored in this stub and the system dialog is asked for at once,
        // whereas the library first shows the rationale when Android says one should be shown.
        pending.put(requestCode, callbacks);
        ActivityCompat.requestPermissions(this, perms, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        answer(pending, requestCode, permissions, grantResults);
    }

    /** Tells the callbacks registered for requestCode (if any) the outcome, and forgets them. */
    static void answer(SparseArray<PermissionCallbacks> pending, int requestCode, String[] permissions,
            int[] grantResults) {
        PermissionCallbacks callbacks = pending.get(requestCode);
        if (callbacks == null) {
            return;
        }
        pending.remove(requestCode);
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Empty results mean the request was cancelled: nothing was granted.
        if (permissions.length > 0 && denied.isEmpty()) {
            callbacks.onGranted(requestCode, permissions);
        } else {
            callbacks.onDenied(requestCode, denied.toArray(new String[denied.size()]));
        }
    }
}
