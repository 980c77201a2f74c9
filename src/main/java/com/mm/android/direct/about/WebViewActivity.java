/*
 * Shows one help page in a WebView; the URL and header title come from the "URL" and
 * "title_center" intent extras. Links open inside the same view. Both the title back button and
 * the back key return RESULT_OK to the caller before finishing with a reverse slide.
 */
package com.mm.android.direct.about;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.Configure;

public class WebViewActivity extends BaseActivity {
	private WebView mWebview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview);
		// Runs before Configure.screenDensity is read for the initial scale.
		Configure.init(this);

		ImageView image = (ImageView) findViewById(R.id.title_left_image);
		image.setBackgroundResource(R.drawable.title_btn_back);
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.this.setResult(RESULT_OK, null);
				WebViewActivity.this.finish();
				overridePendingTransition(R.anim.activity_right_back,
						R.anim.activity_left_back);
			}
		});

		// Defaults to 0 when the extra is missing.
		int titleId = getIntent().getIntExtra("title_center", 0);
		TextView mainTitle = (TextView) this.findViewById(R.id.title_center);
		mainTitle.setText(titleId);

		mWebview = (WebView) findViewById(R.id.myWebView);
		mWebview.setWebViewClient(new WebViewClient() {
			// Keeps every followed link in this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// Scale is a percentage: at density 2.0 the page starts at 190.
		int scale = (int) (95 * Configure.screenDensity);
		mWebview.setInitialScale(scale);

		WebSettings webSetting = mWebview.getSettings();
		webSetting.setBuiltInZoomControls(false);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);

		String URL = getIntent().getStringExtra("URL");
		Log.i("web", URL);
		mWebview.loadUrl(URL);
	}

	protected void onDestroy() {
		// The view is torn down before super.onDestroy so it stops drawing and frees its resources
		// while the activity still exists.
		mWebview.setVisibility(View.GONE);
		mWebview.destroy();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_OK, null);
			this.finish();
			overridePendingTransition(R.anim.activity_right_back,
					R.anim.activity_left_back);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
