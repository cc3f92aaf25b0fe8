/*
 * Bridges a Cordova web page to native code for devices, groups, alarms, the face library, the
 * photo album and app settings. Each execute call reads its method name from args[0] and then does
 * one of three things: it answers at once on the calling thread, it runs the work on the Cordova
 * thread pool and answers from there, or it starts a native page whose answer arrives later
 * through onActivityResult. Replies are JSON objects with a numeric "value" status and a "result"
 * payload. Methods that fall through to sendSDKResult hand their reply to mHandler, which calls
 * success. Page launches share the MyApplication.isStartActivity flag, and a launch is skipped
 * while that flag is set. initialize creates the managers and storage folders that every later
 * call relies on.
 */
package com.ru17.satview.HTML5;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Pair;

import com.finddreams.languagelib.MultiLanguageUtil;
import com.google.gson.Gson;
import com.ru17.satview.R;
import com.ru17.satview.activity.ActivityManager.DeviceActivityManager;
import com.ru17.satview.activity.ActivityManager.MainActivityManager;
import com.ru17.satview.activity.ActivityManager.PandaDeviceActivityManager;
import com.ru17.satview.activity.ActivityManager.RegionConfActivityManager;
import com.ru17.satview.activity.DeviceManagerActivity;
import com.ru17.satview.activity.MainActivity;
import com.ru17.satview.activity.PandaDeviceActivity;
import com.ru17.satview.activity.PhotoActivity;
import com.ru17.satview.activity.RegionConfActivity;
import com.ru17.satview.activity.SunellAlbumActivity;
import com.ru17.satview.base.MyApplication;
import com.ru17.satview.bean.AlarmInfo;
import com.ru17.satview.bean.ChannelInfo;
import com.ru17.satview.bean.DeviceInfo;
import com.ru17.satview.bean.GroupGoViewInfo;
import com.ru17.satview.bean.GroupInfo;
import com.ru17.satview.bean.Imagevideo;
import com.ru17.satview.bean.initAppInfo.AppInfo;
import com.ru17.satview.manager.GroupManager;
import com.ru17.satview.manager.PhotoVideoManager;
import com.ru17.satview.nativeFuntion.AlarmManager;
import com.ru17.satview.nativeFuntion.DeviceManager;
import com.ru17.satview.nativeFuntion.DownVideoManager;
import com.ru17.satview.nativeFuntion.FaceDataBaseManager;
import com.ru17.satview.nativeFuntion.LimitsManager;
import com.ru17.satview.utils.CommUtils;
import com.ru17.satview.utils.FileUtils;
import com.ru17.satview.utils.GetDeviceId;
import com.ru17.satview.utils.NetUtils;
import com.ru17.satview.utils.PermissionUtils;
import com.ru17.satview.utils.RQcode;
import com.ru17.satview.utils.UIUtils;
import com.ru17.satview.utils.Util;
import com.zbar.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plugin instance serves every call from the page, so its fields are shared by the calling
 * thread, pool tasks, the permission callback and onActivityResult.
 */
public class nativeSDK extends CordovaPlugin {
    /**
     * The camera is the only permission requested, and it is requested before the scan, album and
     * image-select flows; the page opens only after PermissionUtils reports the grant.
     */
    private String[] requestPermissions = { Manifest.permission.CAMERA };
    /**
     * The four manager fields below are created once in initialize when still null, and the pool
     * tasks in execute then use them from several threads.
     */
    private DeviceManager deviceManager;
    private FaceDataBaseManager faceDataBaseManager;
    /**
     * Read by onActivityResult and the permission-driven pages; any answer that comes back from a
     * scanner, album, region or video page is delivered to whatever context is stored here at that
     * moment.
     */
    private CallbackContext m_callbackContext;
    /**
     * Holds the text returned by the last RegisterDeviceManagerInfo call made from
     * initDeviceManager; set_mot_param sends this same text back as its result when the setting
     * succeeds.
     */
    private String strResult;
    private AlarmManager alarmManager;
    /**
     * Arguments of the most recent execute call; the permission callback reads index 1 of them as
     * the album mode, so it always sees whichever call arrived last, not necessarily the one that
     * asked for permission.
     */
    private JSONArray m_args;
    private Gson gson = new Gson();
    /**
     * Created in initialize and used only by result code 3 in onActivityResult; execute declares
     * its own local of the same name, so replies from execute never touch this one.
     */
    private JSONObject objDeviceManager;
    /**
     * Assigned only when onActivityResult answers result code 3; sendSDKResult builds its own
     * local Message instead.
     */
    private Message msg;
    /**
     * Assigned only by the searchImage method; deleteImage uses whatever instance an earlier
     * searchImage left here.
     */
    private PhotoVideoManager photoVideoManager;
    /**
     * Shared formatter used on the calling thread by goVideoView_Preview to stamp the playback
     * start time; the pool threads sort with their own formatters instead.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private LimitsManager limitsManager;
    /**
     * Names of face-search images already reported to the page; being static, the list outlives
     * this plugin instance, so a later "load more" call can tell old files from new ones.
     */
    private static ArrayList<String> m_deviceFaceImgList = new ArrayList();
    /**
     * Set to 1 by initDeviceManager, to 3 by appPlatformLogin and to the stored user type by
     * saveAppInfo; each change is passed straight on to limitsManager.
     */
    public static int m_nUserType = 1;//只有默认用户登录

    //设备管理页面的人脸搜图
    public String handleDeviceFaceImge(int mode) {
        // Groups the face images that a device search wrote to disk into one Imagevideo per
        // ten-character name prefix and returns them as JSON, newest date first. Mode 1 forgets
        // every name reported before, so every file counts again; any other mode reports only
        // files not yet returned, which is how a "load more" request avoids sending the same
        // pictures twice.
        if (mode == 1) {//重新搜图清空集合
            m_deviceFaceImgList.clear();
        }
        // The folder read here is the one the face search writes into; when it does not exist the
        // method falls through and returns null.
        String deviceFaceSearchImage = Util.rootPath + "/DeviceFaceSearchImage";
        File file = new File(deviceFaceSearchImage);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles gives null when the path is not a readable directory, and the method then
            // returns null without touching the seen-name list.
            if (files == null){
                return null;
            }
            // The map finds the group for a prefix in constant time, while the list keeps the
            // groups in the order they were first met, ready for sorting.
            HashMap<String,Imagevideo> hashMap = new HashMap<>();
            List<Imagevideo> list = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                File file1 = new File(deviceFaceSearchImage + "/" + name);
                long length = file1.length();
                // Zero-length files are skipped before their name is recorded, so a later call
                // will still consider them once they hold data.
                if(length == 0){
                    continue;
                }
                // A name needs at least ten characters to supply the prefix cut below; shorter
                // names are skipped without being recorded.
                if (name.length() < 10){
                    continue;
                }
                boolean isContain = false;
                // Linear scan over every name reported so far, so each call costs files times
                // reported names comparisons.
                if (m_deviceFaceImgList.size() > 0) {
                    for (int j = 0; j < m_deviceFaceImgList.size(); j++) {
                        if (m_deviceFaceImgList.get(j).equals(name)) {
                            isContain = true;
                            break;
                        }
                    }
                }
                if (!isContain){
                    // The name is recorded before the ".jpg" test, so a file with another
                    // extension is marked as seen and never looked at again.
                    m_deviceFaceImgList.add(name);
                    // The first ten characters serve as both group key and date; a name beginning
                    // with a yyyy-MM-dd date parses in the sort below, while any other prefix
                    // fails to parse and its pairs keep their order.
                    String fileName = name.substring(0, 10);
                    // An existing group only grows by files whose name contains ".jpg"; other
                    // files sharing the prefix add nothing.
                    if (hashMap.containsKey(fileName)){
                        if (name.contains(".jpg")) {
                            Imagevideo imagevideo = hashMap.get(fileName);
                            imagevideo.setDate(fileName);
                            imagevideo.setIsDown(true);
                            Imagevideo.ImgUrl imgUrl = imagevideo.new ImgUrl();
                            imgUrl.setIsSelect(false);
                            imgUrl.setImgUrl(files[i].getAbsolutePath());
                            imagevideo.getList().add(imgUrl);
                        }
                    }else {
                        // A new group is built for any file, but it is cached and listed only for
                        // a ".jpg" name; when the first file seen for a prefix is not a jpg,
                        // nothing is kept and the next jpg with that prefix starts the group.
                        Imagevideo imagevideo = new Imagevideo();
                        imagevideo.setIsAllSelect(false);
                        imagevideo.setDate(fileName);
                        imagevideo.setIsDown(true);
                        Imagevideo.ImgUrl imgUrl = imagevideo.new ImgUrl();
                        imgUrl.setIsSelect(false);
                        imgUrl.setImgUrl(files[i].getAbsolutePath());
                        imagevideo.getList().add(imgUrl);
                        if (name.contains(".jpg")){
                            hashMap.put(fileName,imagevideo);// 缓存到map
                            list.add(imagevideo);// list用来装载图片数据
                        }
                    }
                }
            }
            //将集合数据排成倒序
            for (int i = 1; i < list.size(); i++) {
                for (int j = 0; j < list.size() - i; j++) {
                    try {
                        // SimpleDateFormat keeps parse state inside the object, so a new one is
                        // made here instead of sharing the field across pool threads.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = sdf.parse(list.get(j).getDate());
                        Date date2 = sdf.parse(list.get(j + 1).getDate());
                        if (date1.getTime() < date2.getTime()) {
                            Imagevideo imagevideo = list.get(j);
                            list.set(j, list.get(j + 1));
                            list.set(j + 1, imagevideo);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Serialized with the Gson held by CommUtils; only groups made in this call are
            // included, never groups from earlier calls.
            String listJson = CommUtils.getInstant().getGson().toJson(list);
            // The JSON is returned only while at least one device manager page is registered;
            // otherwise the method returns null, although the names found in this call are already
            // recorded as seen.
            if (DeviceActivityManager.getInstance().getDeviceManagerActivityList().size()!= 0) {
                return listJson;
            }
        }
        // Reached when the folder is missing or no device manager page is registered.
        return null;
    }

    /**
     * Runs when Cordova loads the plugin, before any execute call. It creates the managers,
     * migrates the old XML device list the first time, and prepares every storage folder. Several
     * folders are emptied here, so images left in them by an earlier run are gone before the page
     * can ask for them.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The null checks keep managers that already exist if initialize runs a second time on
        // this instance.
        if (deviceManager == null){
            deviceManager = new DeviceManager();
        }
        if (faceDataBaseManager==null){
            faceDataBaseManager = new FaceDataBaseManager();
        }
        if (alarmManager==null){
            alarmManager = new AlarmManager();
        }
        if (limitsManager == null) {
            limitsManager = new LimitsManager();
        }
        // The "device" preferences hold the migration marker; a missing key reads as -1 and
        // triggers the one-time migration below.
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("device", MyApplication.getContext().MODE_PRIVATE);
        int flag = preferences.getInt("Sunell", -1);

        //是不是升级版本
        if (flag == -1){
            // The marker is committed before the migration work, so the migration runs at most
            // once even if a later step in it throws.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Sunell", 1);
            editor.commit();
            // The channel icon folder is wiped and created again, so icons saved in the old layout
            // do not remain.
            FileUtils.deleteDirectory(Util.deviceChannaleIconPath);
            //初始化SDK文件夹
            FileUtils.createDirs(Util.deviceChannaleIconPath);
            String deviceListPath = Util.devicePath+"/DeviceList.json";
            // The old XML lives under the app's private data folder; its content is converted into
            // DeviceList.json and the XML is then deleted.
            String xmlPath = "/data/data/"+ MyApplication.getContext().getPackageName()+"/"+"DeviceInfoManager.xml";
            deviceManager.setXmltoJson(deviceListPath,xmlPath);
            FileUtils.deleteFile(xmlPath);
        }

        // Created only once; execute never reads this field because it uses its own local reply
        // objects.
        if (objDeviceManager == null) {
            objDeviceManager = new JSONObject();
        }

        //后台升级包路径
        FileUtils.createDirs(Util.upgradePackage);

        // Called for each platform file path that appPlatformLogin, the group calls and the limits
        // calls later read or write.
        FileUtils.getFile(Util.appPlatformDeviceInfoFilePath);

        FileUtils.getFile(Util.appPlatformGroupInfoFilePath);

        FileUtils.getFile(Util.appPlatformLimitsInfoFilePath);
        FileUtils.getFile(Util.appPlatformSubUserGroupFilePath);

        //初始化人脸图片保存路径
        FileUtils.createDirs(Util.deviceFaceImage);
        //初始化设备搜到人脸图保存路径
        FileUtils.createDirs(Util.deviceFaceSearchImage);
        // 删除人脸图路径下剩余文件
        FileUtils.deleteDirectory(Util.detectFaceImgPath);
        //初始化人脸图保存路径
        FileUtils.createDirs(Util.detectFaceImgPath);

        // The alarm, cropped photo, QR-code and notification image folders are emptied on every
        // start; the photo, album, icon, string and download folders below are only created, so
        // their content survives a restart.
        FileUtils.deleteDirectory(Util.AlarmImgPath);
        FileUtils.createDirs(Util.AlarmImgPath);
        FileUtils.createDirs(Util.takePhotoPath);
        FileUtils.deleteDirectory(Util.cropPhotoPath);
        FileUtils.createDirs(Util.cropPhotoPath);
        FileUtils.deleteDirectory(Util.RQPhotoPath);
        FileUtils.createDirs(Util.RQPhotoPath);
        FileUtils.deleteDirectory(Util.notificationImgPath);
        FileUtils.createDirs(Util.notificationImgPath);
        FileUtils.createDirs(Util.PhotoAlbum);

        // Created again on every start, not only during migration, so the icon folder is present
        // even after the migration branch is skipped.
        FileUtils.createDirs(Util.deviceChannaleIconPath);
        FileUtils.createDirs(Util.strPath);
        FileUtils.createDirs(Util.downloadVideo);

        //清晰度需求
        if (MyApplication.getContext().getPackageName().equals("com.US30.NorthernView")){
            //在设备管理xml文件路径下创建视频清晰度数据保存文件

            String VideoQualityListPath = Util.devicePath+"/VideoQualityList.json";
            // Only in one specific package build is the video quality list file prepared and its
            // path handed to deviceManager; other builds never set that path.
            FileUtils.getFile(VideoQualityListPath);
            deviceManager.setVideoQualityFilePath(VideoQualityListPath);
        }
    }

    /**
     * Dispatches on the method name in args[0]; the action string Cordova passes is not used to
     * pick a branch. Returns true once a branch has taken the call, and pool branches answer later
     * from their own task. A few branches return false, which Cordova treats as an unhandled
     * action. An exception on the calling thread clears isStartActivity and sends the error text
     * "Bye".
     */
    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // m_callbackContext is the route for replies sent later through onActivityResult, so it
        // always holds the context of the latest call. showAlarmPrompt never answers, so it leaves
        // the stored context alone. If it replaced it, a pending scan, album or video-view reply
        // would go to the prompt call instead of the caller waiting for it.
        m_args = args;
        // args.get(0) runs before the try block, so an empty argument array throws JSONException
        // straight back to Cordova instead of reaching the "Bye" handler.
        String method = args.get(0).toString();
        if (!method.equals("showAlarmPrompt")) {
            m_callbackContext = callbackContext;
        }
        // Each call fills its own reply objects, so calls running at the same time on pool
        // threads don't mix their values.
        final JSONObject objDeviceManager = new JSONObject();
        final JSONObject objAlarmManager = new JSONObject();
        try {
            // Resets to the default user and restarts device management from the local device
            // list. The status threads are stopped and open devices closed before registration, so
            // devices from any earlier list are shut before the local list takes over.
            if (method.equals("initDeviceManager")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        // The default user type 1 is set before the limits manager is used by any
                        // later call.
                        m_nUserType = 1;
                        limitsManager.setUserType( m_nUserType);
                        SharedPreferences preferences2 = MyApplication.getContext().getSharedPreferences("device", MyApplication.getContext().MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences2.edit();
                        // Writes the same migration marker as initialize, so an initialize run
                        // after this call will not repeat the XML migration.
                        editor.putInt("Sunell", 1);
                        editor.commit();

                        //初始化设备管理器的文件夹是设备管理器下的文件夹
                        FileUtils.createDirs(Util.devicePath);
                        //初始化人脸库图片路径
                        FileUtils.createDirs(Util.faceLibraryListImgPath);
                        //初始化报警存储路径下创建文件夹
                        FileUtils.createDirs(Util.alarmDeviceFilePath);
                        //初始化设备截屏存储路径
                        FileUtils.createDirs(Util.deviceChannaleIconPath);
                        //在设备管理xml文件路径下创建设备保存文件
                        String devicedataPath = Util.devicePath+"/DeviceList.json";
                        //设置删除布防设备列表
                        String deleteDeviceListPath = Util.devicePath+"/DeleteDeviceList.json";
                        //报警设备数据库路径
                        String alarmListPath = Util.alarmDeviceFilePath+"/AlarmDevice.db";
                        // Prepares the device list file and the deleted-device list file before
                        // the manager reads them.
                        FileUtils.getFile(devicedataPath);
                        FileUtils.getFile(deleteDeviceListPath);

                        // The alarm thread stops first, then the device status thread, and only
                        // then are devices closed, so no status poll runs against a device being
                        // closed.
                        alarmManager.stopAlarmStatusThread();
                        deviceManager.stopDeviceStatusThread();
                        deviceManager.closeAllDevice();
                        deviceManager.registerDeleteDeviceInfo(deleteDeviceListPath);
                        deviceManager.setUpgradeFilePath(Util.upgradePackage);
                        // The registration text is kept in the strResult field, where
                        // set_mot_param later reuses it as its success result.
                        strResult=deviceManager.RegisterDeviceManagerInfo(devicedataPath,Util.deviceChannaleIconPath1,alarmListPath,Util.AlarmImgPath);

                        String uuid = GetDeviceId.getDeviceId();
                        // The phone identifier is passed on after registration and before the
                        // reply is sent.
                        deviceManager.setPhoneUUID(uuid);

                        deviceManager.setWhetherDisplayThumbnailFlag(CommUtils.getInstant().getWhetherDisplayThumbnailFlag());
                        try {
                            // The value is always 0 here, and the result is whatever text
                            // registration returned, including an empty string.
                            objDeviceManager.put("value", 0);
                            objDeviceManager.put("result", strResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String DownVideoFilepath = Util.devicePath+"/DownloadInfo.json";
                        FileUtils.getFile(DownVideoFilepath);
                        // 必须将文件保存路径传递给录像下载类
                        DownVideoManager.getInstant().registerDownVideoManagerInfo(DownVideoFilepath);

                        // The reply goes out only after the download manager is registered, so the
                        // page can start downloads as soon as this call answers.
                        callbackContext.success(objDeviceManager);

                    }
                });
                return true;
            }else if (method.equals("initGroupManager")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The group folder is created before registration reads GroupJson.json
                        // from it; the reply carries value 0 and the manager's text.
                        String groupPath = Util.groupPath+"/GroupJson.json";
                        FileUtils.createDirs(Util.groupPath);
                        String resultinitGroupManager = GroupManager.getInstance().registerGroupManagerInfo(groupPath);
                        try {
                            objDeviceManager.put("value", 0);
                            objDeviceManager.put("result", resultinitGroupManager);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackContext.success(objDeviceManager);
                    }
                });
                return true;
            }else if (method.equals("deleteGroup")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // args[1] holds the group JSON as text. Unlike most replies, "value"
                            // is an empty string here and the numeric status from deleteGroup goes
                            // in "result".
                            String strGroup = args.get(1).toString();
                            int result = GroupManager.getInstance().deleteGroup(strGroup);
                            objDeviceManager.put("value", "");
                            objDeviceManager.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackContext.success(objDeviceManager);
                    }
                });
                return true;
            }else if (method.equals("modifyGroup")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same reply layout as deleteGroup: empty "value" and the integer from
                            // modifyGroup in "result".
                            String strGroup = args.get(1).toString();
                            int result = GroupManager.getInstance().modifyGroup(strGroup);
                            objDeviceManager.put("value", "");
                            objDeviceManager.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackContext.success(objDeviceManager);
                    }
                });
                return true;
            }else if (method.equals("goVideoView_Group")) {
                // Runs on the calling thread. The preview flag and the video-add flag are set even
                // when the launch below is skipped because a page is already starting.
                CommUtils.getInstant().setGoVideoViewByPreview(true);
                CommUtils.getInstant().setVideoAdd(false);
                // The flag is set before any work, so a second launch request made while this one
                // is being prepared is ignored.
                if (!MyApplication.isStartActivity){
                    MyApplication.isStartActivity = true;
                    // Both the live and the playback screen mode are reset to 1 before the video
                    // page opens.
                    SharedPreferences preferences2 = MyApplication.getContext().getSharedPreferences("Live_ScreenMode", MyApplication.getContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = preferences2.edit();
                    editor1.putInt("screenMode",1);
                    editor1.commit();
                    SharedPreferences preferences3 = MyApplication.getContext().getSharedPreferences("pb_ScreenMode", MyApplication.getContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = preferences3.edit();
                    editor2.putInt("screenMode",1);
                    editor2.commit();
                    // deviceList is an instance field shared by every launch branch; it is cleared
                    // before it is filled and again right after it is serialized.
                    deviceList.clear();
                    String mGroupJson = args.get(1).toString();
                    GroupGoViewInfo groupGoViewInfo = gson.fromJson(mGroupJson, GroupGoViewInfo.class);
                    List<GroupInfo> groupInfoList = groupGoViewInfo.getDevices();
                    // A group whose only entry serializes with a null field is rejected: the flag
                    // is cleared and false is returned, so Cordova treats the action as unhandled.
                    if (groupInfoList.size()==1&&mGroupJson.contains("null")){
                        MyApplication.isStartActivity = false;
                        return false;
                    }
                    for (int i = 0; i< groupInfoList.size(); i++) {
                        GroupInfo groupInfo = groupInfoList.get(i);
                        // Entries missing a channel ID or a device ID are skipped; the others each
                        // become one single-channel DeviceInfo.
                        if (groupInfo.getChannelID() == null || groupInfo.getID() == null){
                            continue;
                        }
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setID(groupInfo.getID());
                        // The lookup answers with fields joined by "~"; index 0 is read as the
                        // device nickname, 2 as the channel nickname and 3 as a type code. For
                        // "Cam~x~Door~0" that gives nickname Cam, channel Door and device type 1.
                        // A reply with fewer than four fields throws, and the outer catch clears
                        // the flag and reports "Bye".
                        String otherInfoByID = deviceManager.getDeviceOtherInfoByID(groupInfo.getID(), Integer.parseInt(groupInfo.getChannelID()));
                        String[] strings = otherInfoByID.split("~");
                        // An empty type field leaves the device type unset; otherwise code 0 maps
                        // to type 1 and any other number maps to type 2.
                        if (!strings[3].isEmpty()){
                            if (Integer.parseInt(strings[3]) == 0){//IPC
                                deviceInfo.setDeviceType(1);
                            }else {//NVR
                                deviceInfo.setDeviceType(2);
                            }
                        }
                        deviceInfo.setNickName(strings[0]);
                        DeviceInfo.Channels channels = deviceInfo.new Channels();
                        // Every channel is marked online and selected here, whatever its real
                        // state.
                        channels.setStatus(1);
                        channels.setIsSelect(true);
                        channels.setNickName(strings[2]);
                        channels.setID(Integer.parseInt(groupInfo.getChannelID()));
                        List<DeviceInfo.Channels> list = new ArrayList<DeviceInfo.Channels>();
                        list.add(channels);
                        deviceInfo.setChannels(list);
                        deviceList.add(deviceInfo);
                    }
                    // The saved language is applied again so the new page loads its text in that
                    // language.
                    MultiLanguageUtil.init(MyApplication.getContext());
                    int languageType = MultiLanguageUtil.getInstance().getLanguageType();
                    MultiLanguageUtil.getInstance().updateLanguage(languageType);
                    // The list travels to MainActivity as the JSON "deviceInfo" extra, and the
                    // field is emptied right after serializing.
                    String deviceInfo = CommUtils.getInstant().getGson().toJson(deviceList);
                    deviceList.clear();
                    Intent intent = new Intent(this.cordova.getActivity(),MainActivity.class);
                    intent.putExtra("deviceInfo", deviceInfo);
                    // Request code 0; whatever the page returns arrives in onActivityResult and is
                    // sent to m_callbackContext.
                    this.cordova.startActivityForResult(this,intent,0);
                }
                // Returns true whether the page was started or skipped; this branch itself sends
                // no reply.
                return true;
            }else if (method.equals("goVideoView")) {
                // The intent is prepared on a pool thread, and only the activity start is posted
                // to the UI thread. An exception in this block clears isStartActivity and reports
                // an error, as in the synchronous branches.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both selected channel indexes are reset to -1, so only the channel
                            // matched below can set them.
                            CommUtils.getInstant().setGoVideoViewByPreview(false);
                            CommUtils.getInstant().setVideoAdd(false);
                            CommUtils.getInstant().setIsSelecteLiveChannel(-1);
                            CommUtils.getInstant().setIsSelectePBChannel(-1);
                            if (!MyApplication.isStartActivity){
                                MyApplication.isStartActivity = true;
                                SharedPreferences preferences3 = MyApplication.getContext().getSharedPreferences("Live_ScreenMode", MyApplication.getContext().MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = preferences3.edit();
                                editor1.putInt("screenMode",1);
                                editor1.commit();
                                SharedPreferences preferences4 = MyApplication.getContext().getSharedPreferences("pb_ScreenMode", MyApplication.getContext().MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = preferences4.edit();
                                editor2.putInt("screenMode",1);
                                editor2.commit();
                                String strDevice = args.get(1).toString();
                                String strChannel = args.get(2).toString();
                                // args[3] picks playback or live, stored in the "PlayBackVideo"
                                // preferences for the video page to read.
                                boolean isPB = args.getBoolean(3);
                                SharedPreferences preferences =MyApplication.getContext().getSharedPreferences("PlayBackVideo", MyApplication.getContext().MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("isPlayBack", isPB);
                                editor.commit();
                                DeviceInfo deviceInfo = gson.fromJson(strDevice, DeviceInfo.class);
                                // A device with type 0 or status 0 is not opened: the flag is
                                // cleared and the pool task ends without sending any reply.
                                if (deviceInfo != null && (deviceInfo.getDeviceType() == 0 || deviceInfo.getStatus() == 0 || strDevice == "" || strDevice == null)){
                                    MyApplication.isStartActivity = false;
                                    return;
                                }
                                if (deviceInfo.getChannels() == null){//设备没有通道
                                    // A device without channels gets one default channel with ID
                                    // 1, selected and online, and is listed as a single entry.
                                    DeviceInfo.Channels channels = deviceInfo.new Channels();
                                    channels.setID(1);
                                    channels.setIsSelect(true);
                                    channels.setNickName("");
                                    channels.setStatus(1);
                                    deviceInfo.setChannels(new ArrayList<DeviceInfo.Channels>());
                                    deviceInfo.getChannels().add(channels);
                                    deviceList.clear();
                                    deviceList.add(deviceInfo);
                                }else {//设备有通道
                                    deviceList.clear();
                                    List<DeviceInfo.Channels> channelsList = deviceInfo.getChannels();
                                    // Gson yields null for the JSON literal null, and in that case
                                    // every channel below is marked selected.
                                    ChannelInfo channelInfo = gson.fromJson(strChannel, ChannelInfo.class);
                                    if (channelsList != null) {
                                        // Each channel becomes its own DeviceInfo that copies the
                                        // device's fields and holds just that channel, so the page
                                        // receives one entry per channel.
                                        for (int i = 0; i < channelsList.size(); i++) {
                                            List<DeviceInfo.Channels> list = new ArrayList<DeviceInfo.Channels>();
                                            DeviceInfo device = new DeviceInfo();
                                            device.setNickName(deviceInfo.getNickName());
                                            device.setID(deviceInfo.getID());
                                            device.setUser(deviceInfo.getUser());
                                            device.setPassword(deviceInfo.getPassword());
                                            device.setNetLinkType(deviceInfo.getNetLinkType());
                                            device.setLocalPort(deviceInfo.getLocalPort());
                                            device.setAddress(deviceInfo.getAddress());
                                            device.setStatus(deviceInfo.getStatus());
                                            device.setDeviceType(deviceInfo.getDeviceType());
                                            device.setExpand(deviceInfo.getExpand());
                                            DeviceInfo.Channels channels = channelsList.get(i);
                                            if (channels != null) {
                                                DeviceInfo.Channels channel = device.new Channels();
                                                channel.setNickName(channels.getNickName());
                                                channel.setStatus(channels.getStatus());
                                                channel.setID(channels.getID());
                                                // When a channel is given, only the channel whose ID
                                                // matches it is marked selected, and its index is
                                                // saved as the live and playback selection. For
                                                // channel IDs 1, 2, 3 with channelInfo ID 2, index 1
                                                // is selected and the other two entries stay
                                                // unmarked.
                                                if (channelInfo == null) {
                                                    channel.setIsSelect(true);
                                                } else if (channelInfo != null && channels.getID() == channelInfo.getID()) {
                                                    channel.setIsSelect(true);
                                                    CommUtils.getInstant().setIsSelecteLiveChannel(i);
                                                    CommUtils.getInstant().setIsSelectePBChannel(i);
                                                }
                                                list.add(channel);
                                            } else {
                                                // A null channel still adds an entry holding null,
                                                // so the entry indexes stay lined up with the
                                                // device's channel list.
                                                list.add(null);
                                            }
                                            device.setChannels(list);
                                            deviceList.add(device);
                                        }
                                    }
                                }
                                CommUtils.getInstant().setOrgID(-1);
                                MultiLanguageUtil.init(MyApplication.getContext());
                                int languageType = MultiLanguageUtil.getInstance().getLanguageType();
                                MultiLanguageUtil.getInstance().updateLanguage(languageType);
                                // Serialized on the pool thread into a final local, because the UI
                                // runnable below runs later and deviceList is cleared right after
                                // this line.
                                final String strDeviceList = CommUtils.getInstant().getGson().toJson(deviceList);
                                deviceList.clear();
                                // Only the activity start is posted to the UI thread; everything
                                // above ran on the pool thread.
                                cordova.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent;
                                        // A type 1 device whose own reported type is 14 opens the
                                        // panda page with IPC_OR_NVR set to 1; every other device
                                        // opens MainActivity.
                                        if (deviceInfo.getDeviceType() == 1 && deviceInfo.getTypeFromDevice() == 14){
                                            intent = new Intent(cordova.getActivity(),PandaDeviceActivity.class);
                                            intent.putExtra("IPC_OR_NVR", 1);
                                        }else{
                                            intent = new Intent(cordova.getActivity(),MainActivity.class);
                                        }
                                        intent.putExtra("deviceInfo", strDeviceList);
                                        cordova.startActivityForResult(nativeSDK.this,intent,0);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            MyApplication.isStartActivity = false;
                            callbackContext.error("Bye");
                        }
                    }
                });
                return true;
            }
            else if (method.equals("goVideoView_Panda")) {
                // Unlike the other launch branches, this one returns at once while a page is
                // starting, before reading any arguments.
                if (MyApplication.isStartActivity){
                    return true;
                }
                MyApplication.isStartActivity = true;
                String strDevice = args.get(1).toString();
                String strChannel = args.get(2).toString();

                DeviceInfo deviceInfo = gson.fromJson(strDevice, DeviceInfo.class);
                // The same type and status test as goVideoView, but here the branch returns false
                // on the calling thread.
                if (deviceInfo != null && (deviceInfo.getDeviceType() == 0 || deviceInfo.getStatus() == 0 || strDevice == "" || strDevice == null)){
                    MyApplication.isStartActivity = false;
                    return false;
                }

                deviceList.clear();
                List<DeviceInfo.Channels> channelsList = deviceInfo.getChannels();
                ChannelInfo channelInfo = gson.fromJson(strChannel, ChannelInfo.class);
                if (channelsList != null) {
                    for (int i = 0; i < channelsList.size(); i++) {
                        DeviceInfo.Channels channels = channelsList.get(i);
                        // Only the matching channel is copied, or every channel when no channel is
                        // given, and each copied channel is marked selected; for channel IDs 1, 2,
                        // 3 with channelInfo ID 3, one entry with channel 3 is sent.
                        if (channelInfo == null || channelInfo.getID() == channels.getID()) {
                            List<DeviceInfo.Channels> list = new ArrayList<DeviceInfo.Channels>();
                            DeviceInfo device = new DeviceInfo();
                            device.setNickName(deviceInfo.getNickName());
                            device.setID(deviceInfo.getID());
                            device.setUser(deviceInfo.getUser());
                            device.setPassword(deviceInfo.getPassword());
                            device.setNetLinkType(deviceInfo.getNetLinkType());
                            device.setLocalPort(deviceInfo.getLocalPort());
                            device.setAddress(deviceInfo.getAddress());
                            device.setStatus(deviceInfo.getStatus());
                            device.setDeviceType(deviceInfo.getDeviceType());
                            device.setExpand(deviceInfo.getExpand());
                            if (channels != null) {
                                DeviceInfo.Channels channel = device.new Channels();
                                channel.setNickName(channels.getNickName());
                                channel.setStatus(channels.getStatus());
                                channel.setID(channels.getID());
                                channel.setIsSelect(true);
                                list.add(channel);
                            } else {
                                list.add(null);
                            }
                            device.setChannels(list);
                            deviceList.add(device);
                        }
                    }
                }

                MultiLanguageUtil.init(MyApplication.getContext());
                int languageType = MultiLanguageUtil.getInstance().getLanguageType();
                MultiLanguageUtil.getInstance().updateLanguage(languageType);
                String strDeviceList = CommUtils.getInstant().getGson().toJson(deviceList);
                deviceList.clear();
                Intent intent = new Intent(this.cordova.getActivity(),PandaDeviceActivity.class);
                intent.putExtra("deviceInfo", strDeviceList);
                // IPC_OR_NVR is 2 here, while goVideoView sends 1 for the panda page it opens.
                intent.putExtra("IPC_OR_NVR", 2);
                this.cordova.startActivityForResult(this,intent,0);
                return true;
            }
            else if (method.equals("goVideoView_Preview")){
                // The preview flag is set even when the launch is skipped; args[2] chooses the
                // panda page over MainActivity.
                CommUtils.getInstant().setGoVideoViewByPreview(true);
                if (!MyApplication.isStartActivity){
                    MyApplication.isStartActivity = true;
                    deviceList.clear();
                    String mGroupJson = args.get(1).toString();
                    boolean isPanda = args.getBoolean(2);
                    GroupGoViewInfo groupGoViewInfo = gson.fromJson(mGroupJson, GroupGoViewInfo.class);
                    List<GroupInfo> groupInfoList = groupGoViewInfo.getDevices();
                    for (int i = 0; i< groupInfoList.size(); i++) {
                        GroupInfo groupInfo = groupInfoList.get(i);
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setID(groupInfo.getID());
                        // The type, channel status and channel nickname come from the group entry;
                        // only the device nickname is taken from the "~" lookup.
                        deviceInfo.setDeviceType( groupInfo.getDeviceType());
                        // The channel ID is parsed as an integer, so a null or non-numeric ID
                        // throws, and the outer catch clears the flag and reports "Bye".
                        String otherInfoByID = deviceManager.getDeviceOtherInfoByID(groupInfo.getID(), Integer.parseInt(groupInfo.getChannelID()));
                        String[] strings = otherInfoByID.split("~");

                        deviceInfo.setNickName(strings[0]);

                        DeviceInfo.Channels channels = deviceInfo.new Channels();
                        channels.setStatus(groupInfo.getStatus());
                        channels.setNickName(groupInfo.getNickName());
                        channels.setIsSelect(true);
                        channels.setID(Integer.parseInt(groupInfo.getChannelID()));
                        List<DeviceInfo.Channels> list = new ArrayList<DeviceInfo.Channels>();
                        list.add(channels);
                        deviceInfo.setChannels(list);
                        deviceList.add(deviceInfo);
                    }
                    MultiLanguageUtil.init(MyApplication.getContext());
                    int languageType = MultiLanguageUtil.getInstance().getLanguageType();
                    MultiLanguageUtil.getInstance().updateLanguage(languageType);
                    Intent intent;
                    if (isPanda) {
                        intent = new Intent(this.cordova.getActivity(),PandaDeviceActivity.class);
                    }else {
                        intent = new Intent(this.cordova.getActivity(),MainActivity.class);
                        // In playback mode the page starts playback ten minutes before now: 1 * 10
                        // * 60 * 1000 is 600000 milliseconds subtracted from the current time.
                        if(CommUtils.getInstant().getIsPB()) {
                            intent.putExtra("alarmPBVideo", true);
                            long time = System.currentTimeMillis() - 1 * 10 * 60 * 1000;
                            // Formatted with the shared field as yyyy-MM-dd HH:mm:ss; this branch
                            // runs on the calling thread, not the pool.
                            String formatTime = simpleDateFormat.format(new Date(time));
                            intent.putExtra("alarmPBVideoTime",formatTime);
                        }
                    }

                    String deviceInfo = CommUtils.getInstant().getGson().toJson(deviceList);
                    deviceList.clear();
                    intent.putExtra("deviceInfo", deviceInfo);
                    this.cordova.startActivityForResult(this,intent,0);
                }
                return true;
            }
            else if (method.equals("goVideoView_Alarm")) {
                CommUtils.getInstant().setGoVideoViewByPreview(false);
                CommUtils.getInstant().setVideoAdd(false);
                if (!MyApplication.isStartActivity){
                    MyApplication.isStartActivity = true;
                    deviceList.clear();
                    String strAlarmData = args.get(1).toString();
                    // args[1] holds the alarm as JSON; its device ID and source ID pick the device
                    // and channel to play back.
                    AlarmInfo alarmInfo = gson.fromJson(strAlarmData, AlarmInfo.class);
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setID(alarmInfo.getDevice_id());
                    String[] strings;
                    if (CommUtils.getInstant().getIsGoVideoViewAlarm()){//告警模块传过来的而非直播列表的告警
                        // This lookup answers with "~" fields like the live-list lookup, with one
                        // more: index 4 replaces the device ID taken from the alarm.
                        String alarmDeviceInfo = deviceManager.getAlarmDeviceInfo(alarmInfo.getDevice_id(),alarmInfo.getSrc_id());
                        strings = alarmDeviceInfo.split("~");
                        deviceInfo.setID(strings[4]);
                    }else {
                        String otherInfoByID = deviceManager.getDeviceOtherInfoByID(alarmInfo.getDevice_id(), alarmInfo.getSrc_id());
                        strings = otherInfoByID.split("~");
                    }

                    // A "-1" in field 1 clears the flag and returns false, so the page learns the
                    // action was not handled.
                    if (strings[1].equals("-1")){//设备已被删除，无法进入视频界面观看回放
                        MyApplication.isStartActivity = false;
                        return false;
                    }

                    if (!strings[3].isEmpty()){
                        if (Integer.parseInt(strings[3]) == 0){
                            deviceInfo.setDeviceType(1);
                        }else {
                            deviceInfo.setDeviceType(2);
                        }
                    }
                    deviceInfo.setNickName(strings[0]);
                    DeviceInfo.Channels channels = deviceInfo.new Channels();
                    channels.setStatus(1);
                    channels.setNickName(strings[2]);
                    channels.setIsSelect(true);
                    // The channel ID is the alarm's source ID, and that channel is the only one
                    // sent to the page.
                    channels.setID(alarmInfo.getSrc_id());
                    List<DeviceInfo.Channels> list = new ArrayList<DeviceInfo.Channels>();
                    list.add(channels);
                    deviceInfo.setChannels(list);
                    deviceList.add(deviceInfo);
                    SharedPreferences preferences =MyApplication.getContext().getSharedPreferences("pb_ScreenMode", MyApplication.getContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = preferences.edit();
                    editor1.putInt("screenMode",1);
                    editor1.commit();
                    SharedPreferences preferences2 = MyApplication.getContext().getSharedPreferences("Live_ScreenMode", MyApplication.getContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = preferences2.edit();
                    editor2.putInt("screenMode",1);
                    editor2.commit();
                    // The alarm-module flag is cleared after use, so the next alarm launch goes
                    // through the live-list lookup unless the flag is set again.
                    CommUtils.getInstant().setIsGoVideoViewAlarm(false);
                    MultiLanguageUtil.init(MyApplication.getContext());
                    int languageType = MultiLanguageUtil.getInstance().getLanguageType();
                    MultiLanguageUtil.getInstance().updateLanguage(languageType);
                    Intent intent = new Intent(this.cordova.getActivity(),MainActivity.class);
                    String strDeviceList = CommUtils.getInstant().getGson().toJson(deviceList);
                    deviceList.clear();
                    intent.putExtra("deviceInfo", strDeviceList);
                    //设置回放时间
                    intent.putExtra("alarmPBVideo", true);
                    // Playback starts at the alarm's own time, not ten minutes back as in
                    // goVideoView_Preview.
                    intent.putExtra("alarmPBVideoTime",alarmInfo.getTime());
                    this.cordova.startActivityForResult(this,intent,0);
                }
                return true;
            }else if (method.equals("setUnreadToRead")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If anything in the task throws, the empty catch leaves the call
                            // without any reply.
                            int value = alarmManager.setUnreadToRead();
                            objAlarmManager.put("value", value);
                            objAlarmManager.put("result", null);
                            callbackContext.success(objAlarmManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("deleteAllAlarm")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int value = alarmManager.deleteAllAlarm();
                            objAlarmManager.put("value", value);
                            objAlarmManager.put("result", null);
                            callbackContext.success(objAlarmManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("goToScan")) {
                // mode 1 tells the permission callback to open the scanner; the scanned text later
                // arrives through onActivityResult.
                mode = 1;
                PermissionUtils.requestMultiPermissions(cordova.getActivity(), mPermissionGrant, requestPermissions);
                return true;
            } else if (method.equals("searchDevice")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // messagerSplit turns the search text into value 0 with the text, or
                            // -1 when it is empty or contains "null".
                            String strDevice = deviceManager.SearchDevice();
                            messagerSplit(objDeviceManager, strDevice);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("getUnreadNumber")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The unread count goes in "result", and "value" is always 0.
                            int unreadNumber  = alarmManager.getUnreadNumber();
                            objDeviceManager.put("value", 0);
                            objDeviceManager.put("result", unreadNumber);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            } else if (method.equals("setIsHardDecodFlag")) {
                // Stored on the calling thread and no reply is sent.
                boolean flag = args.getBoolean(1);
                SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("hardDecod", MyApplication.getContext().MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("hardDecodFlag", flag);
                editor.commit();
                return true;
            } else if (method.equals("gotoAlbum")) {
                // mode 2 opens the photo page; args[1] is an optional album mode that defaults to
                // 0 in the permission callback.
                mode = 2;
                PermissionUtils.requestMultiPermissions(cordova.getActivity(), mPermissionGrant, requestPermissions);
                return true;
            }else if (method.equals("initFaceDataBase")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strJson = args.getString(1);
                            // The image folder is set before registration, and an empty
                            // registration text is reported as -1.
                            faceDataBaseManager.setFilePath(Util.deviceFaceImage);
                            String strRet = faceDataBaseManager.registerFaceDataBase(strJson);

                            if (strRet.length() > 0) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", strRet);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("addFaceDataBase")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strJson = args.getString(1);
                            int value = faceDataBaseManager.addFaceDataBase(strJson);
                            objDeviceManager.put("value", value);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("deleteFaceDataBase")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strJson = args.getString(1);
                            int value = faceDataBaseManager.deleteFaceDataBase(strJson);

                            objDeviceManager.put("value", value);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("editFaceDataBase")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strJson = args.getString(1);
                            int value = faceDataBaseManager.modifyFaceDataBase(strJson);
                            objDeviceManager.put("value", value);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("getPersonType")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strRet = faceDataBaseManager.getPersonType();
                            if (strRet.length() > 0) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", strRet);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("getFaceAllNode")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strJson = args.getString(1);
                            String strRet = faceDataBaseManager.getFaceAllNode(strJson);
                            // The task waits half a second after the query before building its
                            // reply.
                            Thread.sleep(500);
                            if (strRet.length() >= 0 && strRet.length() != 1) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", strRet);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("getFaceByNode")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Synchronized on MyApplication.class, so two getFaceByNode tasks
                            // never run their query and reply at the same time.
                            synchronized (MyApplication.class) {
                                String strJson = args.getString(1);
                                String strRet = faceDataBaseManager.getFaceByNode (Util.faceLibraryListImgPath,strJson);
                                // The reply is read as code and data separated by "~"; only code
                                // "0" succeeds, and the text after the first "~" becomes the
                                // result. For "0~abc" the result is abc, while "1~abc" or an empty
                                // reply gives -1.
                                if (strRet.length() > 0) {
                                    String strTempRet[] = strRet.split("~");
                                    if (strTempRet[0].equals("0")) {
                                        objDeviceManager.put("value", 0);
                                        objDeviceManager.put("result", strTempRet[1]);
                                    } else {
                                        objDeviceManager.put("value", -1);
                                        objDeviceManager.put("result", null);
                                    }
                                } else {
                                    objDeviceManager.put("value", -1);
                                    objDeviceManager.put("result", null);
                                }
                                callbackContext.success(objDeviceManager);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("addNewList")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strPersonnelType = args.getString(1);
                            String strJson = args.getString(2);
                            int value = faceDataBaseManager.addFaceDataToDB(strPersonnelType, strJson);
                            // Waits half a second after adding before replying, as getFaceAllNode
                            // does.
                            Thread.sleep(500);
                            objDeviceManager.put("value", value);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("editNewList")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strPersonnelType = args.getString(1);
                            String strJson = args.getString(2);
                            int value = faceDataBaseManager.modFaceData(strPersonnelType, strJson);
                            objDeviceManager.put("value", value);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("deleteNewList")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strPersonnelType = args.getString(1);
                            int value = faceDataBaseManager.delFaceData(strPersonnelType);
                            objDeviceManager.put("value", value);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("searchDeviceFaceImg")) {//人脸搜索
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Synchronized on the application context, so one search finishes its
                        // folder reset, device query and file scan before another search starts.
                        synchronized (MyApplication.getContext()) {
                            try {
                                //开始人脸搜索
                                String startTime = args.getString(1);
                                String endTime = args.getString(2);
                                //mode为1时是重新搜索抓拍人脸  0加载更多
                                int mode = args.getInt(3);
                                File file = new File(Util.deviceFaceSearchImage);
                                // A new search empties the image folder first, so only images from
                                // this search are grouped; mode 0 keeps the folder and adds to it.
                                if (mode == 1) {
                                    if (file.exists()) {//如果重新点击搜索人脸，删除之前的人脸数据
                                        FileUtils.deleteDirectory(Util.deviceFaceSearchImage);
                                        //初始化人脸保存路径
                                        FileUtils.createDirs(Util.deviceFaceSearchImage);
                                    } else {//第一次搜索人脸时创建文件夹
                                        FileUtils.createDirs(Util.deviceFaceSearchImage);
                                    }
                                }
                                faceDataBaseManager.setDeviceFaceSearchImgPath(Util.deviceFaceSearchImage);
                                // The device search writes its images into the folder, and
                                // handleDeviceFaceImge then reads them back from disk.
                                int value = faceDataBaseManager.searchDeviceFaceImg(startTime, endTime);
                                String strRes = handleDeviceFaceImge(mode);
                                objDeviceManager.put("value", value);
                                // The result is null when no device manager page is registered or
                                // the folder is missing, while "value" still carries the search
                                // status.
                                objDeviceManager.put("result", strRes);
                                callbackContext.success(objDeviceManager);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                return true;
            }else if (method.equals("getRQ")) {
                // Runs on the calling thread; the QR image for args[1] is saved under a name taken
                // from the current millisecond count, so a count of 123 gives "123.png".
                String key = args.getString(1);

                Date date = Calendar.getInstance().getTime();
                long timestamp = date.getTime();

                RQcode.getRQcode(key, Util.RQPhotoPath, timestamp + ".png");
                objDeviceManager.put("value", 0);
                // The reply carries the full path of the new image, not its content.
                objDeviceManager.put("result", Util.RQPhotoPath + "/" + timestamp + ".png");
                callbackContext.success(objDeviceManager);
                return true;
            }else if (method.equals("getNetType")) {
                int type = NetUtils.getNetworkState(cordova.getActivity());
                // Wi-Fi is reported as result 0. Every other state is reported as 1.
                if (type == NetUtils.NETWORK_WIFI) {
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", 0);
                    callbackContext.success(objDeviceManager);
                } else {
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", 1);
                    callbackContext.success(objDeviceManager);
                }
                return true;
            } else if (method.equals("setIsShowText")) {
                // Stored on the calling thread and no reply is sent.
                boolean flag = args.getBoolean(1);

                SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("ShowText", MyApplication.getContext().MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isShowText", flag);
                editor.commit();
                return true;
            } else if (method.equals("selectImage")) {
                // mode 3 opens the photo page with args[1] as the album mode; here args[1] is
                // required, and if it is missing the callback's exception is ignored and no page
                // opens.
                mode = 3;
                PermissionUtils.requestMultiPermissions(cordova.getActivity(), mPermissionGrant, requestPermissions);
                return true;
            } else if (method.equals("readAppInfo")) {
                // The folder and the file are prepared before reading, so a first run returns
                // whatever readAppInfo gives for that file instead of failing on a missing path.
                FileUtils.createDirs(Util.appInfoFilePath);
                String appInfoFile = Util.appInfoFilePath+"/appInfoFile.json";
                FileUtils.getFile(appInfoFile);
                FileUtils.isWriteable(appInfoFile);

                String strAppInfo = deviceManager.readAppInfo(appInfoFile);
                if (strAppInfo.length() > 0) {
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", strAppInfo);
                } else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                }
                callbackContext.success(objDeviceManager);
                return true;
            } else if (method.equals("saveAppInfo")) {
                String strJSON = args.getString(1);
                String appInfoFile = Util.appInfoFilePath+"/appInfoFile.json";
                // The raw JSON is written to the file before it is parsed, so the file still
                // receives text that later fails to parse.
                deviceManager.writeAppInfo(appInfoFile, strJSON);
                AppInfo appInfo = gson.fromJson(strJSON, AppInfo.class);
                String WhetherDisplayThumbnail = appInfo.getWhetherDisplayThumbnail();
                // Any value other than exactly "false" turns thumbnails on; "False" or "no" both
                // count as true, while a missing field throws and the outer catch reports "Bye".
                deviceManager.setWhetherDisplayThumbnailFlag(WhetherDisplayThumbnail.equals("false") ? false : true);
                saveAppInfo(appInfo);
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            } else if (method.equals("isLoaded")) {
                // No reply is sent.
                MyApplication.isLoadOver = true;
                return true;
            }else if (method.equals("selectLocalImage")){
                // Same flow as gotoAlbum: mode 2 with an optional album mode in args[1].
                mode = 2;
                PermissionUtils.requestMultiPermissions(cordova.getActivity(), mPermissionGrant, requestPermissions);
                return true;
            }
            else if (method.equals("downloadUpgradeFile")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //downloadImg返回的是true 或false
                            String url = args.getString(1);
                            String downloadImgPath = args.getString(2);
                            // The file name from args[2] is joined under the upgrade folder, and
                            // isInsideFolder runs first with && so the download only starts when
                            // the resolved path stays inside that folder. A name like "../x.bin"
                            // resolves outside the folder and gives -1 without downloading.
                            String imagePath = Util.upgradePackage+"/"+downloadImgPath;
                            boolean ret = isInsideFolder(new File(Util.upgradePackage), new File(imagePath))
                                    && NetUtils.downloadImg(url,imagePath);
                            if (ret) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", imagePath);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        callbackContext.success(objDeviceManager);
                    }
                });
                return true;
            }else if (method.equals("rebootDevice")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String devID = args.getString(1);
                            int chanel = args.getInt(2);
                            // args[1] is the device ID and args[2] the channel; the manager's
                            // status is passed through as the value.
                            int ret = deviceManager.rebootDevice(devID,chanel);
                            objDeviceManager.put("value", ret);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("resetDevice")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String devID = args.getString(1);
                            int chanel = args.getInt(2);
                            int ret = deviceManager.resetDevice(devID,chanel);
                            objDeviceManager.put("value", ret);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("setUpgradeFlag")){
                String deviceID = args.getString(1);
                // Only 1 sets the flag; every other number clears it.
                boolean flag = args.getInt(2)==1?true:false;
                deviceManager.setUpgradeFlag(deviceID,flag);
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            }else if (method.equals("getUpgradeFileList")){
                // On success the result is the list text exactly as the manager returns it.
                String list = deviceManager.getUpgradeFileList();
                if (list.length()>0){
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", list);
                }else {//当前没有升级包
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                }
                callbackContext.success(objDeviceManager);
                return true;
            }else if (method.equals("deleteLocalUpgradeFile")){
                String data = args.getString(1);
                File file = new File(data);
                // Only a file that exists and resolves inside the upgrade folder is deleted; the
                // outcome of delete is not checked, so such a file is always reported as 0.
                if (file.exists() && isInsideFolder(new File(Util.upgradePackage), file)){
                    file.delete();
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", null);
                    callbackContext.success(objDeviceManager);
                }else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                    callbackContext.success(objDeviceManager);
                }
                return true;
            }
            else if (method.equals("getUpgradeP2PPort")){
                String devID = args.getString(1);
                int port = deviceManager.getUpgradeP2PPort(devID);
                // -1 from the manager means no port; it is then sent in both "value" and "result".
                if (port!=-1){
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", port);
                }else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", -1);
                }
                callbackContext.success(objDeviceManager);
                return true;
            }
            else if (method.equals("deleteUpgradeP2PPort")){
                String devID = args.getString(1);
                int port = args.getInt(2);
                deviceManager.deleteUpgradeP2PPort(devID,port);
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            }else if (method.equals("getHttpPort")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String devID = args.getString(1);
                            int chanel = args.getInt(2);
                            int port = deviceManager.getHttpPort(devID,chanel);
                            // Both 0 and -1 from the manager count as no port.
                            if (port != 0&&port!=-1){
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", port);
                            }else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("getWebSocketPort")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String devID = args.getString(1);
                            int chanel = args.getInt(2);
                            int type = args.getInt(3);
                            int port = deviceManager.getWebSocketPort(devID,chanel,type);
                            // Same rule as getHttpPort; args[3] is passed as the port type.
                            if (port != 0&&port!=-1){
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", port);
                            }else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("appPlatformLogin")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String mJson = args.getString(1);
                            String mGroupJson = args.getString(2);
                            boolean deviceWriteFlag = args.getBoolean(3);
                            boolean groupWriteFlag = args.getBoolean(4);

                            // User type 3 marks a platform login, and args[5] is passed as the
                            // account type.
                            m_nUserType = 3;
                            limitsManager.setUserType( m_nUserType );
                            limitsManager.setAccType(args.getInt(5));

                            //停止运行线程、关闭所有设备
                            if (alarmManager!=null){
                                alarmManager.stopAlarmStatusThread();
                            }
                            if (deviceManager!=null){
                                deviceManager.stopDeviceStatusThread();
                                deviceManager.closeAllDevice();
                            }

                            // ret1 ends up as the status of the last write performed: with both
                            // flags set, the limits write replaces the device write's status. If
                            // neither write runs, it stays 0.
                            int ret1 =0;
                            if (deviceWriteFlag) {
                                if(mJson==null)mJson="";
                                ret1 = deviceManager.saveAppPlatformFile(Util.appPlatformDeviceInfoFilePath, Util.appPlatformGroupInfoFilePath, mJson);
                            }
                            if (groupWriteFlag){
                                if (mGroupJson==null)mGroupJson="";
                                ret1 = limitsManager.writeLimits(Util.appPlatformLimitsInfoFilePath, mGroupJson);
                            }
                            // Account type 1 skips reading limits; any other type reads them only
                            // when the last write returned 0, for example a failed device write of
                            // -1 followed by a limits write of 0 still reads them.
                            if (ret1 == 0&& args.getInt(5)!=1){
                                limitsManager.readLimits( Util.appPlatformLimitsInfoFilePath);
                            }
                            // The device manager is registered against the platform device file
                            // instead of the local DeviceList.json, while the deleted-device list
                            // stays local.
                            deviceManager.registerDeleteDeviceInfo(Util.devicePath+"/DeleteDeviceList.json");

                            String result=deviceManager.RegisterDeviceManagerInfo(Util.appPlatformDeviceInfoFilePath,Util.deviceChannaleIconPath1,
                                    Util.alarmDeviceFilePath+"/AlarmDevice.db",Util.AlarmImgPath);
                            deviceManager.setUpgradeFilePath(Util.upgradePackage);
                            if (result.length()>0){
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", result);
                            }else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);

                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("getAppPlatformGroupInfo")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // args[2] true empties the sub-user group file first; args[1] equal to
                            // 1 then loads the platform group file, and any other value loads the
                            // sub-user file.
                            if (args.getBoolean(2)){
                                GroupManager.getInstance().clearGroupList(Util.appPlatformSubUserGroupFilePath);
                            }
                            String str;
                            if (args.getInt(1) != 1) {
                                str = GroupManager.getInstance().registerGroupManagerInfo(Util.appPlatformSubUserGroupFilePath);
                            }else {
                                str = GroupManager.getInstance().registerGroupManagerInfo(Util.appPlatformGroupInfoFilePath);
                            }
                            if (str.length() > 0) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", str);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("getLocalDeviceNumber")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int deviceNumber = deviceManager.getLocalDeviceNumber(Util.devicePath+"/DeviceList.json");
                            objDeviceManager.put("value", 0);
                            // The count is sent as a string in "result".
                            objDeviceManager.put("result", deviceNumber + "");
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("getBase64LocalDeviceGroup")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String str;
                            String deviceJson,groupJson;
                            // 1 selects the local device and group files; any other value selects
                            // the platform files.
                            if (args.getInt(1) == 1) {
                                 deviceJson = Util.devicePath+"/DeviceList.json";
                                 groupJson = Util.groupPath+"/GroupJson.json";
                            }else {
                                 deviceJson = Util.appPlatformDeviceInfoFilePath;
                                 groupJson = Util.appPlatformGroupInfoFilePath;
                            }

                            str = deviceManager.getBase64LocalDeviceGroup(deviceJson, groupJson);
                            if (str.length() > 0) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", str);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("updateLocalDeviceGroupToAppPlatformFile")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String deviceJson = Util.devicePath+"/DeviceList.json";
                            String groupJson = Util.groupPath+"/GroupJson.json";
                            // The local device and group files are copied into the platform files.
                            // Threads stop and devices close only when that copy returns 0, but
                            // the platform file is registered either way.
                            int result = deviceManager.writeLocalDeviceGroupToAppPlatformFile(deviceJson,groupJson, Util.appPlatformDeviceInfoFilePath, Util.appPlatformGroupInfoFilePath);
                            if (result == 0){
                                if (alarmManager!=null){
                                    alarmManager.stopAlarmStatusThread();
                                }
                                if (deviceManager!=null){
                                    deviceManager.stopDeviceStatusThread();
                                    deviceManager.closeAllDevice();
                                }
                            }
                            String str=deviceManager.RegisterDeviceManagerInfo(Util.appPlatformDeviceInfoFilePath, Util.deviceChannaleIconPath1,
                                    Util.alarmDeviceFilePath+"/AlarmDevice.db",Util.AlarmImgPath);
                            deviceManager.setUpgradeFilePath(Util.upgradePackage);
                            if (str.length() > 0) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", str);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("saveAppPlatformFile")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int result=0;
                            // Only args[1] equal to 1 writes args[2] into the platform files;
                            // otherwise result stays 0, so the restart and registration still run.
                            if (args.getInt(1) == 1) {
                                String deviceAppPlatformJson = args.getString(2);
                                result = deviceManager.saveAppPlatformFile(Util.appPlatformDeviceInfoFilePath,Util.appPlatformGroupInfoFilePath,deviceAppPlatformJson);
                            }
                            if (result == 0){
                                if (alarmManager!=null){
                                    alarmManager.stopAlarmStatusThread();
                                }
                                if (deviceManager!=null){
                                    deviceManager.stopDeviceStatusThread();
                                    deviceManager.closeAllDevice();
                                }
                            }
                            String str=deviceManager.RegisterDeviceManagerInfo(Util.appPlatformDeviceInfoFilePath, Util.deviceChannaleIconPath1,
                                    Util.alarmDeviceFilePath+"/AlarmDevice.db",Util.AlarmImgPath);
                            deviceManager.setUpgradeFilePath(Util.upgradePackage);
                            if (str.length() > 0) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", str);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }else if (method.equals("savePlatformLimitsFile")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String str = args.getString(1);
                            // The limits manager's status goes straight into "value".
                            int result = limitsManager.writeLimits(Util.appPlatformLimitsInfoFilePath,str);
                            objDeviceManager.put("value", result);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("getDeviceHasLimit")){
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String deviceID = args.getString(1);
                        int channel = args.getInt(2);
                        int right = args.getInt(3);
                        // args[3] is the right being asked about, and the manager's answer is
                        // returned as the value.
                        int result = limitsManager.getDeviceHasLimit(deviceID,channel,right);
                        objDeviceManager.put("value", result);
                        objDeviceManager.put("result", null);
                        callbackContext.success(objDeviceManager);
                    } catch (Exception e) {
                    }
                }
            });
            return true;
            }else if (method.equals("getUserHasDefaultLimit")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int right = args.getInt(1);
                            int result = limitsManager.getUserHasDefaultLimit(right);
                            objDeviceManager.put("value", result);
                            objDeviceManager.put("result", null);
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("saveImageToPhotoAlbum")){
                String path = args.getString(1);
                // Broadcasts a media-scan request for the given path so the system gallery indexes
                // that file where it is; the file is not moved or copied.
                MyApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            }else if (method.equals("setAlarmShock")){
                Vibrator vibrator = (Vibrator) cordova.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // Pattern values are milliseconds, alternating wait and vibrate; -1 as the repeat
                // index plays the pattern once.
                long[] pattern = { 100, 400, 100, 400 };   // 停止 开启 停止 开启
                vibrator.vibrate(pattern,-1);
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            }
            else if (method.equals("deleteDeviceOfGroupID")){
                try {
                    String groupID = args.getString(1);
                    String deviceID = args.getString(2);
                    int channel = args.getInt(3);
                    // 0 from the manager is reported as 0; any other status is reported as -1.
                    int result = deviceManager.deleteDeviceOfGroupID(groupID,deviceID,channel);
                    if (result == 0){
                        objDeviceManager.put("value", 0);
                        objDeviceManager.put("result", null);
                    }else {
                        objDeviceManager.put("value", -1);
                        objDeviceManager.put("result", null);
                    }
                    callbackContext.success(objDeviceManager);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (method.equals("getAppPlatformDeviceNumber")){
                // Runs on the calling thread; the count is sent as a string.
                int number = deviceManager.getAppPlatformDeviceNumber(Util.appPlatformDeviceInfoFilePath);
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", String.valueOf(number));
                callbackContext.success(objDeviceManager);
            }
            else if (method.equals("updateAppPlatformFileToLocalDeviceGroup")){
               // Copies the platform files into the local device and group files, the reverse of
               // updateLocalDeviceGroupToAppPlatformFile; devices are not restarted here.
               int value = deviceManager.writeAppPlatformFileToLocalDeviceGroup(Util.appPlatformDeviceInfoFilePath,Util.appPlatformGroupInfoFilePath,
                        Util.devicePath+"/DeviceList.json",Util.groupPath+"/GroupJson.json");

                if (value == 0){
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", null);
                }else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                }
               callbackContext.success(objDeviceManager);
            }
            else if (method.equals("stopFaceDataBase")){
                // Replies 0 on the calling thread without checking anything from the manager.
                faceDataBaseManager.stopFaceDataBase();
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            } else if (method.equals("deleteFaceSearchImage")){
                faceDataBaseManager.deleteFaceSearchImage();
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            } else if(method.equals("get_disk_alarm_para")){
                String strJson = args.getString(1);
                int channel = args.getInt(2);
                // args[2] is the channel; an empty answer is reported as -1.
                String strRet = deviceManager.getDiskAlarmPara(strJson, channel);
                if (strRet.length() > 0) {
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", strRet);
                } else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                }
                callbackContext.success(objDeviceManager);
                return true;
            }
            else if (method.equals("set_disk_alarm_para")){
                String strJson = args.getString(1);
                String strJson2 = args.getString(2);
                // Any non-zero status from the manager is reported as -1.
                int value = deviceManager.setDiskAlarmPara(strJson, strJson2);

                if (value == 0) {
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", null);
                } else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                }
                callbackContext.success(objDeviceManager);
                return true;
            }
            else if (method.equals("get_mot_param")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strJson = args.getString(1);
                            // An empty answer is reported as -1.
                            String strRet = deviceManager.getMotParam(strJson);
                            if (strRet.length() > 0) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", strRet);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("set_mot_param")){
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strJson = args.getString(1);
                            String strJson2 = args.getString(2);
                            int value = deviceManager.setMotParam(strJson, strJson2);
                            if (value == 0) {
                                objDeviceManager.put("value", 0);
                                // On success the result is strResult, the registration text from
                                // the last initDeviceManager call, not anything returned by
                                // setMotParam.
                                objDeviceManager.put("result", strResult);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            }
            else if (method.equals("get_blind_param")){
                String source = args.getString(1);
                String msgId = args.getString(2);
                String strRet = "";
                int nissued = args.getInt(3);
                // When args[3] is not 1, the masks come from args[4] and are converted here; when
                // it is 1, they are fetched with getBlindParam using the message ID in args[2].
                if (nissued != 1) {
                    String str = args.getString(4);
                    JSONObject json = new JSONObject(str);
                    JSONArray jsonData = json.getJSONArray("data");
                    JSONObject privacyMasks = new JSONObject();
                    JSONArray chnData = new JSONArray();
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject json2 = new JSONObject();
                        JSONObject jsonTemp = jsonData.getJSONObject(i);
                        int areaid = jsonTemp.getInt("areaid");
                        boolean enable = jsonTemp.getBoolean("enable");
                        int type = jsonTemp.getInt("type");
                        String name = jsonTemp.getString("name");
                        String mirror = jsonTemp.getString("mirror");
                        int red = jsonTemp.getInt("red");
                        int green = jsonTemp.getInt("green");
                        int blue = jsonTemp.getInt("blue");
                        int alpha = jsonTemp.getInt("alpha");
                        int topx = jsonTemp.getInt("topx");
                        int topy = jsonTemp.getInt("topy");
                        int width = jsonTemp.getInt("width");
                        int height = jsonTemp.getInt("height");
                        // Every converted mask is assigned channel 1 regardless of which channel
                        // it came from.
                        json2.put("chnid", 1);
                        json2.put("areaid", areaid);
                        // The boolean enable flag is sent as 1 or 0.
                        json2.put("enable", enable ? 1 : 0);
                        // An empty name becomes the localized privacy mask label followed by the
                        // area ID, so area 2 gets that label with "2" appended.
                        if (name.length() == 0) {
                            name = UIUtils.getString(R.string.TK_PrivacyMasking) + areaid;
                        }
                        json2.put("name", name);
                        try {
                            // Mirror text is turned into an integer; an empty string gives 0, "1"
                            // gives 1, and text that does not parse such as "on" also gives 0.
                            json2.put("mirror", mirror.length() == 0 ? 0 : Integer.parseInt(mirror));
                        } catch (Exception e) {
                            json2.put("mirror", 0);
                        }
                        json2.put("type", type);
                        json2.put("red", red);
                        json2.put("green", green);
                        json2.put("blue", blue);
                        json2.put("alpha", alpha);
                        json2.put("topx", topx);
                        json2.put("topy", topy);
                        json2.put("width", width);
                        json2.put("height", height);
                        chnData.put(json2);
                    }
                    privacyMasks.put("chnData",chnData);
                    // Local masks open the page with channel 1 and type 2, and the reply 0 is sent
                    // right away; the page's own answer comes later through onActivityResult.
                    gotoRegionConfActivity(args, source, privacyMasks.toString(), false,1, 2);
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", null);
                    callbackContext.success(objDeviceManager);
                    return true;
                }else {
                    // This branch runs only when nissued is 1, so the page below opens on channel
                    // 1 with type 1.
                    strRet = deviceManager.getBlindParam(msgId, nissued);
                }
                try {
                    // An empty fetch reports -1 and opens no page.
                    if (strRet.length() > 0) {
                        gotoRegionConfActivity(args, source, strRet, false, nissued, 1);
                        objDeviceManager.put("value", 0);
                        objDeviceManager.put("result", null);
                    } else {
                        objDeviceManager.put("value", -1);
                        objDeviceManager.put("result", null);
                    }
                    callbackContext.success(objDeviceManager);
                } catch (Exception e) {
                }
                return true;
            }else if (method.equals("changePrivacyMaskingResult")) {
                int curAreaid = args.getInt(1);
                int enableState = args.getInt(2);

                // The change is forwarded to the first open region page, if one is open; the reply
                // is 0 either way.
                ArrayList<RegionConfActivity> regionConfActivities = RegionConfActivityManager.getInstance().getRegionConfActivityList();
                int count = regionConfActivities.size();
                if(count > 0) {
                    regionConfActivities.get(0).changePrivacyMaskingResult(curAreaid, enableState);
                }
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            } else if (method.equals("RegionConfigure")) {
                // Opens the region page in motion-area mode. args[1] is the device, args[2] to
                // args[4] are read inside gotoRegionConfActivity as area data and grid size, and
                // args[5] is the channel. No immediate reply is sent.
                gotoRegionConfActivity(args, args.getString(1),"", true,args.getInt(5),1);
                return true;
            } else if (method.equals("getDevInfo")) {
                String devid = args.getString(1);
                int ch = args.getInt(2);
                // args[2] is the channel; an empty answer is reported as -1.
                String strRet = deviceManager.getIPCDevParam(devid, ch);
                if (strRet.length() > 0) {
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", strRet);
                } else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                }
                callbackContext.success(objDeviceManager);
                return true;
            } else if (method.equals("setDevInfo")) {
                String source = args.getString(1);
                String msgId = args.getString(2);
                int ch = args.getInt(3);
                // args[1] is the source, args[2] the message ID and args[3] the channel; any
                // non-zero status is reported as -1.
                int ret = deviceManager.setIPCDev(source, msgId, ch);
                if (ret == 0) {
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", null);
                } else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                }
                callbackContext.success(objDeviceManager);
                return true;

            }else if (method.equals("getBase64PassWd")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String devid = args.getString(1);
                            // An empty answer is reported as -1.
                            String strRet = deviceManager.getBase64PassWd(devid);
                            if (strRet.length() > 0) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", strRet);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            } else if (method.equals("getIsFaceDevice")) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String devid = args.getString(1);
                            int ret = deviceManager.getIsFaceDevice(devid);
                            // -1 means the lookup failed; any other number is returned as the
                            // result.
                            if (ret != -1) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", ret);
                            } else {
                                objDeviceManager.put("value", -1);
                                objDeviceManager.put("result", null);
                            }
                            callbackContext.success(objDeviceManager);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            } else if (method.equals("OperatorPrivilegeUser")) {
                String devid = args.getString(1);
                String username = args.getString(2);
                // Runs on the calling thread; an empty answer is reported as -1.
                String strRet = deviceManager.OperatorPrivilegeUser(devid, username);
                if (strRet.length() > 0) {
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", strRet);
                } else {
                    objDeviceManager.put("value", -1);
                    objDeviceManager.put("result", null);
                }
                callbackContext.success(objDeviceManager);
                return true;
            } else if (method.equals("showAlarmPrompt")) {
                String title = args.getString(1);
                String body = args.getString(2);
                String pushData = args.getString(3);

                // A stored flag of 0 returns false with no reply. A flag never saved reads as -1,
                // so prompts still show until the user turns them off.
                SharedPreferences preferences =MyApplication.getContext().getSharedPreferences("AlarmNotif", MyApplication.getContext().MODE_PRIVATE);
                int AlarmNotifyFlag = preferences.getInt("AlarmNotifyFlag", -1);
                if(AlarmNotifyFlag ==0) {
                    return false;
                }
                ArrayList<MainActivity> mainActivities = MainActivityManager.getInstance().getMainActivityList();
                ArrayList<PandaDeviceActivity> pandaDeviceActivities = PandaDeviceActivityManager.getInstance().getPandaDeviceActivityList();
                int mainActivitiesSize = mainActivities.size();
                int pandaDeviceActivitiesSize = pandaDeviceActivities.size();
                // The prompt goes to the first open MainActivity and the first open panda page; if
                // both are open, both show it. No reply is sent.
                if (mainActivitiesSize != 0) {
                    MainActivity mainActivity = mainActivities.get(0);
                    mainActivity.showPAopuwindow(title, body, pushData);
                }
                if (pandaDeviceActivitiesSize != 0){
                    PandaDeviceActivity pandaDeviceActivity = pandaDeviceActivities.get(0);
                    pandaDeviceActivity.showPAopuwindow(title, body, pushData);
                }
                return true;
            }

            else if (method.equals("goPhotos")) {
                // Opens the album page with request code 0 and sends no reply here.
                Intent intent = new Intent(this.cordova.getActivity(), SunellAlbumActivity.class);
                this.cordova.startActivityForResult(this, intent, 0);
                return true;
            }else if (method.equals("setCloseFlag")) {
                String account = args.getString(1);
                // args[1] is the account passed to the manager; the reply is always 0.
                deviceManager.setCloseFlag(account);
                objDeviceManager.put("value", 0);
                objDeviceManager.put("result", null);
                callbackContext.success(objDeviceManager);
                return true;
            }

            else {
                // Every other method name, including unknown ones, goes to sendSDKResult, which
                // replies later through mHandler.
                sendSDKResult(args, callbackContext, objDeviceManager);
                return true;
            }
        } catch (Exception e) {
            // Clearing the flag lets a later launch run, because an exception in a launch branch
            // would otherwise leave it set.
            MyApplication.isStartActivity = false;
            callbackContext.error("Bye");
        }
        return super.execute(action, args, callbackContext);

    }
    /**
     * Opens the region setup page for one channel, showing either motion areas or privacy masks.
     * Guarded by isStartActivity like the video views. An exception clears isStartActivity and
     * sends no reply.
     */
    private void gotoRegionConfActivity( JSONArray args,
            String mdeviceInfo, String privacyMasking, boolean isMoveAlarm,int channelID,int m_type) throws JSONException {
        try {
            if (!MyApplication.isStartActivity) {
                // Stays 1 when the device has no channels or no channel matches channelID.
                int selectChannelID = 1;
                MyApplication.isStartActivity = true;
                DeviceInfo deviceInfo = gson.fromJson(mdeviceInfo, DeviceInfo.class);
                // A device with type 0 or status 0 clears the flag and returns; nothing is
                // launched and no reply is sent.
                if (deviceInfo != null && (deviceInfo.getDeviceType() == 0 || deviceInfo.getStatus() == 0 || mdeviceInfo == "" || mdeviceInfo == null)){
                    MyApplication.isStartActivity = false;
                    return;
                }
                if (deviceInfo.getChannels() == null){//设备没有通道
                    // Like goVideoView, a device without channels gets one default channel with ID
                    // 1.
                    DeviceInfo.Channels channels = deviceInfo.new Channels();
                    channels.setID(1);
                    channels.setIsSelect(true);
                    channels.setNickName("");
                    channels.setStatus(1);
                    deviceInfo.setChannels(new ArrayList<DeviceInfo.Channels>());
                    deviceInfo.getChannels().add(channels);
                    deviceList.clear();
                    deviceList.add(deviceInfo);
                }else {//设备有通道
                    deviceList.clear();
                    List<DeviceInfo.Channels> channelsList = deviceInfo.getChannels();
                    for (int i = 0; i < channelsList.size(); i++) {
                        DeviceInfo.Channels channels = channelsList.get(i);
                        // Only the channel whose ID equals channelID is kept. For channel IDs 1 to
                        // 4 and channelID 3, one entry holding channel 3 is sent and
                        // selectChannelID becomes 3. With no match, an empty list is sent and the
                        // channel stays 1.
                        if (channelID == channels.getID()) {
                            List<DeviceInfo.Channels> list = new ArrayList<DeviceInfo.Channels>();

                            DeviceInfo device = new DeviceInfo();
                            device.setNickName(deviceInfo.getNickName());
                            device.setID(deviceInfo.getID());
                            device.setUser(deviceInfo.getUser());
                            device.setPassword(deviceInfo.getPassword());
                            device.setNetLinkType(deviceInfo.getNetLinkType());
                            device.setLocalPort(deviceInfo.getLocalPort());
                            device.setAddress(deviceInfo.getAddress());
                            device.setStatus(deviceInfo.getStatus());
                            device.setDeviceType(deviceInfo.getDeviceType());
                            device.setExpand(deviceInfo.getExpand());

                            DeviceInfo.Channels channel = device.new Channels();
                            channel.setNickName(channels.getNickName());
                            channel.setStatus(channels.getStatus());
                            channel.setID(channels.getID());
                            selectChannelID = channels.getID();
                            list.add(channel);
                            device.setChannels(list);
                            deviceList.add(device);
                        }
                    }
                }

                CommUtils.getInstant().setOrgID(-1);
                MultiLanguageUtil.init(MyApplication.getContext());
                int languageType = MultiLanguageUtil.getInstance().getLanguageType();
                MultiLanguageUtil.getInstance().updateLanguage(languageType);
                String strDeviceList = CommUtils.getInstant().getGson().toJson(deviceList);
                deviceList.clear();
                Intent intent = new Intent(this.cordova.getActivity(), RegionConfActivity.class);
                if (isMoveAlarm) {//移动侦测
                    // Motion mode reads the area data from args[2] and the grid width and height
                    // from args[3] and args[4] of the original call.
                    String strAlarmData = args.get(2).toString();
                    int mWidthNum = args.getInt(3);
                    int mHighNum = args.getInt(4);

                    intent.putExtra("widthnum", mWidthNum);
                    intent.putExtra("highnum", mHighNum);
                    intent.putExtra("areadata", strAlarmData);
                }else {//隐私遮蔽
                    // Privacy mode passes the mask JSON, the device ID and the type: 1 for masks
                    // fetched from the device, 2 for masks converted from args[4].
                    intent.putExtra("privacyMasking", privacyMasking);
                    intent.putExtra("deviceId", deviceInfo.getID());
                    intent.putExtra("type", m_type);
                }

                intent.putExtra("channelId", selectChannelID);
                intent.putExtra("isMoveAlarm", isMoveAlarm);
                intent.putExtra("deviceInfo", strDeviceList);

                // Request code 0; the area data or mask result comes back through
                // onActivityResult.
                this.cordova.startActivityForResult(this, intent, 0);
            }
        } catch (Exception e) {
            MyApplication.isStartActivity = false;
        }
    }

    /**
     * Copies the settings of a parsed AppInfo into the preference files other pages read, then
     * applies its language and user type. Each flag string counts as true unless it equals "false"
     * exactly. A missing string throws NullPointerException, which the caller's catch handles:
     * execute reports "Bye" and sendSDKResult sends an empty reply.
     */
    private void saveAppInfo(AppInfo appInfo) {
        //视频遮盖显示还是隐藏
        String videoBottomBarText = appInfo.getVideoBottomBarText();
        boolean isShowText = videoBottomBarText.equals("false") ? false : true;

        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("ShowText", MyApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isShowText", isShowText);
        editor.commit();

        //是否启用硬解码
        String appIsIsHardDecod = appInfo.getIsHardDecod();
        boolean isIsHardDecod = appIsIsHardDecod.equals("false") ? false : true;

        SharedPreferences preferences2 = MyApplication.getContext().getSharedPreferences("hardDecod", MyApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor1 = preferences2.edit();
        editor1.putBoolean("hardDecodFlag", isIsHardDecod);
        editor1.commit();

        String appNotify = appInfo.getAlarmNotify().getAppNotify();
        boolean isappNotify;
        // Unlike the other flags, this one tests endsWith, so any text ending in "false" turns
        // in-app alarm notices off.
        if (appNotify.endsWith("false")){
            isappNotify = false;
        }else {
            isappNotify = true;
        }

        //布防-SharedPreferences-start
        SharedPreferences preferences3 = MyApplication.getContext().getSharedPreferences("AlarmNotif", MyApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor2 = preferences3.edit();
        editor2.putInt("AlarmNotifyFlag", isappNotify?1:0);
        // The push flag works the other way from the others: only exactly "true" gives 1, and any
        // other text gives 0.
        editor2.putInt("AlarmPushFlag", appInfo.getAlarmNotify().getApnsPush().equals("true") ? 1 : 0);
        editor2.commit();
        //布防-SharedPreferences-end

        //视频流量显示还是隐藏
        String videoFlowShow = appInfo.getVideoFlowShow();
        boolean isShowVideoFlow = videoFlowShow.equals("false") ? false : true;
        SharedPreferences preferences5 = MyApplication.getContext().getSharedPreferences("VideoFlow", MyApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor5 = preferences5.edit();
        editor5.putBoolean("videoFlowShow", isShowVideoFlow);
        editor5.commit();

        //指纹识别是否开启
        String isOpenFingerprint = appInfo.getOpenAuthID();
        boolean isOpenAuthID = isOpenFingerprint.equals("false") ? false : true;
        SharedPreferences preferences6 = MyApplication.getContext().getSharedPreferences("Fingerprint", MyApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor6 = preferences6.edit();
        editor6.putBoolean("isOpenFingerprint",isOpenAuthID);
        editor6.commit();

        CommUtils.getInstant().setBackgroundPushAudio( appInfo.getBackgroundPushAudio());

        int languageID = appInfo.getCurrentLanguage();
        MultiLanguageUtil.init(MyApplication.getContext());
        // The language ID is applied as given; the default of 3 for an ID of 0 is applied only in
        // initAppInfo, after this call.
        MultiLanguageUtil.getInstance().updateLanguage(languageID);
        // 赋值用户的权限字段
        m_nUserType = appInfo.getUserType();
        limitsManager.setUserType( m_nUserType);
    }

    /**
     * Fills the usual reply pair from a text result. Non-empty text without the substring "null"
     * gives value 0 and the text itself. Null, empty text or any text containing "null" gives -1,
     * so a JSON answer such as {"a":null} is also reported as -1.
     */
    private void messagerSplit(JSONObject objDeviceManager, String str) throws JSONException {
        if (str != null && str.length() > 0 && !str.contains("null")) {
            objDeviceManager.put("value", 0);
            objDeviceManager.put("result", str);
        } else {
            objDeviceManager.put("value", -1);
            objDeviceManager.put("result", null);
        }
    }
    /**
     * Set just before a permission request and read later by the permission callback: 1 opens the
     * scanner, 2 the photo page with an optional album mode, 3 the photo page with a required
     * album mode.
     */
    private int mode = 0;
    /**
     * Scratch list used by each launch branch and gotoRegionConfActivity; it is emptied after
     * serializing, so it holds nothing between launches.
     */
    ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    /**
     * Runs the remaining methods on a pool thread and posts the filled reply, paired with the
     * caller's own context, to mHandler. A method name not listed here fills nothing and so gets
     * an empty object back.
     */
    private void sendSDKResult(JSONArray args, CallbackContext callbackContext, JSONObject objDeviceManager) throws JSONException {
        String method = args.get(0).toString();
        cordova.getThreadPool().execute(new Runnable() {
            // Counts pending answers during addDevice polling; it belongs to this Runnable, so
            // every call starts again from 0.
            int i = 0;
            @Override
            public void run() {
                try {
                    if (method.equals("addDevice")) {
                        String strJson = args.get(1).toString();
                        // addDevice returns "deviceID~code". A reply without a "~" throws at
                        // strData[1], and the handler then posts an empty reply.
                        String[] strData = deviceManager.addDevice(strJson).split("~");
                        String code = strData[1];//请求结果码
                        String deviceID = strData[0];//设备id
                        int value = 0;
                        if (deviceID != "" && deviceID != null && code != "" && code != null) {
                            // Code 0 starts polling once per second. 0 means online and succeeds,
                            // -2 means still pending, and any other status is returned as the
                            // value. Ten pending answers in a row give -1 after about ten seconds;
                            // for example -2, -2, 0 succeeds after two waits.
                            if (Integer.parseInt(code) == 0) {
                                while (true) {
                                    value = deviceManager.JudgeAddDeviceIsOnline(strJson);
                                    if (value == 0) {
                                        objDeviceManager.put("value", 0);
                                        objDeviceManager.put("result", strData[0]);
                                        break;
                                    } else if (value != -2) {
                                        objDeviceManager.put("value", value);
                                        objDeviceManager.put("result", strData[0]);
                                        break;
                                    } else {
                                        Thread.sleep(1000);
                                        i++;
                                        if (i == 10) {//连续返回10次-2返回-1，跳出循环
                                            objDeviceManager.put("value", -1);
                                            objDeviceManager.put("result", strData[0]);
                                            break;
                                        }
                                    }
                                }
                            } else if ( Integer.parseInt(code) == 3) {
                                objDeviceManager.put("value", 0);
                                objDeviceManager.put("result", strData[0]);
                            } else {
                                // Any other code is returned as the value with a null result.
                                objDeviceManager.put("value", Integer.parseInt(code));
                                objDeviceManager.put("result", null);
                            }
                        } else {
                            return;
                        }
                    }
                    else if (method.equals("getWIFIList")) {
                        String strJson = args.getString(1);
                        int source = args.getInt(2);
                        String strTemp = deviceManager.getWIFIList(strJson, source);
                        // The answer is read as data and code separated by "~"; code 0 sends the
                        // data, and any other code gives -1.
                        String[] strData = strTemp.split("~");
                        int ret = Integer.parseInt(strData[1]);
                        if (ret == 0) {
                            objDeviceManager.put("value", 0);
                            objDeviceManager.put("result", strData[0]);
                        } else {
                            objDeviceManager.put("value", -1);
                            objDeviceManager.put("result", null);
                        }
                    } else if (method.equals("getWIFIAddr")) {
                        String strWIFI = deviceManager.getWIFIAddr();
                        // An empty address is reported as -1.
                        if (strWIFI.length() > 0) {
                            objDeviceManager.put("value", 0);
                            objDeviceManager.put("result", strWIFI);
                        } else {
                            objDeviceManager.put("value", -1);
                            objDeviceManager.put("result", null);
                        }
                    } else if (method.equals("addDeviceAgain")) {
                        String strJson = args.get(1).toString();
                        // Adds again without polling: the add code becomes the value and the
                        // device ID the result, for example "D1~3" gives value 3 and result D1.
                        String[] strData = deviceManager.addDevice(strJson).split("~");
                        String strTempCode = strData[1];//请求结果码
                        String strTempDevID = strData[0];//设备id
                        if (strTempDevID != "" && strTempDevID != null && strTempCode != "" && strTempCode != null) {
                            objDeviceManager.put("value", Integer.parseInt(strData[1]));
                            objDeviceManager.put("result", strData[0]);
                        } else {
                            return;
                        }
                    } else if (method.equals("modifyDevice")) {
                        String strJson = args.get(1).toString();
                        // The manager's status is passed through as the value.
                        int value = deviceManager.Modify(strJson);
                        objDeviceManager.put("value", value);
                        objDeviceManager.put("result", null);
                    } else if (method.equals("deleteDevice")) {
                        String json = args.get(1).toString();
                        int ret = deviceManager.DeleteDevice(json);
                        objDeviceManager.put("value", ret);
                        objDeviceManager.put("result", null);
                    }
                    else if (method.equals("getAlarmSearchFromDevice")) {
                        String id = args.get(1).toString();
                        int value = args.getInt(2);
                        String beginTime = args.get(3).toString();
                        String endTime = args.get(4).toString();
                        int page = args.getInt(5);
                        // args[1] is the device ID, args[2] a number passed through, args[3] and
                        // args[4] the time range and args[5] the page; messagerSplit builds the
                        // reply.
                        String strJSON = alarmManager.getAlarmSearchFromDevice(id, value, beginTime, endTime, page);
                        messagerSplit(objDeviceManager, strJSON);
                    } else if (method.equals("getRecentAlarmFromDB")) {
                        String strDeviceID = args.get(1).toString();
                        int value = args.getInt(2);
                        String str = alarmManager.getRecentAlarmFromDB(strDeviceID,value);
                        messagerSplit(objDeviceManager, str);
                    } else if (method.equals("searchImage")) {
                        // Assigns the shared field here, which is what later lets deleteImage find
                        // the same manager.
                        photoVideoManager = PhotoVideoManager.getInstance();
                        int value = args.getInt(1);
                        List<Imagevideo> list = null;
                        // 1 lists all buckets, 2 lists images only and 3 lists videos only. Any
                        // other value leaves the reply empty.
                        switch (value){
                            case 1:
                                list = photoVideoManager.getAllBucketList();
                                getTmgVideoList(objDeviceManager, list);
                                break;
                            case 2:
                                list = photoVideoManager.getImgBucketList();
                                getTmgVideoList(objDeviceManager, list);
                                break;
                            case 3:
                                list = photoVideoManager.getVideoBucketList();
                                getTmgVideoList(objDeviceManager, list);
                                break;
                        }
                    }else if (method.equals("deleteImage")){
                        boolean flag  = false;
                        String strJson = args.get(1).toString();
                        // args[1] is a JSON array text split by hand: the part between [" and "]
                        // is cut out and then split on ",". For ["/a.jpg","/b.mp4"] the paths are
                        // /a.jpg and /b.mp4. An empty array has no [" and throws, which leads to
                        // an empty reply.
                        String[] sourceStrArray = strJson.split("\\[\"")[1].split("\"\\]");
                        String[] paths;
                        if (strJson.contains("\",\"")) {
                            paths = sourceStrArray[0].split("\",\"");
                        }else {
                            paths = new String[]{sourceStrArray[0]};
                        }
                    // photoVideoManager is only assigned by a prior searchImage call. Without one,
                    // this line throws, and the handler sends an empty reply.
                    flag = photoVideoManager.deleteImgVideo(paths);
                    // true from the manager gives 0 and false gives -1.
                    objDeviceManager.put("value", flag?0:-1);
                    objDeviceManager.put("result", null);
                }else if (method.equals("setAlarmNotifyFlag")) {
                        // args[1] sets the push flag and args[2] the in-app notice flag read by
                        // showAlarmPrompt; no reply fields are set, so the page receives an empty
                        // object.
                        boolean flagAlarm = args.getBoolean(1);
                        boolean flagAppRev = args.getBoolean(2);

                        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("AlarmNotif", MyApplication.getContext().MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("AlarmNotifyFlag", flagAppRev ? 1 : 0);
                        editor.putInt("AlarmPushFlag", flagAlarm ? 1 : 0);
                        editor.commit();
                }else if (method.equals("setAlarmInfoShow")) {
                    int orderId = args.getInt(1);
                    String deviceid= args.getString(2);
                    int isOpen= args.getInt(3);
                    // args[1] is an order ID, args[2] the device ID and args[3] an open flag; the
                    // manager's status is passed through.
                    int value= deviceManager.setAlarmInfoShow(orderId,deviceid,isOpen);
                    objDeviceManager.put("value", value);
                    objDeviceManager.put("result", null);
                }else if (method.equals("setDeviceAPPPush")) {
                        String account = args.getString(1);
                        int pushID = args.getInt(2);
                        // args[1] is the account and args[2] the push ID; the manager's status is
                        // passed through.
                        int value = deviceManager.setDeviceAPPPush(account, pushID);
                        objDeviceManager.put("value", value);
                        objDeviceManager.put("result", null);
                    }
                    else if (method.equals("initAppInfo")) {
                        String strAppInfo = args.getString(1);
                        // Parses the settings, pushes the thumbnail flag to CommUtils and stores
                        // everything through saveAppInfo before reading the version and app label
                        // for the reply.
                        AppInfo appInfo = gson.fromJson(strAppInfo, AppInfo.class);
                        String WhetherDisplayThumbnail = appInfo.getWhetherDisplayThumbnail();
                        boolean whetherDisplayThumbnailFlag = WhetherDisplayThumbnail.equals("false") ? false : true;
                        CommUtils.getInstant().setWhetherDisplayThumbnailFlag(whetherDisplayThumbnailFlag);
                        //设置语言类型
                        int languageID = appInfo.getCurrentLanguage();
                        saveAppInfo(appInfo);
                        PackageManager manager = MyApplication.getContext().getPackageManager();
                        // Version and label come from the installed package; a lookup failure
                        // throws and is caught below, so the page receives an empty reply.
                        PackageInfo info = manager.getPackageInfo(cordova.getActivity().getPackageName(), 0);
                        final String version = info.versionName;
                        Resources resources = MyApplication.getContext().getResources();
                        String appname= resources.getString(info.applicationInfo.labelRes);

                        if (languageID==0) {
                            // 未设置语言时使用默认语言类型
                            languageID = 3;
                        }
                        MultiLanguageUtil.init(MyApplication.getContext());
                        MultiLanguageUtil.getInstance().updateLanguage(languageID);
                        // Posts "language" on the default EventBus so subscribed pages can react
                        // to the new language.
                        EventBus.getDefault().post("language");
                        MultiLanguageUtil.getInstance().getLanguageLocale();

                        // Stored under the key "LanguageType", while changeLanguage writes the key
                        // "LanguageID" in the same file.
                        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("LanguageType", MyApplication.getContext().MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("LanguageType", languageID);
                        editor.commit();
                        // The SSL prompt texts are stored again in the language just applied.
                        changeSSLLanguage();
                        // The result is a JSON string with the language, version, app name, device
                        // name and the screenshot and alarm image folders; the alarm folder
                        // carries a trailing separator.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("languageID", languageID);
                            json.put("version", version);
                            json.put("appname", appname);
                            json.put("phoneName", Build.DEVICE);
                            json.put("ScreenshotPath", Util.deviceChannaleIconPath );
                            json.put("alarmImgPath", Util.AlarmImgPath + "/");
                            objDeviceManager.put("value", 0);
                            objDeviceManager.put("result", json.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (method.equals("changeLanguage")) {
                        MultiLanguageUtil.init(MyApplication.getContext());
                        // Applies the ID from args[1] as given, with no default for 0, posts
                        // "changeLanguage" on EventBus and replies 0.
                        int languageID = args.getInt(1);
                        MultiLanguageUtil.getInstance().updateLanguage(languageID);
                        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("LanguageType", MyApplication.getContext().MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("LanguageID", languageID);
                        editor.commit();
                        EventBus.getDefault().post("changeLanguage");
                        changeSSLLanguage();
                        objDeviceManager.put("value", 0);
                        objDeviceManager.put("result", null);
                    }
                    else if (method.equals("setWIFI")) {
                        String devid = args.getString(1);
                        int source = args.getInt(2);
                        String strJson = args.getString(3);
                        // args[1] is the device, args[2] the source and args[3] the settings JSON;
                        // the status is passed through.
                        int ret = deviceManager.setWIFIParam(devid, source, strJson);
                        objDeviceManager.put("value", ret);
                        objDeviceManager.put("result", null);
                    } else if (method.equals("modifyDevicePassword")) {
                        String devid = args.getString(1);
                        String strJson = args.getString(2);
                        // args[1] is the device and args[2] the JSON; the status is passed
                        // through.
                        int ret = deviceManager.modifyDevicePassword(devid, strJson);
                        objDeviceManager.put("value", ret);
                        objDeviceManager.put("result", null);
                    }

                    else if (method.equals("getSSID")) {
                        // When not on Wi-Fi, the reply is -1 and no SSID is read.
                        if (isWifiConnect() == true) {
                            WifiManager wifiManager = (WifiManager) MyApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            String SSID = wifiInfo.getSSID();
                            // WifiInfo.getSSID wraps a decodable name in double quotes, and the
                            // first and last characters are cut off here. For example, "\"Lab\""
                            // becomes "Lab". An SSID shorter than two characters would throw, and
                            // the handler would send an empty reply.
                            String ssidTemp = SSID.substring(1, SSID.length() - 1); // 获得SSID
                            objDeviceManager.put("value", 0);
                            objDeviceManager.put("result", ssidTemp);
                        } else {
                            objDeviceManager.put("value", -1);
                            objDeviceManager.put("result", null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every path except the early returns in addDevice and addDeviceAgain reaches this
                // post. A method that sets no fields, or one that throws, therefore replies with
                // an empty object.
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = 0;
                // Pairing the reply with this call's own context means each answer reaches its own
                // caller, even when several pool tasks finish out of order.
                msg.obj = Pair.create(callbackContext, objDeviceManager);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Checks whether file lies strictly under base after both are resolved to canonical paths,
     * which removes ".." steps and follows links. The separator added to the prefix keeps a
     * sibling such as "up2" from matching "up", and base itself does not count as inside. For base
     * /d/up, the path /d/up/../x resolves to /d/x and is rejected.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Stores the localized SSL prompt, Cancel and OK texts in the "TK_SSL" preferences, so
     * anything reading them there gets the current language; both initAppInfo and changeLanguage
     * call it after switching languages.
     */
    private void changeSSLLanguage() {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("TK_SSL", MyApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String str_SSL = UIUtils.getString(R.string.TK_SSL);
        String str_cancel = UIUtils.getString(R.string.TK_Cancel);
        String str_continue = UIUtils.getString(R.string.TK_OK);
        editor.putString("SSL", str_SSL);
        editor.putString("cancel", str_cancel);
        editor.putString("continue", str_continue);
        editor.commit();
    }

    /**
     * Asks the ConnectivityManager for the Wi-Fi network's info and reports whether it is
     * connected; getSSID calls it on a pool thread.
     */
    public boolean isWifiConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Same newest-first bubble sort as handleDeviceFaceImge, with its own formatter as there, since
     * pool threads can sort at the same time. A pair whose date cannot be parsed stays in place.
     */
    private void getTmgVideoList(JSONObject objDeviceManager, List<Imagevideo> list) throws ParseException, JSONException {
                            // The formatter parses yyyy-MM-dd from each group's date text.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            //将集合数据排成倒序
                            for (int i = 1; i < list.size(); i++) {
                                for (int j = 0; j < list.size() - i; j++) {
                                    try {
                                        Date date1 = sdf.parse(list.get(j).getDate());
                                        Date date2 = sdf.parse(list.get(j+1).getDate());
                                        if (date1.getTime() < date2.getTime()) {
                                            Imagevideo imagevideo = list.get(j);
                                            list.set(j,list.get(j+1));
                                            list.set(j+1,imagevideo);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            // Serialized with the plugin's own Gson; the value is always 0, even
                            // for an empty list. A null list throws at list.size() instead, and
                            // sendSDKResult then sends an empty reply.
                            String listJson = gson.toJson(list);
                            objDeviceManager.put("value", 0);
                            objDeviceManager.put("result", listJson);
    }

    /**
     * A Handler built without a Looper binds to the thread that created this plugin object, and
     * handleMessage runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            // Only what 0 is used, posted by sendSDKResult and by result code 3 in
            // onActivityResult; other messages are ignored.
            if (message.what == 0) {
                // The message carries the context of the call it answers, with its reply.
                Pair<CallbackContext, JSONObject> reply = (Pair<CallbackContext, JSONObject>) message.obj;
                reply.first.success(reply.second);
            }
        }
    };


    /**
     * Called by PermissionUtils once the camera permission is granted. It reads mode and m_args at
     * that moment, not as they were when the request was made. The scanner uses request code 1 and
     * the photo page code 4, and any exception here is ignored, so no page opens and no reply is
     * sent.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            try {
                if (mode == 1) {
                    Intent intent = new Intent(nativeSDK.this.cordova.getActivity(), CaptureActivity.class);
                    nativeSDK.this.cordova.startActivityForResult(nativeSDK.this, intent, 1);

                } else if (mode == 2) {
                    int albumMode = 0 ;
                    try{
                        // A missing or non-numeric args[1] leaves the album mode at 0.
                        albumMode = m_args.getInt(1);
                    }catch (Exception ignored){}
                    try {
                        Intent photoIntent = new Intent(nativeSDK.this.cordova.getActivity(), PhotoActivity.class);
                        photoIntent.putExtra("mode", albumMode);
                        nativeSDK.this.cordova.startActivityForResult(nativeSDK.this, photoIntent, 4);
                    }catch (Exception ignored){}
                }else if (mode == 3) {
                    // Read outside the inner try, so a missing args[1] throws to the outer catch
                    // and the photo page never opens.
                    int albumMode = m_args.getInt(1);
                    try {

                        Intent photoIntent = new Intent(nativeSDK.this.cordova.getActivity(), PhotoActivity.class);
                        photoIntent.putExtra("mode", albumMode);
                        nativeSDK.this.cordova.startActivityForResult(nativeSDK.this, photoIntent, 4);
                    }catch (Exception ignored){}
                }
            }catch (Exception ignored){}
        }
    };

    /**
     * Chooses by resultCode, not requestCode, so any page started by this plugin can answer with
     * any of these codes. Replies go to m_callbackContext, the context of the latest call other
     * than showAlarmPrompt. A result code not listed here sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        JSONObject jsonObj = new JSONObject();
        switch (resultCode) {
            case CaptureActivity.RESULT_SCANNED:
                Bundle bundle = intent.getExtras();
                // The scanner returns its text under "UUIDStringResult", which is sent as the
                // result with value 0.
                String strUUID = bundle.getString("UUIDStringResult");
                try {
                    jsonObj.put("value", 0);
                    jsonObj.put("result", strUUID);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Code 2 answers value 0 with a null result.
            case 2:
                try {
                    jsonObj.put("value", 0);
                    jsonObj.put("result", null);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                String devices = intent.getStringExtra("devicesList");
                // A missing or empty device list sends no reply at all.
                if (devices == null || devices.equals("")) {
                    return;
                }
                try {
                    // This case uses the field created in initialize and posts through mHandler,
                    // while every other case here calls success directly.
                    objDeviceManager.put("value", 0);
                    objDeviceManager.put("result", devices);
                    msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 0;
                    msg.obj = Pair.create(m_callbackContext, objDeviceManager);
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PhotoActivity.RESULT_PHOTO:
                String photPath = intent.getStringExtra("photoPath");
                // A missing or empty photo path sends no reply.
                if (photPath == null || photPath.equals("")) {
                    return;
                }
                try {
                    jsonObj.put("value", 0);
                    jsonObj.put("result", photPath);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    String currentDeviceId = intent.getStringExtra("currentDeviceId");
                    // Codes 5 to 8 map to values 1 to 4 with the page's current device ID as the
                    // result; code 7, for example, answers value 3.
                    jsonObj.put("value", 1);
                    jsonObj.put("result", currentDeviceId);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    String currentDeviceId = intent.getStringExtra("currentDeviceId");
                    jsonObj.put("value", 2);
                    jsonObj.put("result", currentDeviceId);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    String currentDeviceId = intent.getStringExtra("currentDeviceId");
                    jsonObj.put("value", 3);
                    jsonObj.put("result", currentDeviceId);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    String currentDeviceId = intent.getStringExtra("currentDeviceId");
                    jsonObj.put("value", 4);
                    jsonObj.put("result", currentDeviceId);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    // Code 9 answers value 5 with a null result.
                    jsonObj.put("value", 5);
                    jsonObj.put("result", null);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RegionConfActivity.RESULT_AREA_DATA:
                try {
                    // The area data text from the region page is sent as the result with value 0.
                    String areaData = intent.getStringExtra("areadata");
                    jsonObj.put("value", 0);
                    jsonObj.put("result", areaData);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RegionConfActivity.RESULT_PRIVACY_MASKING:
                try {
                    // The privacy mask result carries no data, only value 0.
                    jsonObj.put("value", 0);
                    jsonObj.put("result", null);
                    m_callbackContext.success(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                // Code 12 sends no reply; it asks the first open device manager page to save its
                // guide video flag and does nothing when none is open.
                ArrayList<DeviceManagerActivity> deviceManagerActivities = DeviceActivityManager.getInstance().getDeviceManagerActivityList();
                if (deviceManagerActivities == null || deviceManagerActivities.size() == 0) {
                    return;
                }
                deviceManagerActivities.get(0).saveGuideVideoFlag();
                break;
        }
    }
}
