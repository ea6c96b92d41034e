// Stand-in for the permissions library: checks, requests and the settings page, on the system's own calls.
package h.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class k_2 {
    private final Activity activity;
    private String[] permissions = new String[0];

    private k_2(Activity activity) {
        this.activity = activity;
    }

    public static k_2 n(Activity activity) {
        return new k_2(activity);
    }

    public k_2 h(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Calls a when every permission is held; otherwise asks the system and calls b with the missing ones. */
    public void i(e_2 callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        if (denied.isEmpty()) {
            callback.a(Arrays.asList(permissions), true);
            return;
        }
        activity.requestPermissions(denied.toArray(new String[0]), 0);
        callback.b(denied, false);
    }

    public static boolean d(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Opens the app's details page in the system settings. */
    public static void m(Context context, String[] permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
