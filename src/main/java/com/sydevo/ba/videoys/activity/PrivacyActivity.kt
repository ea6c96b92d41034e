/*
 * Shows one of three bundled HTML pages in a WebView, picked by the int "type" extra, and sets a
 * matching title. JavaScript is enabled so that, whenever a page finishes loading, the activity
 * calls three page functions to fill in the company name, the app name and a contact. Each script
 * result goes to one of the callback objects. The client is set before loadUrl so that it already
 * handles the first load.
 */
package com.sydevo.ba.videoys.activity

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.ViewIds
import com.sydevo.ba.videoys.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class PrivacyActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            if (context == null) return
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // Defaults to 0 when the extra is missing, which selects the privacy policy page.
        val type = intent.getIntExtra("type", 0)
        findViewById<WebView>(ViewIds.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(ViewIds.webView).webViewClient = object : WebViewClient() {
            // Runs after each finished page load; the three scripts are only sent, and their
            // results go to the callbacks.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<WebView>(ViewIds.webView).evaluateJavascript(
                    "setCompany('" + getString(R.string.companyname) + "')",
                    PrivacyCompanyScriptCallback
                )
                findViewById<WebView>(ViewIds.webView).evaluateJavascript(
                    "textModify('" + getString(R.string.app_name) + "')",
                    PrivacyAppNameScriptCallback
                )
                findViewById<WebView>(ViewIds.webView).evaluateJavascript("setQQ('contact@mail.example')",
                    PrivacyQqScriptCallback)
            }
        }
        // Only 2 and 0 have their own pages; any other value, such as 1, shows the user agreement.
        when (type) {
            2 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("购买须知")
                findViewById<WebView>(ViewIds.webView).loadUrl("file:///android_asset/vip.html")
            }
            0 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("隐私政策")
                findViewById<WebView>(ViewIds.webView).loadUrl("file:///android_asset/privacy_policy.html")
            }
            else -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("用户协议")
                findViewById<WebView>(ViewIds.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
        }

    }
}
