/*
 * Starts the app the way the launcher does and prints the Application class, the launcher
 * activity, the home tabs and the full view tree.
 */
package com.dorvarex.hostclient

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.hostclient.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start command (README): the Application from the manifest, then the launcher activity as the launcher opens
 * it, and what the home screen shows. Its name matches no surefire pattern, so the plain test run skips it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs the lifecycle up to resume, and visible() attaches the window so the decor
        // view holds the content.
        val activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
        println("Application: ${app.javaClass.name}")
        println("Launcher activity: ${activity.javaClass.name}")
        if (activity is HomeActivity) {
            println("Tabs: ${activity.getTabs().joinToString()}")
            println("Current tab: ${activity.tabHost()?.currentTabTag}")
        }
        println("View tree:")
        printTree(activity.window.decorView, "  ")
    }

    private fun printTree(view: View, indent: String) {
        // Only positive ids are looked up. An id with no resource entry makes the lookup throw, so
        // that view prints without a name.
        val id = if (view.id > 0) runCatching { " @" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val shown = if (view.visibility == View.VISIBLE) "" else " (hidden)"
        // Non-empty text is printed in quotes, and any view that is not VISIBLE is marked hidden.
        val text = if (view is TextView && view.text.isNotEmpty()) " \"${view.text}\"" else ""
        println("$indent${view.javaClass.simpleName}$id$text$shown")
        // Children print two spaces deeper than their parent.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
}
