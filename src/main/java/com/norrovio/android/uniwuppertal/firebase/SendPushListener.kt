/*
 * Handles a successful push registration reply. It marks the token as synced right away when grade
 * pushes are on. Otherwise it deletes the Firebase token first and marks the token synced only
 * after the deletion succeeds.
 */
package com.norrovio.android.uniwuppertal.firebase

import almatox.basic.weak.Weak

import android.content.Context

import com.android.volley.Response
import com.norrovio.android.uniwuppertal.backend.ServiceInterface
import com.google.firebase.messaging.FirebaseMessaging

class SendPushListener(context: Context, private val pushGrades: Boolean): Response.Listener<String> {
    val context by Weak(context)

    override  fun onResponse(response: String?, statusCode: Int) {
        // The reply is dropped if the Weak context is gone.
        val context = this.context ?: return

        if (pushGrades) {
            ServiceInterface.setPushTokenSynced(context, true)
        }
        else {
            FirebaseMessaging.getInstance().deleteToken().addOnSuccessListener {
                ServiceInterface.setPushTokenSynced(context, true)
            }
        }
    }
}
