/*
 * Hosts the user home screen as five fragment tabs whose order comes from tabTags. It routes deep
 * links from Facebook app links, Google deep links and launch extras to DeepLinkRouter or
 * GoogleDeeplinkWorker. Tab fragments come from IGuestClientService and IIMUI through
 * ServiceLocator, and every current-tab index is mapped back through tabTags, so setupTabs must
 * add tabs in that array's order. Each tab change restyles the tab bar and recomputes the floating
 * window and floating view through refreshViews. WheelDialog is shown on create, dismissed on
 * destroy, and reshown through LiveDestroyConsumer after a live screen ends.
 */
package com.dorvarex.hostclient.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TabWidget
import androidx.lifecycle.Observer
import com.facebook.applinks.AppLinkData
import com.dorvarex.callme.commonresource.event.LiveDestroyEvent
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.framework.util.ClickUtil
import com.dorvarex.callme.framework.util.NetworkUtil
import com.dorvarex.callme.statistic.IEventReporter
import com.dorvarex.guestclient.IGuestClientService
import com.dorvarex.hostclient.R
import com.dorvarex.hostclient.base.HomeTab
import com.dorvarex.hostclient.base.deeplink.DeepLinkRouter
import com.dorvarex.hostclient.base.deeplink.DeepLinkState
import com.dorvarex.hostclient.base.deeplink.GoogleDeeplinkWorker
import com.dorvarex.hostclient.base.deeplink.IFbDeepLinkListener
import com.dorvarex.hostclient.view.HomeFragmentTabHost
import com.dorvarex.hostclient.wheel.WheelDialog
import com.im.api.IIMUI
import tv.athena.core.axis.ServiceLocator

class UserHomeActivity : HomeActivity(), IFbDeepLinkListener {

    companion object {
        /**
         * This is evaluated once, when the companion is initialised, so a later change to
         * isGoddessEnabled does not reorder it. Positions here are the tab indices used below; for
         * example, "matching" is index 2 with goddess enabled and 0 without it.
         */
        val tabTags = if (AppContext.appConfig.isGoddessEnabled()) {
            //女神置顶
            arrayOf("goddess", "livecard", "matching", "message", "mine")
        } else {
            arrayOf("matching", "livecard", "goddess", "message", "mine")
        }

        /**
         * Copies the extras and data of the given intent and always sets KEY_TAB_INDEX, so the
         * default empty tag resolves to -1 and then to the first tab. FLAG_ACTIVITY_NEW_TASK is
         * added when isFinish is set or the context is not an Activity, because Android needs that
         * flag to start an activity from a non-Activity context.
         */
        fun startActivity(context: Context, intent: Intent?, tabTag: String = "", isFinish: Boolean = false) {
            val toActivityIntent = Intent(context, UserHomeActivity::class.java)
            intent?.apply {
                toActivityIntent.putExtras(this)
                toActivityIntent.data = this.data
            }
            toActivityIntent.putExtra("KEY_TAB_INDEX", tabTag)
            if (isFinish || context !is Activity) {
                toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(toActivityIntent)
        }
    }


    override fun getTabs(): Array<String> {
        return tabTags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Facebook app link target comes from the launch intent and may be null. It is routed
        // only when DeepLinkRouter.canHandle accepts it.
        val appLinkData = AppLinkData.createFromAlApplinkData(intent)
        FrameworkLogger.info("UserHomeActivity", "onCreate ${appLinkData?.targetUri}")
        if (DeepLinkRouter.canHandle(appLinkData?.targetUri)) {
            DeepLinkRouter.handleDeepLink(this, appLinkData?.targetUri)
        }
        showWheelDialog()

        // Each LiveDestroyEvent on the default RxBus goes to the shared LiveDestroyConsumer, and
        // the subscription is handed to addDisposable.
        addDisposable(RxBus.getDefault().toObservable(LiveDestroyEvent::class.java)
                .subscribe(LiveDestroyConsumer.instance))
    }

    /**
     * from defaults to 1 here, while TopActivityIdleHandler passes 2.
     */
    fun showWheelDialog(from: Int = 1) {
        WheelDialog.show(supportFragmentManager, from)
    }

    override fun loadUnreadBadges() {
        homeViewModel().setPage("user_home", true)
        ServiceLocator.instance.getService(IIMUI::class.java)?.loadLikeMeUnreadNum(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val tabIndex = intent.getStringExtra("KEY_TAB_INDEX")
            if (tabIndex != null) {
                // A tag not found in tabTags, including the empty default from startActivity,
                // gives -1 and falls back to the first tab. For example, "message" is index 3 in
                // both tabTags orders.
                variableTabIndex = getTabs().indexOf(tabIndex)
                if (variableTabIndex < 0) {
                    variableTabIndex = 0
                }

                tabHost()!!.currentTab = variableTabIndex
            }
        }

        FrameworkLogger.info("UserHomeActivity", "onNewIntent")
        when (intent?.getStringExtra("deep_link_tag")) {
            "facebook" -> {
                val facebookTabUri = intent?.getParcelableExtra<Uri>("facebook_deep_link_tab_uri")
                FrameworkLogger.info("UserHomeActivity", "onNewIntent FACEBOOK_TAG $facebookTabUri")
                // The facebook branch needs facebook_deep_link_tab_uri, and the non-null assertion
                // throws if it is absent.
                DeepLinkRouter.handleMainTab(facebookTabUri!!)
            }

            "google" -> {
                // The new link is handled only when check reports one is pending.
                setIntent(intent)
                // setIntent and the handled reset both come before check, so check runs while
                // getIntent already returns this intent and the handled flag is false.
                DeepLinkState.handled = false
                val isDeal = GoogleDeeplinkWorker.check(this)
                FrameworkLogger.info("UserHomeActivity", "onNewIntent GOOGLE_TAG deal $isDeal")
                if (isDeal) {
                    GoogleDeeplinkWorker.handle()
                }
            }
            else -> {
                // A missing intent or tag lands here, and the launch URI is null when the extra is
                // absent. Unlike onCreate, there is no canHandle check before routing.
                val deepLinkUri = intent?.extras?.getString("extra_launch_uri")
                FrameworkLogger.info("UserHomeActivity", "onNewIntent  else")
                DeepLinkRouter.handleDeepLink(this, deepLinkUri)
            }
        }
    }

    override fun observeDeepLink() {
        super.observeDeepLink()
        // The observer is tied to this activity's lifecycle, and it is attached before
        // fetchDeepLink starts. Each URI it receives goes to DeepLinkRouter.handleDeepLink.
        homeViewModel().fbDeepLinkData().observe(this, Observer<Uri> {
            FrameworkLogger.info("UserHomeActivity", "fbDeepLinkData")
            DeepLinkRouter.handleDeepLink(this, it)
        })
        homeViewModel().fetchDeepLink()
    }

    override fun setupTabs() {
        super.setupTabs()

        // getStringExtra returns null for a missing key, and indexOf(null) gives -1, which is then
        // clamped to the first tab.
        variableTabIndex = getTabs().indexOf(intent.getStringExtra("KEY_TAB_INDEX"))
        if (variableTabIndex < 0) {
            variableTabIndex = 0
        }
        // Tabs are added in exactly the order of tabTags, because currentTab is mapped back
        // through tabTags in onTabChanged, in the click listener and in the floating checks. A
        // missing IGuestClientService throws NullPointerException.
        if (AppContext.appConfig.isGoddessEnabled()) {
            tabHost()!!.addTab(tabHost()!!.newTabSpec("goddess").setIndicator(createTabIndicator(R.drawable.user_home_ic_tab_goddess1)),
                ServiceLocator.instance.getService(IGuestClientService::class.java)?.anchorListFragmentCls
                    ?: throw NullPointerException(), intent.extras)
            tabHost()!!.addTab(tabHost()!!.newTabSpec("livecard").setIndicator(createTabIndicator(R.drawable.user_home_ic_tab_live_card1)),
                ServiceLocator.instance.getService(IGuestClientService::class.java)?.cardUserFragmentCls
                    ?: throw NullPointerException(), intent.extras)
            tabHost()!!.addTab(tabHost()!!.newTabSpec("matching").setIndicator(createTabIndicator(R.drawable.user_home_ic_tab_match1)),
                ServiceLocator.instance.getService(IGuestClientService::class.java)?.matchUserFragmentCls
                    ?: throw NullPointerException(), intent.extras)
        } else {
            tabHost()!!.addTab(tabHost()!!.newTabSpec("matching").setIndicator(createTabIndicator(R.drawable.user_home_ic_tab_match1)),
                ServiceLocator.instance.getService(IGuestClientService::class.java)?.matchUserFragmentCls
                    ?: throw NullPointerException(), intent.extras)
            tabHost()!!.addTab(tabHost()!!.newTabSpec("livecard").setIndicator(createTabIndicator(R.drawable.user_home_ic_tab_live_card1)),
                ServiceLocator.instance.getService(IGuestClientService::class.java)?.cardUserFragmentCls
                    ?: throw NullPointerException(), intent.extras)
            tabHost()!!.addTab(tabHost()!!.newTabSpec("goddess").setIndicator(createTabIndicator(R.drawable.user_home_ic_tab_goddess1)),
                ServiceLocator.instance.getService(IGuestClientService::class.java)?.anchorListFragmentCls
                    ?: throw NullPointerException(), intent.extras)
        }

        // The message fragment comes from IIMUI, and the assertion throws if that service is not
        // registered.
        tabHost()!!.addTab(tabHost()!!.newTabSpec("message").setIndicator(createTabIndicator(R.drawable.user_home_ic_tab_msg1)),
            ServiceLocator.instance.getService(IIMUI::class.java)!!.mainFragmentCls, intent.extras)
        tabHost()!!.addTab(tabHost()!!.newTabSpec("mine").setIndicator(createTabIndicator(R.drawable.user_home_ic_tab_my1)),
            ServiceLocator.instance.getService(IGuestClientService::class.java)?.myFragmentCls
                ?: throw NullPointerException(), intent.extras)

        // onTabChanged is called directly so that the starting tab gets its bar colour, icons and
        // floating state.
        tabHost()!!.currentTab = variableTabIndex
        onTabChanged(tabTags[tabHost()!!.currentTab])
        // Each click reports an event for its tag. If currentTab after super.onTabClick is the
        // goddess tab and ClickUtil.isReady() is true, doubleClickBack2Top is also called on
        // IGuestClientService.
        tabHost()!!.setOnTabClickListener(object : HomeFragmentTabHost.OnTabClickListener() {
            override fun onTabClick(tabHost: HomeFragmentTabHost, v: View, position: Int) {
                super.onTabClick(tabHost, v, position)
                when (UserHomeActivity.tabTags[position]) {
                    "message" -> ServiceLocator.instance.getService(IEventReporter::class.java)?.reportEvent("10503", "0001")
                    "matching" -> ServiceLocator.instance.getService(IEventReporter::class.java)?.reportEvent("10501", "0001")
                    "goddess" -> ServiceLocator.instance.getService(IEventReporter::class.java)?.reportEvent("10502", "0001")
                    "mine" -> ServiceLocator.instance.getService(IEventReporter::class.java)?.reportEvent("10506", "0001")
                    "livecard" -> ServiceLocator.instance.getService(IEventReporter::class.java)?.reportEvent("10505", "0001")
                }
                if (this@UserHomeActivity.tabHost()!!.currentTab == UserHomeActivity.tabTags.indexOf("goddess")) {
                    if (ClickUtil.isReady()) {
                        FrameworkLogger.info("DoubleClick", "double click GODDESS")
                        ServiceLocator.instance.getService(IGuestClientService::class.java)?.doubleClickBack2Top(this@UserHomeActivity)
                    }
                }
            }
        })


        // Registers this activity for handleFbDeepLink callbacks; DeepLinkRouter.release in
        // onDestroy undoes this.
        DeepLinkRouter.registerListener(this)
        refreshViews()
    }

    /**
     * 切换tab时更新tab栏背景和图标
     * [tabId] "mine","goddess","matching","message","livecard"
     */
    override fun onTabChanged(tabId: String?) {
        // tabId is ignored, and the style depends on currentTab. The matching and livecard tabs
        // get a transparent bar and the icons ending in 1, while other tabs get a white bar and
        // the icons ending in 2. The loop indexes tabTags by view position, so tabViews must not
        // hold more entries than tabTags.
        val count = tabViews().size
        when(tabTags[tabHost()!!.currentTab]) {
            "matching","livecard" -> {
                findViewById<TabWidget>(android.R.id.tabs).setBackgroundColor(0x00000000)
                for (i in 0 until count) {
                    when (tabTags[i]) {
                        "mine" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_my1)
                        "goddess" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_goddess1)
                        "matching" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_match1)
                        "message" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_msg1)
                        "livecard" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_live_card1)
                    }
                }
            }
            else -> {
                // 0xFFFFFFFF is a Long because it exceeds Int.MAX_VALUE. toInt turns it into -1,
                // which is opaque white as an ARGB colour.
                findViewById<TabWidget>(android.R.id.tabs).setBackgroundColor(0xFFFFFFFF.toInt())
                for (i in 0 until count) {
                    when (tabTags[i]) {
                        "mine" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_my2)
                        "goddess" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_goddess2)
                        "matching" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_match2)
                        "message" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_msg2)
                        "livecard" -> (tabViews()[i] as HomeTab).setIcon(R.drawable.user_home_ic_tab_live_card2)
                    }
                }
            }
        }
        refreshViews()
    }

    /**
     * With the five known tags, the floating view is visible on every tab except goddess.
     */
    override fun refreshFloatingView() {
        setFloatingViewVisible(
            tabTags[tabHost()!!.currentTab] == "message" ||
                    tabTags[tabHost()!!.currentTab] == "mine" ||
                    tabTags[tabHost()!!.currentTab] == "matching" ||
                    tabTags[tabHost()!!.currentTab] == "livecard")
    }

    /**
     * Tabs are made visible only on matching and message, and refreshFloatingView then uses the
     * same current tab.
     */
    private fun refreshViews() {
        updateFloatingWindow(tabTags[tabHost()!!.currentTab] == "matching" ||
                tabTags[tabHost()!!.currentTab] == "message")
        refreshFloatingView()
    }

    /**
     * isShow only drives setTabsVisible. The floating window is shown, and an event is reported,
     * whenever floating is enabled and NetworkUtil reports online, whatever the tab.
     */
    private fun updateFloatingWindow(isShow: Boolean) {
        setTabsVisible(isShow)
        if (isFloatingEnabled() && NetworkUtil.isOnline()) {
            floatingWindow()?.show()
            ServiceLocator.instance.getService(IEventReporter::class.java)?.reportEvent("13001",
                "0002", null)
        } else {
            floatingWindow()?.hide()
        }
    }

    private fun setFloatingViewVisible(isShow: Boolean) {
        if (isShow) {
            floatingView()?.show()
        } else {
            floatingView()?.hide()
        }
    }

    override fun onResume() {
        super.onResume()
        checkGoogleDeepLink()
    }

    /**
     * Runs on every resume, and visitors skip it. In the callback, a visible activity gets check
     * followed by handle. When the activity is not visible, only check runs, and only if
     * DeepLinkState reports the link as unhandled.
     */
    private fun checkGoogleDeepLink() {
        if (AppContext.appConfig.isVisitor()) {
            return
        }
        GoogleDeeplinkWorker.register(this, object : GoogleDeeplinkWorker.GoogleDeepLinkListener {
            override fun performGoogleDeepLink() {
                if (isActivityVisible()) {
                    GoogleDeeplinkWorker.check(this@UserHomeActivity)
                    GoogleDeeplinkWorker.handle()
                } else if (!DeepLinkState.isHandled()) {
                    GoogleDeeplinkWorker.check(this@UserHomeActivity)
                }
            }
        })
    }

    /**
     * Dispatches on the action query parameter, and any other or missing action is ignored.
     */
    override fun handleFbDeepLink(uri: Uri, extendParam: java.util.HashMap<String, Any?>?) {
        FrameworkLogger.info("UserHomeActivity", "handleFbDeepLink ${uri.getQueryParameter("action")} isActivityVisible = ${isActivityVisible()}")
        when (uri.getQueryParameter("action")) {
            "personal/personalDetail" -> {
                DeepLinkRouter.handlePersonalDetail(this, uri, extendParam)
            }
            "im/chat" -> {
                DeepLinkRouter.handleImChat(this, uri, extendParam)
            }
            "home/mainTab" -> {
                DeepLinkRouter.handleMainTab(uri)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DeepLinkRouter.release()
        WheelDialog.dismissCurrent()
    }

    /**
     * Only this request and result code pair reads key_recommend_anchor_uid, which is 0 when data
     * or the extra is missing, and passes it to checkShowRecommendDialog. Every other result is
     * forwarded to each fragment in supportFragmentManager.fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 5821 && resultCode == 5822) {
            val uid = data?.getLongExtra("key_recommend_anchor_uid", 0L) ?: 0L
            ServiceLocator.instance.getService(IGuestClientService::class.java)?.checkShowRecommendDialog(this, uid)
        } else {
            supportFragmentManager.fragments.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun shouldShowTabs(): Boolean {
        return true
    }
}
