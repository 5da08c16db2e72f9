/*
 * Shows a list of book error reports, each with the reporter's photo, a shortened name, the page
 * that was reported and the report text. It reuses the comment row layout, inflating it once per
 * row view and caching its child views in a ViewHolder tag. Rows are bound from the items
 * ArrayAdapter holds.
 */
package com.pelmevo.yiqidu.WeRead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult;

import java.util.List;

public class BookErrorAdapter extends ArrayAdapter<BooksErrorCorrectionResult.BookErrorCorrection> {



    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;

    public BookErrorAdapter(Context context, List<BooksErrorCorrectionResult.BookErrorCorrection> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.book_remark_item_adapter_layout, null);
            holder = new ViewHolder();
            holder.headerIv = (ImageView) convertView.findViewById(R.id.book_remark_item_header_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.book_remark_item_name_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.book_remark_item_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomApp.IMAGE_CACHE_PHOTO.get(getItem(position).getUserphoto(), holder.headerIv);
        String name;
        // getUname must be non-null here, because length() is called on it directly. Names longer
        // than 5 characters become their first 4 characters plus "...", so for example a
        // 7-character name shows 4 characters and "...".
        if (getItem(position).getUname().length() > 5) {
            name = getItem(position).getUname().subSequence(0, 4) + "...";
        } else {
            name = getItem(position).getUname();
        }
        // The header always names a page, built from err_location, and unlike the comment list
        // there is no general, non-located form.
        holder.nameTv.setText(name + " 对本书 第" +
                getItem(position).getErr_location() + "页" +
                "做了纠错:");
        holder.contentTv.setText(getItem(position).getErr_content());
        return convertView;
    }

    class ViewHolder {
        ImageView headerIv;
        TextView nameTv;
        TextView contentTv;
        TextView positionTv;
        TextView tagTv;

    }

}
