/*
 * Caches image thumbnails by file path behind soft references, so the garbage collector may clear
 * them when memory runs low. getBitmap returns the cached bitmap while it is still alive, and
 * otherwise builds one with Tools.getImageThumbnail and stores it. The key is the path alone, so a
 * later call for the same path at another width or height gets the bitmap cached first.
 */
package com.pelmevo.yiqidu.Tools;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private Map<String, SoftReference<Bitmap>> imageCache;

    public BitmapCache() {
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
    }

    private Bitmap getBitmapByPath(String filePath) {
        SoftReference<Bitmap> softBitmap = imageCache.get(filePath);
        if (softBitmap == null) {
            return null;
        }
        // Null once the collector has cleared the reference; getBitmap then rebuilds the
        // thumbnail.
        return softBitmap.get();
    }

    public Bitmap getBitmap(String filePath, int width, int height) {
        Bitmap bitmap = getBitmapByPath(filePath);
        if (bitmap == null) {
            bitmap = Tools.getImageThumbnail(filePath, width, height);
            addBitmapToCache(bitmap, filePath);
        }
        return bitmap;
    }

    public void addBitmapToCache(Bitmap bitmap, String filePath) {
        // A null thumbnail is not stored, so the next call for that path tries again.
        if (bitmap != null) {
            SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
            imageCache.put(filePath, softBitmap);
        }
    }
}
