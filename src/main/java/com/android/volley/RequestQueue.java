/*
 * Each added request runs on one of four daemon worker threads. performRequest opens an
 * HttpURLConnection, sends the headers and body, reads the answer into a NetworkResponse and turns
 * every non-2xx status into a VolleyError subclass. The request's parseNetworkResponse then runs
 * on that same worker thread, and a Handler on the main looper delivers either the parsed result
 * or the error. Requests share nothing but the executor, so they may finish in any order.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.RedirectError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests over HTTP on a small pool of worker threads and delivers their results on the
 * main thread. 2xx answers are parsed by the request; 304 ends as a plain VolleyError, other 3xx
 * as RedirectError, 401/403 as AuthFailureError, every other status as ServerError, each carrying
 * the response. Without an answer the error is a TimeoutError or a NetworkError.
 */
public class RequestQueue {

    private static final int TIMEOUT_MS = 10000;
    /**
     * Indexed by the Request.Method constants (GET=0 through HEAD=4), so this order must match
     * them exactly.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD"};

    /** Daemon threads, so a pending request never keeps the process alive. */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });

    public <T> Request<T> add(final Request<T> request) {
        mExecutor.execute(() -> {
            Response<T> response;
            try {
                // Both the network call and the parsing run here, off the main thread. A
                // VolleyError thrown by performRequest becomes a failed Response, so delivery
                // below has a single path for success and failure.
                response = request.parseNetworkResponse(performRequest(request));
            } catch (VolleyError error) {
                response = Response.error(error);
            }
            // A separate final copy is needed because response is assigned in two branches, and
            // the lambda can capture only effectively final locals.
            final Response<T> result = response;
            // Posting to the main looper means listeners always run on the main thread, whichever
            // worker finished the request.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result.isSuccess()) {
                    request.deliverResponse(result.result, result.statusCode);
                } else {
                    request.deliverError(result.error);
                }
            });
        });
        // The work is already queued when this returns; the same request object is handed back.
        return request;
    }

    private static NetworkResponse performRequest(Request<?> request) throws VolleyError {
        String url = request.getUrl();
        HttpURLConnection connection = null;
        try {
            // The cast holds for http and https URLs. A malformed URL throws
            // MalformedURLException, which is an IOException, so it ends as a NetworkError.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // No HTTP response cache is consulted, so each call reaches the server.
            connection.setUseCaches(false);
            connection.setRequestMethod(METHODS[request.getMethod()]);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Content-Type is set only when there is a body. setRequestProperty replaces a
                // header of the same name that getHeaders set above.
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // This call sends the request if it has not gone out yet. It may throw
            // SocketTimeoutException or another IOException, which the catches below map to
            // errors.
            int statusCode = connection.getResponseCode();
            // Header names are looked up case-insensitively, e.g. "Last-Modified".
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, which is skipped
                // here. For a repeated header, only the first listed value is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Statuses from 400 up read the error stream, which may be null; read then gives an
            // empty array. Lower statuses read the normal input stream.
            NetworkResponse response = new NetworkResponse(statusCode,
                    read(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream()), headers);

            // Order matters here: 304 must be tested before the general 3xx range, or it would
            // become a RedirectError.
            if (statusCode >= 200 && statusCode < 300) {
                return response;
            } else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                throw new VolleyError(response, url);
            } else if (statusCode >= 300 && statusCode < 400) {
                throw new RedirectError(response, url);
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthFailureError(response, url);
            } else {
                throw new ServerError(response, url);
            }
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e, url);
        } catch (IOException e) {
            throw new NetworkError(e, url);
        } finally {
            // Runs after success and failure alike. connection is still null only if URL creation
            // or openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the whole stream in 8 KB chunks and then closes it. A null stream yields an empty
     * array, never null.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
        return out.toByteArray();
    }
}
