/*
 * Drives the device-management plugin calls through Bridge against a locally started StandInDevice
 * under Robolectric. Each test gets a fresh Bridge and device, and the device manager is
 * initialised in setUp before any other call. Most tests then add the device with add() and
 * address later calls by the returned ID. Replies are JSON objects whose "value" holds a status
 * code and "result" a payload. Besides replies, the tests check files the plugin writes under
 * Util.devicePath and state read back from the device. call waits for its reply, while send and
 * reply are used apart to check timing and how concurrent calls are answered.
 */
package com.ru17.satview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;

import com.ru17.satview.activity.MainActivity;
import com.ru17.satview.base.MyApplication;
import com.ru17.satview.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Bridge bridge;
    private StandInDevice camera;
    /**
     * JSON for a device named "door" at the port where the camera listens, with the right
     * password; built once and reused for add, re-add and modify.
     */
    private String cameraJson;

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge();
        camera = new StandInDevice("cam1", "admin", "123456", 1, 0, 1, false);
        cameraJson = Bridge.device("door", camera.start(0, 0), "123456");
        // Runs before every test; the same call later serves as the way to read the device list
        // back.
        bridge.call("initDeviceManager");
    }

    @After
    public void tearDown() {
        camera.close();
        bridge.close();
    }

    /**
     * Fails the test unless the plugin reports status 0, then returns the ID the plugin assigned
     * to the device.
     */
    private String add() throws Exception {
        JSONObject reply = bridge.call("addDevice", cameraJson);
        assertEquals(0, reply.getInt("value"));
        return reply.getString("result");
    }

    /**
     * Parses a JSON array and returns its first entry; it throws on an empty array, so callers
     * also prove the list is not empty.
     */
    private static JSONObject listed(String json) throws Exception {
        return new JSONArray(json).getJSONObject(0);
    }

    @Test
    public void addedDeviceIsLoggedInListedAndNotAddedTwice() throws Exception {
        String id = add();
        // After a login with the right password, the record shows the same ID, status 1, device
        // type 1 and one channel, and the local count comes back as the string "1".
        JSONObject record = listed(bridge.call("initDeviceManager").getString("result"));
        assertEquals(id, record.getString("ID"));
        assertEquals(1, record.getInt("Status"));
        assertEquals(1, record.getInt("DeviceType"));
        assertEquals(1, record.getJSONArray("Channels").length());
        assertEquals("1", bridge.call("getLocalDeviceNumber").getString("result"));

        // A second addDevice with the same JSON still gives status 0 and the same ID, while
        // addDeviceAgain gives 3 together with the existing ID.
        assertEquals(id, add());
        JSONObject again = bridge.call("addDeviceAgain", cameraJson);
        assertEquals(3, again.getInt("value"));
        assertEquals(id, again.getString("result"));
        // JSON the SDK can't read has no ID, and the plugin sends no reply for it.
        assertNull(bridge.reply(bridge.send("addDevice", "not json"), 1500));

        // Devices with no address are told apart by their IDs.
        for (String uid : new String[]{"UID-AAAA", "UID-BBBB"}) {
            // Each of the two gets status 0 and its own ID back rather than 3, so the second is
            // not taken as a duplicate of the first.
            JSONObject added = bridge.call("addDeviceAgain", "{\"ID\":\"" + uid + "\",\"User\":\"admin\"}");
            assertEquals(0, added.getInt("value"));
            assertEquals(uid, added.getString("result"));
        }
    }

    @Test
    public void wrongPasswordGivesTheDeviceCodeAndAnUnreachableOneEndsInMinusOne() throws Exception {
        JSONObject wrong = bridge.call("addDevice", Bridge.device("door", camera.getPort(), "bad"));
        // A wrong password yields -3, unlike the -1 of an unreachable device.
        assertEquals(-3, wrong.getInt("value"));
        int closedPort;
        // Binding port 0 lets the OS pick a free port; closing the socket at the end of the try
        // leaves nothing listening there, so connections to it are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        long start = System.currentTimeMillis();
        String slow = bridge.send("addDevice", Bridge.device("gone", closedPort, "123456"));
        // Calls made meanwhile get their own answers, and the slow call still gets its own.
        shadowOf(Looper.getMainLooper()).idle();
        String other = bridge.send("deleteDevice", "no-such-id");
        // Waits at most 200 rounds of 10 ms, about two seconds, and stops as soon as the main
        // looper has work queued.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // getNetType is answered while the slow add is still pending, so that add does not hold up
        // other calls.
        assertEquals(0, bridge.call("getNetType").getInt("value"));
        assertEquals(-1, ((JSONObject) bridge.reply(other, 1000)).getInt("value"));
        JSONObject unreachable = (JSONObject) bridge.reply(slow, 20000);
        assertEquals(-1, unreachable.getInt("value"));
        // The unreachable add is answered only after at least nine seconds; the 20000 ms wait
        // leaves room for that.
        assertTrue(System.currentTimeMillis() - start >= 9000);
    }

    @Test
    public void modifiedAndDeletedDevices() throws Exception {
        // Added with a wrong password, the device takes its type and channels at its first login.
        String id = bridge.call("addDevice", Bridge.device("door", camera.getPort(), "bad")).getString("result");
        // Copies the device JSON, adding the ID from the failed add and a new nickname; sending it
        // restores the right password.
        JSONObject changed = new JSONObject(cameraJson).put("ID", id).put("NickName", "gate");
        assertEquals(0, bridge.call("modifyDevice", changed.toString()).getInt("value"));
        JSONObject record = listed(bridge.call("initDeviceManager").getString("result"));
        assertEquals(1, record.getInt("DeviceType"));
        assertEquals(1, record.getJSONArray("Channels").length());
        // goVideoView sends no reply within 1000 ms; it starts MainActivity for a result instead.
        assertNull(bridge.reply(bridge.send("goVideoView", record.toString(), "{\"ID\":1}", false), 1000));
        Intent view = shadowOf(bridge.activity).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), view.getComponent().getClassName());
        // The nickname change reaches DeviceList.json under Util.devicePath, in its first entry.
        String listPath = Util.devicePath + "/DeviceList.json";
        assertEquals("gate", listed(new String(Files.readAllBytes(Paths.get(listPath)))).getString("NickName"));

        // Deleting moves the record into DeleteDeviceList.json and drops the count to "0";
        // deleting the same device again gives -1.
        assertEquals(0, bridge.call("deleteDevice", changed.toString()).getInt("value"));
        assertEquals("0", bridge.call("getLocalDeviceNumber").getString("result"));
        String deleted = new String(Files.readAllBytes(Paths.get(Util.devicePath + "/DeleteDeviceList.json")));
        assertEquals(id, listed(deleted).getString("ID"));
        assertEquals(-1, bridge.call("deleteDevice", changed.toString()).getInt("value"));
    }

    @Test
    public void searchListsTheDevicesThatAnswer() throws Exception {
        int searchPort;
        // Reserves a free UDP port and releases it, so search and device can both use it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            searchPort = free.getLocalPort();
        }
        // Points the plugin's search at loopback and that port; the NVR below gets the same port
        // as the second argument to start.
        System.setProperty("satview.search.address", "127.0.0.1");
        System.setProperty("satview.search.port", String.valueOf(searchPort));
        try (StandInDevice nvr = new StandInDevice("nvr1", "admin", "pw", 2, 0, 4, false)) {
            int port = nvr.start(0, searchPort);
            // Search returns the answering device with its ID, loopback address, the port it
            // listens on, and four channels.
            JSONObject found = listed(bridge.call("searchDevice").getString("result"));
            assertEquals("nvr1", found.getString("ID"));
            assertEquals("127.0.0.1", found.getString("Address"));
            assertEquals(port, found.getInt("LocalPort"));
            assertEquals(4, found.getJSONArray("Channels").length());
        }
        // Once the try block has closed the NVR, nothing answers and the search result is an empty
        // array.
        assertEquals("[]", bridge.call("searchDevice").getString("result"));
    }

    @Test
    public void wifiAndPasswordReachTheDevice() throws Exception {
        String id = add();
        camera.addNetwork("Home");
        assertEquals("[\"Home\"]", bridge.call("getWIFIList", id, 1).getString("result"));
        // setWIFI passes the JSON through unchanged, and it lands under the key "WIFI" on channel
        // 1.
        assertEquals(0, bridge.call("setWIFI", id, 1, "{\"SSID\":\"Home\"}").getInt("value"));
        assertEquals("{\"SSID\":\"Home\"}", camera.get(1, "WIFI"));

        WifiManager wifi = (WifiManager) MyApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
        // The shadow WifiManager's connection info gets a fixed IPv4 address, which getWIFIAddr
        // must return as dotted text.
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.0.2.7"));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("192.0.2.7", bridge.call("getWIFIAddr").getString("result"));

        assertEquals(0, bridge.call("modifyDevicePassword", id, "{\"Password\":\"654321\"}").getInt("value"));
        assertEquals("654321", camera.getPassword());
        // getBase64PassWd returns the new password, Base64-encoded as UTF-8.
        String base64 = bridge.call("getBase64PassWd", id).getString("result");
        assertEquals("654321", new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));

        // The reset restores the device's password, so rebootDevice then gives -3, the same code
        // as a wrong password at add.
        assertEquals(0, bridge.call("resetDevice", id, 1).getInt("value"));
        assertEquals("123456", camera.getPassword());
        assertEquals(-3, bridge.call("rebootDevice", id, 1).getInt("value"));
    }

    /**
     * Sends one line over TCP to a loopback port and returns the first reply line; it returns null
     * if the peer closes without answering and throws IOException if the connection is refused.
     */
    private static String ask(int port, String line) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port);
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            out.println(line);
            return in.readLine();
        }
    }

    @Test
    public void portsRelayToTheDevice() throws Exception {
        String id = add();
        String login = "{\"cmd\":\"reboot\",\"User\":\"admin\",\"Password\":\"123456\"}";
        // Each relay port forwards the login line to the device, which answers code 0; both
        // relayed lines ask for a reboot.
        int http = bridge.call("getHttpPort", id, 1).getInt("result");
        assertEquals(0, new JSONObject(ask(http, login)).getInt("code"));
        int webSocket = bridge.call("getWebSocketPort", id, 1, 0).getInt("result");
        assertEquals(0, new JSONObject(ask(webSocket, login)).getInt("code"));
        // Two relayed reboots make the count 2, and a direct rebootDevice makes it 3.
        assertEquals(2, camera.getReboots());
        assertEquals(0, bridge.call("rebootDevice", id, 1).getInt("value"));
        assertEquals(3, camera.getReboots());

        assertEquals(0, bridge.call("setUpgradeFlag", id, 1).getInt("value"));
        // A deleted relay refuses, or accepts and closes with no answer, every time.
        for (int i = 0; i < 300; i++) {
            int upgrade = bridge.call("getUpgradeP2PPort", id).getInt("result");
            assertEquals(0, bridge.call("deleteUpgradeP2PPort", id, upgrade).getInt("value"));
            try {
                // An answer fails the test, while a refused connection throws IOException and
                // passes; 300 rounds show that every deleted port stays closed.
                assertNull("the relay is still open", ask(upgrade, login));
            } catch (IOException refused) {
            }
        }
        // For an unknown ID, getHttpPort signals failure in "value", but getUpgradeP2PPort puts -1
        // in "result".
        assertEquals(-1, bridge.call("getHttpPort", "unknown", 1).getInt("value"));
        assertEquals(-1, bridge.call("getUpgradeP2PPort", "unknown").getInt("result"));
    }

    @Test
    public void deviceParametersAndPush() throws Exception {
        String id = add();
        // Device info set on channel 1 reads back unchanged, while channel 2 gives -1.
        assertEquals(0, bridge.call("setDevInfo", "{\"Name\":\"lobby\"}", id, 1).getInt("value"));
        assertEquals("{\"Name\":\"lobby\"}", bridge.call("getDevInfo", id, 1).getString("result"));
        assertEquals(-1, bridge.call("getDevInfo", id, 2).getInt("value"));
        // setUp built the camera with false as its last argument, so the face flag is 0.
        assertEquals(0, bridge.call("getIsFaceDevice", id).getInt("result"));
        assertEquals("admin", new JSONObject(bridge.call("OperatorPrivilegeUser", id, "admin").getString("result")).getString("User"));
        assertEquals(-1, bridge.call("OperatorPrivilegeUser", id, "guest").getInt("value"));

        // The push setting reaches the device's AppPush entry on channel 0 with PushID 7;
        // setCloseFlag for the same account sets it back to 0.
        assertEquals(0, bridge.call("setDeviceAPPPush", "me@example.org", 7).getInt("value"));
        assertEquals(7, new JSONObject(camera.get(0, "AppPush")).getInt("PushID"));
        assertEquals(0, bridge.call("setCloseFlag", "me@example.org").getInt("value"));
        assertEquals(0, new JSONObject(camera.get(0, "AppPush")).getInt("PushID"));
    }
}
