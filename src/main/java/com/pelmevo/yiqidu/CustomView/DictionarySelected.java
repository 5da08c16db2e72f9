/*
 * Callback receiving the chosen or typed name and its dictionary entry.
 */
package com.pelmevo.yiqidu.CustomView;

import com.pelmevo.yiqidu.DBEntity.SSO_Dictionary;

public interface DictionarySelected {
	public void difinishSelected(String name,SSO_Dictionary sso_dic);
}
