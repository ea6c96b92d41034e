/*
 * Plays one local audio file, named by the intent's "path" extra, with a play/pause button and a
 * seek bar that both show and set the position. initViews checks the path first, and only then
 * does setupPlayer load the file into the single MediaPlayer and wire up the controls. The player,
 * the button, the seek bar, the lifecycle methods and PlaybackHandler all share playbackPosition,
 * in milliseconds, which is the point every seekTo resumes from. While audio plays,
 * PlaybackHandler polls the player on the main thread, and the seeking flag keeps it from moving
 * the bar under the user's finger.
 */
package com.sydevo.ba.videoys.activity

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.sydevo.ba.videoys.R
import com.sydevo.ba.videoys.ViewIds
import com.sydevo.ba.videoys.base.BaseActivity
import com.sydevo.ba.videoys.util.FileUtils
import com.sydevo.ba.videoys.util.MediaLoader
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity
import java.io.File

class PreviewAudioActivity : BaseActivity() {
    companion object {
        /**
         * Passes the path under the key "path", which initViews reads back, so both must use the
         * same key.
         */
        fun start(context: Context, path: String) {
            context.startActivity<PreviewAudioActivity>("path" to path)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_preview_audio
    }

    private lateinit var audioPath: String
    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val path = intent.getStringExtra("path")
        // A missing, empty or nonexistent path closes the screen; the return keeps audioPath unset
        // and the player unprepared.
        if (path.isNullOrEmpty() || !File(path).exists()) {
            Toast.makeText(this, "图片有误或不存在！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        audioPath = path
        setupPlayer()
    }
    /**
     * Resume point in milliseconds; it is 0 at start and after playback completes.
     */
    private var playbackPosition = 0

    /**
     * The name label keeps the text after the last slash, so "/a/b/song.mp3" gives "song.mp3", and
     * a path with no slash gives -1 + 1 = 0, the whole string.
     */
    private fun setupPlayer() {
        // Show only the file name part of the path
        findViewById<TextView>(ViewIds.tvAudioName).text = audioPath.substring(audioPath.lastIndexOf("/") + 1)

        mediaPlayer.setDataSource(audioPath)
        // With looping off, the player stops at the end and the completion listener below runs.
        mediaPlayer.isLooping = false
        mediaPlayer.setOnPreparedListener {
                // Assigning the text before appending means repeated calls replace the label
                // rather than growing it.
                findViewById<TextView>(ViewIds.tvAudioDes).text = MediaLoader.formatTime(mediaPlayer.duration)
                findViewById<TextView>(ViewIds.tvAudioDes).append("   ")
                findViewById<TextView>(ViewIds.tvAudioDes).append(FileUtils.formatFileSize(File(audioPath)))
                // Setting max to the duration makes seek bar progress a position in milliseconds,
                // the same unit that seekTo() and formatTime() take.
                findViewById<SeekBar>(ViewIds.seekBarAudio).max = mediaPlayer.duration
            }
        // Resets the resume point to the start, so the next press on play begins again from 0.
        mediaPlayer.setOnCompletionListener {
                findViewById<QMUIAlphaImageButton>(ViewIds.btnPlay).setImageResource(R.mipmap.ic_play)
                playbackPosition = 0
                findViewById<SeekBar>(ViewIds.seekBarAudio).progress = playbackPosition
                mediaPlayer.seekTo(playbackPosition)
            }
        // Prepares synchronously on the main thread, after the data source and listeners are set;
        // duration, seekTo and start need this.
        mediaPlayer.prepare()
        findViewById<QMUIAlphaImageButton>(ViewIds.btnPlay).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                playbackPosition = mediaPlayer.currentPosition
                findViewById<QMUIAlphaImageButton>(ViewIds.btnPlay).setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                // Seeks before starting because the seek bar, completion or onPause may have moved
                // the resume point since the last pause.
                mediaPlayer.seekTo(playbackPosition)
                findViewById<QMUIAlphaImageButton>(ViewIds.btnPlay).setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                // Starts the polling chain, which ends by itself once the player stops.
                updateHandler.sendTick()
            }
        }
        findViewById<SeekBar>(ViewIds.seekBarAudio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for both user drags and handler updates, so the time label follows either.
                findViewById<TextView>(ViewIds.tvPlayTime).text = MediaLoader.formatTime(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // The released bar value becomes the resume point and is applied at once, whether
                // the player is playing or paused.
                playbackPosition = findViewById<SeekBar>(ViewIds.seekBarAudio).progress
                mediaPlayer.seekTo(playbackPosition)
            }

        })
    }

    /**
     * True only between touch start and touch stop on the seek bar.
     */
    private var seeking = false
    private val updateHandler: PlaybackHandler = PlaybackHandler()

    // Moves the seek bar every 50 ms while the player is playing
    private inner class PlaybackHandler:Handler(Looper.getMainLooper()) {
        // Re-posting this runnable sends message 0 again, so handleMessage does every tick.
        private val tickRunnable: Runnable = object : Runnable {
            override fun run() {
                sendTick();
            }
        }

        fun sendTick() {
            this.sendEmptyMessage(0)
        }
        override fun handleMessage(msg: Message) {
            // Ends the chain, so a paused or finished player gets no more ticks.
            if (!mediaPlayer.isPlaying) return
            playbackPosition = mediaPlayer.currentPosition
            if (!seeking)
                findViewById<SeekBar>(ViewIds.seekBarAudio).progress = playbackPosition
            // At 50 ms per tick, one second of playback updates the bar about 20 times.
            postDelayed(tickRunnable, 50)
        }
    }
    /**
     * One player serves the activity's whole life and is released only in onDestroy.
     */
    private val mediaPlayer = MediaPlayer()
    override fun onPause() {
        // Saves the position so that onResume and the next press on play continue from it.
        playbackPosition = mediaPlayer.currentPosition
        findViewById<QMUIAlphaImageButton>(ViewIds.btnPlay).setImageResource(R.mipmap.ic_play)
        if (mediaPlayer.isPlaying)
            mediaPlayer.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Restores the position but does not start playback; the user must press play.
        mediaPlayer.seekTo(playbackPosition)
    }

    override fun onDestroy() {
        // Clearing pending ticks first stops handleMessage from querying a player that has already
        // been released.
        updateHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }

}
