// Stand-in for the adapter library's item click listener.
package com.chad.library.a.a.c

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

fun interface d_2 {
    fun a(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
