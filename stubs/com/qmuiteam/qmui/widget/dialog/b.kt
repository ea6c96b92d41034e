// Stand-in for QMUI's dialog: b.a is its message dialog builder.
package com.qmuiteam.qmui.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class b {
    class a(context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun z(message: CharSequence): a {
            builder.setMessage(message)
            return this
        }

        fun c(text: CharSequence, listener: DialogInterface.OnClickListener): a {
            builder.setPositiveButton(text, listener)
            return this
        }

        /**
         * Shows a platform AlertDialog, whereas QMUI's builder shows a QMUIDialog.
         */
        fun t(): AlertDialog = builder.show()
    }
}
