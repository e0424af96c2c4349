/*
 * onCreate builds the tab host inside the fixed layout and calls setupTabs. It binds the
 * indicators that setupTabs created, and only then runs observeDeepLink and loadUnreadBadges.
 * Indicators must be created in the same order the tabs are added, because a click's position in
 * tabViews becomes the current tab. Disposables added through addDisposable are kept until
 * onDestroy.
 */
package com.dorvarex.hostclient.home

import android.os.Bundle
import android.view.View
import android.widget.TabHost
import android.widget.TabWidget
import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.callme.framework.platform.BaseActivity
import com.dorvarex.hostclient.R
import com.dorvarex.hostclient.base.HomeTab
import com.dorvarex.hostclient.view.FloatingView
import com.dorvarex.hostclient.view.HomeFragmentTabHost
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Home screen base: a tab host whose bottom bar holds the indicators from [createTabIndicator],
 * with a floating window and a floating view above the tab content. Subclasses add the tabs in
 * [setupTabs]; tab changes reach [onTabChanged].
 */
abstract class HomeActivity : BaseActivity(), TabHost.OnTabChangeListener {

    var variableTabIndex = 0
    private lateinit var tabHost: HomeFragmentTabHost
    private val tabViews = ArrayList<View>()
    private val disposables = CompositeDisposable()
    /**
     * True between onResume and onPause.
     */
    private var activityVisible = false

    abstract fun getTabs(): Array<String>
    abstract fun loadUnreadBadges()
    abstract fun refreshFloatingView()
    abstract fun shouldShowTabs(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_home)
        tabHost = findViewById(R.id.homeTabHost)
        // setup has to come before any tab is added. It takes the fragment manager and the
        // container that the tab fragments go into.
        tabHost.setup(this, supportFragmentManager, R.id.realTabContent)
        tabHost.setOnTabChangedListener(this)
        // shouldShowTabs controls only the bar's visibility; the tabs are still set up either way.
        findViewById<TabWidget>(android.R.id.tabs).visibility = if (shouldShowTabs()) View.VISIBLE else View.GONE
        setupTabs()
        // Binding after setupTabs covers every indicator created so far. An indicator created
        // later gets no click handler from this call.
        tabHost.bindIndicators(tabViews)
        observeDeepLink()
        loadUnreadBadges()
    }

    open fun setupTabs() {
    }

    open fun observeDeepLink() {
    }

    override fun onTabChanged(tabId: String?) {
    }

    fun tabHost(): HomeFragmentTabHost? = tabHost

    fun tabViews(): List<View> = tabViews

    /** The indicator for the next tab added, kept in [tabViews] in adding order. */
    fun createTabIndicator(@DrawableRes iconRes: Int): View =
        HomeTab(this).also {
            it.setIcon(iconRes)
            tabViews.add(it)
        }

    /**
     * The provider is scoped to this activity, so every call returns the same HomeViewModel.
     */
    fun homeViewModel(): HomeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /** Shows the tab bar's strip: the line drawn under the indicators. */
    fun setTabsVisible(visible: Boolean) {
        findViewById<TabWidget>(android.R.id.tabs).isStripEnabled = visible
    }

    open fun isFloatingEnabled(): Boolean = true

    fun floatingWindow(): FloatingView? = findViewById(R.id.floatingWindow)

    fun floatingView(): FloatingView? = findViewById(R.id.floatingView)

    fun isActivityVisible(): Boolean = activityVisible

    override fun onResume() {
        super.onResume()
        activityVisible = true
    }

    override fun onPause() {
        super.onPause()
        activityVisible = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes everything added with addDisposable. Anything added after this point is
        // disposed at once by the CompositeDisposable.
        disposables.dispose()
    }
}
