// Stand-in for the cropper's ratio model: a name, the ratio, and whether it is fixed.
package com.edmodo.cropper.i

class a(val name: String, private val x: Int, private val y: Int, private val fixed: Boolean) {
    fun a() = x

    fun b() = y

    fun e() = fixed
}
