// Stand-in for the revenue SDK's received-gift-amount request and its builder.
package com.yy.mobile.framework.revenuesdk.gift.requestparam

class LoadReceiveGiftAmountParam(val uid: Long, val anchorUid: Long, val channelId: Int, val appId: Int) {
    class LoadAllGiftParamBuilder private constructor() {
        private var uid = 0L
        private var anchorUid = 0L
        private var channelId = 0
        private var appId = 0

        fun setUid(v: Long) = apply { uid = v }
        fun setAnchorUid(v: Long) = apply { anchorUid = v }
        fun setChannelId(v: Int) = apply { channelId = v }
        fun setAppId(v: Int) = apply { appId = v }
        fun build() = LoadReceiveGiftAmountParam(uid, anchorUid, channelId, appId)

        companion object {
            fun aLoadAllGiftParam() = LoadAllGiftParamBuilder()
        }
    }
}
