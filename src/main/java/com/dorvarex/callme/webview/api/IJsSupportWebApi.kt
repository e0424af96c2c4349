/*
 * Contract with one action on the web pay page.
 */
package com.dorvarex.callme.webview.api

interface IJsSupportWebApi {
    /** Closes the web pay page, if one is open. */
    fun finishJsPayActivity()
}
