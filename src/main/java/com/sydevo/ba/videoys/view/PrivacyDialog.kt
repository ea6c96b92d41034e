/*
 * Shows a non-cancelable consent dialog whose message holds two tappable links that open the
 * policy screen with type 0 or 1. Agreeing stores a flag in the app preferences before the
 * listener runs, so later calls return false and show nothing. Declining stores nothing, so the
 * dialog comes back next time.
 */
package com.sydevo.ba.videoys.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.activity.PrivacyActivity

/**
 * The consent dialog of the first launch; once agreed to, it is not shown again.
 */
object PrivacyDialog {
    private const val AGREED = "privacy_agreed"

    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    /**
     * Shows the dialog and returns true, or returns false when the user has agreed before.
     */
    fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
        val prefs = activity.getSharedPreferences("app", Context.MODE_PRIVATE)
        // Returning false means no dialog is shown and the listener is not called.
        if (prefs.getBoolean(AGREED, false)) return false
        val message = SpannableStringBuilder("请您仔细阅读")
        appendLink(message, activity, "《隐私政策》", 0)
        message.append("和")
        appendLink(message, activity, "《用户协议》", 1)
        message.append("，同意后开始使用。")
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                prefs.edit().putBoolean(AGREED, true).apply()
                // The flag is written before this call, so the listener already sees the agreement
                // stored.
                listener.onPositiveClick()
            }
            .setNegativeButton("不同意") { _, _ -> listener.onNegtiveClick() }
            .show()
        // The message view exists only after show(); without a link movement method the clickable
        // spans would ignore taps.
        dialog.findViewById<TextView>(android.R.id.message).movementMethod = LinkMovementMethod.getInstance()
        return true
    }

    private fun appendLink(message: SpannableStringBuilder, activity: Activity, text: String, type: Int) {
        // The span covers exactly the appended text; EXCLUSIVE_EXCLUSIVE keeps text appended next,
        // such as the following 和, out of the link.
        message.append(text, object : ClickableSpan() {
            override fun onClick(widget: View) = PrivacyActivity.start(activity, type)
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
