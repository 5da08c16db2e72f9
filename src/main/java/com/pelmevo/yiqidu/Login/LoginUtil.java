/*
 * Turns the server's login data into a local account. It maps the member type to a level,
 * registers through readInterface.regisUser, and on success stores the profile in preferences and
 * on CustomApp.
 */
package com.pelmevo.yiqidu.Login;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.WebInterfaceEntity.LoginInfoEntity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;

public class LoginUtil {
	public static RegisUser registerUser;
	
	/**
	 * Member type 0 gives level "2", 1 gives "3", and any other value gives "0", which
	 * localRegister treats as not registrable.
	 */
	public static String getUserLevel(LoginInfoEntity loginUser){
		return loginUser.getMembertype()==0?"2":(loginUser.getMembertype()==1?"3":"0");
	}
	
	/**
	 * Returns null for level "0", for a null response, or for a status other than "success".
	 * Memcard and nickname each fill two argument positions. On success it also sets IS_LOGIN and
	 * calls setAliasAndTags with the memcard.
	 */
	public static RegisUser localRegister(LoginInfoEntity loginUser){
		String level = getUserLevel(loginUser);
		if(level.equals("0")){
			return null;
		}
		registerUser = CustomApp.app.readInterface.regisUser(
				loginUser.getMemcard(),
				loginUser.getNickname(),
				loginUser.getNickname(),
				level,
				loginUser.getMemcard(),
				loginUser.getPhoto());
		if(registerUser != null){
			if(registerUser.getStatus().equals("success")){
				CustomApp.app.pr.saveBoolean(LoginConst.IS_LOGIN, true);
				CustomApp.app.setAliasAndTags(loginUser.getMemcard());
				return registerUser;
			}
		}
		return null;
	}
	
	public static void saveUserInfoToPr(LoginInfoEntity loginUser){
		CustomApp.app.pr.saveString(LoginConst.MEMCARD,
				loginUser.getMemcard());
		CustomApp.app.pr.saveString(LoginConst.USERID,
				loginUser.getUserid());
		CustomApp.app.pr.saveString(LoginConst.NICKNAME,
				loginUser.getNickname());
		CustomApp.app.pr.saveString(LoginConst.PHOTO,
				loginUser.getPhoto());
		CustomApp.app.pr.saveString(LoginConst.MOBILE,
				loginUser.getMobile());
		CustomApp.app.loginUser = loginUser;
	}
}
