// Stand-in for the picture library's video player: hands the file to the system's video viewer.
package com.luck.picture.lib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File

class l0 private constructor(private val activity: Activity) {
    companion object {
        fun a(activity: Activity) = l0(activity)
    }

    fun b(path: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(path)), "video/*"))
    }
}
