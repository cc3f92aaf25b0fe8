/*
 * Holds one day's date and its files as ImgUrl entries. PhotoVideoManager fills it, and the album
 * screen reads the date and the paths.
 */
package com.ru17.satview.bean;

import java.util.ArrayList;
import java.util.List;

/** One day of pictures or videos. */
public class Imagevideo {
    private String Date;
    private boolean IsDown;
    private boolean IsAllSelect;
    private List<ImgUrl> List = new ArrayList<>();

    public String getDate() { return Date; }
    public void setDate(String date) { Date = date; }
    public void setIsDown(boolean isDown) { IsDown = isDown; }
    public void setIsAllSelect(boolean isAllSelect) { IsAllSelect = isAllSelect; }

    public List<ImgUrl> getList() {
        // Recreated when null, so callers can add to the answer without checking it first.
        if (List == null) {
            List = new ArrayList<>();
        }
        return List;
    }

    /**
     * Built as imagevideo.new ImgUrl(), since it is not static.
     */
    public class ImgUrl {
        private String ImgUrl;
        private boolean IsSelect;

        public String getImgUrl() { return ImgUrl; }
        public void setImgUrl(String imgUrl) { ImgUrl = imgUrl; }
        public void setIsSelect(boolean isSelect) { IsSelect = isSelect; }
    }
}
