/*
 * Wraps one app-wide Volley request queue that init creates and that every request helper shares.
 * get and post build string requests tagged with their URL and add them through getRequestQueue,
 * which throws IllegalStateException before init. cancel(url) uses that tag to drop all pending
 * requests for a URL.
 */
package com.wt.framework.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.Map;

public class VolleyUtils {

    private VolleyUtils() {
    }

    private static Context mContext;
    /**
     * Created by init; cancel and clearCacheDir use it directly, so they also need init to have
     * run.
     */
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        } else {
            return mRequestQueue;
        }
    }

    public static void clearCacheDir() {
        // Points at the volley folder under the app cache dir, the default location
        // Volley.newRequestQueue caches into, and queues a request that empties it with no
        // completion callback.
        File rootCache = new File(mContext.getCacheDir(), "volley");
        DiskBasedCache diskBasedCache = new DiskBasedCache(rootCache);
        mRequestQueue.start();
        ClearCacheRequest request = new ClearCacheRequest(diskBasedCache, null);
        mRequestQueue.add(request);
    }

    public static void get(String url, Response.Listener<String> successL,
            Response.ErrorListener errorL) {
        // Sent as GET with no body parameters. It gets a 10 s timeout and one retry.
        StringRequest request = new StringRequest(Request.Method.GET, url, successL, errorL);
        request.setTag(url);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        getRequestQueue().add(request);
    }

    public static void post(String url, final Map<String, String> params,
            Response.Listener<String> successL, Response.ErrorListener errorL) {
        StringRequest request = new StringRequest(Request.Method.POST, url, successL, errorL) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the POST body; the caller's map is returned as
                // passed.
                return params;
            }
        };
        request.setTag(url);
        // 30 s timeout, one retry, and a multiplier of 1.0 so the retry keeps the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        getRequestQueue().add(request);
    }

    public static void cancel(String url) {
        mRequestQueue.cancelAll(url);
    }

    public static void cancel(String url, String tag) {
        // Cancels requests whose tag equals url and tag joined into one string.
        mRequestQueue.cancelAll(url + tag);
    }
}
