/*
 * Entry points for opening WebViewActivity, either as a normal page or as the pay page.
 */
package com.dorvarex.callme.webview.api

import android.app.Activity

interface IWebViewService {
    /** Opens the web page screen (scripts on) on the url. */
    fun toJsSupportedWebViewHomePage(activity: Activity, url: String, homeBaseUrl: String?, isJsPay: Boolean?)

    /** Opens the web pay page on a web order's pay url. */
    fun toJSPayWebView(activity: Activity, url: String)
}
