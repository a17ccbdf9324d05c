package com.drarador.zyao.zidian.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where saved images go: the app's folder in the shared pictures folder.
 */
public final class StoragePaths {

    private static final String TAG = "StoragePaths";

    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public static final String SAVE_DIR = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
            + File.separator + "zidian" + File.separator;

    private StoragePaths() {
    }

    /**
     * Writes the bytes to SAVE_DIR under the name and returns the file's absolute path. A failed
     * write is logged, and the path is returned all the same.
     */
    public static String writeImage(byte[] bytes, String name) {
        File dir = new File(SAVE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs())
            Log.w(TAG, "cannot create " + dir);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException ex) {
            Log.e(TAG, "cannot write " + file, ex);
        }
        return file.getAbsolutePath();
    }
}
