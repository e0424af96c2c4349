/*
 * Reports charge successes under an event id that the caller gives.
 */
package com.selnovel.live.gift

interface IRevenueReportApi {
    /** Reports a charge success; a null or empty [result] reports nothing. */
    fun reportChargeSuccess(eventId: String, result: String?)
}
