/*
 * Shows a Tencent SDK banner ad inside a caller-supplied container and relays the SDK's listener
 * events to the caller's LoadBannerCallBack. Each loadBanner call empties the container, destroys
 * the banner from the previous call, builds a new UnifiedBannerView sized to the screen width and
 * then starts the request. The banner field is the only state, and loadBanner and bannerDestroy
 * share it.
 */
package lorvelio.txBanner

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import api.banner.Banner_API_TX

import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError

/**
 * 腾讯的联盟广告
 * */
class TX_Banner : Banner_API_TX() {
    /**
     * Holds the banner from the latest load so that the next load or bannerDestroy can release it.
     */
    private var banner: UnifiedBannerView? = null
    override fun loadBanner(context: Activity, bannerContainer: ViewGroup, BannerID: String, refreshInterval: Int, callBack: LoadBannerCallBack): View {
        bannerContainer.removeAllViews()
        if (null != banner) {
            banner?.destroy()
        }
        banner = UnifiedBannerView(context, BannerID, object : UnifiedBannerADListener {
            override fun onNoAD(e: AdError?) {
                callBack.onNoBanner(e?.errorCode.toString(), e?.errorMsg)
            }

            override fun onADReceive() {
                callBack.onBannerReceiv()
            }

            override fun onADClosed() {
                callBack.onBannerClosed()
            }

            override fun onADLeftApplication() {
                callBack.onBannerLeftApplication()
            }

            override fun onADClicked() {
                callBack.onBannerClicked()
            }

            override fun onADExposure() {
                callBack.onBannerExposure()
            }
        })
        // 轮播刷新间隔
        banner?.setRefresh(refreshInterval)
        // The view is placed in the container with its computed size before loadAD starts the
        // request.
        bannerContainer.addView(banner, getUnifiedBannerLayoutParams(context))
        // 请求广告
        banner!!.loadAD()
        return banner as UnifiedBannerView
    }

    /**
     * 获取 Banner 的适配布局
     * */
    private fun getUnifiedBannerLayoutParams(context: Context): FrameLayout.LayoutParams {
        val screenSize = Point()
        (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getSize(screenSize)
        // Height is the screen width divided by 6.4, rounded; for example, a 1080-pixel-wide
        // screen gives 168.75, so the height is 169 pixels.
        return FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f))
    }

    override fun bannerDestroy() {
        banner?.destroy()
    }
}
