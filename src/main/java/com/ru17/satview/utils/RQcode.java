/*
 * Encodes a string as a 400×400 QR code with ZXing and turns each set module into a black pixel
 * and each clear one into a white pixel. It then saves the bitmap as a PNG, creating the folder
 * first. Any exception yields false.
 */
package com.ru17.satview.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class RQcode {
    private static final int SIZE = 400;

    /** Writes the key as a QR code into dir/name as a PNG; true when the file was written. */
    public static boolean getRQcode(String key, String dir, String name) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(key, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Pixels are stored row by row: the cell at x=5, y=2 lands at 2*400+5 = 805.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
            FileUtils.createDirs(dir);
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // PNG is lossless, so the quality of 100 has no effect. The method returns
                // compress's own success flag.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
