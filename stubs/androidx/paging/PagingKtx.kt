// Stand-in for the Kotlin extensions of androidx.paging 2.1.2 (paging-common-ktx and paging-runtime-ktx), which the
// package registry does not serve. They build the config and the LiveData through the real paging-runtime classes.
package androidx.paging

import androidx.lifecycle.LiveData

fun Config(pageSize: Int, enablePlaceholders: Boolean, maxSize: Int): PagedList.Config =
    PagedList.Config.Builder().setPageSize(pageSize).setEnablePlaceholders(enablePlaceholders).setMaxSize(maxSize).build()

fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(config: PagedList.Config): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, config).build()
