// Stand-in for the cropper's ratio list: a tap selects a ratio, colours it and tells the listener.
package com.edmodo.cropper.g

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class b : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface a {
        fun a(model: com.edmodo.cropper.i.a)
    }

    private val models = listOf(
        com.edmodo.cropper.i.a("自由", 0, 0, false),
        com.edmodo.cropper.i.a("1:1", 1, 1, true),
        com.edmodo.cropper.i.a("3:4", 3, 4, true),
        com.edmodo.cropper.i.a("4:3", 4, 3, true),
        com.edmodo.cropper.i.a("9:16", 9, 16, true),
        com.edmodo.cropper.i.a("16:9", 16, 9, true)
    )
    private var selected = 0
    private var selectedColor = Color.BLACK
    private var listener: a? = null

    fun g(color: Int) {
        selectedColor = color
    }

    fun h(listener: a) {
        this.listener = listener
    }

    override fun getItemCount() = models.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(parent.context)
        view.setPadding(32, 24, 32, 24)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as TextView
        view.text = models[position].name
        view.setTextColor(if (position == selected) selectedColor else Color.DKGRAY)
        view.setOnClickListener {
            notifyItemChanged(selected)
            selected = holder.adapterPosition
            notifyItemChanged(selected)
            listener?.a(models[selected])
        }
    }
}
