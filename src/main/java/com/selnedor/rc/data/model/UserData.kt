/*
 * Holds a user profile from JSON, mapping access_token to accessToken; any absent field defaults
 * to empty or 0.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

data class UserData(
    @SerializedName("access_token")
    val accessToken: String = "",
    val avatar: String = "",
    val email: String = "",
    val gender: Int = 0,
    val id: Int = 0,
    val name: String = ""
)
