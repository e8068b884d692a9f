package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Tencent open SDK (a sign-in/share service): keeps the app id and the last share request.
 * There is no QQ client here, so a share ends in IUiListener.onError, as the real SDK reports a missing QQ.
 */
public class Tencent {
    private final String appId;
    private Bundle lastShare;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShare = params;
        listener.onError(new UiError(-6, "QQ is not installed", null));
    }

    /** Share results would come back here from the QQ client; there is none. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
