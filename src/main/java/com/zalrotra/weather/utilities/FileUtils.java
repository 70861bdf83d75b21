package com.zalrotra.weather.utilities;

import java.io.File;

public final class FileUtils {
    /**
     * Deletes the files in dir whose name ends in "." + extension; folders are left alone.
     */
    public static void deleteFiles(File dir, String extension) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith("." + extension)) {
                f.delete();
            }
        }
    }
}
