/*
 * One instance, reached through getInstant, made of plain fields with no locking. Each setter just
 * stores its value and each getter reads it back unchanged.
 */
package com.ru17.satview.utils;

import com.google.gson.Gson;

/**
 * State shared by the plugin and the video screens.
 */
public class CommUtils {
    private static final CommUtils instant = new CommUtils();
    /**
     * One Gson shared by every caller; Gson instances can be reused across threads.
     */
    private final Gson gson = new Gson();
    private boolean goVideoViewByPreview;
    private boolean videoAdd;
    /**
     * -1 means no channel is chosen. VideoViewActivity then starts at the first page and
     * highlights no tile, and it resets both indexes to -1 when it is destroyed.
     */
    private int isSelecteLiveChannel = -1;
    private int isSelectePBChannel = -1;
    private int orgID = -1;
    /**
     * Set by each VideoViewActivity from its alarmPBVideo extra or its PlayBackVideo preference.
     * It decides which of the two selected indexes that view reads.
     */
    private boolean isPB;
    private boolean isGoVideoViewAlarm;
    private boolean whetherDisplayThumbnailFlag = true;
    private String backgroundPushAudio;

    public static CommUtils getInstant() {
        return instant;
    }

    public Gson getGson() {
        return gson;
    }

    public void setGoVideoViewByPreview(boolean goVideoViewByPreview) {
        this.goVideoViewByPreview = goVideoViewByPreview;
    }

    public void setVideoAdd(boolean videoAdd) {
        this.videoAdd = videoAdd;
    }

    public int getIsSelecteLiveChannel() {
        return isSelecteLiveChannel;
    }

    public void setIsSelecteLiveChannel(int isSelecteLiveChannel) {
        this.isSelecteLiveChannel = isSelecteLiveChannel;
    }

    public int getIsSelectePBChannel() {
        return isSelectePBChannel;
    }

    public void setIsSelectePBChannel(int isSelectePBChannel) {
        this.isSelectePBChannel = isSelectePBChannel;
    }

    public void setOrgID(int orgID) {
        this.orgID = orgID;
    }

    /** Whether the video view last opened shows playback. */
    public boolean getIsPB() {
        return isPB;
    }

    public void setIsPB(boolean isPB) {
        this.isPB = isPB;
    }

    public boolean getIsGoVideoViewAlarm() {
        return isGoVideoViewAlarm;
    }

    public void setIsGoVideoViewAlarm(boolean isGoVideoViewAlarm) {
        this.isGoVideoViewAlarm = isGoVideoViewAlarm;
    }

    public boolean getWhetherDisplayThumbnailFlag() {
        return whetherDisplayThumbnailFlag;
    }

    public void setWhetherDisplayThumbnailFlag(boolean whetherDisplayThumbnailFlag) {
        this.whetherDisplayThumbnailFlag = whetherDisplayThumbnailFlag;
    }

    public void setBackgroundPushAudio(String backgroundPushAudio) {
        this.backgroundPushAudio = backgroundPushAudio;
    }
}
