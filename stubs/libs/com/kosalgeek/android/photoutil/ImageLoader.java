// Stand-in for com.kosalgeek.android.photoutil.ImageLoader (kosalgeek photoutil), written here
// for Koneksiku; it is not the real library.
// ImageLoader.init().from(path).requestSize(w, h).getBitmap() decodes the file with BitmapFactory,
// subsampled (power-of-two inSampleSize) so that neither side drops below the requested size.
// A missing file throws FileNotFoundException; a file BitmapFactory cannot decode gives null,
// as BitmapFactory does.
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageLoader {
    private String filePath;
    private int width;
    private int height;

    private ImageLoader() {
    }

    public static ImageLoader init() {
        return new ImageLoader();
    }

    public ImageLoader from(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ImageLoader requestSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Bitmap getBitmap() throws FileNotFoundException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath + " not found");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);

        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= width
                    && bounds.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
