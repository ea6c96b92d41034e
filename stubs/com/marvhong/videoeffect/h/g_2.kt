// Stand-in for the video effect renderer's export: hands the filter on to the video editor's
// whole-command run. Fill mode and flags have no effect here.
package com.marvhong.videoeffect.h

import video.EditorListener
import video.VideoEditor

class g_2(private val src: String, private val dst: String) {
    interface b {
        fun a(progress: Double)
        fun b()
        fun c(exception: Exception)
    }

    private var filter = "null"
    private var listener: b? = null

    fun y(fillMode: com.marvhong.videoeffect.a) = this

    fun z(filter: String) = apply { this.filter = filter }

    fun G(flag: Boolean) = this

    fun A(flag: Boolean) = this

    fun B(flag: Boolean) = this

    fun F(listener: b) = apply { this.listener = listener }

    fun H() {
        VideoEditor.execCmd("-i $src -vf $filter $dst", 0, object : EditorListener {
            override fun onProgress(progress: Float) {
                listener?.a(progress.toDouble())
            }

            override fun onFailure() {
                listener?.c(RuntimeException("ffmpeg failed: $src"))
            }

            override fun onSuccess() {
                listener?.b()
            }
        })
    }
}
