/*
 * Declares a callback that receives a scroll offset as a Float.
 */
package com.selnedor.rc.c.listeners

interface OffsetListener {
    fun onOffsetScrolled(offset: Float)
}
