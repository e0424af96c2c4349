/*
 * Robolectric tests for the operation router. Each link goes through IOperationApi.route from a
 * plain host activity, and the activity that route starts, if any, decides the outcome.
 */
package com.dorvarex.callme.operation

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.dorvarex.callme.webview.WebViewActivity
import com.selnovel.live.gift.page.GetCoinsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class OperationTest {
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun route(link: String?): Intent? {
        ServiceLocator.getService(IOperationApi::class.java)!!.route(link, host)
        // nextStartedActivity consumes the recorded intent, so each call sees only what its own
        // route started, or null.
        return shadowOf(host).nextStartedActivity
    }

    private fun assertWebPage(url: String, opened: Intent?) {
        assertEquals(WebViewActivity::class.java.name, opened!!.component!!.className)
        assertEquals(url, opened.getStringExtra("url"))
    }

    @Test
    fun emptyLinkOrWebLinkWithoutTargetOpensNothing() {
        // An empty link, the literal text "null" and banner web links without a link parameter all
        // start nothing.
        assertNull(route(""))
        assertNull(route("null"))
        assertNull(route("callme://banner/web"))
        assertNull(route("callme://banner/udbWeb"))
    }

    @Test
    fun bannerWebAndPlainLinksOpenTheWebPage() {
        // The link parameter is URL-decoded, query included, before it reaches the web page.
        assertWebPage("https://m.example/a?b=1", route("callme://banner/web?link=https%3A%2F%2Fm.example%2Fa%3Fb%3D1"))
        assertWebPage("https://m.example/c", route("https://m.example/c"))
    }

    @Test
    fun bannerChargePageOpensGetCoinsFrom8() {
        val opened = route("callme://banner/chargePage")!!
        assertEquals(GetCoinsActivity::class.java.name, opened.component!!.className)
        // The default of -1 tells a missing extra apart from a wrong value.
        assertEquals(8, opened.getIntExtra("from", -1))
    }

    @Test
    fun udbWebWithoutSignedInUserOpensNothing() {
        // Without a signed-in user, udbWeb opens nothing even when a link is given.
        AuthInfo.signOut()
        assertNull(route("callme://banner/udbWeb?link=https%3A%2F%2Fm.example%2Fd"))
    }
}
