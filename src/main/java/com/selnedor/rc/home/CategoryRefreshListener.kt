/*
 * Pull-to-refresh callback that re-requests the category list by enqueuing CategoryTask.
 */
package com.selnedor.rc.home

import com.biao.pulltorefresh.OnRefreshListener
import com.selnedor.rc.data.api.CategoryTask

object CategoryRefreshListener : OnRefreshListener {
    override fun onRefresh() {
        CategoryTask().enqueue()
    }
}
