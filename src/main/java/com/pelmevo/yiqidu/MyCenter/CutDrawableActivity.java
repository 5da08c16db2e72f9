/*
 * Loads the chosen picture shrunk to fit the screen, lets the user place a square frame over it,
 * and hands back the framed part. Cancel returns RESULT_CANCELED with no data, so the caller must
 * check the result code before reading the extra.
 */
package com.pelmevo.yiqidu.MyCenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.example.View.MyImageView;
import com.pelmevo.yiqidu.R;

/**
 * 裁剪头像界面. Shows the picture of extra "path" in a MyImageView with a square frame; "done"
 * returns the cut as the "data" extra (a 256×256 Bitmap, the size MyCenterActivity also asks the
 * system cropper for) with RESULT_OK.
 */
public class CutDrawableActivity extends Activity {

	private MyImageView myImageView;
	private Button cancelbt, donebt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cutdrawable);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The picture at path must decode, because bitmap is used without a null check on the next
		// line.
		Bitmap bitmap = loadBitmap(getIntent().getStringExtra("path"), dm.widthPixels, dm.heightPixels);
		// 裁剪框为图片短边的四分之三, 宽高比 1:1
		int frame = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 3 / 4;
		myImageView = new MyImageView(this, Color.BLACK, frame, 1.0f);
		myImageView.setImagebitmap(bitmap);
		ViewGroup layout = (ViewGroup) findViewById(R.id.cutdrawable);
		layout.addView(myImageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		cancelbt = (Button) findViewById(R.id.cutdrawable_cancel);
		donebt = (Button) findViewById(R.id.cutdrawable_done);
		cancelbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		donebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever size the cut has, it is scaled to exactly 256 by 256 with filtering.
				Bitmap cut = Bitmap.createScaledBitmap(myImageView.cutBitmap(), 256, 256, true);
				Intent data = new Intent();
				data.putExtra("data", cut);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Decodes the picture at a power-of-two sample size that fits it inside the screen.
	 */
	private Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the picture's size into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles sample until both reduced sides fit. Example: 4000×3000 on a 1080×1920 screen
		// fails at 1 and 2 because 4000 and 2000 exceed 1080, then 1000 and 750 fit at 4, and the
		// frame becomes 750 * 3 / 4 = 562.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
