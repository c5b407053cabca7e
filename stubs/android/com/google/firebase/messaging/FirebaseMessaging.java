// Stand-in for Firebase Cloud Messaging (a push service that cannot be had here): the token is a
// random UUID made and kept in a preferences file of its own; a new one goes to the app's
// messaging service (the one whose intent filter has MESSAGING_EVENT) through onNewToken.
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private final Context mContext;

    private FirebaseMessaging(Context context) {
        mContext = context;
    }

    public static FirebaseMessaging getInstance() {
        Context context = FirebaseInitProvider.applicationContext();
        if (context == null) {
            throw new IllegalStateException("FirebaseInitProvider has not been created");
        }
        return new FirebaseMessaging(context);
    }

    public Task<String> getToken() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
            List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(
                    new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(mContext.getPackageName()), 0);
            if (!services.isEmpty()) {
                mContext.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .setComponent(new ComponentName(mContext, services.get(0).serviceInfo.name))
                        .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
            }
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
        return Tasks.forResult(null);
    }
}
