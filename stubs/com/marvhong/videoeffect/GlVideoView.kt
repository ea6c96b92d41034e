// Stand-in for the video effect renderer's preview view, which is not rebuilt: a plain view that
// hands out a surface at once and keeps the filter it is given.
package com.marvhong.videoeffect

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.View

class GlVideoView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var filter: String? = null

    fun b(callback: c) {
        callback.a(SurfaceTexture(0))
    }

    fun setFilter(filter: String) {
        this.filter = filter
    }
}
