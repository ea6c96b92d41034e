/*
 * Runs the app's start path once and prints which screen follows the privacy dialog and what that
 * screen shows.
 */
package com.sydevo.ba.videoys

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sydevo.ba.videoys.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The README's start command: the host launches StartActivity, the user agrees to the privacy
 * dialog, and the screen reached is printed with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs what is queued on the main looper, so anything the click posted has run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(start).nextStartedActivity
        // The next screen is built from the started intent itself, so it gets the same extras the
        // app sent.
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("Screen: " + screen.javaClass.simpleName)
        printTexts(screen.window.decorView)
    }

    /**
     * Walks the view tree depth first, and a view that is not VISIBLE is skipped together with all
     * its children. Buttons are TextViews, so their labels print as text, while other views print
     * their content description.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  text: " + view.text)
        if (view !is TextView && view.contentDescription != null) println("  button: " + view.contentDescription)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
