// Stand-in for the Mintegral ad SDK (not served by a package registry): the rewarded video of one unit.
package com.mintegral.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mintegral.msdk.MIntegralSDK

class MTGRewardVideoHandler(context: Context, private val unitId: String) {
    private var listener: RewardVideoListener? = null
    private val main = Handler(Looper.getMainLooper())

    /** A video is ready only once a load found one on offer for this unit. */
    var isReady = false
        private set

    fun setRewardVideoListener(listener: RewardVideoListener?) {
        this.listener = listener
    }

    fun load() {
        isReady = unitId in MIntegralSDK.rewardOffers
        main.post {
            if (isReady) {
                listener?.onLoadSuccess(unitId)
                listener?.onVideoLoadSuccess(unitId)
            } else listener?.onVideoLoadFail("no fill")
        }
    }

    /** Plays the loaded video to its end, which earns the reward; it is used up. */
    fun show(rewardId: String) {
        val played = isReady && MIntegralSDK.rewardOffers.remove(unitId)
        isReady = false
        main.post {
            if (!played) listener?.onShowFail("no video ready")
            else {
                listener?.onAdShow()
                listener?.onVideoComplete(unitId)
                listener?.onAdClose(true, rewardId, 1f)
            }
        }
    }
}
