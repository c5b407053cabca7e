/*
 * Holds a device token and a channel type that defaults to "GCM", serialized with Gson.
 */
package com.norrovio.android.uniwuppertal.backend

import com.google.gson.Gson

data class PushDevice @JvmOverloads constructor(
        val deviceToken: String,
        val channelType: String = "GCM") {

    fun toJson() = Gson().toJson(this)

}
