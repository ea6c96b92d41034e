/*
 * Robolectric tests of the audio extraction and audio preview screens, using real files made by
 * ffmpeg on the host and shadow players that report every file as 3 s long. They check
 * extraction's loading, back-press and failure states, the saved mp3 and its listing on the main
 * screen, preview play, pause and seek, the release of each player on destroy, and the time and
 * size formatting rules.
 */
package com.sydevo.ba.videoys

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.sydevo.ba.videoys.activity.ExtractionAudioActivity
import com.sydevo.ba.videoys.activity.MainActivity
import com.sydevo.ba.videoys.activity.PreviewAudioActivity
import com.sydevo.ba.videoys.util.FileUtils
import com.sydevo.ba.videoys.util.MediaLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    /**
     * Collects every shadow player made during a test, so the test can check that its only player
     * ended in END.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun host() {
        Host.grantStorage()
        // The host's player knows every file as 3 s long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // Like a device's, a new player ignores a seek before it has a file (the app waits for no seek to complete).
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setSeekDelay(-1); players += shadow }
    }

    private fun extract(path: String) = extraction(path).get()

    private fun extraction(path: String) =
        Robolectric.buildActivity(ExtractionAudioActivity::class.java, Intent().putExtra("path", path)).setup()

    /**
     * The resource id the button's current drawable was made from, which tells the play icon from
     * the pause icon.
     */
    private fun icon(button: ImageButton) = shadowOf(button.drawable).createdFromResId

    @Test
    fun extractionSavesAnMp3ThatTheWorksListShows() {
        // A 2 s test video with a sine audio track; -shortest ends the output with the shorter
        // stream.
        val video = Host.video("in.mp4", 2, "-f", "lavfi", "-i", "sine=duration=2", "-shortest")
        val screen = extraction(video)
        val activity = screen.get()
        // Extraction is already running once setup returns, so the empty view is still loading.
        assertTrue(activity.findViewById<QMUIEmptyView>(R.id.empty_view).isLoading())
        activity.onBackPressed()
        assertEquals("正在提取中，请稍后！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(activity.isFinishing)
        // The job runs in the background; the audio row only becomes visible when it succeeds.
        Host.waitUntil { activity.findViewById<View>(R.id.ll_audio).visibility == View.VISIBLE }

        assertEquals(listOf("提取成功~", "可在我的作品中查看"), Host.texts(activity.findViewById(R.id.empty_view)))
        // single() also proves that exactly one file was written to the audio folder.
        val out = File(App.getContext().getAudioPath()).listFiles()!!.single()
        assertTrue(out.name.matches(Regex("audio_\\d+\\.mp3")))
        // ffprobe checks that the content really is mp3, not only the name.
        assertTrue(Host.run("ffprobe", "-v", "error", "-show_streams", out.path).contains("codec_name=mp3"))
        // 00:03 comes from the shadow players' 3000 ms duration, not from the 2 s file.
        assertEquals("00:03   " + FileUtils.formatFileSize(out), activity.findViewById<TextView>(R.id.tv_audio_des).text.toString())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A freshly set-up main screen must list the new file by name.
        assertTrue(Host.texts(main.findViewById(R.id.list)).contains(out.name))
        screen.pause().stop().destroy()
        // Destroying the screen must release its one player.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }

    @Test
    fun extractionFailureOffersRetry() {
        // A video with no audio track, so extraction fails.
        val activity = extract(Host.video("silent.mp4", 1))
        val empty = activity.findViewById<QMUIEmptyView>(R.id.empty_view)
        Host.waitUntil { !empty.isLoading() }
        assertEquals(listOf("提取失败了！", "重试"), Host.texts(empty))
        // Clicks the empty view's child at index 3 as the retry button and expects loading to
        // start again.
        empty.getChildAt(3).performClick()
        assertTrue(empty.isLoading())
        Host.waitUntil { !empty.isLoading() }
        assertEquals(listOf("提取失败了！", "重试"), Host.texts(empty))
        // Neither failed run leaves a file in the audio folder.
        assertEquals(emptyList<File>(), File(App.getContext().getAudioPath()).listFiles()!!.toList())
    }

    @Test
    fun previewPlaysPausesAndSeeks() {
        val audio = File(App.getContext().cacheDir, "song.mp3")
        Host.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=3", audio.path)
        val screen = Robolectric.buildActivity(PreviewAudioActivity::class.java, Intent().putExtra("path", audio.path)).setup()
        val preview = screen.get()
        // Runs pending main-looper work before the labels are read.
        Host.idle()
        assertEquals("song.mp3", preview.findViewById<TextView>(R.id.tvAudioName).text.toString())
        assertEquals("00:03   " + FileUtils.formatFileSize(audio), preview.findViewById<TextView>(R.id.tvAudioDes).text.toString())

        val play = preview.findViewById<ImageButton>(R.id.btnPlay)
        play.performClick()
        assertEquals(R.mipmap.ic_pause, icon(play))
        play.performClick()
        assertEquals(R.mipmap.ic_play, icon(play))
        // Setting progress in code still reaches the change listener, and the time label
        // truncates: 2500 ms shows as 00:02.
        preview.findViewById<SeekBar>(R.id.seekBarAudio).progress = 2500
        assertEquals("00:02", preview.findViewById<TextView>(R.id.tvPlayTime).text.toString())
        // Teardown happens while playing, and the player must still reach END.
        play.performClick()
        screen.pause().stop().destroy()
        Host.idle()
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }

    @Test
    fun previewOfAMissingFileCloses() {
        // A missing path makes setup show a toast and finish the screen.
        val preview = Robolectric.buildActivity(PreviewAudioActivity::class.java, Intent().putExtra("path", "/nowhere.mp3")).setup().get()
        assertEquals("图片有误或不存在！", ShadowToast.getTextOfLatestToast())
        assertTrue(preview.isFinishing)
    }

    @Test
    fun formatRules() {
        // Edge cases: 999 ms is still 00:00, and one hour shows as 60:00.
        assertEquals(listOf("00:00", "00:00", "00:59", "01:00", "60:00"), listOf(0, 999, 59_999, 60_000, 3_600_000).map { MediaLoader.formatTime(it) })
        val file = File(App.getContext().cacheDir, "size")
        // Each size is set by truncating the file and extending it with setLength, so no real data
        // has to be written.
        val sizes = listOf(0L, 1023L, 1024L, 1536L * 1024, 1024L * 1024 * 1024).map { size ->
            file.writeBytes(ByteArray(0)); java.io.RandomAccessFile(file, "rw").use { it.setLength(size) }
            FileUtils.formatFileSize(file)
        }
        // 1024 B is the first KB value, and 1536 KiB shows as 1.5MB since 1536 / 1024 = 1.5.
        assertEquals(listOf("0B", "1023B", "1.0KB", "1.5MB", "1.0GB"), sizes)
    }
}
