/*
 * Tests group editing, per-device rights and the files kept for a platform account. setUp gives
 * the camera the fixed ID "cam1", so it matches the group and rights JSON, and builds files, a
 * platform document with that device and group g1. Group calls return their status in "result"
 * rather than "value". Files written under Util.groupPath and the Util.appPlatform paths are read
 * back to check what was stored. One test clears the static DeviceManager.platformGroupPath to
 * check what a later login finds on disk.
 */
package com.ru17.satview;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.ru17.satview.nativeFuntion.DeviceManager;
import com.ru17.satview.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Group g1 named Hall, holding channels 1 and 2 of cam1.
     */
    private static final String GROUP = "{\"ID\":\"g1\",\"Name\":\"Hall\",\"Devices\":[{\"ID\":\"cam1\",\"ChannelID\":\"1\"},{\"ID\":\"cam1\",\"ChannelID\":\"2\"}]}";
    /**
     * Rights JSON: default rights [4] for the user, and right 2 for channel 1 of cam1.
     */
    private static final String LIMITS = "{\"DefaultLimits\":[4],\"DeviceLimits\":[{\"ID\":\"cam1\",\"Channel\":1,\"Limits\":[2]}]}";
    private Bridge bridge;
    private StandInDevice camera;
    /**
     * Platform document given to appPlatformLogin and saveAppPlatformFile.
     */
    private String files;

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge();
        camera = new StandInDevice("cam1", "admin", "123456", 1, 0, 2, false);
        JSONObject device = new JSONObject(Bridge.device("door", camera.start(0, 0), "123456")).put("ID", "cam1");
        files = "{\"devices\":[" + device + "],\"groups\":[" + GROUP + "]}";
    }

    @After
    public void tearDown() {
        camera.close();
        bridge.close();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void groupsAreAddedReplacedAndDeleted() throws Exception {
        assertEquals("[]", bridge.call("initGroupManager").getString("result"));
        // A group with no ID gets a generated 36-character one, while GROUP's ID g1 is replaced in
        // place, so three modifies leave two groups, the second named Lobby.
        assertEquals(0, bridge.call("modifyGroup", "{\"Name\":\"Yard\",\"Devices\":[]}").getInt("result"));
        assertEquals(0, bridge.call("modifyGroup", GROUP).getInt("result"));
        assertEquals(0, bridge.call("modifyGroup", GROUP.replace("Hall", "Lobby")).getInt("result"));
        JSONArray groups = new JSONArray(bridge.call("initGroupManager").getString("result"));
        assertEquals(2, groups.length());
        assertEquals(36, groups.getJSONObject(0).getString("ID").length());
        assertEquals("Lobby", groups.getJSONObject(1).getString("Name"));

        // deleteGroup puts an empty string in "value" and the status in "result"; a second delete
        // or unreadable JSON gives -1, and the file keeps one group.
        JSONObject deleted = bridge.call("deleteGroup", "{\"ID\":\"g1\"}");
        assertEquals("", deleted.getString("value"));
        assertEquals(0, deleted.getInt("result"));
        assertEquals(-1, bridge.call("deleteGroup", "{\"ID\":\"g1\"}").getInt("result"));
        assertEquals(-1, bridge.call("modifyGroup", "{bad").getInt("result"));
        assertEquals(1, new JSONArray(read(Util.groupPath + "/GroupJson.json")).length());
    }

    @Test
    public void rightsFollowTheUserAndAccountType() throws Exception {
        bridge.call("initDeviceManager");
        // Before any platform login, even right 9 on channel 1 is reported as allowed.
        assertEquals(1, bridge.call("getDeviceHasLimit", "cam1", 1, 9).getInt("value"));

        // With LIMITS in force, channel 1 allows only right 2, channel 2 allows nothing asked, and
        // the default rights hold 4 but not 2.
        JSONObject login = bridge.call("appPlatformLogin", files, LIMITS, true, true, 2);
        assertEquals(1, new JSONArray(login.getString("result")).getJSONObject(0).getInt("Status"));
        assertEquals(1, bridge.call("getDeviceHasLimit", "cam1", 1, 2).getInt("value"));
        assertEquals(0, bridge.call("getDeviceHasLimit", "cam1", 1, 9).getInt("value"));
        assertEquals(0, bridge.call("getDeviceHasLimit", "cam1", 2, 2).getInt("value"));
        assertEquals(1, bridge.call("getUserHasDefaultLimit", 4).getInt("value"));
        assertEquals(0, bridge.call("getUserHasDefaultLimit", 2).getInt("value"));

        // Unreadable rights JSON is refused with -1, and readable JSON is written to the file byte
        // for byte.
        assertEquals(-1, bridge.call("savePlatformLimitsFile", "not json").getInt("value"));
        assertEquals(0, bridge.call("savePlatformLimitsFile", "{\"DefaultLimits\":[2]}").getInt("value"));
        assertEquals("{\"DefaultLimits\":[2]}", read(Util.appPlatformLimitsInfoFilePath));

        // A login with the fourth flag false and account type 1 allows right 9 on channel 2, which
        // the earlier login refused.
        bridge.call("appPlatformLogin", files, LIMITS, true, false, 1);
        assertEquals(1, bridge.call("getDeviceHasLimit", "cam1", 2, 9).getInt("value"));
    }

    @Test
    public void platformFilesAreSavedCopiedAndEncoded() throws Exception {
        // Saving returns the device array from the document; group info for type 1 lists Hall, and
        // type 2 lists no groups.
        assertEquals(1, new JSONArray(bridge.call("saveAppPlatformFile", 1, files).getString("result")).length());
        assertEquals("1", bridge.call("getAppPlatformDeviceNumber").getString("result"));
        assertEquals("Hall", new JSONArray(bridge.call("getAppPlatformGroupInfo", 1, false).getString("result")).getJSONObject(0).getString("Name"));
        assertEquals("[]", bridge.call("getAppPlatformGroupInfo", 2, true).getString("result"));

        // Encoding the local device and group data and saving the decoded text back leaves the
        // platform device file unchanged.
        String encoded = bridge.call("getBase64LocalDeviceGroup", 2).getString("result");
        String decoded = new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        String devices = read(Util.appPlatformDeviceInfoFilePath);
        assertEquals(0, bridge.call("saveAppPlatformFile", 1, decoded).getInt("value"));
        assertEquals(devices, read(Util.appPlatformDeviceInfoFilePath));

        // Copies the platform device file over DeviceList.json, so the two match byte for byte.
        assertEquals(0, bridge.call("updateAppPlatformFileToLocalDeviceGroup").getInt("value"));
        assertEquals(devices, read(Util.devicePath + "/DeviceList.json"));
        // Called only for its effect, before removing a group member.
        bridge.call("getAppPlatformGroupInfo", 1, false);
        // Removes channel 2 of cam1 from g1; the same removal again gives -1.
        assertEquals(0, bridge.call("deleteDeviceOfGroupID", "g1", "cam1", 2).getInt("value"));
        assertEquals(-1, bridge.call("deleteDeviceOfGroupID", "g1", "cam1", 2).getInt("value"));
        // A group edit changes the file as the SDK left it.
        assertEquals(0, bridge.call("modifyGroup", "{\"Name\":\"Yard\",\"Devices\":[]}").getInt("result"));
        // The group file still lists one device after an unrelated group edit.
        assertEquals(1, new JSONArray(read(Util.appPlatformGroupInfoFilePath)).getJSONObject(0).getJSONArray("Devices").length());

        // Writing local groups back to the platform file restores both channels of g1.
        assertEquals(1, new JSONArray(bridge.call("updateLocalDeviceGroupToAppPlatformFile").getString("result")).length());
        assertEquals(2, new JSONArray(read(Util.appPlatformGroupInfoFilePath)).getJSONObject(0).getJSONArray("Devices").length());

        // A later start forgets what this one named; its login keeps the account's files.
        ReflectionHelpers.setStaticField(DeviceManager.class, "platformGroupPath", null);
        // A login with empty strings still succeeds, and the member removal that follows works on
        // the account's existing file, leaving only channel 1.
        assertEquals(0, bridge.call("appPlatformLogin", "", "", false, false, 2).getInt("value"));
        bridge.call("getAppPlatformGroupInfo", 1, false);
        assertEquals(0, bridge.call("deleteDeviceOfGroupID", "g1", "cam1", 2).getInt("value"));
        JSONArray left = new JSONArray(read(Util.appPlatformGroupInfoFilePath)).getJSONObject(0).getJSONArray("Devices");
        assertEquals(1, left.length());
        assertEquals("1", left.getJSONObject(0).getString("ChannelID"));
    }
}
