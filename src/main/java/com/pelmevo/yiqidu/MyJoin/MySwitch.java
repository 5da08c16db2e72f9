package com.pelmevo.yiqidu.MyJoin;

import android.content.Context;
import android.content.Intent;

import com.pelmevo.yiqidu.CEDetails.CEDetailsActivity;

import java.io.Serializable;

/**
 * 供我的书评，我的纠错，点击跳转调用的统一的切换方法
 */
public class MySwitch {
	/**
	 * 将swichType传进CEDetails页面，
	 * 若swichType=0,则跳转书评详情；
	 * 若switchType=1,则跳转纠错详情
	 * @param context : 用来启动CEDetails的Context
	 * @param swichType : 切换视图的标识
	 * @param s : 传送到CEDetails页面的数据
	 */
	public static void swichToDetails(Context context, int swichType, Serializable s){
		Intent it = new Intent(context, CEDetailsActivity.class);
		// hasDelete is always true for calls through this method. With CLEAR_TOP, a
		// CEDetailsActivity already in the task is reused and the activities above it are cleared.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("swichType", swichType);
		it.putExtra("hasDelete", true);
		it.putExtra("s", s);// 放入数据
		context.startActivity(it);
	}
}
