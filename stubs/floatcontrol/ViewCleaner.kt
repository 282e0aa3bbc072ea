// Stand-in for the float-window library the app was built with, which no registry serves: removes the
// overlay window shown under a tag by floatmanager.ViewRegistry.
package floatcontrol

import floatmanager.ViewRegistry

object ViewCleaner {
    fun dismiss(tag: String) {
        val window = ViewRegistry.remove(tag) ?: return
        window.state?.isShow = false
        try {
            window.windowManager.removeView(window.view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
