/*
 * Holds one list row's name TextView for reuse across row bindings.
 */
package com.pelmevo.yiqidu.CustomView;

import android.widget.TextView;

class ViewHolder {
	TextView name_tv;

}
