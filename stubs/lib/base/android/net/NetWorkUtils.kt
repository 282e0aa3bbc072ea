// Stand-in for the maker's base library (lib.base.android.net), which cannot be had here: whether the device
// has a network connection.
package lib.base.android.net

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
