/*
 * Subclass in this app's wxapi package; onCreate only defers to the library's WXEntryActivity.
 */
package com.pelmevo.yiqidu.wxapi;

import android.os.Bundle;

public class WXEntryActivity extends com.library.libthirdshare.wxapi.WXEntryActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
