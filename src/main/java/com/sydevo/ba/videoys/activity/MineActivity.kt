/*
 * Shows the user center: a top bar with a back button and a vertical list built from four menu
 * icons, where each tap is routed by its position. Positions 0 and 2 start the feedback and about
 * screens, while 1 and 3 both open PrivacyActivity, passing 0 and 1. Views come from
 * getCachedView, which keeps each lookup in viewCache.
 */
package com.sydevo.ba.videoys.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.ViewIds
import com.sydevo.ba.videoys.adapter.IconMenuAdapter
import com.sydevo.ba.videoys.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class MineActivity : BaseActivity() {

    /**
     * Filled on demand by getCachedView, keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId() = R.layout.activity_mine

    override fun initViews() {
        getCachedView<QMUITopBarLayout>(ViewIds.top_bar).setTitle("个人中心")
        getCachedView<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        // The order of these icons fixes the positions the click handler below relies on, so
        // reordering them means changing the when branches too.
        val icons = mutableListOf<Int>()
        icons.add(R.mipmap.icon_set_feedback)
        icons.add(R.mipmap.icon_set_privacy_policy)
        icons.add(R.mipmap.icon_set_about_us)
        icons.add(R.mipmap.icon_set_user_agreement)

        val adapter = IconMenuAdapter(icons)
        // Positions outside 0 to 3 match no branch and do nothing.
        adapter.O { _, _, position ->
            when (position) {
                0 -> { // feedback
                    startActivity<FeedbackActivity>()
                }

                1 -> { // privacy policy
                    PrivacyActivity.start(this, 0)
                }

                2 -> { // about us
                    startActivity<AboutUsActivity>()
                }

                3 -> { // user agreement
                    PrivacyActivity.start(this, 1)
                }
            }
        }
        getCachedView<RecyclerView>(ViewIds.recycler_mine).layoutManager = LinearLayoutManager(this)
        getCachedView<RecyclerView>(ViewIds.recycler_mine).adapter = adapter
    }

    // Finds a view by id and keeps it for later lookups
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }
}
