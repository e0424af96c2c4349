/*
 * Home screen state that survives configuration changes: which page is in front, and the deferred
 * Facebook app link once it has been fetched.
 */
package com.dorvarex.hostclient.home

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val fbDeepLink = MutableLiveData<Uri>()

    /** The page now in front, or null once it is left. */
    var page: String? = null
        private set

    fun setPage(page: String, visible: Boolean) {
        // Hiding any page clears the field, whichever page was stored.
        this.page = if (visible) page else null
    }

    fun fbDeepLinkData(): LiveData<Uri> = fbDeepLink

    /** Posts the deferred Facebook app link's target; a Facebook SDK not set up has none. */
    fun fetchDeepLink() {
        if (!FacebookSdk.isInitialized()) {
            return
        }
        // postValue hands the value to the main thread, whichever thread the callback runs on. A
        // null result or a null target posts nothing.
        AppLinkData.fetchDeferredAppLinkData(getApplication()) { data ->
            data?.targetUri?.let { fbDeepLink.postValue(it) }
        }
    }
}
