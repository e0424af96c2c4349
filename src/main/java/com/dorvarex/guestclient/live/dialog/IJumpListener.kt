/*
 * A callback with one action, jump, which takes no arguments.
 */
package com.dorvarex.guestclient.live.dialog

interface IJumpListener {
    fun jump()
}
