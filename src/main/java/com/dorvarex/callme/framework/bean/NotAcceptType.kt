/*
 * Marker annotation with no parameters that applies to type uses and is kept at runtime.
 */
package com.dorvarex.callme.framework.bean

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.TYPE)
annotation class NotAcceptType
