// Stand-in for the athena framework's annotations: service registration and the keep marker.
package tv.athena.annotation

import kotlin.reflect.KClass

/** Marks an implementation of [serviceInterface]; its `X$$AxisBinder` makes it reachable. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceRegister(val serviceInterface: KClass<*>)

/** Keep rule marker for classes only reflection fills. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ProguardKeepClass
