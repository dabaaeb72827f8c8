/*
 * Requests only the runtime permissions that are still missing, and reports an all-granted result
 * through the same callback the system would use.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: asks only for those not yet granted. When all are granted already, the
 * activity's onRequestPermissionsResult is called at once with every result granted.
 */
public class PermissionHelper {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // The results array covers every permission asked for, all granted, so the activity
            // handles this case like an ordinary grant.
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(requestCode, permissions, results);
        } else {
            // Only the missing permissions are requested, so the system's callback lists just
            // those, not the full array passed in.
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
