/*
 * Holds app-wide flags in static fields; load reads the hidden-file setting from the private
 * "save" preferences, defaulting to false when absent.
 */
package com.priratix.filemanager;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
    //true:显示隐藏文件
    public static boolean showHideFile;
    //是否做过修改用于决定显示页面是否要刷新
    public static boolean changed;

    public static void load(Context context) {
        SharedPreferences sp = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        showHideFile = sp.getBoolean("showHideFile", false);
    }

}
