package com.sydevo.ba.videoys.entity

import android.content.Context
import com.sydevo.ba.videoys.R

/**
 * A video filter by name; its type is its index in the filter list, 0 for none.
 */
class FilterModel(val name: String, private val type: Int) {
    fun getType() = type

    companion object {
        fun getModels(context: Context): MutableList<FilterModel> =
            context.resources.getStringArray(R.array.filter_names)
                .mapIndexed { type, name -> FilterModel(name, type) }.toMutableList()
    }
}
