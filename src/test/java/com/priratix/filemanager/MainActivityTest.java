package com.priratix.filemanager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does in the app, driven through MainActivity, SettingActivity and their dialogs.
 */
public class MainActivityTest extends AppTest {

    @Test
    public void browseFoldersAndBackToTheSavedScroll() throws Exception {
        make("A/B/c.txt", "c");
        for (int i = 10; i < 40; i++) {
            make("d" + i, null);
        }
        start();
        tap(row("A"));
        assertEquals("/A/", head());
        tap(row("B"));
        assertEquals("/A/B/", head());
        assertEquals(Arrays.asList("c.txt"), names());
        activity.onBackPressed();
        idle();
        assertEquals("/A/", head());
        assertEquals(Arrays.asList("B"), names());
        activity.onBackPressed();
        idle();

        LinearLayoutManager layout = (LinearLayoutManager) list().getLayoutManager();
        layout.scrollToPositionWithOffset(20, 0);
        idle();
        tap(list().findViewHolderForAdapterPosition(20).itemView);
        assertEquals("/d29/", head());
        activity.onBackPressed();
        idle();
        assertEquals("/", head());
        assertEquals(20, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void openFileSendsContentUriAndType() throws Exception {
        make("a.txt", "a");
        make("b.png", "b");
        start();
        tap(row("a.txt"));
        assertEquals("无法打开该文件", ShadowToast.getTextOfLatestToast());

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        tap(row("a.txt"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.priratix.filemanager.fileprovider/external/a.txt", intent.getData().toString());
        assertEquals("text/plain", intent.getType());
        tap(row("b.png"));
        assertEquals("image/png", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void rowsShowTheIconOfTheirType() throws Exception {
        make("dir", null);
        make("a.zip", "z");
        make("Song.MP3", "m");
        start();
        assertEquals(R.drawable.icon_dir, icon("dir"));
        assertEquals(R.drawable.icon_zip, icon("a.zip"));
        assertEquals(R.drawable.icon_music, icon("Song.MP3"));
    }

    private int icon(String name) {
        return shadowOf(((ImageView) row(name).findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selectTogglesAllAndBackClears() throws Exception {
        make("F", null);
        make("a.txt", "a");
        make("b.txt", "b");
        start();
        tap(row("a.txt").findViewById(R.id.file_pick));
        assertTrue(picked("a.txt"));
        tap(row("F"));
        assertEquals("/", head());
        assertTrue(picked("F"));
        tap(row("F"));
        assertFalse(picked("F"));
        click(R.id.button_all);
        assertTrue(picked("F") && picked("a.txt") && picked("b.txt"));
        activity.onBackPressed();
        idle();
        assertFalse(picked("F") || picked("a.txt") || picked("b.txt"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void copyAndCutFillTheClipboard() throws Exception {
        make("a.txt", "a");
        start();
        click(R.id.button_cpy);
        assertEquals("请选择要复制的文件", ShadowToast.getTextOfLatestToast());
        click(R.id.button_cut);
        assertEquals("请选择要剪切的文件", ShadowToast.getTextOfLatestToast());
        assertFalse(clipboardShown());

        tap(row("a.txt").findViewById(R.id.file_pick));
        click(R.id.button_cpy);
        assertTrue(clipboardShown());
        assertFalse(picked("a.txt"));
        click(R.id.file_cancel);
        assertFalse(clipboardShown());
        tap(row("a.txt").findViewById(R.id.file_pick));
        click(R.id.button_cut);
        assertTrue(clipboardShown());
    }

    @Test
    public void pasteCopiesThenMovesWithTheChosenMode() throws Exception {
        make("S/inner.txt", "in");
        File source = make("f.txt", "src");
        File target = make("T/f.txt", "old");
        start();

        paste(R.id.button_cpy, 1);
        assertEquals("in", read(new File(root, "T/S/inner.txt")));
        assertEquals("old", read(target));
        assertTrue(new File(root, "S/inner.txt").exists() && source.exists());
        assertEquals(Arrays.asList("S", "f.txt"), names());

        activity.onBackPressed();
        idle();
        paste(R.id.button_cut, 0);
        assertEquals("src", read(target));
        assertFalse(new File(root, "S").exists() || source.exists());
    }

    /** Picks S and f.txt at the root, puts them on the clipboard and pastes them into T. */
    private void paste(int button, int mode) throws InterruptedException {
        tap(row("S").findViewById(R.id.file_pick));
        tap(row("f.txt").findViewById(R.id.file_pick));
        click(button);
        tap(row("T"));
        click(R.id.file_paste);
        assertFalse(clipboardShown());
        shadowOf(dialog()).clickOnItem(mode);
        RecyclerView.Adapter<?> before = list().getAdapter();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRedraw(before);
    }

    @Test
    public void deleteRemovesPickedEntries() throws Exception {
        make("D/x.txt", "x");
        make("g.txt", "g");
        make("keep.txt", "k");
        start();
        click(R.id.button_del);
        assertEquals("请选择要删除的文件", ShadowToast.getTextOfLatestToast());

        tap(row("D").findViewById(R.id.file_pick));
        tap(row("g.txt").findViewById(R.id.file_pick));
        click(R.id.button_del);
        RecyclerView.Adapter<?> before = list().getAdapter();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRedraw(before);
        assertFalse(new File(root, "D").exists() || new File(root, "g.txt").exists());
        assertEquals(Arrays.asList("keep.txt"), names());
    }

    @Test
    public void addMakesFoldersAndFiles() throws Exception {
        start();
        click(R.id.button_add);
        answer("New", AlertDialog.BUTTON_POSITIVE);
        click(R.id.button_add);
        answer("new.txt", AlertDialog.BUTTON_NEGATIVE);
        click(R.id.button_add);
        answer("  ", AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "New").isDirectory() && new File(root, "new.txt").isFile());
        assertEquals(Arrays.asList("New", "new.txt"), names());
        assertEquals(2, root.list().length);
    }

    @Test
    public void rowMenuRenamesCopiesCutsAndDeletes() throws Exception {
        make("a.txt", "a");
        make("b.txt", "b");
        start();
        menu("a.txt", 0);
        answer("c.txt", AlertDialog.BUTTON_POSITIVE);
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("b.txt", "c.txt"), names());
        menu("c.txt", 0);
        answer(" ", AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "c.txt").exists());

        menu("b.txt", 1);
        assertTrue(clipboardShown());
        click(R.id.file_cancel);
        menu("b.txt", 2);
        assertTrue(clipboardShown());
        RecyclerView.Adapter<?> before = list().getAdapter();
        menu("b.txt", 3);
        awaitRedraw(before);
        assertEquals(Arrays.asList("c.txt"), names());
    }

    private void menu(String name, int item) {
        tap(row(name).findViewById(R.id.file_edit));
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void settingShowsAndHidesDotFiles() throws Exception {
        make(".hidden", "h");
        make("v.txt", "v");
        start();
        click(R.id.button_cfg);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        controller.pause().stop();
        toggle(settings.get());
        controller.restart().resume();
        idle();
        assertEquals(Arrays.asList(".hidden", "v.txt"), names());

        controller.pause();
        toggle(settings.get());
        controller.resume();
        idle();
        assertEquals(Arrays.asList("v.txt"), names());
    }

    private static void toggle(SettingActivity settings) {
        // The preferences hold their change listener weakly, as on a device.
        System.gc();
        ListView preferences = settings.getListView();
        shadowOf(preferences).performItemClick(0);
        idle();
    }

    @Test
    public void backAtTheRootExitsOnTheSecondPress() throws Exception {
        start();
        activity.onBackPressed();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
