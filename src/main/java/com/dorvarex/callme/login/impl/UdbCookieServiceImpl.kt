/*
 * Copies the signed-in uid and token into the WebView cookie store for a url, so pages loaded from
 * that domain carry the session.
 */
package com.dorvarex.callme.login.impl

import android.webkit.CookieManager
import com.dorvarex.callme.login.IUdbCooieService
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthInfo
import tv.athena.auth.api.AuthToken

@ServiceRegister(serviceInterface = IUdbCooieService::class)
class UdbCookieServiceImpl : IUdbCooieService {

    override fun saveUdbCookieToDomain(url: String): Boolean {
        // Nothing is written when no user is signed in, so cookies from an earlier session stay as
        // they were.
        if (!AuthInfo.isLogin()) {
            return false
        }
        CookieManager.getInstance().run {
            setCookie(url, "uid=${AuthInfo.getUid()}")
            setCookie(url, "token=${AuthToken.getToken("")}")
            // flush writes the cookies to persistent storage right away instead of waiting for the
            // store's own sync.
            flush()
        }
        return true
    }
}
