/*
 * Builds the personal participation list from three category lists, reading them again from
 * myJoinList on every bind. getView inflates or reuses a row, collects its five entry layouts,
 * content views and time views into index-ordered lists, then fills them for the category at that
 * position, turning each numeric time into a yyyy-MM-dd date. The shared holder field carries the
 * bound row from getView to clickItem, which attaches the entry listeners that open details
 * through MySwitch or BookDetailsActivity. Because rows are recycled across positions, each branch
 * sets every visibility it relies on. notifyInfo swaps the backing list before a redraw.
 */
package com.pelmevo.yiqidu.MyJoin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.MyBookComment.MyBookCommentActivity;
import com.pelmevo.yiqidu.MyFindError.FindErrorActivity;
import com.pelmevo.yiqidu.MyRecommed.RecommendBookActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookRecommendResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One list row per category: position 0 shows comments, 1 error corrections and 2 book
 * recommendations. A row previews at most five comments, or at most two entries of the other
 * kinds, and shows a "more" link when there are more.
 */
public class MyJoinAdapter extends ArrayAdapter<List>{

	/**
	 * Shared by all rows: getView points it at the row being bound and clickItem reads it right
	 * after, so it is valid only within one getView call.
	 */
	private joinViewHolder holder;
	/**
	 * Outer list of three inner lists; getCount and getView read it, and notifyInfo may replace it
	 * after construction.
	 */
	private List<List> myJoinList;
	
	//存放评论内容的集合
	private List<BooksCommentResult.BookComment> comment_list = new ArrayList<BooksCommentResult.BookComment>();
	//存放纠错的集合
	private List<BooksErrorCorrectionResult.BookErrorCorrection> errcorrection_list = new ArrayList<BooksErrorCorrectionResult.BookErrorCorrection>();
	//存放荐书集合
	private List<BookRecommendResult.BookRecommend> recommend_list = new ArrayList<BookRecommendResult.BookRecommend>();

	//存放内容控件的集合
	private ArrayList<TextView> tvContents;
	//存放条目布局的集合
	private ArrayList<LinearLayout> lilayItems;
	//存放时间控件的集合
	private ArrayList<TextView> tvTimes;
	
	
	
	/**
	 * resource is expected to hold three lists in the order comments, error corrections,
	 * recommendations. A null resource becomes an empty list, so getCount returns 0.
	 */
	public MyJoinAdapter(Context context, int textViewResourceId,
			List<List> resource) { 
		// ArrayAdapter keeps resource exactly as passed, possibly null; the overrides below read
		// myJoinList instead.
		super(context, textViewResourceId, resource);
		if (resource != null) {
			myJoinList = resource;
		}else {
			// Assigning resource as well lets the size check below run on a non-null list; an
			// empty list keeps the three typed lists empty.
			myJoinList = resource = new ArrayList<List>();
		}
		
		// The typed lists are taken from resource only when it has exactly three entries.
		// Otherwise they keep the empty lists from the field initialisers.
		if (resource.size() == 3) {
			// Raw lists are assigned without a type check, so an element of the wrong class fails
			// only when getView calls a method on it, with a ClassCastException.
			comment_list = resource.get(0);
			errcorrection_list = resource.get(1);
			recommend_list = resource.get(2);
		}
		
	}

	@Override
	public int getCount() {
		// The row count follows myJoinList, which notifyInfo may replace, not the list handed to
		// the superclass.
		return myJoinList.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rebuilt on every call so that index i always maps to the i-th row of the holder bound in
		// this call.
		tvContents = new ArrayList<TextView>();
		lilayItems = new ArrayList<LinearLayout>();
		tvTimes = new ArrayList<TextView>();
		
		// Re-read on every bind so that a list set through notifyInfo is picked up. myJoinList
		// must hold at least three entries whenever getView runs, because get(2) throws otherwise.
		comment_list = myJoinList.get(0);
		errcorrection_list = myJoinList.get(1);
		recommend_list = myJoinList.get(2);
		
		
		// A fresh row is inflated only when no view is recycled.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.myjion_item, null);
			holder = new joinViewHolder();
			//线性布局
			holder.lilayall = (LinearLayout) convertView.findViewById(R.id.lilay_myjion_more);
			holder.lilayFirst = (LinearLayout) convertView.findViewById(R.id.lilay_myjion_first_data);
			holder.lilaySecond = (LinearLayout) convertView.findViewById(R.id.lilay_myjion_second_data);
			holder.lilayThird = (LinearLayout) convertView.findViewById(R.id.lilay_myjion_third_data);
			holder.lilayForth = (LinearLayout) convertView.findViewById(R.id.lilay_myjion_forth_data);
			holder.lilayFifth = (LinearLayout) convertView.findViewById(R.id.lilay_myjion_fifth_data);
			holder.lilayNoData = (LinearLayout) convertView.findViewById(R.id.lilay_myjoin_no_data_image);
			holder.lilayData = (LinearLayout) convertView.findViewById(R.id.lilay_myjoin_all_data);
			
			//评论、纠错、荐书分类
			holder.tvContentType = (TextView) convertView.findViewById(R.id.tv_myjoin_content_type);
			//评论、纠错、荐书第一条的内容
			holder.tvContentFirst = (TextView) convertView.findViewById(R.id.tv_myjoin_fist_content);
			//评论、纠错、荐书第二条的内容
			holder.tvContentSecond = (TextView) convertView.findViewById(R.id.tv_myjoin_second_content);
			//评论、纠错、荐书第三条的内容
			holder.tvContentThird = (TextView) convertView.findViewById(R.id.tv_myjoin_third_content);
			//评论、纠错、荐书第四条的内容
			holder.tvContentForth = (TextView) convertView.findViewById(R.id.tv_myjoin_forth_content);
			//评论、纠错、荐书第五条的内容
			holder.tvContentFifth = (TextView) convertView.findViewById(R.id.tv_myjoin_fifth_content);
			//评论、纠错、荐书第一条的时间
			holder.tvTimeFirst = (TextView) convertView.findViewById(R.id.tv_myjoin_fist_time);
			//评论、纠错、荐书第二条的时间
			holder.tvTimeSecond = (TextView) convertView.findViewById(R.id.tv_myjoin_second_time);
			//评论、纠错、荐书第三条的时间
			holder.tvTimeThird = (TextView) convertView.findViewById(R.id.tv_myjoin_third_time);
			//评论、纠错、荐书第四条的时间
			holder.tvTimeForth = (TextView) convertView.findViewById(R.id.tv_myjoin_forth_time);
			//评论、纠错、荐书第五条的时间
			holder.tvTimeFifth = (TextView) convertView.findViewById(R.id.tv_myjoin_fifth_time);
			
			// Cached on the view so that a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		}else {
			holder = (joinViewHolder) convertView.getTag();
		}
		
		
		// Added in fixed order, so index 0 is the first entry row and index 4 the fifth; the
		// content and time lists follow the same order.
		lilayItems.add(holder.lilayFirst);
		lilayItems.add(holder.lilaySecond);
		lilayItems.add(holder.lilayThird);
		lilayItems.add(holder.lilayForth);
		lilayItems.add(holder.lilayFifth);
		
		
		//存放评论、纠错、荐书内容的控件
		tvContents.add(holder.tvContentFirst);
		tvContents.add(holder.tvContentSecond);
		tvContents.add(holder.tvContentThird);
		tvContents.add(holder.tvContentForth);
		tvContents.add(holder.tvContentFifth);
		
		tvTimes.add(holder.tvTimeFirst);
		tvTimes.add(holder.tvTimeSecond);
		tvTimes.add(holder.tvTimeThird);
		tvTimes.add(holder.tvTimeForth);
		tvTimes.add(holder.tvTimeFifth);
		
		// Positions 0 to 2 each match one branch; any higher position matches none, and only the
		// click listeners are set for it.
		if (position == 0) {
			holder.tvContentType.setText(getContext().getResources().getString(R.string.book_comment));
			//当位置等于0时，表明是我的评论
			if (comment_list != null &&(comment_list == null || comment_list.size() != 0)) {
				// Given the non-empty list from above, this branch is taken only for more than
				// five comments: it fills all five rows and shows the more link. Example: 8
				// comments fill the rows with entries 0 to 4 and leave 5 to 7 for the full list.
				if (comment_list == null || comment_list.size() > 5 || comment_list.size() <=0) {
					
					holder.lilayNoData.setVisibility(View.GONE);
					holder.lilayData.setVisibility(View.VISIBLE);
					holder.lilayall.setVisibility(View.VISIBLE);
					
					for (int i = 0; i < 5; i++) {
						// getComm_content must not be null, since trim is called on it; the shown
						// text drops leading and trailing blanks.
						tvContents.get(i).setText(comment_list.get(i).getComm_content().trim());
						// Comm_time must be a numeric string, or Long.parseLong throws
						// NumberFormatException. The parsed value is formatted by secondToString
						// as yyyy-MM-dd.
						tvTimes.get(i).setText(UtilMethod.secondToString("yyyy-MM-dd", 
														Long.parseLong(comment_list.get(i).getComm_time())));
					}
				
				}else if (comment_list != null && comment_list.size() <=5) {
					
					// One to five comments: each fills its own row and the more link stays hidden.
					// Example: 3 comments fill rows 0 to 2, and the loop after this block hides
					// rows 3 and 4.
					holder.lilayNoData.setVisibility(View.GONE);
					holder.lilayData.setVisibility(View.VISIBLE);
					holder.lilayall.setVisibility(View.GONE);
					
					for (int i = 0; i < comment_list.size(); i++) {
						tvContents.get(i).setText(comment_list.get(i).getComm_content().trim());
						tvTimes.get(i).setText(UtilMethod.secondToString("yyyy-MM-dd", 
								Long.parseLong(comment_list.get(i).getComm_time())));
					}
				}
			}else {
				
				// No comments: the placeholder replaces the data block and the more link.
				holder.lilayNoData.setVisibility(View.VISIBLE);
				holder.lilayData.setVisibility(View.GONE);
				holder.lilayall.setVisibility(View.GONE);
			}

			// A recycled view may come from any position, so rows two to five are shown again
			// here as far as there are comments, and hidden past them.
			for (int i = 1; i < 5; i++) {
				// Example: 3 comments give GONE for i = 3 and 4 and VISIBLE for 1 and 2; a null
				// list leaves all four VISIBLE inside the hidden data block.
				lilayItems.get(i).setVisibility(comment_list != null && i >= comment_list.size() ? View.GONE : View.VISIBLE);
			}
			
			//添加点击按钮事件，跳转到个人中心--我的评论
			holder.lilayall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v){
					// With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is brought
					// forward and the activities above it are cleared.
					Intent it = new Intent(getContext(),MyBookCommentActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(it);
				}
			});
		}
		// Error corrections preview at most two entries, so the same checks use 2 as the limit and
		// rows three to five are hidden below.
		if (position == 1) {
			holder.tvContentType.setText(getContext().getResources().getString(R.string.fing_error));
			//当位置等于1时，表明是我的纠错
			if (errcorrection_list != null &&(errcorrection_list == null || errcorrection_list.size() != 0)) {
				// Reached only for a non-empty list; more than two corrections fill two rows and
				// show the more link. Example: 4 corrections show entries 0 and 1.
				if (errcorrection_list == null || errcorrection_list.size() > 2||errcorrection_list.size() <=0 ) {
				
					holder.lilayNoData.setVisibility(View.GONE);
					holder.lilayData.setVisibility(View.VISIBLE);
					holder.lilayall.setVisibility(View.VISIBLE);
	
					
					for (int i = 0; i < 2; i++) {
						// getErr_content must be non-null for trim, and getErr_time must be a
						// numeric string for Long.parseLong.
						tvContents.get(i).setText(errcorrection_list.get(i).getErr_content().trim());
						tvTimes.get(i).setText(
								UtilMethod.secondToString("yyyy-MM-dd", Long.parseLong(errcorrection_list.get(i).getErr_time())));
					}
				}else if (errcorrection_list != null && errcorrection_list.size() <=2) {
					// One or two corrections fill that many rows and leave the more link hidden;
					// with one, the second row is hidden below.
					holder.lilayNoData.setVisibility(View.GONE);
					holder.lilayData.setVisibility(View.VISIBLE);
					holder.lilayall.setVisibility(View.GONE);
					
					for (int i = 0; i < errcorrection_list.size(); i++) {
						tvContents.get(i).setText(errcorrection_list.get(i).getErr_content().trim());
						tvTimes.get(i).setText(
								UtilMethod.secondToString("yyyy-MM-dd", Long.parseLong(errcorrection_list.get(i).getErr_time())));
					}
				}
			}else {
				// No corrections: placeholder shown, data block and more link hidden.
				holder.lilayNoData.setVisibility(View.VISIBLE);
				holder.lilayData.setVisibility(View.GONE);
				holder.lilayall.setVisibility(View.GONE);
			}
			
			//只需要显示两条，将其余设置不可见
			holder.lilaySecond.setVisibility(errcorrection_list != null && errcorrection_list.size() < 2 ? View.GONE : View.VISIBLE);
			// Rows three to five may still hold comment text from a recycled position 0 row, so
			// they are hidden on every bind.
			holder.lilayThird.setVisibility(View.GONE);
			holder.lilayForth.setVisibility(View.GONE);
			holder.lilayFifth.setVisibility(View.GONE);
			
			//添加点击按钮事件，跳转到个人中心--找错
			holder.lilayall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getContext(),FindErrorActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(it);
				}
			});
		}
		// Recommendations follow the same two-entry shape as corrections, but the text is a prefix
		// plus the book name instead of the entry content.
		if (position == 2) {
			holder.tvContentType.setText(getContext().getResources().getString(R.string.recommend));
			//当位置等于2时，表明是我的荐书
			if (recommend_list != null &&(recommend_list == null || recommend_list.size() != 0)) {
				// Reached only for a non-empty list; more than two recommendations fill two rows
				// and show the more link. Example: 3 recommendations show entries 0 and 1.
				if (recommend_list == null || recommend_list.size() >2|| recommend_list.size() <=0 ) {
					
					holder.lilayNoData.setVisibility(View.GONE);
					holder.lilayData.setVisibility(View.VISIBLE);
					holder.lilayall.setVisibility(View.VISIBLE);
	
					
					for (int i = 0; i < 2; i++) {
						// The prefix string is chosen by comparing CustomApp.app.localUserId with
						// getLoginMemcard(). localUserId must be non-null, or equals throws. The
						// book name is wrapped in 《》.
						if ((CustomApp.app.localUserId).equals(CustomApp.app.getLoginMemcard())) {
							// When the ids match the prefix is recommend_what, otherwise
							// he_recommend_what; a Bname of X is shown as that prefix followed by
							// 《X》.
							tvContents.get(i).setText(
									getContext().getResources().getString(R.string.recommend_what)+"《"+recommend_list.get(i).getBname()+"》");
						}else {
							tvContents.get(i).setText(
									getContext().getResources().getString(R.string.he_recommend_what)+"《"+recommend_list.get(i).getBname()+"》");
						}
						// getRec_time must be a numeric string, or Long.parseLong throws
						// NumberFormatException.
						tvTimes.get(i).setText(
								UtilMethod.secondToString("yyyy-MM-dd", Long.parseLong(recommend_list.get(i).getRec_time())));
					}
				}else if (recommend_list != null && recommend_list.size() <=2) {
					// One or two recommendations fill that many rows and leave the more link
					// hidden.
					holder.lilayNoData.setVisibility(View.GONE);
					holder.lilayData.setVisibility(View.VISIBLE);
					holder.lilayall.setVisibility(View.GONE);
	
					for (int i = 0; i < recommend_list.size(); i++) {
						if ((CustomApp.app.localUserId).equals(CustomApp.app.getLoginMemcard())) {
							tvContents.get(i).setText(
									getContext().getResources().getString(R.string.recommend_what)+"《"+recommend_list.get(i).getBname()+"》");
						}else {
							tvContents.get(i).setText(
									getContext().getResources().getString(R.string.he_recommend_what)+"《"+recommend_list.get(i).getBname()+"》");
						}
						tvTimes.get(i).setText(
								UtilMethod.secondToString("yyyy-MM-dd", Long.parseLong(recommend_list.get(i).getRec_time())));
					}
				}
			}else {
				// No recommendations: placeholder shown, data block and more link hidden.
				holder.lilayNoData.setVisibility(View.VISIBLE);
				holder.lilayData.setVisibility(View.GONE);
				holder.lilayall.setVisibility(View.GONE);
			}
			
			//只需要显示两条，将其余设置不可见
			holder.lilaySecond.setVisibility(recommend_list != null && recommend_list.size() < 2 ? View.GONE : View.VISIBLE);
			holder.lilayThird.setVisibility(View.GONE);
			holder.lilayForth.setVisibility(View.GONE);
			holder.lilayFifth.setVisibility(View.GONE);
			
			//添加点击按钮事件，跳转到个人中心--荐书
			holder.lilayall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(getContext(),RecommendBookActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(it);
				}
			});
		}
		
		// Must run after holder is assigned above, because clickItem sets listeners on the shared
		// holder field. Listeners are replaced on each bind because a recycled row can move to
		// another position.
		clickItem(position);
		return convertView;
	}

	/**
	 * Sets the row click listeners for the category at positionitem. The listeners read the
	 * adapter's list fields at click time, so they see the lists from the most recent getView.
	 * Each size check skips rows that have no entry behind them.
	 */
	private void clickItem(final int positionitem) {
		
		// Row one opens entry 0 of the category chosen by positionitem; the size check keeps an
		// empty list from throwing on get. For example, at position 1 with two corrections it
		// opens errcorrection_list.get(0).
		holder.lilayFirst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (positionitem == 0) {
					if (comment_list.size()>=1) {
						// The second argument to swichToDetails is the category index, 0 here and
						// 1 for corrections, matching positionitem.
						MySwitch.swichToDetails(getContext(), 0, comment_list.get(0));
					}
				}else if (positionitem == 1) {
					if (errcorrection_list.size()>=1) {
						MySwitch.swichToDetails(getContext(), 1, errcorrection_list.get(0));
					}
				}else if (positionitem == 2) {
					if (recommend_list.size()>=1) {
						// Only a recommendation whose Is_newrecommend is 0 opens
						// BookDetailsActivity, passing its Bid as "bookId". Any other value does
						// nothing on click.
						if (recommend_list.get(0).getIs_newrecommend() != 0) {
							//如果跳转到新书推荐，不做处理
						}else {
							//如果是旧书推荐，跳转到书籍详情
							Intent it = new Intent(getContext(),BookDetailsActivity.class);
							// The book id of entry 0 is passed under the key "bookId".
							it.putExtra("bookId", recommend_list.get(0).getBid());
							getContext().startActivity(it);
						}
						
					}
				}
			}
		});
		// Row two mirrors row one with entry 1, so each category needs at least two entries before
		// this row reacts.
		holder.lilaySecond.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (positionitem == 0) {
					if (comment_list.size()>=2) {
						MySwitch.swichToDetails(getContext(), 0, comment_list.get(1));
					}
				}else if (positionitem == 1) {
					if (errcorrection_list.size()>=2) {
						MySwitch.swichToDetails(getContext(), 1, errcorrection_list.get(1));
					}
				}else if (positionitem == 2) {
					if (recommend_list.size()>=2) {
						// As in row one, only a value of 0 opens book details; any other value
						// ignores the click.
						if (recommend_list.get(1).getIs_newrecommend() !=0) {
							//如果跳转到新书推荐，不做处理
						}else {
							//如果是旧书推荐，跳转到书籍详情
							Intent it = new Intent(getContext(),BookDetailsActivity.class);
							it.putExtra("bookId", recommend_list.get(1).getBid());
							getContext().startActivity(it);
						}
						
					}
				}
			}
		});
		// Rows three to five respond only for comments, since the other categories show at most
		// two entries.
		holder.lilayThird.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (positionitem == 0) {
					// The entry index is the row number minus one, so row three needs at least
					// three comments.
					if (comment_list.size()>=3) {
						MySwitch.swichToDetails(getContext(), 0, comment_list.get(2));
					}
				}
			}
		});
		holder.lilayForth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (positionitem == 0) {
					// Row four needs four comments and opens entry 3.
					if (comment_list.size()>=4) {
						MySwitch.swichToDetails(getContext(), 0, comment_list.get(3));
					}
				}
			}
		});
		holder.lilayFifth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (positionitem == 0) {
					// Row five opens the last preview entry, index 4, and needs five comments.
					if (comment_list.size()>=5) {
						MySwitch.swichToDetails(getContext(), 0, comment_list.get(4));
					}
				}
			}
		});
	}
	 
	
	
	/**
	 * Only swaps the reference read by getCount and getView. The caller must call
	 * notifyDataSetChanged for the list to redraw, and resource must keep the three-list order.
	 */
	public void notifyInfo(List<List> resource) {
		// Unlike the constructor, this method substitutes no empty list, so resource must be
		// non-null or getCount throws on the next redraw.
		myJoinList = resource;
	}
	
	
	/**
	 * Holds the views of one inflated row and is stored as that view's tag.
	 */
	class joinViewHolder{
		
		/**数据没有加载的提示图片线性布局*/
		private LinearLayout lilayNoData;
		/**数据加载的线性布局*/
		private LinearLayout lilayData;
		/**点击进入查看更多按钮的线性布局*/
		private LinearLayout lilayall;
		/**第一条数据*/
		private LinearLayout lilayFirst;
		/**第二条数据*/
		private LinearLayout lilaySecond;
		/**第三条数据*/
		private LinearLayout lilayThird;
		/**第四条数据*/
		private LinearLayout lilayForth;
		/**第五条数据*/
		private LinearLayout lilayFifth;
		
		/**评论、纠错、荐书分类*/
		private TextView tvContentType;
		/**评论、纠错、荐书第一条的内容*/
		private TextView tvContentFirst;
		/**评论、纠错、荐书第二条的内容*/
		private TextView tvContentSecond;
		/**评论、纠错、荐书第三条的内容*/
		private TextView tvContentThird;
		/**评论、纠错、荐书第四条的内容*/
		private TextView tvContentForth;
		/**评论、纠错、荐书第五条的内容*/
		private TextView tvContentFifth;
		/**评论、纠错、荐书第一条的时间*/
		private TextView tvTimeFirst;
		/**评论、纠错、荐书第二条的时间*/
		private TextView tvTimeSecond;
		/**评论、纠错、荐书第三条的时间*/
		private TextView tvTimeThird;
		/**评论、纠错、荐书第四条的时间*/
		private TextView tvTimeForth;
		/**评论、纠错、荐书第五条的时间*/
		private TextView tvTimeFifth;
	}
	
	
}
