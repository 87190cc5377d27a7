/*
 * Gson model of a banner, holding a subject, a description, an image and a redirect URL read from
 * snake_case keys. Each field defaults to an empty string.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

data class Banner(
        @SerializedName("description")
        val description: String = "",
        @SerializedName("image")
        val image: String = "",
        @SerializedName("redirect_url")
        val redirectURL: String = "",
        @SerializedName("subject")
        val subject: String = ""
)
