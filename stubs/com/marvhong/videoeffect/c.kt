// Stand-in for the video effect renderer's surface callback.
package com.marvhong.videoeffect

import android.graphics.SurfaceTexture

interface c {
    fun a(surfaceTexture: SurfaceTexture?)
}
