/*
 * Callback receiving the country name and its entity, which is null for typed names.
 */
package com.pelmevo.yiqidu.CustomView;

import com.pelmevo.yiqidu.DBEntity.Ve_Country;

public interface CountrySelected {
	public void cofinishSelected(String country,Ve_Country ve_Country);
}
