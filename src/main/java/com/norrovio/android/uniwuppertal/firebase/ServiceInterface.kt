/*
 * Adds two sendPush extensions to the backend ServiceInterface. Each builds a PushRequest from the
 * matriculation number, the token and the grade-push flag, and pairs it with a SendPushListener
 * that carries the same flag, so the reply handling matches what was requested.
 */
package com.norrovio.android.uniwuppertal.firebase

import android.content.Context

import com.android.volley.Response
import com.norrovio.android.uniwuppertal.backend.ServiceInterface
import com.norrovio.android.uniwuppertal.model.PushRequest
import com.norrovio.android.uniwuppertal.model.SettingsResponse
import com.norrovio.android.uniwuppertal.util.SettingsUtil

fun ServiceInterface.sendPush(context: Context, token: String, listener: Response.ErrorListener?, settings: SettingsResponse.Settings) {
    sendPush(
        PushRequest(settings.matriculationNumber, token, settings.isPushGrades),
        SendPushListener(context, settings.isPushGrades),
        listener)
}

fun ServiceInterface.sendPush(context: Context, token: String) {
    // Without saved settings, the matriculation number is null and the flag is false, so a
    // successful reply deletes the token; this variant passes no error listener.
    val settings = SettingsUtil.getLastSavedSettings(context)
    sendPush(
        PushRequest(settings?.matriculationNumber, token, settings?.isPushGrades ?: false),
        SendPushListener(context, settings?.isPushGrades ?: false),
        null)
}
