/*
 * Stand-in for the permission helper's BasePermissionFragment: a support Fragment that asks for
 * permissions and tells the caller's PermissionCallbacks the outcome.
 */
package pub.devrel.easypermissions;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import pub.devrel.easypermissions.easyPermission.EasyPermission;

public class BasePermissionFragment extends Fragment {
    private final SparseArray<PermissionCallbacks> pending = new SparseArray<PermissionCallbacks>();

    /**
     * Calls onGranted at once when every permission is already granted; otherwise asks the system
     * and answers from onRequestPermissionsResult.
     */
    public void requestPermission(int requestCode, String[] perms, String rationale, PermissionCallbacks callbacks) {
        if (EasyPermission.hasPermissions(getActivity(), perms)) {
            callbacks.onGranted(requestCode, perms);
            return;
        }
        // Here too the rationale is never shown, unlike the library.
        pending.put(requestCode, callbacks);
        requestPermissions(perms, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BasePermissionActivity.answer(pending, requestCode, permissions, grantResults);
    }
}
