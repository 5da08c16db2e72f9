/*
 * Backs the share grid. The constructor pairs each icon id with its label as GridItem entries, and
 * getView binds them to recycled grid_item views. A tap on an item's layout is passed back as its
 * position through the Position listener given at construction.
 */
package com.library.libthirdshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.libthirdshare.R;
import com.library.libthirdshare.entity.GridItem;
import com.library.libthirdshare.service.Position;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	 
	    private ArrayList<GridItem> gridItemList = new ArrayList<GridItem>();
	    private LayoutInflater layoutInflater;
	    private Position pos;
	 
	    /**
	     * imageIds sets the item count, so imageNames needs at least as many entries; item i pairs
	     * imageIds[i] with imageNames[i].
	     */
	    public GridViewAdapter(Context context, String[] imageNames, int[] imageIds, Position listener) {
	    	this.pos = listener;
	        layoutInflater = LayoutInflater.from(context);
	        for (int i = 0; i < imageIds.length; i++) {
	        	GridItem picture = new GridItem(imageIds[i], imageNames[i]);
	 
	            gridItemList.add(picture);
	        }
	    }
	 
	    @Override
	    public int getCount() {
	        return gridItemList.size();
	    }
	 
	    @Override
	    public GridItem getItem(int position) {
	        return gridItemList.get(position);
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	final int positionitem=position;
	    	ViewHolder viewHolder = null;
	        // Only a new cell inflates and caches its child views; a recycled cell reuses the
	        // ViewHolder stored in its tag.
	        if (convertView == null) {
	            convertView = layoutInflater.inflate(R.layout.grid_item, null);
	 
	            viewHolder = new ViewHolder();
	            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imView_griditem_image);
	            viewHolder.imageName = (TextView) convertView.findViewById(R.id.tv_griditem_imgname);
	            viewHolder.lilayGridItem = (LinearLayout) convertView.findViewById(R.id.lilay_griditem);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }
	        // The 40-pixel bottom padding is applied on every bind, for new and recycled cells
	        // alike.
	        convertView.setPadding(0, 0, 0, 40);
	        // The listener is replaced on every bind, so a recycled cell reports its current
	        // position: a cell first shown at 0 and later rebound at 3 calls onChosen(3).
	        viewHolder.lilayGridItem.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pos.onChosen(positionitem);
				}
			});
	       
	        viewHolder.imageView.setImageResource(gridItemList.get(position).getImageId());
	        viewHolder.imageName.setText(gridItemList.get(position).getImageName());
	 
	        return convertView;
	    }
	 
	    class ViewHolder {
	        public ImageView imageView;
	        public TextView imageName;
	        private LinearLayout lilayGridItem;
	    }
	 
	}
