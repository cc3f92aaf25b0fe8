/*
 * Holds the settings the page sends, as Gson builds them. The class has only getters, so its
 * values come only from parsing.
 */
package com.ru17.satview.bean.initAppInfo;

/** The app's settings as the page keeps them; flags are the strings "true" and "false". */
public class AppInfo {
    /**
     * A key missing from the JSON leaves its String field null and its int field 0.
     */
    private String WhetherDisplayThumbnail;
    private String VideoBottomBarText;
    private String IsHardDecod;
    private AlarmNotify AlarmNotify;
    private String VideoFlowShow;
    private String OpenAuthID;
    private String BackgroundPushAudio;
    private int CurrentLanguage;
    private int UserType;

    public String getWhetherDisplayThumbnail() { return WhetherDisplayThumbnail; }
    public String getVideoBottomBarText() { return VideoBottomBarText; }
    public String getIsHardDecod() { return IsHardDecod; }
    public AlarmNotify getAlarmNotify() { return AlarmNotify; }
    public String getVideoFlowShow() { return VideoFlowShow; }
    public String getOpenAuthID() { return OpenAuthID; }
    public String getBackgroundPushAudio() { return BackgroundPushAudio; }
    public int getCurrentLanguage() { return CurrentLanguage; }
    public int getUserType() { return UserType; }

    /**
     * Static nested, unlike the inner classes of DeviceInfo and Imagevideo, so it can be built
     * without an AppInfo.
     */
    public static class AlarmNotify {
        private String AppNotify;
        private String ApnsPush;

        public String getAppNotify() { return AppNotify; }
        public String getApnsPush() { return ApnsPush; }
    }
}
