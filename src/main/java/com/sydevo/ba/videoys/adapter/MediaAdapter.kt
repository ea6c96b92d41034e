/*
 * Binds media models to rows that show a type label and a file name; flag 1 gives the audio label
 * and any other flag the video label.
 */
package com.sydevo.ba.videoys.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.entity.MediaModel
import java.io.File

class MediaAdapter(data: MutableList<MediaModel>) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_media, data) {
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        holder.setText(R.id.tv_type, if (item.flag == 1) "音频" else "视频")
        // Only the last path segment is shown, not the folder.
        holder.setText(R.id.tv_name, File(item.path).name)
    }
}
