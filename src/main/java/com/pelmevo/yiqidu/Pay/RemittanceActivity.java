/*
 * Shows the remittance instructions and finishes with CODE as the result, whether the user leaves
 * by the top-left button or the back key, so the caller can tell this screen closed. The second
 * instruction line gets two orange spans at fixed character offsets of REM_T.
 */
package com.pelmevo.yiqidu.Pay;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.R;

/**
 * **************************************************************************
 * <p/>
 * 功能描述:汇款
 * <p/>
 * **************************************************************************
 */
public class RemittanceActivity extends BaseActivity {
    /**
     * Result code used on both exits; the shown code passes no other value to setResult.
     */
    public final static int CODE = 99999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("汇款说明");
        setLeftTopBackground(R.drawable.nav_back_btn_selector);
        getLeftTopTv().setTextSize(0);
        setContentXml(R.layout.remittance_activity);
        setLeftTopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(CODE);
                finish();
            }
        });

        TextView txtRemTwo = (TextView) findViewById(R.id.txtRemTwo);
        SpannableString strSpannableContent = new SpannableString(REM_T);
        // These offsets are character positions in REM_T. Positions 14 to 28 cover the first two
        // quoted field names, and 30 to 34 cover the third word with its closing mark, so any edit
        // to the text means recomputing them.
        strSpannableContent.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), 14, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strSpannableContent.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), 30, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtRemTwo.setText(strSpannableContent, TextView.BufferType.SPANNABLE);
    }

    /**
     * Instance field initialisers run when the activity is constructed, so REM_T is already set
     * when onCreate reads it, even though it is declared below.
     */
    final String REM_T = "2) 通过汇款购书时，请注明“单位名称”、“汇款人姓名”及“购书费”等字样，以便查询确认;";

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on every back event that is not ACTION_UP and returns true, so super never sees the
        // press and the screen closes only through this path with CODE set.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_UP)) {
            setResult(CODE);
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
