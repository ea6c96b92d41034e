// Stand-in for the video effect renderer's fill modes.
package com.marvhong.videoeffect

enum class a {
    PRESERVE_ASPECT_FIT
}
