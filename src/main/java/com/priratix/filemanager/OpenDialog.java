/*
 * A plain Dialog subclass that only passes its Context to the base constructor.
 */
package com.priratix.filemanager;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class OpenDialog extends Dialog {

    public OpenDialog(@NonNull Context context) {
        super(context);
    }
}
