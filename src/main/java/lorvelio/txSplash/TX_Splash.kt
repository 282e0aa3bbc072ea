/*
 * Loads a splash ad and shows it full screen inside the given container, mapping SDK callbacks
 * onto TXSplashListener. Download-type ads first pass through a confirmation dialog, and either
 * answer ends the splash through onDismissed. The SplashAD is not stored on the instance; it
 * exists only in this call and its callbacks. The download listener is attached before
 * showFullScreenAd, so it is in place once display starts.
 */
package lorvelio.txSplash

import android.app.Activity
import android.view.ViewGroup
import api.splash.Splash_API_TX
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.util.AdError
import lorvelio.download.DownloadApkConfirmDialog
import lorvelio.download.DownloadConfirmHelper

class TX_Splash : Splash_API_TX() {

    override fun loadSplashTx(container: ViewGroup, adposid: String, listener: TXSplashListener) {
        // The ad's context comes from the container view.
        val splashAD = SplashAD(container.context, adposid, object : SplashADListener {
            override fun onADDismissed() {
                listener.onDismissed()
            }

            override fun onNoAD(error: AdError?) {
                // A null error yields the code string "null" and a null message.
                listener.onFailed(error?.errorCode.toString(), error?.errorMsg)
            }

            override fun onADLoaded(l: Long) {
                // The load-time argument is ignored.
                listener.onLoaded()
            }

            // Exposure and tick events are not forwarded to the listener.
            override fun onADExposure() {
            }

            override fun onADClicked() {
                listener.onClick()
            }

            override fun onADTick(l: Long) {
            }

            override fun onADPresent() {
                listener.onPresent()
            }


        }, 5000)

        ///下载类广告先弹出确认框
        splashAD.setDownloadConfirmListener { last,
                                              status,
                                              infoUrl,
                                              callBack ->
            showDownloadConfirm(
                listener,
                last,
                status,
                infoUrl,
                callBack
            )
        }
        /// container指定广告容器
        splashAD.showFullScreenAd(container)
    }

    companion object {
        /**
         * Builds the dialog from the info URL resolved by DownloadConfirmHelper and passes the
         * SDK's callBack into it.
         */
        private fun showDownloadConfirm(
            listener: TXSplashListener,
            last: Activity?,
            status: Int,
            infoUrl: String?,
            callBack: DownloadConfirmCallBack?
            ) = DownloadApkConfirmDialog(
                last, DownloadConfirmHelper.getApkJsonInfoUrl(infoUrl), callBack, object :DownloadApkConfirmDialog.TXDownloadConfirmCallBack{
                    override fun onCancel() {
                        // Both cancel and confirm dismiss the splash, so it closes whichever the
                        // user picks.
                        listener.onDismissed()
                    }

                    override fun onConfirm() {
                        listener.onDismissed()
                    }

                }
            ).apply {
                if ((status and 0x100) != 0) {
                    //状态位 0x100 置位时显示安装提示
                    this.setInstallTip()
                }
                // The dialog is shown only after the optional install tip is set, so the tip is
                // present when it appears.
                show()
            }
    }
}
