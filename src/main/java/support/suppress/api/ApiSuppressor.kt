/*
 * Calls Throwable.addSuppressed directly when the SDK level is unknown or at least 19, and
 * otherwise uses the inherited reflective lookup.
 */
package support.suppress.api

import support.suppress.ReflectiveSuppressor

open class ApiSuppressor : ReflectiveSuppressor() {

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (SdkVersionHolder.sdkVersion == null || SdkVersionHolder.sdkVersion!! >= 19) cause.addSuppressed(exception)
        else super.addSuppressed(cause, exception)
    }

    object SdkVersionHolder {
        @JvmField
        val sdkVersion: Int? = run {
            val found = try {
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as Int?
            } catch (t: Throwable) { null }
            // A failed lookup and a non-positive value both become null.
            found?.takeIf { it > 0 }
        }
    }
}
