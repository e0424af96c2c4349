// Stand-in for the athena axis service registry: finds `X$$AxisBinder` in X's package, one cached instance per interface.
package tv.athena.core.axis

import java.util.concurrent.ConcurrentHashMap

/** Factory of the implementation of [T]; named `T$$AxisBinder` in T's package. */
interface AxisProvider<T> {
    fun buildAxisPoint(clazz: Class<T>): T
}

object ServiceLocator {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    val instance: ServiceLocator get() = this

    /** The cached instance for [clazz], built once by its binder; null when no binder exists. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T? {
        services[clazz]?.let { return it as T }
        val binder = try {
            Class.forName(clazz.name + "\$\$AxisBinder").getDeclaredConstructor().newInstance() as AxisProvider<T>
        } catch (e: ClassNotFoundException) {
            return null
        }
        synchronized(this) {
            services[clazz]?.let { return it as T }
            return binder.buildAxisPoint(clazz).also { services[clazz] = it as Any }
        }
    }

    fun <T> get(clazz: Class<T>): T? = getService(clazz)

    /** Registers [service] for [clazz] at run time, replacing any earlier one. */
    fun <T : Any> register(clazz: Class<T>, service: T) {
        services[clazz] = service
    }
}

object Axis {
    fun <T> getService(clazz: Class<T>): T? = ServiceLocator.getService(clazz)
}
