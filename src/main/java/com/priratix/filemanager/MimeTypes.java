package com.priratix.filemanager;

import android.webkit.MimeTypeMap;

import java.io.File;

public class MimeTypes {
    /**
     * The MIME type of the file's suffix, or null when it has none or none is known.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int pos = name.lastIndexOf(".");
        if (pos < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(pos + 1).toLowerCase());
    }
}
