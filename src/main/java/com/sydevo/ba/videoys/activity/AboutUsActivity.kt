/*
 * Shows a static about screen: a top bar with a title and a back button, plus a version label.
 * Views are looked up by id on every property access, so they resolve only after the activity's
 * layout from getLayoutId is in place.
 */
package com.sydevo.ba.videoys.activity

import android.annotation.SuppressLint
import android.widget.TextView
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.ViewIds
import com.sydevo.ba.videoys.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class AboutUsActivity : BaseActivity() {

    private val topBar: QMUITopBarLayout
        get() = findViewById(ViewIds.topBar)

    private val tvAppVersion: TextView
        get() = findViewById(ViewIds.tvAppVersion)

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        topBar.apply {
            setTitle("关于我们")
            // The view returned by addLeftBackImageButton() acts as the back button and triggers the normal back
            // handling.
            addLeftBackImageButton().setOnClickListener { onBackPressed() }
        }
        // The version text is a fixed string, not read from the installed package.
        tvAppVersion.text = "V1.0"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

}
