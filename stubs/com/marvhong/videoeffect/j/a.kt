// Stand-in for the video effect renderer's filters: each filter type as an ffmpeg filter expression.
package com.marvhong.videoeffect.j

object a {
    private val FILTERS = listOf(
        "null",
        "hue=s=0",
        "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131",
        "negate"
    )

    /** The filter of the shared config's type. */
    fun c() = FILTERS[com.marvhong.videoeffect.l.a.a().type]
}
