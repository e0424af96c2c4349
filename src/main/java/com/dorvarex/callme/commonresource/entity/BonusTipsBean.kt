/*
 * Holds one bonus tip text, possibly null, read through getTip.
 */
package com.dorvarex.callme.commonresource.entity

class BonusTipsBean(private val tip: String?) {
    fun getTip() = tip
}
