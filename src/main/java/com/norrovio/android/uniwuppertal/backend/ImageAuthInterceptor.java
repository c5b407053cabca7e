package com.norrovio.android.uniwuppertal.backend;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import de.uniwuppertal.campusapp.R;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Adds the app's HTTP Basic authentication to requests for the backend host, whose room and card
 * images are protected. Requests for other hosts pass unchanged. The context is the one
 * ServiceInterface keeps; before its first use no authentication is added.
 */
public class ImageAuthInterceptor implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Context context = ServiceInterface.sContext;
        if (context != null && isBackendHost(context, request.url().host())) {
            request = request.newBuilder().header("Authorization", getCredentials(context)).build();
        }
        return chain.proceed(request);
    }

    static boolean isBackendHost(Context context, String host) {
        return host != null && host.equalsIgnoreCase(Uri.parse(context.getString(R.string.backend_base_url)).getHost());
    }

    static String getCredentials(Context context) {
        return Credentials.basic(context.getString(R.string.backend_image_user), context.getString(R.string.backend_image_password));
    }
}
