/*
 * Stand-in for the vendor's native device SDK (a JNI library that can't be had here).
 */
package com.ru17.satview.nativeFuntion;

public class DownVideoManager {
    private static final DownVideoManager instant = new DownVideoManager();
    /** The file that lists the recordings being downloaded. */
    private String downloadListPath;

    public static DownVideoManager getInstant() {
        return instant;
    }

    public void registerDownVideoManagerInfo(String path) {
        downloadListPath = path;
    }
}
