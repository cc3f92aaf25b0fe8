/*
 * Part of the stand-in for the vendor's native device SDK (a JNI library that can't be had here).
 * The state the SDK's classes share, like the native library's: the registry of devices, its files,
 * and the line-per-JSON TCP link to a device at Address:LocalPort.
 */
package com.ru17.satview.nativeFuntion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class Sdk {
    static final int CONNECT_TIMEOUT = 2000;
    static final int READ_TIMEOUT = 10000;
    /** The registered devices, as the device list file holds them; guarded by itself. */
    static final List<JSONObject> devices = new ArrayList<>();
    static String listPath;

    private Sdk() {
    }

    static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    static boolean write(String path, String text) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The JSON array in the file: empty for an empty or missing file, null when it can't be read as one. */
    static JSONArray readArray(String path) {
        String text = read(path).trim();
        try {
            return text.isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    static void load(String path) {
        JSONArray array = readArray(path);
        synchronized (devices) {
            listPath = path;
            devices.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject device = array.optJSONObject(i);
                if (device != null) {
                    devices.add(device);
                }
            }
        }
    }

    static String listJson() {
        synchronized (devices) {
            return new JSONArray(devices).toString();
        }
    }

    static void save() {
        synchronized (devices) {
            if (listPath != null) {
                write(listPath, new JSONArray(devices).toString());
            }
        }
    }

    /** The ID in a device argument: an ID, or a device JSON with its ID. */
    static String idOf(String device) {
        String text = device == null ? "" : device.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text).optString("ID");
            } catch (JSONException e) {
                return "";
            }
        }
        return text;
    }

    /** The registered device the argument names, or null. */
    static JSONObject find(String device) {
        String id = idOf(device);
        synchronized (devices) {
            for (JSONObject record : devices) {
                if (record.optString("ID").equals(id)) {
                    return record;
                }
            }
        }
        return null;
    }

    /** A request to the device with its credentials. */
    static JSONObject request(JSONObject device, String cmd) {
        try {
            return new JSONObject().put("cmd", cmd).put("User", device.optString("User")).put("Password", device.optString("Password"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Socket connect(JSONObject device) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(device.optString("Address"), device.optInt("LocalPort")), CONNECT_TIMEOUT);
        socket.setSoTimeout(READ_TIMEOUT);
        return socket;
    }

    /** Sends one request and answers the device's reply, or null when the device can't be reached. */
    static JSONObject call(JSONObject device, JSONObject request) {
        try (Socket socket = connect(device);
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            out.println(request);
            String line = in.readLine();
            return line == null ? null : new JSONObject(line);
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    /** The device's reply code: -1 when it can't be reached. */
    static int code(JSONObject reply) {
        return reply == null ? -1 : reply.optInt("code", -1);
    }

    /** The reply's data as text when the device answered 0, else "". */
    static String data(JSONObject reply) {
        return code(reply) == 0 ? reply.optString("data") : "";
    }

    /** The reply to a request, or null when the device isn't listed or can't be reached. */
    static JSONObject ask(String device, String cmd, Object... fields) {
        JSONObject record = find(device);
        if (record == null) {
            return null;
        }
        JSONObject request = request(record, cmd);
        try {
            for (int i = 0; i < fields.length; i += 2) {
                request.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            return null;
        }
        return call(record, request);
    }
}
