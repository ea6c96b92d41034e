/*
 * Robolectric tests for the screens reached from MineActivity: its four list rows, the feedback
 * form, the about page and the policy pages. Each test builds its activity with setup(), which
 * brings it to the resumed, visible state before any view is read. The policy test swaps in
 * RecordingWebView, fires the page-finished callback by hand and compares every script the page
 * ran.
 */
package com.sydevo.ba.videoys

import android.content.Intent
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydevo.ba.videoys.activity.AboutUsActivity
import com.sydevo.ba.videoys.activity.FeedbackActivity
import com.sydevo.ba.videoys.activity.MineActivity
import com.sydevo.ba.videoys.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @Test
    fun rowsOpenTheirScreens() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        val rows = mine.findViewById<RecyclerView>(R.id.recycler_mine)
        // Rows 0 to 3 are clicked in turn, and each started intent is reduced to its short class
        // name and its "type" extra, which is -1 when the intent has none.
        val opened = (0..3).map {
            Host.item(rows, it).performClick()
            // nextStartedActivity removes the intent it returns, so each pass reads only the
            // intent that its own click started.
            shadowOf(mine).nextStartedActivity.let { intent -> intent.component!!.shortClassName to intent.getIntExtra("type", -1) }
        }
        // Both policy rows open PrivacyActivity and differ only by type: 0 from the second row and
        // 1 from the fourth. The short names start with a dot because the activities sit under the
        // app's package.
        assertEquals(
            listOf(".activity.FeedbackActivity" to -1, ".activity.PrivacyActivity" to 0, ".activity.AboutUsActivity" to -1, ".activity.PrivacyActivity" to 1),
            opened
        )
    }

    @Test
    fun feedbackSubmitThanksAndCloses() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<TextView>(R.id.submit).performClick()
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun aboutShowsVersion() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("V1.0", about.findViewById<TextView>(R.id.tvAppVersion).text)
    }

    /** Keeps every script run in a page, where ShadowWebView keeps the last. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Filled in call order. Each loop pass builds a new activity and WebView, so each pass
         * starts with an empty list.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
        }
    }

    @Test
    @Config(shadows = [RecordingWebView::class])
    fun policyPagesLoadAndFillIn() {
        val pages = listOf("隐私政策" to "privacy_policy.html", "用户协议" to "user_agreement.html", "购买须知" to "vip.html")
        // withIndex gives each pair its position, which is sent as the "type" extra: 0 for the
        // privacy policy, 1 for the user agreement and 2 for the purchase notes.
        for ((type, page) in pages.withIndex()) {
            val intent = Intent(App.getContext(), PrivacyActivity::class.java).putExtra("type", type)
            val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
            assertTrue(Host.texts(privacy.window.decorView).contains(page.first))
            val web = privacy.findViewById<WebView>(R.id.webView)
            val shadow = Shadow.extract<RecordingWebView>(web)
            assertEquals("file:///android_asset/${page.second}", shadow.lastLoadedUrl)
            assertTrue(App.getContext().assets.open(page.second).reader().readText().contains("<script src=\"page.js\">"))
            // ShadowWebView loads nothing, so the activity's WebViewClient is told by hand that
            // the page has finished. That call is what makes it run the scripts checked next.
            shadow.webViewClient.onPageFinished(web, shadow.lastLoadedUrl)
            // Every type must produce exactly these three calls, in this order.
            assertEquals(listOf("setCompany('视频工具工作室')", "textModify('视频工具')", "setQQ('contact@mail.example')"), shadow.scripts)
        }
        val script = App.getContext().assets.open("page.js").reader().readText()
        // Each function the scripts call must be defined in page.js, which every page loads.
        for (function in listOf("setCompany(", "textModify(", "setQQ(")) assertTrue(script.contains("function $function"))
    }
}
