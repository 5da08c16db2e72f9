/*
 * Shows a list of book comments, each with the commenter's photo, a shortened name with a line
 * telling what the comment is about, and the comment text. getView inflates a custom row layout
 * once per row view, keeps its child views in a ViewHolder stored as the tag, and rebinds on
 * reuse. The list itself, and getItem, come from ArrayAdapter.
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
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;

import java.util.List;

public class BookCommAdapter extends ArrayAdapter<BooksCommentResult.BookComment> {


    /**
     * Shared across getView calls and reassigned at the start of each call, so it only ever refers
     * to the row being bound.
     */
    private ViewHolder holder;

    public BookCommAdapter(Context context, List<BooksCommentResult.BookComment> objects) {
        // The built-in layout passed here is never used, because getView always inflates its own
        // layout.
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
        // A null or whitespace-only name is replaced by a fixed anonymous label.
        if(getItem(position).getUname()==null||"".equals(getItem(position).getUname().trim())){
            name = "匿名";
        }else{
            // Names longer than 5 characters are cut to their first 4 plus "...". For example, a
            // 6-character name shows 4 characters and "...", while a 5-character name is shown
            // whole.
            if (getItem(position).getUname().length() > 5) {
                name = getItem(position).getUname().subSequence(0, 4) + "...";
            } else {
                name = getItem(position).getUname();
            }
        }

        // comm_type is compared as a string: "2" gives a chapter-located line from
        // comm_chapter_loc, "3" gives a page-located line from comm_pages_loc, and any other
        // value, null included, gives the general line.
        if("2".equals(getItem(position).getComm_type())){
            holder.nameTv.setText(name + " 对本书 第" +
                    getItem(position).getComm_chapter_loc() + "章做了评论");
        }else if("3".equals(getItem(position).getComm_type())){
            holder.nameTv.setText(name + " 对本书 第" +
                    getItem(position).getComm_pages_loc() + "页做了评论");
        }else{
            holder.nameTv.setText(name + " 对本书做了评论");
        }
        holder.contentTv.setText(getItem(position).getComm_content());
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
