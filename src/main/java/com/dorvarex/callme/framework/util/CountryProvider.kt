/*
 * A stored code wins over the device locale, and countryCode maps a null result to an empty
 * string.
 */
package com.dorvarex.callme.framework.util

import java.util.Locale

/** The user's country code: the one chosen (prefs "country_code"), else the device's. */
object CountryProvider {
    fun getCountry(): String? = PrefsHelper.prefs().getString("country_code", Locale.getDefault().country)

    fun countryCode(): String = getCountry().orEmpty()
}
