package com.priratix.filemanager;

import android.content.pm.PackageManager;

import com.huawei.android.sdk.drm.Drm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void unpaidStartShowsFailureAndFinishes() throws Exception {
        Drm.setPaid(false);
        make("a.txt", "a");
        start();
        assertEquals("您无法使用该应用，请到华为商店重新下载", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidStartListsFoldersFirstWithoutDotFiles() throws Exception {
        make("b.txt", "b");
        make("B", null);
        make("a", null);
        make("A.txt", "A");
        make(".hidden", "h");
        start();
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("B", "a", "A.txt", "b.txt"), names());
        assertEquals("/", head());
    }

    @Test
    public void permissionAnswerRedrawsTheList() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);

        make("new.txt", "n");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(Arrays.asList("new.txt"), names());
    }

    @Test
    public void refusedBeforeShowsTheRationale() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_request),
                ShadowToast.getTextOfLatestToast());
    }
}
