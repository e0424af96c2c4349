// Stand-in for the revenue SDK's generic result callback.
package com.yy.mobile.framework.revenuesdk.baseapi

interface IResult<T> {
    fun onSuccess(result: T?)
    fun onFail(code: Int, failReason: String?)
}
