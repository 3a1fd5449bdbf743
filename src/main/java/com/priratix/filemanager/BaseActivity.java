/*
 * Base for the app's activities. checkPermission requests runtime permissions only when at least
 * one is ungranted, and the subclass learns the outcome through onPermissionBack. Activity results
 * are split by request code: a result with the permission code goes to onPermissionBack, and any
 * other goes to onActivityBack, which does nothing unless overridden.
 */
package com.priratix.filemanager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public abstract class BaseActivity extends AppCompatActivity {

    private static BaseActivity activity;
    private static final int permission_request_code = 5500;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    //检查permissions中的权限是否都已授予,如果有权限未授予则弹框请求
    protected void checkPermission(String[] permissions) {
        // One ungranted permission is enough to request the whole array; when every permission is
        // granted, nothing is shown or requested.
        boolean isDenied = false;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isDenied = true;
                break;
            }
        }
        if (!isDenied) {
            return;
        }
        for (String permission : permissions) {
            // The explanation toast is shown at most once per call, even if several permissions
            // qualify.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                //如果用户拒绝过这个权限申请，此处可以对用户进行解释
                showToast(getString(R.string.permission_request));
                break;
            }
        }
        ActivityCompat.requestPermissions(this, permissions, permission_request_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying the permission request code counts as a permission answer and never
        // reaches onActivityBack.
        if (requestCode == permission_request_code) {
            try {
                // Exceptions thrown by the subclass handler are printed and swallowed so they do
                // not escape the result callback.
                onPermissionBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onActivityBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer to checkPermission's request goes to onPermissionBack, as in onActivityResult.
        if (requestCode == permission_request_code) {
            try {
                onPermissionBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called without the grant results and whether or not anything was granted, so implementations
     * must check the permissions again themselves.
     */
    protected abstract void onPermissionBack();

    protected void onActivityBack(int requestCode, int resultCode, @Nullable Intent data) {
    }
}
