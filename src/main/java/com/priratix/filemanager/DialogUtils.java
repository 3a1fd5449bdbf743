/*
 * Dialogs and worker threads for renaming, creating, deleting and pasting files. Paste and delete
 * open a non-cancelable horizontal progress dialog sized by getSizeAll, then walk the selection
 * recursively with moveTo or remove on a new thread. Each entry visited adds one to the progress
 * and posts its path through postMessage. When the walk ends, the dialog is cancelled and the
 * caller's back Runnable runs on the UI thread, where the caller can refresh its listing. Rename
 * and add call back only when the file-system call reports success.
 */
package com.priratix.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DialogUtils {
    public static void showRename(final BaseActivity activity, final File file, final Runnable back) {
        final EditText editText = new EditText(activity);
        editText.setText(file.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("重命名").setView(editText);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new name is trimmed and must be non-empty; the file keeps its parent folder
                // and only its name changes.
                String newName = editText.getText().toString();
                if (newName != null) {
                    newName = newName.trim();
                    if (newName.length() > 0) {
                        try {
                            // Only a true result shows the toast and runs back; a false result
                            // closes the dialog silently.
                            if (file.renameTo(new File(file.getParentFile(), newName))) {
                                activity.showToast("重命名成功");
                                back.run();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null).show();
    }

    //剪贴板dialog
    public static void showClipboard(final BaseActivity activity, final ClipboardMode mode, final List<File> fileList, final File target, final Runnable back) {
        // Choose is a mutable holder because the anonymous listener cannot reassign a local; which
        // starts at 0, so the first option is preselected.
        final Choose choose = new Choose();
        String[] ways = new String[]{"覆盖重名", "跳过重名"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择模式");
        builder.setSingleChoiceItems(ways, choose.which, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choose.which = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The option index selects the ToMode constant by declaration order, matching the
                // order of ways: 0 is over and 1 is jump.
                ToMode toMode = ToMode.values()[choose.which];
                doClipboard(activity, toMode, mode, fileList, target, back);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public static void doClipboard(final BaseActivity activity, final ToMode toMode, final ClipboardMode mode, final List<File> fileList, final File target, final Runnable back) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在粘贴");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        // The maximum counts every file and folder in the selection; e.g. one folder holding two
        // files plus one loose file gives 3 + 1 = 4.
        progressDialog.setMax(getSizeAll(fileList));
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // One 16 KiB buffer is reused by every copyTo in this paste, which works because
                // the copies run one after another on this single thread.
                byte[] buffer = new byte[16 * 1024];
                try {
                    // moveTo catches its own exceptions, so one failing entry does not stop the
                    // rest of the list.
                    for (File file : fileList) {
                        moveTo(file, target, toMode, mode, progressDialog, buffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // back runs on the UI thread after the dialog closes, whether or not any entry
                // failed.
                progressDialog.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            back.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    //移动file到target文件夹里面去
    public static void moveTo(File file, File target, ToMode toMode, ClipboardMode mode, ProgressDialog dialog, byte[] buffer) {
        // Progress goes up once per call, so each file and folder visited adds one, matching the
        // count getSize gives it.
        if (dialog != null) {
            try {
                postMessage(dialog, file);
                dialog.setProgress(dialog.getProgress() + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (file.isDirectory()) {//是文件夹
                File[] files = file.listFiles();
                // When listFiles returns null, the folder's contents are not walked and no target
                // folder is created.
                if (files != null) {
                    File newDir = new File(target, file.getName());//把target下的同名文件夹作为文件夹file的替身
                    // An existing folder of the same name is reused, and the children are merged
                    // into it under the same toMode; only a same-named plain file counts as a
                    // conflict.
                    if (newDir.exists()) {//同名文件存在
                        if (!newDir.isDirectory()) {//同名的不是文件夹
                            // Under jump, the whole source folder, children included, is skipped;
                            // under over, the file is deleted and replaced by a new folder.
                            if (toMode == ToMode.jump) {
                                return;
                            } else {
                                remove(newDir, null);//把同名的删掉
                                newDir.mkdirs();//新建文件夹
                            }
                        }
                    } else {
                        newDir.mkdirs();//新建文件夹
                    }
                    for (File child : files) {
                        moveTo(child, newDir, toMode, mode, dialog, buffer);
                    }
                }
                // In move mode the source folder is deleted only once it is empty, so a folder
                // whose children were skipped under jump stays behind with them.
                if (mode == ClipboardMode.move) {
                    files = file.listFiles();
                    if (files == null || files.length <= 0) {
                        file.delete();
                    }
                }
            } else if (file.isFile()) {//是文件
                File newFile = new File(target, file.getName());//把target下的同名文件作为文件file的替身
                // Pasting a file into its own folder resolves to the same path and is skipped, so
                // neither mode deletes or overwrites the source.
                if (newFile.getAbsolutePath().equals(file.getAbsolutePath())) {//源文件和目标文件都相同的情况下不做任何操作
                    return;
                }
                if (newFile.exists()) {//同名文件存在
                    if (toMode == ToMode.jump) {
                        return;
                    } else {
                        // The existing entry, which may be a whole folder tree, is removed first,
                        // because copyTo's createNewFile would otherwise return false and copy
                        // nothing.
                        remove(newFile, null);
                    }
                }
                if (!newFile.getParentFile().exists()) {//目标文件夹不存在
                    newFile.getParentFile().mkdirs();//创建目标文件夹
                }
                // Move renames the file instead of copying its bytes. renameTo fails across storage
                // volumes; then the file is copied and the source deleted once the copy stands.
                if (mode == ClipboardMode.move) {
                    // copyTo deletes its target on error, so the exists check keeps the source
                    // whenever the copy failed.
                    if (!file.renameTo(newFile) && !newFile.exists()) {
                        copyTo(file, newFile, buffer);
                        if (newFile.exists()) {
                            file.delete();
                        }
                    }
                } else {
                    copyTo(file, newFile, buffer);//不同名的则copy过去
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //由file复制一个到newFile
    public static void copyTo(File file, File newFile, byte[] buffer) {
        boolean isOk = true;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // createNewFile returns false when newFile already exists; then nothing is read or
            // written and isOk stays true, so the existing file is left as it was.
            if (newFile.createNewFile()) {
                fis = new FileInputStream(file);
                fos = new FileOutputStream(newFile);
                while (true) {
                    int len = fis.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
            }
        } catch (Exception e) {
            isOk = false;
            e.printStackTrace();
        }
        // Both streams are closed before any cleanup so the partial target can be deleted;
        // safeClose ignores the nulls left when a stream was never opened.
        safeClose(fis);
        safeClose(fos);
        if (!isOk) {//如果没有正常复制则删除这个文件
            try {
                remove(newFile, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes without throwing: a null argument is ignored and an IOException is only printed.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showRemove(final BaseActivity activity, final List<File> fileList, final Runnable back) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A single selection is named in the title; a larger one shows only its count.
        if (fileList.size() == 1) {
            builder.setTitle("是否删除" + fileList.get(0).getName());
        } else {
            builder.setTitle("是否删除选择的" + fileList.size() + "个文件");
        }
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doRemove(activity, fileList, back);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    public static void doRemove(final BaseActivity activity, final List<File> fileList, final Runnable back) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在删除");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        // As in doClipboard, the maximum is the number of entries remove will visit, counting each
        // folder and everything inside it.
        progressDialog.setMax(getSizeAll(fileList));
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    for (File file : fileList) {
                        remove(file, progressDialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            back.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    public static int getSizeAll(List<File> fileList) {
        int count = 0;
        for (File file : fileList) {
            count += getSize(file);
        }
        return count;
    }

    /**
     * Counts the file itself plus, for a folder, every descendant; a folder whose listFiles
     * returns null counts as 1. E.g. a folder holding one file and a subfolder with two files
     * gives 1 + 1 + (1 + 2) = 5.
     */
    public static int getSize(File file) {
        int count = 1;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    count += getSize(child);
                }
            }
        }
        return count;
    }

    /**
     * Deletes depth first, because File.delete only removes empty folders. Progress is posted
     * after each delete attempt, whether or not it succeeded; a null dialog, as moveTo passes for
     * conflicts, skips progress.
     */
    public static void remove(File file, ProgressDialog dialog) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        remove(child, dialog);
                    }
                }
            }
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog != null) {
                postMessage(dialog, file);
                dialog.setProgress(dialog.getProgress() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the file's path in the dialog. The text is set on the UI thread, as paste and delete run
     * on their own threads.
     */
    private static void postMessage(final ProgressDialog dialog, final File file) {
        dialog.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(file.getAbsolutePath());
            }
        });
    }

    //显示添加的框
    public static void showAdd(final BaseActivity activity, final File dir, final Runnable back) {
        final EditText editText = new EditText(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("添加").setView(editText);
        builder.setPositiveButton("添加文件夹", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = editText.getText().toString();
                if (newName != null) {
                    newName = newName.trim();
                    if (newName.length() > 0) {
                        try {
                            // mkdirs also creates absent parent folders, so a name containing
                            // separators makes nested folders; it returns false if the folder
                            // already exists, and then nothing is shown.
                            if (new File(dir, newName).mkdirs()) {
                                activity.showToast("添加文件夹" + newName + "成功");
                                back.run();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("添加文件", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = editText.getText().toString();
                if (newName != null) {
                    newName = newName.trim();
                    if (newName.length() > 0) {
                        try {
                            // createNewFile returns false for an existing name, so an existing
                            // file is never overwritten and no callback runs.
                            if (new File(dir, newName).createNewFile()) {
                                activity.showToast("添加文件" + newName + "成功");
                                back.run();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * How moveTo treats an entry whose name already exists in the target: over replaces it, and
     * jump leaves the target as it is and skips the source.
     */
    enum ToMode {
        over, jump
    }

    public static class Choose {
        int which;
    }
}
