/*
 * Callback that reports an upload failure with an integer code.
 */
package com.dorvarex.callme.personal.callback

interface UpdateCallback {
    fun uploadFail(code: Int)
}
