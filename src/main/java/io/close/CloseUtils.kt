package io.close

import java.io.Closeable

object CloseUtils {
    @JvmStatic
    fun closeWithSuppressed(closeable: Closeable?, error: Throwable?) {
        closeable?.let {
            if (error == null) {
                // No previous error, so exceptions can propagate.
                it.close()
            } else {
                try {
                    it.close()
                } catch (closeFailure: Throwable) {
                    // Add closeFailure to the suppressed list of error.
                    error.addSuppressed(closeFailure)
                }
            }
        }
    }
}
