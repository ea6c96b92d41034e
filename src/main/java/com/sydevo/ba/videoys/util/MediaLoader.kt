/*
 * Builds lists of media models, either from the system media store (all videos, newest added
 * first) or from one folder filtered by extension and sorted by last-modified time, newest first.
 * Each list goes to the callback synchronously, before the load method returns. Also asks the
 * media scanner to index a saved file and formats milliseconds or seconds as minutes and seconds.
 */
package com.sydevo.ba.videoys.util

import android.content.Context
import android.media.MediaScannerConnection
import android.provider.MediaStore
import com.sydevo.ba.videoys.entity.MediaModel
import java.io.File
import java.util.Locale

/**
 * Lists media files. Loading runs on the caller's (main) thread, which then gets the list.
 */
object MediaLoader {
    fun interface Callback {
        fun onLoaded(list: ArrayList<MediaModel>)
    }

    /**
     * Matched against the lowercased extension, so entries must be lowercase; a file with no
     * extension never matches.
     */
    private val VIDEO_TYPES = setOf("mp4", "3gp", "mkv", "mov", "avi", "flv", "webm")
    private val AUDIO_TYPES = setOf("mp3", "m4a", "aac", "wav", "amr", "ogg", "flac")

    /**
     * The device's videos, newest first.
     */
    fun loadVideos(context: Context, callback: Callback) {
        val list = ArrayList<MediaModel>()
        // Only the DATA column is requested, so column 0 is the path; a null cursor leaves the
        // list empty, and it is still passed to the callback.
        context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DATA),
            null, null, MediaStore.Video.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Flag 2 marks video, as in the model.
                list.add(MediaModel(cursor.getString(0), 2))
            }
        }
        callback.onLoaded(list)
    }

    fun loadVideos(context: Context, path: String, callback: Callback) {
        callback.onLoaded(listFolder(path, VIDEO_TYPES, 2))
    }

    fun loadAudios(context: Context, path: String, callback: Callback) {
        callback.onLoaded(listFolder(path, AUDIO_TYPES, 1))
    }

    private fun listFolder(path: String, types: Set<String>, flag: Int): ArrayList<MediaModel> {
        // listFiles returns null for a missing or unreadable folder; orEmpty turns that into an
        // empty list.
        val files = File(path).listFiles { file -> file.extension.lowercase(Locale.US) in types }.orEmpty()
        return files.sortedByDescending { it.lastModified() }.mapTo(ArrayList()) { MediaModel(it.absolutePath, flag) }
    }

    /**
     * Fire-and-forget: no client or completion listener is passed.
     */
    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /**
     * Milliseconds as "mm:ss".
     */
    fun formatTime(ms: Int): String {
        val seconds = ms / 1000
        // Minutes do not roll into hours: 3,600,000 ms gives 60:00, and 999 ms truncates to 00:00.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * The prefix and the length from start to end, both in seconds, as "mm:ss".
     */
    fun formatDuration(prefix: String, end: Int, start: Int): String = prefix + formatTime((end - start) * 1000)
}
