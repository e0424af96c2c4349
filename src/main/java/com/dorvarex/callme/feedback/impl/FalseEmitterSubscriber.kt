/*
 * Emits a single false and then completes; the shared instance serves as a ready source for an
 * Observable that always yields false.
 */
package com.dorvarex.callme.feedback.impl

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class FalseEmitterSubscriber : ObservableOnSubscribe<Boolean> {
    override fun subscribe(it: ObservableEmitter<Boolean>) {
        it.onNext(false)
        it.onComplete()
    }

    companion object {
        val instance = FalseEmitterSubscriber()
    }
}
