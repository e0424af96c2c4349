/*
 * Exposes the wallet features as a WalletApi service. Balance, VIP status, private-resource
 * payments and listener registration are handed to one lazily created MyWalletViewModel. Pages and
 * dialogs are opened directly. Recharges go through ProductViewModel and RechargeViewModel, both
 * scoped to the calling activity. Unfinished Google Play purchases and subscriptions ("hang jobs")
 * are found and re-reported through the middle pay service, either by self-rescheduling retry
 * chains on the main handler or by a single attempt that reports an Int status to a callback.
 */
package com.selnovel.live.gift.impl

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.selnovel.live.gift.CoinsChargeListener
import com.selnovel.live.gift.PayPrivateResCallback
import com.selnovel.live.gift.QueryVipCallback
import com.selnovel.live.gift.R
import com.selnovel.live.gift.ResHasPayCallback
import com.selnovel.live.gift.WalletApi
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.ChargeParam
import com.selnovel.live.gift.bean.CoinsChangedListener
import com.selnovel.live.gift.bean.VipChangedListener
import com.selnovel.live.gift.page.GetCoinsActivity
import com.selnovel.live.gift.page.RechargeCoinsDialog
import com.selnovel.live.gift.page.VipActivity
import com.selnovel.live.gift.viewmodel.GiftProxyViewModel
import com.selnovel.live.gift.viewmodel.MyWalletViewModel
import com.selnovel.live.gift.viewmodel.ProductViewModel
import com.selnovel.live.gift.viewmodel.RechargeViewModel
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.AppContext
import com.yy.audioengine.MainHandler
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.ToInfoResult
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthInfo
import tv.athena.auth.api.AuthToken
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.IRevenueService
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.util.LocaleUtil

@ServiceRegister(serviceInterface = WalletApi::class)
class WalletImpl : WalletApi {

  companion object {
    /**
     * Internal so HangJobResultCallback can import it and log under the same tag.
     */
    internal const val TAG = "WalletImpl"
  }

  /**
   * Every delegating method below calls this first, so the later viewModel!! finds the instance.
   * Later calls reuse it, so listeners registered through one call are seen by every other call.
   */
  private fun ensureViewModel() {
    if (viewModel == null) {
      viewModel = MyWalletViewModel()
    }
  }

  /**
   * Built with a plain constructor rather than ViewModelProviders, so it belongs to no activity
   * lifecycle and lives as long as this service object.
   */
  private var viewModel: MyWalletViewModel? = null
  override fun getUserIsPayRes(resId: String, callback: ResHasPayCallback) {
    ensureViewModel()
    viewModel!!.getUserIsPayRes(resId, callback)
  }

  override fun payPrivateRes(
    resId: String,
    callback: PayPrivateResCallback,
    ownerUid: Long, fromWhere: Int
  ) {
    ensureViewModel()
    viewModel!!.payPrivateRes(resId, callback, ownerUid, fromWhere)
  }

  override fun updateCoinsBalanceConsume() {
    ensureViewModel()
    viewModel!!.updateCoinsBalanceConsume()
  }

  override fun toGetCoinsActivity(act: Context, fromWhere : Int) {
    GetCoinsActivity.start(act, fromWhere = fromWhere)
  }

  override fun getCoinsBalance(): Long {
    ensureViewModel()
    // After ensureViewModel the instance exists, so the 0L fallback only covers a null view model.
    return viewModel?.getCoinsBalance() ?: 0L
  }

  override fun refreshCoinsBalance(callback: IGiftRequestCallback<ToInfoResult>?) {
    ensureViewModel()
    viewModel?.refreshCoinsBalance(callback)
  }

  override fun isCoinsEnough(target: Long): Boolean {
    ensureViewModel()
    return viewModel!!.isCoinsEnough(target)
  }

  override fun registerCoinsChangedListener(listener: CoinsChangedListener) {
    ensureViewModel()
    viewModel!!.registerCoinsChangedListener(listener)
  }

  override fun unRegisterCoinsChangedListener(listener: CoinsChangedListener) {
    ensureViewModel()
    viewModel!!.unRegisterCoinsChangedListener(listener)
  }

  override fun registerVipChangedListener(listener: VipChangedListener) {
    ensureViewModel()
    viewModel!!.registerVipChangedListener(listener)
  }

  override fun unRegisterVipChangedListener(listener: VipChangedListener) {
    ensureViewModel()
    viewModel!!.unRegisterVipChangedListener(listener)
  }

  override fun updateVipStatus() {
    ensureViewModel()
    viewModel!!.updateVipStatus()
  }

  override fun isVip(): Boolean {
    ensureViewModel()
    return viewModel!!.isVip()
  }

  override fun queryVipStatus(callbackQuery: QueryVipCallback?) {
    ensureViewModel()
    viewModel?.queryVipStatus(callbackQuery)
  }

  override fun showBottomChargeCoinsDialog(
    activity: FragmentActivity?,
    currency: Long,
    from: Int
  ) {
    // A null activity shows nothing. The proxy view model is per activity, so repeated calls from
    // the same activity reuse one instance.
    activity?.let {
      ViewModelProviders.of(it).get(GiftProxyViewModel::class.java).showBottomChargeCoinsDialog(it, currency, from)
    }
  }

  override fun toVipPage(context: Context, from: Int) {
    VipActivity.start(context, from)
  }

  override fun showRechargeCoinsDialog(
    fm: FragmentManager,
    from: Int,
    anchorPrice: Long,
    coinsChargeListener: CoinsChargeListener?,
    coinsDesc: String?
  ) {
    val dialog = RechargeCoinsDialog.newInstance(coinsChargeListener, anchorPrice, from)
    // showNow commits the fragment transaction at once rather than later, which is what lets the
    // next line look up the dialog's view right away; if the view is still null, the text is
    // skipped.
    dialog.showNow(fm, "RechargeCoinsDialog")
    // A null description clears the label to empty rather than leaving the layout's own text.
    dialog.view?.findViewById<TextView>(R.id.tv_coin)?.text = coinsDesc ?: ""
  }

  override fun initWalletInfo() {
    // When the app context is not ready, nothing is loaded and nothing is queued for later; the
    // caller must call again.
    if (AppContext.instance.isReady()) {
      refreshWallet()
    }
  }

  private fun refreshWallet() {
    ensureViewModel()
    viewModel?.initWalletInfo()
    viewModel?.initWalletStatus()
  }

  override fun checkHangPayJob(activity: Activity) {
    // Purchases and subscriptions are scanned by two independent chains, each starting at tryCount
    // 0 with its own backoff.
    queryHangPayJobs(activity, 0)
    querySubscribeJobs(activity, 0)
  }

  /**
   * One attempt with no backoff. The callback gets 1 when nothing is pending, 0 when the pending
   * purchase was re-reported, and -1 on any failure.
   */
  override fun checkHangPayJobWithOutTryAgain(
    activity: Activity,
    callback: ((Int) -> Unit)?
  ) {
    queryHangPayJobWithCallback(activity, callback)
  }
  override fun checkHangSubscribeJobWithOutTryAgain(
    activity: Activity,
    callback: ((Int) -> Unit)?
  ) {
    querySubscribeJobWithCallback(activity, callback)
  }



  /**
   * Quietly does nothing unless the user is logged in, the app context is ready and not
   * restricted, and the revenue and middle pay services resolve. Each rescheduled call runs these
   * checks again, so a logout stops the chain.
   */
  private fun queryHangPayJobs(activity: Activity, tryCount: Int) {
    FrameworkLogger.info(TAG, "queryHangPayJob,login = ${AuthInfo.isLogin()}")
    if (AuthInfo.isLogin() && AppContext.instance.isReady() && !AppContext.instance.isRestricted()) {
      ServiceLocator.getService(IRevenueService::class.java)?.run {
        middleRevenue?.middlePayService?.run {
          hasHangPayJobs(activity, PayType.GOOGLE_PLAY, object : IResult<List<PurchaseInfo>> {
            override fun onSuccess(result: List<PurchaseInfo>?) {
              FrameworkLogger.info(TAG, "queryHangPayJob hasHangPayJob onSuccess tryCount = $tryCount, result = $result")
              // Each found purchase gets its own doHangJob retry chain, all starting at tryCount
              // 0, so several purchases can be retrying at once.
              if (result != null && result.isNotEmpty()) {
                result.forEach {
                  retryHangPayJob(activity, it, 0)
                }
              }
            }

            override fun onFail(code: Int, failReason: String?) {
              FrameworkLogger.info(TAG, "queryHangPayJob hasHangPayJob onFail tryCount = $tryCount, code = $code,failReason = $failReason")
              // A failure code of 0 ends the chain without a retry; any other code backs off and
              // queries again.
              if (code != 0) {
                val delay = getRetryDelay(tryCount)
                if (delay > 0) {
                  MainHandler.getInstance().postDelayed(object : Runnable {
                    override fun run() {
                      queryHangPayJobs(activity, tryCount + 1)
                    }
                  }, delay)
                }
              }
            }
          })
        }
      }
    }
  }

  /**
   * Mirrors queryHangPayJobs for subscriptions. Found subscriptions are re-reported through the
   * same retryHangPayJob used for one-off purchases.
   */
  private fun querySubscribeJobs(activity: Activity, tryCount: Int) {
    FrameworkLogger.info(TAG, "queryHangSubscribeJob,login = ${AuthInfo.isLogin()}")
    if (AuthInfo.isLogin() && AppContext.instance.isReady() && !AppContext.instance.isRestricted()) {
      ServiceLocator.getService(IRevenueService::class.java)?.run {
        middleRevenue?.middlePayService?.run {
          hasHangSubscribeJobs(activity, PayType.GOOGLE_PLAY, object : IResult<List<PurchaseInfo>> {
            override fun onSuccess(result: List<PurchaseInfo>?) {
              FrameworkLogger.info(TAG, "queryHangSubscribeJob hasHangPayJob onSuccess tryCount = $tryCount, result = $result")
              if (result != null && result.isNotEmpty()) {
                result.forEach {
                  retryHangPayJob(activity, it, 0)
                }
              }
            }

            override fun onFail(code: Int, failReason: String?) {
              FrameworkLogger.info(TAG, "queryHangSubscribeJob hasHangPayJob onFail tryCount = $tryCount, code = $code,failReason = $failReason")
              if (code != 0) {
                val delay = getRetryDelay(tryCount)
                if (delay > 0) {
                  MainHandler.getInstance().postDelayed(object : Runnable {
                    override fun run() {
                      querySubscribeJobs(activity, tryCount + 1)
                    }
                  }, delay)
                }
              }
            }
          })
        }
      }
    }
  }

  /**
   * Backoff table shared by every retry chain. Tries 0 to 2 wait 3 s, 3 to 5 wait 10 s, 6 to 8
   * wait 30 s and 9 to 19 wait 60 s. From tryCount 20 it returns -1, which callers treat as
   * "stop". That gives at most 20 delayed retries totalling 3·3 + 3·10 + 3·30 + 11·60 = 789 s.
   */
  private fun getRetryDelay(tryCount: Int): Long = when {
    tryCount <= 2 -> 3000L
    tryCount <= 5 -> 10000L
    tryCount <= 8 -> 30000L
    tryCount <= 19 -> 60000L
    else -> -1L
  }

  /**
   * Re-reports one stored purchase; success only logs. There is no login check here, and the
   * request is rebuilt on every attempt, so each retry sends the uid and token current at that
   * moment.
   */
  private fun retryHangPayJob(activity: Activity, purchaseInfo: PurchaseInfo, tryCount: Int) {
    ServiceLocator.getService(IRevenueService::class.java)?.run {
      middleRevenue?.middlePayService?.run {
        doHangJob(
          activity,
          buildReportParams(
            uid = AuthInfo.getUid(),
            token = AuthToken.getToken(""),
            usedChannel = ChannelConfig.getUsedChannel(),
            currencyType = 2001,
            info = purchaseInfo
          ),
          PayType.GOOGLE_PLAY,
          object : IResult<String> {
            override fun onSuccess(result: String?) {
              FrameworkLogger.info(TAG, "queryHangPayJob doHangJob onSuccess tryCount = $tryCount, result = $result")
            }

            override fun onFail(code: Int, failReason: String?) {
              FrameworkLogger.info(TAG, "queryHangPayJob doHangJob onFail tryCount = $tryCount, code = $code,failReason = $failReason")
              // -400 ends this purchase's chain at once. Every other failure code follows the
              // getRetryDelay schedule, e.g. a failure at tryCount 4 retries after 10 s as
              // tryCount 5.
              if (code != -400) {
                val delay = getRetryDelay(tryCount)
                if (delay > 0) {
                  MainHandler.getInstance().postDelayed(object : Runnable {
                    override fun run() {
                      retryHangPayJob(activity, purchaseInfo, tryCount + 1)
                    }
                  }, delay)
                }
              }
            }
          })
      }
    }
  }

  /**
   * Asks for a single pending purchase rather than a list. If the guard fails or a service is
   * missing, the callback is never invoked, so callers should not block waiting on it.
   */
  private fun queryHangPayJobWithCallback(activity: Activity, callback: ((Int) -> Unit)?) {
    FrameworkLogger.info(TAG, "queryHangPayJob2,login = ${AuthInfo.isLogin()}")
    if (AuthInfo.isLogin() && AppContext.instance.isReady() && !AppContext.instance.isRestricted()) {
      ServiceLocator.getService(IRevenueService::class.java)?.run {
        middleRevenue?.middlePayService?.run {
          hasHangPayJob(activity, PayType.GOOGLE_PLAY, object : IResult<PurchaseInfo> {
            override fun onSuccess(result: PurchaseInfo?) {
              FrameworkLogger.info(TAG, "queryHangPayJob2 hasHangPayJob onSuccess  , result = $result")
              // A non-null purchase hands the callback to HangJobResultCallback, which later
              // reports 0 or -1. A null result means nothing is pending and reports 1.
              if (result != null) {
                retryHangPayJobWithCallback(activity, result, callback)
              }else{
                callback?.invoke(1)
              }

            }

            override fun onFail(code: Int, failReason: String?) {
              FrameworkLogger.info(TAG, "queryHangPayJob2 hasHangPayJob onFail  , code = $code,failReason = $failReason")
              // Failure code 0 is read as "nothing pending" (1), the same as an empty success;
              // other codes report -1.
              if (code == 0){
                callback?.invoke(1)
              }else {
                callback?.invoke(-1)
              }
            }
          })
        }
      }
    }
  }

  /**
   * The subscription twin of queryHangPayJobWithCallback, with the same guard, the same 1/0/-1
   * result codes and the same log text.
   */
  private fun querySubscribeJobWithCallback(activity: Activity, callback: ((Int) -> Unit)?) {
    FrameworkLogger.info(TAG, "queryHangPayJob2,login = ${AuthInfo.isLogin()}")
    if (AuthInfo.isLogin() && AppContext.instance.isReady() && !AppContext.instance.isRestricted()) {
      ServiceLocator.getService(IRevenueService::class.java)?.run {
        middleRevenue?.middlePayService?.run {
          hasHangSubscribeJob(activity, PayType.GOOGLE_PLAY, object : IResult<PurchaseInfo> {
            override fun onSuccess(result: PurchaseInfo?) {
              FrameworkLogger.info(TAG, "queryHangPayJob2 hasHangPayJob onSuccess  , result = $result")
              if (result != null) {
                retryHangPayJobWithCallback(activity, result, callback)
              }else{
                callback?.invoke(1)
              }

            }

            override fun onFail(code: Int, failReason: String?) {
              FrameworkLogger.info(TAG, "queryHangPayJob2 hasHangPayJob onFail  , code = $code,failReason = $failReason")
              if (code == 0){
                callback?.invoke(1)
              }else {
                callback?.invoke(-1)
              }
            }
          })
        }
      }
    }
  }

  /**
   * One doHangJob attempt without backoff. HangJobResultCallback turns its outcome into 0 or -1,
   * so each successful query invokes the callback once.
   */
  private fun retryHangPayJobWithCallback(
    activity: Activity,
    purchaseInfo: PurchaseInfo,
    callback: ((Int) -> Unit)?
  ) {
    ServiceLocator.getService(IRevenueService::class.java)?.run {
      middleRevenue?.middlePayService?.run {
        doHangJob(
          activity,
          buildReportParams(
            uid = AuthInfo.getUid(),
            token = AuthToken.getToken(""),
            usedChannel = ChannelConfig.getUsedChannel(),
            currencyType = 2001,
            info = purchaseInfo
          ),
          PayType.GOOGLE_PLAY,
          HangJobResultCallback(callback)
        )
      }
    }
  }

  /**
   * Both callers pass currencyType 2001, while appId is fixed here and sid is always 0. The client
   * version is read from the app's own package version name on each call.
   */
  private fun buildReportParams(
    uid: Long,
    token: String,
    usedChannel: Int,
    currencyType: Int,
    info: PurchaseInfo
  ): ReportPurchaseReqParams {
    val params = ReportPurchaseReqParams()
    params.setUid(uid)
    params.setToken(token)
    params.setAppId(2001)
    params.setSid(0)
    params.setUsedChannel(usedChannel)
    params.setCurrencyType(currencyType)
    params.setClientVersion(LocaleUtil.getVersion(AppContext.instance.getContext()).getVersionName())
    params.setPurchaseInfo(info)
    return params
  }

  /**
   * Nothing happens for a null activity or when the channel has no product with param.productId.
   * In that case coinsChargeListener is never called.
   */
  override fun rechargeCoins(activity: FragmentActivity?,
                             param: ChargeParam,
                             chargeSource: IMiddlePayService.ChargeSource,
                             coinsChargeListener: CoinsChargeListener?){
    activity?.let { fragmentActivity ->
      //先加载参数
      ViewModelProviders.of(activity).get(ProductViewModel::class.java).apply {
        loadProducts(param.channelId) {
          // find returns the first matching product, so on duplicate product ids the earlier entry
          // wins.
          val prodItem = it.find {
            item ->
            item.productId == param.productId
          }
          if (prodItem != null){
            // The charge here is flagged with isGooglePlay = false, unlike the ProductInfo
            // overload below, which leaves that argument to charge's default.
            ViewModelProviders.of(activity).get(RechargeViewModel::class.java).charge(
              fragmentActivity, info = prodItem,
              chargeSource = chargeSource,listener = coinsChargeListener, channelId = param.channelId,
              isGooglePlay = false
            )
          }
        }
      }
    }
  }


  /**
   * The caller already holds the ProductInfo, so no product list is loaded and the prize-wheel
   * serial id is passed to charge.
   */
  override fun rechargeCoins(activity: FragmentActivity?,
                             info: ProductInfo,
                             channelId: Int,
                             prizeWheelSerialId : String,
                             chargeSource: IMiddlePayService.ChargeSource,
                             coinsChargeListener: CoinsChargeListener?){
    activity?.let { fragmentActivity ->
      ViewModelProviders.of(activity).get(RechargeViewModel::class.java).charge(
        fragmentActivity, info = info,
        chargeSource = chargeSource,listener = coinsChargeListener, channelId = channelId,
        prizeWheelSerialId = prizeWheelSerialId
      )

    }
  }

  /**
   * Uses the same lookup as rechargeCoins but returns the match, or null when the product id is
   * absent, instead of charging. For a null activity the callback is never invoked.
   */
  override fun loadChargeBeanByChannelId(activity: FragmentActivity?,
                                         param: ChargeParam,
                                         callback: ((ProductInfo?) -> Unit)?) {
    activity?.let { fragmentActivity ->
      //先加载参数
      ViewModelProviders.of(activity).get(ProductViewModel::class.java).apply {
        loadProducts(param.channelId) {
          val prodItem = it.find {
              item ->
            item.productId == param.productId
          }
          callback?.invoke(prodItem)
        }
      }
    }
  }



}
