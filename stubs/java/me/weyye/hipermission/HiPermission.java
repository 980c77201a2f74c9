/*
 * Stand-in for the HiPermission runtime-permission library (me.weyye.hipermission.HiPermission; served only from
 * JitPack, which can't be reached here). It shows no dialog and asks nothing: it checks the permission with the
 * Android API and calls back at once, onGuarantee when it is granted, onDeny when not.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class HiPermission {
    private final Context mContext;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGuarantee(permission, 0);
        } else {
            callback.onDeny(permission, 0);
        }
    }
}
