/*
 * Loads a rewarded video from the SDK and forwards its callbacks one-to-one to the caller's
 * TXRewardListener. Display is automatic: the ad is shown as soon as its video is cached, with no
 * separate show call. rewardVideoAD keeps the instance so that the caching callback can reach it.
 */
package lorvelio.txReward

import android.content.Context
import api.reward.Reward_API_TX
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

class TX_Reward : Reward_API_TX() {
    internal var rewardVideoAD: RewardVideoAD? = null

    override fun LoadTXReward(context: Context, adposid: String, listener: TXRewardListener) {
        rewardVideoAD = RewardVideoAD(
            context, adposid,
            object : RewardVideoADListener {

                override fun onADLoad() {
                    listener.onLoad()
                }

                override fun onVideoCached() {
                    listener.onVideoCached()
                    // Showing here means the caller never triggers display.
                    rewardVideoAD!!.showAD()
                }

                override fun onADShow() {
                    listener.onShow()
                }

                override fun onADExpose() {
                    listener.onExpose()
                }

                override fun onReward(map: MutableMap<String, Any>?) {
                    // The reward map is dropped, so the listener learns only that a reward
                    // happened.
                    listener.onReward()
                }

                override fun onADClick() {
                    listener.onClick()
                }

                override fun onVideoComplete() {
                    listener.onVideoComplete()
                }

                override fun onADClose() {
                    listener.onClose()
                }


                override fun onError(adError: AdError?) {
                    listener.onError(adError!!.errorCode, adError.errorMsg)
                }
            }
        )
        // The load starts after the listener is wired, so rewardVideoAD is already set when the
        // callbacks fire.
        rewardVideoAD!!.loadAD()
    }

}
