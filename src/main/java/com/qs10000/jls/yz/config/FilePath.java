/*
 * Gives the path of a JLSYZ/img/ folder under external storage, creating the folder when needed.
 * When storage is not mounted or the folder cannot be made, it returns an empty string.
 */
package com.qs10000.jls.yz.config;

import android.os.Environment;

import java.io.File;

public class FilePath {

    /**
     * Read once when the class loads, so later storage changes do not alter the root.
     */
    private static String root = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String path = "/JLSYZ/img/";

    private static boolean isSDExist() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private static boolean getFolder() {
        if (isSDExist()) {
            File folder = new File(root +path);
            // An existing folder is accepted as is; mkdirs also creates any missing parents.
            if (folder.exists() || folder.mkdirs()) {
                return true;
            }
        }
        return false;
    }

    public static String getImgPath(){
        // The returned path ends with a slash, so a file name can be appended directly.
        return getFolder()?root + path:"";
    }
}
