package com.ru17.satview;

import org.junit.After;
import org.junit.Before;

import standin.StandInDevice;

/** A test with the app started and one stand-in device ("door", user admin) added to its device list. */
public abstract class CameraTest {
    protected Bridge bridge;
    protected StandInDevice camera;
    /** The device's ID in the list. */
    protected String id;

    /** Whether the stand-in device does faces. */
    protected boolean face() {
        return false;
    }

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge();
        camera = new StandInDevice("cam1", "admin", "123456", 1, 0, 1, face());
        String json = Bridge.device("door", camera.start(0, 0), "123456");
        bridge.call("initDeviceManager");
        id = bridge.call("addDevice", json).getString("result");
    }

    @After
    public void tearDown() {
        camera.close();
        bridge.close();
    }
}
