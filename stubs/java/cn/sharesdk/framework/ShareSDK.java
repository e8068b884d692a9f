package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK entry point (a share service): keeps the context; no remote platform is reached.
 */
public class ShareSDK {
    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }
}
