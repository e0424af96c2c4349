/*
 * Shares one PublishSubject: send reaches current subscribers only, with no replay, and
 * toObservable filters the stream by class.
 */
package com.dorvarex.callme.framework.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The process-wide event bus. Events reach subscribers on the posting thread.
 */
class RxBus private constructor() {
    /**
     * Serialized so events sent from several threads are passed on one at a time.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) = subject.onNext(event)

    fun <T> toObservable(type: Class<T>): Observable<T> = subject.ofType(type)

    companion object {
        private val instance = RxBus()

        fun getDefault() = instance
    }
}
