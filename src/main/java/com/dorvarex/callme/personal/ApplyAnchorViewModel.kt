/*
 * Tracks whether the current user may apply to become an anchor, and sends the application.
 * observeState subscribes to PersonalViewModel's user info and its two resource lists. Each update
 * recomputes one readiness flag, and refreshApplyState posts their conjunction to applyEnabled.
 * submitApplication builds a JSON body from the last cached user info and sends it over
 * MessageChannel; the reply is unwrapped by ApplyMessageCallback and then handled by
 * ApplyResultCallback. observeState must run first, or no user info is cached and nothing is sent.
 */
package com.dorvarex.callme.personal

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.selnovel.service.callback.IMessageCallback3
import com.selnovel.service.channel.MessageChannel
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.service.IMessageCallback2
import com.dorvarex.callme.login.ILoginService
import com.dorvarex.callme.personal.callback.UpdateCallback
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.google.protobuf.nano.MessageNano
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class ApplyAnchorViewModel constructor(application: Application) : AndroidViewModel(application) {

    /**
     * Last non-null user info seen by the observer; submitApplication reads its fields and does
     * nothing while it is null.
     */
    private var userInfo: UserInfo? = null
    /**
     * The three flags start false, so applyEnabled stays false until every source has reported a
     * filled state.
     */
    private var userInfoFilled: Boolean = false
    private var publicResourceFilled: Boolean = false
    private var privateResourceFilled: Boolean = false
    val applyEnabled = MutableLiveData<Boolean>()

    fun observeState(activity: FragmentActivity) {
        // Scoped to the activity, so this shares the same PersonalViewModel instance as other
        // users of that activity.
        val personalViewModel = ViewModelProviders.of(activity).get(PersonalViewModel::class.java)

        personalViewModel.userInfo.observe(activity, Observer {
            it?.let {
                // Complete means nickname, region and signature are not blank, birthday is set and
                // positive, and skills is non-empty; a null update leaves both the flag and the
                // cached info unchanged.
                userInfoFilled = !it.nickname.isNullOrBlank() && it.birthday != null && it.birthday!! > 0L && !it.region.isNullOrBlank() && !it.signature.isNullOrBlank() && !it.skills.isNullOrEmpty()
                FrameworkLogger.w("ApplyAnchorViewModel", "isUserInfoFilled: $userInfoFilled")
                refreshApplyState()
                userInfo = it
            }

        })

        personalViewModel.publicResources.observe(activity, Observer {
            // Reset before scanning so that a null list, or one that loses its last type 1 entry,
            // turns the flag off; one entry of type 1 is enough, e.g. types [2, 1] give true.
            publicResourceFilled = false
            it?.let {
                for (resource in it) {
                    val type: Int? = resource.type
                    if (type == 1) {
                        publicResourceFilled = true
                        break
                    }
                }

            }
            FrameworkLogger.w("ApplyAnchorViewModel", "isPublicResourceFilled: $publicResourceFilled")
            refreshApplyState()
        })

        personalViewModel.privateResources.observe(activity, Observer {
            // Same rule as the public list, applied to private resources.
            privateResourceFilled = false
            it?.let {
                for (resource in it) {
                    val type: Int? = resource.type
                    if (type == 1) {
                        privateResourceFilled = true
                        break
                    }
                }
            }
            FrameworkLogger.w("ApplyAnchorViewModel", "isPrivateResourceFilled: $privateResourceFilled")
            refreshApplyState()
        })
    }


    private fun refreshApplyState() {
        // Runs after every update, so applyEnabled tracks the latest value from all three sources.
        applyEnabled.value = userInfoFilled && publicResourceFilled && privateResourceFilled
    }

    fun submitApplication(callback: UpdateCallback) {
        userInfo?.apply {
            // Sends nickname, region, birthday and signature from the cached info; skills are not
            // part of the request.
            postApplication(nickname!!, region!!, birthday!!, signature!!, callback)
        }
    }

    /**
     * 用户提交主播信息
     * @param name 用户昵称
     * @param birthday 出生日期
     * @param remark 个人描述
     */
    private fun postApplication(name: String, region: String?, birthday: Long, remark: String, callback: UpdateCallback) {
        FrameworkLogger.d("ApplyAnchorViewModel", "name:$name birthday:$birthday remark:$remark")
        val param = HashMap<String, Any>()
        // Region is added only when non-null, so the key may be absent from the body.
        region?.let {
            param["region"] = it
        }
        param["name"] = name // 用户昵称
        param["birthday"] = birthday // 出生日期
        param["contact"] = "" // 个人联系方式
        param["remark"] = remark // 备注  个人描述

        // The reply first reaches ApplyMessageCallback, which decodes it and forwards the result
        // here.
        val resultCallback: IMessageCallback3<Any> = ApplyResultCallback(callback)
        val extras = HashMap<String, String>()
        // the request body is the parameter map as JSON
        val json = if (param.isNotEmpty()) {
            try {
                // A Gson failure is logged and replaced by an empty JSON object, so the request is
                // still sent.
                Gson().toJson(param)
            } catch (e: JsonIOException) {
                FrameworkLogger.e("ServiceWorker", " parse map --> $param  to json string failed !!  msg --> ${e.message}")
                e.printStackTrace()
                "{}"
            }
        } else {
            "{}"
        }
        MessageChannel.send("callme_anchor", "apply", json, ApplyMessageCallback(resultCallback), "", extras, true)
    }

    class ApplyResultCallback(private val callback: UpdateCallback) : IMessageCallback3<Any> {
        override fun onMessageSuccess(response: Any?, code: Int, msg: String) {
            FrameworkLogger.w("ApplyAnchorViewModel", "applyHost success: ${response?.toString()} code:$code msg:$msg")
            // Code 0 asks the login service to refresh the signed-in user's info and does not call
            // the UpdateCallback; any other code reports uploadFail with that code.
            if (code == 0) {
                ServiceLocator.get(ILoginService::class.java)?.run {
                    hostUpdateSelfUserInfo(AuthInfo.selfUid())
                }
            } else {
                callback.uploadFail(code)
            }
        }

        override fun onMessageFail(errorCode: Int, e: Exception?) {
            FrameworkLogger.w("ApplyAnchorViewModel", "applyHost failed : $e")
            // A transport failure ends in the same uploadFail call as a non-zero reply code.
            callback.uploadFail(errorCode)
        }

    }

    class ApplyMessageCallback(private val callback: IMessageCallback3<Any>?) : IMessageCallback2<MessageNano> {
        /**
         * Supplies the empty CommonResponse that the reply is parsed into, which is why the cast
         * in onMessageSuccess matches.
         */
        override fun get(): MessageNano = CommonPbConfig.CommonResponse()

        override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
            // Only the numeric resultCode of the failure is forwarded.
            callback?.onMessageFail(errorCode.resultCode, e)
        }

        override fun onMessageSuccess(response: MessageResponse<MessageNano>) {
            val commonResponse = response.message as CommonPbConfig.CommonResponse
            val data = commonResponse.data
            // Parsing into Any lets Gson build generic values such as maps, lists, strings or
            // doubles; malformed JSON is logged and becomes null, while code and msg are still
            // passed on.
            val type = object : TypeToken<Any>() {}.type
            FrameworkLogger.w("ServiceWorker", "gsonConvert type R is " + Any::class.java.simpleName)
            val resultData: Any? = try {
                Gson().fromJson<Any>(data, type)
            } catch (e: JsonSyntaxException) {
                FrameworkLogger.e("ServiceWorker", " gsonConvert  error, source json --> $data")
                e.printStackTrace()
                null
            }
            FrameworkLogger.i("ServiceWorker", "IMessageCallback2 resultJson to gson success,   resultData = $resultData" + " origin =" + data)
            callback?.onMessageSuccess(resultData, commonResponse.code, commonResponse.msg)
        }
    }
}
