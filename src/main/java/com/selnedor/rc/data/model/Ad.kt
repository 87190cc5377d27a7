/*
 * Gson model of advertising settings read from snake_case keys: switches for a launch-screen ad
 * and two reward-video cases, plus a times count and an hours value. Every field defaults to false
 * or 0, so the class can be built with no arguments.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

data class Ad(
    @SerializedName("launch_screen_enable")
    val launchScreenEnable: Boolean = false,
    @SerializedName("read_reward_video_enable")
    val readRewardVideoEnable: Boolean = false,
    @SerializedName("read_reward_video_times")
    val readRewardVideoTimes: Int = 0,
    @SerializedName("unlock_reward_video_enable")
    val unlockRewardVideoEnable: Boolean = false,
    @SerializedName("unlock_reward_video_hours")
    val unlockRewardVideoHours: Int = 0
)
