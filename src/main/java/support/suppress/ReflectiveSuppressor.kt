/*
 * Adds a suppressed exception to a throwable by invoking Throwable.addSuppressed, found through
 * reflection, and silently does nothing when that method is not found.
 */
package support.suppress

import java.lang.reflect.Method

/**
 * Adds suppressed exceptions to a throwable through reflection.
 */
open class ReflectiveSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (SuppressedMethodHolder.addSuppressedMethod != null) {
            SuppressedMethodHolder.addSuppressedMethod.invoke(cause, exception)
        }
    }

    /**
     * The lookup runs once, in this object's initializer on first use, and its result is shared by
     * every instance and subclass.
     */
    object SuppressedMethodHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            var addSuppressed: Method? = null
            var getSuppressed: Method? = null
            Throwable::class.java.methods.forEach { method ->
                when {
                    method.name == "addSuppressed" -> {
                        val clazzes = method.parameterTypes
                        // Only an overload taking exactly one Throwable is accepted.
                        if (clazzes.size == 1 && clazzes[0] == Throwable::class.java) {
                            addSuppressed = method
                        }
                    }
                    method.name == "getSuppressed" -> getSuppressed = method
                }
            }
            addSuppressedMethod = addSuppressed
        }
    }
}
