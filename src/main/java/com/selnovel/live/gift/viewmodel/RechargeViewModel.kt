/*
 * Drives a coin purchase from a chosen product to its outcome. charge picks a route from the
 * isGooglePlay flag and the AppContext build type: a direct Google Play payment, a pay-method
 * dialog, a web payment page or a Paytm order. Each route reports progress by sending
 * PayResultEvent on RxBus and by calling the optional CoinsChargeListener. One pay listener,
 * registered in init and removed in onCleared, receives currency-charge messages, matches them to
 * products stored for pending Paytm orders and broadcasts the success events. chargeInProgress
 * blocks a second charge while a Google Play or Paytm request awaits its callback.
 */
package com.selnovel.live.gift.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.selnovel.live.gift.CoinsChargeListener
import com.selnovel.live.gift.IH5BankPayService
import com.selnovel.live.gift.IPayMethodCallback
import com.selnovel.live.gift.IPayMethodListener
import com.selnovel.live.gift.PayResultEvent
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.IRevenueConstantHelper
import com.selnovel.live.gift.charge.ChargeRecorder
import com.selnovel.live.gift.event.PrizeWheelChargeEvent
import com.selnovel.live.gift.product.ChargeMessageHelper
import com.selnovel.live.gift.product.PayUtils
import com.dorvarex.callme.framework.event.RechargeSuccessEvent
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.framework.util.ExpendUtils
import com.dorvarex.callme.statistic.IEventReporter
import com.dorvarex.callme.webview.api.IJsSupportWebApi
import com.dorvarex.callme.webview.api.IWebViewService
import com.yy.audioengine.MainHandler
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult
import java.lang.ref.WeakReference
import java.util.HashMap
import tv.athena.auth.api.AuthInfo
import tv.athena.auth.api.AuthStringHelper
import tv.athena.core.axis.ServiceLocator
import tv.athena.live.api.revenue.pay.PayStatus
import tv.athena.revenue.api.IRevenueService
import tv.athena.revenue.api.pay.IMiddlePayService

class RechargeViewModel(application: Application) : AndroidViewModel(application) {

  /**
   * Kept as a single instance so that onCleared removes the very object that init added.
   */
  private val payListener = PayServiceListener()
  /**
   * Filled lazily by ensurePayService. startGooglePlay dereferences it with !!, so it relies on
   * charge having confirmed it is non-null first.
   */
  private var payService: IMiddlePayService? = null
  /**
   * Set when a Google Play or Paytm request starts and cleared in that request's onSuccess or
   * onFail. Routes that only open a web page never set it.
   */
  private var chargeInProgress= false
  /**
   * Weak so this view model does not keep a closed activity alive until the charge message
   * arrives.
   */
  private var activityRef: WeakReference<Activity>? = null
  // Products of pending web orders, keyed by order id
  private val pendingProducts = HashMap<String, ProductInfo>()

  /**
   * If no revenue service is found, nothing is registered and no charge messages reach this model.
   */
  init {
    ServiceLocator.getService(IRevenueService::class.java)
      ?.middleRevenue?.middlePayService
      ?.addPayListener(payListener)
  }

  /**
   * When a caller passes no values, channelId comes from ChannelConfig and prizeWheelSerialId is
   * empty.
   */
  fun charge(
    activity: Activity?,
    info: ProductInfo,
    chargeSource: IMiddlePayService.ChargeSource,
    listener: CoinsChargeListener? = null,
    channelId: Int = ChannelConfig.getPayChanelId(),
    prizeWheelSerialId: String = "",
    isGooglePlay: Boolean = false
  ) {
    // These early returns are silent: neither a PayResultEvent nor a listener call is made.
    if (activity == null || activity.isFinishing) return
    ensurePayService()
    if (payService == null) return

    // A second tap while a request is pending is dropped without telling its listener.
    if (chargeInProgress) return
    if (isGooglePlay) {
      // Only this direct Google Play path stores the activity. onCurrencyChargeMessage finishes it
      // once the charge arrives (a failed purchase may still be charged later); a device without
      // Google Play drops it. The Google Play branch inside selectPayMethod does not store one.
      activityRef?.clear()
      activityRef = WeakReference(activity)
      startGooglePlay(activity, info, chargeSource, listener, channelId, prizeWheelSerialId)
    } else {
      selectPayMethod(activity, info, chargeSource, listener, channelId, prizeWheelSerialId)
    }
  }

  /**
   * Only a successful lookup is kept, so a null result is retried on the next charge.
   */
  private fun ensurePayService() {
    if (payService == null) {
      payService = ServiceLocator.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService
    }
  }

  /**
   * After the listener is removed, no later charge message reaches this model. Discarding
   * pendingProducts loses the product info of orders that are still open.
   */
  override fun onCleared() {
    super.onCleared()
    pendingProducts.clear()
    activityRef?.clear()
    activityRef = null
    ServiceLocator.getService(IRevenueService::class.java)
      ?.middleRevenue?.middlePayService
      ?.removePayListener(payListener)
  }

  private fun selectPayMethod(
      activity: Activity?,
      productInfo: ProductInfo,
      source: IMiddlePayService.ChargeSource,
      listener: CoinsChargeListener?,
      channelId: Int,
      prizeWheelSerialId: String
  ) {
    // Official builds route by the server-configured jumpType. If the service or its config is
    // missing, the value falls back to 1, which the else branch sends to Google Play.
    if (AppContext.isOfficialApp()) {
      val iH5BankPayService = ServiceLocator.getService(IH5BankPayService::class.java)
      val payMethodSelect = iH5BankPayService?.h5PayConfigBean?.jumpType ?: 1
      FrameworkLogger.info("MyWalletViewModel", "payMethodSelect $payMethodSelect")
      when (payMethodSelect) {
        2 -> {
          if (activity != null) {
            val payMethodListener = ServiceLocator.getService(IPayMethodListener::class.java)
            // If no IPayMethodListener is registered, no dialog is shown and no event or listener
            // call follows.
            payMethodListener?.showPayMethodDialog(
                activity,
                PayMethodCallback(activity, this, productInfo, source, listener, channelId, prizeWheelSerialId)
            )
          }
        }
        3 -> {
          if (activity != null) {
            ServiceLocator.getService(IH5BankPayService::class.java)?.jumpWeb(activity, productInfo)
          }
          // Status 4 is sent as soon as the page is opened, whatever the later payment outcome.
          RxBus.getDefault().send(PayResultEvent(status = 4))
        }
        else -> {
          if (activity != null) {
            startGooglePlay(activity, productInfo, source, listener, channelId, prizeWheelSerialId)
          }
        }
      }
    } else if (AppContext.isOfficialWebApp()) {
      FrameworkLogger.info("MyWalletViewModel", "payMethodSelect isOfficialWebApp")
      if (activity != null) {
        ServiceLocator.getService(IH5BankPayService::class.java)?.jumpWeb(activity, productInfo)
      }
      RxBus.getDefault().send(PayResultEvent(status = 4))
    } else {
      if (activity != null) {
        startPaytmPay(activity, productInfo, source, listener, channelId, prizeWheelSerialId)
      }
      // Sent even when activity is null and before the Paytm callbacks send their own status 0, 2
      // or 3.
      RxBus.getDefault().send(PayResultEvent(status = 4))
    }
  }

  private fun startGooglePlay(activity: Activity, productInfo: ProductInfo, source: IMiddlePayService.ChargeSource, listener: CoinsChargeListener?, channelId: Int, prizeWheelSerialId: String) {
    // An unsupported device gets status 2 with NOT_SUPPORT, but the listener is not called. The
    // stored activity is dropped, so a later charge message finishes the JS pay activity instead.
    if (!payService!!.isSupported(activity, PayType.GOOGLE_PLAY)) {
      RxBus.getDefault().send(PayResultEvent(status = 2, code = PayStatus.NOT_SUPPORT.code, message = PayStatus.NOT_SUPPORT.message))
      activityRef = null
      return
    }
    // Raised only after the support check, so an unsupported device leaves charge usable.
    chargeInProgress = true
    val payH5UrlHelper = ServiceLocator.getService(IH5BankPayService::class.java)?.h5PayConfig
    payH5UrlHelper?.subscribe()
    ServiceLocator.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService?.payWithProductInfo(
        activity,
        PayType.GOOGLE_PLAY,
        AuthInfo.getUserId(),
        AuthStringHelper.getToken(""),
        productInfo,
        channelId,
        2001,
        IMiddlePayService.SubscriptType.NORMAL_CHARGE,
        source,
        "",
        PayUtils.getThirdPartFlag(PayUtils.getPrizeWheelUrlParams(prizeWheelSerialId)),
        object : IPayCallback<String> {
          // The flag is cleared on whatever thread the callback uses, while the listener call is
          // posted to the main thread. The success events themselves come later, from
          // onCurrencyChargeMessage.
          override fun onSuccess(result: String?) {
            chargeInProgress = false
            FrameworkLogger.info("MyWalletViewModel", "payWithProductInfo payGpPay onSuccess,result=$result")
            MainHandler.getInstance().post(object : Runnable {
              override fun run() {
                listener?.onPaySuccess()
              }
            })
          }

          // The failure event, the listener call and the toast all run together on the main
          // thread.
          override fun onFail(code: Int, failReason: String?) {
            chargeInProgress = false
            FrameworkLogger.info("MyWalletViewModel", "payWithProductInfo payGpPay onFail,code=" + code + ", failReason=" + failReason)
            MainHandler.getInstance().post(object : Runnable {
              override fun run() {
                RxBus.getDefault().send(PayResultEvent(status = 2, code = code, message = failReason))
                listener?.onPayFail(code, failReason)
                PayUtils.showErrorToast(activity, code)
              }
            })
          }

          override fun onPayStart() {
            FrameworkLogger.info("MyWalletViewModel", "payWithProductInfo payGpPay onPayStart 支付开始")
            RxBus.getDefault().send(PayResultEvent(status = 0))
          }
        })
  }

  /**
   * Creates an order and opens its payment URL in a web view; the actual payment is confirmed
   * later by a charge message.
   */
  private fun startPaytmPay(activity: Activity, productInfo: ProductInfo, source: IMiddlePayService.ChargeSource, listener: CoinsChargeListener?, channelId: Int, prizeWheelSerialId: String) {
    chargeInProgress = true
    ServiceLocator.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService?.orderWithProductInfo(
        activity, PayType.PAYTM_PAY, AuthInfo.getUserId(), AuthStringHelper.getToken(""), productInfo,
        channelId, 2001,
        IMiddlePayService.SubscriptType.NORMAL_CHARGE,
        source,
        ServiceLocator.getService(IRevenueConstantHelper::class.java)?.getThirdWebPayResultUrl() ?: "",
        "Paytm",
        PayUtils.getThirdPartFlag(PayUtils.getPrizeWheelUrlParams(prizeWheelSerialId)),
        object : IPayCallback<PayOrderResult?> {
          // Success here means the order was created, not paid.
          override fun onSuccess(result: PayOrderResult?) {
            chargeInProgress = false
            FrameworkLogger.info("MyWalletViewModel", "payWithProductInfo payPaytm onSuccess,result=$result")
            // A null result is treated as a failure with code -110110 on both RxBus and the
            // listener.
            if (result == null) {
              RxBus.getDefault().send(PayResultEvent(status = 2, code = -110110, message = "orderWithProductInfo result is null"))
              listener?.onPayFail(-110110, "orderWithProductInfo result is null")
            } else {
              ServiceLocator.getService(IWebViewService::class.java)?.toJSPayWebView(activity, result.payUrl)
              // Keyed by order id so onCurrencyChargeMessage can find the product. A repeated
              // order id replaces the earlier entry.
              pendingProducts[result.orderId] = productInfo
              RxBus.getDefault().send(PayResultEvent(status = 3, orderResult = result))
              listener?.onPaySuccess()
            }
          }

          // Unlike the Google Play path, this failure is not posted to the main thread and shows
          // no toast.
          override fun onFail(code: Int, failReason: String?) {
            chargeInProgress = false
            FrameworkLogger.info("MyWalletViewModel", "payWithProductInfo payPaytm onFail,code=" + code + ", failReason=" + failReason)
            RxBus.getDefault().send(PayResultEvent(status = 2, code = code, message = failReason))
            listener?.onPayFail(code, failReason)
          }

          override fun onPayStart() {
            FrameworkLogger.info("MyWalletViewModel", "payWithProductInfo payPaytm onPayStart 支付开始")
            RxBus.getDefault().send(PayResultEvent(status = 0))
          }
        })
  }

  /**
   * Sends the prize-wheel, recharge and status 1 events in that order. Google Play charges have no
   * pendingProducts entry, so ChargeRecorder only runs for Paytm orders still in the map.
   */
  private fun sendChargeEvents(productInfo: ProductInfo?, prizeWheelSerialId: String?) {
    RxBus.getDefault().send(PrizeWheelChargeEvent(prizeWheelSerialId))
    RxBus.getDefault().send(RechargeSuccessEvent())
    RxBus.getDefault().send(PayResultEvent(status = 1, serialId = prizeWheelSerialId))
    if (productInfo != null) {
      ChargeRecorder.onChargeSuccess(productInfo)
    }
  }

  /**
   * Holds the activity and model strongly for as long as the dialog keeps this callback.
   */
  private class PayMethodCallback(
      private val activity: Activity,
      private val model: RechargeViewModel,
      private val productInfo: ProductInfo,
      private val source: IMiddlePayService.ChargeSource,
      private val listener: CoinsChargeListener?,
      private val channelId: Int,
      private val prizeWheelSerialId: String
  ) : IPayMethodCallback {

    /**
     * Wraps the caller's listener so each outcome is reported to IEventReporter before being
     * forwarded.
     */
    override fun gpPay() {
      model.startGooglePlay(
          activity, productInfo, source,
          object : CoinsChargeListener {
            override fun onDisMiss() {
              listener?.onDisMiss()
            }

            override fun onPayFail(code: Int, failReason: String?) {
              ServiceLocator.getService(IEventReporter::class.java)
                  ?.reportImmediateEvent("10315", "0003")
              listener?.onPayFail(code, failReason)
            }

            override fun onPaySuccess() {
              ServiceLocator.getService(IEventReporter::class.java)
                  ?.reportImmediateEvent("10314", "0003")
              listener?.onPaySuccess()
            }
          },
          channelId, prizeWheelSerialId
      )
    }

    /**
     * Unlike jumpType 3, opening the page here sends no PayResultEvent.
     */
    override fun otherPay() {
      ServiceLocator.getService(IH5BankPayService::class.java)?.jumpWeb(activity, productInfo)
    }

    /**
     * Reports the closed dialog as a status 4 with the USER_CANCELED code, then dismisses the
     * caller.
     */
    override fun close() {
      RxBus.getDefault().send(PayResultEvent(status = 4, code = PayStatus.USER_CANCELED.code, message = PayStatus.USER_CANCELED.message))
      listener?.onDisMiss()
    }
  }

  /**
   * Declared inner so it can reach pendingProducts and activityRef of the owning model.
   */
  private inner class PayServiceListener : IAppPayServiceListener {

    /**
     * Account-delay and consume-confirm messages are only logged.
     */
    override fun onAccountDelayMessage(message: AccountDelayMessage) {
      FrameworkLogger.debug("MyWalletViewModel", "onAccountDelayMessage message = $message")
    }

    override fun onConsumeConfirmMessage(message: ConsumeConfirmMessage) {
      FrameworkLogger.debug("MyWalletViewModel", "onConsumeConfirmMessage message = $message")
    }

    /**
     * remove clears the entry on first use. If order "A" is charged twice, the first message
     * records its product, while the second finds null, skips ChargeRecorder and still sends the
     * events.
     */
    override fun onCurrencyChargeMessage(message: CurrencyChargeMessage) {
      val productInfo = pendingProducts.remove(ChargeMessageHelper.getSourceOrderIdFromExt(message))
      FrameworkLogger.debug("MyWalletViewModel", "onCurrencyChargeMessage message = $message,productInfo = $productInfo")
      sendChargeEvents(productInfo, ExpendUtils.getPrizeWheelSerialIdFromExpend(message))
      // A live stored activity exists only on the direct Google Play route. Otherwise the JS pay
      // activity used by the web and Paytm routes is asked to finish.
      if (activityRef?.get() != null){
        activityRef?.get()?.finish()
        activityRef?.clear()
        activityRef = null
      } else {
        ServiceLocator.getService(IJsSupportWebApi::class.java)?.finishJsPayActivity()
      }
    }
  }
}
