/*
 * Fragment base that disposes its registered Rx subscriptions in onDestroy and tells callers
 * whether UI work may still run.
 */
package com.dorvarex.callme.framework.platform

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {
    /**
     * Once disposed, a CompositeDisposable disposes anything added later at once, so a
     * subscription added after onDestroy never stays live.
     */
    private val disposables = CompositeDisposable()

    /** Disposed with the fragment. */
    fun addDisposable(d: Disposable) = disposables.add(d)

    /** True when UI work must be skipped: not added, detached, or its activity gone or finishing. */
    fun isFragmentInvalid(): Boolean {
        val host = activity
        return !isAdded || isDetached || host == null || host.isFinishing || host.isDestroyed
    }

    fun isFragmentActive() = !isFragmentInvalid()

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
