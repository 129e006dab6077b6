package com.team.kaidb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout named by getLayoutId() and binds its views.
 */
public abstract class BaseActivity extends Activity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        ButterKnife.inject(this);
    }

    public abstract int getLayoutId();

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
