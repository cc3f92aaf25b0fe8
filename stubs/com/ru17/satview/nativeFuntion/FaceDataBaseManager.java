/*
 * Stand-in for the vendor's native device SDK (a JNI library that can't be had here).
 */
package com.ru17.satview.nativeFuntion;

public class FaceDataBaseManager {
    public void setFilePath(String path) {
    }

    public String registerFaceDataBase(String device) {
        return "";
    }

    public int addFaceDataBase(String json) {
        return -1;
    }

    public int deleteFaceDataBase(String json) {
        return -1;
    }

    public int modifyFaceDataBase(String json) {
        return -1;
    }

    public String getPersonType() {
        return "";
    }

    public String getFaceAllNode(String json) {
        return "";
    }

    public String getFaceByNode(String folder, String json) {
        return "";
    }

    public int addFaceDataToDB(String type, String json) {
        return -1;
    }

    public int modFaceData(String type, String json) {
        return -1;
    }

    public int delFaceData(String json) {
        return -1;
    }

    public void setDeviceFaceSearchImgPath(String path) {
    }

    public int searchDeviceFaceImg(String startTime, String endTime) {
        return -1;
    }

    public void stopFaceDataBase() {
    }

    public void deleteFaceSearchImage() {
    }
}
