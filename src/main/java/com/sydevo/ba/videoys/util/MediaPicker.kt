/*
 * Lets the user choose one device video from a dialog of file names and passes the chosen path on;
 * when none are found it shows a toast and never calls back.
 */
package com.sydevo.ba.videoys.util

import android.app.Activity
import android.app.AlertDialog
import android.widget.Toast
import java.io.File

object MediaPicker {
    interface PickCallback {
        fun onPicked(path: String)
    }

    /**
     * Lists the device's videos by file name; a pick hands on its path.
     */
    fun pickVideo(activity: Activity, callback: PickCallback) {
        MediaLoader.loadVideos(activity) { list ->
            if (list.isEmpty()) {
                Toast.makeText(activity, "暂无本地视频", Toast.LENGTH_SHORT).show()
            } else {
                AlertDialog.Builder(activity)
                    .setTitle("选择视频")
                    .setItems(list.map { File(it.path).name }.toTypedArray()) { _, which -> callback.onPicked(list[which].path) }
                    .show()
            }
        }
    }
}
