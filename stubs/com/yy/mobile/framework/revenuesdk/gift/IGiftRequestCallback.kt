// Stand-in for the revenue SDK's gift request callback.
package com.yy.mobile.framework.revenuesdk.gift

interface IGiftRequestCallback<in T> {
    fun onSuccess(result: T?)
    fun onFail(code: Int, failReason: String?)
}
