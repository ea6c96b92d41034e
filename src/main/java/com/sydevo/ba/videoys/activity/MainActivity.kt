/*
 * Drives the home screen: four tool buttons, a user center button, and a two-column grid of media
 * loaded from the app's video and audio paths. initViews wires each tool button to set mode and
 * call openSelectedTool, which either starts a screen directly or first asks MediaPicker for a
 * video path. loadData and onResume gate loading on k_2.d(this, f_2.a.a), and onResume also builds
 * a request through k_2.n whose callback loads or shows a retry prompt. loadMedia chains the video
 * and audio loads before refreshEmptyView decides what the empty view shows.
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
import com.sydevo.ba.videoys.util.MediaPicker
import com.luck.picture.lib.l0
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import h.b.a.e_2
import h.b.a.f_2
import h.b.a.k_2
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {
    // ---- Data ----
    private lateinit var myWorksAdapter: MediaAdapter

    // ---- Selected tool ----
    private var mode = -1

    /**
     * Created on first use by getCachedView; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        // Sets the fade animations for the transition that brings this screen in.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        // user center button
        getCachedView<QMUIAlphaImageButton>(ViewIds.btn_mine).setOnClickListener {
            startActivity<MineActivity>()
        }

        // Local video tool
        getCachedView<QMUIAlphaImageButton>(ViewIds.btn_local_video).setOnClickListener {
            // mode stays -1 until one of these four buttons is tapped; openSelectedTool reads it,
            // and a value outside 0 to 3 opens nothing.
            mode = 0
            openSelectedTool()
        }

        // Crop tool
        getCachedView<QMUIAlphaImageButton>(ViewIds.btn_crop).setOnClickListener {
            mode = 1
            openSelectedTool()
        }

        // Compression tool
        getCachedView<QMUIAlphaImageButton>(ViewIds.btn_compress).setOnClickListener {
            mode = 2
            openSelectedTool()
        }

        // Extract audio tool
        getCachedView<QMUIAlphaImageButton>(ViewIds.btn_extract_audio).setOnClickListener {
            mode = 3
            openSelectedTool()
        }

        // list
        myWorksAdapter = MediaAdapter(mutableListOf())
        // Clicks are routed by the item's flag: 1 opens the audio preview, 2 passes the path to
        // l0.a(this).b, and any other flag does nothing.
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
        // The adapter starts empty and is filled only later, by loadMedia.
        getCachedView<RecyclerView>(ViewIds.list).layoutManager = GridLayoutManager(this, 2)
        getCachedView<RecyclerView>(ViewIds.list).adapter = myWorksAdapter
    }

    override fun loadData() {
        super.loadData()
        // Loads here only when the k_2.d check passes; otherwise the grid stays empty until the
        // request callback in onResume calls loadMedia.
        if (k_2.d(this, f_2.a.a)) {
            getCachedView<QMUIEmptyView>(ViewIds.empty_view).show(true, "正在加载...", null, null, null)
            loadMedia()
        }
    }

    // True once the system has been asked, so that a refusal is not asked again on every resume.
    private var permissionAsked = false

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once. Returning from the settings screen after granting
        // storage access therefore loads the list again; a refusal keeps the prompt.
        if (permissionAsked && !k_2.d(this, f_2.a.a)) return
        // Reached on the first resume, or on a later one when k_2.d passes, so in both cases the
        // request below is built again.
        permissionAsked = true
        val permissionRequest = k_2.n(this)
        permissionRequest.h(f_2.a.a)
        permissionRequest.i(object : e_2 {
            override fun a(perms: MutableList<String>?, all: Boolean) {
                // A true all starts loading; a false all, like the b callback, puts the retry
                // prompt into the empty view.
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

    /**
     * Shows a prompt with a button to request the storage permission again
     */
    private fun showPermissionRequest() {
        // The action button runs k_2.m with the same f_2.a.a value that loadData and onResume
        // check.
        getCachedView<QMUIEmptyView>(ViewIds.empty_view).show(
            false,
            "未授予访问存储权限，无法查看我的作品",
            null,
            "去授权"
        ) { k_2.m(this, f_2.a.a) }
    }

    /**
     * The audio load starts only inside the video callback, so refreshEmptyView runs once, after
     * both lists have reached the adapter.
     */
    private fun loadMedia() {
        // init data
        MediaLoader.loadVideos(this, App.getContext().getVideoPath(), object : MediaLoader.Callback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                myWorksAdapter.K(list)
                MediaLoader.loadAudios(this@MainActivity, App.getContext().getAudioPath(), object : MediaLoader.Callback {
                    override fun onLoaded(audios: ArrayList<MediaModel>) {
                        myWorksAdapter.e(audios)
                        refreshEmptyView()
                    }
                })
            }
        })
    }

    private fun refreshEmptyView() {
        // Any positive count hides the view, which also clears the loading state set in loadData;
        // zero shows the no-works text with an empty detail string.
        if (myWorksAdapter.getItemCount() > 0) {
            getCachedView<QMUIEmptyView>(ViewIds.empty_view).hide()
        } else {
            getCachedView<QMUIEmptyView>(ViewIds.empty_view).show("您还没有作品哦~", "")
        }
    }

    private fun openSelectedTool() {
        // Mode 0 starts LocalVideoActivity at once; modes 1 to 3 open their screen only from
        // onPicked, so nothing opens unless MediaPicker delivers a path.
        when (mode) {
            0 -> // local video
                startActivity<LocalVideoActivity>()

            1 -> { // crop
                MediaPicker.pickVideo(mActivity, object : MediaPicker.PickCallback {
                    override fun onPicked(path: String) {
                        CropActivity.start(mActivity, path)
                    }
                })
            }

            2 -> { // compression
                MediaPicker.pickVideo(mActivity, object : MediaPicker.PickCallback {
                    override fun onPicked(path: String) {
                        CompressActivity.start(mActivity, path)
                    }
                })
            }

            3 -> { // extract audio
                MediaPicker.pickVideo(mActivity, object : MediaPicker.PickCallback {
                    override fun onPicked(path: String) {
                        ExtractionAudioActivity.start(mActivity, path)
                    }
                })
            }
        }
    }

    // Finds a view by id and keeps it for later lookups
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A missing or null entry leads to a fresh findViewById, so an id absent from the layout
        // is searched again on every call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        // The cast is unchecked: the type argument given by the caller must match the real class
        // of the view.
        return view as T
    }
}
