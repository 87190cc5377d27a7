// Stand-in for the Mintegral ad SDK (not served by a package registry): the "ad choices" mark of a native ad.
package com.mintegral.msdk.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.mintegral.msdk.out.Campaign

class MTGAdChoice @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    var shown: Campaign? = null
        private set

    fun setCampaign(campaign: Campaign?) {
        shown = campaign
        contentDescription = campaign?.appName
    }
}
