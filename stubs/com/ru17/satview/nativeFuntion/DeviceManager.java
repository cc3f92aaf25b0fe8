/*
 * Stand-in for the vendor's native device SDK (a JNI library that can't be had here): the device list
 * and its files, the status thread, search, parameters and ports, done for real against devices reached
 * over TCP at Address:LocalPort (see standin.StandInDevice).
 */
package com.ru17.satview.nativeFuntion;

import android.app.AppGlobals;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DeviceManager {
    /** Bean keys whose values are numbers. */
    private static final List<String> NUMBER_KEYS = Arrays.asList("NetLinkType", "LocalPort", "Status", "DeviceType", "TypeFromDevice");
    private static final int SEARCH_WAIT = 1500;
    private static final Map<Integer, ServerSocket> relays = new HashMap<>();
    private static final Set<String> upgrading = new HashSet<>();
    private static String deleteListPath;
    private static String upgradePath;
    private static String platformGroupPath;
    private static String phoneUUID;
    private static String videoQualityPath;
    private static boolean displayThumbnail;
    private static Thread statusThread;

    /** Turns the old XML device list (device elements whose attributes are the bean keys) into the JSON list. */
    public void setXmltoJson(String jsonPath, String xmlPath) {
        if (!new File(xmlPath).isFile()) {
            return;
        }
        JSONArray list = new JSONArray();
        try (FileReader reader = new FileReader(xmlPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("device")) {
                    JSONObject device = new JSONObject();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String key = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        device.put(key, NUMBER_KEYS.contains(key) ? Integer.parseInt(value) : value);
                    }
                    list.put(device);
                }
            }
        } catch (Exception e) {
            return;
        }
        Sdk.write(jsonPath, list.toString());
    }

    public void setVideoQualityFilePath(String path) {
        videoQualityPath = path;
    }

    public void registerDeleteDeviceInfo(String path) {
        deleteListPath = path;
    }

    public void setPhoneUUID(String uuid) {
        phoneUUID = uuid;
    }

    public void setWhetherDisplayThumbnailFlag(boolean flag) {
        displayThumbnail = flag;
    }

    /**
     * Loads the device list, tries one login to each device, and starts the status thread. Answers the
     * list with each device's Status. A platform device file brings back the group file it was paired with.
     */
    public String RegisterDeviceManagerInfo(String listPath, String iconDir, String alarmDb, String alarmImgDir) {
        Sdk.load(listPath);
        String groupPath = Sdk.read(listPath + ".group");
        if (!groupPath.isEmpty()) {
            platformGroupPath = groupPath;
        }
        AlarmManager.open(alarmDb, alarmImgDir);
        for (JSONObject device : snapshot()) {
            login(device);
        }
        Sdk.save();
        startStatusThread();
        return Sdk.listJson();
    }

    private static List<JSONObject> snapshot() {
        synchronized (Sdk.devices) {
            return new ArrayList<>(Sdk.devices);
        }
    }

    /**
     * One login try: sets the record's Status and, when the device let it in, takes the device's
     * DeviceType, TypeFromDevice and Channels; answers the device's reply.
     */
    private static JSONObject login(JSONObject device) {
        JSONObject reply = Sdk.call(device, Sdk.request(device, "login"));
        boolean loggedIn = Sdk.code(reply) == 0;
        try {
            device.put("Status", loggedIn ? 1 : 0);
            JSONObject data = loggedIn ? reply.optJSONObject("data") : null;
            if (data != null) {
                device.put("DeviceType", data.optInt("DeviceType")).put("TypeFromDevice", data.optInt("TypeFromDevice"))
                        .put("Channels", data.optJSONArray("Channels"));
            }
        } catch (JSONException ignored) {
        }
        return reply;
    }

    private static synchronized void startStatusThread() {
        if (statusThread != null) {
            return;
        }
        int interval = Integer.getInteger("satview.status.interval", 5000);
        statusThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (JSONObject device : snapshot()) {
                    boolean skip;
                    synchronized (upgrading) {
                        skip = upgrading.contains(device.optString("ID"));
                    }
                    if (!skip && Sdk.code(login(device)) == 0) {
                        AlarmManager.watch(device);
                    }
                }
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "device status");
        statusThread.setDaemon(true);
        statusThread.start();
    }

    public void stopDeviceStatusThread() {
        synchronized (DeviceManager.class) {
            if (statusThread != null) {
                statusThread.interrupt();
                statusThread = null;
            }
        }
    }

    /** Closes every open port relay. */
    public void closeAllDevice() {
        synchronized (relays) {
            for (ServerSocket relay : relays.values()) {
                closeQuietly(relay);
            }
            relays.clear();
        }
    }

    static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** The devices that answer the UDP probe, as a JSON list. */
    public String SearchDevice() {
        String address = System.getProperty("satview.search.address", "255.255.255.255");
        int port = Integer.getInteger("satview.search.port", 9018);
        Map<String, JSONObject> found = new HashMap<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] probe = "{\"cmd\":\"search\"}".getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(address), port));
            long deadline = System.currentTimeMillis() + SEARCH_WAIT;
            byte[] buffer = new byte[4096];
            while (System.currentTimeMillis() < deadline) {
                socket.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                    JSONObject device = new JSONObject(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
                    device.put("Address", answer.getAddress().getHostAddress());
                    found.put(device.optString("ID"), device);
                } catch (SocketTimeoutException e) {
                    break;
                } catch (JSONException ignored) {
                }
            }
        } catch (IOException e) {
            return new JSONArray().toString();
        }
        return new JSONArray(found.values()).toString();
    }

    /**
     * Adds the device to the list: "ID~0" (a new ID when the JSON has none), "ID~3" when the same ID or
     * Address and LocalPort is listed already, "~-1" for JSON that can't be read.
     */
    public String addDevice(String json) {
        JSONObject device;
        try {
            device = new JSONObject(json);
        } catch (JSONException e) {
            return "~-1";
        }
        synchronized (Sdk.devices) {
            JSONObject listed = findListed(device);
            if (listed != null) {
                return listed.optString("ID") + "~3";
            }
            try {
                if (device.optString("ID").isEmpty()) {
                    device.put("ID", UUID.randomUUID().toString());
                }
                device.put("Status", 0);
            } catch (JSONException e) {
                return "~-1";
            }
            Sdk.devices.add(device);
            Sdk.save();
            return device.optString("ID") + "~0";
        }
    }

    /** The listed device with the same ID, or else the same Address and LocalPort; an empty address matches none. */
    private static JSONObject findListed(JSONObject device) {
        String id = device.optString("ID");
        String address = device.optString("Address");
        synchronized (Sdk.devices) {
            for (JSONObject record : Sdk.devices) {
                boolean sameId = !id.isEmpty() && id.equals(record.optString("ID"));
                boolean sameAddress = !address.isEmpty() && address.equals(record.optString("Address"))
                        && record.optInt("LocalPort") == device.optInt("LocalPort");
                if (sameId || sameAddress) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Logs in to an added device: 0 when it did (the record takes the device's type and channels, as at
     * every login), -2 while it can't be reached, the device's code otherwise.
     */
    public int JudgeAddDeviceIsOnline(String json) {
        JSONObject record;
        try {
            record = findListed(new JSONObject(json));
        } catch (JSONException e) {
            return -1;
        }
        if (record == null) {
            return -1;
        }
        JSONObject reply = login(record);
        if (reply == null) {
            return -2;
        }
        if (Sdk.code(reply) != 0) {
            return Sdk.code(reply);
        }
        Sdk.save();
        return 0;
    }

    /** Replaces the listed device's fields with those of the JSON, found by its ID: 0, or -1. */
    public int Modify(String json) {
        try {
            JSONObject changes = new JSONObject(json);
            JSONObject record = Sdk.find(json);
            if (record == null) {
                return -1;
            }
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                record.put(key, changes.get(key));
            }
        } catch (JSONException e) {
            return -1;
        }
        Sdk.save();
        return 0;
    }

    /**
     * Removes the device from the list, ends its alarm subscription and appends it to the delete list: 0,
     * or -1 when it isn't listed.
     */
    public int DeleteDevice(String json) {
        JSONObject record = Sdk.find(json);
        if (record == null) {
            return -1;
        }
        synchronized (Sdk.devices) {
            Sdk.devices.remove(record);
        }
        AlarmManager.unwatch(record.optString("ID"));
        Sdk.save();
        if (deleteListPath != null) {
            JSONArray deleted = Sdk.readArray(deleteListPath);
            Sdk.write(deleteListPath, (deleted == null ? new JSONArray() : deleted).put(record).toString());
        }
        return 0;
    }

    public int getLocalDeviceNumber(String path) {
        JSONArray list = Sdk.readArray(path);
        return list == null ? 0 : list.length();
    }

    /** "nick~Status~channelNick~kind~ID", kind 0 for an IPC and 1 for an NVR; "~-1" for no such device. */
    public String getDeviceOtherInfoByID(String id, int channel) {
        JSONObject record = Sdk.find(id);
        if (record == null) {
            return "~-1";
        }
        String channelNick = "";
        JSONArray channels = record.optJSONArray("Channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject item = channels.optJSONObject(i);
            if (item != null && item.optInt("ID") == channel) {
                channelNick = item.optString("NickName");
            }
        }
        int type = record.optInt("DeviceType");
        String kind = type == 1 ? "0" : type == 2 ? "1" : "";
        return record.optString("NickName") + "~" + record.optInt("Status") + "~" + channelNick + "~" + kind + "~" + record.optString("ID");
    }

    public String getAlarmDeviceInfo(String id, int channel) {
        return getDeviceOtherInfoByID(id, channel);
    }

    private static String getParam(String device, int channel, String key) {
        return Sdk.data(Sdk.ask(device, "get", "Channel", channel, "Key", key));
    }

    private static int setParam(String device, int channel, String key, String value) {
        return Sdk.code(Sdk.ask(device, "set", "Channel", channel, "Key", key, "Value", value));
    }

    /** The channel that a JSON argument names in its chnid, 1 when it names none. */
    private static int channelOf(String json) {
        try {
            return new JSONObject(json).optInt("chnid", 1);
        } catch (JSONException e) {
            return 1;
        }
    }

    public String getDiskAlarmPara(String device, int channel) {
        return getParam(device, channel, "DiskAlarm");
    }

    public int setDiskAlarmPara(String device, String value) {
        return setParam(device, channelOf(value), "DiskAlarm", value);
    }

    public String getMotParam(String device) {
        return getParam(device, channelOf(device), "MotParam");
    }

    public int setMotParam(String device, String value) {
        return setParam(device, channelOf(value), "MotParam", value);
    }

    /** The privacy masks the device holds ({"chnData":[…]}), "" when it holds none. */
    public String getBlindParam(String device, int issued) {
        return getParam(device, 1, "PrivacyMask");
    }

    public String getIPCDevParam(String device, int channel) {
        return getParam(device, channel, "IPCDev");
    }

    public int setIPCDev(String value, String device, int channel) {
        return setParam(device, channel, "IPCDev", value);
    }

    /** "networks~code": the Wi-Fi networks the device sees. */
    public String getWIFIList(String device, int source) {
        JSONObject reply = Sdk.ask(device, "wifi", "Channel", source);
        return Sdk.data(reply) + "~" + Sdk.code(reply);
    }

    public int setWIFIParam(String device, int source, String json) {
        return setParam(device, source, "WIFI", json);
    }

    /** The phone's Wi-Fi IPv4 address, "" when it has none. */
    public String getWIFIAddr() {
        WifiManager wifi = (WifiManager) AppGlobals.getInitialApplication().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return "";
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** Gives the device the JSON's Password; the listed record takes it too when the device did. */
    public int modifyDevicePassword(String device, String json) {
        String password;
        try {
            password = new JSONObject(json).getString("Password");
        } catch (JSONException e) {
            return -1;
        }
        int code = Sdk.code(Sdk.ask(device, "password", "NewPassword", password));
        if (code == 0) {
            try {
                Sdk.find(device).put("Password", password);
            } catch (JSONException e) {
                return -1;
            }
            Sdk.save();
        }
        return code;
    }

    public int rebootDevice(String device, int channel) {
        return Sdk.code(Sdk.ask(device, "reboot", "Channel", channel));
    }

    public int resetDevice(String device, int channel) {
        return Sdk.code(Sdk.ask(device, "reset", "Channel", channel));
    }

    /** 1 when the device does faces, 0 when not, -1 when it can't be reached. */
    public int getIsFaceDevice(String device) {
        JSONObject reply = Sdk.ask(device, "login");
        return Sdk.code(reply) == 0 ? reply.optJSONObject("data").optInt("Face") : -1;
    }

    public String getBase64PassWd(String device) {
        JSONObject record = Sdk.find(device);
        String password = record == null ? "" : record.optString("Password");
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The rights the device gives the user, "" when it gives none or can't be reached. */
    public String OperatorPrivilegeUser(String device, String userName) {
        return Sdk.data(Sdk.ask(device, "privilege", "Name", userName));
    }

    /** Asks each listed device to push its alarms to the account: 0 when every one did, else -1. */
    public int setDeviceAPPPush(String account, int pushID) {
        int result = 0;
        String push = "{\"Account\":" + JSONObject.quote(account) + ",\"PushID\":" + pushID + "}";
        for (JSONObject device : snapshot()) {
            if (setParam(device.optString("ID"), 0, "AppPush", push) != 0) {
                result = -1;
            }
        }
        return result;
    }

    /** Asks each listed device to stop pushing to the account. */
    public void setCloseFlag(String account) {
        setDeviceAPPPush(account, 0);
    }

    /** While the flag is set, the status thread leaves the device alone (it restarts while upgrading). */
    public void setUpgradeFlag(String device, boolean flag) {
        synchronized (upgrading) {
            if (flag) {
                upgrading.add(Sdk.idOf(device));
            } else {
                upgrading.remove(Sdk.idOf(device));
            }
        }
    }

    public String readAppInfo(String path) {
        return Sdk.read(path);
    }

    public void writeAppInfo(String path, String json) {
        Sdk.write(path, json);
    }

    public void setUpgradeFilePath(String path) {
        upgradePath = path;
    }

    /** The absolute paths of the files in the upgrade folder as a JSON list, "" when there are none. */
    public String getUpgradeFileList() {
        File[] files = upgradePath == null ? null : new File(upgradePath).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return "";
        }
        JSONArray list = new JSONArray();
        for (File file : files) {
            list.put(file.getAbsolutePath());
        }
        return list.toString();
    }

    public int getUpgradeP2PPort(String device) {
        return relay(device);
    }

    public void deleteUpgradeP2PPort(String device, int port) {
        synchronized (relays) {
            ServerSocket relay = relays.remove(port);
            if (relay != null) {
                closeQuietly(relay);
            }
        }
    }

    public int getHttpPort(String device, int channel) {
        return relay(device);
    }

    public int getWebSocketPort(String device, int channel, int type) {
        return relay(device);
    }

    /** Opens a relay on 127.0.0.1 to the device's port and answers its port, -1 for an unknown device. */
    private static int relay(String device) {
        JSONObject record = Sdk.find(device);
        if (record == null) {
            return -1;
        }
        try {
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            synchronized (relays) {
                relays.put(server.getLocalPort(), server);
            }
            daemon(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        if (server.isClosed()) {
                            // Accepted as the relay was closing: it relays no more.
                            closeQuietly(client);
                            return;
                        }
                        try {
                            Socket target = Sdk.connect(record);
                            target.setSoTimeout(0);
                            daemon(() -> pipe(client, target));
                            daemon(() -> pipe(target, client));
                        } catch (IOException e) {
                            closeQuietly(client);
                        }
                    } catch (IOException e) {
                        if (server.isClosed()) {
                            return;
                        }
                    }
                }
            });
            return server.getLocalPort();
        } catch (IOException e) {
            return -1;
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "sdk");
        thread.setDaemon(true);
        thread.start();
    }

    /** While a kind is off for a device, its alarms are not stored: 0, or -1 for an unknown device. */
    public int setAlarmInfoShow(int kind, String device, int isOpen) {
        if (Sdk.find(device) == null) {
            return -1;
        }
        AlarmManager.show(Sdk.idOf(device), kind, isOpen != 0);
        return 0;
    }

    // Platform account files: {"devices":[…],"groups":[…]}.

    /** Writes the account's device and group files from its JSON: 0, or -1 when it can't be read. */
    public int saveAppPlatformFile(String devicePath, String groupPath, String json) {
        pair(devicePath, groupPath);
        try {
            JSONObject files = new JSONObject(json);
            JSONArray devices = files.getJSONArray("devices");
            JSONArray groups = files.getJSONArray("groups");
            return Sdk.write(devicePath, devices.toString()) && Sdk.write(groupPath, groups.toString()) ? 0 : -1;
        } catch (JSONException e) {
            return -1;
        }
    }

    public int getAppPlatformDeviceNumber(String path) {
        return getLocalDeviceNumber(path);
    }

    /** Base64 of the account file set made of the two files, "" when one can't be read. */
    public String getBase64LocalDeviceGroup(String devicePath, String groupPath) {
        JSONArray devices = Sdk.readArray(devicePath);
        JSONArray groups = Sdk.readArray(groupPath);
        if (devices == null || groups == null) {
            return "";
        }
        String files = "{\"devices\":" + devices + ",\"groups\":" + groups + "}";
        return Base64.encodeToString(files.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public int writeLocalDeviceGroupToAppPlatformFile(String deviceFrom, String groupFrom, String deviceTo, String groupTo) {
        pair(deviceTo, groupTo);
        return copyFiles(deviceFrom, groupFrom, deviceTo, groupTo);
    }

    public int writeAppPlatformFileToLocalDeviceGroup(String deviceFrom, String groupFrom, String deviceTo, String groupTo) {
        pair(deviceFrom, groupFrom);
        return copyFiles(deviceFrom, groupFrom, deviceTo, groupTo);
    }

    /** The account's group file is the one deleteDeviceOfGroupID edits; the pairing outlives this start. */
    private static void pair(String devicePath, String groupPath) {
        platformGroupPath = groupPath;
        Sdk.write(devicePath + ".group", groupPath);
    }

    private static int copyFiles(String deviceFrom, String groupFrom, String deviceTo, String groupTo) {
        JSONArray devices = Sdk.readArray(deviceFrom);
        JSONArray groups = Sdk.readArray(groupFrom);
        if (devices == null || groups == null) {
            return -1;
        }
        return Sdk.write(deviceTo, devices.toString()) && Sdk.write(groupTo, groups.toString()) ? 0 : -1;
    }

    /** Takes the device's channel out of that group of the platform group file: 0, or -1 when it isn't there. */
    public int deleteDeviceOfGroupID(String groupID, String deviceID, int channel) {
        JSONArray groups = platformGroupPath == null ? null : Sdk.readArray(platformGroupPath);
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            JSONArray members = group == null ? null : group.optJSONArray("Devices");
            if (members == null || !group.optString("ID").equals(groupID)) {
                continue;
            }
            for (int j = 0; j < members.length(); j++) {
                JSONObject member = members.optJSONObject(j);
                if (member != null && member.optString("ID").equals(deviceID) && member.optString("ChannelID").equals(String.valueOf(channel))) {
                    members.remove(j);
                    return Sdk.write(platformGroupPath, groups.toString()) ? 0 : -1;
                }
            }
        }
        return -1;
    }
}
