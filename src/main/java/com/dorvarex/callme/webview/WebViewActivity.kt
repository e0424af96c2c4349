/*
 * Shows one url in a WebView built in code. start passes the url and the isJsPay flag as intent
 * extras, and onCreate reads them back. When started as a pay page, the activity records itself in
 * a static field, so another module can close it later through JsSupportWebApiImpl.
 */
package com.dorvarex.callme.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import java.lang.ref.WeakReference

/**
 * The web page screen: a WebView with scripts on, its links opening inside it.
 */
class WebViewActivity : Activity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        if (intent.getBooleanExtra("isJsPay", false)) {
            // Held weakly so the static field does not keep a finished activity alive; opening a
            // later pay page replaces the reference.
            jsPayPage = WeakReference(this)
        }
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        /** The open web pay page, closed when its charge arrives. */
        var jsPayPage: WeakReference<Activity>? = null

        fun start(context: Context, url: String, isJsPay: Boolean) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
                .putExtra("url", url)
                .putExtra("isJsPay", isJsPay))
        }
    }
}
