/*
 * Rectangle overlap test and copying part of a bitmap into a new bitmap.
 */
package com.example.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Tools {
	/**
	 * 矩形碰撞: (x1,y1,w1,h1)与(x2,y2,w2,h2)是否相交, x/y为左上角
	 */
	public static boolean collides(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// Touching edges don't count: (0,0,10,10) against (10,0,5,5) fails 10 < 10, so the result
		// is false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * 截取bitmap中rect的部分
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, Rect rect, Bitmap.Config config) {
		Bitmap result = Bitmap.createBitmap(rect.width(), rect.height(), config);
		// Source and target rectangles are the same size, so the region is copied unscaled to the
		// new bitmap's origin.
		new Canvas(result).drawBitmap(bitmap, rect,
				new Rect(0, 0, rect.width(), rect.height()), null);
		return result;
	}
}
