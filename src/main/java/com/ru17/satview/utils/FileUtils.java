package com.ru17.satview.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes the folder and everything in it. */
    public static void deleteDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        new File(path).delete();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** The file at the path, created empty with its folders when it is missing. */
    public static File getFile(String path) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                createDirs(file.getParent());
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** Makes the file writeable by the app; true when it is. */
    public static boolean isWriteable(String path) {
        File file = new File(path);
        return file.canWrite() || file.setWritable(true);
    }
}
