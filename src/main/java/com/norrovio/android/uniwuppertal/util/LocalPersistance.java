/*
 * Reads a Java-serialized object from a file in the app's internal storage, either directly or
 * through an AsyncTask that reports to a listener. readObjectFromInternalStorage replaces slashes
 * in the name with dots, gives the task a context, a listener and a VolleyError, and runs it. The
 * task reads in the background and hands the object, together with that same error, to the
 * listener on the main thread. The error plays no part in the read; it is only carried through.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;

/**
 * Utility class to read objects persisted locally on the device.
 */
public class LocalPersistance {
    private static final String TAG = LocalPersistance.class.getName();

    /**
     * setContext must be called before execute; otherwise mContext is null and doInBackground
     * throws.
     */
    private static class ReadObjectFromInternalStorageTask extends AsyncTask<String, Void, Object> {

        private WeakReference<Context> mContext;
        private ReadObjectFromInternalStorageListener mListener;
        private VolleyError mVolleyError;

        @Override
        protected Object doInBackground(String... params) {
            // Gives null when the context has been collected or no file name was passed.
            if (mContext.get() != null && params != null && params.length > 0) {
                return syncReadObjectFromInternalStorage(mContext.get(), params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The listener is called even for a null result, so read failures reach it as a null
            // object. Afterwards the references are dropped so the finished task holds nothing.
            if (mListener != null) mListener.onFinished(result, mVolleyError);
            mListener = null;
            mContext = null;
        }

        public void setContext(Context context) {
            mContext = new WeakReference<>(context);
        }

        public void setListener(ReadObjectFromInternalStorageListener listener) {
            mListener = listener;
        }

        public void setVolleyError(VolleyError error) {
            mVolleyError = error;
        }
    }

    public static void readObjectFromInternalStorage(Context context, String fileName, ReadObjectFromInternalStorageListener listener, VolleyError error) {
        // openFileInput rejects names containing path separators, so "news/list" is read from the
        // file "news.list".
        String validFileName = fileName.replace("/", ".");
        ReadObjectFromInternalStorageTask task = new ReadObjectFromInternalStorageTask();
        task.setContext(context);
        task.setListener(listener);
        task.setVolleyError(error);
        task.execute(validFileName);
    }

    /**
     * Read the serialized object that's stored in the specified file.
     * Should be called off the main thread.
     *
     * @param context  a context
     * @param fileName the name of the file where the serialized object can be found
     * @return the stored object or NULL if file could not be read
     */
    static Object syncReadObjectFromInternalStorage(Context context, String fileName) {
        Object persistedObject = null;
        // A null context returns null without touching any file.
        if (context != null) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;

            try {
                fis = context.openFileInput(fileName);
                ois = new ObjectInputStream(fis);

                // IOException and ClassNotFoundException are logged and leave the result null;
                // other runtime exceptions are not caught.
                persistedObject = ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Log.e(TAG, "Could not read file: " + fileName, e);
            } finally {
                // Both streams are closed separately, which also covers the case where the
                // ObjectInputStream constructor failed and only fis is open.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Could not close ObjectInputStream.", e);
                    }
                }

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Could not close FileInputStream.", e);
                    }
                }
            }
        }

        return persistedObject;
    }

    /**
     * Receives the read object, or null, together with the error given when the read was started.
     */
    public interface ReadObjectFromInternalStorageListener {
        void onFinished(Object object, VolleyError error);
    }
}
