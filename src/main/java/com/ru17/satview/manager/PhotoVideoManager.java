/*
 * Scans the top level of Util.PhotoAlbum, then Util.downloadVideo, and groups the matching files
 * into one Imagevideo for each yyyy-MM-dd day of their last-modified time. The three public lists
 * differ only in what they keep: everything, pictures only, or videos only. Each call reads the
 * disk again and returns new objects, so editing a returned list changes nothing later.
 */
package com.ru17.satview.manager;

import com.ru17.satview.bean.Imagevideo;
import com.ru17.satview.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's album (pictures, jpg or png) and downloaded videos (mp4), grouped by the day each file was
 * written.
 */
public class PhotoVideoManager {
    private static final PhotoVideoManager instance = new PhotoVideoManager();

    public static PhotoVideoManager getInstance() {
        return instance;
    }

    public List<Imagevideo> getAllBucketList() {
        return group(true, true);
    }

    public List<Imagevideo> getImgBucketList() {
        return group(true, false);
    }

    public List<Imagevideo> getVideoBucketList() {
        return group(false, true);
    }

    private static List<Imagevideo> group(boolean pictures, boolean videos) {
        // A new formatter on each call; the day is taken in the phone's default time zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Map<String, Imagevideo> days = new LinkedHashMap<>();
        for (String folder : new String[]{Util.PhotoAlbum, Util.downloadVideo}) {
            // Only plain files are listed, so subfolders are never searched. A missing folder
            // gives null, which the loop check skips.
            File[] files = new File(folder).listFiles(File::isFile);
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName().toLowerCase(Locale.US);
                boolean picture = name.endsWith(".jpg") || name.endsWith(".png");
                // && binds tighter than ||, so a file is kept when pictures are wanted and it is
                // jpg or png, or when videos are wanted and it is mp4. A .jpeg file is not counted
                // here.
                if (pictures && picture || videos && name.endsWith(".mp4")) {
                    String date = day.format(new Date(files[i].lastModified()));
                    Imagevideo imagevideo = days.get(date);
                    if (imagevideo == null) {
                        imagevideo = new Imagevideo();
                        imagevideo.setDate(date);
                        imagevideo.setIsDown(true);
                        imagevideo.setIsAllSelect(false);
                        days.put(date, imagevideo);
                    }
                    Imagevideo.ImgUrl imgUrl = imagevideo.new ImgUrl();
                    imgUrl.setIsSelect(false);
                    imgUrl.setImgUrl(files[i].getAbsolutePath());
                    imagevideo.getList().add(imgUrl);
                }
            }
        }
        return new ArrayList<>(days.values());
    }

    /** Deletes the files; true when every one was deleted. */
    public boolean deleteImgVideo(String[] paths) {
        boolean all = true;
        for (String path : paths) {
            // &= keeps going after a failure, so every path is tried and any one failure makes the
            // answer false. An empty array answers true.
            all &= new File(path).delete();
        }
        return all;
    }
}
