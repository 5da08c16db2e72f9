package com.pelmevo.yiqidu.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 公用的静态方法
 */
public class UtilMethod {

	/** 字符串为null或空时返回true */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/** 判断网络是否可用 */
	public static boolean detect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/** 解析xml, 返回根节点, 出错时返回null */
	public static Element readXml(InputStream in) {
		try {
			return new SAXBuilder().build(in).getRootElement();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把秒数按pattern格式化 */
	public static String secondToString(String pattern, long second) {
		return new SimpleDateFormat(pattern).format(new Date(second * 1000));
	}

	/**
	 * 距现在多久: "yyyy-MM-dd HH:mm:ss" 变成 "刚刚", "5分钟前", "3小时前", "2天前",
	 * 30天以上只显示日期
	 */
	public static String getTimeSubtraction(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			} else if (minutes < 30 * 24 * 60) {
				return minutes / (24 * 60) + "天前";
			}
			return time.substring(0, 10);
		} catch (ParseException e) {
			return time;
		}
	}

	/** 两个时间是否在同一天 */
	public static boolean isSameDay(Date date1, Date date2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date1).equals(format.format(date2));
	}

	/** 文件是否已存在(电子书或封面) */
	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/** 全角转半角, 让TextView排版整齐 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 中文标点换成英文标点, 去掉『』 */
	public static String toEnglishPunctuation(String str) {
		return str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("：", ":")
				.replaceAll("[『』]", "");
	}
}
