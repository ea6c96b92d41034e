/*
 * Robolectric tests for the lists of the user's works and of the device's videos: the home screen,
 * MyWorksActivity, LocalVideoActivity and the crop button's picker. Works are real files written
 * into the app's video and audio folders. Device videos come from DeviceVideos, a provider
 * registered under MediaStore's authority that returns whatever paths the test sets. The
 * permission tests deny storage through the shadow application, then check the empty view's
 * message and its button, which opens the app's settings page.
 */
package com.sydevo.ba.videoys

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydevo.ba.videoys.activity.CropActivity
import com.sydevo.ba.videoys.activity.LocalVideoActivity
import com.sydevo.ba.videoys.activity.MainActivity
import com.sydevo.ba.videoys.activity.MyWorksActivity
import com.sydevo.ba.videoys.activity.PreviewAudioActivity
import com.qmuiteam.qmui.widget.QMUIEmptyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorksTest {
    private fun <T : Activity> launch(screen: Class<T>) = Robolectric.buildActivity(screen).setup().get()

    /**
     * Reads the tv_name text of each item, from 0 up to the adapter's item count, through the item
     * view that Host.item gives for that position.
     */
    private fun texts(activity: Activity, list: Int) = activity.findViewById<RecyclerView>(list).let { recycler ->
        (0 until recycler.adapter!!.itemCount).map { (Host.item(recycler, it).findViewById<TextView>(R.id.tv_name)).text.toString() }
    }

    private fun emptyTexts(activity: Activity, id: Int) = Host.texts(activity.findViewById(id))

    /**
     * Writes one video file and one audio file into the folders App gives. The checks read only
     * the files' names and paths, not their one-character contents.
     */
    private fun works(): Pair<File, File> {
        val app = App.getContext()
        val video = File(app.getVideoPath(), "video_1.mp4").apply { writeText("v") }
        val audio = File(app.getAudioPath(), "audio_1.mp3").apply { writeText("a") }
        return video to audio
    }

    /** The device's videos, as MediaStore gives them. */
    class DeviceVideos : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(MediaStore.Video.Media.DATA)).apply { rows.forEach { addRow(arrayOf(it)) } }

        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Kept in the companion because Robolectric builds the provider itself. It must be set
             * before the provider answers a query.
             */
            var rows = listOf<String>()
        }
    }

    private fun deviceVideos(vararg paths: String) {
        DeviceVideos.rows = paths.toList()
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to
        // DeviceVideos.
        Robolectric.setupContentProvider(DeviceVideos::class.java, MediaStore.AUTHORITY)
    }

    @Test
    fun homeListsWorksAndOpensThem() {
        Host.grantStorage()
        val (video, audio) = works()
        val main = launch(MainActivity::class.java)
        assertEquals(listOf(video.name, audio.name), texts(main, R.id.list))

        val list = main.findViewById<RecyclerView>(R.id.list)
        Host.item(list, 1).performClick()
        val preview = shadowOf(main).nextStartedActivity
        assertEquals(PreviewAudioActivity::class.java.name, preview.component!!.className)
        assertEquals(audio.path, preview.getStringExtra("path"))
        Host.item(list, 0).performClick()
        val play = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "video/*", play.action to play.type)
        assertEquals(video.path, play.data!!.path)
    }

    @Test
    fun myWorksListsWorks() {
        Host.grantStorage()
        val (video, audio) = works()
        assertEquals(listOf(video.name, audio.name), texts(launch(MyWorksActivity::class.java), R.id.recycler_my_work))
    }

    @Test
    fun homeWithoutWorksOrPermission() {
        Host.grantStorage()
        assertEquals(listOf("您还没有作品哦~"), emptyTexts(launch(MainActivity::class.java), R.id.empty_view))

        // Denying WRITE_EXTERNAL_STORAGE alone is enough to turn the home list into the permission
        // message with its button.
        shadowOf(App.getContext()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val view = main.findViewById<QMUIEmptyView>(R.id.empty_view)
        assertEquals(listOf("未授予访问存储权限，无法查看我的作品", "去授权"), emptyTexts(main, R.id.empty_view))
        // The system's dialog closes with a refusal: the screen resumes without asking again.
        val asked = shadowOf(main).lastRequestedPermission
        screen.pause().resume()
        // assertSame compares references, so any new request, even one for the same permission,
        // would fail here.
        assertSame(asked, shadowOf(main).lastRequestedPermission)
        // In the stubbed empty view, child 3 is the button, which comes after the spinner, the
        // title and the detail.
        view.getChildAt(3).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        Host.grantStorage()
        // With storage granted, resuming alone brings the works message back, so the test expects
        // the screen to check the permission again on resume.
        screen.pause().resume()
        assertEquals(listOf("您还没有作品哦~"), emptyTexts(main, R.id.empty_view))
    }

    @Test
    fun localVideosListAndPlay() {
        Host.grantStorage()
        // The provider's order is kept on screen, b before a, so row 1 is a.mp4.
        deviceVideos("/sdcard/DCIM/b.mp4", "/sdcard/DCIM/a.mp4")
        val local = launch(LocalVideoActivity::class.java)
        assertEquals(listOf("b.mp4", "a.mp4"), texts(local, R.id.recycler_local_video))
        Host.item(local.findViewById(R.id.recycler_local_video), 1).performClick()
        assertEquals("/sdcard/DCIM/a.mp4", shadowOf(local).nextStartedActivity.data!!.path)
    }

    @Test
    fun localVideosEmptyOrWithoutPermission() {
        Host.grantStorage()
        // No paths give an empty cursor, which the screen shows as its no-local-videos message.
        deviceVideos()
        assertEquals(listOf("暂无本地视频"), emptyTexts(launch(LocalVideoActivity::class.java), R.id.empty_local))
        // Denying READ_EXTERNAL_STORAGE makes a fresh launch show the permission message instead.
        shadowOf(App.getContext()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(listOf("未授予相关权限，无法访问本地视频", "去授权"), emptyTexts(launch(LocalVideoActivity::class.java), R.id.empty_local))
    }

    @Test
    fun cropButtonPicksAVideo() {
        Host.grantStorage()
        deviceVideos("/sdcard/DCIM/b.mp4", "/sdcard/DCIM/a.mp4")
        val main = launch(MainActivity::class.java)
        main.findViewById<android.view.View>(R.id.btn_crop).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // The picker lists the device videos by file name, in provider order, and clicking item 1
        // sends a.mp4's full path to CropActivity.
        assertEquals(listOf("b.mp4", "a.mp4"), (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() })
        shadowOf(picker).clickOnItem(1)
        val crop = shadowOf(main).nextStartedActivity
        assertEquals(CropActivity::class.java.name, crop.component!!.className)
        assertEquals("/sdcard/DCIM/a.mp4", crop.getStringExtra("path"))
    }
}
