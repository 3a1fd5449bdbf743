package com.huawei.android.sdk.drm;

import android.app.Activity;

/**
 * Stand-in for the app store's licence check (Huawei DRM), which is not served here. It asks no
 * store and answers unpaid (onCheckFailed), unless a test's own call to setPaid has set it paid.
 */
public class Drm {
    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void check(Activity activity, String packageName, String drmId, String publicKey, DrmCheckCallback callback) {
        if (paid) {
            callback.onCheckSuccess();
        } else {
            callback.onCheckFailed();
        }
    }
}
