/*
 * Declares a callback that receives the position of a selected page.
 */
package com.selnedor.rc.c.listeners

interface PageSelectListener {
    fun onPageSelected(position: Int)
}
