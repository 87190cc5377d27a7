/*
 * Keeps at most one native-ad handler and one rewarded-video handler, each built against the
 * RcApp.instance context with an id from string resources. Each load call creates and loads a new
 * handler and overwrites the stored one. initialize only starts the rewarded-video load.
 * bindRewardVideoListener does nothing until loadRewardVideo has run, because it reaches the
 * stored handler through a null-safe call.
 */
package com.selnedor.rc.core

import com.selnedor.rc.R
import com.mintegral.msdk.out.MTGRewardVideoHandler
import com.mintegral.msdk.out.MtgNativeHandler
import com.mintegral.msdk.out.NativeListener
import com.mintegral.msdk.out.RewardVideoListener
import java.lang.ref.SoftReference

object AdManager {

    var nativeHandler: MtgNativeHandler? = null
        private set

    var rewardVideoHandler: MTGRewardVideoHandler? = null
        private set

    /** Called once at start-up: starts loading the rewarded video. */
    fun initialize() {
        loadRewardVideo()
    }

    fun loadRewardVideo() {
        val context = RcApp.instance
        // 初始化RewardVideoHandler
        val handler = MTGRewardVideoHandler(
            context,
            context.resources.getString(R.string.mtg_reward_id),
        )
        handler.load()
        rewardVideoHandler = handler
    }

    fun loadNative(nativeListener: SoftReference<NativeListener.NativeAdListener>) {
        val context = RcApp.instance
        val properties = MtgNativeHandler.getNativeProperties(
            context.resources.getString(R.string.mtg_native_id)
        )
        properties["ad_num"] = 1
        val handler = MtgNativeHandler(properties, context)
        // The soft reference is read only here, so if it has already been cleared, null is set as
        // the listener.
        handler.setAdListener(nativeListener.get())

        handler.load()
        nativeHandler = handler
    }

    fun bindRewardVideoListener(listener: SoftReference<RewardVideoListener>) {
        rewardVideoHandler?.setRewardVideoListener(listener.get())
    }
}
