// Stand-in for the athena auth SDK: the signed-in user; a run or test signs in with signIn(uid) and out with signOut().
package tv.athena.auth.api

import com.dorvarex.callme.framework.rxbus.RxBus
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent

object AuthInfo {
    @Volatile private var uid = 0L
    @Volatile private var token = ""

    /** Signs [uid] in and posts [LoginEvent] on the app's bus. */
    fun signIn(uid: Long, token: String = "token-$uid") {
        this.uid = uid
        this.token = token
        RxBus.getDefault().send(LoginEvent(uid))
    }

    /** Signs out and posts [LogoutEvent]. */
    fun signOut() {
        uid = 0L
        token = ""
        RxBus.getDefault().send(LogoutEvent())
    }

    fun getUid(): Long = uid
    fun getUserId(): Long = uid
    fun selfUid(): Long = uid
    fun isLogin(): Boolean = uid != 0L
    fun isLoggedIn(): Boolean = isLogin()
    internal fun token(): String = token
}

object AuthToken {
    fun getToken(type: String): String = AuthInfo.token()
}

object AuthStringHelper {
    fun getToken(type: String): String = AuthToken.getToken(type)
}
