// Stand-in for the athena revenue SDK's gift service.
package tv.athena.revenue.api.gift

import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadReceiveGiftAmountResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.ToInfoResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.LoadReceiveGiftAmountParam

interface IMiddleGiftService {
    fun loadAllGift(appId: Int, channelId: Int, callback: IGiftRequestCallback<LoadAllGiftResult>)

    fun sendGift(appId: Int, channelId: Int, toUid: Long, propsId: Int, count: Int, sendFrom: Int, callback: IGiftRequestCallback<SendGiftResult>)

    fun loadReceiveGiftAmount(param: LoadReceiveGiftAmountParam, callback: IGiftRequestCallback<LoadReceiveGiftAmountResult>)

    fun queryToInfo(callback: IGiftRequestCallback<ToInfoResult>)

    /** Whether the user has paid the private resource [resId]; [payRes] pays it with coins. */
    fun queryResPaid(resId: String, callback: IResult<Boolean>)

    fun payRes(resId: String, ownerUid: Long, callback: IResult<String>)
}
