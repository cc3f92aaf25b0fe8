/*
 * Stand-in for the vendor's native device SDK (a JNI library that can't be had here): the alarm
 * database (SQLite at the path RegisterDeviceManagerInfo is given) and the alarm subscriptions that the
 * status thread keeps with each online device.
 */
package com.ru17.satview.nativeFuntion;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AlarmManager {
    private static SQLiteDatabase db;
    private static String imageDir;
    /** The open subscription of each device, by ID. */
    private static final Map<String, Socket> subscriptions = new HashMap<>();
    /** "deviceID/kind" of the alarm kinds turned off. */
    private static final Set<String> hidden = new HashSet<>();

    static synchronized void open(String path, String imgDir) {
        imageDir = imgDir;
        if (db != null && db.getPath().equals(path) && new File(path).exists()) {
            return;
        }
        if (db != null) {
            db.close();
        }
        new File(path).getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT, src_id INTEGER, "
                + "time TEXT, type INTEGER, img TEXT, unread INTEGER)");
    }

    private static synchronized SQLiteDatabase db() {
        return db;
    }

    static void show(String deviceID, int kind, boolean open) {
        synchronized (hidden) {
            if (open) {
                hidden.remove(deviceID + "/" + kind);
            } else {
                hidden.add(deviceID + "/" + kind);
            }
        }
    }

    /** Subscribes to the device's alarms unless a subscription is open already or it is no longer listed. */
    static void watch(JSONObject device) {
        String id = device.optString("ID");
        synchronized (subscriptions) {
            if (subscriptions.containsKey(id) || Sdk.find(id) == null) {
                return;
            }
            try {
                Socket socket = Sdk.connect(device);
                socket.setSoTimeout(0);
                subscriptions.put(id, socket);
                DeviceManager.daemon(() -> listen(id, device, socket));
            } catch (IOException ignored) {
            }
        }
    }

    private static void listen(String id, JSONObject device, Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            new PrintWriter(socket.getOutputStream(), true).println(Sdk.request(device, "subscribe"));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject alarm = new JSONObject(line).optJSONObject("alarm");
                if (alarm != null) {
                    store(id, alarm);
                }
            }
        } catch (IOException | JSONException ignored) {
        } finally {
            synchronized (subscriptions) {
                subscriptions.remove(id, socket);
            }
        }
    }

    /** Stores a pushed alarm as unread, with its image in the alarm image folder, unless its kind is off. */
    private static void store(String id, JSONObject alarm) {
        int kind = alarm.optInt("type");
        synchronized (hidden) {
            if (hidden.contains(id + "/" + kind)) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("device_id", id);
        values.put("src_id", alarm.optInt("src_id"));
        values.put("time", alarm.optString("time"));
        values.put("type", kind);
        values.put("unread", 1);
        String image = alarm.optString("img");
        if (!image.isEmpty() && imageDir != null) {
            File file = new File(imageDir, id + "_" + alarm.optInt("src_id") + "_" + alarm.optString("time").replaceAll("\\D", "") + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(image, Base64.DEFAULT));
                values.put("img", file.getAbsolutePath());
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        SQLiteDatabase database = db();
        if (database != null) {
            database.insert("alarm", null, values);
        }
    }

    /** Ends the device's alarm subscription, once it is deleted. */
    static void unwatch(String id) {
        synchronized (subscriptions) {
            Socket socket = subscriptions.remove(id);
            if (socket != null) {
                DeviceManager.closeQuietly(socket);
            }
        }
    }

    public void stopAlarmStatusThread() {
        synchronized (subscriptions) {
            for (Socket socket : subscriptions.values()) {
                DeviceManager.closeQuietly(socket);
            }
            subscriptions.clear();
        }
    }

    public int getUnreadNumber() {
        SQLiteDatabase database = db();
        if (database == null) {
            return 0;
        }
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM alarm WHERE unread = ?", new String[]{"1"})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public int setUnreadToRead() {
        SQLiteDatabase database = db();
        if (database == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        database.update("alarm", values, "unread = ?", new String[]{"1"});
        return 0;
    }

    public int deleteAllAlarm() {
        SQLiteDatabase database = db();
        if (database == null) {
            return -1;
        }
        database.delete("alarm", null, null);
        return 0;
    }

    /** The device's newest alarms first, at most count, as AlarmInfo JSON. */
    public String getRecentAlarmFromDB(String deviceID, int count) {
        SQLiteDatabase database = db();
        JSONArray list = new JSONArray();
        if (database == null) {
            return list.toString();
        }
        try (Cursor cursor = database.rawQuery("SELECT device_id, src_id, time FROM alarm WHERE device_id = ? "
                + "ORDER BY time DESC, _id DESC LIMIT ?", new String[]{deviceID, String.valueOf(count)})) {
            while (cursor.moveToNext()) {
                list.put(new JSONObject().put("device_id", cursor.getString(0)).put("src_id", cursor.getInt(1)).put("time", cursor.getString(2)));
            }
        } catch (JSONException e) {
            return "";
        }
        return list.toString();
    }

    /**
     * The device's logged alarms of the kind (0: every kind) from begin to end, page by page, each naming
     * the device by the ID asked for; "" when it can't be reached.
     */
    public String getAlarmSearchFromDevice(String id, int type, String beginTime, String endTime, int page) {
        String data = Sdk.data(Sdk.ask(id, "alarms", "Type", type, "Begin", beginTime, "End", endTime, "Page", page));
        if (data.isEmpty()) {
            return data;
        }
        String listID = Sdk.idOf(id);
        try {
            JSONArray alarms = new JSONArray(data);
            for (int i = 0; i < alarms.length(); i++) {
                alarms.getJSONObject(i).put("device_id", listID);
            }
            return alarms.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
