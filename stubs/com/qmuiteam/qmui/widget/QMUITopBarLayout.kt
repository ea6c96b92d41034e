// Stand-in for QMUI's QMUITopBarLayout: a bar with a centred title, a back button on the left and
// image buttons on the right.
package com.qmuiteam.qmui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class QMUITopBarLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val size = (56 * resources.displayMetrics.density).toInt()
    private val titleView = TextView(context)
    private val left = LinearLayout(context)
    private val right = LinearLayout(context)

    init {
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5))
        titleView.textSize = 18f
        titleView.setTextColor(Color.WHITE)
        addView(left, LayoutParams(WRAP_CONTENT, size, Gravity.START))
        addView(titleView, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        addView(right, LayoutParams(WRAP_CONTENT, size, Gravity.END))
    }

    fun setTitle(title: String): TextView {
        titleView.text = title
        return titleView
    }

    /**
     * Here the back button gets the system's media-previous icon and no id, whereas QMUI gives it
     * its own back icon and id.
     */
    fun addLeftBackImageButton() = addButton(left, android.R.drawable.ic_media_previous, NO_ID)

    fun addRightImageButton(drawableRes: Int, id: Int) = addButton(right, drawableRes, id)

    private fun addButton(side: LinearLayout, drawableRes: Int, id: Int): QMUIAlphaImageButton {
        val button = QMUIAlphaImageButton(context)
        button.id = id
        button.setImageResource(drawableRes)
        side.addView(button, LinearLayout.LayoutParams(size, size))
        return button
    }
}
