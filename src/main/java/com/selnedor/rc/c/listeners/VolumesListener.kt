/*
 * Declares a callback that receives the ComicVols item chosen by the user.
 */
package com.selnedor.rc.c.listeners

import com.selnedor.rc.data.model.ComicVols

interface VolumesListener {
    fun onVolumesSelected(vols: ComicVols)
}
