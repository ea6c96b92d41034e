/*
 * Lists local videos in a four-column grid backed by MediaAdapter and filled from
 * MediaLoader.loadVideos. Loading starts either from loadData, when k_2.d(this, f_2.a.a) returns
 * true, or from the a callback when isAllGranted is true. Any denial shows a prompt whose button
 * calls k_2.m. Tapping a cell passes that item's path to l0.a(this).b.
 */
package com.sydevo.ba.videoys.activity

import androidx.recyclerview.widget.GridLayoutManager

import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.adapter.MediaAdapter
import com.sydevo.ba.videoys.base.BaseActivity
import com.sydevo.ba.videoys.util.MediaLoader
import com.luck.picture.lib.l0

import h.b.a.e_2
import h.b.a.f_2
import h.b.a.k_2

import kotlinx.android.synthetic.main.activity_local_video.*

class LocalVideoActivity : BaseActivity() {
    private lateinit var adapter: MediaAdapter

    private fun loadLocalVideos() {
        MediaLoader.loadVideos(this) { videoList ->
            adapter.K(videoList)
            // The item count is read after K has taken the new list, so an empty result shows the
            // empty message instead of an empty grid.
            if (adapter.itemCount > 0) {
                empty_local.hide()
            } else {
                empty_local.show("暂无本地视频", "")
            }
        }
    }

    private fun showPermissionPrompt() {
        empty_local.show(false, "未授予相关权限，无法访问本地视频", "", "去授权") {
            k_2.m(this, f_2.a.a)
        }
    }

    override fun initViews() {
        topbar.setTitle("本地视频")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        adapter = MediaAdapter(ArrayList())
        adapter.O { _, _, position ->
            l0.a(this).b(adapter.getItem(position).path)
        }
        // Four columns per row.
        recycler_local_video.layoutManager = GridLayoutManager(this, 4)
        recycler_local_video.adapter = adapter
        val permissionHelper = k_2.n(this)
        permissionHelper.h(f_2.a.a)
        permissionHelper.i(object : e_2 {
            // Unlike the extraction screen, a full grant here loads the videos directly.
            override fun a(grantedPermissions: List<String>?, isAllGranted: Boolean) {
                if (isAllGranted) {
                    loadLocalVideos()
                } else {
                    showPermissionPrompt()
                }
            }

            override fun b(deniedPermissions: List<String>?, isAllNeverAsk: Boolean) {
                showPermissionPrompt()
            }
        })
    }

    override fun loadData() {
        super.loadData()
        if (k_2.d(this, f_2.a.a)) {
            empty_local.show(true, "正在加载...", "", "", null)
            loadLocalVideos()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_video
    }
}
