/*
 * Runs the home screen: a pull-to-refresh book list whose header holds two horizontal shelves,
 * each filled from its own getBooksList query, above a paged list of books. onRefresh fetches all
 * three results into fields and records a status code in datanet, and onRefreshView then reads
 * those same fields to build the shelves and the list adapter, or to show an error layout. onLoad
 * fetches the next page into bookResultList, and onLoadView appends it to moreList through
 * showmessage. When the public static forRefresh flag is set, onResume reloads only the first
 * shelf through RefeshData and the progress-dialog runner.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.Classification.ClassificationActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.BookAdapter;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WeRead.NewBookReadActivity;
import com.pelmevo.yiqidu.WeRead.WeAreReadingActivity;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebScore;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener
{
	/**
	 * Appended to the login member card to form the preferences key that stores when the
	 * first-login score was last recorded.
	 */
	public static final String LAST_LOGIN_TIME = "time";
	private Context context;
	private LinearLayout linear_everyone;			//大家正在读的书架
	private LinearLayout linear_news;				//最新出版的书籍
	private List<BooksResult.Book> booklist;
	private BooksResult booksResultevery;
	private BooksResult bookResultnewBook;
	private BooksResult bookResultList;
	private View view_header;		//listview 的头部
	private ImageView img_neterror;
	private PullToRefreshListView ptrListview;
	private LinearLayout contenterrorlinear;		//网络请求错误的布局

	private ListView lv;
	/**
	 * Carries the outcome of the last fetch: 0 means fine, -1 means no network and -2 means a
	 * result was missing; onRefreshView reads it to choose the error view.
	 */
	private Datanet datanet;
	/**
	 * Holds every list page loaded so far: onRefresh recreates it, onRefreshView replaces it with
	 * the first page's list, and showmessage appends later pages to it.
	 */
	private List<BooksResult.Book> moreList;
	private BookAdapter moreBookAdapter;
	private ThreadWithProgressDialog myPDT;
	public static boolean forRefresh = false;
	/**
	 * Read by addView to pick how book names and authors are wrapped on the header shelf cells.
	 */
	int width;//分辨率宽度
	//region 分页
	int pagesize = 5;
	/**
	 * Current list page: onRefresh resets it to 1 and onLoad raises it before each request, so the
	 * first load-more asks for page 2 with pagesize 5.
	 */
	int page;
	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentXml(R.layout.home_activity);
		context = this.getApplicationContext();
		initView();
	}

	//初始化布局
	private void initView(){
		myPDT = new ThreadWithProgressDialog();
		contenterrorlinear = (LinearLayout)findViewById(R.id.home_nullcontent_ll);
		img_neterror = (ImageView)findViewById(R.id.home_errnetwork);
		ptrListview = (PullToRefreshListView)findViewById(R.id.home_list);
		lv = ptrListview.getRefreshableView();
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		datanet = new Datanet();
		ptrListview.setOnRefreshListener(this);
		// With a network, the list is put into its refreshing state for the first load; without
		// one, both the list and the content-error layout are hidden and only the network-error
		// image shows.
		if(UtilMethod.detect(this))
		{
			ptrListview.setRefreshing(false);
		}
		else
		{
			contenterrorlinear.setVisibility(View.GONE);
			ptrListview.setVisibility(View.GONE);
			img_neterror.setVisibility(View.VISIBLE);
		}
		view_header =getLayoutInflater().inflate(R.layout.view_header, null);
		linear_everyone = (LinearLayout)view_header.findViewById(R.id.everyone_item);
		linear_news = (LinearLayout)view_header.findViewById(R.id.news_item);
		// The header is added before any adapter is set, and it stays hidden until onRefreshView
		// has three successful results.
		lv.addHeaderView(view_header);
		view_header.setVisibility(View.GONE);
		lv.setAdapter(null);
		setTitleText(getResources().getString(R.string.readbar));
		setRightTopBackground(R.drawable.search_selector);
		setLeftTopBackground(R.drawable.male_user_selector);
		setRightTopVisibility();
		setLeftTopVisibility();

		setLeftTopClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,MyCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		setRightTopClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,ClassificationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CustomApp.app.isPageShelf = false;
				startActivity(intent);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Log.d("position", position+"---------------");
				// the book the adapter shows at this row; the two header rows carry none
				BooksResult.Book morebooks = (BooksResult.Book) parent.getItemAtPosition(position);
				// Taps on rows that yield no book are ignored, so only list items open the details
				// screen.
				if(morebooks != null)
				{
					Log.d("morebooks",  morebooks.getBname()+"");
					Intent intent = new Intent(HomeActivity.this, BookDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Log.d("bookid",morebooks.getBid());
					intent.putExtra("bookId", morebooks.getBid());
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Routes by view id to the full "everyone reading" or new-book screens; any other id is
		// ignored.
		switch (v.getId()) {
			case R.id.everyon_text:
				Intent intent = new Intent(HomeActivity.this, WeAreReadingActivity.class);
				startActivity(intent);
				break;
			case R.id.newbook_text:
				Intent intentdto = new Intent(HomeActivity.this,NewBookReadActivity.class);
				startActivity(intentdto);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when flagged and online; the flag is cleared here, and again in OnTaskDone,
		// so a later resume does not repeat the reload.
		if(forRefresh && Tools.detect(this))
		{
			myPDT.Run(this, new RefeshData(), "正在加载，请稍后...", false);
			forRefresh = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	class RefeshData implements ThreadWithProgressDialogTask
	{
		@Override
		public boolean TaskMain() {					//执行mainfunc任务
			// Same query as the first shelf in onRefresh (page 1, 10 books); the second shelf and
			// the list are left as they are.
			booksResultevery = CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(),"z","desc","",1,10,CustomApp.app.getLoginToken());
			return booksResultevery != null;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// Cleared first so the reloaded books replace the old cells instead of being added
			// after them.
			linear_everyone.removeAllViews();
			for(final BooksResult.Book bs:booksResultevery.getResults())
			{
				linear_everyone.addView(AddEvery(bs));
			}
			HomeActivity.forRefresh = false;
			return false;
		}
	}

	/**
	 * Builds one cell of the first shelf: cover, name, author passed through Tools.line with 10,
	 * and the read and recommend counts; tapping it opens BookDetailsActivity with the book's bid.
	 */
	private View AddEvery(final BooksResult.Book bs)
	{
		View view = getLayoutInflater().inflate(R.layout.home_every_item, null);
		ImageView imageview =(ImageView)view.findViewById(R.id.home_item_img);
		TextView tv_name = (TextView)view.findViewById(R.id.book_Name);
		TextView tv_author = (TextView)view.findViewById(R.id.book_Author);
		TextView tv_reading = (TextView)view.findViewById(R.id.book_reading);
		TextView tv_recommend = (TextView)view.findViewById(R.id.book_recommend);

		if(bs != null)
		{
			// The cover URL is the fixed media prefix followed by the book's page address, loaded
			// into the view through the shared image cache.
			CustomApp.IMAGE_CACHE.get("http://media.example/"+bs.getBpage_address(),imageview);
			tv_name.setText(bs.getBname());
			tv_author.setText(Tools.line(bs.getAuthor(), 10));
			// A read count of 12 gives the text "12人正在读"; the count itself is also passed to
			// Tools.changecolor together with that text.
			String reading_total=bs.getRead_count()+"人正在读";
			tv_reading.setText(Tools.changecolor(this,reading_total,bs.getRead_count()));
			String recommend_total=bs.getRec_count()+"人已推荐";
			tv_recommend.setText(Tools.changecolor(this,recommend_total,bs.getRec_count()));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, BookDetailsActivity.class);
				Log.d("bookid", bs.getBid());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bookId", bs.getBid());
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Builds one cell of the new-book shelf; the text layout depends on screen width.
	 */
	private View addView(final BooksResult.Book bs)
	{
		View view = getLayoutInflater().inflate(R.layout.home_all_item, null);
		ImageView imageview =(ImageView)view.findViewById(R.id.home_item_img);
		TextView tv_name = (TextView)view.findViewById(R.id.book_Name);
		TextView tv_author = (TextView)view.findViewById(R.id.book_Author);
		if(bs != null)
		{
			CustomApp.IMAGE_CACHE.get("http://media.example/"+bs.getBpage_address(),imageview);
			tv_name.setText(bs.getBname());
			// For widths 400 to 500 inclusive, the author goes through Tools.line with 10, and the
			// name through Tools.linefeed with 6 if it has a Chinese character, else with 10. For
			// example, a width of 480 and a Chinese name uses 6. Any other width uses Tools.line
			// with 16 for the author and leaves the name as set above.
			if(width >= 400 && width <= 500){
				tv_author.setText(Tools.line(bs.getAuthor(), 10));
				if (containsChinese(bs.getBname())){
					tv_name.setText(Tools.linefeed(bs.getBname(), 6));
				}else{
					tv_name.setText(Tools.linefeed(bs.getBname(), 10));

				}

			}else{
				tv_author.setText(Tools.line(bs.getAuthor(), 16));
			}

		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, BookDetailsActivity.class);
				Log.d("bookid", bs.getBid());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bookId",bs.getBid());
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Full reload. It resets paging to page 1 and starts a new moreList. Then it fetches both
	 * shelves and the first page of the list. datanet starts again at 0; a missing result marks
	 * it -2, and no network marks -1.
	 */
	@Override
	public boolean onRefresh() {		//执行加载的指令
		// Reset before anything else so an error code from an earlier refresh cannot outlive a
		// successful one.
		datanet.setData(0);
		if(UtilMethod.detect(this)){
			page = 1;
			moreList = new ArrayList<BooksResult.Book>();
			long last = CustomApp.app.pr.getLong(CustomApp.app.getLoginMemcard() + LAST_LOGIN_TIME);
			long now = System.currentTimeMillis();

			// A first-login score is requested only when the stored time falls on another day than
			// now. The time is saved only when the reply has code 0, so a failed request is tried
			// again on the next refresh.
			if (!UtilMethod.isSameDay(new Date(now), new Date(last))) {
				WebScore webscore = CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(), ConnectionParamsUtil.SCORE_FIRST_LOGIN);
				if (webscore != null && webscore.getCode() == 0) {
					CustomApp.app.pr.saveLong(CustomApp.app.getLoginMemcard() + LAST_LOGIN_TIME,  now);
				}
			}
			ReadMainActivity.initRegistUser();
			booksResultevery = CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(), "z", "desc", "", 1, 10, CustomApp.app.getLoginToken());
			bookResultnewBook = CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(), "s", "desc", "", 1, 10, CustomApp.app.getLoginToken());
			// The list query uses an empty sort key and asks for page 1 with pagesize books.
			bookResultList = CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(), "", "desc", "", page,pagesize,CustomApp.app.getLoginToken());
			if (booksResultevery == null || bookResultnewBook == null || bookResultList == null) {
				datanet.setData(-2);
			}
		}
		else
		{
			datanet.setData(-1);
		}
		return false;
	}

	/**
	 * Content appears only if all three results exist and report "success". Otherwise the error
	 * text of the first that failed (list, new books, shelf) is toasted and the error layout is
	 * shown. A datanet code then decides which error view wins: -1 shows the network image, -2 the
	 * content-error layout.
	 */
	@Override
	public void onRefreshView(boolean message) {		//执行加载完成后的指令
		// If any result is null, this block is skipped and only the datanet code below changes the
		// views.
		if(bookResultList != null && bookResultnewBook != null && booksResultevery != null)
		{
			if(bookResultList.getStatus().equals("success") && bookResultnewBook.getStatus().equals("success") && booksResultevery.getStatus().equals("success"))
			{
				view_header.setVisibility(View.VISIBLE);
				linear_everyone.removeAllViews();
				linear_news.removeAllViews();
				for(final BooksResult.Book bs:booksResultevery.getResults())
				{
					linear_everyone.addView(AddEvery(bs));
				}
				for(final BooksResult.Book bs:bookResultnewBook.getResults())
				{
					linear_news.addView(addView(bs));
				}

				// moreList now refers to the list inside the result, so later pages appended in
				// showmessage go into that same list.
				moreList = bookResultList.getResults();
				moreBookAdapter = new BookAdapter(moreList, this, 3);
				lv.setAdapter(moreBookAdapter);
			}
			else
			{	CustomApp.app.customToast(Gravity.CENTER, 1000, !bookResultList.getStatus().equals("success") ? bookResultList.getError()
						: !bookResultnewBook.getStatus().equals("success") ? bookResultnewBook.getError() : booksResultevery.getError());
				contenterrorlinear.setVisibility(View.VISIBLE);
				img_neterror.setVisibility(View.GONE);
				ptrListview.setVisibility(View.GONE);
			}
		}

		// Checked after the status handling, so a -1 or -2 code overrides whichever views were set
		// above.
		if(datanet != null)
		{
			if(datanet.getData() == -1)
			{
				contenterrorlinear.setVisibility(View.GONE);
				img_neterror.setVisibility(View.VISIBLE);
				ptrListview.setVisibility(View.GONE);
			}
			else if(datanet.getData() == -2)
			{
				contenterrorlinear.setVisibility(View.VISIBLE);
				img_neterror.setVisibility(View.GONE);
				ptrListview.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onLoad() {		//执行加载更多的指令
		if(UtilMethod.detect(this)){
			
			page++;
			bookResultList = CustomApp.app.readInterface
					.getBooksList(CustomApp.app.getLoginMemcard(), "", "desc", "", page,pagesize,CustomApp.app.getLoginToken());
			if(bookResultList == null)
			{
				datanet.setData(-2);
			}
		}else {
			// Cleared so that showmessage reports the network toast rather than reusing the
			// previous page.
			bookResultList = null;
		}
		return false;
	}

	@Override
	public void onLoadView(boolean message) {		//执行加载更多完成后的指令
		showmessage();
	}

	private void showmessage() {
		// A null or non-success result gives the network toast; a success with no books gives the
		// last-page toast.
		if (bookResultList != null && bookResultList.getStatus().equals("success")) {

			if (bookResultList.getResults().size() > 0) {
				for (final BooksResult.Book tmp : bookResultList.getResults()) {
					moreList.add(tmp);
				}
				Log.d("moreList",moreList.size()+"----------------");
				// The adapter is handed the same moreList object that now holds the new books.
				moreBookAdapter.setdata(moreList);
			} else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.last_page);
			}

		} else {
			CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
		}
	}

	// 修改点击返回实现activity按home效果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is passed to the hosting parent activity's onKeyDown; every other key goes to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? getParent().onKeyDown(
				keyCode, event) : super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns true if any character passes Tools.isChinese, and false for an empty name. name
	 * must not be null.
	 */
	private  boolean containsChinese(String name) {

		boolean h = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if(Tools.isChinese(c)){
				h=true;
				break;
			}
		}
		return h;
	}
}
