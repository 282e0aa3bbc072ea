/*
 * Loads a rewarded video through the RewardVideoAD SDK, shows it as soon as it loads, and passes
 * each SDK callback on to the optional TXRewardListener.
 */
package api.txReward

import android.content.Context
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

class TX_Reward : Reward_API_TX() {
    /**
     * Assigned before loadAD runs, so the load callback can read it; each call replaces the
     * previous ad.
     */
    var rewardVideoAD:RewardVideoAD? = null

    override fun LoadTXReward(context: Context, appid: String, adposid: String, listener: TXRewardListener?) {
        rewardVideoAD = RewardVideoAD(context, adposid, object : RewardVideoADListener {
            override fun onADLoad() {
                listener?.onLoad()
                // Showing is automatic on load, so callers get no separate show step.
                rewardVideoAD!!.showAD()
            }

            override fun onVideoCached() {
                listener?.onVideoCached();
            }

            override fun onADShow() {
                listener?.onShow()
            }

            override fun onADExpose() {
                listener?.onExpose()
            }

            // The reward data in p0 is dropped; the listener only hears that a reward happened.
            override fun onReward(p0: MutableMap<String, Any>?) {
                listener?.onReward()
            }

            override fun onADClick() {
                listener?.onClick()
            }

            override fun onVideoComplete() {
                listener?.onVideoComplete()
            }

            override fun onADClose() {
                listener?.onClose()
            }

            override fun onError(p0: AdError?) {
                listener?.onError(p0!!.errorCode,p0!!.errorMsg)
            }
        })

        rewardVideoAD!!.loadAD()
    }
}
