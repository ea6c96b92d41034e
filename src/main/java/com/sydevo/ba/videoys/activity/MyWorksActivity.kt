/*
 * Shows the works list on a screen of its own: a top bar with a back button and a two-column grid
 * of media loaded from the app's video and audio paths. initViews sets up the adapter and its
 * click routing, then issues a request through k_2.n; its callback either loads the list or shows
 * a prompt with a retry button. loadData loads separately when k_2.d already passes, showing a
 * loading state first. loadMedia chains the video and audio loads, so refreshEmptyView runs only
 * after both have reached the adapter.
 */
package com.sydevo.ba.videoys.activity

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydevo.ba.videoys.App
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.ViewIds
import com.sydevo.ba.videoys.adapter.MediaAdapter
import com.sydevo.ba.videoys.base.BaseActivity
import com.sydevo.ba.videoys.entity.MediaModel
import com.sydevo.ba.videoys.util.MediaLoader
import com.luck.picture.lib.l0
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import h.b.a.e_2
import h.b.a.f_2
import h.b.a.k_2

class MyWorksActivity : BaseActivity() {

    // ---- Data ----
    private lateinit var myWorksAdapter: MediaAdapter

    /**
     * Created on first use by getCachedView; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId() = R.layout.activity_my_works

    override fun initViews() {
        getCachedView<QMUITopBarLayout>(ViewIds.top_bar).setTitle("我的作品")
        getCachedView<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        // list
        myWorksAdapter = MediaAdapter(mutableListOf())
        // Routed by flag: 1 opens the audio preview, 2 hands the path to l0.a(this).b, and other
        // flags are ignored.
        myWorksAdapter.O { _, _, position ->
            val model = myWorksAdapter.getItem(position)
            when (model.flag) {
                1 -> { // audio
                    PreviewAudioActivity.start(this, model.path)
                }
                2 -> { // video
                    l0.a(this).b(model.path)
                }
            }
        }
        getCachedView<RecyclerView>(ViewIds.recycler_my_work).layoutManager = GridLayoutManager(this, 2)
        getCachedView<RecyclerView>(ViewIds.recycler_my_work).adapter = myWorksAdapter
        // Here the request is built once in initViews, not on each resume as in MainActivity, so
        // coming back to this screen does not repeat it.
        val permissionRequest = k_2.n(this)
        permissionRequest.h(f_2.a.a)
        permissionRequest.i(object : e_2 {
            override fun a(perms: MutableList<String>?, all: Boolean) {
                // A true all starts loading; a false all, like the b callback, replaces the list
                // area with the retry prompt.
                if (all) {
                    loadMedia()
                } else {
                    showPermissionRequest()
                }
            }

            override fun b(perms: MutableList<String>?, never: Boolean) {
                super.b(perms, never)
                showPermissionRequest()
            }
        })
    }

    override fun loadData() {
        super.loadData()
        // When the check already passes, the loading state is shown and loading starts without
        // waiting for the request callback in initViews.
        if (k_2.d(this, f_2.a.a)) {
            getCachedView<QMUIEmptyView>(ViewIds.empty_view).show(true, "正在加载...", null, null, null)
            loadMedia()
        }
    }

    /**
     * Shows a prompt with a button to request the storage permission again
     */
    private fun showPermissionRequest() {
        // Shows a message that is not in the loading state, with a button whose action runs k_2.m
        // with the same f_2.a.a value.
        getCachedView<QMUIEmptyView>(ViewIds.empty_view).show(
            false,
            "未授予访问存储权限，无法查看我的作品",
            null,
            "去授权"
        ) { k_2.m(this, f_2.a.a) }
    }

    private fun loadMedia() {
        // init data
        MediaLoader.loadVideos(this, App.getContext().getVideoPath(), object : MediaLoader.Callback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                myWorksAdapter.K(list)
                // Started only from the video callback, so the audio load runs after the video
                // list has been handed to K.
                MediaLoader.loadAudios(this@MyWorksActivity, App.getContext().getAudioPath(), object : MediaLoader.Callback {
                    override fun onLoaded(audios: ArrayList<MediaModel>) {
                        myWorksAdapter.e(audios)
                        refreshEmptyView()
                    }
                })
            }
        })
    }

    private fun refreshEmptyView() {
        // Any positive count hides the view and clears the loading state; zero shows the no-works
        // text with an empty detail string.
        if (myWorksAdapter.getItemCount() > 0) {
            getCachedView<QMUIEmptyView>(ViewIds.empty_view).hide()
        } else {
            getCachedView<QMUIEmptyView>(ViewIds.empty_view).show("您还没有作品哦~", "")
        }
    }

    // Finds a view by id and keeps it for later lookups
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A missing or null entry leads to a fresh findViewById, so an id absent from the layout
        // is searched again on each call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        // The cast is unchecked: the type argument given by the caller must match the real class
        // of the view.
        return view as T
    }
}
