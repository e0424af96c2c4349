/*
 * Turns a charge result string into a map of its top-level fields.
 */
package com.selnovel.live.gift.product

import org.json.JSONException
import org.json.JSONObject

object ChargeResultParser {
    /** The fields of a charge result JSON object; any other text is kept whole under "result". */
    fun parse(result: String): Map<String, Any?> = try {
        val json = JSONObject(result)
        // Values stay as org.json holds them: {"code":0} becomes code to 0, and plain text ok
        // becomes result to ok.
        json.keys().asSequence().associateWith { json.opt(it) }
    } catch (e: JSONException) {
        mapOf("result" to result)
    }
}
