/*
 * Row holder that DictionaryAdapter stores as a tag to reuse the name TextView.
 */
package com.pelmevo.yiqidu.CustomView;

import android.widget.TextView;

class diViewHolder {
	TextView name_tv;

}
