// Stand-in for the athena auth SDK's sign-in / sign-out events.
package tv.athena.auth.api.event

class LoginEvent(private val uid: Long) {
    fun getUid(): Long = uid
}

class LogoutEvent
