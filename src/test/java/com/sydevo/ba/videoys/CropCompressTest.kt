/*
 * Robolectric tests of the crop and compress screens on real ffmpeg-made videos. Each screen is
 * opened, its video view's prepared callback is fired by hand with a player that reports 320x240,
 * and the save button starts a background job whose output in the app video folder is then probed.
 * They cover success, the notice on back while working, failure toasts, the rule that a compressed
 * copy must be smaller, and mp4 output when the source has no extension.
 */
package com.sydevo.ba.videoys

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.RadioButton
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.sydevo.ba.videoys.activity.CompressActivity
import com.sydevo.ba.videoys.activity.CropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CropCompressTest {
    @Before
    fun grant() = Host.grantStorage()

    /**
     * Serves both screens; only the id of the video view differs.
     */
    private fun <T : Activity> open(screen: Class<T>, path: String): T {
        val activity = Robolectric.buildActivity(screen, Intent().putExtra("path", path)).setup().get()
        // The host's player reports the video's size once it is prepared.
        val player = object : MediaPlayer() {
            override fun getVideoWidth() = 320
            override fun getVideoHeight() = 240
        }
        shadowOf(activity.findViewById<VideoView>(if (screen == CropActivity::class.java) R.id.video_view else R.id.videoView))
            .onPreparedListener.onPrepared(player)
        // Lets work posted from the prepared callback run.
        Host.idle()
        return activity
    }

    private fun save(activity: Activity) = activity.findViewById<View>(R.id.top_bar_right_image).performClick()

    /**
     * Lists the video folder; the tests compare it with an empty list or inspect its entries.
     */
    private fun saved() = File(App.getContext().getVideoPath()).listFiles()!!.toList()

    @Test
    fun cropSquareIsSavedScannedAndPlayed() {
        val crop = open(CropActivity::class.java, Host.video("in.mp4", 2))
        // Clicks crop option 1; the checks below expect a square output.
        Host.item(crop.findViewById<RecyclerView>(R.id.recycler_crop), 1).performClick()
        save(crop)
        crop.onBackPressed()
        assertEquals("后台裁剪中...请稍后...", ShadowToast.getTextOfLatestToast())
        assertFalse(crop.isFinishing)
        // The screen closes itself once the job is done.
        Host.waitUntil { crop.isFinishing }

        val out = saved().single()
        assertTrue(out.name.matches(Regex("video_\\d+\\.mp4")))
        val (width, height) = Host.size(out.path).split(",")
        // Width must equal height, whatever the square's size.
        assertEquals(width, height)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.path))
        // After saving, the screen starts an activity whose data URI points at the new file.
        assertEquals(out.path, shadowOf(crop).nextStartedActivity.data!!.path)
    }

    @Test
    fun cropFailureToastsAndLeavesNoFile() {
        // Plain text under an mp4 name, so the job cannot decode it.
        val broken = File(App.getContext().cacheDir, "broken.mp4").apply { writeText("not a video") }
        val crop = open(CropActivity::class.java, broken.path)
        save(crop)
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "裁剪失败了，可能是视频格式不支持或已处理过！" }
        assertEquals(emptyList<File>(), saved())
        // A failed crop keeps the screen open.
        assertFalse(crop.isFinishing)
    }

    @Test
    fun compressKeepsASmallerCopy() {
        // mpeg4 at quality 1 makes a large source, so compression has room to shrink it.
        val source = Host.video("in.mp4", 2, "-c:v", "mpeg4", "-q:v", "1")
        val compress = open(CompressActivity::class.java, source)
        // This option is expected to scale the reported 320x240 to 240x180, three quarters of each
        // side.
        compress.findViewById<RadioButton>(R.id.rb_compress4).performClick()
        save(compress)
        compress.onBackPressed()
        assertEquals("后台压缩中，请稍后...", ShadowToast.getTextOfLatestToast())
        Host.waitUntil { compress.isFinishing }

        val out = saved().single()
        assertTrue(out.name.matches(Regex("compress_\\d+\\.mp4")))
        assertEquals("240,180", Host.size(out.path))
        assertTrue(out.length() < File(source).length())
        assertEquals(out.path, shadowOf(compress).nextStartedActivity.data!!.path)
    }

    @Test
    fun videoWithoutExtensionInADottedFolderIsSavedAsMp4() {
        // The only dot in the source path is in this folder name, which the output naming must not
        // take as an extension.
        File(App.getContext().cacheDir, "v1.0").mkdir()
        // -f mp4 is needed because ffmpeg cannot infer a format from a name with no extension.
        val source = Host.video("v1.0/in", 2, "-c:v", "mpeg4", "-q:v", "1", "-f", "mp4")
        for (screen in listOf(CropActivity::class.java, CompressActivity::class.java)) {
            val activity = open(screen, source)
            save(activity)
            Host.waitUntil { activity.isFinishing }
        }
        // One output per screen, and both end in .mp4.
        assertEquals(listOf("mp4", "mp4"), saved().map { it.extension })
    }

    @Test
    fun compressResultNotSmallerIsDeleted() {
        // -crf 51 is the lowest-quality setting, giving a source so small that compression cannot
        // beat it.
        val compress = open(CompressActivity::class.java, Host.video("in.mp4", 2, "-crf", "51"))
        save(compress)
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "非常抱歉，此视频好像压缩不成功！" }
        // The result that is not smaller is deleted, and nothing stays in the folder.
        assertEquals(emptyList<File>(), saved())
        assertFalse(compress.isFinishing)
    }
}
