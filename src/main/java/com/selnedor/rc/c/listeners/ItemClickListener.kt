package com.selnedor.rc.c.listeners

/**
 * Callback for a tap on an item, by position.
 */
interface ItemClickListener {
    /**
     * The position is the index in the adapter's list, counting from 0.
     */
    fun onItemClick(position: Int)
}
