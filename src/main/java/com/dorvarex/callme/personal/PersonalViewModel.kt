package com.dorvarex.callme.personal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.personal.api.bean.Resource

/**
 * The own profile and galleries as the personal screens see them. Every instance reads the one
 * process-wide source, which the login service refreshes after the user info changes.
 */
class PersonalViewModel : ViewModel() {
    val userInfo: LiveData<UserInfo?> = selfUserInfo
    val publicResources: LiveData<List<Resource>?> = selfPublicResources
    val privateResources: LiveData<List<Resource>?> = selfPrivateResources

    companion object {
        val selfUserInfo = MutableLiveData<UserInfo?>()
        val selfPublicResources = MutableLiveData<List<Resource>?>()
        val selfPrivateResources = MutableLiveData<List<Resource>?>()
    }
}
