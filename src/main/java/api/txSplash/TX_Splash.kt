/*
 * Fetches a splash ad and shows it in the given ViewGroup, relaying load, dismiss, click, present
 * and no-ad events to the optional SplashListener while ignoring exposure and tick. If the SDK
 * asks to confirm an app download, a DownloadApkConfirmDialog fed with the package's APK info URL
 * is shown instead.
 */
package api.txSplash

import android.util.Log
import android.view.ViewGroup
import api.download.DownloadApkConfirmDialog
import api.download.DownloadConfirmHelper
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

class TX_Splash : Splash_API_TX() {

    override fun SplashTx(view: ViewGroup, adposid: String, listener: SplashListener?) {
        val splashAD = SplashAD(view.context, adposid, object : SplashADListener {
            override fun onADLoaded(p0: Long) {
                listener?.onLoaded()
            }

            override fun onADDismissed() {
                listener?.onDismissed()
            }

            override fun onADClicked() {
                listener?.onClick()
            }

            override fun onADPresent() {
                listener?.onPresent()
            }

            override fun onADExposure() {}

            override fun onADTick(p0: Long) {}

            override fun onNoAD(p0: AdError?) {
                Log.e("TX","NOAD:"+p0?.errorMsg)
                // With a null p0 the code arrives as the text "null" and the message as null.
                listener?.onFailed(p0?.errorCode.toString(),p0?.errorMsg)
            }
        }, 5000)
        splashAD.setDownloadConfirmListener { context, type, packageName, info_list_callback ->
            val txDownloadConfirmDialog = DownloadApkConfirmDialog(context, DownloadConfirmHelper.getApkJsonInfoUrl(packageName),info_list_callback,object : DownloadApkConfirmDialog.TXDownloadConfirmCallBack {
                override fun onCancel() {
                    // Cancel and confirm both report onDismissed, so the listener cannot tell them
                    // apart.
                    listener?.onDismissed()
                }

                override fun onConfirm() {
                    listener?.onDismissed()
                }
            })
            //是否为应用安装行为
            if (type and 0x100 != 0) {
                txDownloadConfirmDialog.setInstallTip()
            }
            txDownloadConfirmDialog.show()
        }
        // The download listener is set before fetching so it is in place when the ad shows.
        splashAD.fetchAndShowIn(view)
    }
}
