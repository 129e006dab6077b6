/*
 * Callback pair that receives either the raw response text or a Volley error.
 */
package com.team.kaidb.presenter.listener;

import com.android.volley.VolleyError;

public interface OnLoadDataListener {
    public void onLoadSuccess(String result);
    public void onLoadFaild(VolleyError error);
}
