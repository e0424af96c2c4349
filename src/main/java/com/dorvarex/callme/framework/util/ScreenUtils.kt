package com.dorvarex.callme.framework.util

typealias ScreenUtils = com.dorvarex.callme.commonresource.utils.ScreenUtils
