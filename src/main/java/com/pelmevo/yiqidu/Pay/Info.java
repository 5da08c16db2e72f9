/*
 * Shared helpers for the pay screens: isStatus tests a server status string, and getMoney picks a
 * book's price from the paper or electronic edition and the logged-in user's level.
 */
package com.pelmevo.yiqidu.Pay;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

/**
 * 公共类方法
 */
public class Info {
	/**地址*/
	public static final String ADDRESS = "address";
	
	/**
	 * 判断是否成功
	 * @param str	状态字符串
	 * @return	成功true
	 */
	public static boolean isStatus(String str){
		// Exact, case-sensitive match, so "Success" counts as failure.
		return str.equals("success");
	}
	
	/**
	 * 得到所对应的价格
	 * @param book		书类
	 * @param type		类别：0纸质，其他电子
	 * @return	按用户等级对应的价格
	 */
	public static float getMoney(BooksResult.Book book, int type){
		float money = 0;
		// Level "1" gets the list price, "2" the discount price, and any other level the member
		// price. Type 0 reads the pb_ prices and any other type the eb_ ones; for example, level
		// "2" with type 1 returns getEb_disprice.
		if (type == 0) {
			if (CustomApp.app.getUserLevel().equals("1")) {
				money = book.getPb_listprice();
			} else if (CustomApp.app.getUserLevel().equals("2")){
				money = book.getPb_disprice();
			} else	{
				money = book.getPb_mebprice();
			}
		}else {
			if (CustomApp.app.getUserLevel().equals("1")) {
				money = book.getEb_listprice();
			} else if (CustomApp.app.getUserLevel().equals("2")){
				money = book.getEb_disprice();
			} else	{
				money = book.getEb_mebprice();
			}
		}
		return money;
	}
	
}
