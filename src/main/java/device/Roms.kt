package device

import android.app.AppOpsManager
import android.content.Context
import android.os.Binder

/** A system property, or "" when it cannot be read. */
internal fun systemProperty(key: String): String = try {
    Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String
} catch (e: Exception) {
    ""
}

/** Whether the ROM's own app op [op] is allowed for this app; true when the ROM has no such op. */
internal fun romOpAllowed(context: Context, op: Int): Boolean = try {
    val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    val mode = AppOpsManager::class.java.getMethod("checkOpNoThrow", Int::class.java, Int::class.java, String::class.java)
        .invoke(ops, op, Binder.getCallingUid(), context.packageName) as Int
    mode == AppOpsManager.MODE_ALLOWED
} catch (e: Exception) {
    true
}
