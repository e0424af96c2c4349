/*
 * Decides the test-environment switch from a single long in the settings store.
 */
package com.dorvarex.callme.laboratory.impl

import com.dorvarex.callme.framework.util.PrefsHelper
import com.dorvarex.callme.laboratory.ILaboratoryService
import tv.athena.annotation.ServiceRegister

/** The HTTP test environment is open for the uid stored under prefs "http_test_env_uid". */
@ServiceRegister(serviceInterface = ILaboratoryService::class)
class LaboratoryServiceImpl : ILaboratoryService {
    /**
     * 0 means no uid is stored, so uid 0 never matches; for example, a stored 42 opens it only for
     * uid 42.
     */
    override fun isHttpTestEnvOpen(uid: Long) = PrefsHelper.prefs().getLong("http_test_env_uid", 0L).let { it != 0L && it == uid }
}
