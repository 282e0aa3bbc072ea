/*
 * Loads one Tencent native express ad into a caller-supplied container and forwards the SDK's
 * events to the caller's LoadExpressCallBack. loadExpress builds a full-width, auto-height
 * NativeExpressAD with video options and a listener, then requests a single ad. On arrival the
 * listener destroys the previously held view and keeps the first returned view. It wires up video
 * handling if the view is a video, swaps the view into the container, reports onLoaded and only
 * then calls render. As a result, render success or failure always comes after onLoaded.
 */
package lorvelio.txExpress

import android.content.Context
import android.view.ViewGroup

import api.express.Express_API_TX

import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.comm.constants.AdPatternType
import com.qq.e.comm.util.AdError

/**
 * 腾讯信息流
 * */
class TX_Express : Express_API_TX() {

    /**
     * The view currently shown; each successful load replaces it and expressViewDestroy releases
     * it.
     */
    private var nativeExpressView: NativeExpressADView? = null
    /**
     * Each loadExpress call replaces this with a new loader.
     */
    private var nativeExpress: NativeExpressAD? = null

    override fun loadExpress(context: Context, container: ViewGroup, NativePosID: String, callBack: LoadExpressCallBack) {
        nativeExpress = NativeExpressAD(context, ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), NativePosID, object : NativeExpressAD.NativeExpressADListener {
            override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                // Releases the view from the previous load before this field is overwritten.
                expressViewDestroy()
                nativeExpressView = list?.get(0)
                // False when there is no view or no bound data, so only a view whose pattern type
                // is NATIVE_VIDEO gets video handling.
                val mIsVideoCreative: Boolean = if (null != nativeExpressView && null != nativeExpressView?.getBoundData()) {
                    nativeExpressView?.getBoundData()?.adPatternType == AdPatternType.NATIVE_VIDEO
                } else {
                    false
                }
                if (mIsVideoCreative) {
                    nativeExpressView?.setMediaListener(mediaListener)
                    nativeExpressView?.preloadVideo()
                }
                // Empties the container so it shows only the new ad.
                container.removeAllViews()
                container.addView(nativeExpressView)
                callBack?.onLoaded()
                nativeExpressView?.render()
            }

            override fun onRenderFail(view: NativeExpressADView?) {
                callBack?.onRenderFail()
            }

            override fun onADExposure(view: NativeExpressADView?) {
                callBack?.onExposure()
            }

            override fun onADClicked(view: NativeExpressADView?) {
                callBack?.onClicked()
            }

            override fun onADClosed(view: NativeExpressADView?) {
                callBack?.onClosed()
            }

            override fun onRenderSuccess(view: NativeExpressADView?) {
                callBack?.onRenderSuccess()
            }

            override fun onADLeftApplication(view: NativeExpressADView?) {
                callBack?.onLeftApplication()
            }

            override fun onNoAD(e: AdError?) {
                callBack?.onNo(e!!.errorCode, e.errorMsg)
            }
        })
        nativeExpress?.setVideoOption(VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build()
        )
        nativeExpress?.setMaxVideoDuration(30)
        // Asks for one ad, matching the listener's use of only the first list entry.
        nativeExpress?.loadAD(1)
    }

    override fun expressViewDestroy() {
        nativeExpressView?.destroy()
    }

    /**
     * Initialized at construction, before any load callback can read it; it is attached only to
     * video creatives, and its handlers do nothing.
     */
    private val mediaListener: NativeExpressMediaListener = object : NativeExpressMediaListener {

        override fun onVideoInit(nativeExpressADView: NativeExpressADView) {
        }

        override fun onVideoLoading(nativeExpressADView: NativeExpressADView) {}

        override fun onVideoReady(nativeExpressADView: NativeExpressADView, l: Long) {}

        override fun onVideoCached(nativeExpressADView: NativeExpressADView?) {
        }

        override fun onVideoStart(nativeExpressADView: NativeExpressADView) {}
        override fun onVideoPause(nativeExpressADView: NativeExpressADView) {}
        override fun onVideoComplete(nativeExpressADView: NativeExpressADView) {}
        override fun onVideoError(nativeExpressADView: NativeExpressADView, error: AdError) {}
        override fun onVideoPageOpen(nativeExpressADView: NativeExpressADView) {}
        override fun onVideoPageClose(nativeExpressADView: NativeExpressADView) {}
    }
}
