/*
 * Extracts the audio track of the video named by the "path" extra into an mp3 file in the app's
 * audio folder, then lets the user play the result. initViews checks the input and fixes the
 * output name and path. loadData shows the loading state and calls extractAudio when k_2.d(this,
 * f_2.a.a) returns true. On success, initPlayer wires the MediaPlayer, the play button and the
 * seek bar, and progressHandler polls the playback position. currentPosition and seeking are
 * shared by the handler, the listeners and the pause and resume hooks, and onDestroy clears
 * pending ticks before it releases the player.
 */
package com.sydevo.ba.videoys.activity

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import com.sydevo.ba.videoys.App
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.base.BaseActivity
import com.sydevo.ba.videoys.util.FileUtils
import com.sydevo.ba.videoys.util.MediaLoader
import com.qmuiteam.qmui.widget.dialog.b

import video.EditorListener
import video.VideoEditor

import h.b.a.f_2
import h.b.a.k_2

import kotlinx.android.synthetic.main.activity_extraction_audio.*

import org.jetbrains.anko.startActivity

import java.io.File

class ExtractionAudioActivity : BaseActivity() {

    companion object {
        /**
         * Puts the path under the "path" key, which initViews reads back.
         */
        fun start(context: Context, path: String) {
            context.startActivity<ExtractionAudioActivity>("path" to path)
        }
    }

    /**
     * These three are assigned together in initViews, and only after the input file is confirmed
     * to exist.
     */
    private lateinit var mPath: String
    private lateinit var outPutPath: String
    private lateinit var outPutName: String
    /**
     * Created with the activity and released in onDestroy; its data source is set only after a
     * successful extraction.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * Playback position in milliseconds to resume from; it is written by ticks, pause, seek
     * release, completion and onPause.
     */
    private var currentPosition = 0
    /**
     * True while the user drags the thumb, so that ticks do not move the bar under their finger.
     */
    private var seeking = false

    // Keeps the seek bar in step with playback while the player is running
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        // Each tick goes back through sendTick, so every update runs the isPlaying check in
        // handleMessage.
        private val tickRunnable = Runnable { sendTick() }

        fun sendTick() {
            sendEmptyMessage(0)
        }

        // The chain ends as soon as the player is not playing, so pausing or completion stops
        // polling without removing callbacks; at 50 ms per tick the bar updates about 20 times a
        // second.
        override fun handleMessage(msg: Message) {
            if (!mediaPlayer.isPlaying) {
                return
            }
            currentPosition = mediaPlayer.currentPosition
            if (!seeking) {
                seek_bar_audio.progress = currentPosition
            }
            postDelayed(tickRunnable, 50L)
        }
    }

    private fun extractAudio() {
        // Drop the video stream and encode the audio track as mp3
        VideoEditor.execCmd("-i $mPath -vn -acodec mp3 $outPutPath", 0L, object : EditorListener {
            override fun onFailure() {
                runOnUiThread {
                    // The retry button restores the loading state, which makes handleBack block
                    // again, and reruns the same command with the same output path.
                    empty_view.show(false, "提取失败了！", null, "重试") {
                        empty_view.show(true, "正在提取...", null, null, null)
                        extractAudio()
                    }
                }
            }

            override fun onSuccess() {
                runOnUiThread {
                    MediaLoader.scanFile(this@ExtractionAudioActivity, outPutPath)
                    empty_view.show("提取成功~", "可在我的作品中查看")
                    // A screen already destroyed (and its player released) has nothing to play.
                    if (!isDestroyed) initPlayer()
                }
            }

            override fun onProgress(progress: Float) {}
        })
    }

    private fun initPlayer() {
        ll_audio.visibility = View.VISIBLE
        tv_audio_name.text = outPutName
        // The prepared listener is registered before the synchronous prepare() call, so it is in
        // place when preparation completes.
        mediaPlayer.setDataSource(outPutPath)
        mediaPlayer.isLooping = false
        mediaPlayer.setOnPreparedListener {
            tv_audio_des.text = MediaLoader.formatTime(mediaPlayer.duration)
            tv_audio_des.append("   ")
            tv_audio_des.append(FileUtils.formatFileSize(File(outPutPath)))
            // The bar's units are milliseconds, like currentPosition. For example, a 90 s track
            // gives max 90000, and a tick at 45 s sets progress to 45000.
            seek_bar_audio.max = mediaPlayer.duration
        }
        // Rewinds to 0 and resets the icon, so the next press of play starts from the beginning.
        mediaPlayer.setOnCompletionListener {
            ib_play.setImageResource(R.mipmap.ic_play)
            currentPosition = 0
            seek_bar_audio.progress = currentPosition
            mediaPlayer.seekTo(currentPosition)
        }
        mediaPlayer.prepare()
        ib_play.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                currentPosition = mediaPlayer.currentPosition
                ib_play.setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                // Resumes from the stored position, which a drag may have changed while playback
                // was paused.
                mediaPlayer.seekTo(currentPosition)
                ib_play.setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                // Restarts the polling chain that handleMessage ended when playback stopped.
                progressHandler.sendTick()
            }
        }
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // This fires for programmatic progress changes as well as drags, so the time label
                // also follows the ticks.
                tv_play_time.text = MediaLoader.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                currentPosition = seek_bar_audio.progress
                // The player seeks only once, when the drag is released, not on every intermediate
                // step.
                mediaPlayer.seekTo(currentPosition)
            }
        })
    }

    private fun showPermissionPrompt() {
        empty_view.show(false, "未授予相关权限，无法提取", "", "去授权") {
            k_2.m(this, f_2.a.a)
        }
    }

    override fun initViews() {
        topbar.setTitle("提取音频")
        topbar.addLeftBackImageButton().setOnClickListener {
            handleBack()
        }

        val path = intent.getStringExtra("path")

        // A null, empty or nonexistent path gets a toast and closes the screen.
        if (!path.isNullOrEmpty() && File(path).exists()) {
            mPath = path
            outPutName = "audio_" + FileUtils.createTimeName() + ".mp3"
            outPutPath = "${App.getContext().getAudioPath()}/$outPutName"
            val permissionHelper = k_2.n(this)
            permissionHelper.h(f_2.a.a)
            // Both a denied result and a partial grant show the prompt; a full grant does nothing
            // here.
            permissionHelper.i(object : h.b.a.e_2 {
                // With the permission held, loadData() starts the extraction, once.
                override fun a(grantedPermissions: List<String>?, isAllGranted: Boolean) {
                    if (!isAllGranted) {
                        showPermissionPrompt()
                    }
                }

                override fun b(deniedPermissions: List<String>?, isAllNeverAsk: Boolean) {
                    showPermissionPrompt()
                }
            })
            return
        }
        Toast.makeText(this, "视频有误或不存在！", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun loadData() {
        super.loadData()
        // Extraction starts only when this check passes; otherwise this method leaves the view
        // unchanged.
        if (k_2.d(this, f_2.a.a)) {
            empty_view.show(true, "正在提取...", "", "", null)
            extractAudio()
        }
    }

    override fun onPause() {
        // Saves the position and sets the play icon; onResume seeks back to that position but does
        // not restart playback.
        currentPosition = mediaPlayer.currentPosition
        ib_play.setImageResource(R.mipmap.ic_play)
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(currentPosition)
    }

    override fun onDestroy() {
        // Pending ticks are removed first, so no queued message queries the player after release.
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }

    // Leaving is blocked while the extraction is still running
    override fun handleBack() {
        // isLoading reflects the show(true, …) state set by loadData and by retry; the dialog only
        // dismisses itself and keeps the user on the screen.
        if (empty_view.isLoading()) {
            val builder = b.a(this)
            builder.z("正在提取中，请稍后！")
            builder.c("确定") { dialog, _ -> dialog.dismiss() }
            builder.t()
        } else {
            super.handleBack()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_extraction_audio
    }
}
