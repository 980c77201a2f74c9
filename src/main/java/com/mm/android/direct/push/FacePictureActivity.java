/*
 * Shows one picture file in a zoomable GestureImageView. The path comes from the launching intent,
 * and very large images are decoded at reduced size. onClick finishes the activity for a view
 * whose id is gesture.
 */
package com.mm.android.direct.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.GestureImageView;

public class FacePictureActivity extends BaseActivity implements View.OnClickListener, GestureImageView.OnGestureClickListener {

	private String mPicPath;
	private LinearLayout mGestureParent;
	private GestureImageView mGestureImageView;
	private Bitmap mCurrentBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_face_picture);
		initData();
		initUI();
		showBitmap(mPicPath);
	}

	private void initData(){
		mPicPath = getIntent().getStringExtra("");
	}
	
	private void initUI(){
		mGestureParent = (LinearLayout) findViewById(R.id.gesture_parent);
		mGestureParent.setOnClickListener(this);
		mGestureImageView = (GestureImageView) findViewById(R.id.gesture);
		mGestureImageView.setOnGestureClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesture:
			finish();
			break;
		}
	}

	private void showBitmap(String path){
		mCurrentBitmap = createBitmap(path);
		if(mCurrentBitmap!=null){
			mGestureImageView.setBitmap(mCurrentBitmap);
		}
	}
	/**
	 * Returns null for a null path or a file whose bounds cannot be read.
	 */
	private Bitmap createBitmap(String strpath) {
		Bitmap bitmap = null;
		if (strpath == null)
			return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(strpath, opts);
			// BitmapFactory reports -1 dimensions when the file could not be decoded.
			if (opts.outWidth == -1 || opts.outHeight == -1)
				return null;
			// Images over 10,485,760 pixels are decoded at half size per side: a 4000x3000 picture
			// (12,000,000 pixels) gets inSampleSize 2.
			int wh = opts.outWidth * opts.outHeight;
			if (wh > (1024 * 1024 * 10))
				opts.inSampleSize = 2;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(strpath, opts);
		} catch (OutOfMemoryError ou) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(strpath, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	

}
