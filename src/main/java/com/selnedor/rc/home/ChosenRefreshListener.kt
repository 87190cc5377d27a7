package com.selnedor.rc.home

import com.biao.pulltorefresh.a_2
import com.selnedor.rc.data.api.BannerTask

/**
 * A refresh restarts at the banner, which then triggers the index request again.
 */
object ChosenRefreshListener : a_2 {
    override fun a() {
        BannerTask().enqueue()
    }
}
