// Stand-in for QMUI's QMUIEmptyView: a loading spinner, a title, a detail line and one button.
package com.qmuiteam.qmui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class QMUIEmptyView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val loadingView = ProgressBar(context)
    private val titleView = TextView(context)
    private val detailView = TextView(context)
    private val button = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        titleView.textSize = 16f
        for (view in listOf(loadingView, titleView, detailView, button)) addView(view)
        hide()
    }

    fun show(loading: Boolean, title: String?, detail: String?, buttonText: String?, listener: OnClickListener?) {
        loadingView.visibility = if (loading) VISIBLE else GONE
        setText(titleView, title)
        setText(detailView, detail)
        setText(button, buttonText)
        button.setOnClickListener(listener)
        visibility = VISIBLE
    }

    fun show(title: String?, detail: String?) = show(false, title, detail, null, null)

    /**
     * Unlike QMUI's hide, which also clears the title, detail and button, this keeps their text.
     */
    fun hide() {
        loadingView.visibility = GONE
        visibility = GONE
    }

    /**
     * Also needs the view itself to be visible; QMUI checks only the spinner.
     */
    fun isLoading() = visibility == VISIBLE && loadingView.visibility == VISIBLE

    private fun setText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
