/*
 * Maps a configuration JSON object onto Kotlin properties, with Gson's SerializedName linking each
 * snake_case key to a camelCase name, covering ads, announcements, app version and download data,
 * group links, notifications and sharing text.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only ad lacks a default, so direct constructor calls must supply it; the android_ver,
 * android_download_url and android_upgrade_ver keys land in appCurrentVer, appDownloadUrl and
 * appUpgradeVer.
 */
data class Config(
    val ad: Ad,
    @SerializedName("announce_detail")
    val announceDetail: String = "",
    @SerializedName("announce_img_detail")
    val announceImgDetail: String = "",
    @SerializedName("announce_img_subject")
    val announceImgSubject: String = "",
    @SerializedName("announce_subject")
    val announceSubject: String = "",
    @SerializedName("announce_url")
    val announceUrl: String = "",
    @SerializedName("android_ver")
    val appCurrentVer: String = "",
    @SerializedName("android_download_url")
    val appDownloadUrl: String = "",
    @SerializedName("android_upgrade_ver")
    val appUpgradeVer: String = "",
    @SerializedName("group_potato")
    val groupPotato: String = "",
    @SerializedName("group_qq")
    val groupQQ: String = "",
    @SerializedName("group_telegram")
    val groupTelegram: String = "",
    @SerializedName("group_wechat")
    val groupWechat: String = "",
    @SerializedName("landing_page")
    val landingPage: String = "",
    val notification: ArrayList<Notification> = arrayListOf(),
    @SerializedName("share_title")
    val shareTitle: String = "",
    @SerializedName("share_url")
    val shareUrl: String = ""
)
