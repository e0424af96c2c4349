/*
 * Handles the two buttons of the leave-live-room dialog: each reports its own event and dismisses
 * the dialog, and only the positive button also leaves the room.
 */
package com.dorvarex.live.video

import com.dorvarex.callme.framework.widget.dialog.CommonDialog
import com.dorvarex.callme.statistic.IEventReporter
import com.dorvarex.live.LiveActivity
import tv.athena.core.axis.ServiceLocator

/**
 * 离开直播间按钮事件处理
 */
class ExitLiveDialogListener(private val dialog: CommonDialog, private val fragment: AboveVideoButtonsFragment) : CommonDialog.OnClickBottomListener {
    override fun onPositiveClick() {
        ServiceLocator.getService(IEventReporter::class.java)?.reportEvent("20007", "0001")
        dialog.dismiss()
        (fragment.activity as? LiveActivity)?.finishLiveRoom(true)
        fragment.onLeaveLiveRoom(fragment.liveViewModel().anchorInfo().value)
    }

    override fun onNegativeClick() {
        ServiceLocator.getService(IEventReporter::class.java)?.reportEvent("20008", "0001")
        dialog.dismiss()
    }
}
