/*
 * Whether a paste copies the selected files or moves them.
 */
package com.priratix.filemanager;

public enum ClipboardMode {
    copy, move
}
