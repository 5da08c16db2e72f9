package com.pelmevo.yiqidu.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;

public class MyLinearLayout extends LinearLayout {
	private int color = 0xffD6D6D6;
	private int type = 0;
	int lineThickness ;
	private int leftInset;


	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.mylinearlayout);
		// The type attribute picks the lines: 0 is a full-width top line, 1 is a top line starting
		// 17dp in, 2 is an inset top plus a full bottom line, 3 is full top and bottom lines, and
		// any other value draws nothing.
		type = a.getInt(R.styleable.mylinearlayout_type, 0);
		a.recycle();
		// Line thickness is 1dp and the left inset is 17dp, both converted to pixels.
		lineThickness = Tools.dip2px(context, 1);
		leftInset = Tools.dip2px(context, 17);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();

		paint.setColor(color);
		switch (type) {
		case 0:
			canvas.drawRect(0, 0, getWidth(), lineThickness, paint);
			break;
		case 1:
			canvas.drawRect(leftInset, 0, getWidth(), lineThickness, paint);
			break;
		case 2:
			canvas.drawRect(leftInset, 0, getWidth(), lineThickness, paint);
			canvas.drawRect(0, getHeight()-lineThickness, getWidth(), getHeight(), paint);
			break;
		case 3:
			canvas.drawRect(0, 0, getWidth(), lineThickness, paint);
			canvas.drawRect(0, getHeight()-lineThickness, getWidth(), getHeight(), paint);
			break;
		default:
			break;
		}

	}

}
