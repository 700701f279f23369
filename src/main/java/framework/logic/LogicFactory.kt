/*
 * A process-wide registry, reached through getInstance, that builds each requested class once
 * through its no-argument constructor and returns that same object on every later request. The
 * lock makes concurrent first requests share one instance.
 */
package framework.logic

/** Hands out one shared instance per logic class (built with its no-argument constructor). */
class LogicFactory private constructor() {
    private val instances = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T> createInstance(type: Class<T>): T {
        val existing = instances[type]
        if (existing != null) {
            return type.cast(existing)!!
        }
        val created = type.getDeclaredConstructor().newInstance()
        instances[type] = created as Any
        return created
    }

    companion object {
        private val instance = LogicFactory()

        @JvmStatic
        fun getInstance(): LogicFactory = instance
    }
}
