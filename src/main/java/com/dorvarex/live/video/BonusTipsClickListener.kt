/*
 * Shows the bonus tip text in a popup placed relative to the center of the clicked view.
 */
package com.dorvarex.live.video

import android.view.View
import com.dorvarex.callme.commonresource.dialog.TipsPopup
import com.dorvarex.callme.commonresource.entity.BonusTipsBean
import com.dorvarex.callme.commonresource.utils.ScreenUtils
import tv.athena.util.common.SizeUtils

class BonusTipsClickListener(private val bean: BonusTipsBean) : View.OnClickListener {
    override fun onClick(v: View) {
        val loc = IntArray(2)
        v.getLocationOnScreen(loc)
        // The view center is shifted left by 64dp. For example, a 100px-wide view at x=200 with
        // 64dp=128px gives 200+50-128=122. The y value is shifted up by the status bar height.
        val x = loc[0] + v.width / 2 - SizeUtils.dp2px(64f)
        val y = loc[1] + v.height / 2 - ScreenUtils.statusBarHeight()
        TipsPopup.show(v.context, x, y, bean.getTip(), 0L)

    }
}
