/*
 * Supplies HiidoImpl as the implementation the axis framework builds for IHiido.
 */
package com.dorvarex.callme.hiido.api

import com.dorvarex.callme.hiido.impl.HiidoImpl
import tv.athena.core.axis.AxisProvider

class `IHiido$$AxisBinder` : AxisProvider<IHiido> {
    override fun buildAxisPoint(clazz: Class<IHiido>): IHiido = HiidoImpl()
}
