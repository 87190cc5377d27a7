package com.selnedor.rc.home

import com.biao.pulltorefresh.a_2
import com.selnedor.rc.data.api.CategoryTask

/**
 * Stateless refresh action shared by every CategoryFragment instance.
 */
object CategoryRefreshListener : a_2 {
    override fun a() {
        CategoryTask().enqueue()
    }
}
