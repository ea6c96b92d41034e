/*
 * Binds filter models to rows and remembers one selected position. A change of selection redraws
 * only the old and the new row, and each bound row compares its item with the selected one to pick
 * its colour.
 */
package com.sydevo.ba.videoys.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.entity.FilterModel

/**
 * Filter names in a row; the selected one is drawn in the primary colour.
 */
class FilterAdapter(data: MutableList<FilterModel>) : BaseQuickAdapter<FilterModel, BaseViewHolder>(R.layout.item_filter, data) {
    private var selectedIndex = 0

    fun getSelectedIndex() = selectedIndex

    fun setSelectedIndex(index: Int) {
        // The old row is notified first so it loses the highlight; the index is used as given, so
        // it must lie within the list when rows are bound.
        notifyItemChanged(selectedIndex)
        selectedIndex = index
        notifyItemChanged(index)
    }

    override fun convert(holder: BaseViewHolder, item: FilterModel) {
        holder.setText(R.id.tv_filter, item.name)
        // Compared by identity, so only the exact object at the selected position is highlighted,
        // even if another model has the same name.
        val color = if (item === data[selectedIndex]) ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary) else Color.DKGRAY
        holder.setTextColor(R.id.tv_filter, color)
    }
}
