/*
 * Callback that receives the latest H5 pay configuration bean.
 */
package com.selnovel.live.gift.bean

interface IH5PayConfigListener {
    fun onConfigChanged(bean: H5PayConfigBean)
}
