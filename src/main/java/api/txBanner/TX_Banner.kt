/*
 * Shows a banner ad inside a caller's container. loadBanner clears the container, destroys any
 * earlier banner and builds a new UnifiedBannerView whose listener forwards each SDK event to
 * LoadBannerCallBack. It then sizes the view to the full screen width and starts the load. The
 * banner field holds the current view until bannerDestroy or the next load releases it.
 */
package api.txBanner

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError

/**
 * 腾讯API实现banner
 */
class TX_Banner : BannerAPI_TX() {

    private var banner: UnifiedBannerView? = null

    /**
     * 获取规定比例大小
     *
     * @param context 上下文
     * @return 布局参数
     */
    private fun getUnifiedBannerLayoutParams(context: Context): FrameLayout.LayoutParams {
        // The width is the full screen width and the height is that width divided by 6.4, rounded;
        // a 1080 px wide screen gives 1080 / 6.4 = 168.75, so 169 px.
        val screenSize = Point()
        val windowManager = context.applicationContext
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getSize(screenSize)
        return FrameLayout.LayoutParams(
            screenSize.x,
            Math.round(screenSize.x / 6.4f)
        )
    }


    override fun bannerDestroy() {
        banner?.destroy()
    }


    override fun loadBanner(
        activity: Activity?,
        bannerContainer: ViewGroup,
        apiId: String?,
        interval: Int, back: LoadBannerCallBack?
    ): View {
        // Clearing the container and destroying the old banner first leaves only one banner
        // attached and loading at a time.
        bannerContainer.removeAllViews()
        banner?.destroy()
        // banner回调
        banner = UnifiedBannerView(activity, apiId, object : UnifiedBannerADListener {
            override fun onADClicked() {
                back?.onBannerClicked()
            }

            override fun onADClosed() {
                back?.onBannerClosed()
            }

            override fun onADExposure() {
                back?.onBannerExposure()
            }

            override fun onADLeftApplication() {
                back?.onBannerLeftApplication()
            }

            override fun onADReceive() {
                back?.onBannerReceiv()
            }

            override fun onNoAD(adError: AdError?) {
                // A null error reports the code as the text "null" and the message as null.
                back?.onNoBanner(
                    adError?.errorCode.toString(),
                    adError?.errorMsg
                )
            }
        })
        banner?.setRefresh(interval)
        bannerContainer.addView(banner, getUnifiedBannerLayoutParams(activity!!))
        banner?.loadAD()
        return banner!!
    }
}
