package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Collections;
import java.util.Map;

/**
 * Loads images from remote URLs through a RequestQueue and keeps the decoded bitmaps in a memory
 * cache. Every request of a loader carries the loader's extra headers.
 */
public class ImageLoader {

    private final RequestQueue mRequestQueue;
    private final Map<String, String> mHeaders;
    /** An eighth of the heap, counted in bytes. */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ImageLoader(RequestQueue requestQueue, Map<String, String> headers) {
        mRequestQueue = requestQueue;
        mHeaders = headers != null ? headers : Collections.<String, String>emptyMap();
    }

    /**
     * Returns the cached bitmap of the URL. Without one it returns null and requests the image,
     * whose result reaches one of the listeners on the main thread.
     */
    Bitmap get(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        Bitmap cached = mCache.get(url);
        if (cached == null) {
            mRequestQueue.add(new ImageRequest(url, listener, errorListener));
        }
        return cached;
    }

    private class ImageRequest extends Request<Bitmap> {
        private final Response.Listener<Bitmap> mListener;

        ImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mListener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
            if (bitmap == null) {
                return Response.error(new ParseError(response, getUrl()));
            }
            mCache.put(getUrl(), bitmap);
            return Response.success(bitmap, response.statusCode);
        }

        @Override
        protected void deliverResponse(Bitmap response, int statusCode) {
            mListener.onResponse(response, statusCode);
        }
    }
}
