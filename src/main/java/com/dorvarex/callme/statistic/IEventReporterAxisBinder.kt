/*
 * Supplies EventReporterImpl as the implementation the axis framework builds when IEventReporter
 * is requested.
 */
package com.dorvarex.callme.statistic

import com.dorvarex.callme.statistic.impl.EventReporterImpl
import tv.athena.core.axis.AxisProvider

class `IEventReporter$$AxisBinder` : AxisProvider<IEventReporter> {
    override fun buildAxisPoint(clazz: Class<IEventReporter>): IEventReporter = EventReporterImpl()
}
