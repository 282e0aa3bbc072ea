/*
 * Loads a half-screen interstitial ad through the com.qq.e SDK's UnifiedInterstitialAD and passes
 * its callbacks on to the caller's ScreenListener. showHalfScreen builds the ad with an anonymous
 * listener, stores it in gdtHalf, then calls loadAD, and the ad is shown from onADReceive once
 * loading finishes.
 */
package api.txScreen

import android.app.Activity
import android.util.Log
import api.txSplash.Screen_API_TX
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

class TX_Screen : Screen_API_TX() {
    /**
     * Each showHalfScreen call replaces this field, and onADReceive reads it, so the callback
     * shows whichever ad the field holds at that moment.
     */
    var gdtHalf: UnifiedInterstitialAD? = null
    override fun showHalfScreen(activity: Activity?, placementId: String?, screenListener: ScreenListener?) {
        gdtHalf = UnifiedInterstitialAD(activity, placementId, object : UnifiedInterstitialADListener {
            override fun onADReceive() {
                if (gdtHalf != null) {
                    // The ad is shown only from this callback, after loading completes, and the
                    // caller is told after show is requested.
                    gdtHalf?.show()
                }
                screenListener?.onADReceive()
            }

            override fun onVideoCached() {}
            override fun onNoAD(adError: AdError?) {
                Log.e("HalfVideoError", adError?.errorMsg + "--" + adError?.errorCode)
                // If adError is null, the message is passed as null and the code as the string
                // "null".
                screenListener?.onNoAD(adError?.errorMsg, adError?.errorCode.toString())
            }

            override fun onADOpened() {
                if (screenListener != null) {
                    screenListener.onADOpened()
                }
            }

            override fun onADExposure() {}
            override fun onADClicked() {
                if (screenListener != null) {
                    screenListener.onADClicked()
                }
            }

            override fun onADLeftApplication() {}
            override fun onADClosed() {
                if (screenListener != null) {
                    screenListener.onADClosed()
                }
            }

            override fun onRenderSuccess() {
                screenListener?.onRenderSuccess()
            }

            override fun onRenderFail() {
                screenListener?.onRenderFail()
            }
        })

        // Loading starts only after the listener is attached, and results arrive through the
        // callbacks above.
        gdtHalf?.loadAD()
    }

    override fun showFullScreen(activity: Activity?, placementId: String?, listener: ScreenListener?) {
    }

}
