/*
 * Lets the axis locator build the feedback service: each buildAxisPoint call returns a new
 * FeedbackLogServiceImpl.
 */
package com.dorvarex.callme.feedback

import com.dorvarex.callme.feedback.impl.FeedbackLogServiceImpl
import tv.athena.core.axis.AxisProvider

class `IFeedbackLogService$$AxisBinder` : AxisProvider<IFeedbackLogService> {
    override fun buildAxisPoint(clazz: Class<IFeedbackLogService>): IFeedbackLogService = FeedbackLogServiceImpl()
}
