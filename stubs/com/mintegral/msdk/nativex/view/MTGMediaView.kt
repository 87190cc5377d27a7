// Stand-in for the Mintegral ad SDK (not served by a package registry): the view that shows a native ad's media.
package com.mintegral.msdk.nativex.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mintegral.msdk.out.Campaign

class MTGMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var campaign: Campaign? = null
        private set

    fun setNativeAd(campaign: Campaign?) {
        this.campaign = campaign
        contentDescription = campaign?.appName
    }
}
