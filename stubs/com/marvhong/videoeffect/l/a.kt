// Stand-in for the video effect renderer's shared config: the filter type chosen.
package com.marvhong.videoeffect.l

object a {
    var type = 0
        private set

    fun a() = this

    fun c(type: Int) {
        this.type = type
    }
}
