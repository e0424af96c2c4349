// Stand-in for the athena revenue SDK's gift broadcast event (delivered on SlyBridge).
package tv.athena.revenue.api.event

import tv.athena.core.sly.SlyMessage

class GiftBroadcastInfoEvent : SlyMessage
