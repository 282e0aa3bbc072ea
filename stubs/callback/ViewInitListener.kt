// Stand-in for the float-window library the app was built with, which no registry serves: told when
// floatmanager.ViewRegistry has made an overlay's view.
package callback

import android.view.View

interface ViewInitListener {
    fun onFloatViewCreated(floatView: View)
}
