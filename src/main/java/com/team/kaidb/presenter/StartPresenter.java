/*
 * Presenter contract that fetches version information given only a Context.
 */
package com.team.kaidb.presenter;

import android.content.Context;

public interface StartPresenter {
    public void getVersion(Context context);
}
