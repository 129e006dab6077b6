/*
 * Shows a short Toast unless the caller passes test as true, which suppresses it.
 */
package com.team.kaidb.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
    public static final boolean test = false;
    /**
     * The test parameter shadows the static field, so only the argument decides.
     */
    public static void showShort(String msg, Context context, boolean test) {
        if (!test) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
