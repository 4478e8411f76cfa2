// Stand-in for com.kosalgeek.android.photoutil.ImageBase64 (kosalgeek photoutil), written here
// for Koneksiku; it is not the real library. encode() gives the bitmap as JPEG (quality 100) in
// Base64 text (android.util.Base64.DEFAULT).
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageBase64 {
    private ImageBase64() {
    }

    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
