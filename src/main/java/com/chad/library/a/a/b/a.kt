/*
 * Builds a fade-in for a view: one linear 300 ms animator taking alpha from the constructor's
 * starting value (default 0) up to fully opaque.
 */
package com.chad.library.a.a.b

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 透明度变化动画
 */
class a @JvmOverloads constructor(
    private val a: Float = 0f
) : b {

    override fun a(view: View): Array<Animator> {
        val alpha = ObjectAnimator.ofFloat(view, "alpha", a, 1f)
        alpha.duration = 300
        alpha.interpolator = LinearInterpolator()
        return arrayOf(alpha)
    }

}
