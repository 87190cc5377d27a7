// Stand-in for the Mintegral ad SDK (not served by a package registry): the native ad callbacks.
package com.mintegral.msdk.out

interface NativeListener {
    interface NativeAdListener {
        fun onAdLoaded(campaigns: MutableList<Campaign>?, template: Int)
        fun onAdLoadError(message: String?)
        fun onAdClick(campaign: Campaign?)
        fun onAdFramesLoaded(frames: MutableList<Frame>?)
        fun onLoggingImpression(adSourceType: Int)
    }
}

interface RewardVideoListener {
    fun onLoadSuccess(unitId: String?)
    fun onVideoLoadSuccess(unitId: String?)
    fun onVideoLoadFail(message: String?)
    fun onAdShow()
    fun onAdClose(isCompleteView: Boolean, rewardName: String?, rewardAmount: Float)
    fun onShowFail(message: String?)
    fun onVideoAdClicked(unitId: String?)
    fun onVideoComplete(unitId: String?)
    fun onEndcardShow(unitId: String?)
}
