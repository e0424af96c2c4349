/*
 * Both implementations delegate to WebViewActivity: the two open methods differ only in the
 * isJsPay flag they pass, and closing goes through the activity's static jsPayPage reference.
 */
package com.dorvarex.callme.webview.impl

import android.app.Activity
import com.dorvarex.callme.webview.WebViewActivity
import com.dorvarex.callme.webview.api.IJsSupportWebApi
import com.dorvarex.callme.webview.api.IWebViewService
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IWebViewService::class)
class WebViewServiceImpl : IWebViewService {

    override fun toJsSupportedWebViewHomePage(activity: Activity, url: String, homeBaseUrl: String?, isJsPay: Boolean?) {
        // A null isJsPay counts as false, so the page opens as a normal page.
        WebViewActivity.start(activity, url, isJsPay == true)
    }

    override fun toJSPayWebView(activity: Activity, url: String) {
        WebViewActivity.start(activity, url, true)
    }
}

@ServiceRegister(serviceInterface = IJsSupportWebApi::class)
class JsSupportWebApiImpl : IJsSupportWebApi {

    override fun finishJsPayActivity() {
        // Does nothing when no pay page has been opened or its activity has already been
        // collected.
        WebViewActivity.jsPayPage?.get()?.finish()
    }
}
