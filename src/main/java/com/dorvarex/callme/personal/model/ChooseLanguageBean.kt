/*
 * A selectable language row: its native name, its English name and a mutable chosen flag.
 */
package com.dorvarex.callme.personal.model

class ChooseLanguageBean(
    val languageOrigin: String?,
    val languageEn: String?,
    var hasChoose: Boolean = false
)
