package com.pax.vas.stackly.support;

import java.io.File;

public final class FileUtil {

    private FileUtil() {}

    /**
     * The size in bytes, or -1 when the file is absent.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // Returns -1 so an absent file is told apart from an empty one, which gives 0.
        return file.exists() ? file.length() : -1;
    }
}
