/*
 * Robolectric tests for app-wide plumbing. A connectivity broadcast must put exactly one
 * NetWorkState on the RxBus, and an unreachable backend must reach an income query's onFail.
 * tearDown restores the backend and signs out, because both are shared across tests.
 */
package com.dorvarex.callme.framework

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import backend.BackendServer
import com.dorvarex.callme.framework.bean.NetWorkState
import com.dorvarex.callme.framework.rxbus.RxBus
import com.selnovel.live.gift.IncomeApi
import com.selnovel.live.gift.PersionIncomeCallback
import com.selnovel.live.gift.bean.AchievementItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FrameworkTest {
    @After
    fun tearDown() {
        BackendServer.reachable = true
        AuthInfo.signOut()
    }

    /** J13: the app starts listening at start; a connectivity broadcast posts NetWorkState on the bus. */
    @Test
    fun connectivityBroadcastPostsNetWorkState() {
        // test() subscribes right away, so the observer sees whatever the broadcast posts.
        val states = RxBus.getDefault().toObservable(NetWorkState::class.java).test()
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Broadcast receivers run on the main looper, so it must be idled before counting values.
        shadowOf(Looper.getMainLooper()).idle()
        states.assertValueCount(1)
    }

    /** An unreachable backend reaches the caller's onFail through the channel's onMessageFail. */
    @Test
    fun channelFailureReachesOnFail() {
        AuthInfo.signIn(7L)
        BackendServer.reachable = false
        var failure: Pair<Int, Exception?>? = null
        ServiceLocator.getService(IncomeApi::class.java)!!.queryMyAchievement(object : PersionIncomeCallback {
            // Any reply at all makes this test fail.
            override fun onSuccess(items: List<AchievementItem>) = throw AssertionError("no reply expected")
            override fun onFail(errorCode: Int, ex: Exception?) {
                failure = errorCode to ex
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        // -1 is the code MessageChannel gives every failure. The IOException is the transport's
        // own error, which MessageChannel passes on as it is.
        assertEquals(-1, failure!!.first)
        assertTrue(failure!!.second is java.io.IOException)
    }
}
