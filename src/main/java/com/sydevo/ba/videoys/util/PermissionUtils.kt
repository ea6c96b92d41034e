package com.sydevo.ba.videoys.util

import android.app.Activity
import h.b.a.k_2

object PermissionUtils {
    interface PermissionCallback {
        fun onGranted()
    }

    /**
     * Calls onGranted when every permission is held; otherwise the system is asked for them.
     */
    fun requestPermissions(activity: Activity, callback: PermissionCallback, vararg permissions: String) {
        k_2.n(activity).h(permissions).i { _, all -> if (all) callback.onGranted() }
    }
}
