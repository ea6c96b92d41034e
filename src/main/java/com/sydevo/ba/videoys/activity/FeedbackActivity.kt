/*
 * Shows the feedback screen: the back button closes it, and submit shows a long thank-you toast
 * and then closes it, without reading any input in the code shown.
 */
package com.sydevo.ba.videoys.activity

import android.widget.Toast

import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.base.BaseActivity

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {

    override fun initViews() {
        topbar.setTitle("给点意见")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        submit.setOnClickListener {
            Toast.makeText(this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }
}
