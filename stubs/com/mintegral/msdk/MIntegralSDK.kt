// Stand-in for the Mintegral ad SDK (not served by a package registry): the SDK object the app initialises.
// It has no ad network: every load answers "no fill" unless a test's own call put an ad on offer for that unit
// (offerNative / offerRewardVideo), and a reward is granted only for such an offered video, once.
package com.mintegral.msdk

import android.content.Context
import com.mintegral.msdk.out.Campaign

object MIntegralSDK {
    var appId: String? = null
        private set
    val preloads = ArrayList<Map<String, Any>>()
    internal val nativeOffers = HashMap<String, MutableList<Campaign>>()
    internal val rewardOffers = HashSet<String>()

    fun getMTGConfigurationMap(appId: String, appKey: String): Map<String, String> =
        mapOf("appId" to appId, "appKey" to appKey)

    fun init(config: Map<String, String>, context: Context) {
        appId = config["appId"]
    }

    fun preload(properties: Map<String, Any>) {
        preloads.add(properties)
    }

    /** Test hook: the next native loads of this unit get this campaign. */
    @JvmStatic
    fun offerNative(unitId: String, campaign: Campaign) {
        nativeOffers.getOrPut(unitId) { ArrayList() }.add(campaign)
    }

    /** Test hook: one rewarded video is available for this unit. */
    @JvmStatic
    fun offerRewardVideo(unitId: String) {
        rewardOffers.add(unitId)
    }

    @JvmStatic
    fun clearOffers() {
        nativeOffers.clear()
        rewardOffers.clear()
    }
}
