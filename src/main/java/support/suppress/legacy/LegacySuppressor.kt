/*
 * Uses ApiSuppressor's final addSuppressed unchanged; its own SdkVersionHolder reads SDK_INT the
 * same way, and failures or non-positive values give null.
 */
package support.suppress.legacy

import support.suppress.api.ApiSuppressor

class LegacySuppressor : ApiSuppressor() {

    object SdkVersionHolder {
        @JvmField
        val sdkVersion: Int? = run {
            val found = try {
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as Int?
            } catch (t: Throwable) { null }
            found?.takeIf { it > 0 }
        }
    }
}
