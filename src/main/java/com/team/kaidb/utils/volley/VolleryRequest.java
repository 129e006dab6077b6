/*
 * Holds one Volley RequestQueue behind a static instance and adds string requests to it.
 * buildRequestQueue must run before getInstance. Until then the field is null, and calling a
 * request method on the result fails.
 */
package com.team.kaidb.utils.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * The app's one Volley queue. Replies arrive as text on the main thread.
 */
public class VolleryRequest {
    /**
     * Assigned only in buildRequestQueue. Each call replaces it with an instance holding a new
     * queue, and later callers of getInstance see only the newest one.
     */
    private static VolleryRequest instance;
    private RequestQueue requestQueue;

    private VolleryRequest(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static void buildRequestQueue(Context context) {
        instance = new VolleryRequest(context);
    }

    public static VolleryRequest getInstance() {
        return instance;
    }

    public void newStringRequest(int method, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        // With no params, Volley sends no form body; method, url and both listeners are handed to
        // the StringRequest unchanged.
        requestQueue.add(new StringRequest(method, url, listener, errorListener));
    }

    /**
     * params go in the body as a form.
     */
    public void newStringRequest(int method, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener, final Map<String, String> params) {
        // The anonymous subclass overrides getParams so Volley form-encodes the map as the body.
        // The map is held by reference, not copied, and Volley uses a body only for methods that
        // carry one, such as POST.
        requestQueue.add(new StringRequest(method, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
