package com.priratix.filemanager;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.android.sdk.drm.Drm;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the app's launcher does, on storage that each test fills itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    protected File root;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpStorage() {
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Drm.setPaid(true);
    }

    protected void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes a file with the text, or a folder where text is null. */
    protected File make(String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        if (text == null) {
            file.mkdirs();
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    protected RecyclerView list() {
        return activity.findViewById(R.id.file_list);
    }

    protected List<String> names() {
        List<String> names = new ArrayList<>();
        for (File file : ((MainActivity.FileList) list().getAdapter()).list) {
            names.add(file.getName());
        }
        return names;
    }

    protected String head() {
        return ((TextView) activity.findViewById(R.id.file_head)).getText().toString();
    }

    protected View row(String name) {
        int position = names().indexOf(name);
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    protected void tap(View view) {
        view.performClick();
        idle();
    }

    protected void click(int id) {
        tap(activity.findViewById(id));
    }

    protected boolean picked(String name) {
        return ((CheckBox) row(name).findViewById(R.id.file_pick_node)).isChecked();
    }

    protected boolean clipboardShown() {
        return activity.findViewById(R.id.file_clipboard).getVisibility() == View.VISIBLE;
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest dialog's text field and presses one of its buttons. */
    protected static void answer(String text, int button) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(button).performClick();
        idle();
    }

    /** Waits for the background work to hand its result back, which draws a new list. */
    protected void awaitRedraw(RecyclerView.Adapter<?> before) throws InterruptedException {
        for (int i = 0; i < 500 && list().getAdapter() == before; i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
