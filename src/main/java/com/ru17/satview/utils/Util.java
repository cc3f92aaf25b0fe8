/*
 * Fixed absolute paths for the app's folders and JSON files, all under the app-specific external
 * files folder. Each value is computed once, when the class is first used, so the application
 * context must already be available by then. Nothing here creates a folder. The download and QR
 * code helpers create their folders through FileUtils.createDirs before writing, and Bridge
 * deletes the whole tree before each test.
 */
package com.ru17.satview.utils;

import com.ru17.satview.base.MyApplication;

/**
 * Every folder and file the app keeps, all below the app's external files folder.
 */
public class Util {
    /**
     * Resolved once per process. The paths are plain strings, so they stay usable after the folder
     * tree is deleted and made again.
     */
    public static final String rootPath = MyApplication.getContext().getExternalFilesDir(null).getAbsolutePath();

    public static final String devicePath = rootPath + "/DeviceManager";
    public static final String groupPath = rootPath + "/GroupManager";
    public static final String appInfoFilePath = rootPath + "/AppInfo";
    public static final String upgradePackage = rootPath + "/UpgradePackage";
    public static final String alarmDeviceFilePath = rootPath + "/AlarmDevice";
    public static final String AlarmImgPath = rootPath + "/AlarmImg";
    public static final String deviceChannaleIconPath = rootPath + "/DeviceChannelIcon";
    /**
     * The same folder with a trailing slash, so a file name can be joined by plain concatenation.
     */
    public static final String deviceChannaleIconPath1 = deviceChannaleIconPath + "/";
    public static final String faceLibraryListImgPath = rootPath + "/FaceLibraryListImg";
    public static final String deviceFaceImage = rootPath + "/DeviceFaceImage";
    public static final String deviceFaceSearchImage = rootPath + "/DeviceFaceSearchImage";
    public static final String detectFaceImgPath = rootPath + "/DetectFaceImg";
    public static final String takePhotoPath = rootPath + "/TakePhoto";
    public static final String cropPhotoPath = rootPath + "/CropPhoto";
    public static final String RQPhotoPath = rootPath + "/RQPhoto";
    public static final String notificationImgPath = rootPath + "/NotificationImg";
    public static final String PhotoAlbum = rootPath + "/PhotoAlbum";
    public static final String downloadVideo = rootPath + "/DownloadVideo";
    public static final String strPath = rootPath + "/Log";

    /**
     * Parent folder of the four JSON files below.
     */
    public static final String appPlatformPath = rootPath + "/AppPlatform";
    public static final String appPlatformDeviceInfoFilePath = appPlatformPath + "/DeviceInfo.json";
    public static final String appPlatformGroupInfoFilePath = appPlatformPath + "/GroupInfo.json";
    public static final String appPlatformLimitsInfoFilePath = appPlatformPath + "/LimitsInfo.json";
    public static final String appPlatformSubUserGroupFilePath = appPlatformPath + "/SubUserGroup.json";
}
