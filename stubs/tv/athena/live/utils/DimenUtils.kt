// Stand-in for the athena live SDK's dimension helper (same as the util SDK's SizeUtils).
package tv.athena.live.utils

import tv.athena.util.common.SizeUtils

object DimenUtils {
    fun dp2px(dp: Float): Int = SizeUtils.dp2px(dp)
}
