package com.huawei.android.sdk.drm;

/**
 * Stand-in for the app store's licence check callback (Huawei DRM), which is not served here.
 */
public interface DrmCheckCallback {
    void onCheckSuccess();

    void onCheckFailed();
}
