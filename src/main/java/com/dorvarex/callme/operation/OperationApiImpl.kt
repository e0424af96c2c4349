/*
 * Turns a link into an app action. route sends the two internal schemes to routeByPath with a
 * display location, and routeByPath picks by URI path a web page, a cookie-backed web page, a coin
 * screen or a recharge dialog. Any other scheme opens the whole link in the web view. Each step
 * quietly does nothing when the activity or the needed service is null.
 */
package com.dorvarex.callme.operation

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.selnovel.live.gift.WalletApi
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.login.IUdbCooieService
import com.dorvarex.callme.webview.api.IWebViewService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.ServiceLocator

@ServiceRegister(serviceInterface = IOperationApi::class)
class OperationApiImpl : IOperationApi {

    companion object {
        private const val TAG = "OperationApi"

        private const val BANNER_PATH_WEB = "/web"
        private const val BANNER_PATH_UDB_WEB = "/udbWeb"
        private const val BANNER_PATH_CHARGE_PAGE = "/chargePage"
        private const val BANNER_PATH_CHARGE_DIALOG = "/chargeDialog"
    }

    override fun route(link: String?, activity: Activity?) {
        // A blank link or the literal text "null" is logged and dropped before parsing, so
        // Uri.parse never sees it.
        if (link.isNullOrEmpty() || "null" == link) {
            FrameworkLogger.i(TAG, "link is empty! ")
            return
        }
        val uri = Uri.parse(link)
        // Only these four scheme and authority pairs reach routeByPath; an unknown authority under
        // either scheme falls through the when, and nothing opens, not even the web view fallback.
        if (uri.scheme == "callme") {
            when (uri.authority) {
                "banner" -> routeByPath(uri, activity, 2)
                "announcement" -> routeByPath(uri, activity, 3)
            }
        } else if (uri.scheme == AppContext.scheme()) {
            when (uri.authority) {
                "share" -> routeByPath(uri, activity, 0)
                "push" -> routeByPath(uri, activity, 1)
            }
        } else {
            // Any other scheme opens the full original string, with the default home URL and JS
            // pay flag.
            startWebView(link, activity)
        }
    }

    // displayLocation: 0 share, 1 push, 2 banner, 3 announcement
    private fun routeByPath(uri: Uri, activity: Activity?, displayLocation: Int) {
        when (uri.path) {
            BANNER_PATH_WEB -> {
                // getQueryParameter returns the decoded value, so the target page travels
                // percent-encoded in the link parameter; without that parameter nothing opens.
                val url = uri.getQueryParameter("link")
                FrameworkLogger.i(TAG, "BANNER_PATH_WEB url:$url")
                if (url != null) startWebView(url, activity)
            }
            BANNER_PATH_CHARGE_PAGE -> {
                // The display location picks the wallet model: push 1 gives 7, banner 2 gives 8,
                // announcement 3 gives 9, and share 0 falls to -1.
                val selectedModel = when (displayLocation) {
                    2 -> 8
                    3 -> 9
                    1 -> 7
                    else -> -1
                }
                // The wallet screens need a FragmentActivity; a plain or null activity, or an
                // absent WalletApi, leaves the request unhandled.
                if (activity is FragmentActivity) {
                    val walletService = ServiceLocator.get(WalletApi::class.java)
                    walletService?.toGetCoinsActivity(activity, selectedModel)
                }
            }
            BANNER_PATH_UDB_WEB -> {
                val url = uri.getQueryParameter("link")
                if (url != null) startUdbWebView(url, activity)
            }
            BANNER_PATH_CHARGE_DIALOG -> { // 打开充值对话框
                val selectedModel = when (displayLocation) {
                    2 -> 8
                    3 -> 9
                    1 -> 7
                    else -> -1
                }
                if (activity is FragmentActivity) {
                    val walletService = ServiceLocator.get(WalletApi::class.java)
                    walletService?.showRechargeCoinsDialog(activity.supportFragmentManager, selectedModel, 0L, null, null)
                }
            }
        }
    }

    override fun startUdbWebView(url: String, activity: Activity?, homeBaseUrl: String?, isJsPay: Boolean?) {
        activity?.let {
            val iUdbCooieService = ServiceLocator.get(IUdbCooieService::class.java)
            // The page opens only after the cookie service stores the UDB cookie for the URL; a
            // missing service or a false result just logs.
            if (iUdbCooieService != null && iUdbCooieService.saveUdbCookieToDomain(url)) {
                FrameworkLogger.i(TAG, "BANNER_PATH_UDB_WEB homeBaseUrl = $homeBaseUrl, url:$url")
                startWebView(url, it, homeBaseUrl, isJsPay)
            } else {
                FrameworkLogger.i(TAG, "startUdbWebView saveUdbCookie fail url:$url")
            }
        }
    }

    override fun startWebView(url: String, activity: Activity?, homeBaseUrl: String?, isJsPay: Boolean?) {
        activity?.let {
            ServiceLocator.get(IWebViewService::class.java)?.run {
                toJsSupportedWebViewHomePage(it, url, homeBaseUrl, isJsPay)
            }
        }
    }
}
