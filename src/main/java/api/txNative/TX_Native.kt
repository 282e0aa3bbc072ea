/*
 * Requests adNum native ads through NativeUnifiedAD and returns them through LoadNativeCallBack.
 * Each SDK object is wrapped in a TX_NativeBean, and the whole list goes to onNativeSuccessed; a
 * failure passes the error code as text, plus its message, to onNativeError.
 */
package api.txNative

import android.content.Context
import android.util.Log

import api.bean.API_TX_NativeBean
import api.bean.TX_NativeBean

import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError

class TX_Native : NativeAPI_TX() {
    private var native_: NativeUnifiedAD? = null
    override fun loadNative(
        context: Context,
        adNum: Int,
        apiId: String?,
        back: LoadNativeCallBack?
    ) {
        // The loader is built on the application context and stored in native_, replacing any
        // earlier loader on each call.
        native_ = NativeUnifiedAD(
            context.applicationContext,
            apiId,
            object : NativeADUnifiedListener {
                override fun onADLoaded(nativeADDataList: MutableList<NativeUnifiedADData>) {
                    Log.i("TX", "NativeonLoaded")
                    val datalist: MutableList<API_TX_NativeBean>
                     = ArrayList<API_TX_NativeBean>()
                    // An empty result list triggers neither callback.
                    if (nativeADDataList.size>0)
                    {
                        for (nativeADData:NativeUnifiedADData in nativeADDataList)
                        {
                            datalist.add(TX_NativeBean(nativeADData))
                        }
                        back?.onNativeSuccessed(datalist)
                    }
                }

                override fun onNoAD(error: AdError) {
                    Log.e("TX", "onNoNativeon")
                    back?.onNativeError(error.errorCode.toString(),error.errorMsg)
                }
            })
        native_!!.loadData(adNum)

    }
}
