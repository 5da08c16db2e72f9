/*
 * Groups the cover, name, status, trial-read icon and position views of one book row.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView coverImageView; // 书籍封面
    TextView bookNameTv; // 书籍名字
    TextView bookStatusTv; // 书籍完成状态
    ImageView bookTryIv;// 试读
    TextView postionTv;// 位置
}
