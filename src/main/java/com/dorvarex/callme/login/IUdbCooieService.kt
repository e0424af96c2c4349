/*
 * Contract for putting the signed-in user's session into the web cookie store.
 */
package com.dorvarex.callme.login

interface IUdbCooieService {
    /** Sets the signed-in user's cookie for the url's domain; false when no user is signed in. */
    fun saveUdbCookieToDomain(url: String): Boolean
}
