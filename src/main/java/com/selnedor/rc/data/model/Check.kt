/*
 * Time check holding a datetime string and an Int timestamp. Unlike the other models, it has no
 * defaults.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

data class Check(
    @SerializedName("datetime")
    val dateTime: String,
    @SerializedName("timestamp")
    val timestamp: Int
)
