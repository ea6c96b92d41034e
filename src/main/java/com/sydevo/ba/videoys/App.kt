/*
 * Keeps the running application in a static field set in onCreate, so getContext works only after
 * that, and gives absolute paths of the app's video and audio folders, creating each on demand.
 */
package com.sydevo.ba.videoys

import android.app.Application
import java.io.File

typealias ViewIds = R.id

class App : Application() {
    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getContext(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun getVideoPath(): String = folder("video")

    fun getAudioPath(): String = folder("audio")

    private fun folder(name: String): String {
        val dir = File(getExternalFilesDir(null), name)
        dir.mkdirs()
        return dir.absolutePath
    }
}
