/*
 * Shows the about screen: onCreate sets up the inherited title bar and content layout, then init
 * fills the version label with the package manager's version name.
 */
package com.pelmevo.yiqidu.About;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.R;

public class AboutActivity extends BaseActivity {
	private TextView versiontv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("关于医启读");
		this.setLeftTopVisibility();
		this.setLeftTopBackground(R.drawable.nav_back_btn_selector);
		this.setContentXml(R.layout.about);
		// init has to run after setContentXml, because the version TextView it looks up lives in
		// the layout that call adds.
		init();
	}
	private void init() {
		String version=getVersion();
		versiontv=(TextView) findViewById(R.id.about_version_tv);
		versiontv.setText(version);
	}
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager=getPackageManager();
			PackageInfo info=manager.getPackageInfo(getPackageName(), 0);
			version=info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to read the package info is caught here and replaced by a fixed message,
			// so it does not propagate out of onCreate.
			version = "没有获取到版本号";
		}
		return version;
	}
}
