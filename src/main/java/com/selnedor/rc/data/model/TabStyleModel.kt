/*
 * Bundles an RcTabLayout with selected and unselected text colors, indicator color and height, and
 * extra indicator padding.
 */
package com.selnedor.rc.data.model

import com.selnedor.rc.custom.ui.RcTabLayout

data class TabStyleModel(
    val tabsLayout : RcTabLayout,
    val selectedTextColor : Int,
    val unselectedTextColor : Int,
    val tabIndicatorColor : Int,
    val tabIndicatorHeight : Int,
    val indicatorExtraPadding : Int
)
