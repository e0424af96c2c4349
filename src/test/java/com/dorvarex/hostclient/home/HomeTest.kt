/*
 * Robolectric tests that drive UserHomeActivity through its real launch intent and check which tab
 * it shows, what it reports and which activities it starts for incoming links. The launch helper
 * merges extras into the package's launch intent, resolves the launcher class and runs the full
 * lifecycle. The tab and icon helpers read the TabHost's current tag and the resource id a tab's
 * ImageView drawable was created from. The link tests share global state, namely the signed-in
 * user and DeepLinkState.handled, so each one sets both before launching.
 */
package com.dorvarex.hostclient.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import com.dorvarex.guestclient.tab.MyFragment
import com.dorvarex.hostclient.R
import com.dorvarex.hostclient.base.deeplink.DeepLinkState
import com.yy.hiidostatis.api.HiidoSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tv.athena.auth.api.AuthInfo

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(extras: Bundle = Bundle()): ActivityController<UserHomeActivity> {
        // Starts from the package manager's launch intent, so the activity under test is whatever
        // the manifest declares as launcher; the !! fails the test if there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtras(extras)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<UserHomeActivity>
        // setup() runs create, start, postCreate, resume and visible, so callers get an already
        // resumed activity.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun tab(home: UserHomeActivity) = home.tabHost()!!.currentTabTag

    /**
     * The view is looked up by the tag's position in tabTags, so this holds only while tabViews()
     * follows tabTags order; createdFromResId tells apart, for example, user_home_ic_tab_my1 from
     * user_home_ic_tab_my2.
     */
    private fun icon(home: UserHomeActivity, tag: String) =
        shadowOf((home.tabViews()[UserHomeActivity.tabTags.indexOf(tag)] as ImageView).drawable).createdFromResId

    @Test
    fun opensOnTheTabExtraAndFallsBackToTheFirst() {
        val home = launch(Bundle().apply { putString("KEY_TAB_INDEX", "mine") }).get()
        assertTrue(app is com.dorvarex.hostclient.HostApplication)
        assertEquals("mine", tab(home))
        assertTrue(home.supportFragmentManager.findFragmentByTag("mine") is MyFragment)
        // An unknown tag such as "nope" must fall back to the first entry of tabTags rather than
        // fail or leave no tab selected.
        assertEquals(UserHomeActivity.tabTags[0], tab(launch(Bundle().apply { putString("KEY_TAB_INDEX", "nope") }).get()))
        // the tabs stand in tabTags order: matching, livecard, goddess, message, mine
        assertEquals(listOf("matching", "livecard", "goddess", "message", "mine"),
            UserHomeActivity.tabTags.indices.map { home.tabHost()!!.apply { currentTab = it }.currentTabTag })
    }

    @Test
    fun tabClickReportsAndSwitchesTheIconSet() {
        val home = launch().get()
        home.tabViews()[UserHomeActivity.tabTags.indexOf("message")].performClick()
        assertEquals("message", tab(home))
        // last { } takes the newest 10503 entry, so reports left by earlier launches in the same
        // process do not disturb the check.
        assertEquals(listOf("reportStatisticContent", "10503", mapOf("label" to "0001")),
            HiidoSDK.instance().reports.last { it[1] == "10503" })
        assertEquals(R.drawable.user_home_ic_tab_my2, icon(home, "mine"))

        // Going back to the matching tab must restore the first icon set on the mine tab.
        home.tabViews()[UserHomeActivity.tabTags.indexOf("matching")].performClick()
        assertEquals("matching", tab(home))
        assertEquals(R.drawable.user_home_ic_tab_my1, icon(home, "mine"))
    }

    @Test
    fun googleLinkOnTheRunningHomeIsRoutedAfterTheLaunchLink() {
        // The link query parameter is a percent-encoded https URL, and the routed activity is
        // expected to carry it decoded in its "url" extra; opened() pops the newest started
        // activity and gives null once none is left.
        fun link(page: String) = Uri.parse("callme://banner/web?link=https%3A%2F%2Fm.example%2F$page")
        fun opened() = shadowOf(app).nextStartedActivity?.getStringExtra("url")
        AuthInfo.signIn(9)
        // Resetting the flag keeps a link handled by an earlier test from marking this launch link
        // as already consumed.
        DeepLinkState.handled = false
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.setData(link("launch"))
        val controller = Robolectric.buildActivity(UserHomeActivity::class.java, launch).setup()
        assertEquals("https://m.example/launch", opened())
        // A pause and resume must not replay the launch link, so nothing new is started.
        controller.pause().resume()
        assertNull(opened())
        controller.newIntent(Intent(app, UserHomeActivity::class.java).putExtra("deep_link_tag", "google").setData(link("news")))
        assertEquals("https://m.example/news", opened())
        controller.pause().resume()
        assertNull(opened())
    }

    @Test
    fun pushLinkAfterTheLaunchLinkIsNotFollowedByTheLaunchLinkAgain() {
        AuthInfo.signIn(9)
        DeepLinkState.handled = false
        // Drains started activities left over from other tests so that only this test's starts are
        // read below.
        while (shadowOf(app).nextStartedActivity != null) continue
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/open?action=home/mainTab&tab=livecard"))
            .setClass(app, UserHomeActivity::class.java).putExtra("deep_link_tag", "google")
        val controller = Robolectric.buildActivity(UserHomeActivity::class.java, launch).setup()
        // The push URI arrives while the activity is paused and is handled on resume; the expected
        // order is livecard from the launch link, then message from the push, with no second
        // livecard.
        controller.pause().newIntent(Intent(app, UserHomeActivity::class.java)
            .putExtra("extra_launch_uri", "https://x.example/open?action=im/chat")).resume()
        // nextStartedActivity hands the latest start first
        val tabs = generateSequence { shadowOf(app).nextStartedActivity }.map { it.getStringExtra("KEY_TAB_INDEX") }
        assertEquals(listOf("livecard", "message"), tabs.toList().asReversed())
    }

    @Test
    fun appLinkIsRoutedToItsTab() {
        // App-link data nests target_url inside the al_applink_data bundle; the activity restarts
        // itself with KEY_TAB_INDEX set, and feeding that intent back through newIntent must
        // select the tab.
        val link = Bundle().apply { putString("target_url", "https://x.example/open?action=home/mainTab&tab=mine") }
        val controller = launch(Bundle().apply { putBundle("al_applink_data", link) })
        val reopened: Intent = shadowOf(app).nextStartedActivity
        assertEquals("mine", reopened.getStringExtra("KEY_TAB_INDEX"))
        controller.newIntent(reopened)
        assertEquals("mine", tab(controller.get()))
    }
}
