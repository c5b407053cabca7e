package com.norrovio.android.uniwuppertal.backend;

import java.io.IOException;

import okhttp3.Interceptor;

/**
 * Adds the app's authentication to requests for the backend's protected images. SKELETON.
 */
public class ImageAuthInterceptor implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
