package com.sydevo.ba.videoys.activity

import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.base.BaseActivity
import com.sydevo.ba.videoys.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun initViews() {
        // Goes straight on when the privacy dialog is not shown
        if (PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                // Every path ends in finish(), so this screen never stays on the back stack.
                override fun onPositiveClick() {
                    startActivity<MainActivity>()
                    finish()
                }

                // Declining closes this screen without ever starting MainActivity.
                override fun onNegtiveClick() {
                    finish()
                }
            }).not()) {
            startActivity<MainActivity>()
            finish()
        }
    }
}
