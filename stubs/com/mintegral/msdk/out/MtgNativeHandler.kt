// Stand-in for the Mintegral ad SDK (not served by a package registry): loads native ads of one unit.
package com.mintegral.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.mintegral.msdk.MIntegralSDK

class MtgNativeHandler(private val properties: Map<String, Any>, context: Context) {
    private var listener: NativeListener.NativeAdListener? = null

    fun setAdListener(listener: NativeListener.NativeAdListener?) {
        this.listener = listener
    }

    /** Answers on the main thread, like the SDK: the offered campaigns of the unit, or "no fill". */
    fun load() {
        val offered = MIntegralSDK.nativeOffers[properties["unit_id"]].orEmpty()
        val ads = offered.take((properties["ad_num"] as? Int) ?: 1).toMutableList()
        Handler(Looper.getMainLooper()).post {
            if (ads.isEmpty()) listener?.onAdLoadError("no fill") else listener?.onAdLoaded(ads, 0)
        }
    }

    /** A click on any of the views counts as a click on the ad. */
    fun registerView(view: View, clickViews: List<View>, campaign: Campaign) {
        for (v in clickViews + view) v.setOnClickListener { listener?.onAdClick(campaign) }
        listener?.onLoggingImpression(0)
    }

    companion object {
        @JvmStatic
        fun getNativeProperties(unitId: String): MutableMap<String, Any> = hashMapOf("unit_id" to unitId)
    }
}
