/*
 * Plays a video passed in by path, lets the user pick a shrink level and saves a smaller
 * re-encoded copy. Playback loops and resumes from the position saved in onPause. The save button
 * asks for storage permissions first. compressVideo then sizes the output from the dimensions
 * captured when the player was prepared and hands the job to VideoEditor. The callback clears the
 * compressing flag, reports on the UI thread, and keeps the file only if it is smaller than the
 * source; back is refused while compressing is true.
 */
package com.sydevo.ba.videoys.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.widget.RadioGroup
import android.widget.Toast
import android.widget.VideoView
import com.sydevo.ba.videoys.App
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.ViewIds
import com.sydevo.ba.videoys.base.BaseActivity
import com.sydevo.ba.videoys.util.FileUtils
import com.sydevo.ba.videoys.util.MediaLoader
import com.sydevo.ba.videoys.util.PermissionUtils
import com.luck.picture.lib.l0
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity
import video.EditorListener
import video.VideoEditor
import video.VideoSource
import java.io.File

class CompressActivity : BaseActivity() {

    /**
     * Assigned only when the extra names an existing file; otherwise the activity finishes before
     * anything reads it.
     */
    private lateinit var videoPath: String

    // 标记压缩状态
    private var compressing: Boolean = false
    // 保存压缩前视频大小
    private var fileSize: Long = 0L
    // 保存当前视频宽高度
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Playback position in milliseconds, saved in onPause and used by the prepared listener to
     * resume.
     */
    private var currentPosition: Int = 0
    // 默认压缩比率
    private var compressRatio = 9f

    private val topBar: QMUITopBarLayout
        get() = findViewById(ViewIds.topBar)

    private val radioGroup: RadioGroup
        get() = findViewById(ViewIds.radioGroup)

    private val videoView: VideoView
        get() = findViewById(ViewIds.videoView)

    override fun getLayoutId(): Int {
        return R.layout.activity_compress
    }

    override fun initViews() {
        topBar.apply {
            setTitle("视频压缩")
            addLeftBackImageButton().setOnClickListener { handleBack() }
            // Compression starts only from onGranted; this callback does nothing on denial.
            addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener {
                PermissionUtils.requestPermissions(
                    this@CompressActivity,
                    object : PermissionUtils.PermissionCallback {
                        override fun onGranted() {
                            compressVideo()
                        }
                    },
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }

        // A missing extra, an empty path or a nonexistent file falls through to the error toast
        // and finish; the return skips them on success.
        this.intent.getStringExtra("path")?.let {
            if (!it.isEmpty() && File(it).exists()) {
                videoPath = it
                setupVideoView()
                setupCompressOptions()
                return
            }
        }

        Toast.makeText(this, "视频有误或不存在！", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * 设置配置压缩选项
     */
    private fun setupCompressOptions() {
        // Each choice sets the divisor for the size cut: a larger ratio removes less, so 9 keeps
        // 8/9 of each side and 4 keeps 3/4. Any other id leaves the current ratio unchanged.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_compress1 -> compressRatio = 9f
                R.id.rb_compress2 -> compressRatio = 8f
                R.id.rb_compress3 -> compressRatio = 6f
                R.id.rb_compress4 -> compressRatio = 4f
                else -> {

                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupVideoView() {
        // The source size is stored up front so onSuccess can check whether the output actually
        // got smaller.
        fileSize = FileUtils.getFileSize(File(videoPath))

        videoView.setVideoPath(videoPath)
        // Width and height captured here are the ones compressVideo shrinks.
        videoView.setOnPreparedListener {
            this.videoWidth = it.videoWidth
            this.videoHeight = it.videoHeight
            videoView.seekTo(currentPosition)
            videoView.start()
        }
        videoView.setOnCompletionListener {
            // 循环播放
            videoView.seekTo(0)
            videoView.start()
        }
    }

    /**
     * 保存视频入口
     */
    private fun compressVideo() {
        showLoading("正在压缩...")
        // Set before the job starts so handleBack refuses to leave during it.
        compressing = true

        // 输出路径
        val outPath = "${App.getContext().getVideoPath()}/compress_${FileUtils.createTimeName()}" +
                "." + File(videoPath).extension.ifEmpty { "mp4" }

        // 自定义那些配置内容
        val config = VideoEditor.OutputOption(outPath)

        // Float division since compressRatio is a Float. Example: width 1920 at ratio 9 gives 1920
        // - 213.33 = 1706.67, which toInt truncates to 1706; at ratio 4 it gives 1440.
        val width = videoWidth - videoWidth / compressRatio
        val height = videoHeight - videoHeight / compressRatio
        config.setWidth(width.toInt())
        config.setHeight(height.toInt())

        // The callback wraps its UI work in runOnUiThread before touching views.
        VideoEditor.execute(VideoSource(videoPath), config, CompressCallback(outPath))
    }

    private inner class CompressCallback(private val outputPath: String) :
        EditorListener {

        override fun onProgress(progress: Float) {
            // Progress is only logged, not shown to the user.
            println("compress_progress: $progress")
        }

        override fun onSuccess() {
            // Cleared before posting to the UI thread, so back works again once the result is
            // handled.
            compressing = false
            runOnUiThread {
                hideLoading()
                // An output at least as large as the source is deleted and the screen stays open;
                // a smaller one is scanned into the media library before the activity finishes.
                if (FileUtils.getFileSize(File(outputPath)) >= fileSize) {
                    FileUtils.deleteFile(outputPath)
                    Toast.makeText(this@CompressActivity, "非常抱歉，此视频好像压缩不成功！", Toast.LENGTH_SHORT).show()
                } else {
                    MediaLoader.scanFile(this@CompressActivity, outputPath)
                    Toast.makeText(this@CompressActivity, "压缩成功~", Toast.LENGTH_SHORT).show()
                    l0.a(this@CompressActivity).b(outputPath)
                    finish()
                }
            }
        }

        override fun onFailure() {
            compressing = false
            // The failed output file is deleted and the screen stays open for another try.
            FileUtils.deleteFile(outputPath)
            runOnUiThread {
                hideLoading()
                Toast.makeText(
                    this@CompressActivity,
                    "压缩失败了，可能是视频格式不支持或已处理过！",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onPause() {
        // The position is saved only while playing; otherwise the earlier saved value is kept.
        if (videoView.isPlaying) {
            currentPosition = videoView.currentPosition
            videoView.pause()
        }
        super.onPause()
    }

    override fun handleBack() {
        if (compressing) {
            Toast.makeText(this@CompressActivity, "后台压缩中，请稍后...", Toast.LENGTH_SHORT).show()
        } else {
            super.handleBack()
        }
    }

    companion object {
        /**
         * Passes the path under the "path" extra that initViews reads.
         */
        fun start(context: Context, path: String) {
            context.startActivity<CompressActivity>("path" to path)
        }
    }
}
