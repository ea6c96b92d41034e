// Stand-in for the adapter library's view holder: finds an item's views and sets them.
package com.chad.library.adapter.base.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence) = apply { getView<TextView>(id).text = text }

    fun setTextColor(id: Int, color: Int) = apply { getView<TextView>(id).setTextColor(color) }

    fun setImageResource(id: Int, resId: Int) = apply { getView<ImageView>(id).setImageResource(resId) }
}
