/*
 * Caches a list row's name TextView so rows avoid repeated lookups.
 */
package com.pelmevo.yiqidu.CustomView;

import android.widget.TextView;

class coViewHolder {
	TextView name_tv;

}
