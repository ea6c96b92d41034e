// Stand-in for the adapter library's item animation: the animators to run on an item view.
package com.chad.library.a.a.b

import android.animation.Animator
import android.view.View

interface b {
    fun a(view: View): Array<Animator>
}
