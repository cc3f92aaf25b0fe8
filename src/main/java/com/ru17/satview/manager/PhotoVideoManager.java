package com.ru17.satview.manager;

import com.ru17.satview.bean.Imagevideo;

import java.util.ArrayList;
import java.util.List;

public class PhotoVideoManager {
    private static final PhotoVideoManager instance = new PhotoVideoManager();

    public static PhotoVideoManager getInstanst() {
        return instance;
    }

    public List<Imagevideo> getAllBucketList() {
        return new ArrayList<>();
    }

    public List<Imagevideo> getImgBucketList() {
        return new ArrayList<>();
    }

    public List<Imagevideo> getVideoBucketList() {
        return new ArrayList<>();
    }

    public boolean deleteImgVideo(String[] paths) {
        return false;
    }
}
