/*
 * Supplies LaboratoryServiceImpl as the implementation the axis framework builds when
 * ILaboratoryService is requested.
 */
package com.dorvarex.callme.laboratory

import com.dorvarex.callme.laboratory.impl.LaboratoryServiceImpl
import tv.athena.core.axis.AxisProvider

class `ILaboratoryService$$AxisBinder` : AxisProvider<ILaboratoryService> {
    override fun buildAxisPoint(clazz: Class<ILaboratoryService>): ILaboratoryService = LaboratoryServiceImpl()
}
