// Stand-in for the adapter library's BaseQuickAdapter, on the served RecyclerView: items from a
// layout, item clicks, and a fade-in the first time each item is shown.
package com.chad.library.adapter.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.a.a.c.d_2
import com.chad.library.a.a.f.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(private val layoutResId: Int, data: MutableList<T>? = null) :
    RecyclerView.Adapter<VH>() {
    val data: MutableList<T> = data ?: ArrayList()
    private var onItemClickListener: d_2? = null
    private val animation = com.chad.library.a.a.b.a()
    private var lastAnimatedPosition = -1

    protected abstract fun convert(holder: VH, item: T)

    override fun getItemCount() = data.size

    fun getItem(position: Int): T = data[position]

    /** Sets the item click listener. */
    fun O(listener: d_2?) {
        onItemClickListener = listener
    }

    /** Replaces the data. */
    fun K(list: Collection<T>?) {
        data.clear()
        if (list != null) data.addAll(list)
        lastAnimatedPosition = -1
        notifyDataSetChanged()
    }

    /** Appends data. */
    fun e(list: Collection<T>) {
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Every holder here is a plain BaseViewHolder cast to VH, whereas the library builds the
        // VH subclass itself.
        val holder = BaseViewHolder(parent.getItemView(layoutResId))
        holder.itemView.setOnClickListener { view ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.a(this, view, position)
        }
        return holder as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) = convert(holder, data[position])

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // The animators start here with no switch, whereas the library animates items only when
        // enabled, which is off by default.
        if (holder.layoutPosition > lastAnimatedPosition) {
            lastAnimatedPosition = holder.layoutPosition
            animation.a(holder.itemView).forEach { it.start() }
        }
    }
}
