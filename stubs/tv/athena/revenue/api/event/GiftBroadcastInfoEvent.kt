// Stand-in for the athena revenue SDK's gift broadcast event (delivered on SlyBridge).
package tv.athena.revenue.api.event

import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import tv.athena.core.sly.SlyMessage

class GiftBroadcastInfoEvent(var giftBroInfo: GiftBroInfo = GiftBroInfo()) : SlyMessage
