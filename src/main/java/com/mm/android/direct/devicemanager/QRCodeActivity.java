/*
 * Shows the string passed as the "encodeResult" extra as a QR code image. onCreate must read the
 * extra and bind the image view before creatQRImage uses both.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class QRCodeActivity extends BaseActivity {
	private ImageView mQRImageView;
	private String mEncodeResult;
	private TextView mTitleCenter;
	private ImageView mTitleLeft;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_qrcode_layout);

		initDate();
		initViewElement();
		creatQRImage();
	}

	private void creatQRImage() {
		showProgressDialog(getString(R.string.common_msg_wait), false);

		// Called from onCreate on the UI thread, so runOnUiThread runs the encoding at once rather
		// than posting it.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// 400 is the requested side length. If encoding throws WriterException, the
					// image view keeps its prior visibility and the progress dialog is still
					// hidden.
					Bitmap qrBitmap = EncoderManager.encodeToQR(mEncodeResult,
							400);
					QRCodeActivity.this.mQRImageView
							.setVisibility(View.VISIBLE);
					QRCodeActivity.this.mQRImageView.setImageBitmap(qrBitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				}

				hindProgressDialog();
			}
		});
	}

	private void initViewElement() {
		mTitleCenter = (TextView) findViewById(R.id.title_center);
		mTitleCenter.setText(R.string.dev_qrcode_title);

		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft
				.setBackgroundResource(R.drawable.title_back_btn_s);
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				QRCodeActivity.this.finish();
			}
		});
		this.mQRImageView = ((ImageView) findViewById(R.id.qrcode_image));
	}

	private void initDate() {
		Intent i = getIntent();
		mEncodeResult = i.getStringExtra("encodeResult");

		// Touches outside the window do not finish this activity.
		setFinishOnTouchOutside(false);
	}
}
