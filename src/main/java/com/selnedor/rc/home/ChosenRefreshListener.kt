/*
 * Pull-to-refresh callback that restarts the home feed's load chain by enqueuing BannerTask.
 */
package com.selnedor.rc.home

import com.biao.pulltorefresh.OnRefreshListener
import com.selnedor.rc.data.api.BannerTask

object ChosenRefreshListener : OnRefreshListener {
    override fun onRefresh() {
        BannerTask().enqueue()
    }
}
