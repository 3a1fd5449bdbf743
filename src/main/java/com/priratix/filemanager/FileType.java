/*
 * Categories FileUtils.getType assigns; getIcon maps each to a drawable.
 */
package com.priratix.filemanager;

public enum FileType {
    directory, file, music, video, image, p7z,pZip,pRar,pTar
}
