/*
 * Shared holder for the current SelectConfig. The instance getter creates the holder lazily, with
 * double-checked locking on the class, so it never returns null. The private setter stops outside
 * code from replacing it.
 */
package ui.select

import android.annotation.SuppressLint

class SelectConfigHolder {
    @JvmField
    var config: SelectConfig? = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        var instance: SelectConfigHolder? = null
            get() {
                if (field == null) {
                    synchronized(SelectConfigHolder::class.java) {
                        if (field == null) {
                            field = SelectConfigHolder()
                        }
                    }
                }
                return field
            }
            private set
    }

}
