package com.sydevo.ba.videoys.entity

/**
 * One media file; flag 1 is audio, 2 is video.
 */
data class MediaModel(val path: String, val flag: Int)
