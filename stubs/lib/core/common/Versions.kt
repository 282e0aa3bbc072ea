// Stand-in for the maker's core library (lib.core.common), which cannot be had here: the app's version code.
package lib.core.common

import android.content.Context

@Suppress("DEPRECATION")
fun Context.versionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode
