/*
 * Tests StartActivity's privacy dialog. Agreeing opens MainActivity, closes the start screen and
 * is remembered, so the next launch goes straight on. Refusing closes the screen without opening
 * anything.
 */
package com.sydevo.ba.videoys

import android.app.AlertDialog
import com.sydevo.ba.videoys.activity.MainActivity
import com.sydevo.ba.videoys.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun launch() = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    @Test
    fun agreeOpensHomeAndIsRemembered() {
        val start = launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertTrue(shadowOf(dialog).message.contains("《隐私政策》"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        assertTrue(start.isFinishing)

        // reset clears the recorded latest dialog, so the null below proves the second launch
        // showed no dialog, rather than finding the first one.
        ShadowAlertDialog.reset()
        val again = launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun disagreeClosesWithoutOpening() {
        val start = launch()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle()
        // Refusing starts no activity but still finishes the start screen.
        assertNull(shadowOf(start).nextStartedActivity)
        assertTrue(start.isFinishing)
    }
}
