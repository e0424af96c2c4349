package com.dorvarex.callme.framework.bean

import androidx.annotation.Keep

/**
 *
 * Description :网络情况
 * Class name : NetWorkState
 *
 */
@Keep
class NetWorkState
