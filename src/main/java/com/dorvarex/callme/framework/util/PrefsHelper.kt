/*
 * Opens the app's two private SharedPreferences files, app_prefs and app_persist, and wraps each
 * in a Store that reads and writes it.
 */
package com.dorvarex.callme.framework.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

/**
 * The app's two preference stores: [prefs] for settings and paging state, [loadPersist] for
 * values that outlive a call (the pending invite).
 */
object PrefsHelper {
    fun prefs() = Store(AppContext.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE))

    fun loadPersist() = Store(AppContext.context.getSharedPreferences("app_persist", Context.MODE_PRIVATE))

    /**
     * A Store is only a thin view, and each prefs() or loadPersist() call makes a new one over the
     * same file.
     */
    class Store(private val sp: SharedPreferences) {
        fun getString(key: String, def: String): String? = sp.getString(key, def)

        fun getLong(key: String, def: Long) = sp.getLong(key, def)

        // Unlike the other writers, this returns the editor unsaved: the caller must call apply or
        // commit, or the value is lost.
        fun putString(key: String, value: String?): SharedPreferences.Editor = sp.edit().putString(key, value)

        /** Saved at once. */
        fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

        /** Saves bytes at once; null removes them. */
        fun set(key: String, value: ByteArray?) =
            sp.edit().putString(key, value?.let { Base64.encodeToString(it, Base64.NO_WRAP) }).apply()
    }
}
