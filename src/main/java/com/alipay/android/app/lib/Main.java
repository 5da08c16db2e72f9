/*
 * Starts a payment as soon as the activity is created and reports the outcome as a toast through
 * an inner handler.
 */
package com.alipay.android.app.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class Main extends Activity {
    private String orderno;
    private String bname;
    private float or_total;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the Pay object is built; here all four arguments are empty strings.
        Pay.init("","","","");
        Pay p = new Pay(orderno, bname, or_total, Main.this, new MyHandler());
        p.Go();
    }
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String or the cast throws; the Result is built before the status
            // code is checked, even on success.
            Result resultObj = new Result((String) msg.obj);
            switch (msg.what) {
                case 9000:
                    Toast.makeText(Main.this, "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                // For any code other than 9000, shows the Result's text when it is non-empty,
                // otherwise the text getCode gives for the code turned into a string.
                default:
                    if(!resultObj.getResult().equals("")){
                        Toast.makeText(Main.this, resultObj.getResult(), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(Main.this, resultObj.getCode(msg.what + ""), Toast.LENGTH_SHORT).show();
                    }
                break;
            }

        }
    }

}
