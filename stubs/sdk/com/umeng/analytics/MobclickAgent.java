// Stand-in for umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no Maven registry
// serves with this API. There is no analytics service here, so there are no online parameters to
// fetch: the call only lets the app's code run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }
}
