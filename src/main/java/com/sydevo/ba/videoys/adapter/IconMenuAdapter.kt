package com.sydevo.ba.videoys.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydevo.ba.videoys.R

/**
 * One row per icon resource, the image filling the row.
 */
class IconMenuAdapter(data: MutableList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_icon_menu, data) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_icon, item)
    }
}
