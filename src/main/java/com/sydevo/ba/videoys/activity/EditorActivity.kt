/*
 * Opens a video for cutting and filtering. A MediaPlayer renders looped playback onto the texture
 * that the GlVideoView callback hands over. The slice seek bar sets the cut range in whole
 * seconds, and the filter list applies a filter to the preview and records which entry is
 * selected. Saving first requests storage permissions, then cuts with VideoEditor. If a filter
 * other than index 0 is selected, that cut is passed through a second export. The processing flag
 * stays set across both passes and blocks back navigation until a pass ends.
 */
package com.sydevo.ba.videoys.activity

import android.Manifest
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.a.a.c.d_2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sydevo.ba.videoys.App
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.ViewIds
import com.sydevo.ba.videoys.adapter.FilterAdapter
import com.sydevo.ba.videoys.base.BaseActivity
import com.sydevo.ba.videoys.util.FileUtils
import com.sydevo.ba.videoys.util.MediaLoader
import com.sydevo.ba.videoys.util.PermissionUtils
import com.sydevo.ba.videoys.entity.FilterModel
import com.sydevo.ba.videoys.view.VideoSliceSeekBar
import com.luck.picture.lib.l0
import com.marvhong.videoeffect.GlVideoView
import com.marvhong.videoeffect.h.g_2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import video.EditorListener
import video.VideoEditor
import video.VideoSource
import java.io.File

class EditorActivity : BaseActivity() {

    /**
     * Assigned in initViews before initFilters runs, and setupPlayer reads it, so the player never
     * sees an unset path.
     */
    private lateinit var videoPath: String
    private val player = MediaPlayer()

    /**
     * Lets the prepared listener do its layout and seek bar setup only once, even if the player
     * prepares again.
     */
    private var ready: Boolean = false
    /**
     * Cut bounds are whole seconds, truncated from the seek bar's millisecond thumbs. Both stay 0
     * until the seek bar listener first fires.
     */
    private var cutStart = 0
    private var cutEnd = 0
    /**
     * Playback position saved in onPause and restored in onResume. It starts at 0.
     */
    private var pausePosition = 0

    /**
     * Set from the start of cutVideo until a cut or filter pass finishes or fails. While set,
     * handleBack refuses to leave.
     */
    private var processing = false

    private lateinit var filterAdapter: FilterAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_editor
    }

    override fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topBar.setTitle("视频编辑")
        topBar.addLeftBackImageButton().setOnClickListener { handleBack() }
        // cutVideo runs only from onGranted, so no cut starts without both storage permissions.
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener {
            PermissionUtils.requestPermissions(this@EditorActivity, object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    cutVideo()
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        val path = intent.getStringExtra("path")
        // An extra that is null, empty or points to a missing file ends the activity before any
        // player or filter setup.
        if (path == null || path.isEmpty() || !File(path).exists()) {
            Toast.makeText(this, "视频有误或不存在！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        videoPath = path
        // Called only after videoPath is assigned, because the texture callback registered here
        // leads to setupPlayer reading it.
        initFilters()
    }

    override fun onPause() {
        if (player.isPlaying) {
            // The position is captured before pausing so that onResume can seek back to the same
            // frame.
            pausePosition = player.currentPosition
            player.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Starts playback again from pausePosition whenever the player is not already playing.
        if (!player.isPlaying) {
            player.seekTo(pausePosition)
            player.start()
        }
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    override fun handleBack() {
        // A running cut or filter export keeps the user on this screen. The toast explains why,
        // and super.handleBack is skipped.
        if (processing) {
            Toast.makeText(this, "后台处理中...请稍后...", Toast.LENGTH_SHORT).show()
            return
        }
        super.handleBack()
    }

    private fun setupPlayer(texture: SurfaceTexture) {
        player.setDataSource(videoPath)
        val surface = Surface(texture)
        player.setSurface(surface)
        surface.release()
        player.isLooping = true
        // The listener sizes the view from the video's dimensions and sets up the seek bar, then
        // starts playback and sets ready.
        player.setOnPreparedListener {
            if (ready) {
                return@setOnPreparedListener
            }
            // player准备好后按照视频的分辨率大小设置glView的高度
            val glVideoView = findViewById<GlVideoView>(ViewIds.glVideoView)
            val lp = glVideoView.layoutParams
            val videoWidth = it.videoWidth.toFloat()
            val videoHeight = it.videoHeight.toFloat()
            val viewRatio = glVideoView.width.toFloat() / glVideoView.height.toFloat()
            val videoRatio = videoWidth / videoHeight
            // Example: a 1080x1920 view has ratio 0.5625 and a 1920x1080 video has ratio about
            // 1.78. The video is wider, so the width stays 1080 and the height becomes 1080 /
            // 1.78, about 607.
            if (videoRatio > viewRatio) {
                // 填满宽度，调整视频的高度
                lp.width = glVideoView.width
                lp.height = (glVideoView.width / videoRatio).toInt()
            } else {
                // 填满高度，调整视频的宽度
                lp.width = (videoRatio * glVideoView.height).toInt()
                lp.height = glVideoView.height
            }
            glVideoView.layoutParams = lp
            findViewById<VideoSliceSeekBar>(ViewIds.videoSeekBar).setSeekBarChangeListener(object : VideoSliceSeekBar.SeekBarChangeListener {
                override fun SeekBarValueChanged(leftThumb: Int, rightThumb: Int) {
                    findViewById<TextView>(ViewIds.tvTime1).text = MediaLoader.formatTime(leftThumb)
                    findViewById<TextView>(ViewIds.tvTime2).text = MediaLoader.formatTime(rightThumb)
                    // Thumbs are in milliseconds and integer division truncates, so a left thumb
                    // at 12500 gives a cutStart of 12.
                    cutStart = leftThumb / 1000
                    cutEnd = rightThumb / 1000
                    findViewById<TextView>(ViewIds.tvVideoCutterTime).text = MediaLoader.formatDuration("裁剪时长：", cutEnd, cutStart)
                }

            })
            findViewById<VideoSliceSeekBar>(ViewIds.videoSeekBar).apply {
                // The seek bar range is the player's duration in milliseconds, and both thumbs
                // start at the full clip.
                this.setMaxValue(it.duration)
                this.setLeftProgress(0)
                this.setRightProgress(it.duration)
                this.setProgressMinDiff(0)
            }
            player.start()
            ready = true
        }
        // prepare runs after the data source and surface are set. Any exception it throws reaches
        // the catch in initFilters.
        player.prepare()
    }

    private fun initFilters() {
        val glVideoView = findViewById<GlVideoView>(ViewIds.glVideoView)
        glVideoView.b(object : com.marvhong.videoeffect.c {
            override fun a(surfaceTexture: SurfaceTexture?) {
                try {
                    // Errors from setDataSource or prepare close the editor, as a missing file does.
                    setupPlayer(surfaceTexture!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@EditorActivity, "视频有误或不存在！", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

        })

        // The list is built from FilterModel.getModels. cutVideo later reads the selected index
        // kept by this adapter.
        filterAdapter = FilterAdapter(FilterModel.getModels(this))
        filterAdapter.O(object : d_2 {
            override fun a(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // On a tap, the item's type is passed to the config object and the view's filter
                // is set. The tapped position is then stored as the selected index that cutVideo
                // checks.
                val config = com.marvhong.videoeffect.l.a.a()
                config.c(filterAdapter.getItem(position).getType())
                findViewById<GlVideoView>(ViewIds.glVideoView).setFilter(com.marvhong.videoeffect.j.a.c())
                filterAdapter.setSelectedIndex(position)
            }
        })
        findViewById<RecyclerView>(ViewIds.recyclerFilter).setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        findViewById<RecyclerView>(ViewIds.recyclerFilter).adapter = filterAdapter
        (findViewById<RecyclerView>(ViewIds.recyclerFilter).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun cutVideo() {
        showLoading("处理中...")
        // Set before the editor starts, so back navigation is blocked for the whole cut, including
        // any filter pass that follows.
        processing = true
        // The cut output keeps the source file's extension, such as ".mov", or is ".mp4" when it has none.
        val output = App.getContext().getVideoPath() + "/video_" + FileUtils.createTimeName() + "." + File(videoPath).extension.ifEmpty { "mp4" }
        val source = VideoSource(videoPath)
        // The second argument is a length, not an end. Example: cutStart 12 and cutEnd 30 give
        // clip(12, 18).
        source.clip(cutStart, cutEnd - cutStart)
        VideoEditor.execute(source, VideoEditor.OutputOption(output), object : EditorListener {
            override fun onProgress(progress: Float) {
                println("editor_cut_progress: $progress")
            }

            override fun onFailure() {
                // A failed cut resets the flag and deletes whatever was written to the output
                // path. The UI work goes through runOnUiThread.
                processing = false
                FileUtils.deleteFile(output)
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(this@EditorActivity, "处理失败了，可能是视频格式不支持或已处理过！", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onSuccess() {
                runOnUiThread {
                    // 选择了滤镜时再对裁剪后的视频加滤镜导出
                    if (filterAdapter.getSelectedIndex() != 0) {
                        exportVideo(output)
                    } else {
                        processing = false
                        hideLoading()
                        MediaLoader.scanFile(this@EditorActivity, output)
                        Toast.makeText(this@EditorActivity, "导出成功~", Toast.LENGTH_SHORT).show()
                        l0.a(this@EditorActivity).b(output)
                        finish()
                    }
                }
            }
        })
    }

    private fun exportVideo(path: String) {
        // The filtered output always ends in ".mp4", whatever the cut file's extension was.
        val output = App.getContext().getVideoPath() + "/video_" + FileUtils.createTimeName() + ".mp4"
        val movie = g_2(path, output)
        movie.y(com.marvhong.videoeffect.a.PRESERVE_ASPECT_FIT)
        movie.z(com.marvhong.videoeffect.j.a.c())
        movie.G(false)
        movie.A(false)
        movie.B(false)
        movie.F(object : g_2.b {
            override fun a(progress: Double) {
                println("editor_filter_progress: $progress")
            }

            override fun b() {
                processing = false
                runOnUiThread {
                    hideLoading()
                    // On success the intermediate cut file is deleted, so only the filtered output
                    // remains and gets scanned.
                    FileUtils.deleteFile(path)
                    MediaLoader.scanFile(this@EditorActivity, output)
                    Toast.makeText(this@EditorActivity, "导出成功~", Toast.LENGTH_SHORT).show()
                    l0.a(this@EditorActivity).b(output)
                    finish()
                }
            }

            override fun c(exception: Exception) {
                processing = false
                runOnUiThread {
                    hideLoading()
                    // On failure both the intermediate cut file and any partial filtered output
                    // are deleted, so neither file remains.
                    FileUtils.deleteFile(path)
                    FileUtils.deleteFile(output)
                    Toast.makeText(this@EditorActivity, "处理失败了，可能是视频格式不支持或已处理过！", Toast.LENGTH_SHORT).show()
                }
            }
        })
        movie.H()
    }

}
