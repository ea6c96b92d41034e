/*
 * Inflates a layout with this group supplying layout parameters, without attaching the view.
 */
package com.chad.library.a.a.f

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.getItemView(layoutResId: Int): View {
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
