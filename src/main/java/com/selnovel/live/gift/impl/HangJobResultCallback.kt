package com.selnovel.live.gift.impl

import com.selnovel.live.gift.impl.WalletImpl.Companion.TAG
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.yy.mobile.framework.revenuesdk.baseapi.IResult

/**
 * Reports the result of a hang job to the caller: 0 on success, -1 on failure.
 */
class HangJobResultCallback(private val callback: ((Int) -> Unit)?) : IResult<String> {

  override fun onSuccess(result: String?) {
    FrameworkLogger.info(TAG, "queryHangPayJob2 doHangJob onSuccess, result = ${result}")
    callback?.invoke(0)
  }

  /**
   * Every failure code maps to -1. Nothing is retried here, unlike retryHangPayJob.
   */
  override fun onFail(code: Int, failReason: String?) {
    FrameworkLogger.info(TAG, "queryHangPayJob2 doHangJob onFail , code = $code,failReason = $failReason")
    callback?.invoke(-1)
  }

}
