/*
 * Base screen that sets the subclass's layout, then calls initViews and, if the screen is still
 * open, loadData, in that order. Back presses go through handleBack, so subclasses can hold the
 * screen open, and one tracked loading dialog can be shown and hidden.
 */
package com.sydevo.ba.videoys.base

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle

abstract class BaseActivity : Activity() {
    protected lateinit var mActivity: Activity
    private var loading: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    open fun initViews() {}

    open fun loadData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        setContentView(getLayoutId())
        initViews()
        // A screen that closed itself in initViews (a bad path) loads nothing.
        if (!isFinishing) loadData()
    }

    override fun onBackPressed() {
        handleBack()
    }

    open fun handleBack() {
        finish()
    }

    fun showLoading(text: String) {
        // Any earlier dialog is dismissed first, so at most one is tracked.
        hideLoading()
        // Indeterminate and not cancelable, so only hideLoading closes it.
        loading = ProgressDialog.show(this, null, text, true, false)
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }
}
