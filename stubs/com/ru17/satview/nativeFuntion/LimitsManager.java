/*
 * Stand-in for the vendor's native device SDK (a JNI library that can't be had here).
 */
package com.ru17.satview.nativeFuntion;

public class LimitsManager {
    public void setUserType(int userType) {
    }

    public void setAccType(int accType) {
    }

    public int writeLimits(String path, String json) {
        return -1;
    }

    public void readLimits(String path) {
    }

    public int getDeviceHasLimit(String deviceID, int channel, int right) {
        return -1;
    }

    public int getUserHasDefaultLimit(int right) {
        return -1;
    }
}
