/*
 * Wraps one loaded native ad from the ad SDK in the API_TX_NativeBean interface, so callers can
 * read price, score, status, text, image URLs, download count, progress and the app flag without
 * touching SDK types.
 */
package api.bean

import com.qq.e.ads.nativ.NativeUnifiedADData

/**
 * Nothing is cached: each getter reads nativeGDTDataRef again on every call.
 */
class TX_NativeBean(var nativeGDTDataRef:NativeUnifiedADData):API_TX_NativeBean
{
    override fun getAPPPrice(): Double {
        return nativeGDTDataRef.appPrice
    }

    override fun getAPPScore(): Int {
        return nativeGDTDataRef.appScore
    }

    override fun getAPPStatus(): Int {
        return nativeGDTDataRef.appStatus
    }

    override fun getDesc(): String {
        return nativeGDTDataRef.getDesc()
    }

    override fun getDownloadCount(): Long {
        return nativeGDTDataRef.downloadCount
    }

    override fun getIconUrl(): String {
        return nativeGDTDataRef.iconUrl
    }

    override fun getImgUrl(): String {
        return nativeGDTDataRef.imgUrl
    }

    override fun getProgress(): Int {
        return nativeGDTDataRef.progress
    }

    override fun getTitle(): String {
        return nativeGDTDataRef.title
    }

    override fun isAPP(): Boolean {
        return nativeGDTDataRef.isAppAd
    }

}
