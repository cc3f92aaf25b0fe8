/*
 * Stand-in for the vendor's native device SDK (a JNI library that can't be had here): the user's rights.
 * A local user (type 1) and a main account (type 1) have every right; a platform sub-user has those of
 * the limits file: {"DefaultLimits":[right…],"DeviceLimits":[{"ID","Channel","Limits":[right…]}…]}.
 */
package com.ru17.satview.nativeFuntion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitsManager {
    private static int userType = 1;
    private static int accType;
    private static JSONObject limits = new JSONObject();

    public void setUserType(int type) {
        userType = type;
    }

    public void setAccType(int type) {
        accType = type;
    }

    /** Writes the limits JSON to the file: 0, or -1 when it can't be read or written. */
    public int writeLimits(String path, String json) {
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            return -1;
        }
        return Sdk.write(path, json) ? 0 : -1;
    }

    /** Loads the limits file; one that can't be read gives no rights. */
    public void readLimits(String path) {
        try {
            limits = new JSONObject(Sdk.read(path));
        } catch (JSONException e) {
            limits = new JSONObject();
        }
    }

    private static boolean allRights() {
        return userType == 1 || accType == 1;
    }

    private static int has(JSONArray rights, int right) {
        for (int i = 0; rights != null && i < rights.length(); i++) {
            if (rights.optInt(i, -1) == right) {
                return 1;
            }
        }
        return 0;
    }

    /** 1 when the user has the right on the device's channel, else 0. */
    public int getDeviceHasLimit(String deviceID, int channel, int right) {
        if (allRights()) {
            return 1;
        }
        JSONArray devices = limits.optJSONArray("DeviceLimits");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device != null && device.optString("ID").equals(deviceID) && device.optInt("Channel") == channel) {
                return has(device.optJSONArray("Limits"), right);
            }
        }
        return 0;
    }

    /** 1 when the user has the right outside any device, else 0. */
    public int getUserHasDefaultLimit(int right) {
        return allRights() ? 1 : has(limits.optJSONArray("DefaultLimits"), right);
    }
}
