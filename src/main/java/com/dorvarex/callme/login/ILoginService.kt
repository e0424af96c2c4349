/*
 * Contract of the login module, here a single refresh of the user's own profile.
 */
package com.dorvarex.callme.login

interface ILoginService {
    /** Loads the own user info from the server again into the personal screens' source. */
    fun hostUpdateSelfUserInfo(uid: Long)
}
