/*
 * One query: whether the HTTP test environment is on for a given uid.
 */
package com.dorvarex.callme.laboratory

/** Developer switches. */
interface ILaboratoryService {
    fun isHttpTestEnvOpen(uid: Long): Boolean
}
