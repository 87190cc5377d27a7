/*
 * Pairs one Comic with its list of Vol entries; neither property has a default.
 */
package com.selnedor.rc.data.model

data class DownloadComic(
    val comic: Comic,
    val vols: List<Vol>
)
