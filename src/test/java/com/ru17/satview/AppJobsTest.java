/*
 * Robolectric tests of plugin calls that touch the platform rather than a camera. Each test sends
 * its calls through a new Bridge made in setUp and closed in tearDown. The checks read replies of
 * the form {"value":…,"result":…} and then the side effects: shadowed network and Wi-Fi state, a
 * QR code PNG decoded back, preference files, a download from a local HTTP server, a media-scan
 * broadcast and a vibration pattern.
 */
package com.ru17.satview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ru17.satview.base.MyApplication;
import com.ru17.satview.utils.Util;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private Bridge bridge;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new Bridge launches the activity and empties the app's folders, so no test sees
        // another test's files.
        bridge = new Bridge();
        context = MyApplication.getContext();
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    /**
     * Fakes the connection: the active network gets the given type and state. The Wi-Fi slot is
     * also set, to the same info on Wi-Fi or to a disconnected entry otherwise, so a lookup of the
     * Wi-Fi network by type sees it down while on mobile.
     */
    private void network(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void netTypeAndSsidFollowTheConnection() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("Lab");
        shadowOf(wifi).setConnectionInfo(info);
        // The plugin reports Wi-Fi as 0 and mobile as 1, which differs from the 1 and 2 returned
        // by NetUtils.getNetworkState.
        assertEquals(0, bridge.call("getNetType").getInt("result"));
        assertEquals("Lab", bridge.call("getSSID").getString("result"));

        network(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(1, bridge.call("getNetType").getInt("result"));
        // Off Wi-Fi there is no SSID, so the reply carries value -1 instead of a result.
        assertEquals(-1, bridge.call("getSSID").getInt("value"));
    }

    @Test
    public void rqCodeDecodesBackToTheKey() throws Exception {
        JSONObject reply = bridge.call("getRQ", "device-key-42");
        BufferedImage image = ImageIO.read(new File(reply.getString("result")));
        // ImageIO and RGBLuminanceSource read the PNG on the plain JVM, independently of the app's
        // Android bitmap code.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("device-key-42", new QRCodeReader().decode(bitmap).getText());
    }

    @Test
    public void flagsLandInThePreferences() throws Exception {
        // send does not wait for a reply, and the preferences are checked right afterwards, so
        // these setters must write before their call returns.
        bridge.send("setIsShowText", false);
        bridge.send("setIsHardDecodFlag", true);
        assertFalse(context.getSharedPreferences("ShowText", Context.MODE_PRIVATE).getBoolean("isShowText", true));
        assertTrue(context.getSharedPreferences("hardDecod", Context.MODE_PRIVATE).getBoolean("hardDecodFlag", false));
        bridge.send("isLoaded");
        assertTrue(MyApplication.isLoadOver);
    }

    /**
     * Template with %d for CurrentLanguage, filled with 1 or 0 below. Every other flag stays
     * fixed, so each use yields the same settings.
     */
    private static final String APP_INFO = "{\"WhetherDisplayThumbnail\":\"false\",\"VideoBottomBarText\":\"false\",\"IsHardDecod\":\"true\","
            + "\"AlarmNotify\":{\"AppNotify\":\"false\",\"ApnsPush\":\"true\"},\"VideoFlowShow\":\"true\",\"OpenAuthID\":\"false\","
            + "\"BackgroundPushAudio\":\"true\",\"CurrentLanguage\":%d,\"UserType\":1}";

    @Test
    public void appInfoRoundTripsAndSetsTheApp() throws Exception {
        String json = String.format(APP_INFO, 1);
        assertEquals(0, bridge.call("saveAppInfo", json).getInt("value"));
        // The saved string comes back unchanged.
        assertEquals(json, bridge.call("readAppInfo").getString("result"));
        // Saving also applies the flags: text overlay off, alarm notify 0 and push 1, fingerprint
        // off.
        assertFalse(context.getSharedPreferences("ShowText", Context.MODE_PRIVATE).getBoolean("isShowText", true));
        assertEquals(0, context.getSharedPreferences("AlarmNotif", Context.MODE_PRIVATE).getInt("AlarmNotifyFlag", -1));
        assertEquals(1, context.getSharedPreferences("AlarmNotif", Context.MODE_PRIVATE).getInt("AlarmPushFlag", -1));
        assertFalse(context.getSharedPreferences("Fingerprint", Context.MODE_PRIVATE).getBoolean("isOpenFingerprint", true));

        // For CurrentLanguage 0 the reply carries languageID 3. It also carries the version, the
        // app name and the screenshot and alarm image folders, the alarm folder with a trailing
        // slash.
        JSONObject init = new JSONObject(bridge.call("initAppInfo", String.format(APP_INFO, 0)).getString("result"));
        assertEquals(3, init.getInt("languageID"));
        assertEquals("1.0.0", init.getString("version"));
        assertEquals("SatView", init.getString("appname"));
        assertEquals(Util.deviceChannaleIconPath, init.getString("ScreenshotPath"));
        assertEquals(Util.AlarmImgPath + "/", init.getString("alarmImgPath"));
        assertEquals("OK", context.getSharedPreferences("TK_SSL", Context.MODE_PRIVATE).getString("continue", ""));

        assertEquals(0, bridge.call("changeLanguage", 1).getInt("value"));
        // The localized text stored under TK_SSL follows the language, and LanguageType then holds
        // 1.
        assertEquals("确定", context.getSharedPreferences("TK_SSL", Context.MODE_PRIVATE).getString("continue", ""));
        assertEquals(1, context.getSharedPreferences("LanguageType", Context.MODE_PRIVATE).getInt("LanguageID", 0));
    }

    @Test
    public void upgradeFilesAreDownloadedListedAndDeletedInTheirFolder() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port. The counter records how many requests
        // reach the server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "firmware".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            bridge.call("initDeviceManager");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fw.bin";
            assertEquals(-1, bridge.call("getUpgradeFileList").getInt("value"));
            // A name containing ".." is refused with -1 before any request is made, as the zero
            // count confirms.
            assertEquals(-1, bridge.call("downloadUpgradeFile", url, "../fw.bin").getInt("value"));
            assertEquals(0, requests.get());
            String path = bridge.call("downloadUpgradeFile", url, "fw.bin").getString("result");
            assertEquals("firmware", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            assertEquals(new JSONArray().put(path).toString(), bridge.call("getUpgradeFileList").getString("result"));

            File outside = new File(Util.rootPath, "keep.bin");
            Files.write(outside.toPath(), new byte[]{1});
            // A file outside the upgrade folder is refused and left in place, while the downloaded
            // one inside it is deleted.
            assertEquals(-1, bridge.call("deleteLocalUpgradeFile", outside.getPath()).getInt("value"));
            assertTrue(outside.exists());
            assertEquals(0, bridge.call("deleteLocalUpgradeFile", path).getInt("value"));
            assertFalse(new File(path).exists());
        } finally {
            // Stops at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void photoAlbumScanAndAlarmShock() throws Exception {
        assertEquals(0, bridge.call("saveImageToPhotoAlbum", "/sdcard/a.jpg").getInt("value"));
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        // The file's path arrives as a file: URI in the media-scanner broadcast.
        assertEquals("file:///sdcard/a.jpg", broadcast.getDataString());

        assertEquals(0, bridge.call("setAlarmShock").getInt("value"));
        Vibrator vibrator = (Vibrator) bridge.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads the pattern as alternating off and on times in milliseconds: wait 100,
        // vibrate 400, wait 100, vibrate 400.
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
    }
}
