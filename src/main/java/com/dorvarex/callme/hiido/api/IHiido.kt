/*
 * Contract for one nullable id property that callers can only read.
 */
package com.dorvarex.callme.hiido.api

/** The statistics SDK's device id. */
interface IHiido {
    val hdid: String?
}
