/*
 * Shows a browsable, sorted file list for external storage, with selecting, copy, cut, paste,
 * rename, delete and new-file actions. showList is a stack of directories whose last entry is the
 * one on screen. showView lists that directory into a new FileList adapter, saving the old
 * directory's scroll position in posMap and restoring the new one's. Tapping a FileItem row
 * toggles it in pickList while anything is picked; otherwise it opens a directory by pushing it
 * and calling showView, or opens a file. Picked or single files go into clipboard with a copy or
 * move mode, and the paste bar sends them to the current directory.
 */
package com.priratix.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.sdk.drm.Drm;
import com.huawei.android.sdk.drm.DrmCheckCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Redraws the current directory when the base class reports back on the permission request.
     */
    @Override
    protected void onPermissionBack() {
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SettingActivity sets AppConfig.changed on any preference edit; the flag is reset first,
        // then the config is reloaded and the list redrawn so options such as showing hidden files
        // take effect on return.
        if (AppConfig.changed) {
            AppConfig.changed = false;
            AppConfig.load(this);

            showView();
        }
    }

    /**
     * Scroll state of one directory: lastPosition is the adapter position of the topmost visible
     * row and lastOffset is that row's top in pixels, later passed to scrollToPositionWithOffset.
     */
    public static class Pos {
        int lastOffset;
        int lastPosition;

        @Override
        public String toString() {
            return "Pos{" +
                    "lastOffset=" + lastOffset +
                    ", lastPosition=" + lastPosition +
                    '}';
        }
    }


    /**
     * Saved scroll positions keyed by absolute directory path; an entry is overwritten each time
     * showView replaces that directory's list, and entries are never removed.
     */
    private final Map<String, Pos> posMap = new HashMap<>();

    /**
     * Files currently picked; cleared on every showView, so a selection never survives a directory
     * change or refresh.
     */
    private final ArrayList<File> pickList = new ArrayList<>();
    /**
     * Navigation stack: the first entry is the storage root pushed by showView, and the last entry
     * is the directory on screen.
     */
    private final LinkedList<File> showList = new LinkedList<>();
    /**
     * Directory shown by the previous showView, whose scroll position is saved before the adapter
     * is replaced.
     */
    private File showLast = null;


    /**
     * Both overloads replace the whole clipboard rather than append to it, record whether a later
     * paste copies or moves, and reveal the paste bar.
     */
    protected void toClipboard(ClipboardMode mode, File file) {
        clipboard.clear();
        clipboard.add(file);
        clipboardMode = mode;
        fileClipboard.setVisibility(View.VISIBLE);
    }

    /**
     * The entries are copied into clipboard, so the caller may clear its own list right after, as
     * the copy and cut buttons do.
     */
    protected void toClipboard(ClipboardMode mode, ArrayList<File> list) {
        clipboard.clear();
        clipboard.addAll(list);
        clipboardMode = mode;
        fileClipboard.setVisibility(View.VISIBLE);
    }

    private View fileClipboard;
    private View filePaste;
    private View fileCancel;
    private TextView fileHead;
    private RecyclerView fileView;

    /**
     * Defaults to copy; only toClipboard changes it.
     */
    private ClipboardMode clipboardMode = ClipboardMode.copy;
    private final ArrayList<File> clipboard = new ArrayList<>();

    private static final String DRM_ID = "YOUR_DRM_ID";
    private static final String DRM_PUBLIC_KEY = "YOUR_DRM_PUBLIC_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // Config is loaded before any listing so the hidden-file option already applies to the
        // first showView.
        AppConfig.load(this);

        checkPermission(new String[]{
                "android.permission.READ_EXTERNAL_STORAGE"
                , "android.permission.WRITE_EXTERNAL_STORAGE"
        });
        // The layout must be set before initView, which looks up its views.
        setContentView(R.layout.file_main);

        initView();

        // The list is first shown only after the DRM check succeeds; on failure a toast is shown
        // and the activity closes. Both callbacks use runOnUiThread so their view work runs on the
        // UI thread.
        Drm.check(this, getPackageName(), DRM_ID, DRM_PUBLIC_KEY, new DrmCheckCallback() {
            @Override
            public void onCheckSuccess() {
                // success
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showView();
                    }
                });
            }

            @Override
            public void onCheckFailed() {
                // failure
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "您无法使用该应用，请到华为商店重新下载", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        });

    }

    private void initView() {
        filePaste = findViewById(R.id.file_paste);
        fileCancel = findViewById(R.id.file_cancel);
        fileClipboard = findViewById(R.id.file_clipboard);

        // The paste bar stays hidden until toClipboard fills the clipboard.
        fileClipboard.setVisibility(View.GONE);

        filePaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard is copied before it is cleared, so the dialog still gets the files
                // while the bar resets at once; the target is the directory on screen, and with an
                // empty stack nothing is pasted.
                ArrayList<File> list = new ArrayList<>(clipboard);
                fileClipboard.setVisibility(View.GONE);
                clipboard.clear();
                if (showList.size() > 0)
                    DialogUtils.showClipboard(MainActivity.this, clipboardMode, list, showList.peekLast(), new Runnable() {
                        @Override
                        public void run() {
                            showView();
                        }
                    });
            }
        });

        fileCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only drops the pending copy or move and hides the bar.
                fileClipboard.setVisibility(View.GONE);
                clipboard.clear();
            }
        });


        findViewById(R.id.button_add).setOnClickListener(this);
        findViewById(R.id.button_del).setOnClickListener(this);
        findViewById(R.id.button_cut).setOnClickListener(this);
        findViewById(R.id.button_cpy).setOnClickListener(this);
        findViewById(R.id.button_all).setOnClickListener(this);
        findViewById(R.id.button_cfg).setOnClickListener(this);

        fileHead = findViewById(R.id.file_head);

        fileView = findViewById(R.id.file_list);

        fileView.setItemAnimator(new DefaultItemAnimator());

        // showView casts the layout manager to LinearLayoutManager to restore scroll, so it must
        // stay a LinearLayoutManager.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        fileView.setLayoutManager(llm);
    }

    /**
     * Rebuilds the list for the last directory in showList, pushing the storage root first if the
     * stack is empty.
     */
    private void showView() {
        ArrayList<File> list = new ArrayList<>();
        File show = null;
        // If listFiles fails it returns null and the loop throws; the catch then leaves the list
        // empty, and the screen is still redrawn.
        try {
            if (showList.size() <= 0)
                showList.add(Environment.getExternalStorageDirectory());
            show = showList.peekLast();
            for (File file : show.listFiles()) {
                String name = file.getName();
                // Names starting with a dot are skipped unless AppConfig.showHideFile is set.
                if (AppConfig.showHideFile || !name.startsWith(".")) {
                    list.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Directories sort before files; within each group names compare with String.compareTo,
        // which is case-sensitive, so "B.txt" comes before "a.txt".
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                boolean dir1 = o1.isDirectory();
                if (dir1 == o2.isDirectory()) {
                    return o1.getName().compareTo(o2.getName());
                }
                return dir1 ? -1 : 1;
            }
        });
        pickList.clear();
        // The outgoing directory's position is read from the old adapter's first visible child, so
        // this must run before setAdapter; with no child, as for an empty list, nothing is saved.
        if (showLast != null) {

            Pos pos = new Pos();

            View top = fileView.getLayoutManager().getChildAt(0);
            if (top != null) {
                pos.lastOffset = top.getTop();
                pos.lastPosition = fileView.getLayoutManager().getPosition(top);

                posMap.put(showLast.getAbsolutePath(), pos);

                Log.i("save", pos.toString());
            }
        }
        fileView.setAdapter(new FileList(list));

        // Restores the stored position of the directory now shown: a folder saved at position 12
        // with offset -40 comes back with row 12 placed 40 px above the top.
        if (show != null) {
            Pos pos = posMap.get(show.getAbsolutePath());
            if (pos != null) {
                Log.i("load", pos.toString());
                LinearLayoutManager layoutManager = (LinearLayoutManager) fileView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(pos.lastPosition, pos.lastOffset);
            }
        }
        // Recorded so the next call saves this directory's position.
        showLast = show;

        updateHead();
    }

    /**
     * Builds the path header from the stack, showing the root as "/" and appending each deeper
     * name: a stack of root, DCIM, Camera gives "/DCIM/Camera/". An empty stack leaves the header
     * unchanged.
     */
    private void updateHead() {
        String head = null;
        for (File f : showList) {
            if (head == null)
                head = "/";
            else
                head += f.getName() + "/";
        }
        if (head != null)
            fileHead.setText(head);
    }

    /**
     * Adapter over the list built by one showView call; its list field is also read by the
     * select-all button.
     */
    public class FileList extends RecyclerView.Adapter<FileItem> {
        public ArrayList<File> list;

        public FileList(ArrayList<File> l) {
            list = l;
        }

        @NonNull
        @Override
        public FileItem onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.file_item, viewGroup, false);
            return new FileItem(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FileItem fileItem, int i) {
            // The holder's item is set before binding, so its click listeners act on the current
            // row's file after the holder is reused.
            fileItem.item = list.get(i);
            fileItem.onBindView();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    public class FileItem extends RecyclerView.ViewHolder {
        public File item;
        public TextView name;
        public ImageView icon;
        public View pick;
        public View edit;
        public CheckBox pickNode;

        public FileItem(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.file_name);
            icon = itemView.findViewById(R.id.file_icon);
            pick = itemView.findViewById(R.id.file_pick);
            edit = itemView.findViewById(R.id.file_edit);
            pickNode = itemView.findViewById(R.id.file_pick_node);

            // Toggles the row's file in pickList and mirrors that in the checkbox; remove returns
            // false when the file is absent, which selects it instead.
            final View.OnClickListener picker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pickList.remove(item)) {
                        pickNode.setChecked(false);
                    } else {
                        pickList.add(item);
                        pickNode.setChecked(true);
                    }
                }
            };

            pick.setOnClickListener(picker);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While anything is picked, a row tap changes the selection instead of
                    // opening; picker ignores its view argument, so null is passed.
                    if (pickList.size() > 0) {
                        picker.onClick(null);
                    } else {
                        // Directories are pushed onto the stack and shown; files go to
                        // FileUtils.openFile.
                        if (item.isDirectory()) {
                            showList.add(item);
                            showView();
                        } else {
                            FileUtils.openFile(MainActivity.this, item);

                        }
                    }
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(item);
                }
            });
        }

        public void onBindView() {
            name.setText(item.getName());
            // The checkbox is recomputed from pickList on every bind, since holders are reused
            // across rows.
            pickNode.setChecked(pickList.contains(item));
            icon.setImageResource(FileUtils.getIcon(item));
        }
    }

    /**
     * The cast holds because showView only sets FileList adapters.
     */
    private FileList getFileList() {
        return (FileList) fileView.getAdapter();
    }

    /**
     * Redraws rows in place without listing the directory again; used after selection changes.
     */
    private void updateView() {
        getFileList().notifyDataSetChanged();
    }

    /**
     * Per-file menu: index 0 renames, 1 copies, 2 cuts and 3 deletes, with the title telling
     * folder from file. Rename and delete redraw through showView when their dialog runs the
     * callback.
     */
    public void showMenu(final File file) {
        final String[] items = new String[]{"重命名", "复制", "剪切", "删除"};
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        if (file.isDirectory()) {
            ad.setTitle("文件夹：" + file.getName());
        } else {
            ad.setTitle("文件：" + file.getName());
        }
        ad.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        DialogUtils.showRename(MainActivity.this, file, new Runnable() {
                            @Override
                            public void run() {
                                showView();
                            }
                        });
                    }
                    break;
                    case 1: {
                        toClipboard(ClipboardMode.copy, file);
                    }
                    break;
                    case 2: {
                        toClipboard(ClipboardMode.move, file);
                    }
                    break;
                    case 3: {
                        List<File> list = new ArrayList<>();
                        list.add(file);
                        DialogUtils.doRemove(MainActivity.this, list, new Runnable() {
                            @Override
                            public void run() {
                                showView();
                            }
                        });
                    }
                    break;
                    default: {
                    }
                }
            }
        });
        ad.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_add:
                //新建文件
                if (showList.size() > 0) {
                    DialogUtils.showAdd(this, showList.peekLast(), new Runnable() {
                        @Override
                        public void run() {
                            showView();
                        }
                    });
                }
                break;
            case R.id.button_cpy:
                //复制文件
                if (pickList.size() > 0) {
                    // The clipboard keeps its own copy, so clearing pickList afterwards leaves it
                    // intact; updateView then unchecks the rows.
                    toClipboard(ClipboardMode.copy, pickList);
                    pickList.clear();
                    updateView();
                } else
                    showToast("请选择要复制的文件");
                break;
            case R.id.button_cut:
                //剪切文件
                if (pickList.size() > 0) {
                    toClipboard(ClipboardMode.move, pickList);
                    pickList.clear();
                    updateView();
                } else
                    showToast("请选择要剪切的文件");
                break;
            case R.id.button_del:
                //删除文件
                if (pickList.size() > 0) {
                    // A copy is passed because pickList is cleared right after the dialog opens,
                    // before the user confirms.
                    DialogUtils.showRemove(this, new ArrayList<>(pickList), new Runnable() {
                        @Override
                        public void run() {
                            showView();
                        }
                    });
                    pickList.clear();
                    updateView();
                } else
                    showToast("请选择要删除的文件");
                break;
            case R.id.button_all:
                //全选
                pickList.clear();
                pickList.addAll(getFileList().list);
                updateView();
                break;
            case R.id.button_cfg:
                //配置
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Time in ms of the last back press at the root.
     */
    long backTime = 0;

    @Override
    public void onBackPressed() {
        // Back first clears a selection, then goes up one directory, and only at the root exits
        // after two presses under 2000 ms apart: presses at 0 and 1500 ms exit, while presses at 0
        // and 2500 ms just show the toast again.
        if (pickList.size() > 0) {
            pickList.clear();
            updateView();
        } else if (showList.size() > 1) {
            showList.removeLast();
            showView();
        } else {
            long t = System.currentTimeMillis();
            if (t - backTime < 2000) {
                super.onBackPressed();
            } else {
                showToast(getString(R.string.app_exit));
            }
            // Updated on every root press, so each toast restarts the two-second window.
            backTime = t;
        }
    }
}
