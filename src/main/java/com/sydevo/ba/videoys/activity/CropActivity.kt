/*
 * Lets the user pick a rectangle over a looping video and saves a cropped copy under the app's
 * video folder. The file path arrives as the "path" intent extra; initViews closes the screen if
 * it is empty or missing, then initPlayer starts playback and, on the first prepare, resizes
 * crop_view to the video's aspect ratio. Saving first asks for storage permissions, then cropVideo
 * converts the crop window's edges into video pixels and passes the job to VideoEditor with a
 * CropCallback. The callback clears the cropping flag and posts a success or failure runnable to
 * the UI thread, and while cropping is true handleBack keeps the user here.
 */
package com.sydevo.ba.videoys.activity

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.cropper.g.b
import com.sydevo.ba.videoys.App
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.base.BaseActivity
import com.sydevo.ba.videoys.util.FileUtils
import com.sydevo.ba.videoys.util.MediaLoader
import com.sydevo.ba.videoys.util.PermissionUtils
import com.luck.picture.lib.l0
import com.edmodo.cropper.cropwindow.edge.Edge
import video.EditorListener
import video.VideoEditor
import video.VideoSource
import kotlinx.android.synthetic.main.activity_crop.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.io.File

class CropActivity : BaseActivity() {

    // Set once the crop view has been sized to the video's aspect ratio
    private var ready = false
    /**
     * Assigned in initViews before initPlayer runs; as a lateinit, reading it earlier would throw.
     */
    private lateinit var videoPath: String
    /**
     * Playback offset in milliseconds saved by onPause and sought to when the player prepares
     * again.
     */
    private var resumePosition = 0
    /**
     * Pixel size read on the first prepare; both stay 0 until then, which would make every crop
     * value in cropVideo 0.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Crop rectangle in video pixels, filled by cropVideo and passed to VideoSource.crop as width,
     * height, x, y.
     */
    private var cropWidth = 0f
    private var cropHeight = 0f
    private var cropX = 0f
    private var cropY = 0f
    /**
     * True while the crop job runs; handleBack refuses to leave during that time.
     */
    private var cropping = false

    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    override fun initViews() {
        topBarLayout.apply {
            setTitle("视频裁剪")
            addLeftBackImageButton().setOnClickListener { handleBack() }
            // cropVideo runs only from onGranted, so nothing is cropped unless both storage
            // permissions are granted.
            addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener {
                PermissionUtils.requestPermissions(this@CropActivity, object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        cropVideo()
                    }

                }, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

            }
        }

        val path = intent.getStringExtra("path")
        // An empty or nonexistent path ends the activity before the player or crop view is
        // touched.
        if (path.isNullOrEmpty() || !File(path).exists()) {
            toast("视频有误或不存在！")
            finish()
            return
        }
        this.videoPath = path
        initPlayer()
    }

    private fun initPlayer() {
        video_view.setVideoPath(videoPath)
        video_view.setOnPreparedListener { mediaPlayer ->
            if (!video_view.isPlaying) {
                video_view.seekTo(resumePosition)
                video_view.start()
            }
            // The sizing below runs once; later prepares only resume playback.
            if (ready) return@setOnPreparedListener
            videoWidth = mediaPlayer.videoWidth
            videoHeight = mediaPlayer.videoHeight
            // Fit the crop view inside its bounds with the video's aspect ratio
            crop_view.post {
                val layoutParams = crop_view.layoutParams
                val scale = videoWidth.toFloat() / videoHeight
                val boxScale = crop_view.width.toFloat() / crop_view.height
                // A 1920x1080 video (scale 1.78) in a 1000x1000 box (1.0) fills the width:
                // 1000x562. A 1080x1920 video (0.5625) in a 1000x800 box (1.25) fills the height:
                // 450x800.
                if (scale > boxScale) {
                    layoutParams.width = crop_view.width
                    layoutParams.height = (crop_view.width / scale).toInt()
                } else {
                    layoutParams.width = (scale * crop_view.height).toInt()
                    layoutParams.height = crop_view.height
                }
                crop_view.layoutParams = layoutParams
                // A blank bitmap of exactly the fitted size gives the crop view an image whose
                // bounds match the video area.
                crop_view.setImageBitmap(Bitmap.createBitmap(layoutParams.width,layoutParams.height,Bitmap.Config.ARGB_8888))
                ready = true
            }
        }
        // Seeking to 0 and restarting on completion makes the preview loop.
        video_view.setOnCompletionListener {
            video_view.seekTo(0)
            video_view.start()
        }
        recycler_crop.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_crop.adapter = b().apply {
            g(ContextCompat.getColor(this@CropActivity, R.color.colorPrimary))
            h(object : b.a {
                override fun a(model: com.edmodo.cropper.i.a) {
                    crop_view.apply {
                        // The same model.e() flag both switches fixed ratio on or off and decides
                        // whether model.a() and model.b() are applied as the ratio.
                        setFixedAspectRatio(model.e())
                        if (model.e()) {
                            setAspectRatio(model.a(), model.b())
                        }
                    }
                }

            })
        }

    }


    private fun cropVideo() {
        showLoading("正在裁剪...")
        cropping = true
        // Map the crop window's edges from view coordinates to video pixels
        val startX = Edge.LEFT.coordinate * videoWidth
        cropX = startX / crop_view.width

        val startY = Edge.TOP.coordinate * videoHeight
        cropY = startY / crop_view.height

        val endX = Edge.RIGHT.coordinate * videoWidth
        cropWidth = endX / crop_view.width - cropX

        val endY = Edge.BOTTOM.coordinate * videoHeight
        cropHeight = endY / crop_view.height - cropY

        // The name uses FileUtils.createTimeName and the source's extension, falling back to "mp4"
        // when the source has none.
        val savePath = App.getContext().getVideoPath() + "/video_" + FileUtils.createTimeName() + "." + File(videoPath).extension.ifEmpty { "mp4" }
        val source = VideoSource(videoPath)
        source.crop(cropWidth, cropHeight, cropX, cropY)
        VideoEditor.execute(source, VideoEditor.OutputOption(savePath), CropCallback(this, savePath))
    }

    class CropCallback(
            private val activity: CropActivity,
            private val outputPath: String
    ) : EditorListener {
        override fun onProgress(progress: Float) {
            println("crop_progress: $progress")
        }


        override fun onFailure() {
            // Clearing the flag first lets the user leave; the output file is deleted so a partial
            // result is not kept.
            activity.cropping = false
            FileUtils.deleteFile(outputPath)
            activity.runOnUiThread(FailureRunnable(this))
        }


        override fun onSuccess() {
            activity.cropping = false
            activity.runOnUiThread(SuccessRunnable(this))
        }

        /**
         * Runs on the UI thread; after hiding the loader and scanning the new file it closes the
         * screen.
         */
        class SuccessRunnable(private val callback: CropCallback) : Runnable {
            override fun run() {
                callback.activity.apply {
                    hideLoading()
                    MediaLoader.scanFile(this, callback.outputPath)
                    toast("裁剪成功~")
                    l0.a(this).b(callback.outputPath)
                    finish()
                }
            }
        }

        class FailureRunnable(private val callback: CropCallback) : Runnable {
            override fun run() {
                callback.activity.apply {
                    hideLoading()
                    toast("裁剪失败了，可能是视频格式不支持或已处理过！")
                }
            }

        }
    }

    /**
     * The position is saved only while playing, so a paused video keeps the earlier
     * resumePosition.
     */
    override fun onPause() {
        if (video_view.isPlaying) {
            resumePosition = video_view.currentPosition
            video_view.pause()
        }
        super.onPause()
    }

    /**
     * While a crop job runs, back only shows a wait message and the screen stays open.
     */
    override fun handleBack() {
        if (cropping) {
            toast("后台裁剪中...请稍后...")
            return
        }
        super.handleBack()
    }

    companion object {
        /**
         * Callers pass the video path, which initViews reads back from the "path" extra.
         */
        fun start(context: Context, path: String) {
            context.startActivity<CropActivity>("path" to path)
        }
    }
}
