/*
 * Lazily opens the private "MyShare" preferences once and hands the same instance back afterwards;
 * contexts passed after the first call are ignored.
 */
package com.library.libthirdshare.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Singleton {

	private static SharedPreferences pr = null;

	public static SharedPreferences getPr(Context context) {
		if (pr == null) {
			pr = context.getSharedPreferences("MyShare", Context.MODE_PRIVATE);
		}
		return pr;

	}

}
