package com.ru17.satview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ru17.satview.activity.DeviceManagerActivity;
import com.ru17.satview.base.MyApplication;
import com.ru17.satview.utils.FileUtils;
import com.ru17.satview.utils.Util;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** Drives the plugin as the page does: the launcher's web view and Cordova's JavaScript bridge. */
public class Bridge {
    private static final String ORIGIN = "file:///android_asset/www/index.html";
    public final ActivityController<DeviceManagerActivity> controller;
    public final DeviceManagerActivity activity;
    private final WebView webView;
    private final ExposedJsApi api;
    private final int secret;
    private final Map<String, Object> replies = new HashMap<>();
    private int nextId;

    public Bridge() throws Exception {
        controller = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        activity = controller.get();
        // The app's folders outlive a test's context: each test starts with none, and no screen open.
        FileUtils.deleteDirectory(Util.rootPath);
        MyApplication.isStartActivity = false;
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        api = (ExposedJsApi) shadow.getJavascriptInterface("_cordovaNative");
        shadow.getWebViewClient().onPageStarted(webView, ORIGIN, null);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadow.getWebChromeClient().onJsPrompt(webView, ORIGIN, "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** Sends the call and answers its callback id; replies that come at once are kept. */
    public String send(Object... args) throws Exception {
        String id = "nativeSDK" + (++nextId);
        String messages = api.exec(secret, "nativeSDK", "call", id, new JSONArray(args).toString());
        if (messages != null) {
            parse(messages);
        }
        return id;
    }

    /** Sends the call and waits for its reply ({"value":…,"result":…}). */
    public JSONObject call(Object... args) throws Exception {
        return (JSONObject) reply(send(args), 20000);
    }

    /** The payload of the reply to the call, or null when none came within the time. */
    public Object reply(String id, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!replies.containsKey(id) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String messages = api.retrieveJsMessages(secret, false);
            if (messages == null) {
                Thread.sleep(10);
            } else {
                parse(messages);
            }
        }
        return replies.remove(id);
    }

    /** Messages are "<length> <S|F><keep><status> <callbackId> <payload>", one after the other. */
    private void parse(String messages) throws Exception {
        int at = 0;
        while (at < messages.length() && messages.charAt(at) != '*') {
            int space = messages.indexOf(' ', at);
            int length = Integer.parseInt(messages.substring(at, space));
            String message = messages.substring(space + 1, space + 1 + length);
            at = space + 1 + length;
            String[] parts = message.split(" ", 3);
            if (parts.length < 3) {
                continue;
            }
            String payload = parts[2];
            replies.put(parts[1], payload.startsWith("{") ? new JSONObject(payload) : payload);
        }
    }

    /** A device JSON as the page sends it, for a device on 127.0.0.1. */
    public static String device(String nick, int port, String password) {
        return "{\"NickName\":\"" + nick + "\",\"User\":\"admin\",\"Password\":\"" + password
                + "\",\"Address\":\"127.0.0.1\",\"LocalPort\":" + port + "}";
    }

    public void close() {
        WebView view = webView;
        shadowOf(view).getWebViewClient().onPageFinished(view, ORIGIN);
        controller.pause().stop().destroy();
    }
}
