/*
 * Robolectric tests of the video editor screen, with shadow players reporting every file as 4 s
 * long. A shared cut helper sets the range bar to 1000..3000, saves, and checks the toast on back,
 * the media scan of the output and the activity started for it. The tests then check the cut
 * length with ffprobe, mp4 output and player release for a source with no extension, a greyscale
 * filter pass, closing on a missing file, and how the range bar clamps during drags.
 */
package com.sydevo.ba.videoys

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydevo.ba.videoys.activity.EditorActivity
import com.sydevo.ba.videoys.view.VideoSliceSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    @Before
    fun host() {
        Host.grantStorage()
        // 4000 ms matches the 4 s test videos.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }
    }

    private fun edit(path: String): EditorActivity = editing(path).get()

    private fun editing(path: String) =
        Robolectric.buildActivity(EditorActivity::class.java, Intent().putExtra("path", path)).setup().also { Host.idle() }

    private fun cut(editor: EditorActivity): File {
        editor.findViewById<VideoSliceSeekBar>(R.id.videoSeekBar).apply {
            // The bar is set directly; its listener updates the cut-time label from the span
            // between the thumbs, 2 s here.
            setLeftProgress(1000)
            setRightProgress(3000)
        }
        assertEquals("裁剪时长：00:02", editor.findViewById<TextView>(R.id.tvVideoCutterTime).text.toString())
        editor.findViewById<View>(R.id.top_bar_right_image).performClick()
        editor.onBackPressed()
        assertEquals("后台处理中...请稍后...", ShadowToast.getTextOfLatestToast())
        // The editor closes itself when the background cut is done.
        Host.waitUntil { editor.isFinishing }
        val out = File(App.getContext().getVideoPath()).listFiles()!!.single()
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.path))
        assertEquals(out.path, shadowOf(editor).nextStartedActivity.data!!.path)
        return out
    }

    @Test
    fun cutSavesTheRange() {
        val out = cut(edit(Host.video("in.mp4", 4)))
        // A 1000..3000 range must give about 2 s of video, within 0.2 s.
        assertEquals(2.0, Host.duration(out.path), 0.2)
    }

    @Test
    fun videoWithoutExtensionIsCutToMp4AndThePlayerIsReleased() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records each player the screen creates, so release can be checked after destroy.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        File(App.getContext().cacheDir, "v1.0").mkdir()
        val screen = editing(Host.video("v1.0/in", 4, "-f", "mp4"))
        assertEquals("mp4", cut(screen.get()).extension)
        screen.destroy()
        // Destroy must release the one player created.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }

    @Test
    fun filterPassTurnsTheCutGrey() {
        val editor = edit(Host.video("in.mp4", 4))
        // Filter item 1 is expected to remove colour, which the saturation check below measures.
        Host.item(editor.findViewById<RecyclerView>(R.id.recyclerFilter), 1).performClick()
        val out = cut(editor)
        // signalstats computes each frame's average saturation, and metadata=print logs it; run
        // captures the log because stderr is merged.
        val stats = Host.run("ffmpeg", "-i", out.path, "-vf", "signalstats,metadata=print:key=lavfi.signalstats.SATAVG", "-f", "null", "-")
        val saturation = Regex("SATAVG=([\\d.]+)").findAll(stats).map { it.groupValues[1].toDouble() }.toList()
        // Every frame must average below 1 in saturation, which means almost no colour.
        assertTrue(saturation.isNotEmpty() && saturation.all { it < 1 })
    }

    @Test
    fun missingVideoCloses() {
        // Like a device's, a player started before it has a file reports an error and does nothing.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        // A missing path must make the editor show a toast and finish.
        val editor = edit("/nowhere.mp4")
        assertEquals("视频有误或不存在！", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
    }

    @Test
    fun rangeBarKeepsItsThumbsApart() {
        val bar = VideoSliceSeekBar(RuntimeEnvironment.getApplication())
        // 1040 by 80 gives thumb radius 20 and a 1000 px track, so with max 1000 one pixel is one
        // unit.
        bar.layout(0, 0, 1040, 80)
        bar.setMaxValue(1000)
        bar.setLeftProgress(0)
        bar.setRightProgress(1000)
        bar.setProgressMinDiff(100)
        // The listener is added after the setters, so only touch events fill this: one pair each
        // for the down and the move.
        val values = mutableListOf<Pair<Int, Int>>()
        bar.setSeekBarChangeListener(object : VideoSliceSeekBar.SeekBarChangeListener {
            override fun SeekBarValueChanged(leftThumb: Int, rightThumb: Int) {
                values += leftThumb to rightThumb
            }
        })
        fun drag(from: Float, to: Float) {
            // Both events share one timestamp; only the action and x differ.
            val time = SystemClock.uptimeMillis()
            bar.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 40f, 0))
            bar.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, to, 40f, 0))
        }
        // Down at x 20 takes the left thumb at 0; the move maps to 1980, clamped to 1000 - 100 =
        // 900.
        drag(20f, 2000f) // left thumb past the right one
        // Down at 1020 is 0 from the right thumb and 100 from the left at 920; moving left is
        // clamped at 900 + 100, so right stays 1000.
        drag(1020f, -50f) // right thumb past the left one
        // Down at x 0 is nearer the left thumb at 920 than the right at 1020; the values -20 and
        // -70 clamp to 0.
        drag(0f, -50f) // left thumb before the start
        // The left thumb at x 20 is 1000 away and the right is 0 away, so the right thumb moves,
        // and 1980 clamps to 1000.
        drag(1020f, 2000f) // right thumb past the end
        // Two pairs per drag, eight in all.
        assertEquals(listOf(0 to 1000, 900 to 1000, 900 to 1000, 900 to 1000, 0 to 1000, 0 to 1000, 0 to 1000, 0 to 1000), values)
    }
}
