/*
 * Loads one template native ad and reports its life cycle to LoadNativeMouldCallBack.
 * loadNativeMould builds a NativeExpressAD with full-width, content-height sizing, sets video
 * options and requests the ad. onADLoaded then swaps in the new view and, for a video ad, attaches
 * mediaListener and preloads. Next it starts rendering and hands the view to the caller, and the
 * render result arrives later. nativeExpressView holds the current view until
 * nativeMouldViewDestroy or the next load destroys it.
 */
package api.txNativeMould

import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.comm.constants.AdPatternType
import com.qq.e.comm.pi.AdData
import com.qq.e.comm.util.AdError

class TX_NativeMould : NativeMouldAPI_TX() {

    private var nativeExpress: NativeExpressAD? = null
    /**
     * Only the most recently loaded view is kept here.
     */
    private var nativeExpressView: NativeExpressADView? = null
    private val TAG: String = "NativeMouldAPI_TX"

    override fun loadNativeMould(
        context: Context?,
        adNum: Int,
        apiId: String?,
        callBack: LoadNativeMouldCallBack?
    ) {
        // Width matches the parent and height wraps the content, so the ad takes the container's
        // width and its own height.
        val outHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        val outWidth = ViewGroup.LayoutParams.MATCH_PARENT
        nativeExpress = NativeExpressAD(
            context,
            ADSize(outWidth, outHeight),
            apiId,
            object : NativeExpressAD.NativeExpressADListener {
                override fun onADExposure(view: NativeExpressADView?) {
                    callBack?.onExposure()
                }

                override fun onADClosed(view: NativeExpressADView?) {
                    callBack?.onClosed()
                }

                override fun onADLeftApplication(view: NativeExpressADView?) {
                    callBack?.onLeftApplication()
                }

                override fun onADClicked(view: NativeExpressADView?) {
                    callBack?.onClicked()
                }

                override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                    if (nativeExpressView != null) {
                        // The earlier view is destroyed before the field is overwritten, so after
                        // a reload only the newest ad is still alive in this class.
                        nativeExpressView?.destroy()
                    }
                    nativeExpressView = list?.get(0)
                   // The ad counts as video only when it has bound data whose pattern type is
                   // NATIVE_VIDEO; a view with no bound data is treated as non-video.
                   val isVideo = if (nativeExpressView?.getBoundData() != null && nativeExpressView?.getBoundData()?.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                        true
                    } else {
                        false
                    }
                    if (isVideo) {
                        // The media listener is set before preloadVideo, so events raised during
                        // the preload reach it.
                        nativeExpressView?.setMediaListener(mediaListener)
                        nativeExpressView?.preloadVideo()
                    }
                    // Rendering starts before the view reaches onLoaded, and its outcome comes
                    // later through onRenderSuccess or onRenderFail, so the caller can get a view
                    // that is not yet rendered.
                    nativeExpressView?.render()
                    callBack?.onLoaded(nativeExpressView)
                }

                override fun onNoAD(error: AdError?) {
                    callBack?.onNo(error!!.errorCode, error.errorMsg)
                }

                override fun onRenderSuccess(view: NativeExpressADView?) {
                    callBack?.onRenderSuccess()
                }

                override fun onRenderFail(view: NativeExpressADView?) {
                    callBack?.onRenderFail()
                }

            })
        // Video ads autoplay only on Wi-Fi and start muted, and the maximum video duration is set
        // to 30.
        nativeExpress?.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build()
        )
        nativeExpress?.setMaxVideoDuration(30)

        // 只拉取一条广告
        nativeExpress?.loadAD(1)

    }

    /**
     * Property initializers run when the object is constructed, so mediaListener exists before any
     * load can reach onADLoaded. Its handlers only log, and the init, start, pause and complete
     * events also log the bound data's VideoPlayer property.
     */
    private val mediaListener: NativeExpressMediaListener = object : NativeExpressMediaListener {
        override fun onVideoInit(nativeExpressADView: NativeExpressADView) {
            Log.i(
                TAG, "onVideoInit: "
                        + nativeExpressADView.boundData.getProperty(AdData.VideoPlayer::class.java)
            )
        }

        override fun onVideoLoading(nativeExpressADView: NativeExpressADView) {
            Log.i(TAG, "onVideoLoading")
        }

        override fun onVideoReady(nativeExpressADView: NativeExpressADView, l: Long) {
            Log.i(TAG, "onVideoReady")
        }

        override fun onVideoStart(nativeExpressADView: NativeExpressADView) {
            Log.i(
                TAG, "onVideoStart: "
                        + nativeExpressADView.boundData.getProperty(AdData.VideoPlayer::class.java)
            )
        }

        override fun onVideoPause(nativeExpressADView: NativeExpressADView) {
            Log.i(
                TAG, "onVideoPause: "
                        + nativeExpressADView.boundData.getProperty(AdData.VideoPlayer::class.java)
            )
        }

        override fun onVideoComplete(nativeExpressADView: NativeExpressADView) {
            Log.i(
                TAG, "onVideoComplete: "
                        + nativeExpressADView.boundData.getProperty(AdData.VideoPlayer::class.java)
            )
        }

        override fun onVideoError(nativeExpressADView: NativeExpressADView, adError: AdError) {
            Log.i(TAG, "onVideoError")
        }

        override fun onVideoPageOpen(nativeExpressADView: NativeExpressADView) {
            Log.i(TAG, "onVideoPageOpen")
        }

        override fun onVideoPageClose(nativeExpressADView: NativeExpressADView) {
            Log.i(TAG, "onVideoPageClose")
        }

        override fun onVideoCached(nativeExpressADView: NativeExpressADView?) {
            Log.i(TAG, "onVideoCached")
        }
    }
    /**
     * Destroys the current view if one has been loaded; before any load it does nothing.
     */
    override fun nativeMouldViewDestroy() {
        if (nativeExpressView!=null&&nativeExpressView!=null)
        {
            nativeExpressView!!.destroy()
        }
    }
}
