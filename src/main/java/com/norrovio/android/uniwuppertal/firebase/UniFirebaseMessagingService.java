/*
 * Handles Firebase Cloud Messaging for the app. A refreshed token is marked as not yet synced and
 * is sent to the backend straight away when the user is logged in. An incoming data message
 * becomes a status-bar notification only if the user is logged in, push is enabled and the last
 * saved settings allow grade pushes. Tapping the notification opens the grades screen, a web page
 * or the settings screen, as chosen by getIntent.
 */
package com.norrovio.android.uniwuppertal.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.activity.GradesActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerConstants;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;
import com.norrovio.android.uniwuppertal.util.SettingsUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.uniwuppertal.campusapp.R;

import java.util.Map;
import java.util.Random;

public class UniFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        //set push not synced
        ServiceInterface.setPushTokenSynced(this, false);
        // When the user is not logged in, the token stays marked as unsynced for a later sync.
        if (ServiceInterface.isAuthenticated(this)) {
            // register once we have access token
            ServiceInterface service = ServiceInterface.getInstance(getApplicationContext());
            ServiceInterfaceKt.sendPush(service, getApplicationContext(), token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        SettingsResponse.Settings savedSettings = SettingsUtil.getLastSavedSettings(getApplicationContext());
        // Any one of these failing conditions drops the message silently, without showing a
        // notification.
        if (notificationManager == null || !ServiceInterface.isAuthenticated(getApplicationContext()) || !ServiceInterface.getPushEnabled(getApplicationContext()) || savedSettings == null || !savedSettings.isPushGrades()) {
            return;
        }

        // The channel is created on every message. Creating a channel with an existing id updates
        // only its name and description, so repeating the call is harmless.
        String channelId = createNotificationChannel(getApplicationContext(), notificationManager);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setAutoCancel(true) //Automatically delete the notification
                .setSmallIcon(R.drawable.ic_notification) //Small icon appears in status bar
                .setColor(ResourcesCompat.getColor(getResources(), R.color.keycolor, null));

        // If either key is present, both title and text are taken from the map, and a missing key
        // gives a null value. Only when neither key is present is the fixed fallback text used.
        if (data.containsKey("alert") || data.containsKey("message")) {
            notificationBuilder.setContentTitle(data.get("alert"));
            notificationBuilder.setContentText(data.get("message"));
        } else {
            notificationBuilder.setContentText("Push Nachricht ohne Titel und Text erhalten");
        }

        // A random id usually keeps each new notification from replacing an earlier one.
        int notificationId = new Random().nextInt();

        // Every notification uses the same request code, so with FLAG_UPDATE_CURRENT they share
        // one PendingIntent. Each new message updates it to the latest target.
        PendingIntent intent = PendingIntent.getActivity(this, 100, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(intent);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private String createNotificationChannel(Context context, NotificationManager notificationManager) {
        String channelId = context.getString(R.string.push_channel_default_id);

        // NotificationChannels are required for Notifications on O (API 26) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.push_channel_default_name);
            String channelDescription = context.getString(R.string.push_channel_default_description);
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT; //IMPORTANCE_DEFAULT for sound

            //set channel params
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.setLightColor(context.getResources().getColor(R.color.keycolor, null));
            notificationChannel.enableLights(true); //Set if it is okay to use the notification lights
            notificationChannel.enableVibration(true); //Set if it is okay to vibrate
            // Android reads this array as alternating off and on durations in milliseconds,
            // starting with a delay.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}); //Set the vibration pattern;

            notificationManager.createNotificationChannel(notificationChannel);
        }

        return channelId;
    }

    /**
     * The grades or web target is used when the user is logged in or has a stored key-store
     * password. The web target applies when the saved settings are missing or do not allow reading
     * grades. Otherwise the navigation drawer activity opens on its settings position, with
     * CLEAR_TOP bringing an existing instance to the front.
     */
    private Intent getIntent() {
        Intent intent;
        boolean isAuthenticated = ServiceInterface.isAuthenticated(getApplicationContext());
        boolean hasCredentials = CommonConstants.KEY_STORE_SUPPORTED && KeyStoreHelper.hasPassword(this);
        if(isAuthenticated || hasCredentials) {
            // This lookup is keyed by matriculation number, unlike the last-saved settings that
            // onMessageReceived checks.
            SettingsResponse.Settings savedSettings = SettingsUtil.getSavedSettings(this, ServiceInterface.getMatriculationNumber(getApplicationContext()));
            if(savedSettings != null && savedSettings.isReadGrades()) {
                intent = new Intent(getApplicationContext(), GradesActivity.class);
            } else {
                intent = IntentUtil.getWebIntent(UrlConfigUtil.getInstance(this).getUrl("dsa_wusel", "https://wusel.uni-wuppertal.de"));
            }
        } else {
            intent = new Intent(getApplicationContext(), NavDrawerActivity.class);
            intent.putExtra("showFragment", NavDrawerConstants.POSITION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return intent;
    }

}
