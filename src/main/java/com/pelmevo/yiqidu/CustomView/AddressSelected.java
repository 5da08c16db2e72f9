/*
 * Callback receiving the comma-joined region path and the last picked region.
 */
package com.pelmevo.yiqidu.CustomView;

import com.pelmevo.yiqidu.DBEntity.Ve_City;

public interface AddressSelected {
	public void onfinishSelected(String address,Ve_City ve_City);
}
