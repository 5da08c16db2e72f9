/*
 * Shows the logged-in user's message inbox or outbox in a pull-to-refresh list, with a text box
 * for sending a message. The inbox and outbox tabs set type (1 or 2), reset page to 1 and run a
 * RefeshData task through ThreadWithProgressDialog. TaskMain sends or fetches, and OnTaskDone
 * restyles the tabs and calls showview. Pull-down and load-more go through onRefresh and onLoad,
 * which call getdata, then onRefreshView and onLoadView, which call showview. All these paths
 * share list, page, type, msgresult and networkstatu. statu is 0 while a load runs and 1 after
 * showview, and it gates the send and reply buttons.
 */
package com.pelmevo.yiqidu.MyChat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.MessageResult;

import java.util.ArrayList;

public class MyChatAcivity extends Activity implements PullToRefreshBase.OnRefreshListener, MyChatInterface {

	private LinearLayout listviewll, nocontentbtll;
	private RelativeLayout nocontenttvll, nonetworkll;
	private ImageView backiv;
	private TextView receivebox, sendbox;
	private PullToRefreshListView ptrListview;
	private ListView listView;
	private MyChatAdapter adapter;
	/**
	 * statu is 0 from getdata until showview sets it to 1. type 1 is the inbox and 2 the outbox.
	 * page is 1-based and pagenum is the page size. networkstatu is 1 when a network was detected
	 * and -1 otherwise. inposition and outposition keep the first visible row of each tab.
	 */
	private int statu, type, pagenum, page, networkstatu, inposition, outposition;
	private EditText sendcontentet;
	private Button sendbt;
	private MessageResult msgresult;
	private String userid = "", photo = "", token = "";
	/**
	 * list accumulates every page loaded for the current tab. newlist holds only the last page
	 * fetched, so showview can tell when a later page came back empty.
	 */
	private ArrayList<MessageResult.MessageInfo> list, newlist;
	private ThreadWithProgressDialog myPDT;
	private ReadingInterface.ReturnValue returnValue;
	/**
	 * When changed is set, onRefreshView draws nothing. sendchat makes the next RefeshData send
	 * instead of load. isshow records that the reply panel is open, so the back key closes it
	 * first.
	 */
	private boolean changed, sendchat, isshow;
	private String sendcontent;

	// Limits the message input to 100 characters
	private TextWatcher mTextWatcher = new TextWatcher() {
		// The selection is captured before trimming so deletions start at the caret.
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = sendcontentet.getSelectionStart();
			editEnd = sendcontentet.getSelectionEnd();
			// The watcher is detached during its own edits so the deletes and setSelection do not
			// re-enter afterTextChanged.
			sendcontentet.removeTextChangedListener(mTextWatcher);
			if (sendcontentet.getText().toString().trim().length() > 100) {
				CustomApp.app.customToast(Gravity.CENTER, 1000, "最大字数为100");
			}
			// Each pass deletes the character before the caret (and any selected span) until the
			// trimmed length is at most 100. For example, typing a 101st character at the end
			// (caret 101) deletes index 100 once, leaving 100. Leading and trailing spaces do not
			// count toward the limit.
			while (sendcontentet.getText().toString().trim().length() > 100) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The caret moves to the trimmed length, which is never past the real end.
			sendcontentet.setSelection(s.toString().trim().length());
			sendcontentet.addTextChangedListener(mTextWatcher);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mychat_listview);
		// Opens on the inbox tab at page 1, ten messages per page.
		type = 1;
		page = 1;
		pagenum = 10;
		myPDT = new ThreadWithProgressDialog();
		init();
		addlistener();
	}

	private void init() {
		// Without a registered user the token is empty.
		if (CustomApp.app.regisUser != null && CustomApp.app.regisUser.getResults() != null) {
			token = CustomApp.app.regisUser.getResults().getToken();
		} else {
			token = "";
		}
		// The "msg" extra chooses the avatar the adapter shows on outbox rows: "0" takes it from
		// the intent and "2" from the logged-in user. Any other value leaves photo empty.
		if ("0".equals(getIntent().getStringExtra("msg"))) {
			photo = getIntent().getStringExtra("photo");
		} else if ("2".equals(getIntent().getStringExtra("msg"))) {
			photo = CustomApp.app.loginUser.getPhoto();
		}
		userid = CustomApp.app.getLoginMemcard();
		listviewll = (LinearLayout) findViewById(R.id.mychat_listview_ll);
		backiv = (ImageView) findViewById(R.id.mychat_back_iv);
		sendcontentet = (EditText) findViewById(R.id.mychat_sendcontent_et);
		sendbt = (Button) findViewById(R.id.mychat_nocontent_send_bt);
		receivebox = (TextView) findViewById(R.id.mychat_top_receivebox_bt);
		sendbox = (TextView) findViewById(R.id.mychat_top_sendbox_bt);
		nocontenttvll = (RelativeLayout) findViewById(R.id.mychat_listview_nullcontent_ll);
		nonetworkll = (RelativeLayout) findViewById(R.id.mychat_listview_nonetwork_ll);
		nocontentbtll = (LinearLayout) findViewById(R.id.mychat_nocontent_ll);
		ptrListview = (PullToRefreshListView) findViewById(R.id.mychat_listview);
		listView = ptrListview.getRefreshableView();
		ptrListview.setOnRefreshListener(this);
		// The list starts with no adapter; reshow creates it on the first successful result.
		listView.setAdapter(null);
		ptrListview.setRefreshing(false);
	}

	private void addlistener() {
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// On idle the position is saved for the current tab so reshow can
				// return to it.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (type == 1) {
						inposition = listView.getFirstVisiblePosition();
					} else {
						outposition = listView.getFirstVisiblePosition();
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		backiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		sendcontentet.addTextChangedListener(mTextWatcher);
		// Switching to the inbox drops the current list so outbox rows are not appended to, and
		// reloads from page 1.
		receivebox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				list = null;
				nocontenttvll.setVisibility(View.GONE);
				nocontentbtll.setVisibility(View.GONE);
				page = 1;
				type = 1;
				myPDT.Run(MyChatAcivity.this, new RefeshData(), R.string.is_loading);
			}
		});
		sendbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// While changed is set, onRefreshView skips showview.
				changed = true;
				list = null;
				nocontenttvll.setVisibility(View.GONE);
				nocontentbtll.setVisibility(View.GONE);
				page = 1;
				type = 2;
				myPDT.Run(MyChatAcivity.this, new RefeshData(), R.string.is_loading);
			}
		});
		sendbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// statu 1 means no load is running, so a send cannot overlap a fetch.
				if (statu == 1) {
					sendchat = true;
					sendcontent = sendcontentet.getText().toString().trim();
					// The send goes ahead only when there is text. Otherwise a toast
					// is shown and sendchat is cleared so the next task loads instead of sending.
					if (Tools.hasText(sendcontent)) {
						myPDT.Run(MyChatAcivity.this, new RefeshData(), R.string.is_loading);
					} else {
						CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.mychat_can_not_null);
						sendchat = false;
					}
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.is_loading);
				}
			}
		});
	}

	/**
	 * TaskMain writes returnValue, msgresult, list and networkstatu, which OnTaskDone then reads
	 * to update the views.
	 */
	class RefeshData implements ThreadWithProgressDialogTask {

		@Override
		public boolean TaskMain() {
			if (UtilMethod.detect(MyChatAcivity.this)) {
				networkstatu = 1;
				if (sendchat) {
					// After sending, the current tab is reloaded from page 1 through getdata.
					returnValue = CustomApp.app.readInterface.sendMessage(userid, sendcontent, "1", token);
					// getdata sets statu to 0; showview in OnTaskDone restores it only if the send
					// succeeded.
					page = 1;
					getdata(page);
				} else {
					// Same paging as getdata: page 1 replaces list, later pages append only
					// non-empty results, and a failed response leaves list unchanged.
					if (type == 1) {
						msgresult = CustomApp.app.readInterface.getMessageInbox(userid, page, pagenum, token);
						if (msgresult != null && "success".equals(msgresult.getStatus())) {
							if (page == 1) {
								list = (ArrayList<MessageResult.MessageInfo>) msgresult.getResults();
							} else {
								newlist = (ArrayList<MessageResult.MessageInfo>) msgresult.getResults();
								if (newlist != null && newlist.size() > 0) {
									list.addAll(newlist);
								}
							}
						}
					} else {
						msgresult = CustomApp.app.readInterface.getMessageOutbox(userid, page, pagenum, token);
						if (msgresult != null && "success".equals(msgresult.getStatus())) {
							if (page == 1) {
								list = (ArrayList<MessageResult.MessageInfo>) msgresult.getResults();
							} else {
								newlist = (ArrayList<MessageResult.MessageInfo>) msgresult.getResults();
								if (newlist != null && newlist.size() > 0) {
									list.addAll(newlist);
								}
							}
						}
					}
				}
			} else {
				// Clearing returnValue makes a pending send end silently in OnTaskDone.
				networkstatu = -1;
				returnValue = null;
			}
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			// After a send, the tabs are restyled and showview runs only on success. A failure
			// toasts the server error, and no network shows nothing. sendchat is cleared in every
			// case.
			if (sendchat) {
				if (returnValue != null) {
					if ("success".equals(returnValue.getStatus())) {
						CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.mychat_send_success);
						sendcontentet.setText("");
						// The active tab gets the pressed background and black text; the other
						// gets the normal one and white text.
						if (type == 1) {
							receivebox.setBackgroundResource(R.drawable.inbox_pressed);
							sendbox.setBackgroundResource(R.drawable.outbox_normal);
							sendbox.setTextColor(Color.WHITE);
							receivebox.setTextColor(Color.BLACK);
						} else {
							receivebox.setBackgroundResource(R.drawable.inbox_normal);
							sendbox.setBackgroundResource(R.drawable.outbox_pressed);
							sendbox.setTextColor(Color.BLACK);
							receivebox.setTextColor(Color.WHITE);
						}
						showview();
					} else {
						CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue.getError());
					}
				}
				sendchat = false;
			} else {
				if (type == 1) {
					receivebox.setBackgroundResource(R.drawable.inbox_pressed);
					sendbox.setBackgroundResource(R.drawable.outbox_normal);
					sendbox.setTextColor(Color.WHITE);
					receivebox.setTextColor(Color.BLACK);
				} else {
					receivebox.setBackgroundResource(R.drawable.inbox_normal);
					sendbox.setBackgroundResource(R.drawable.outbox_pressed);
					sendbox.setTextColor(Color.BLACK);
					receivebox.setTextColor(Color.WHITE);
				}
				showview();
			}
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			// A dismissed task clears sendchat and swaps type between 1 and 2; leaving type 2 also
			// clears changed.
			sendchat = false;
			if (type == 2) {
				changed = false;
				type = 1;
			} else if (type == 1) {
				type = 2;
			}
			return false;
		}
	}

	public void startThread(ThreadWithProgressDialog myPDT2, Context context, ThreadWithProgressDialogTask task) {
		// Runs the given task on the given ThreadWithProgressDialog with the loading text and a
		// false flag, unlike the three-argument Run used elsewhere.
		myPDT2.Run(context, task, getString(R.string.is_loading), false);
	}

	/**
	 * The first call creates and attaches the adapter. Later calls swap in the new data, notify
	 * the list and jump to the saved first visible row of the given tab. Either way the adapter's
	 * statu mirrors the activity's.
	 */
	public void reshow(ArrayList<MessageResult.MessageInfo> list, int type) {
		if (adapter == null) {
			adapter = new MyChatAdapter(MyChatAcivity.this, MyChatAcivity.this, list, type, photo);
			adapter.statu = statu;
			listView.setAdapter(adapter);
		} else {
			adapter.statu = statu;
			adapter.setdata(list, type, photo);
			adapter.notifyDataSetChanged();
			if (type == 1) {
				listView.setSelection(inposition);
			} else {
				listView.setSelection(outposition);
			}
		}
	}

	/**
	 * Pull-down reloads page 1. It clears changed so onRefreshView redraws.
	 */
	@Override
	public boolean onRefresh() {
		changed = false;
		page = 1;
		getdata(page);
		return false;
	}

	@Override
	public void onRefreshView(boolean message) {
		// A pull-down result is shown only when changed is not set, since the outbox tab sets it
		// and onRefresh clears it.
		if (!changed) {
			showview();
		}
	}

	@Override
	public boolean onLoad() {
		// page advances before fetching; showview steps it back if the page was empty.
		page++;
		getdata(page);
		return false;
	}

	@Override
	public void onLoadView(boolean message) {
		showview();
	}

	/**
	 * Picks one of three states: the list, the empty view, or the no-network view. No network or a
	 * null msgresult shows no-network. A non-success status shows the empty view and toasts the
	 * error. Success with rows shows the list; success with no rows shows the empty view. On the
	 * outbox tab the empty view also opens nocontentbtll.
	 */
	private void showview() {
		// Reaching this point ends any load, so send and reply are enabled again.
		statu = 1;
		if (adapter != null) {
			adapter.statu = statu;
		}
		if (networkstatu == 1) {
			if (msgresult != null) {
				if ("success".equals(msgresult.getStatus())) {
					if (this.list != null && list.size() > 0) {
						nonetworkll.setVisibility(View.GONE);
						nocontenttvll.setVisibility(View.GONE);
						listviewll.setVisibility(View.VISIBLE);
						nocontentbtll.setVisibility(View.GONE);
						reshow(list, type);
						// An empty later page is reported here. For example, at page 3 with
						// newlist empty, the last-page toast shows and page drops to 2, so the
						// next load-more asks for page 3 again.
						if (newlist != null && newlist.size() == 0 && page > 1) {
							CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.last_page);
							page--;
						}
					} else {
						if (type == 1) {
							nonetworkll.setVisibility(View.GONE);
							nocontenttvll.setVisibility(View.VISIBLE);
							listviewll.setVisibility(View.GONE);
							nocontentbtll.setVisibility(View.GONE);
						} else if (type == 2) {
							nonetworkll.setVisibility(View.GONE);
							nocontenttvll.setVisibility(View.VISIBLE);
							listviewll.setVisibility(View.GONE);
							nocontentbtll.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (type == 1) {
						nonetworkll.setVisibility(View.GONE);
						nocontenttvll.setVisibility(View.VISIBLE);
						listviewll.setVisibility(View.GONE);
						nocontentbtll.setVisibility(View.GONE);
						CustomApp.app.customToast(Gravity.CENTER, 1000, msgresult.getError());
					} else if (type == 2) {
						nonetworkll.setVisibility(View.GONE);
						nocontenttvll.setVisibility(View.VISIBLE);
						listviewll.setVisibility(View.GONE);
						nocontentbtll.setVisibility(View.VISIBLE);
						CustomApp.app.customToast(Gravity.CENTER, 1000, msgresult.getError());
					}
				}
			} else {
				if (type == 1) {
					nonetworkll.setVisibility(View.VISIBLE);
					nocontenttvll.setVisibility(View.GONE);
					listviewll.setVisibility(View.GONE);
					nocontentbtll.setVisibility(View.GONE);
				} else if (type == 2) {
					nonetworkll.setVisibility(View.VISIBLE);
					nocontenttvll.setVisibility(View.GONE);
					listviewll.setVisibility(View.GONE);
					nocontentbtll.setVisibility(View.GONE);
				}
			}
		} else {
			nonetworkll.setVisibility(View.VISIBLE);
			nocontenttvll.setVisibility(View.GONE);
			listviewll.setVisibility(View.GONE);
			nocontentbtll.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches synchronously into the shared fields; showview must run afterwards to display the
	 * result and reset statu to 1. Only the inbox branch checks that list exists before appending.
	 */
	private void getdata(int page) {
		statu = 0;
		if (adapter != null) {
			adapter.statu = statu;
		}
		if (UtilMethod.detect(MyChatAcivity.this)) {
			networkstatu = 1;
			if (type == 1) {
				msgresult = CustomApp.app.readInterface.getMessageInbox(userid, page, pagenum, token);
				if (msgresult != null && "success".equals(msgresult.getStatus())) {
					if (page == 1) {
						list = (ArrayList<MessageResult.MessageInfo>) msgresult.getResults();
					} else {
						if (list != null) {
							newlist = (ArrayList<MessageResult.MessageInfo>) msgresult.getResults();
							if (newlist != null && newlist.size() > 0) {
								list.addAll(newlist);
							}
						}
					}
				}
			} else {
				msgresult = CustomApp.app.readInterface.getMessageOutbox(userid, page, pagenum, token);
				if (msgresult != null && "success".equals(msgresult.getStatus())) {
					if (page == 1) {
						list = (ArrayList<MessageResult.MessageInfo>) msgresult.getResults();
					} else {
						newlist = (ArrayList<MessageResult.MessageInfo>) msgresult.getResults();
						if (newlist != null && newlist.size() > 0) {
							list.addAll(newlist);
						}
					}
				}
			}
		} else {
			networkstatu = -1;
		}
	}

	/**
	 * Called by the adapter's row button; it opens nocontentbtll and marks it open so the back key
	 * closes it.
	 */
	@Override
	public void reply() {
		nocontentbtll.setVisibility(View.VISIBLE);
		isshow = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An initial back press first closes an open reply panel and only otherwise finishes the
		// activity. The event is consumed either way, while repeats fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (isshow) {
				nocontentbtll.setVisibility(View.GONE);
				isshow = false;
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
