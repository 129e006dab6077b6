package com.team.kaidb.presenter.listener;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the raw reply into the response bean T for onSuccess. A transport error, or a reply that
 * is not such a JSON object, goes to onFaild.
 */
public abstract class BeanLoadListener<T> implements OnLoadDataListener {
    private static final Gson GSON = new Gson();
    private final Class<T> beanClass;

    public BeanLoadListener(Class<T> beanClass) {
        this.beanClass = beanClass;
    }

    public abstract void onSuccess(T result);

    public abstract void onFaild(String errorMsg);

    @Override
    public void onLoadSuccess(String result) {
        T bean;
        try {
            bean = GSON.fromJson(result, beanClass);
        } catch (JsonParseException e) {
            onFaild(e.toString());
            return;
        }
        if (bean == null) {
            onFaild("empty reply");
        } else {
            onSuccess(bean);
        }
    }

    @Override
    public void onLoadFaild(VolleyError error) {
        onFaild(error.toString());
    }
}
