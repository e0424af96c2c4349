package com.dorvarex.callme.personal.model

/**
 * flagId is a local drawable, 0 when the flag comes from flagIcon's url.
 */
class ChooseCountryBean(
    val countryName: String?,
    val flagId: Int = 0,
    val flagIcon: String? = null,
    var hasChoose: Boolean = false
)
