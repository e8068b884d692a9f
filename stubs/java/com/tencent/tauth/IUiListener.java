package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's callback (a sign-in/share service).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
