/* Stand-in for the scroller date-picker library (com.scrollerpicker): a popup with a date picker
 * and cancel/OK buttons; OK hands the formatted date to the Accomplish callback. It holds its
 * PopupWindow (rather than extending it) so that showAtLocation(findViewById(..), ..) has a single
 * match. */
package com.scrollerpicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectBirthday {
	private final PopupWindow popup;
	private DatePicker datePicker;

	/** date is the current value in format; an empty or unreadable one starts at today. */
	public SelectBirthday(Activity context, final Accomplish accomplish,
			final SimpleDateFormat format, String date) {
		popup = new PopupWindow(context);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			// keeps today
		}
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		Button ok = new Button(context);
		ok.setText("确定");
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancel, half);
		buttons.addView(ok, new LinearLayout.LayoutParams(half));
		root.addView(buttons);
		datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);
		root.addView(datePicker);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar chosen = Calendar.getInstance();
				chosen.clear();
				chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				accomplish.accomplish(format.format(chosen.getTime()));
				popup.dismiss();
			}
		});

		popup.setContentView(root);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** Shows the popup in the window of parent, as PopupWindow.showAtLocation does. */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}
}
