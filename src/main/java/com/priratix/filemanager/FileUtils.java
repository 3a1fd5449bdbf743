/*
 * Classifies files by name suffix and opens them in another app. getType checks whether the path
 * is a folder, then scans suffixAll in order for the first suffix the lower-cased name ends with.
 * getIcon turns that type into a drawable, and openFile builds an ACTION_VIEW intent whose Uri
 * form depends on the Android version.
 */
package com.priratix.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class FileUtils {
    public static class FileSuffix {
        public final FileType type;
        public final String[] suffixList;

        public FileSuffix(FileType type, String... suffixList) {
            this.type = type;
            this.suffixList = suffixList;
        }
    }

    /**
     * Suffixes include the dot and are lower case, because getType compares them with endsWith
     * against the lower-cased name.
     */
    private static FileSuffix[] suffixAll = new FileSuffix[]{
            new FileSuffix(FileType.p7z, ".7z"),
            new FileSuffix(FileType.pTar, ".tar"),
            new FileSuffix(FileType.pRar, ".rar"),
            new FileSuffix(FileType.pZip, ".zip"),
            new FileSuffix(FileType.image, ".png", ".jpg", ".gif", ".webp", ".bmp", ".ico"),
            new FileSuffix(FileType.music, ".mp3", ".wav", ".aiff", ".wma", ".amr", ".ogg", ".mid", ".aac", ".ape", ".flac"),
            new FileSuffix(FileType.video, ".mp4", ".avi", ".rmvb", ".rm", ".flv", ".3gp", ".wmv", ".mkv", ".f4v"),
    };

    //传入File，获取这个File的文件类型
    public static FileType getType(File file) {
        if (file.isDirectory()) {
            return FileType.directory;
        }
        // Lower-casing makes matching case-insensitive; e.g. "Song.MP3" becomes "song.mp3" and is
        // typed music. A name with no listed suffix falls through to FileType.file.
        String fileName = file.getName().toLowerCase();
        for (FileSuffix fileSuffix : suffixAll) {
            for (String suffix : fileSuffix.suffixList) {
                if (fileName.endsWith(suffix)) {
                    return fileSuffix.type;
                }
            }
        }
        return FileType.file;
    }

    //获取file的图标
    public static int getIcon(File file) {
        FileType type = getType(file);
        switch (type) {
            case directory:
                return R.drawable.icon_dir;
            case p7z:
                return R.drawable.icon_7z;
            case pRar:
                return R.drawable.icon_rar;
            case pTar:
                return R.drawable.icon_tar;
            case pZip:
                return R.drawable.icon_zip;
            case music:
                return R.drawable.icon_music;
            case video:
                return R.drawable.icon_video;
            case image:
                return R.drawable.icon_image;
            default:
                return R.drawable.icon_file;
        }
    }

    //打开file
    public static void openFile(Activity activity, File file) {
        String mime = MimeTypes.getMimeType(file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上的系统
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, mime);
            if (mime != null) {
                intent.setDataAndType(uri, mime);
            } else {
                intent.setDataAndType(uri, "*/*");
            }
        } else {//7.0以下的系统用原来的方法
            if (mime != null) {
                intent.setDataAndType(Uri.fromFile(file), mime);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "*/*");
            }
        }
        // Checking for a handling activity first avoids ActivityNotFoundException; any failure
        // that still occurs in startActivity is shown with its message.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            Toast.makeText(activity, "无法打开该文件", Toast.LENGTH_SHORT).show();
        } else {
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "无法打开该文件" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
