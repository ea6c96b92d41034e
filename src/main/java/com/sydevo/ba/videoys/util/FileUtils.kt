package com.sydevo.ba.videoys.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtils {
    /**
     * A name made of the current time down to the millisecond, so two files saved in one job differ.
     */
    fun createTimeName(): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())

    fun deleteFile(path: String) {
        File(path).delete()
    }

    fun getFileSize(file: File): Long = file.length()

    fun formatFileSize(file: File): String {
        val size = getFileSize(file).toDouble()
        return when {
            size < 1024 -> "${size.toLong()}B"
            size < 1024 * 1024 -> String.format(Locale.US, "%.1fKB", size / 1024)
            size < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.1fMB", size / 1024 / 1024)
            else -> String.format(Locale.US, "%.1fGB", size / 1024 / 1024 / 1024)
        }
    }
}
