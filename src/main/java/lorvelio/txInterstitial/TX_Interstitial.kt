/*
 * Wraps the SDK's unified interstitial ad for the Interaction_API_TX contract. loadTxInteraction
 * builds one ad object, sends some of its callbacks to the caller's listener, and starts either a
 * full-screen or an ordinary load. The instance is kept in iad so that onShow, onShowFullScreenAD
 * and onDestroy can act on it later. Until a load has run, iad is null and those calls do nothing.
 */
package lorvelio.txInterstitial

import android.app.Activity
import api.Interaction.Interaction_API_TX
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

class TX_Interstitial : Interaction_API_TX(){

    private var iad: UnifiedInterstitialAD? = null
    override fun loadTxInteraction(
        activity: Activity,
        adposid: String,
        isFullVideo: Boolean,
        listener: Interaction_API_TX.TXInteractionListener
    ) {
        // Any ad from an earlier load is destroyed before iad is replaced.
        onDestroy()
        iad = UnifiedInterstitialAD(activity, adposid, object : UnifiedInterstitialADListener {

            override fun onADReceive() {
                // Readiness is reported when the ad is received, not when its video finishes
                // caching.
                listener.onFullScreenVideoCachedReady()
            }

            override fun onVideoCached() {
                //视频缓存完成
            }

            override fun onNoAD(p0: AdError) {
                listener.onError(p0.errorCode, p0.errorMsg)
            }

            override fun onADOpened() {
                //插全屏广告打开
            }

            override fun onADExposure() {
                //插全屏广告曝光
            }

            override fun onADClicked() {
                listener.onClicked()
            }

            override fun onADLeftApplication() {
                //插全屏广告离开应用
            }

            override fun onADClosed() {
                listener.onClosed()
            }

            override fun onRenderSuccess() {
                //渲染成功
                listener.onShow()

            }

            override fun onRenderFail() {
                //渲染错误
            }
        })

        // iad was assigned just above, so this assertion cannot fail.
        iad!!.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build()
        ) // 本次拉回的视频广告，在用户手机非 WIFI 网络情况下是否自动播放.
        // The full-screen load pairs with onShowFullScreenAD, and the ordinary load pairs with
        // onShow.
        if (isFullVideo) {
            iad?.loadFullScreenAD()
        } else {
            iad?.loadAD()
        }
    }


    override fun onDestroy() {
        iad?.destroy()
    }

    override fun onShow() {
        iad?.show()
    }

    override fun onShowFullScreenAD(activity: Activity?) {
        iad?.showFullScreenAD(activity)
    }


}
