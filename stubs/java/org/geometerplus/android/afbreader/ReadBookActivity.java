/* Stand-in for the e-book reader engine's ReadBookActivity (org.geometerplus.android.afbreader): opens
 * the epub of the "bookshelf" extra, shows its text page by page, and leads to the app's reader
 * screens for commenting, reporting an error and buying. */
package org.geometerplus.android.afbreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmevo.yiqidu.BookReader.ReaderBuyActivity;
import com.pelmevo.yiqidu.BookReader.ReaderCommentActivity;
import com.pelmevo.yiqidu.BookReader.ReaderErrorActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.Bookshelf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReadBookActivity extends Activity {
	private static final int PAGE_CHARS = 600;

	private Bookshelf bookshelf;
	/** The text of each page and the chapter (1, 2...) it belongs to. */
	private ArrayList<String> pages = new ArrayList<String>();
	private ArrayList<Integer> pageChapters = new ArrayList<Integer>();
	private int current = 0;
	private TextView textTv, pageTv;
	private ScrollView scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookshelf = (Bookshelf) getIntent().getSerializableExtra("bookshelf");
		// Bought books ("1") are in the purchase folder, trial copies in the trial folder.
		String path = ("1".equals(bookshelf.getStatus()) ? CustomApp.app.BUY_DOWN_PATH
				: CustomApp.app.TRY_DOWN_PATH) + bookshelf.getBook_address();
		try {
			ArrayList<String> chapters = readEpub(path);
			for (int i = 0; i < chapters.size(); i++) {
				paginate(chapters.get(i), i + 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (pages.isEmpty()) {
			pages.add("无法打开此书");
			pageChapters.add(0);
		}
		setContentView(buildViews());
		showPage(0);
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView titleTv = new TextView(this);
		titleTv.setText(bookshelf.getBook_name());
		titleTv.setTextSize(18);
		root.addView(titleTv);

		scroll = new ScrollView(this);
		textTv = new TextView(this);
		textTv.setTextSize(16);
		scroll.addView(textTv);
		root.addView(scroll, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout turnRow = new LinearLayout(this);
		pageTv = new TextView(this);
		pageTv.setGravity(android.view.Gravity.CENTER);
		addButton(turnRow, "上一页", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(current - 1);
			}
		});
		turnRow.addView(pageTv, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addButton(turnRow, "下一页", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(current + 1);
			}
		});
		root.addView(turnRow);

		LinearLayout toolRow = new LinearLayout(this);
		addButton(toolRow, "评论", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReadBookActivity.this, ReaderCommentActivity.class);
				intent.putExtra("bookId", bookshelf.getBid());
				intent.putExtra("chapterNum", pageChapters.get(current).intValue());
				intent.putExtra("pageNum", current + 1);
				// 3: a comment on this page; the screen can switch it to the chapter.
				intent.putExtra("comm_type", 3);
				startActivity(intent);
			}
		});
		addButton(toolRow, "纠错", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReadBookActivity.this, ReaderErrorActivity.class);
				intent.putExtra("bookId", bookshelf.getBid());
				intent.putExtra("pageNum", current + 1);
				startActivity(intent);
			}
		});
		addButton(toolRow, "购买", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomApp.app.currentBid = bookshelf.getBid();
				startActivity(new Intent(ReadBookActivity.this, ReaderBuyActivity.class));
			}
		});
		root.addView(toolRow);
		return root;
	}

	private void addButton(LinearLayout row, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		row.addView(button, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/** Shows page index (from 0); an index outside the book is ignored. */
	private void showPage(int index) {
		if (index < 0 || index >= pages.size()) {
			return;
		}
		current = index;
		textTv.setText(pages.get(index));
		pageTv.setText((index + 1) + "/" + pages.size());
		scroll.scrollTo(0, 0);
	}

	/** Cuts a chapter into pages of at most PAGE_CHARS, at a line end where there is one. */
	private void paginate(String text, int chapter) {
		int start = 0;
		while (start < text.length()) {
			int end = Math.min(start + PAGE_CHARS, text.length());
			if (end < text.length()) {
				int nl = text.lastIndexOf('\n', end);
				if (nl > start + PAGE_CHARS / 2) {
					end = nl + 1;
				}
			}
			String page = text.substring(start, end).trim();
			if (page.length() > 0) {
				pages.add(page);
				pageChapters.add(chapter);
			}
			start = end;
		}
	}

	/**
	 * The text of each XHTML/HTML document of the epub, in spine order, or in name order when the
	 * package file cannot be read.
	 */
	private ArrayList<String> readEpub(String path) throws IOException {
		ZipFile zip = new ZipFile(path);
		try {
			ArrayList<String> names = readSpine(zip);
			if (names.isEmpty()) {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					String lower = name.toLowerCase();
					if (lower.endsWith(".xhtml") || lower.endsWith(".html") || lower.endsWith(".htm")) {
						names.add(name);
					}
				}
				Collections.sort(names);
			}
			ArrayList<String> chapters = new ArrayList<String>();
			for (String name : names) {
				String html = readEntry(zip, name);
				if (html != null) {
					String text = toText(html);
					if (text.length() > 0) {
						chapters.add(text);
					}
				}
			}
			return chapters;
		} finally {
			zip.close();
		}
	}

	/** Entry names of the spine, from META-INF/container.xml and the package (.opf) file. */
	private ArrayList<String> readSpine(ZipFile zip) throws IOException {
		ArrayList<String> names = new ArrayList<String>();
		String container = readEntry(zip, "META-INF/container.xml");
		if (container == null) {
			return names;
		}
		Matcher root = Pattern.compile("<rootfile\\s[^>]*>").matcher(container);
		String opfPath = root.find() ? attribute(root.group(), "full-path") : null;
		String opf = opfPath == null ? null : readEntry(zip, opfPath);
		if (opf == null) {
			return names;
		}
		String base = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
		HashMap<String, String> hrefs = new HashMap<String, String>();
		Matcher item = Pattern.compile("<(\\w+:)?item\\s[^>]*>").matcher(opf);
		while (item.find()) {
			hrefs.put(attribute(item.group(), "id"), attribute(item.group(), "href"));
		}
		Matcher ref = Pattern.compile("<(\\w+:)?itemref\\s[^>]*>").matcher(opf);
		while (ref.find()) {
			String href = hrefs.get(attribute(ref.group(), "idref"));
			if (href != null) {
				names.add(base + href);
			}
		}
		return names;
	}

	private static String attribute(String tag, String name) {
		Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	/** The entry as UTF-8 text, null when the epub has no such entry. */
	private static String readEntry(ZipFile zip, String name) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			return null;
		}
		InputStream in = zip.getInputStream(entry);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The document's text without tags; head, styles and scripts are dropped. */
	private static String toText(String html) {
		html = html.replaceAll("(?is)<(head|style|script)[\\s>].*?</\\1>", "");
		return Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
	}
}
